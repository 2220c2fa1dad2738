/*
 * Keeps the activity_video views in step with a VideoViewModel. Setting a model, or receiving one
 * of its property-change events, sets a bit in mDirtyFlags and requests a rebind. executeBindings
 * then takes and clears those bits under the object's lock. It reads from the model only the
 * properties whose bits are set and writes them into the matching views. The included info_view
 * layout is a child binding that gets the same model and lifecycle owner and runs its own pass at
 * the end of each pass here. Three small listener classes forward button clicks to the model and
 * are reused across passes.
 */
package com.dortedex.avhs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ActivityVideoBindingImpl extends ActivityVideoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Fifteen binding slots; slot 0, the root, includes info_view, whose binding lands in slot
        // 10.
        sIncludes = new ViewDataBinding.IncludedLayouts(15);
        sIncludes.setIncludes(0, 
            new String[] {"info_view"},
            new int[] {10},
            new int[] {com.dortedex.avhs.R.layout.info_view});
        // Views found by id, with the slot each fills; slots 0 to 7, not listed here, are the ones
        // whose tags the constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dortedex.avhs.R.id.bottom_toolbar, 8);
        sViewsWithIds.put(com.dortedex.avhs.R.id.top_toolbar, 9);
        sViewsWithIds.put(com.dortedex.avhs.R.id.video_view, 11);
        sViewsWithIds.put(com.dortedex.avhs.R.id.video_controller_container, 12);
        sViewsWithIds.put(com.dortedex.avhs.R.id.video_timeline, 13);
        sViewsWithIds.put(com.dortedex.avhs.R.id.ptz_presets_fragment_container, 14);
    }
    // views
    @NonNull
    private final InfoViewBinding mboundView0;
    // variables
    @Nullable
    private com.dortedex.avhs.databinding.ActivityVideoBindingImpl.OnClickListenerImpl mViewModelOnJumpToPreviousButtonClickedAndroidViewViewOnClickListener;
    /**
     * The three click listeners are created on the first pass that has a model and are afterwards
     * only repointed through setValue, so rebinding does not allocate new listener objects.
     */
    @Nullable
    private com.dortedex.avhs.databinding.ActivityVideoBindingImpl.OnClickListenerImpl1 mViewModelOnJumpToNextButtonClickedAndroidViewViewOnClickListener;
    @Nullable
    private com.dortedex.avhs.databinding.ActivityVideoBindingImpl.OnClickListenerImpl2 mViewModelOnPlayButtonClickedAndroidViewViewOnClickListener;

    /**
     * mapBindings walks the inflated root and fills a 15-entry array, one entry per slot above,
     * which the private constructor then casts to each view's type.
     */
    public ActivityVideoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivityVideoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves a single observable slot, index 0, which updateRegistration and
        // onFieldChange use for the view model.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[7]
            , (android.view.View) bindings[8]
            , (android.widget.FrameLayout) bindings[14]
            , (com.dortedex.lib.ptz.PtzView) bindings[1]
            , (android.view.View) bindings[9]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.view.View) bindings[2]
            , (android.widget.ProgressBar) bindings[6]
            , (com.dortedex.lib.timeline.TimelineView) bindings[13]
            , (com.dortedex.lib.streaming.ui.VideoView) bindings[11]
            );
        // Clears the tags on the views in slots 0 to 7, the ones not located by id.
        this.activityVideo.setTag(null);
        this.bottomContainer.setTag(null);
        this.mboundView0 = (com.dortedex.avhs.databinding.InfoViewBinding) bindings[10];
        // Links the included info_view binding to this one as its container.
        setContainedBinding(this.mboundView0);
        this.ptzView.setTag(null);
        this.videoControllerJumpToNextButton.setTag(null);
        this.videoControllerJumpToPreviousButton.setTag(null);
        this.videoControllerPlayButton.setTag(null);
        this.videoCoverVideoView.setTag(null);
        this.videoProgress.setTag(null);
        // Stores this binding on the root view so a later bind or lookup on the same root finds it
        // instead of building another.
        setRootTag(root);
        // Forces a first full pass, replacing the all-ones initial flag value with only the
        // invalidate-all bit.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 14 (0x4000) is part of every mask in executeBindings, so this alone makes
                // the next pass read and write every property, whether or not a model is set.
                mDirtyFlags = 0x4000L;
        }
        // The included binding keeps its own flags, so it must be invalidated separately to be
        // fully refreshed.
        mboundView0.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Work is pending if any bit here is set or the included binding has work of its own,
            // so a caller waiting for settled views sees both.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // viewModel
        if (77 == variableId) {
            setViewModel((com.dortedex.avhs.video.VideoViewModel) variable);
        }
        else {
            // Any other id is not a variable of this layout; false tells the caller the value was
            // ignored.
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.dortedex.avhs.video.VideoViewModel ViewModel) {
        // Moves the change listener in slot 0 from the previous model to the new one; with a null
        // model the slot is left unobserved.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0 is in every mask of executeBindings, so a new model refreshes every view and
            // rebuilds the click listeners.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that its viewModel property (id 77, as in setVariable)
        // changed.
        notifyPropertyChanged(77);
        // Schedules executeBindings rather than running it now, so several changes made before the
        // next frame share one pass.
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included binding observes with the same lifecycle owner.
        mboundView0.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is ever registered, so any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.dortedex.avhs.video.VideoViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Each known property id sets its own bit and returns true, which makes the caller request a
     * rebind; an unknown id returns false and nothing is redrawn.
     */
    private boolean onChangeViewModel(com.dortedex.avhs.video.VideoViewModel ViewModel, int fieldId) {
        // _all
        if (fieldId == 0) {
            // A notification for all properties marks the model itself dirty, and through bit 0
            // every view is refreshed.
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // ptzViewVisibility
        else if (fieldId == 60) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // coverViewVisibility
        else if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // playButtonTitle
        else if (fieldId == 49) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // playButtonEnabled
        else if (fieldId == 47) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // playButtonIcon
        else if (fieldId == 48) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // playButtonColor
        else if (fieldId == 46) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // playButtonVisibility
        else if (fieldId == 50) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // jumpToPreviousButtonEnabled
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // jumpToPreviousButtonColor
        else if (fieldId == 35) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // jumpButtonsVisibility
        else if (fieldId == 32) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // jumpToNextButtonEnabled
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        // jumpToNextButtonColor
        else if (fieldId == 33) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        // progressWheelVisibility
        else if (fieldId == 57) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes the bits and resets them in one locked step; a change arriving while this pass
        // runs sets fresh bits and is handled by the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Defaults used when the model is null: visibility 0 (View.VISIBLE), enabled false, color
        // 0, a null title and null listeners.
        int androidxDatabindingViewDataBindingSafeUnboxPtzViewVisibility = 0;
        com.dortedex.avhs.video.VideoViewModel viewModel = mViewModel;
        int androidxDatabindingViewDataBindingSafeUnboxPlayButtonColor = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxJumpToPreviousButtonEnabled = false;
        int androidxDatabindingViewDataBindingSafeUnboxJumpToPreviousButtonColor = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxJumpToNextButtonEnabled = false;
        int androidxDatabindingViewDataBindingSafeUnboxJumpToNextButtonColor = 0;
        java.lang.String androidxDatabindingViewDataBindingSafeUnboxPlayButtonTitle = null;
        android.view.View.OnClickListener viewModelOnJumpToPreviousButtonClickedAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener viewModelOnJumpToNextButtonClickedAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener viewModelOnPlayButtonClickedAndroidViewViewOnClickListener = null;
        int androidxDatabindingViewDataBindingSafeUnboxProgressWheelVisibility = 0;
        int androidxDatabindingViewDataBindingSafeUnboxPlayButtonIcon = 0;
        int androidxDatabindingViewDataBindingSafeUnboxJumpButtonsVisibility = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxPlayButtonEnabled = false;
        int androidxDatabindingViewDataBindingSafeUnboxCoverViewVisibility = 0;
        int androidxDatabindingViewDataBindingSafeUnboxPlayButtonVisibility = 0;

        // 0x7fff covers bits 0 to 14, every flag, so reads are skipped only when nothing is dirty.
        if ((dirtyFlags & 0x7fffL) != 0) {


            // Each mask is the property's own bit plus bit 0 (new model) and bit 14 (invalidate
            // all); here 0x4003 = 0x4000 | 0x2 | 0x1 rereads ptzViewVisibility when any of those
            // three is set.
            if ((dirtyFlags & 0x4003L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.ptzViewVisibility
                        androidxDatabindingViewDataBindingSafeUnboxPtzViewVisibility = viewModel.getPtzViewVisibility();
                    }
            }
            if ((dirtyFlags & 0x4041L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.playButtonColor
                        androidxDatabindingViewDataBindingSafeUnboxPlayButtonColor = viewModel.getPlayButtonColor();
                    }
            }
            if ((dirtyFlags & 0x4101L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.jumpToPreviousButtonEnabled
                        androidxDatabindingViewDataBindingSafeUnboxJumpToPreviousButtonEnabled = viewModel.isJumpToPreviousButtonEnabled();
                    }
            }
            if ((dirtyFlags & 0x4201L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.jumpToPreviousButtonColor
                        androidxDatabindingViewDataBindingSafeUnboxJumpToPreviousButtonColor = viewModel.getJumpToPreviousButtonColor();
                    }
            }
            if ((dirtyFlags & 0x4801L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.jumpToNextButtonEnabled
                        androidxDatabindingViewDataBindingSafeUnboxJumpToNextButtonEnabled = viewModel.isJumpToNextButtonEnabled();
                    }
            }
            // 0x5001 = 0x4000 | 0x1000 | 0x1, so jumpToNextButtonColor (bit 12) is reread alone
            // when only its own event arrives.
            if ((dirtyFlags & 0x5001L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.jumpToNextButtonColor
                        androidxDatabindingViewDataBindingSafeUnboxJumpToNextButtonColor = viewModel.getJumpToNextButtonColor();
                    }
            }
            if ((dirtyFlags & 0x4009L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.playButtonTitle
                        androidxDatabindingViewDataBindingSafeUnboxPlayButtonTitle = viewModel.getPlayButtonTitle();
                    }
            }
            // The listeners depend only on which model is bound, so only bit 0 or 14 rebuilds
            // them; a property event never replaces them.
            if ((dirtyFlags & 0x4001L) != 0) {

                    if (viewModel != null) {
                        // read viewModel::onJumpToPreviousButtonClicked
                        viewModelOnJumpToPreviousButtonClickedAndroidViewViewOnClickListener = (((mViewModelOnJumpToPreviousButtonClickedAndroidViewViewOnClickListener == null) ? (mViewModelOnJumpToPreviousButtonClickedAndroidViewViewOnClickListener = new com.dortedex.avhs.databinding.ActivityVideoBindingImpl.OnClickListenerImpl()) : mViewModelOnJumpToPreviousButtonClickedAndroidViewViewOnClickListener).setValue(viewModel));
                        // read viewModel::onJumpToNextButtonClicked
                        viewModelOnJumpToNextButtonClickedAndroidViewViewOnClickListener = (((mViewModelOnJumpToNextButtonClickedAndroidViewViewOnClickListener == null) ? (mViewModelOnJumpToNextButtonClickedAndroidViewViewOnClickListener = new com.dortedex.avhs.databinding.ActivityVideoBindingImpl.OnClickListenerImpl1()) : mViewModelOnJumpToNextButtonClickedAndroidViewViewOnClickListener).setValue(viewModel));
                        // read viewModel::onPlayButtonClicked
                        viewModelOnPlayButtonClickedAndroidViewViewOnClickListener = (((mViewModelOnPlayButtonClickedAndroidViewViewOnClickListener == null) ? (mViewModelOnPlayButtonClickedAndroidViewViewOnClickListener = new com.dortedex.avhs.databinding.ActivityVideoBindingImpl.OnClickListenerImpl2()) : mViewModelOnPlayButtonClickedAndroidViewViewOnClickListener).setValue(viewModel));
                    }
            }
            // 0x6001 adds bit 13 (0x2000), so a progressWheelVisibility event updates the progress
            // bar without touching any button.
            if ((dirtyFlags & 0x6001L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.progressWheelVisibility
                        androidxDatabindingViewDataBindingSafeUnboxProgressWheelVisibility = viewModel.getProgressWheelVisibility();
                    }
            }
            if ((dirtyFlags & 0x4021L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.playButtonIcon
                        androidxDatabindingViewDataBindingSafeUnboxPlayButtonIcon = viewModel.getPlayButtonIcon();
                    }
            }
            if ((dirtyFlags & 0x4081L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.playButtonVisibility
                        androidxDatabindingViewDataBindingSafeUnboxPlayButtonVisibility = viewModel.getPlayButtonVisibility();
                    }
            }
            if ((dirtyFlags & 0x4401L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.jumpButtonsVisibility
                        androidxDatabindingViewDataBindingSafeUnboxJumpButtonsVisibility = viewModel.getJumpButtonsVisibility();
                    }
            }
            if ((dirtyFlags & 0x4011L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.playButtonEnabled
                        androidxDatabindingViewDataBindingSafeUnboxPlayButtonEnabled = viewModel.isPlayButtonEnabled();
                    }
            }
            if ((dirtyFlags & 0x4005L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.coverViewVisibility
                        androidxDatabindingViewDataBindingSafeUnboxCoverViewVisibility = viewModel.getCoverViewVisibility();
                    }
            }
        }
        // With a null model the listener locals are still null here, so all three buttons lose
        // their click handlers and the include also receives null.
        if ((dirtyFlags & 0x4001L) != 0) {

            this.mboundView0.setViewModel(viewModel);
            this.videoControllerJumpToNextButton.setOnClickListener(viewModelOnJumpToNextButtonClickedAndroidViewViewOnClickListener);
            this.videoControllerJumpToPreviousButton.setOnClickListener(viewModelOnJumpToPreviousButtonClickedAndroidViewViewOnClickListener);
            this.videoControllerPlayButton.setOnClickListener(viewModelOnPlayButtonClickedAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x4003L) != 0) {

            this.ptzView.setVisibility(androidxDatabindingViewDataBindingSafeUnboxPtzViewVisibility);
        }
        if ((dirtyFlags & 0x4801L) != 0) {

            this.videoControllerJumpToNextButton.setEnabled(androidxDatabindingViewDataBindingSafeUnboxJumpToNextButtonEnabled);
        }
        if ((dirtyFlags & 0x5001L) != 0) {

            // Image tint lists exist only from API level 21, so on older builds the color is read
            // but never applied.
            if (getBuildSdkInt() >= 21) {
                this.videoControllerJumpToNextButton.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(androidxDatabindingViewDataBindingSafeUnboxJumpToNextButtonColor));
            }
        }
        if ((dirtyFlags & 0x4401L) != 0) {

            // Both jump buttons share one visibility value and are shown or hidden together.
            this.videoControllerJumpToNextButton.setVisibility(androidxDatabindingViewDataBindingSafeUnboxJumpButtonsVisibility);
            this.videoControllerJumpToPreviousButton.setVisibility(androidxDatabindingViewDataBindingSafeUnboxJumpButtonsVisibility);
        }
        if ((dirtyFlags & 0x4101L) != 0) {

            this.videoControllerJumpToPreviousButton.setEnabled(androidxDatabindingViewDataBindingSafeUnboxJumpToPreviousButtonEnabled);
        }
        if ((dirtyFlags & 0x4201L) != 0) {

            if (getBuildSdkInt() >= 21) {
                this.videoControllerJumpToPreviousButton.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(androidxDatabindingViewDataBindingSafeUnboxJumpToPreviousButtonColor));
            }
        }
        if ((dirtyFlags & 0x4009L) != 0) {

            if (getBuildSdkInt() >= 4) {
                this.videoControllerPlayButton.setContentDescription(androidxDatabindingViewDataBindingSafeUnboxPlayButtonTitle);
            }
        }
        if ((dirtyFlags & 0x4011L) != 0) {

            this.videoControllerPlayButton.setEnabled(androidxDatabindingViewDataBindingSafeUnboxPlayButtonEnabled);
        }
        if ((dirtyFlags & 0x4021L) != 0) {

            // Goes through the app's adapter, which hands the int resource id to
            // ImageView.setImageResource.
            com.dortedex.avhs.databinding.ImageViewBindingAdapters.setImageResource(this.videoControllerPlayButton, androidxDatabindingViewDataBindingSafeUnboxPlayButtonIcon);
        }
        if ((dirtyFlags & 0x4041L) != 0) {

            if (getBuildSdkInt() >= 21) {
                this.videoControllerPlayButton.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(androidxDatabindingViewDataBindingSafeUnboxPlayButtonColor));
            }
        }
        if ((dirtyFlags & 0x4081L) != 0) {

            this.videoControllerPlayButton.setVisibility(androidxDatabindingViewDataBindingSafeUnboxPlayButtonVisibility);
        }
        if ((dirtyFlags & 0x4005L) != 0) {

            this.videoCoverVideoView.setVisibility(androidxDatabindingViewDataBindingSafeUnboxCoverViewVisibility);
        }
        if ((dirtyFlags & 0x6001L) != 0) {

            this.videoProgress.setVisibility(androidxDatabindingViewDataBindingSafeUnboxProgressWheelVisibility);
        }
        // Runs the included binding's pending work after this pass has handed it the model, so it
        // sees the current one.
        executeBindingsOn(mboundView0);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.dortedex.avhs.video.VideoViewModel value;
        /**
         * Returns null for a null model so no listener gets attached; otherwise returns this same
         * object, now pointing at the new model.
         */
        public OnClickListenerImpl setValue(com.dortedex.avhs.video.VideoViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Reached only after setValue received a non-null model, since only then is this
            // object handed to a view.
            this.value.onJumpToPreviousButtonClicked(arg0); 
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.dortedex.avhs.video.VideoViewModel value;
        public OnClickListenerImpl1 setValue(com.dortedex.avhs.video.VideoViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Same forwarding as the previous-button listener, to onJumpToNextButtonClicked.
            this.value.onJumpToNextButtonClicked(arg0); 
        }
    }
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.dortedex.avhs.video.VideoViewModel value;
        public OnClickListenerImpl2 setValue(com.dortedex.avhs.video.VideoViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Same forwarding again, to onPlayButtonClicked, for the play button.
            this.value.onPlayButtonClicked(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.ptzViewVisibility
        flag 2 (0x4L): viewModel.coverViewVisibility
        flag 3 (0x8L): viewModel.playButtonTitle
        flag 4 (0x10L): viewModel.playButtonEnabled
        flag 5 (0x20L): viewModel.playButtonIcon
        flag 6 (0x40L): viewModel.playButtonColor
        flag 7 (0x80L): viewModel.playButtonVisibility
        flag 8 (0x100L): viewModel.jumpToPreviousButtonEnabled
        flag 9 (0x200L): viewModel.jumpToPreviousButtonColor
        flag 10 (0x400L): viewModel.jumpButtonsVisibility
        flag 11 (0x800L): viewModel.jumpToNextButtonEnabled
        flag 12 (0x1000L): viewModel.jumpToNextButtonColor
        flag 13 (0x2000L): viewModel.progressWheelVisibility
        flag 14 (0x4000L): invalidate all
    flag mapping end*/
}
