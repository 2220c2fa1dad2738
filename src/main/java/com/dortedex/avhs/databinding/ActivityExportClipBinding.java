/*
 * Holds typed references to every view of the clip export screen and to the ExportClipsViewModel
 * bound to them, along with static factories that inflate or bind R.layout.activity_export_clip.
 * The factories that take no component pass DataBindingUtil.getDefaultComponent() to the
 * deprecated overloads, which do the actual inflate or bind. A concrete subclass implements
 * setViewModel and stores the model in mViewModel.
 */
package com.dortedex.avhs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.avhs.R;
import com.dortedex.avhs.video.export.ExportClipsViewModel;

public abstract class ActivityExportClipBinding extends ViewDataBinding {
  @NonNull
  public final Button exportCancelButton;

  @NonNull
  public final Button exportDoneOkButton;

  @NonNull
  public final TextView exportFailMessage;

  @NonNull
  public final Button exportFailOkButton;

  @NonNull
  public final RelativeLayout exportFailView;

  @NonNull
  public final ProgressBar exportProgressBar;

  @NonNull
  public final RelativeLayout exportProgressView;

  @NonNull
  public final ImageView exportResultFailImage;

  @NonNull
  public final ImageView exportResultSuccessImage;

  @NonNull
  public final TextView exportSuccessMessage;

  @NonNull
  public final RelativeLayout exportSuccessView;

  @NonNull
  public final TextView exportTitle;

  @NonNull
  public final TextView exportWarning;

  @NonNull
  public final ProgressBar preparationProgressSpinner;

  @Bindable
  protected ExportClipsViewModel mViewModel;

  /**
   * _localFieldCount tells the base class how many observable objects the subclass tracks. Each
   * view argument is stored once here and is never reassigned.
   */
  protected ActivityExportClipBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button exportCancelButton, Button exportDoneOkButton, TextView exportFailMessage,
      Button exportFailOkButton, RelativeLayout exportFailView, ProgressBar exportProgressBar,
      RelativeLayout exportProgressView, ImageView exportResultFailImage,
      ImageView exportResultSuccessImage, TextView exportSuccessMessage,
      RelativeLayout exportSuccessView, TextView exportTitle, TextView exportWarning,
      ProgressBar preparationProgressSpinner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.exportCancelButton = exportCancelButton;
    this.exportDoneOkButton = exportDoneOkButton;
    this.exportFailMessage = exportFailMessage;
    this.exportFailOkButton = exportFailOkButton;
    this.exportFailView = exportFailView;
    this.exportProgressBar = exportProgressBar;
    this.exportProgressView = exportProgressView;
    this.exportResultFailImage = exportResultFailImage;
    this.exportResultSuccessImage = exportResultSuccessImage;
    this.exportSuccessMessage = exportSuccessMessage;
    this.exportSuccessView = exportSuccessView;
    this.exportTitle = exportTitle;
    this.exportWarning = exportWarning;
    this.preparationProgressSpinner = preparationProgressSpinner;
  }

  /**
   * The implementation registers the model for property changes and schedules a rebind, so the
   * views follow its values.
   */
  public abstract void setViewModel(@Nullable ExportClipsViewModel viewModel);

  @Nullable
  public ExportClipsViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityExportClipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component, so every inflate path ends in inflateInternal with the same
    // layout id.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityExportClipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityExportClipBinding>inflateInternal(inflater, R.layout.activity_export_clip, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityExportClipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityExportClipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given and attachToRoot is false, so the returned root has no parent and the
    // caller must add it to a view hierarchy.
    return ViewDataBinding.<ActivityExportClipBinding>inflateInternal(inflater, R.layout.activity_export_clip, null, false, component);
  }

  public static ActivityExportClipBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityExportClipBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an activity_export_clip layout, and the result is cast to this
    // type.
    return (ActivityExportClipBinding)bind(component, view, R.layout.activity_export_clip);
  }
}
