/*
 * Declares the binding for the list_element_camera_overview layout: eleven view references, among
 * them a NonScrollableRecyclerView, a bindable AlarmZoneListItemViewModel, and static factories.
 * The constructor only stores the views a subclass passes up after mapping the layout. The inflate
 * and bind overloads create or attach the layout and return it as this type. Overloads without a
 * component argument supply DataBindingUtil.getDefaultComponent() and delegate to the deprecated
 * ones, which pass the layout id to ViewDataBinding.
 */
package com.dortedex.avhs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dortedex.avhs.cameraoverview.AlarmZoneListItemViewModel;
import com.dortedex.avhs.cameraoverview.NonScrollableRecyclerView;

public abstract  class ListElementCameraOverviewBinding extends ViewDataBinding {
    /**
     * Each view reference is public and final: it is set once in the constructor and read directly
     * by callers in place of view lookups.
     */
    @NonNull
    public final NonScrollableRecyclerView alarmZoneCameraGridView;
    @NonNull
    public final TextView alarmZoneTitle;
    @NonNull
    public final LinearLayout armDisarmZoneContainer;
    @NonNull
    public final ImageView cameraOverviewListItemHeaderExpandIcon;
    @NonNull
    public final ImageView cameraOverviewListItemHeaderIcon;
    @NonNull
    public final ImageView cameraOverviewListItemHeaderLeftBar;
    @NonNull
    public final ProgressBar cameraOverviewListItemHeaderProgressBar;
    @NonNull
    public final RelativeLayout cameraOverviewListViewHeaderContainer;
    @NonNull
    public final LinearLayout cameraOverviewZoneArmButton;
    @NonNull
    public final LinearLayout cameraOverviewZoneAutoButton;
    @NonNull
    public final LinearLayout cameraOverviewZoneDisarmButton;
    @Bindable
    protected AlarmZoneListItemViewModel mViewModel;
    /**
     * _localFieldCount is passed to ViewDataBinding as the number of observed objects the subclass
     * tracks. The views are stored in parameter order, so a subclass must pass them in exactly
     * this order.
     */
    protected ListElementCameraOverviewBinding(Object _bindingComponent, View _root, int _localFieldCount, NonScrollableRecyclerView alarmZoneCameraGridView, TextView alarmZoneTitle, LinearLayout armDisarmZoneContainer, ImageView cameraOverviewListItemHeaderExpandIcon, ImageView cameraOverviewListItemHeaderIcon, ImageView cameraOverviewListItemHeaderLeftBar, ProgressBar cameraOverviewListItemHeaderProgressBar, RelativeLayout cameraOverviewListViewHeaderContainer, LinearLayout cameraOverviewZoneArmButton, LinearLayout cameraOverviewZoneAutoButton, LinearLayout cameraOverviewZoneDisarmButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.alarmZoneCameraGridView = alarmZoneCameraGridView;
        this.alarmZoneTitle = alarmZoneTitle;
        this.armDisarmZoneContainer = armDisarmZoneContainer;
        this.cameraOverviewListItemHeaderExpandIcon = cameraOverviewListItemHeaderExpandIcon;
        this.cameraOverviewListItemHeaderIcon = cameraOverviewListItemHeaderIcon;
        this.cameraOverviewListItemHeaderLeftBar = cameraOverviewListItemHeaderLeftBar;
        this.cameraOverviewListItemHeaderProgressBar = cameraOverviewListItemHeaderProgressBar;
        this.cameraOverviewListViewHeaderContainer = cameraOverviewListViewHeaderContainer;
        this.cameraOverviewZoneArmButton = cameraOverviewZoneArmButton;
        this.cameraOverviewZoneAutoButton = cameraOverviewZoneAutoButton;
        this.cameraOverviewZoneDisarmButton = cameraOverviewZoneDisarmButton;
    }
    /**
     * This is abstract: the concrete binding decides how the model is stored and which views it
     * refreshes.
     */
    public abstract void setViewModel(@Nullable AlarmZoneListItemViewModel viewModel);
    @Nullable
    public AlarmZoneListItemViewModel getViewModel() {
        return mViewModel;
    }
    @NonNull
    public static ListElementCameraOverviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // root gives the inflated row its layout parameters; when attachToRoot is true it is also
        // added to root, as LayoutInflater does.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ListElementCameraOverviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id fixes which XML is inflated; inflateInternal returns the binding created
        // for it, typed as this class.
        return ViewDataBinding.<ListElementCameraOverviewBinding>inflateInternal(inflater, R.layout.list_element_camera_overview, root, attachToRoot, component);
    }
    @NonNull
    public static ListElementCameraOverviewBinding inflate(@NonNull LayoutInflater inflater) {
        // This inflates with no parent and without attaching, so the caller must add the returned
        // root view itself.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ListElementCameraOverviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ListElementCameraOverviewBinding>inflateInternal(inflater, R.layout.list_element_camera_overview, null, false, component);
    }
    /**
     * This attaches to a view already inflated from this layout instead of inflating a new one.
     */
    public static ListElementCameraOverviewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ListElementCameraOverviewBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the binding created for this layout id being this type.
        return (ListElementCameraOverviewBinding)bind(component, view, R.layout.list_element_camera_overview);
    }
}
