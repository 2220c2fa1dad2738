/*
 * Abstract data-binding class for the activity_account_details layout: it keeps final references
 * to the layout's views plus the bound AccountDetailsViewModel, and its static factories produce a
 * concrete subclass. The inflate overloads without a component argument forward
 * DataBindingUtil.getDefaultComponent() to the deprecated overloads. Those call
 * ViewDataBinding.inflateInternal with R.layout.activity_account_details. The bind methods follow
 * the same pattern on a view that is already inflated. Storing the view model and scheduling the
 * view updates are left to the subclass's setViewModel.
 */
package com.dortedex.avhs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.accountdetails.AccountDetailsViewModel;
import com.mikhaellopez.circularimageview.CircularImageView;

public abstract class ActivityAccountDetailsBinding extends ViewDataBinding {
  @NonNull
  public final TextView accountDetailsAccountsParentProviderLabel;

  @NonNull
  public final CircularImageView accountDetailsAccountsParentUser;

  @NonNull
  public final TextView accountDetailsAccountsParentUsernameLabel;

  @NonNull
  public final RecyclerView accountDetailsList;

  @NonNull
  public final RelativeLayout activityAccountDetails;

  @NonNull
  public final RelativeLayout topInfo;

  @NonNull
  public final View viewSeparator;

  @Bindable
  protected AccountDetailsViewModel mViewModel;

  /**
   * _localFieldCount is passed on to ViewDataBinding as the number of observable objects the
   * subclass will watch; the view references are assigned here once and never change afterwards.
   */
  protected ActivityAccountDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView accountDetailsAccountsParentProviderLabel,
      CircularImageView accountDetailsAccountsParentUser,
      TextView accountDetailsAccountsParentUsernameLabel, RecyclerView accountDetailsList,
      RelativeLayout activityAccountDetails, RelativeLayout topInfo, View viewSeparator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountDetailsAccountsParentProviderLabel = accountDetailsAccountsParentProviderLabel;
    this.accountDetailsAccountsParentUser = accountDetailsAccountsParentUser;
    this.accountDetailsAccountsParentUsernameLabel = accountDetailsAccountsParentUsernameLabel;
    this.accountDetailsList = accountDetailsList;
    this.activityAccountDetails = activityAccountDetails;
    this.topInfo = topInfo;
    this.viewSeparator = viewSeparator;
  }

  /**
   * Implementations must store the model in mViewModel and schedule a rebind, since getViewModel
   * reads only that field.
   */
  public abstract void setViewModel(@Nullable AccountDetailsViewModel viewModel);

  @Nullable
  public AccountDetailsViewModel getViewModel() {
    // Returns null until setViewModel has been called, or after it was called with null.
    return mViewModel;
  }

  @NonNull
  public static ActivityAccountDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Example: inflate(inflater, parent, false) inflates activity_account_details with parent only
    // for layout parameters and returns the binding without attaching its root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static ActivityAccountDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and builds the binding; the cast narrows its result to
    // this abstract type.
    return (ActivityAccountDetailsBinding)ViewDataBinding.<ActivityAccountDetailsBinding>inflateInternal(inflater, R.layout.activity_account_details, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAccountDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static ActivityAccountDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the returned hierarchy is detached and gets no
    // layout parameters from a parent.
    return (ActivityAccountDetailsBinding)ViewDataBinding.<ActivityAccountDetailsBinding>inflateInternal(inflater, R.layout.activity_account_details, null, false, component);
  }

  public static ActivityAccountDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @SuppressWarnings("unchecked")
  public static ActivityAccountDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind builds a binding for a view that was inflated from
    // activity_account_details; the layout id tells it which binding class to create.
    return (ActivityAccountDetailsBinding)bind(component, view, R.layout.activity_account_details);
  }
}
