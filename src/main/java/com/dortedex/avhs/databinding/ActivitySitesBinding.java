/*
 * Declares the view fields and view-model slot for the activity_sites layout and the static ways
 * to obtain a binding for it: inflating the layout, optionally into a parent, or binding an
 * already inflated view. The shorter overloads pass DataBindingUtil's default component to the
 * deprecated overloads that accept one. Subclasses implement setViewModel and do the actual view
 * updates.
 */
package com.dortedex.avhs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.sites.SitesViewModel;

public abstract class ActivitySitesBinding extends ViewDataBinding {
  protected ActivitySitesBinding(Object _bindingComponent, View _root, int _localFieldCount
      , RelativeLayout activitySites, RecyclerView sitesListView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activitySites = activitySites;
    this.sitesListView = sitesListView;
  }
  /**
   * Root of the layout, exposed as a field so callers can reach it without a lookup.
   */
  public final RelativeLayout activitySites;
  public final RecyclerView sitesListView;
  @Bindable
  protected SitesViewModel mViewModel;

  public abstract void setViewModel(@Nullable SitesViewModel viewModel);

  @Nullable
  public SitesViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivitySitesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing attachToRoot false with a parent uses that parent only for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static ActivitySitesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (ActivitySitesBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_sites, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static ActivitySitesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static ActivitySitesBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
    // No parent is given, so the root gets no parent layout parameters and is not attached.
    return (ActivitySitesBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_sites, null, false, bindingComponent);
  }
  @NonNull
  public static ActivitySitesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static ActivitySitesBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // Binds a view already inflated from activity_sites; the cast assumes that is its layout.
    return (ActivitySitesBinding)bind(bindingComponent, view, R.layout.activity_sites);
  }
}
