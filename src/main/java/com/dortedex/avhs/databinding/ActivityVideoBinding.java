/*
 * Declares the typed handle for the activity_video layout, with one final field per view that code
 * can reach and the bound VideoViewModel. Callers get an instance through inflate or bind. Both go
 * through the data binding library and return the concrete subclass made for this layout. That
 * subclass implements setViewModel and pushes model values into the views. The view fields are
 * fixed when the binding is built, while the model can be swapped at any time and read back
 * through getViewModel.
 */
package com.dortedex.avhs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.avhs.R;
import com.dortedex.avhs.video.VideoViewModel;
import com.dortedex.lib.ptz.PtzView;
import com.dortedex.lib.streaming.ui.VideoView;
import com.dortedex.lib.timeline.TimelineView;

public abstract class ActivityVideoBinding extends ViewDataBinding {
  @NonNull public final RelativeLayout activityVideo;

  @NonNull public final LinearLayout bottomContainer;

  @NonNull public final View bottomToolbar;

  @NonNull public final FrameLayout ptzPresetsFragmentContainer;

  @NonNull public final PtzView ptzView;

  @NonNull public final View topToolbar;

  @NonNull public final RelativeLayout videoControllerContainer;

  @NonNull public final ImageView videoControllerJumpToNextButton;

  @NonNull public final ImageView videoControllerJumpToPreviousButton;

  @NonNull public final ImageView videoControllerPlayButton;

  @NonNull public final View videoCoverVideoView;

  @NonNull public final ProgressBar videoProgress;

  @NonNull public final TimelineView videoTimeline;

  @NonNull public final VideoView videoView;

  @Bindable
  protected VideoViewModel mViewModel;

  /**
   * Receives views the subclass has already located in the inflated hierarchy; _localFieldCount
   * tells the base class how many observable slots to reserve for change listeners.
   */
  protected ActivityVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout activityVideo, LinearLayout bottomContainer, View bottomToolbar,
      FrameLayout ptzPresetsFragmentContainer, PtzView ptzView, View topToolbar,
      RelativeLayout videoControllerContainer, ImageView videoControllerJumpToNextButton,
      ImageView videoControllerJumpToPreviousButton, ImageView videoControllerPlayButton,
      View videoCoverVideoView, ProgressBar videoProgress, TimelineView videoTimeline,
      VideoView videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityVideo = activityVideo;
    this.bottomContainer = bottomContainer;
    this.bottomToolbar = bottomToolbar;
    this.ptzPresetsFragmentContainer = ptzPresetsFragmentContainer;
    this.ptzView = ptzView;
    this.topToolbar = topToolbar;
    this.videoControllerContainer = videoControllerContainer;
    this.videoControllerJumpToNextButton = videoControllerJumpToNextButton;
    this.videoControllerJumpToPreviousButton = videoControllerJumpToPreviousButton;
    this.videoControllerPlayButton = videoControllerPlayButton;
    this.videoCoverVideoView = videoCoverVideoView;
    this.videoProgress = videoProgress;
    this.videoTimeline = videoTimeline;
    this.videoView = videoView;
  }

  /**
   * Implemented by the concrete binding, which also registers for the model's change events and
   * schedules a rebind.
   */
  public abstract void setViewModel(@Nullable VideoViewModel viewModel);

  @Nullable
  public VideoViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Inflates activity_video under root with the default binding component; with attachToRoot
   * false, root only supplies layout parameters and the new hierarchy is not added to it.
   */
  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds because inflateInternal builds the binding registered for
    // R.layout.activity_video.
    return (ActivityVideoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_video, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view gets no layout parameters until it is added to a
   * container.
   */
  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ActivityVideoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_video, null, false, component);
  }

  /**
   * Wraps a hierarchy already inflated from activity_video instead of inflating a new one.
   */
  public static ActivityVideoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVideoBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityVideoBinding)bind(component, view, R.layout.activity_video);
  }
}
