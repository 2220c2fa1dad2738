/*
 * Abstract binding for the presets fragment layout. It holds direct references to the layout's
 * views and two bindable variables: a view model, and a fragment that handles close clicks. The
 * static inflate and bind methods build it from R.layout.fragment_ptz_presets through
 * ViewDataBinding. The concrete subclass supplies the setters that store these variables, mark
 * them dirty and request a rebind.
 */
package com.dortedex.lib.ptz.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.lib.ptz.R;
import com.dortedex.lib.ptz.presets.PtzPresetsFragment;
import com.dortedex.lib.ptz.presets.PtzPresetsViewModel;
import com.pnikosis.materialishprogress.ProgressWheel;

public abstract class FragmentPtzPresetsBinding extends ViewDataBinding {
  @NonNull
  public final ListView list;

  @NonNull
  public final View listSeparator;

  @NonNull
  public final TextView presetErrorText;

  @NonNull
  public final RelativeLayout presetListTop;

  @NonNull
  public final RelativeLayout presetsListArea;

  @NonNull
  public final TextView ptzFragmentTitle;

  @NonNull
  public final SwitchCompat ptzModeSwitch;

  @NonNull
  public final TextView ptzPresetListTitle;

  @NonNull
  public final ProgressWheel videoProgressWheel;

  /**
   * Current view model; the subclass's binding pass reads it to set the list, progress wheel and
   * error text visibility and the switch state and listener.
   */
  @Bindable
  protected PtzPresetsViewModel mPresetsViewModel;

  /**
   * Fragment whose onClose the subclass attaches as the root view's click listener; when null,
   * that click listener is cleared.
   */
  @Bindable
  protected PtzPresetsFragment mCloseClickListener;

  /**
   * Each view arrives already looked up by the subclass; _localFieldCount is the number of
   * observation slots the base class tracks, which the subclass sets to 3.
   */
  protected FragmentPtzPresetsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ListView list, View listSeparator, TextView presetErrorText, RelativeLayout presetListTop,
      RelativeLayout presetsListArea, TextView ptzFragmentTitle, SwitchCompat ptzModeSwitch,
      TextView ptzPresetListTitle, ProgressWheel videoProgressWheel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.list = list;
    this.listSeparator = listSeparator;
    this.presetErrorText = presetErrorText;
    this.presetListTop = presetListTop;
    this.presetsListArea = presetsListArea;
    this.ptzFragmentTitle = ptzFragmentTitle;
    this.ptzModeSwitch = ptzModeSwitch;
    this.ptzPresetListTitle = ptzPresetListTitle;
    this.videoProgressWheel = videoProgressWheel;
  }

  /**
   * The subclass stores the value, moves its observation onto the new view model and schedules a
   * rebind.
   */
  public abstract void setPresetsViewModel(@Nullable PtzPresetsViewModel presetsViewModel);

  @Nullable
  public PtzPresetsViewModel getPresetsViewModel() {
    return mPresetsViewModel;
  }

  public abstract void setCloseClickListener(@Nullable PtzPresetsFragment closeClickListener);

  @Nullable
  public PtzPresetsFragment getCloseClickListener() {
    return mCloseClickListener;
  }

  @NonNull
  public static FragmentPtzPresetsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; the four-argument form inflates
    // R.layout.fragment_ptz_presets and attaches it to root only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPtzPresetsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentPtzPresetsBinding>inflateInternal(inflater, R.layout.fragment_ptz_presets, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPtzPresetsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPtzPresetsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and never attaches, so the result must be added to a view hierarchy
    // by the caller.
    return ViewDataBinding.<FragmentPtzPresetsBinding>inflateInternal(inflater, R.layout.fragment_ptz_presets, null, false, component);
  }

  public static FragmentPtzPresetsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPtzPresetsBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that was already inflated; the cast assumes it came from
    // R.layout.fragment_ptz_presets.
    return (FragmentPtzPresetsBinding)bind(component, view, R.layout.fragment_ptz_presets);
  }
}
