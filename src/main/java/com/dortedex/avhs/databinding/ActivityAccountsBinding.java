/*
 * Abstract data-binding class for the activity_accounts layout: it exposes the layout's
 * coordinator, progress wheel, add-account button, anchor and list views along with the bound
 * AccountsViewModel. Its static inflate and bind methods return a concrete subclass. The overloads
 * without a component use DataBindingUtil.getDefaultComponent() and forward to the deprecated
 * overloads, which pass R.layout.activity_accounts to ViewDataBinding. The subclass must store the
 * model and schedule view updates.
 */
package com.dortedex.avhs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.accountlist.AccountsViewModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class ActivityAccountsBinding extends ViewDataBinding {
  @NonNull
  public final CoordinatorLayout accountList;

  @NonNull
  public final ProgressBar accountsProgressWheel;

  @NonNull
  public final FloatingActionButton addAccountButton;

  @NonNull
  public final RelativeLayout floatingActionButtonAnchor;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Set only through the subclass's setViewModel; getViewModel returns this field unchanged.
   */
  @Bindable
  protected AccountsViewModel mViewModel;

  /**
   * The view references are assigned here once; _localFieldCount tells ViewDataBinding how many
   * observable objects the subclass tracks.
   */
  protected ActivityAccountsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CoordinatorLayout accountList, ProgressBar accountsProgressWheel,
      FloatingActionButton addAccountButton, RelativeLayout floatingActionButtonAnchor,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountList = accountList;
    this.accountsProgressWheel = accountsProgressWheel;
    this.addAccountButton = addAccountButton;
    this.floatingActionButtonAnchor = floatingActionButtonAnchor;
    this.recyclerView = recyclerView;
  }

  /**
   * Implementations must assign mViewModel so that getViewModel reflects the new model.
   */
  public abstract void setViewModel(@Nullable AccountsViewModel viewModel);

  @Nullable
  public AccountsViewModel getViewModel() {
    // Null until setViewModel has been called, or after it was called with null.
    return mViewModel;
  }

  @NonNull
  public static ActivityAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing the default component keeps this overload equivalent to the four-argument one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static ActivityAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActivityAccountsBinding)ViewDataBinding.<ActivityAccountsBinding>inflateInternal(inflater, R.layout.activity_accounts, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static ActivityAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false yields a detached view hierarchy with no parent layout
    // parameters.
    return (ActivityAccountsBinding)ViewDataBinding.<ActivityAccountsBinding>inflateInternal(inflater, R.layout.activity_accounts, null, false, component);
  }

  public static ActivityAccountsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @SuppressWarnings("unchecked")
  public static ActivityAccountsBinding bind(@NonNull View view, @Nullable Object component) {
    // Builds a binding for a view already inflated from activity_accounts, keyed by that layout
    // id.
    return (ActivityAccountsBinding)bind(component, view, R.layout.activity_accounts);
  }
}
