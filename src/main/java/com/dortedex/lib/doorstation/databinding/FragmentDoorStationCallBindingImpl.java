/*
 * Binds a door-station call screen layout to a DoorStationCallViewModel: caller name, status text,
 * a warning block, the action-buttons toggle icon, the unlock-door button and three click
 * handlers. Change notices from the view model, or from its isDoorLocked ObservableBoolean, set
 * bits in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits and
 * updates only the views whose masks match. Setting the view model marks every model-derived view
 * dirty, and the constructor's call to invalidateAll makes the first pass write all views. Three
 * small listener classes pass clicks on to the current view model.
 */
package com.dortedex.lib.doorstation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.lib.doorstation.BR;
import com.dortedex.lib.doorstation.R;

public class FragmentDoorStationCallBindingImpl extends FragmentDoorStationCallBinding  {

    /**
     * There are no included layouts, so mapBindings receives null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that have ids but no bound expressions, mapped to slots 10 to 13 of the bindings array
     * so the constructor can pass them to the superclass.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.door_station_texture_view, 10);
        sViewsWithIds.put(R.id.door_station_top_bar, 11);
        sViewsWithIds.put(R.id.door_station_action_buttons_container, 12);
        sViewsWithIds.put(R.id.door_station_call_buttons, 13);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Container whose visibility follows isWarningVisible, set to VISIBLE or GONE.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    /**
     * Shows warningTitle.
     */
    @NonNull
    private final android.widget.TextView mboundView4;
    /**
     * Shows warningText.
     */
    @NonNull
    private final android.widget.TextView mboundView5;
    // listeners
    private OnClickListenerImpl mCallViewModelOnToggleActionButtonsVisibilityClickedAndroidViewViewOnClickListener;
    /**
     * Listener for the dismiss button. Like the other two cached listener fields, it is created on
     * the first bind with a non-null view model and afterwards only retargeted through setValue,
     * so a new model does not allocate new listeners.
     */
    private OnClickListenerImpl1 mCallViewModelOnDismissCallClickedAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mCallViewModelOnAcceptCallClickedAndroidViewViewOnClickListener;

