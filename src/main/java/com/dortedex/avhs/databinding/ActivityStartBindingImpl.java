/*
 * Binds the start screen to a StartViewModel by driving the progress wheel's visibility from the
 * model's progressVisibility. Setting a model or a change in that property sets a bit in
 * mDirtyFlags and requests a rebind; executeBindings then takes and clears the bits and applies
 * the value. A null model leaves the visibility at 0, View.VISIBLE.
 */
package com.dortedex.avhs.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortedex.avhs.StartViewModel;

public class ActivityStartBindingImpl extends ActivityStartBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }


    @NonNull
    private final RelativeLayout mboundView0;

    public ActivityStartBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: 0 is the root RelativeLayout and 1 the progress bar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ActivityStartBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (ProgressBar) bindings[1]
        );
        // Clears the binding tags now that both views are held in fields.
        this.linkProgressWheel.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-refresh bit; the 0x7 masks in executeBindings include it, so the
                // first pass sets the wheel's visibility.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 77: viewModel
        if (77 == variableId) {
            setViewModel((StartViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable StartViewModel ViewModel) {
        // Moves observation to the new model so its property changes reach onFieldChange in slot
        // 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(77);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((StartViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Returns true only for the whole model (0x1) or progressVisibility (0x2); any other id causes
     * no rebind.
     */
    private boolean onChangeViewModel(StartViewModel ViewModel, int fieldId) {
        // 0: whole view model
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // progressVisibility
        else if (fieldId == 56) {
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
        // Taking and clearing under the lock means a change during the pass schedules a new one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelProgressVisibility = 0;
        StartViewModel viewModel = mViewModel;

        // 0x7 covers a model swap, a progressVisibility change and a full refresh, so each one
        // re-reads the getter.
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.progressVisibility
                    viewModelProgressVisibility = viewModel.getProgressVisibility();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The same mask as the read above, so the value written is never a stale default while
            // a model is set.
            this.linkProgressWheel.setVisibility(viewModelProgressVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.progressVisibility
        flag 2 (0x4L): null
    flag mapping end*/
}
