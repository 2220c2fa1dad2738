/*
 * Connects the login screen's views to a LoginViewModel in both directions. Property changes
 * reported by the view model set bits in mDirtyFlags through onFieldChange and onChangeViewModel,
 * and each rebind runs executeBindings, which calls only the getters whose bits are set and pushes
 * those values into the views. Text typed into the address, username and password fields flows
 * back through three InverseBindingListener fields into the view model's setters. Clicks go
 * through three small listener classes, which are cached and re-pointed at the current view model
 * on each rebind.
 */
package com.dortedex.avhs.databinding;

import android.text.method.TransformationMethod;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dortedex.avhs.R;
import com.dortedex.avhs.login.LoginViewModel;

public class ActivityLoginBindingImpl extends ActivityLoginBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The layout container at binding index 8 is located by its id, which is why it gets no
        // setTag(null) call in the constructor and no data in executeBindings.
        sViewsWithIds.put(R.id.loginEditTextLayout, 8);
    }
    // listeners
    private OnClickListenerImpl mViewModelOnHideButtonClickedAndroidViewViewOnClickListener;
    /**
     * Cached listener objects: executeBindings creates each one once, then on later passes only
     * changes which view model it forwards to, through setValue.
     */
    private OnClickListenerImpl1 mViewModelOnLoginButtonClickedAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mViewModelOnResetPasswordClickedAndroidViewViewOnClickListener;
    // Inverse Binding Event Handlers
    private InverseBindingListener loginAddressEditTextandroidTextAttrChanged = new InverseBindingListener() {
        // Fires when the address field's text changes. It reads the current text and passes it to
        // setProviderAddress on whatever view model is set at that moment, and drops the edit when
        // none is set.
        @Override
        public void onChange() {
            // Inverse of viewModel.providerAddress
            //         is viewModel.setProviderAddress((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(loginAddressEditText);
            // localize variables for thread safety
            // viewModel
            LoginViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setProviderAddress(((String) (callbackArg_0)));
            }
        }
    };
    private InverseBindingListener loginPasswordEditTextandroidTextAttrChanged = new InverseBindingListener() {
        // Same pattern for the password field, writing through setPassword on the current view
        // model.
        @Override
        public void onChange() {
            // Inverse of viewModel.password
            //         is viewModel.setPassword((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(loginPasswordEditText);
            // localize variables for thread safety
            // viewModel
            LoginViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setPassword(((String) (callbackArg_0)));
            }
        }
    };
    private InverseBindingListener loginUserNameEditTextandroidTextAttrChanged = new InverseBindingListener() {
        // Same pattern for the username field, writing through setUsername on the current view
        // model.
        @Override
        public void onChange() {
            // Inverse of viewModel.username
            //         is viewModel.setUsername((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(loginUserNameEditText);
            // localize variables for thread safety
            // viewModel
            LoginViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setUsername(((String) (callbackArg_0)));
            }
        }
    };
    // End Inverse Binding Event Handlers

    public ActivityLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine views are collected into the bindings array, and the private constructor below
        // casts each slot to its widget type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count: the view model is the only observed object, and
        // setViewModel registers it as local field 0.
        super(bindingComponent, root, 1
            , (RelativeLayout) bindings[0]
            , (EditText) bindings[1]
            , (Button) bindings[5]
            , (ProgressBar) bindings[6]
            , (LinearLayout) bindings[8]
            , (EditText) bindings[3]
            , (EditText) bindings[2]
            , (TextView) bindings[7]
            , (ImageView) bindings[4]
            );
        // Resets the tags of the views that were not located by id, once the array has been built.
        this.activityLogin.setTag(null);
        this.loginAddressEditText.setTag(null);
        this.loginButton.setTag(null);
        this.loginButtonProgress.setTag(null);
        this.loginPasswordEditText.setTag(null);
        this.loginUserNameEditText.setTag(null);
        this.lostYourPasswordTextView.setTag(null);
        this.showHidePasswordIcon.setTag(null);
        // Stores this binding on the root view so that a later lookup on the same view can find
        // it.
        setRootTag(root);
        // Schedules the first full pass, replacing the all-ones starting value of mDirtyFlags with
        // just the full-rebind bit 0x1000.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: bit 0x1000 is in every mask in executeBindings, so it
                // already covers any bits that were pending before.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including one set after the last executeBindings
            // snapshot.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only the view model's variable id 77 is accepted. Any other id returns false and leaves
        // the binding unchanged.
        boolean variableSet = true;
        // viewModel
        if (77 == variableId) {
            setViewModel((LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable LoginViewModel ViewModel) {
        // Moves observation of local field 0 to the new view model, or drops it when the value is
        // null, so later property changes on the new view model reach onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is in every mask in executeBindings, so a new view model refreshes all
            // views. That includes the click listeners and the transformation method, which only
            // this bit and 0x1000 refresh.
            mDirtyFlags |= 0x1L;
        }
        // Reports the change with the same id 77 that setVariable matches.
        notifyPropertyChanged(77);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only registered field. Other ids return false, so no rebind is
        // requested.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((LoginViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property id into its dirty bit and returns true to request a rebind. Id 0 maps to
     * 0x1, the same bit a new view model sets, so a notification for all properties refreshes
     * every view. For example, id 58 sets 0x4; in executeBindings only the mask 0x1005 matches it,
     * so only providerAddress is read and only the address field's text is set. Ids not listed
     * return false.
     */
    private boolean onChangeViewModel(LoginViewModel ViewModel, int fieldId) {
        // all properties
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
        // password
        else if (fieldId == 45) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // hidePasswordIcon
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // hidePasswordIconVisibility
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // loginButtonEnabled
        else if (fieldId == 40) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // loginButtonText
        else if (fieldId == 41) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // progressBarVisibility
        else if (fieldId == 53) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // resetPasswordLabelEnabled
        else if (fieldId == 63) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock. A property change that arrives while views
        // are being updated then sets fresh bits and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // viewModel.hidePasswordIconVisibility
        int viewModelHidePasswordIconVisibility = 0;
        // viewModel.providerAddress
        String viewModelProviderAddress = null;
        // viewModel.loginButtonEnabled
        boolean viewModelLoginButtonEnabled = false;
        // viewModel.inputFieldsEnabled
        boolean viewModelInputFieldsEnabled = false;
        // viewModel.username
        String viewModelUsername = null;
        // viewModel
        LoginViewModel viewModel = mViewModel;
        // viewModel.loginButtonText
        String viewModelLoginButtonText = null;
        // viewModel.providerVisibility
        int viewModelProviderVisibility = 0;
        // viewModel.resetPasswordLabelEnabled
        boolean viewModelResetPasswordLabelEnabled = false;
        // viewModel::onResetPasswordClicked
        OnClickListenerImpl2 viewModelOnResetPasswordClickedAndroidViewViewOnClickListener = null;
        // viewModel.hidePasswordIcon
        int viewModelHidePasswordIcon = 0;
        // viewModel.progressBarVisibility
        int viewModelProgressBarVisibility = 0;
        // viewModel.password
        String viewModelPassword = null;
        // viewModel::onLoginButtonClicked
        OnClickListenerImpl1 viewModelOnLoginButtonClickedAndroidViewViewOnClickListener = null;
        // viewModel.passwordTransformationMethod
        TransformationMethod viewModelPasswordTransformationMethod = null;
        // viewModel::onHideButtonClicked
        OnClickListenerImpl viewModelOnHideButtonClickedAndroidViewViewOnClickListener = null;

        // Each mask is the property's own bit plus 0x1 and 0x1000. With a null view model every
        // getter is skipped and the defaults above apply: null text, false for enabled states, and
        // 0 for visibilities and the icon. Since 0 is View.VISIBLE, a null view model disables the
        // fields but leaves them shown.
        if ((dirtyFlags & 0x1081L) != 0) {
                if (viewModel != null) {
                    // read viewModel.hidePasswordIconVisibility
                    viewModelHidePasswordIconVisibility = viewModel.getHidePasswordIconVisibility();
                }
        }
        if ((dirtyFlags & 0x1005L) != 0) {
                if (viewModel != null) {
                    // read viewModel.providerAddress
                    viewModelProviderAddress = viewModel.getProviderAddress();
                }
        }
        if ((dirtyFlags & 0x1101L) != 0) {
                if (viewModel != null) {
                    // read viewModel.loginButtonEnabled
                    viewModelLoginButtonEnabled = viewModel.isLoginButtonEnabled();
                }
        }
        if ((dirtyFlags & 0x1003L) != 0) {
                if (viewModel != null) {
                    // read viewModel.inputFieldsEnabled
                    viewModelInputFieldsEnabled = viewModel.isInputFieldsEnabled();
                }
        }
        if ((dirtyFlags & 0x1011L) != 0) {
                if (viewModel != null) {
                    // read viewModel.username
                    viewModelUsername = viewModel.getUsername();
                }
        }
        if ((dirtyFlags & 0x1201L) != 0) {
                if (viewModel != null) {
                    // read viewModel.loginButtonText
                    viewModelLoginButtonText = viewModel.getLoginButtonText();
                }
        }
        if ((dirtyFlags & 0x1009L) != 0) {
                if (viewModel != null) {
                    // read viewModel.providerVisibility
                    viewModelProviderVisibility = viewModel.getProviderVisibility();
                }
        }
        if ((dirtyFlags & 0x1801L) != 0) {
                if (viewModel != null) {
                    // read viewModel.resetPasswordLabelEnabled
                    viewModelResetPasswordLabelEnabled = viewModel.isResetPasswordLabelEnabled();
                }
        }
        if ((dirtyFlags & 0x1001L) != 0) {
                if (viewModel != null) {
                    // read viewModel::onResetPasswordClicked
                    viewModelOnResetPasswordClickedAndroidViewViewOnClickListener = (((mViewModelOnResetPasswordClickedAndroidViewViewOnClickListener == null) ? (mViewModelOnResetPasswordClickedAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mViewModelOnResetPasswordClickedAndroidViewViewOnClickListener).setValue(viewModel));
                }
        }
        if ((dirtyFlags & 0x1041L) != 0) {
                if (viewModel != null) {
                    // read viewModel.hidePasswordIcon
                    viewModelHidePasswordIcon = viewModel.getHidePasswordIcon();
                }
        }
        if ((dirtyFlags & 0x1401L) != 0) {
                if (viewModel != null) {
                    // read viewModel.progressBarVisibility
                    viewModelProgressBarVisibility = viewModel.getProgressBarVisibility();
                }
        }
        if ((dirtyFlags & 0x1021L) != 0) {
                if (viewModel != null) {
                    // read viewModel.password
                    viewModelPassword = viewModel.getPassword();
                }
        }
        // The transformation method and the three click listeners have no property bit of their
        // own. A notification for passwordTransformationMethod alone therefore does not reach the
        // password field; only bit 0x1 or 0x1000 refreshes them.
        if ((dirtyFlags & 0x1001L) != 0) {
                if (viewModel != null) {
                    // read viewModel::onLoginButtonClicked
                    viewModelOnLoginButtonClickedAndroidViewViewOnClickListener = (((mViewModelOnLoginButtonClickedAndroidViewViewOnClickListener == null) ? (mViewModelOnLoginButtonClickedAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mViewModelOnLoginButtonClickedAndroidViewViewOnClickListener).setValue(viewModel));
                    // read viewModel.passwordTransformationMethod
                    viewModelPasswordTransformationMethod = viewModel.getPasswordTransformationMethod();
                    // read viewModel::onHideButtonClicked
                    viewModelOnHideButtonClickedAndroidViewViewOnClickListener = (((mViewModelOnHideButtonClickedAndroidViewViewOnClickListener == null) ? (mViewModelOnHideButtonClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewModelOnHideButtonClickedAndroidViewViewOnClickListener).setValue(viewModel));
                }
        }
        // batch finished
        if ((dirtyFlags & 0x1003L) != 0) {
            // Bit 0x2 (inputFieldsEnabled) drives all three text fields with one value.
            this.loginAddressEditText.setEnabled(viewModelInputFieldsEnabled);
            this.loginPasswordEditText.setEnabled(viewModelInputFieldsEnabled);
            this.loginUserNameEditText.setEnabled(viewModelInputFieldsEnabled);
        }
        if ((dirtyFlags & 0x1005L) != 0) {
            // TextViewBindingAdapter.setText skips a value equal to the field's current text. This
            // stops the inverse listener's write-back from looping and keeps the cursor where it
            // is.
            TextViewBindingAdapter.setText(this.loginAddressEditText, viewModelProviderAddress);
        }
        if ((dirtyFlags & 0x1009L) != 0) {
            this.loginAddressEditText.setVisibility(viewModelProviderVisibility);
        }
        if ((dirtyFlags & 0x1000L) != 0) {
            // Watchers are attached only on the full-rebind bit that invalidateAll sets. A new
            // view model does not need them reattached, because the inverse listeners read
            // mViewModel each time they fire.
            TextViewBindingAdapter.setTextWatcher(this.loginAddressEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, loginAddressEditTextandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.loginPasswordEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, loginPasswordEditTextandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.loginUserNameEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, loginUserNameEditTextandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x1101L) != 0) {
            this.loginButton.setEnabled(viewModelLoginButtonEnabled);
        }
        if ((dirtyFlags & 0x1001L) != 0) {
            // With no view model these locals stay null, which removes the click listeners and the
            // password transformation.
            this.loginButton.setOnClickListener(viewModelOnLoginButtonClickedAndroidViewViewOnClickListener);
            this.loginPasswordEditText.setTransformationMethod(viewModelPasswordTransformationMethod);
            this.lostYourPasswordTextView.setOnClickListener(viewModelOnResetPasswordClickedAndroidViewViewOnClickListener);
            this.showHidePasswordIcon.setOnClickListener(viewModelOnHideButtonClickedAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x1201L) != 0) {
            TextViewBindingAdapter.setText(this.loginButton, viewModelLoginButtonText);
        }
        if ((dirtyFlags & 0x1401L) != 0) {
            this.loginButtonProgress.setVisibility(viewModelProgressBarVisibility);
        }
        if ((dirtyFlags & 0x1021L) != 0) {
            TextViewBindingAdapter.setText(this.loginPasswordEditText, viewModelPassword);
        }
        if ((dirtyFlags & 0x1011L) != 0) {
            TextViewBindingAdapter.setText(this.loginUserNameEditText, viewModelUsername);
        }
        if ((dirtyFlags & 0x1801L) != 0) {
            this.lostYourPasswordTextView.setEnabled(viewModelResetPasswordLabelEnabled);
        }
        if ((dirtyFlags & 0x1041L) != 0) {
            // Passes the value from getHidePasswordIcon, which is 0 when there is no view model.
            ImageViewBindingAdapters.setImageResource(this.showHidePasswordIcon, viewModelHidePasswordIcon);
        }
        if ((dirtyFlags & 0x1081L) != 0) {
            this.showHidePasswordIcon.setVisibility(viewModelHidePasswordIconVisibility);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements View.OnClickListener{
        /**
         * The view model that clicks are forwarded to. The listener reaches a view only through a
         * non-null setValue result, so this field is set whenever the listener is installed.
         */
        private LoginViewModel value;
        public OnClickListenerImpl setValue(LoginViewModel value) {
            this.value = value;
            // Returning null for a null view model means the caller installs no listener at all.
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // Forwards the clicked view to the view model's hide-button handler.
            this.value.onHideButtonClicked(arg0); 
        }
    }
    /**
     * Same pattern as OnClickListenerImpl, forwarding login button clicks to onLoginButtonClicked.
     */
    public static class OnClickListenerImpl1 implements View.OnClickListener{
        private LoginViewModel value;
        public OnClickListenerImpl1 setValue(LoginViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onLoginButtonClicked(arg0); 
        }
    }
    /**
     * Same pattern, forwarding clicks on the lost-password text to onResetPasswordClicked.
     */
    public static class OnClickListenerImpl2 implements View.OnClickListener{
        private LoginViewModel value;
        public OnClickListenerImpl2 setValue(LoginViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onResetPasswordClicked(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.inputFieldsEnabled
        flag 2 (0x4L): viewModel.providerAddress
        flag 3 (0x8L): viewModel.providerVisibility
        flag 4 (0x10L): viewModel.username
        flag 5 (0x20L): viewModel.password
        flag 6 (0x40L): viewModel.hidePasswordIcon
        flag 7 (0x80L): viewModel.hidePasswordIconVisibility
        flag 8 (0x100L): viewModel.loginButtonEnabled
        flag 9 (0x200L): viewModel.loginButtonText
        flag 10 (0x400L): viewModel.progressBarVisibility
        flag 11 (0x800L): viewModel.resetPasswordLabelEnabled
        flag 12 (0x1000L): full rebind
    flag mapping end*/
}
