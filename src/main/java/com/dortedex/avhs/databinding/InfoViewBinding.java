/*
 * Declares the typed handle for the info_view layout, with five view fields fixed at construction
 * and a swappable InfoViewViewModel. The inflate and bind methods create or wrap the hierarchy
 * through the data binding library. The concrete subclass that the library picks supplies
 * setViewModel. When activity_video includes this layout, its binding passes the video screen's
 * model down through setViewModel.
 */
package com.dortedex.avhs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.avhs.InfoViewViewModel;
import com.dortedex.avhs.R;

public abstract class InfoViewBinding extends ViewDataBinding {
  @NonNull public final ImageButton informationImageButton;

  @NonNull public final ImageView informationImageView;

  @NonNull public final TextView informationTextView;

  @NonNull public final RelativeLayout informationWrapper;

  @NonNull public final RelativeLayout inlineInformationView;

  @Bindable
  protected InfoViewViewModel mViewModel;

  /**
   * Receives views already located in the inflated hierarchy; _localFieldCount sets how many
   * observable slots the base class reserves.
   */
  protected InfoViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton informationImageButton, ImageView informationImageView,
      TextView informationTextView, RelativeLayout informationWrapper,
      RelativeLayout inlineInformationView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.informationImageButton = informationImageButton;
    this.informationImageView = informationImageView;
    this.informationTextView = informationTextView;
    this.informationWrapper = informationWrapper;
    this.inlineInformationView = inlineInformationView;
  }

  /**
   * Implemented by the concrete binding, which also registers for the model's changes and
   * schedules a rebind.
   */
  public abstract void setViewModel(@Nullable InfoViewViewModel viewModel);

  @Nullable
  public InfoViewViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default binding component; with attachToRoot false, root only lends layout
   * parameters.
   */
  @NonNull
  public static InfoViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InfoViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The cast holds because inflateInternal builds the binding registered for R.layout.info_view.
    return (InfoViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.info_view, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view has no layout parameters until it is added to a
   * container.
   */
  @NonNull
  public static InfoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InfoViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component
      ) {
    return (InfoViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.info_view, null, false, component);
  }

  /**
   * Wraps a hierarchy already inflated from info_view instead of inflating a new one.
   */
  public static InfoViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static InfoViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (InfoViewBinding)bind(component, view, R.layout.info_view);
  }
}
