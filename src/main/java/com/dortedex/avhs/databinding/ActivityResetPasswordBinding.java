/*
 * Declares the typed view references and the view model slot for the reset-password layout, and
 * leaves data updates to a subclass through the abstract setViewModel. Every static inflate and
 * bind method ends in a ViewDataBinding helper called with R.layout.activity_reset_password. The
 * shorter overloads fill in DataBindingUtil.getDefaultComponent() for the component argument.
 */
package com.dortedex.avhs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.avhs.R;
import com.dortedex.avhs.resetpassword.ResetPasswordViewModel;

public abstract class ActivityResetPasswordBinding extends ViewDataBinding {
  @NonNull
  public final EditText resetAddressEditText;

  @NonNull
  public final Button resetButton;

  @NonNull
  public final ProgressBar resetButtonSpinner;

  @NonNull
  public final EditText resetEmailEditText;

  @NonNull
  public final LinearLayout resetPasswordEditTextLayout;

  @NonNull
  public final EditText resetUserNameEditText;

  /**
   * Backing field for getViewModel. This class never assigns it, so it stays null until a subclass
   * sets it.
   */
  @Bindable
  protected ResetPasswordViewModel mViewModel;

  protected ActivityResetPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText resetAddressEditText, Button resetButton, ProgressBar resetButtonSpinner,
      EditText resetEmailEditText, LinearLayout resetPasswordEditTextLayout,
      EditText resetUserNameEditText) {
    // _localFieldCount tells the base class how many observed objects the subclass will register.
    super(_bindingComponent, _root, _localFieldCount);
    this.resetAddressEditText = resetAddressEditText;
    this.resetButton = resetButton;
    this.resetButtonSpinner = resetButtonSpinner;
    this.resetEmailEditText = resetEmailEditText;
    this.resetPasswordEditTextLayout = resetPasswordEditTextLayout;
    this.resetUserNameEditText = resetUserNameEditText;
  }

  public abstract void setViewModel(@Nullable ResetPasswordViewModel viewModel);

  @Nullable
  public ResetPasswordViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout under root, attaching it only when attachToRoot is true, and returns the
    // binding created for it.
    return ViewDataBinding.<ActivityResetPasswordBinding>inflateInternal(inflater, R.layout.activity_reset_password, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so no parent's layout parameters are applied.
    return ViewDataBinding.<ActivityResetPasswordBinding>inflateInternal(inflater, R.layout.activity_reset_password, null, false, component);
  }

  @NonNull
  public static ActivityResetPasswordBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityResetPasswordBinding bind(@NonNull View view, @Nullable Object component) {
    // Gets the binding for a view already inflated from this layout. The cast relies on the layout
    // id belonging to this class.
    return (ActivityResetPasswordBinding)bind(component, view, R.layout.activity_reset_password);
  }
}
