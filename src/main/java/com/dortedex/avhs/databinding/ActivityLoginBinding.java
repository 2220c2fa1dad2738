/*
 * Holds typed references to the login screen's views, together with the LoginViewModel bound to
 * them. These views include the address, user name and password fields, the login button with its
 * progress indicator, and the show/hide password icon. The static inflate and bind factories all
 * resolve to R.layout.activity_login, and the ones that take no component pass
 * DataBindingUtil.getDefaultComponent() on to the deprecated overloads.
 */
package com.dortedex.avhs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.avhs.R;
import com.dortedex.avhs.login.LoginViewModel;

public abstract class ActivityLoginBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout activityLogin;

  @NonNull
  public final EditText loginAddressEditText;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final ProgressBar loginButtonProgress;

  @NonNull
  public final LinearLayout loginEditTextLayout;

  @NonNull
  public final EditText loginPasswordEditText;

  @NonNull
  public final EditText loginUserNameEditText;

  @NonNull
  public final TextView lostYourPasswordTextView;

  @NonNull
  public final ImageView showHidePasswordIcon;

  /**
   * This field is set only through a subclass's setViewModel, and getViewModel returns null until
   * then.
   */
  @Bindable
  protected LoginViewModel mViewModel;

  /**
   * Each view reference is assigned once here, and _localFieldCount is passed to the base class as
   * the number of observed fields.
   */
  protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout activityLogin, EditText loginAddressEditText, Button loginButton,
      ProgressBar loginButtonProgress, LinearLayout loginEditTextLayout,
      EditText loginPasswordEditText, EditText loginUserNameEditText,
      TextView lostYourPasswordTextView, ImageView showHidePasswordIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityLogin = activityLogin;
    this.loginAddressEditText = loginAddressEditText;
    this.loginButton = loginButton;
    this.loginButtonProgress = loginButtonProgress;
    this.loginEditTextLayout = loginEditTextLayout;
    this.loginPasswordEditText = loginPasswordEditText;
    this.loginUserNameEditText = loginUserNameEditText;
    this.lostYourPasswordTextView = lostYourPasswordTextView;
    this.showHidePasswordIcon = showHidePasswordIcon;
  }

  public abstract void setViewModel(@Nullable LoginViewModel viewModel);

  @Nullable
  public LoginViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component and defers to the four-argument overload, which inflates the
    // layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and with attachToRoot false, so the caller must place the returned
    // root view itself.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, null, false, component);
  }

  public static ActivityLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects the root view of an activity_login layout, and the result of ViewDataBinding.bind is
    // cast to this type.
    return (ActivityLoginBinding)bind(component, view, R.layout.activity_login);
  }
}
