/*
 * Binds the door station call fragment layout to typed view fields and a DoorStationCallViewModel
 * variable. The static inflate and bind methods go through ViewDataBinding with the
 * fragment_door_station_call layout. They return a concrete subclass instance whose constructor
 * stores the layout's views in the final fields. setCallViewModel is left to that subclass, while
 * getCallViewModel reads the shared mCallViewModel field.
 */
package com.dortedex.lib.doorstation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.lib.doorstation.DoorStationCallViewModel;
import com.dortedex.lib.doorstation.R;

public abstract class FragmentDoorStationCallBinding extends ViewDataBinding {
  @NonNull
  public final Button btnDoorStationAcceptCall;

  @NonNull
  public final Button btnDoorStationDismissCall;

  @NonNull
  public final Button btnDoorStationShowActionButtons;

  @NonNull
  public final Button btnDoorStationUnlockDoor;

  @NonNull
  public final RelativeLayout doorStationActionButtonsContainer;

  @NonNull
  public final LinearLayout doorStationCallButtons;

  @NonNull
  public final TextView doorStationCallStatus;

  @NonNull
  public final TextView doorStationCallingName;

  @NonNull
  public final RelativeLayout doorStationTextureView;

  @NonNull
  public final LinearLayout doorStationTopBar;

  /**
   * Written by the subclass's setCallViewModel and read by getCallViewModel; it stays null until a
   * view model is set.
   */
  @Bindable
  protected DoorStationCallViewModel mCallViewModel;

  /**
   * Passes the binding component, root view and field count on to ViewDataBinding, then keeps the
   * views taken from the layout so callers can reach them without findViewById.
   */
  protected FragmentDoorStationCallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnDoorStationAcceptCall, Button btnDoorStationDismissCall,
      Button btnDoorStationShowActionButtons, Button btnDoorStationUnlockDoor,
      RelativeLayout doorStationActionButtonsContainer, LinearLayout doorStationCallButtons,
      TextView doorStationCallStatus, TextView doorStationCallingName,
      RelativeLayout doorStationTextureView, LinearLayout doorStationTopBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDoorStationAcceptCall = btnDoorStationAcceptCall;
    this.btnDoorStationDismissCall = btnDoorStationDismissCall;
    this.btnDoorStationShowActionButtons = btnDoorStationShowActionButtons;
    this.btnDoorStationUnlockDoor = btnDoorStationUnlockDoor;
    this.doorStationActionButtonsContainer = doorStationActionButtonsContainer;
    this.doorStationCallButtons = doorStationCallButtons;
    this.doorStationCallStatus = doorStationCallStatus;
    this.doorStationCallingName = doorStationCallingName;
    this.doorStationTextureView = doorStationTextureView;
    this.doorStationTopBar = doorStationTopBar;
  }

  /**
   * The implementation belongs to the concrete subclass, which is expected to store the value in
   * mCallViewModel; passing null clears the bound view model.
   */
  public abstract void setCallViewModel(@Nullable DoorStationCallViewModel callViewModel);

  @Nullable
  public DoorStationCallViewModel getCallViewModel() {
    return mCallViewModel;
  }

  @NonNull
  public static FragmentDoorStationCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component registered with DataBindingUtil, so callers that do not
    // need a custom component can use this overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDoorStationCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Following LayoutInflater rules, attachToRoot true adds the inflated view to root, and false
    // with a non-null root uses root only for layout parameters.
    return ViewDataBinding.<FragmentDoorStationCallBinding>inflateInternal(inflater, R.layout.fragment_door_station_call, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDoorStationCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDoorStationCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view gets no layout parameters from a container until
    // it is added to one.
    return ViewDataBinding.<FragmentDoorStationCallBinding>inflateInternal(inflater, R.layout.fragment_door_station_call, null, false, component);
  }

  @NonNull
  public static FragmentDoorStationCallBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDoorStationCallBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a fragment_door_station_call layout, and the cast relies on the
    // binding for that layout id being this type.
    return (FragmentDoorStationCallBinding)bind(component, view, R.layout.fragment_door_station_call);
  }
}
