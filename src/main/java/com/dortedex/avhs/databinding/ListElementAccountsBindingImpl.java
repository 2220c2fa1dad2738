/*
 * Keeps one account row in step with an observable AccountListItemViewModel: username, provider
 * address, manual-login label visibility, row alpha, row click handling and a menu icon listener.
 * setViewModel registers the view model as local field 0, so its property notifications arrive in
 * onFieldChange and onChangeViewModel, which map each field id to one dirty bit. executeBindings
 * takes the gathered bits and uses per-view masks to reread and write only the properties whose
 * bits are set. Bit 0x1 (view model replaced) and bit 0x40 (full invalidation) are in every mask,
 * so either one refreshes everything.
 */
package com.dortedex.avhs.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.dortedex.avhs.R;

public class ListElementAccountsBindingImpl extends ListElementAccountsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // account_icon has no bound expression and is located by id into slot 6; slots 0 to 5 come
        // from binding tags.
        sViewsWithIds.put(R.id.account_icon, 6);
    }
    // views
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;
    @NonNull
    private final android.widget.RelativeLayout mboundView1;
    @NonNull
    private final android.widget.TextView mboundView5;
    // listeners
    private OnClickListenerImpl mViewModelOnClickAndroidViewViewOnClickListener;
    /**
     * Two listener classes exist because the row and the menu icon call different view model
     * methods. Each instance is created once and reused.
     */
    private OnClickListenerImpl1 mViewModelOnClickMenuAndroidViewViewOnClickListener;

    public ListElementAccountsBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 7 slots, indices 0 to 6, cast as below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ListElementAccountsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed local field, which updateRegistration in setViewModel uses
        // for the view model.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[4]
            );
        // Binding tags are cleared on the tagged views. accountIcon is skipped because it was
        // found by id, not by tag.
        this.manualLoginTextview.setTag(null);
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.moreMenuIcon.setTag(null);
        this.usernameTextView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is the full-refresh bit. Assigning it replaces the all-ones starting value
                // and any pending bits, and because every mask in executeBindings contains 0x40,
                // the first bind writes all views.
                mDirtyFlags = 0x40L;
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
        // Only id 77 maps to the view model. Other ids return false, and an object of the wrong
        // type throws ClassCastException.
        if (77 == variableId) {
            setViewModel((com.dortedex.avhs.accountlist.AccountListItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dortedex.avhs.accountlist.AccountListItemViewModel ViewModel) {
        // updateRegistration moves the property-change listener from any previous view model to
        // this one, or drops it for null, so onFieldChange reports only changes of the current
        // model.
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
        // Local field 0 is the only observed object, so any other id is reported as unhandled.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.dortedex.avhs.accountlist.AccountListItemViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.dortedex.avhs.accountlist.AccountListItemViewModel ViewModel, int fieldId) {
        // Field id 0 means the whole object changed and sets 0x1, which every mask includes. Each
        // other recognised id sets one bit used by a narrower mask. For example, id 4 sets 0x2,
        // and only the 0x43 mask contains it, so only alpha is reread and mboundView1's alpha
        // rewritten. Unknown ids return false and set nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 42) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 76) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 58) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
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
        int viewModelManualLoginLabelVisibility = 0;
        OnClickListenerImpl1 viewModelOnClickMenuAndroidViewViewOnClickListener = null;
        OnClickListenerImpl viewModelOnClickAndroidViewViewOnClickListener = null;
        java.lang.String viewModelUsername = null;
        java.lang.String viewModelProviderAddress = null;
        com.dortedex.avhs.accountlist.AccountListItemViewModel viewModel = mViewModel;
        float viewModelAlpha = 0f;
        boolean viewModelIsClickable = false;

        // 0x7f covers all seven bits, so nothing is read when no bit is set. Each inner test then
        // picks the properties to reread.
        if ((dirtyFlags & 0x7fL) != 0) {


            // Each mask is the property's own bit plus 0x1 and 0x40; for example, 0x49 is 0x40 |
            // 0x8 | 0x1. With a null view model the default (0, false, null or 0f) stays and is
            // still written to its view.
            if ((dirtyFlags & 0x49L) != 0) {

                if (viewModel != null) {
                    // read viewModel.manualLoginLabelVisibility
                    viewModelManualLoginLabelVisibility = viewModel.getManualLoginLabelVisibility();
                }
            }

            // The row listener and isClickable share mask 0x45 because
            // ViewBindingAdapter.setOnClick applies both together. A clickable change alone (0x4)
            // therefore also rebinds the listener.
            if ((dirtyFlags & 0x45L) != 0) {

                if (viewModel != null) {
                    if (mViewModelOnClickAndroidViewViewOnClickListener == null) {
                        mViewModelOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    }
                    viewModelOnClickAndroidViewViewOnClickListener = mViewModelOnClickAndroidViewViewOnClickListener.setValue(viewModel);
                }
            }

            // The menu listener depends only on the view model object, so it refreshes only on 0x1
            // or 0x40.
            if ((dirtyFlags & 0x41L) != 0) {

                if (viewModel != null) {
                    if (mViewModelOnClickMenuAndroidViewViewOnClickListener == null) {
                        mViewModelOnClickMenuAndroidViewViewOnClickListener = new OnClickListenerImpl1();
                    }
                    viewModelOnClickMenuAndroidViewViewOnClickListener = mViewModelOnClickMenuAndroidViewViewOnClickListener.setValue(viewModel);
                }
            }

            if ((dirtyFlags & 0x45L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isClickable
                    viewModelIsClickable = viewModel.isClickable();
                }
            }

            if ((dirtyFlags & 0x51L) != 0) {

                if (viewModel != null) {
                    // read viewModel.username
                    viewModelUsername = viewModel.getUsername();
                }
            }

            if ((dirtyFlags & 0x61L) != 0) {

                if (viewModel != null) {
                    // read viewModel.providerAddress
                    viewModelProviderAddress = viewModel.getProviderAddress();
                }
            }

            if ((dirtyFlags & 0x43L) != 0) {

                if (viewModel != null) {
                    // read viewModel.alpha
                    viewModelAlpha = viewModel.getAlpha();
                }
            }
        }
        if ((dirtyFlags & 0x49L) != 0) {

            this.manualLoginTextview.setVisibility(viewModelManualLoginLabelVisibility);
        }
        if ((dirtyFlags & 0x43L) != 0) {
            // setAlpha needs API 11; below that, the row keeps its current alpha.
            if (getBuildSdkInt() >= 11) {

                this.mboundView1.setAlpha(viewModelAlpha);
            }
        }
        if ((dirtyFlags & 0x45L) != 0) {

            // This sets the row's listener and its clickable state together. With a null view
            // model the listener is null and clickable is false.
            ViewBindingAdapter.setOnClick(this.mboundView1, viewModelOnClickAndroidViewViewOnClickListener, viewModelIsClickable);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, viewModelProviderAddress);
        }
        if ((dirtyFlags & 0x41L) != 0) {

            this.moreMenuIcon.setOnClickListener(viewModelOnClickMenuAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.usernameTextView, viewModelUsername);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.dortedex.avhs.accountlist.AccountListItemViewModel value;
        /**
         * A null view model returns null, so the row gets no listener rather than one that calls a
         * method on null.
         */
        public OnClickListenerImpl setValue(com.dortedex.avhs.accountlist.AccountListItemViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0); 
        }
    }
    /**
     * This is a separate class because the menu icon calls onClickMenu instead of onClick.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.dortedex.avhs.accountlist.AccountListItemViewModel value;
        public OnClickListenerImpl1 setValue(com.dortedex.avhs.accountlist.AccountListItemViewModel value) {
            this.value = value;
            // As in OnClickListenerImpl, null in gives null out, so the menu icon's listener is
            // cleared for a null view model.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickMenu(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.alpha
        flag 2 (0x4L): viewModel.clickable
        flag 3 (0x8L): viewModel.manualLoginLabelVisibility
        flag 4 (0x10L): viewModel.username
        flag 5 (0x20L): viewModel.providerAddress
        flag 6 (0x40L): null
    flag mapping end*/
}
