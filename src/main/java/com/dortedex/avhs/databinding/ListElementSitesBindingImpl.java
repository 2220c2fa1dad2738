/*
 * Keeps a set of dirty bits and rebinds only the views whose inputs changed. Setting the model or
 * invalidating marks everything, while a property change from the model marks just that property.
 * executeBindings then reads the marked getters and writes the matching views. The model is
 * observed in local slot 0, so its change events come back through onFieldChange.
 */
package com.dortedex.avhs.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.avhs.R;

/**
 * Binds one site row to a SiteListItemViewModel; the row inside the card takes the click.
 */
public class ListElementSitesBindingImpl extends ListElementSitesBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These views have ids but no bound expressions. mapBindings finds them by id and stores
        // them at these indexes of the bindings array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.siteRowIcon, 5);
        sViewsWithIds.put(R.id.siteRowDevicesContainer, 6);
        sViewsWithIds.put(R.id.siteRowDevicesIcon, 7);
    }
    // views
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;
    @NonNull
    private final android.widget.RelativeLayout mboundView1;
    // listeners
    private OnClickListenerImpl mViewModelOnClickAndroidViewViewOnClickListener;

    public ListElementSitesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the total number of views to collect: the five bound ones at indexes 0 to 4, plus
        // the three found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ListElementSitesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observed local fields, which matches the single registration slot 0
        // used in setViewModel.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.siteRowInfo.setTag(null);
        this.siteRowNumberOfDevices.setTag(null);
        this.siteRowTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 5 is part of every mask in executeBindings (for example 0x23 & 0x20 is
                // non-zero), so this forces every view to be written again.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including bits set between a model change and the
            // next binding pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 77 is the variable id that setViewModel also announces. Any other id returns false, so
        // the caller can tell that this layout has no such variable.
        if (77 == variableId) {
            setViewModel((com.dortedex.avhs.sites.SiteListItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dortedex.avhs.sites.SiteListItemViewModel ViewModel) {
        // Moves the observer in slot 0 from the old model to the new one before the field is
        // replaced.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Flag 0 is part of every mask, so a new model rebinds every view and the click
            // listener.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(77);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered, so any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.dortedex.avhs.sites.SiteListItemViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.dortedex.avhs.sites.SiteListItemViewModel ViewModel, int fieldId) {
        // Field id 0 means every property may have changed, for example after notifyChange, so it
        // sets the model flag and everything is rebound.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 74) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 43) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the flags under the lock means a change that arrives during
            // this pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelTitle = null;
        java.lang.String viewModelNumberOfVideoSources = null;
        java.lang.String viewModelInfoText = null;
        int viewModelInfoTextVisibility = 0;
        OnClickListenerImpl viewModelOnClickAndroidViewViewOnClickListener = null;
        com.dortedex.avhs.sites.SiteListItemViewModel viewModel = mViewModel;

        // 0x3f covers all six flags, so the model is read only when at least one of them is set.
        if ((dirtyFlags & 0x3fL) != 0) {


            if ((dirtyFlags & 0x21L) != 0) {

                // With a null model the listener variable stays null, and the row's click listener
                // is cleared below.
                if (viewModel != null) {
                    if (mViewModelOnClickAndroidViewViewOnClickListener == null) {
                        mViewModelOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    }
                    // One listener object is kept and pointed at each new model, so rebinding does
                    // not create another one.
                    viewModelOnClickAndroidViewViewOnClickListener = mViewModelOnClickAndroidViewViewOnClickListener.setValue(viewModel);
                }
            }

            if ((dirtyFlags & 0x23L) != 0) {

                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                }
            }

            if ((dirtyFlags & 0x25L) != 0) {

                if (viewModel != null) {
                    // read viewModel.numberOfVideoSources
                    viewModelNumberOfVideoSources = viewModel.getNumberOfVideoSources();
                }
            }

            if ((dirtyFlags & 0x29L) != 0) {

                if (viewModel != null) {
                    // read viewModel.infoText
                    viewModelInfoText = viewModel.getInfoText();
                }
            }

            if ((dirtyFlags & 0x31L) != 0) {

                if (viewModel != null) {
                    // read viewModel.infoTextVisibility
                    viewModelInfoTextVisibility = viewModel.getInfoTextVisibility();
                }
            }
        }
        // Each view write uses the same mask as its read, so a view is touched only when its own
        // input or the model changed.
        if ((dirtyFlags & 0x21L) != 0) {

            this.mboundView1.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.siteRowInfo, viewModelInfoText);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // Stays 0 when the model is null, and 0 is View.VISIBLE, so the info view then shows
            // with null text.
            this.siteRowInfo.setVisibility(viewModelInfoTextVisibility);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.siteRowNumberOfDevices, viewModelNumberOfVideoSources);
        }
        if ((dirtyFlags & 0x23L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.siteRowTitle, viewModelTitle);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.dortedex.avhs.sites.SiteListItemViewModel value;
        public OnClickListenerImpl setValue(com.dortedex.avhs.sites.SiteListItemViewModel value) {
            this.value = value;
            // Returning null for a null value makes the caller install no listener, so onClick is
            // never reached with a null model.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.title
        flag 2 (0x4L): viewModel.numberOfVideoSources
        flag 3 (0x8L): viewModel.infoText
        flag 4 (0x10L): viewModel.infoTextVisibility
        flag 5 (0x20L): null
    flag mapping end*/
}
