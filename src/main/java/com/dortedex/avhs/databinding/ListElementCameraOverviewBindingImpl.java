/*
 * Keeps one camera-overview list row in step with an AlarmZoneListItemViewModel. setViewModel,
 * invalidateAll or a property change on the model sets bits in mDirtyFlags. executeBindings then
 * takes and clears those bits, calls only the getters whose bits are set, and pushes the values
 * into the title, header icons, progress bar and arm/auto/disarm buttons. Every property mask
 * includes bit 0 (the whole model) and bit 13 (set by invalidateAll), so replacing the model or
 * invalidating refreshes every view. Every access to mDirtyFlags in these methods is made under
 * synchronized(this).
 */
package com.dortedex.avhs.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.avhs.R;

public class ListElementCameraOverviewBindingImpl extends ListElementCameraOverviewBinding  {

    /**
     * No included layouts are used here, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps views that carry an id but no bound expression to their slot in the bindings array.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The grid view has no expressions of its own, so it is found by its id and stored in slot
        // 11, which the private constructor casts to NonScrollableRecyclerView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.alarm_zone_camera_grid_view, 11);
    }
    // views
    @NonNull
    private final androidx.cardview.widget.CardView boundView0;
    // variables
    @Nullable
    private OnClickListenerImpl3 armClickListener;
    /**
     * The four click listeners are created on first use in executeBindings and then reused; each
     * rebind only swaps the model they forward to.
     */
    @Nullable
    private OnClickListenerImpl1 autoClickListener;
    @Nullable
    private OnClickListenerImpl2 disarmClickListener;
    @Nullable
    private OnClickListenerImpl expandIconClickListener;

