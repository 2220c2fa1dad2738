/*
 * Binds the sites screen to a SitesViewModel: the model's listVisibility drives the visibility of
 * the RecyclerView, and the same model is handed to an included info_view binding. Property
 * changes become bits in mDirtyFlags via onChangeViewModel, and executeBindings applies only what
 * those bits select. Invalidation, pending checks, lifecycle owner and each rebind pass are all
 * forwarded to the included binding, so both rebind as one unit.
 */
package com.dortedex.avhs.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.sites.SitesViewModel;

public class ActivitySitesBindingImpl extends ActivitySitesBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Three slots; the info_view include sits at slot 2 under the root at index 0.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"info_view"},
            new int[] {2},
            new int[] {R.layout.info_view});
        sViewsWithIds = null;
    }


    /**
     * Despite its name this is the included info_view binding, not a root view.
     */
    private final InfoViewBinding mboundView0;

    public ActivitySitesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ActivitySitesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (RelativeLayout) bindings[0]
                , (RecyclerView) bindings[1]
        );
        this.activitySites.setTag(null);
        this.mboundView0 = (InfoViewBinding) bindings[2];
        // Registers the child so it is treated as part of this binding.
        setContainedBinding(this.mboundView0);
        this.sitesListView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        // Resets the child too, so a full refresh covers the included layout.
        mboundView0.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending here as well.
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 77: viewModel
        if (77 == variableId) {
            setViewModel((SitesViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable SitesViewModel ViewModel) {
        // Moves observation to the new model so its changes come in through onFieldChange with
        // localFieldId 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(77);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The child gets the same lifecycle owner so it observes on the same schedule.
        mboundView0.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((SitesViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Returns true and sets a bit only for the whole model (0x1) or listVisibility (0x2); other
     * ids are ignored.
     */
    private boolean onChangeViewModel(SitesViewModel ViewModel, int fieldId) {
        // 0: whole view model
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // listVisibility
        else if (fieldId == 39) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelListVisibility = 0;
        SitesViewModel viewModel = mViewModel;

        // 0x7 is any of the three bits, so a model swap, a listVisibility change or a full refresh
        // re-reads the value.
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.listVisibility
                    viewModelListVisibility = viewModel.getListVisibility();
                }
        }
        // 0x5 excludes 0x2: a listVisibility change alone does not push the model into the
        // include, only a swap or a full refresh does.
        if ((dirtyFlags & 0x5L) != 0) {

            this.mboundView0.setViewModel(viewModel);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            this.sitesListView.setVisibility(viewModelListVisibility);
        }
        // Runs the child's pending bindings within this same pass.
        executeBindingsOn(mboundView0);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.listVisibility
        flag 2 (0x4L): null
    flag mapping end*/
}
