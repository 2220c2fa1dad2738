/*
 * Binds the reset-password screen to a ResetPasswordViewModel in both directions: view-model
 * values fill three edit texts, the reset button and its spinner, and user typing flows back into
 * the model's setters. Model property changes land in onChangeViewModel, which sets one bit in
 * mDirtyFlags per property and asks for a rebind. executeBindings then takes and clears the flags,
 * reads only the getters whose bits are set, and writes only the matching views. The 0x200 bit,
 * set by invalidateAll, forces every view to refresh and is the only bit that installs the text
 * watchers.
 */
package com.dortedex.avhs.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dortedex.avhs.R;
import com.dortedex.avhs.resetpassword.ResetPasswordViewModel;

/**
 * Concrete binding behind ActivityResetPasswordBinding; every mutable state change goes through
 * mDirtyFlags under the instance lock.
 */
public class ActivityResetPasswordBindingImpl extends ActivityResetPasswordBinding{

    /**
     * No included layouts, so the included-layout table passed to mapBindings is empty.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps resetPasswordEditTextLayout to slot 6, so mapBindings puts it in bindings[6], the
     * LinearLayout handed to the superclass.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.resetPasswordEditTextLayout, 6);
    }


    @NonNull
    private final RelativeLayout mboundView0;
    /**
     * Created on first need and reused on later rebinds, with only its target view model swapped.
     */
    private OnClickListenerImpl mViewModelOnResetPasswordButtonClickedAndroidViewViewOnClickListenerImpl;

