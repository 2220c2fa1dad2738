/*
 * Abstract data-binding class for the activity_camera_overview layout: it holds references to the
 * root layout, the camera list, the progress bar and the swipe-to-refresh container, along with
 * the bound CameraOverviewViewModel. Its static inflate and bind methods build a binding of a
 * concrete subclass. The overloads without a component fill in
 * DataBindingUtil.getDefaultComponent(), and the deprecated ones pass
 * R.layout.activity_camera_overview to ViewDataBinding. Storing the model and scheduling updates
 * are left to the subclass's setViewModel.
 */
package com.dortedex.avhs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortedex.avhs.R;
import com.dortedex.avhs.cameraoverview.CameraOverviewViewModel;

public abstract class ActivityCameraOverviewBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout activityCameraOverview;

  @NonNull
  public final RecyclerView cameraOverviewListView;

  @NonNull
  public final ProgressBar cameraOverviewProgressBar;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @Bindable
  protected CameraOverviewViewModel mViewModel;

  /**
   * Each view reference is fixed at construction; _localFieldCount is the number of observable
   * objects the subclass will watch.
   */
  protected ActivityCameraOverviewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout activityCameraOverview,
      RecyclerView cameraOverviewListView, ProgressBar cameraOverviewProgressBar,
      SwipeRefreshLayout swipeRefreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityCameraOverview = activityCameraOverview;
    this.cameraOverviewListView = cameraOverviewListView;
    this.cameraOverviewProgressBar = cameraOverviewProgressBar;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  /**
   * Implementations are expected to store the model in mViewModel so that getViewModel returns it.
   */
  public abstract void setViewModel(@Nullable CameraOverviewViewModel viewModel);

  @Nullable
  public CameraOverviewViewModel getViewModel() {
    // Returns null until a view model has been set.
    return mViewModel;
  }

  @NonNull
  public static ActivityCameraOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, matching the four-argument overload's behaviour.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static ActivityCameraOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and creates its binding; the cast narrows the result to
    // this type.
    return (ActivityCameraOverviewBinding)ViewDataBinding.<ActivityCameraOverviewBinding>inflateInternal(inflater, R.layout.activity_camera_overview, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCameraOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static ActivityCameraOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the inflated hierarchy is returned detached.
    return (ActivityCameraOverviewBinding)ViewDataBinding.<ActivityCameraOverviewBinding>inflateInternal(inflater, R.layout.activity_camera_overview, null, false, component);
  }

  public static ActivityCameraOverviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @SuppressWarnings("unchecked")
  public static ActivityCameraOverviewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Creates the binding for a view already inflated from activity_camera_overview, chosen by
    // that layout id.
    return (ActivityCameraOverviewBinding)bind(component, view, R.layout.activity_camera_overview);
  }
}