    /**
     * mapBindings walks the root and fills a 14-slot array (indexes 0 to 13) with the layout's
     * views: bound views are placed by their tags, the rest through sViewsWithIds.
     */
    public FragmentDoorStationCallBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    /**
     * The 2 passed to super is the number of observable slots: slot 0 holds the view model and
     * slot 1 its isDoorLocked field. The superclass fields receive the bound buttons and text
     * views plus the unbound containers at slots 10 to 13.
     */
    private FragmentDoorStationCallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[9]
            , (android.widget.Button) bindings[8]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[11]
            );
        // mapBindings has already placed the views by their tags, so clearing the tags here and on
        // each bound view below leaves the views' tags free for other use.
        this.btnDoorStationAcceptCall.setTag(null);
        this.btnDoorStationDismissCall.setTag(null);
        this.btnDoorStationShowActionButtons.setTag(null);
        this.btnDoorStationUnlockDoor.setTag(null);
        this.doorStationCallStatus.setTag(null);
        this.doorStationCallingName.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        // Marks the root as belonging to this binding; invalidateAll then schedules the first full
        // pass.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * 0x100 is the full-refresh bit and is part of every mask tested in executeBindings, so the
     * next pass rereads every model value and rewrites every view. Because it already covers every
     * view, plain assignment is enough.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    /**
     * True while any change bit has not yet been consumed by executeBindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.callViewModel is accepted. Any other id leaves state unchanged and returns false, so
     * callers can tell the variable does not belong to this layout.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            if (BR.callViewModel == variableId) {
                setCallViewModel((com.dortedex.lib.doorstation.DoorStationCallViewModel) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    /**
     * Observes the new model in slot 0, stores it, and sets bit 0x1, which is part of every
     * per-view mask, so all model-derived views refresh. With null, the next pass writes null
     * texts, GONE for the warning container, the show and disabled icons, a non-clickable unlock
     * button and null click listeners.
     */
    @Override
    public void setCallViewModel(@Nullable com.dortedex.lib.doorstation.DoorStationCallViewModel CallViewModel) {
        updateRegistration(0, CallViewModel);
        this.mCallViewModel = CallViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.callViewModel);
        super.requestRebind();
    }

    /**
     * Routes a change notice by observable slot: slot 0 is the view model, slot 1 its isDoorLocked
     * field. Returning true asks the base class to schedule a rebind; unknown slots return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCallViewModel((com.dortedex.lib.doorstation.DoorStationCallViewModel) object, fieldId);
            case 1 :
                return onChangeCallViewModelIsDoorLocked((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each property id the view model reports to its bit: _all to 0x1 (everything),
     * callerName 0x4, statusText 0x8, isWarningVisible 0x10, warningTitle 0x20, warningText 0x40
     * and actionButtonsShown 0x80. Other ids return false and cause no rebind.
     */
    private boolean onChangeCallViewModel(com.dortedex.lib.doorstation.DoorStationCallViewModel CallViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.callerName) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.statusText) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.isWarningVisible) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.warningTitle) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.warningText) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.actionButtonsShown) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * An ObservableBoolean reports value changes as BR._all. That sets 0x2, so only the unlock
     * button is rebound, through mask 0x103.
     */
    private boolean onChangeCallViewModelIsDoorLocked(androidx.databinding.ObservableBoolean CallViewModelIsDoorLocked, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking the flags and zeroing them under the lock means a change reported while views are
        // being written sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String callViewModelCallerName = null;
        boolean callViewModelIsDoorLockedGet = false;
        java.lang.String callViewModelStatusText = null;
        int callViewModelIsWarningVisibleViewVISIBLEViewGONE = 0;
        boolean callViewModelIsWarningVisible = false;
        java.lang.String callViewModelWarningTitle = null;
        // Read once, so every read in this pass uses the same model reference.
        com.dortedex.lib.doorstation.DoorStationCallViewModel callViewModel = mCallViewModel;
        androidx.databinding.ObservableBoolean callViewModelIsDoorLocked = null;
        boolean callViewModelActionButtonsShown = false;
        android.graphics.drawable.Drawable callViewModelIsDoorLockedCallViewModelIsDoorLockedBtnDoorStationUnlockDoorAndroidDrawableIcUnlockDoorCallViewModelIsDoorLockedBtnDoorStationUnlockDoorAndroidDrawableIcUnlockDoorDisabled = null;
        android.graphics.drawable.Drawable callViewModelActionButtonsShownBtnDoorStationShowActionButtonsAndroidDrawableIcHideActionButtonsBtnDoorStationShowActionButtonsAndroidDrawableIcShowActionButtons = null;
        java.lang.String callViewModelWarningText = null;
        OnClickListenerImpl callViewModelOnToggleActionButtonsVisibilityClickedAndroi = null;
        OnClickListenerImpl1 callViewModelOnDismissCallClickedAndroid = null;
        OnClickListenerImpl2 callViewModelOnAcceptCallClickedAndroid = null;

        // 0x1ff is the union of bits 0x1 through 0x100; if none is set, no model value is read.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // Each mask combines the full-refresh bit 0x100, the model bit 0x1 and the property's
            // own bit. For example, 0x141 fires for a new model, a full refresh or a warningText
            // change, but not for a callerName change (0x4).
            if (((dirtyFlags & 0x141L) != 0)) {

                    if (callViewModel != null) {
                        // read callViewModel.warningText
                        callViewModelWarningText = callViewModel.getWarningText();
                    }
            }
            if (((dirtyFlags & 0x121L) != 0)) {

                    if (callViewModel != null) {
                        // read callViewModel.warningTitle
                        callViewModelWarningTitle = callViewModel.getWarningTitle();
                    }
            }
            // The three listeners depend only on the model reference, so only bits 0x1 and 0x100
            // retarget them. With a null model the locals stay null and the buttons lose their
            // click listeners.
            if (((dirtyFlags & 0x101L) != 0)) {

                    if (callViewModel != null) {
                        // read callViewModel::onToggleActionButtonsVisibilityClicked
                        callViewModelOnToggleActionButtonsVisibilityClickedAndroi = (((mCallViewModelOnToggleActionButtonsVisibilityClickedAndroidViewViewOnClickListener == null) ? (mCallViewModelOnToggleActionButtonsVisibilityClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mCallViewModelOnToggleActionButtonsVisibilityClickedAndroidViewViewOnClickListener).setValue(callViewModel));
                        // read callViewModel::onDismissCallClicked
                        callViewModelOnDismissCallClickedAndroid = (((mCallViewModelOnDismissCallClickedAndroidViewViewOnClickListener == null) ? (mCallViewModelOnDismissCallClickedAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mCallViewModelOnDismissCallClickedAndroidViewViewOnClickListener).setValue(callViewModel));
                        // read callViewModel::onAcceptCallClicked
                        callViewModelOnAcceptCallClickedAndroid = (((mCallViewModelOnAcceptCallClickedAndroidViewViewOnClickListener == null) ? (mCallViewModelOnAcceptCallClickedAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mCallViewModelOnAcceptCallClickedAndroidViewViewOnClickListener).setValue(callViewModel));
                    }
            }
            // The warning visibility is a plain boolean read; without a model it stays false,
            // which yields GONE.
            if (((dirtyFlags & 0x111L) != 0)) {

                    if (callViewModel != null) {
                        // read callViewModel.isWarningVisible
                        callViewModelIsWarningVisible = callViewModel.getIsWarningVisible();
                    }
                    if((dirtyFlags & 0x111L) != 0) {
                        if(callViewModelIsWarningVisible) {
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x200L;
                        }
                    }
                    // read callViewModel.isWarningVisible ? View.VISIBLE : View.GONE
                    callViewModelIsWarningVisibleViewVISIBLEViewGONE = (callViewModelIsWarningVisible) ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            // Trace: a callerName notice sets 0x4. Since 0x4 & 0x105 is nonzero, the name is
            // reread and set on doorStationCallingName. Masks such as 0x109 and 0x141 test zero,
            // so those views are left untouched.
            if (((dirtyFlags & 0x105L) != 0)) {

                    if (callViewModel != null) {
                        // read callViewModel.callerName
                        callViewModelCallerName = callViewModel.getCallerName();
                    }
            }
            if (((dirtyFlags & 0x109L) != 0)) {

                    if (callViewModel != null) {
                        // read callViewModel.statusText
                        callViewModelStatusText = callViewModel.getStatusText();
                    }
            }
            // Chooses the toggle button's top icon: the hide icon while the buttons are shown, the
            // show icon otherwise. Both are loaded through AppCompatResources with the button's
            // own context.
            if (((dirtyFlags & 0x181L) != 0)) {

                    if (callViewModel != null) {
                        // read callViewModel.actionButtonsShown
                        callViewModelActionButtonsShown = callViewModel.isActionButtonsShown();
                    }
                    if((dirtyFlags & 0x181L) != 0) {
                        if(callViewModelActionButtonsShown) {
                                dirtyFlags |= 0x4000L;
                        }
                        else {
                                dirtyFlags |= 0x2000L;
                        }
                    }
                    // read callViewModel.actionButtonsShown ? AppCompatResources.getDrawable(btnDoorStationShowActionButtons.getContext(), R.drawable.ic_hide_action_buttons) : AppCompatResources.getDrawable(btnDoorStationShowActionButtons.getContext(), R.drawable.ic_show_action_buttons)
                    callViewModelActionButtonsShownBtnDoorStationShowActionButtonsAndroidDrawableIcHideActionButtonsBtnDoorStationShowActionButtonsAndroidDrawableIcShowActionButtons = (callViewModelActionButtonsShown) ? androidx.appcompat.content.res.AppCompatResources.getDrawable(btnDoorStationShowActionButtons.getContext(), R.drawable.ic_hide_action_buttons) : androidx.appcompat.content.res.AppCompatResources.getDrawable(btnDoorStationShowActionButtons.getContext(), R.drawable.ic_show_action_buttons);
            }
            // Mask 0x103 adds slot 1's bit 0x2, so flipping isDoorLocked on its own refreshes the
            // unlock button.
            if (((dirtyFlags & 0x103L) != 0)) {



                        if (callViewModel != null) {
                            // read callViewModel.isDoorLocked
                            callViewModelIsDoorLocked = callViewModel.isDoorLocked;
                        }
                        // Slot 1 is re-registered on each qualifying pass, so if the model now
                        // exposes a different ObservableBoolean, or none, notices follow the
                        // current one.
                        updateRegistration(1, callViewModelIsDoorLocked);


                        // With no model or a null field the value stays false, which gives the
                        // disabled icon and a non-clickable button.
                        if (callViewModelIsDoorLocked != null) {
                            // read callViewModel.isDoorLocked.get()
                            callViewModelIsDoorLockedGet = callViewModelIsDoorLocked.get();
                        }
                    if((dirtyFlags & 0x103L) != 0) {
                        if(callViewModelIsDoorLockedGet) {
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x800L;
                        }
                    }
                    // read callViewModel.isDoorLocked.get() ? AppCompatResources.getDrawable(btnDoorStationUnlockDoor.getContext(), R.drawable.ic_unlock_door) : AppCompatResources.getDrawable(btnDoorStationUnlockDoor.getContext(), R.drawable.ic_unlock_door_disabled)
                    callViewModelIsDoorLockedCallViewModelIsDoorLockedBtnDoorStationUnlockDoorAndroidDrawableIcUnlockDoorCallViewModelIsDoorLockedBtnDoorStationUnlockDoorAndroidDrawableIcUnlockDoorDisabled = (callViewModelIsDoorLockedGet) ? androidx.appcompat.content.res.AppCompatResources.getDrawable(btnDoorStationUnlockDoor.getContext(), R.drawable.ic_unlock_door) : androidx.appcompat.content.res.AppCompatResources.getDrawable(btnDoorStationUnlockDoor.getContext(), R.drawable.ic_unlock_door_disabled);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x101L) != 0) {

            // All three listeners hang on the same mask 0x101, so they are set together.
            this.btnDoorStationAcceptCall.setOnClickListener(callViewModelOnAcceptCallClickedAndroid);
            this.btnDoorStationDismissCall.setOnClickListener(callViewModelOnDismissCallClickedAndroid);
            this.btnDoorStationShowActionButtons.setOnClickListener(callViewModelOnToggleActionButtonsVisibilityClickedAndroi);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.btnDoorStationShowActionButtons, callViewModelActionButtonsShownBtnDoorStationShowActionButtonsAndroidDrawableIcHideActionButtonsBtnDoorStationShowActionButtonsAndroidDrawableIcShowActionButtons);
        }
        if ((dirtyFlags & 0x103L) != 0) {

            // The unlock button is clickable only while isDoorLocked holds true, which matches the
            // enabled icon chosen above.
            this.btnDoorStationUnlockDoor.setClickable(callViewModelIsDoorLockedGet);
            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.btnDoorStationUnlockDoor, callViewModelIsDoorLockedCallViewModelIsDoorLockedBtnDoorStationUnlockDoorAndroidDrawableIcUnlockDoorCallViewModelIsDoorLockedBtnDoorStationUnlockDoorAndroidDrawableIcUnlockDoorDisabled);
        }
        if ((dirtyFlags & 0x109L) != 0) {

            // Each remaining view write is guarded by the same mask that guarded its read above,
            // so a view is written only when its value was recomputed.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.doorStationCallStatus, callViewModelStatusText);
        }
        if ((dirtyFlags & 0x105L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.doorStationCallingName, callViewModelCallerName);
        }
        if ((dirtyFlags & 0x111L) != 0) {

            this.mboundView3.setVisibility(callViewModelIsWarningVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x121L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, callViewModelWarningTitle);
        }
        if ((dirtyFlags & 0x141L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, callViewModelWarningText);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * Model this listener forwards clicks to; setValue replaces it on each pass where the
         * listeners are rebuilt.
         */
        private com.dortedex.lib.doorstation.DoorStationCallViewModel value;
        /**
         * Returns null for a null model, so the caller installs no listener instead of one with no
         * target.
         */
        public OnClickListenerImpl setValue(com.dortedex.lib.doorstation.DoorStationCallViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view on to onToggleActionButtonsVisibilityClicked.
            this.value.onToggleActionButtonsVisibilityClicked(arg0); 
        }
    }
    /**
     * Works the same way as OnClickListenerImpl but forwards clicks to onDismissCallClicked; it is
     * used for the dismiss button.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.dortedex.lib.doorstation.DoorStationCallViewModel value;
        public OnClickListenerImpl1 setValue(com.dortedex.lib.doorstation.DoorStationCallViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onDismissCallClicked(arg0); 
        }
    }
    /**
     * Works the same way as OnClickListenerImpl but forwards clicks to onAcceptCallClicked; it is
     * used for the accept button.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.dortedex.lib.doorstation.DoorStationCallViewModel value;
        public OnClickListenerImpl2 setValue(com.dortedex.lib.doorstation.DoorStationCallViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onAcceptCallClicked(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