    public ActivityResetPasswordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: 0 is the root RelativeLayout, 1 to 5 are the tagged views, and 6 is the
        // layout found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ActivityResetPasswordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 means one observable slot, index 0, which holds the view model; the
        // bindings indexes follow the superclass constructor's parameter order, not slot order.
        super(bindingComponent, root, 1
                , (EditText) bindings[1]
                , (Button) bindings[4]
                , (ProgressBar) bindings[5]
                , (EditText) bindings[3]
                , (LinearLayout) bindings[6]
                , (EditText) bindings[2]
        );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the binding tags the layout used to locate these views, now that they are held in
        // fields.
        this.mboundView0.setTag(null);
        this.resetAddressEditText.setTag(null);
        this.resetButton.setTag(null);
        this.resetButtonSpinner.setTag(null);
        this.resetEmailEditText.setTag(null);
        this.resetUserNameEditText.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pass fills every view and attaches
        // the text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x200 is part of every mask in executeBindings
                // and so already covers all other bits.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero bit means a rebind is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only the viewModel id is accepted; for any other id the method returns false and changes
        // nothing.
        boolean variableSet = true;
        // 77: viewModel
        if (77 == variableId) {
            setViewModel((ResetPasswordViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ResetPasswordViewModel ViewModel) {
        // Moves observation in local slot 0 from the old view model to this one, so its property
        // changes arrive in onFieldChange with localFieldId 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is in every mask except the watcher block, so a new or null view model
            // re-reads all values and the click listener.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding itself that its viewModel property changed.
        notifyPropertyChanged(77);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered observable; anything else is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ResetPasswordViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a changed property id into one dirty bit and returns true so a rebind is scheduled;
     * unknown ids return false. Example: email (id 15) sets 0x20, and in executeBindings only
     * masks containing 0x20, here 0x221, read getEmail and call setText on resetEmailEditText.
     */
    private boolean onChangeViewModel(ResetPasswordViewModel ViewModel, int fieldId) {
        // 0: whole view model
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // inputFieldsEnabled
        else if (fieldId == 30) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // providerAddress
        else if (fieldId == 58) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // providerVisibility
        else if (fieldId == 59) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // username
        else if (fieldId == 76) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // email
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // resetPasswordButtonEnabled
        else if (fieldId == 61) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // resetPasswordButtonText
        else if (fieldId == 62) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // progressBarVisibility
        else if (fieldId == 53) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the flags under the lock, so a change arriving mid-pass sets fresh
        // bits and triggers another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults remain when the view model is null: fields disabled, texts null,
        // visibilities 0 (View.VISIBLE), and no click listener.
        boolean viewModelResetPasswordButtonEnabled = false;
        boolean viewModelInputFieldsEnabled = false;
        String viewModelResetButtonText = null;
        int viewModelProviderVisibility = 0;
        String viewModelEmail = null;
        int viewModelProgressBarVisibility = 0;
        String viewModelUsername = null;
        View.OnClickListener viewModelOnResetPasswordButtonClickedAndroidViewViewOnClickListener = null;
        String viewModelProviderAddress = null;
        ResetPasswordViewModel viewModel = mViewModel;

        // 0x3ff covers bits 0 to 9, so the read block is skipped only when no flag is set.
        if ((dirtyFlags & 0x3ffL) != 0) {

                // Each mask is the property's own bit OR'd with 0x1 (view model replaced) and
                // 0x200 (full refresh); for example 0x241 is 0x40 for the button's enabled state
                // plus 0x1 and 0x200.
                if ((dirtyFlags & 0x241L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.resetPasswordButtonEnabled
                        viewModelResetPasswordButtonEnabled = viewModel.isResetPasswordButtonEnabled();
                    }
                }
                if ((dirtyFlags & 0x201L) != 0) {
                    if (viewModel != null) {
                        // read viewModel::onResetPasswordButtonClicked
                        viewModelOnResetPasswordButtonClickedAndroidViewViewOnClickListener = (((mViewModelOnResetPasswordButtonClickedAndroidViewViewOnClickListenerImpl == null) ? (mViewModelOnResetPasswordButtonClickedAndroidViewViewOnClickListenerImpl = new OnClickListenerImpl()) : mViewModelOnResetPasswordButtonClickedAndroidViewViewOnClickListenerImpl).setValue(viewModel));
                    }
                }
                if ((dirtyFlags & 0x281L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.resetPasswordButtonText
                        viewModelResetButtonText = viewModel.getResetPasswordButtonText();
                    }
                }
                if ((dirtyFlags & 0x221L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.email
                        viewModelEmail = viewModel.getEmail();
                    }
                }
                if ((dirtyFlags & 0x301L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.progressBarVisibility
                        viewModelProgressBarVisibility = viewModel.getProgressBarVisibility();
                    }
                }
                if ((dirtyFlags & 0x203L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.inputFieldsEnabled
                        viewModelInputFieldsEnabled = viewModel.isInputFieldsEnabled();
                    }
                }
                if ((dirtyFlags & 0x211L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.username
                        viewModelUsername = viewModel.getUsername();
                    }
                }
                if ((dirtyFlags & 0x209L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.providerVisibility
                        viewModelProviderVisibility = viewModel.getProviderVisibility();
                    }
                }
                if ((dirtyFlags & 0x205L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.providerAddress
                        viewModelProviderAddress = viewModel.getProviderAddress();
                    }
                }
        }
        // One model flag drives the enabled state of all three edit texts together.
        if ((dirtyFlags & 0x203L) != 0) {

            this.resetAddressEditText.setEnabled(viewModelInputFieldsEnabled);
            this.resetEmailEditText.setEnabled(viewModelInputFieldsEnabled);
            this.resetUserNameEditText.setEnabled(viewModelInputFieldsEnabled);
        }
        if ((dirtyFlags & 0x205L) != 0) {

            TextViewBindingAdapter.setText(this.resetAddressEditText, viewModelProviderAddress);
        }
        if ((dirtyFlags & 0x209L) != 0) {

            this.resetAddressEditText.setVisibility(viewModelProviderVisibility);
        }
        // Only a full invalidation attaches the watchers, so swapping view models keeps the same
        // watchers; they read mViewModel at change time and so follow the new model anyway.
        if ((dirtyFlags & 0x200L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.resetAddressEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, resetAddressEditTextandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.resetEmailEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, resetEmailEditTextandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.resetUserNameEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, resetUserNameEditTextandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x241L) != 0) {

            this.resetButton.setEnabled(viewModelResetPasswordButtonEnabled);
        }
        if ((dirtyFlags & 0x201L) != 0) {

            this.resetButton.setOnClickListener(viewModelOnResetPasswordButtonClickedAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x281L) != 0) {

            TextViewBindingAdapter.setText(this.resetButton, viewModelResetButtonText);
        }
        if ((dirtyFlags & 0x301L) != 0) {

            this.resetButtonSpinner.setVisibility(viewModelProgressBarVisibility);
        }
        if ((dirtyFlags & 0x221L) != 0) {

            TextViewBindingAdapter.setText(this.resetEmailEditText, viewModelEmail);
        }
        if ((dirtyFlags & 0x211L) != 0) {

            TextViewBindingAdapter.setText(this.resetUserNameEditText, viewModelUsername);
        }
    }
    /**
     * Reverse path for the address field: reads the typed text as a String and passes it to
     * setProviderAddress.
     */
    private InverseBindingListener resetAddressEditTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.providerAddress
            //         is viewModel.setProviderAddress((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(resetAddressEditText);
            // localize variables for thread safety
            ResetPasswordViewModel viewModel = mViewModel;

            // With no view model the edit is dropped rather than stored.
            if (viewModel != null) {
                viewModel.setProviderAddress(callbackArg_0);
            }
        }
    };
    /**
     * Same reverse path as the address field, sending the email text to setEmail.
     */
    private InverseBindingListener resetEmailEditTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.email
            //         is viewModel.setEmail((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(resetEmailEditText);
            // localize variables for thread safety
            ResetPasswordViewModel viewModel = mViewModel;

            if (viewModel != null) {
                viewModel.setEmail(callbackArg_0);
            }
        }
    };
    /**
     * Same reverse path, sending the username text to setUsername.
     */
    private InverseBindingListener resetUserNameEditTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.username
            //         is viewModel.setUsername((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(resetUserNameEditText);
            // localize variables for thread safety
            ResetPasswordViewModel viewModel = mViewModel;

            if (viewModel != null) {
                viewModel.setUsername(callbackArg_0);
            }
        }
    };
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements View.OnClickListener{
        /**
         * View model that clicks are forwarded to; replaced on each rebind via setValue.
         */
        private ResetPasswordViewModel value;
        /**
         * Returning null for a null model lets the caller pass the result straight to
         * setOnClickListener and clear the listener.
         */
        public OnClickListenerImpl setValue(ResetPasswordViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // Forwards the clicked view to onResetPasswordButtonClicked on the current target.
            this.value.onResetPasswordButtonClicked(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