    /**
     * The bindings array has 12 slots: slots 0 to 10 hold the bound views and slot 11 holds the
     * grid view.
     */
    public ListElementCameraOverviewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    /**
     * Casts each slot to its concrete view type in the order the superclass constructor expects;
     * changing that order would assign the wrong view to a field.
     */
    private ListElementCameraOverviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots; slot 0 holds the view model registered in
        // setViewModel.
        super(bindingComponent, root, 1
            , (com.dortedex.avhs.cameraoverview.NonScrollableRecyclerView) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ProgressBar) bindings[5]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[10]
            );
        // Clears the tags that mapBindings used to locate the views, so the views carry no
        // leftover tag.
        this.alarmZoneTitle.setTag(null);
        this.armDisarmZoneContainer.setTag(null);
        this.cameraOverviewListItemHeaderExpandIcon.setTag(null);
        this.cameraOverviewListItemHeaderIcon.setTag(null);
        this.cameraOverviewListItemHeaderLeftBar.setTag(null);
        this.cameraOverviewListItemHeaderProgressBar.setTag(null);
        this.cameraOverviewListViewHeaderContainer.setTag(null);
        this.cameraOverviewZoneArmButton.setTag(null);
        this.cameraOverviewZoneAutoButton.setTag(null);
        this.cameraOverviewZoneDisarmButton.setTag(null);
        this.boundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.boundView0.setTag(null);
        // Links the root view to this binding object.
        setRootTag(root);
        // Forces the first pass to bind every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing is enough here: bit 0x2000 is part of every mask in
                // executeBindings, so every view is rebound.
                mDirtyFlags = 0x2000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the derived bits 14 and 15, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 77 is the only variable id this binding accepts; any other id leaves the binding
        // untouched and returns false.
        if (77 == variableId) {
            setViewModel((com.dortedex.avhs.cameraoverview.AlarmZoneListItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dortedex.avhs.cameraoverview.AlarmZoneListItemViewModel ViewModel) {
        // Moves the observer in slot 0 to the new model, so that model's property changes reach
        // onFieldChange with localFieldId 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0 is part of every mask, so a new model, or null, refreshes all views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(77);
        // The rebind is scheduled rather than run here; the views update when executeBindings
        // runs.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered observable, so any other slot is reported as unhandled.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.dortedex.avhs.cameraoverview.AlarmZoneListItemViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a changed property id into its dirty bit; the property-to-bit pairs must match the
     * masks tested in executeBindings. For example, id 74 sets 0x200, and only the 0x2201 branch
     * then re-reads the title.
     */
    private boolean onChangeViewModel(com.dortedex.avhs.cameraoverview.AlarmZoneListItemViewModel ViewModel, int fieldId) {
        // whole view model
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // headerExpandable
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // expandIconResource
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // expandIconVisibility
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // statusColor
        else if (fieldId == 66) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // statusVisibility
        else if (fieldId == 70) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // statusIconResource
        else if (fieldId == 67) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // statusIconVisibility
        else if (fieldId == 68) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // progressBarVisibility
        else if (fieldId == 53) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // title
        else if (fieldId == 74) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // armDisarmContainerAlpha
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // armDisarmContainerVisibility
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        // armDisarmContainerEnabled
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        // Properties this row does not display leave mDirtyFlags unchanged.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags in one locked step, so a change that arrives while the views
        // are being updated sets new bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when the model is null: 0, false or null. A visibility of 0 equals
        // View.VISIBLE, so only the arm/disarm container falls back to GONE.
        int viewModelExpandIconResource = 0;
        int viewModelArmDisarmContainerVisibility = 0;
        int viewModelStatusVisibility = 0;
        boolean viewModelHeaderExpandable = false;
        java.lang.String viewModelTitle = null;
        com.dortedex.avhs.cameraoverview.AlarmZoneListItemViewModel viewModel = mViewModel;
        int viewModelProgressBarVisibility = 0;
        float viewModelArmDisarmContainerAlpha = 0;
        boolean viewModelArmDisarmContainerEnabled = false;
        int viewModelStatusColor = 0;
        int viewModelStatusIconResource = 0;
        android.view.View.OnClickListener viewModelExpandIconOnClickAndroidViewViewOnClickListenerNull = null;
        int viewModelExpandIconVisibility = 0;
        android.view.View.OnClickListener viewModelArmDisarmButtonsOnArmOnClickViewViewOnClickListenerNull = null;
        android.view.View.OnClickListener viewModelArmDisarmButtonsOnAutoOnClickViewViewOnClickListenerNull = null;
        android.view.View.OnClickListener viewModelArmDisarmButtonsOnDisarmOnClickViewViewOnClickListenerNull = null;
        int viewModelStatusIconVisibility = 0;
        boolean viewModelObjectNotNull = false;

        // 0x3FFF covers bits 0 to 13, so the getters are skipped when only the derived bits are
        // set.
        if ((dirtyFlags & 0x3FFFL) != 0) {

                // Mask 0x2005 means bits 0, 2 and 13: the model was replaced, expandIconResource
                // changed, or invalidateAll ran.
                if ((dirtyFlags & 0x2005L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.expandIconResource
                            viewModelExpandIconResource = viewModel.getExpandIconResource();
                        }
                }
                if ((dirtyFlags & 0x2041L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.statusIconResource
                            viewModelStatusIconResource = viewModel.getStatusIconResource();
                        }
                }
                if ((dirtyFlags & 0x3001L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.armDisarmContainerEnabled
                            viewModelArmDisarmContainerEnabled = viewModel.isArmDisarmContainerEnabled();
                        }
                }
                // The expand listener and headerExpandable share one mask because both feed the
                // single setOnClick call on the header.
                if ((dirtyFlags & 0x2003L) != 0) {
                        if (viewModel != null) {
                            // read viewModel::onExpandIconClicked
                            viewModelExpandIconOnClickAndroidViewViewOnClickListenerNull = (((expandIconClickListener == null) ? (expandIconClickListener = new OnClickListenerImpl()) : (expandIconClickListener)).setValue(viewModel));
                            // read viewModel.headerExpandable
                            viewModelHeaderExpandable = viewModel.isHeaderExpandable();
                        }
                }
                // The three button listeners depend only on which model is bound, so mask 0x2001
                // leaves out every property bit.
                if ((dirtyFlags & 0x2001L) != 0) {
                        if (viewModel != null) {
                            // read viewModel::onAutoClicked
                            viewModelArmDisarmButtonsOnAutoOnClickViewViewOnClickListenerNull = (((autoClickListener == null) ? (autoClickListener = new OnClickListenerImpl1()) : (autoClickListener)).setValue(viewModel));
                            // read viewModel::onDisarmClicked
                            viewModelArmDisarmButtonsOnDisarmOnClickViewViewOnClickListenerNull = (((disarmClickListener == null) ? (disarmClickListener = new OnClickListenerImpl2()) : (disarmClickListener)).setValue(viewModel));
                            // read viewModel::onArmClicked
                            viewModelArmDisarmButtonsOnArmOnClickViewViewOnClickListenerNull = (((armClickListener == null) ? (armClickListener = new OnClickListenerImpl3()) : (armClickListener)).setValue(viewModel));
                        }
                }
                if ((dirtyFlags & 0x2081L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.statusIconVisibility
                            viewModelStatusIconVisibility = viewModel.getStatusIconVisibility();
                        }
                }
                if ((dirtyFlags & 0x2021L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.statusVisibility
                            viewModelStatusVisibility = viewModel.getStatusVisibility();
                        }
                }
                if ((dirtyFlags & 0x2009L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.expandIconVisibility
                            viewModelExpandIconVisibility = viewModel.getExpandIconVisibility();
                        }
                }
                if ((dirtyFlags & 0x2201L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.title
                            viewModelTitle = viewModel.getTitle();
                        }
                }
                // A change to armDisarmContainerVisibility (0x800) or to the model itself decides
                // between reading the getter and using a constant.
                if ((dirtyFlags & 0x2801L) != 0) {
                        // Kept for the choice at 340; bits 14 and 15 are set only in the local
                        // copy and are never written back to mDirtyFlags.
                        viewModelObjectNotNull = viewModel != null;
                        // flag 15 reads the container visibility, flag 14 falls back to GONE
                        if (viewModelObjectNotNull) {
                                dirtyFlags |= 0x8000L;
                        }
                        else {
                                dirtyFlags |= 0x4000L;
                        }
                }
                if ((dirtyFlags & 0x2011L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.statusColor
                            viewModelStatusColor = viewModel.getStatusColor();
                        }
                }
                if ((dirtyFlags & 0x2101L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.progressBarVisibility
                            viewModelProgressBarVisibility = viewModel.getProgressBarVisibility();
                        }
                }
                if ((dirtyFlags & 0x2401L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.armDisarmContainerAlpha
                            viewModelArmDisarmContainerAlpha = viewModel.getArmDisarmContainerAlpha();
                        }
                }
        }

        // Bit 15 is only set at 306, so this getter is called only when a model exists.
        if ((dirtyFlags & 0x8000L) != 0) {
                if (viewModel != null) {
                    // read viewModel.armDisarmContainerVisibility
                    viewModelArmDisarmContainerVisibility = viewModel.getArmDisarmContainerVisibility();
                }
        }
        // Example: with no model, bit 14 is set instead, and the container becomes View.GONE
        // rather than the default 0.
        if ((dirtyFlags & 0x2801L) != 0) {
            // read viewModel != null ? viewModel.armDisarmContainerVisibility : android.view.View.GONE
            viewModelArmDisarmContainerVisibility = viewModelObjectNotNull ? viewModelArmDisarmContainerVisibility : android.view.View.GONE;
        }
        if ((dirtyFlags & 0x2201L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.alarmZoneTitle, viewModelTitle);
        }
        if ((dirtyFlags & 0x2401L) != 0) {
            // View.setAlpha exists from API 11, so on older builds the alpha is not applied.
            if (getBuildSdkInt() >= 11) {

                this.armDisarmZoneContainer.setAlpha(viewModelArmDisarmContainerAlpha);
            }
        }
        if ((dirtyFlags & 0x2801L) != 0) {
            this.armDisarmZoneContainer.setVisibility(viewModelArmDisarmContainerVisibility);
        }
        if ((dirtyFlags & 0x2005L) != 0) {
            com.dortedex.avhs.databinding.ImageViewBindingAdapters.setImageResource(this.cameraOverviewListItemHeaderExpandIcon, viewModelExpandIconResource);
        }
        if ((dirtyFlags & 0x2009L) != 0) {
            this.cameraOverviewListItemHeaderExpandIcon.setVisibility(viewModelExpandIconVisibility);
        }
        if ((dirtyFlags & 0x2041L) != 0) {
            com.dortedex.avhs.databinding.ImageViewBindingAdapters.setImageResource(this.cameraOverviewListItemHeaderIcon, viewModelStatusIconResource);
        }
        if ((dirtyFlags & 0x2011L) != 0) {
            // setImageTintList exists from API 21, so on older builds neither view receives the
            // status color.
            if (getBuildSdkInt() >= 21) {

                // One status color tints both the header icon and the left bar; Converters wraps
                // the single color in a ColorStateList.
                this.cameraOverviewListItemHeaderIcon.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(viewModelStatusColor));
                this.cameraOverviewListItemHeaderLeftBar.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(viewModelStatusColor));
            }
        }
        if ((dirtyFlags & 0x2081L) != 0) {
            this.cameraOverviewListItemHeaderIcon.setVisibility(viewModelStatusIconVisibility);
        }
        if ((dirtyFlags & 0x2021L) != 0) {
            this.cameraOverviewListItemHeaderLeftBar.setVisibility(viewModelStatusVisibility);
        }
        if ((dirtyFlags & 0x2101L) != 0) {
            this.cameraOverviewListItemHeaderProgressBar.setVisibility(viewModelProgressBarVisibility);
        }
        if ((dirtyFlags & 0x2003L) != 0) {
            // ViewBindingAdapter.setOnClick sets the listener and also sets clickable to
            // headerExpandable, so a header that is not expandable is not clickable.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.cameraOverviewListViewHeaderContainer, viewModelExpandIconOnClickAndroidViewViewOnClickListenerNull, viewModelHeaderExpandable);
        }
        if ((dirtyFlags & 0x3001L) != 0) {
            // A single flag enables or disables all three buttons together.
            this.cameraOverviewZoneArmButton.setEnabled(viewModelArmDisarmContainerEnabled);
            this.cameraOverviewZoneAutoButton.setEnabled(viewModelArmDisarmContainerEnabled);
            this.cameraOverviewZoneDisarmButton.setEnabled(viewModelArmDisarmContainerEnabled);
        }
        if ((dirtyFlags & 0x2001L) != 0) {
            // With no model these listeners are null, which removes any listener left from an
            // earlier model.
            this.cameraOverviewZoneArmButton.setOnClickListener(viewModelArmDisarmButtonsOnArmOnClickViewViewOnClickListenerNull);
            this.cameraOverviewZoneAutoButton.setOnClickListener(viewModelArmDisarmButtonsOnAutoOnClickViewViewOnClickListenerNull);
            this.cameraOverviewZoneDisarmButton.setOnClickListener(viewModelArmDisarmButtonsOnDisarmOnClickViewViewOnClickListenerNull);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        /**
         * The model this listener forwards to, replaced by setValue on each rebind.
         */
        private com.dortedex.avhs.cameraoverview.AlarmZoneListItemViewModel value;
        /**
         * Returns null for a null model so the button gets no listener; otherwise returns this
         * same reused instance.
         */
        public OnClickListenerImpl1 setValue(com.dortedex.avhs.cameraoverview.AlarmZoneListItemViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Assumes setValue was given a non-null model before this listener was attached.
            this.value.onAutoClicked(arg0);
        }
    }
    /**
     * Same pattern as OnClickListenerImpl1, but it forwards clicks to onArmClicked.
     */
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        private com.dortedex.avhs.cameraoverview.AlarmZoneListItemViewModel value;
        public OnClickListenerImpl3 setValue(com.dortedex.avhs.cameraoverview.AlarmZoneListItemViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onArmClicked(arg0);
        }
    }
    /**
     * Same pattern, forwarding clicks to onDisarmClicked.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.dortedex.avhs.cameraoverview.AlarmZoneListItemViewModel value;
        public OnClickListenerImpl2 setValue(com.dortedex.avhs.cameraoverview.AlarmZoneListItemViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onDisarmClicked(arg0);
        }
    }
    /**
     * Same pattern, forwarding header clicks to onExpandIconClicked; it is attached together with
     * the clickable flag in executeBindings.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.dortedex.avhs.cameraoverview.AlarmZoneListItemViewModel value;
        public OnClickListenerImpl setValue(com.dortedex.avhs.cameraoverview.AlarmZoneListItemViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onExpandIconClicked(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.headerExpandable
        flag 2 (0x4L): viewModel.expandIconResource
        flag 3 (0x8L): viewModel.expandIconVisibility
        flag 4 (0x10L): viewModel.statusColor
        flag 5 (0x20L): viewModel.statusVisibility
        flag 6 (0x40L): viewModel.statusIconResource
        flag 7 (0x80L): viewModel.statusIconVisibility
        flag 8 (0x100L): viewModel.progressBarVisibility
        flag 9 (0x200L): viewModel.title
        flag 10 (0x400L): viewModel.armDisarmContainerAlpha
        flag 11 (0x800L): viewModel.armDisarmContainerVisibility
        flag 12 (0x1000L): viewModel.armDisarmContainerEnabled
        flag 13 (0x2000L): null
        flag 14 (0x4000L): viewModel == null
        flag 15 (0x8000L): viewModel != null
    flag mapping end*/
}
