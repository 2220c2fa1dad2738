/*
 * Concrete binding that keeps the presets fragment's views in step with a PtzPresetsViewModel and
 * a close handler. Setters and change callbacks only set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits and updates only the views whose bits are set.
 * The view model and its hasPresets and hasFailedToFetchPresets booleans occupy observation slots
 * 0, 1 and 2, so changes to them come back through onFieldChange. The close handler is not
 * observed and changes only when its setter is called.
 */
package com.dortedex.lib.ptz.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortedex.lib.ptz.BR;
import com.dortedex.lib.ptz.R;

public class FragmentPtzPresetsBindingImpl extends FragmentPtzPresetsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with ids that this binding exposes as fields but never updates, mapped to bindings
        // slots 5 to 9; slots 0 to 4 hold the root and the four other views it does update.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.presets_list_area, 5);
        sViewsWithIds.put(R.id.preset_list_top, 6);
        sViewsWithIds.put(R.id.ptz_fragment_title, 7);
        sViewsWithIds.put(R.id.list_separator, 8);
        sViewsWithIds.put(R.id.ptz_preset_list_title, 9);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    // variables
    @Nullable
    private OnCheckedChangeListenerImpl mPresetsViewModelOnSwitchToggledAndroidWidgetCompoundButtonOnCheckedChangeListener;
    @Nullable
    private OnClickListenerImpl mCloseClickListenerOnCloseAndroidViewViewOnClickListener;

    public FragmentPtzPresetsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree into an array of 10 slots, which the private constructor
        // casts into the typed view fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentPtzPresetsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observation slots, matching cases 0 to 2 in onFieldChange.
        super(bindingComponent, root, 3
            , (android.widget.ListView) bindings[2]
            , (android.view.View) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (androidx.appcompat.widget.SwitchCompat) bindings[1]
            , (android.widget.TextView) bindings[9]
            , (com.pnikosis.materialishprogress.ProgressWheel) bindings[4]
            );
        // Tags on the updated views are cleared once they have been found; setRootTag then
        // associates the root view with this binding.
        this.list.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.presetErrorText.setTag(null);
        this.ptzModeSwitch.setTag(null);
        this.videoProgressWheel.setTag(null);
        setRootTag(root);
        // Schedules the first full binding pass so every updated view gets its initial state.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x20 means everything is dirty, and every mask tested in executeBindings
                // includes it. The other bits are 0x1 view model, 0x2 hasPresets, 0x4
                // hasFailedToFetchPresets, 0x8 close listener and 0x10 initialPtzModeState.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from any setter or observed change until executeBindings takes the flags
            // and zeroes them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Dispatches on the BR id; any other id leaves the binding unchanged and reports false.
        boolean variableSet = true;
        if (BR.presetsViewModel == variableId) {
            setPresetsViewModel((com.dortedex.lib.ptz.presets.PtzPresetsViewModel) variable);
        }
        else if (BR.closeClickListener == variableId) {
            setCloseClickListener((com.dortedex.lib.ptz.presets.PtzPresetsFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresetsViewModel(@Nullable com.dortedex.lib.ptz.presets.PtzPresetsViewModel PresetsViewModel) {
        // Moves observation slot 0 to the new view model, so property changes on a replaced one
        // stop reaching onFieldChange; null just clears the slot.
        updateRegistration(0, PresetsViewModel);
        this.mPresetsViewModel = PresetsViewModel;
        synchronized(this) {
            // Bit 0x1 alone recomputes the switch listener, both visibility groups and the switch
            // state, because masks 0x21, 0x23, 0x25 and 0x31 all include it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.presetsViewModel);
        super.requestRebind();
    }
    public void setCloseClickListener(@Nullable com.dortedex.lib.ptz.presets.PtzPresetsFragment CloseClickListener) {
        // The fragment is not observed, so only bit 0x8 is marked, which drives the root view's
        // click listener.
        this.mCloseClickListener = CloseClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.closeClickListener);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateRegistration calls; a true result means the change was
        // recorded in the dirty flags and needs a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangePresetsViewModel((com.dortedex.lib.ptz.presets.PtzPresetsViewModel) object, fieldId);
            case 1 :
                return onChangePresetsViewModelHasPresets((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangePresetsViewModelHasFailedToFetchPresets((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangePresetsViewModel(com.dortedex.lib.ptz.presets.PtzPresetsViewModel PresetsViewModel, int fieldId) {
        // A whole-object change redoes everything tied to the view model, while
        // initialPtzModeState only refreshes the switch's checked state; any other property id is
        // ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.initialPtzModeState) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePresetsViewModelHasPresets(androidx.databinding.ObservableBoolean PresetsViewModelHasPresets, int fieldId) {
        // Only a BR._all notification counts; it marks 0x2 so the list and progress wheel
        // visibility are recomputed.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePresetsViewModelHasFailedToFetchPresets(androidx.databinding.ObservableBoolean PresetsViewModelHasFailedToFetchPresets, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock, so a change that arrives during this pass
        // sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int presetsViewModelHasFailedToFetchPresetsViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableBoolean presetsViewModelHasFailedToFetchPresets = null;
        com.dortedex.lib.ptz.presets.PtzPresetsViewModel presetsViewModel = mPresetsViewModel;
        int presetsViewModelHasPresetsViewVISIBLEViewGONE = 0;
        int presetsViewModelHasPresetsViewGONEViewVISIBLE = 0;
        androidx.databinding.ObservableBoolean presetsViewModelHasPresets = null;
        boolean presetsViewModelHasPresetsGet = false;
        boolean presetsViewModelHasFailedToFetchPresetsGet = false;
        boolean presetsViewModelInitialPtzModeState = false;
        com.dortedex.lib.ptz.presets.PtzPresetsFragment closeClickListener = mCloseClickListener;
        android.widget.CompoundButton.OnCheckedChangeListener presetsViewModelOnSwitchToggledAndroidWidgetCompoundButtonOnCheckedChangeListener = null;
        android.view.View.OnClickListener closeClickListenerOnCloseAndroidViewViewOnClickListener = null;

        // 0x37 covers every bit tied to the view model; if none is set, no view model value is
        // read.
        if ((dirtyFlags & 0x37L) != 0) {


            if ((dirtyFlags & 0x21L) != 0) {

                    // The listener object is created once and reused; setValue points it at the
                    // current view model.
                    if (presetsViewModel != null) {
                        // read presetsViewModel::onSwitchToggled
                        presetsViewModelOnSwitchToggledAndroidWidgetCompoundButtonOnCheckedChangeListener = (((mPresetsViewModelOnSwitchToggledAndroidWidgetCompoundButtonOnCheckedChangeListener == null) ? (mPresetsViewModelOnSwitchToggledAndroidWidgetCompoundButtonOnCheckedChangeListener = new OnCheckedChangeListenerImpl()) : mPresetsViewModelOnSwitchToggledAndroidWidgetCompoundButtonOnCheckedChangeListener).setValue(presetsViewModel));
                    }
            }

            if ((dirtyFlags & 0x23L) != 0) {


                    if (presetsViewModel != null) {
                        // read presetsViewModel.hasPresets
                        presetsViewModelHasPresets = presetsViewModel.getHasPresets();
                    }
                    // Re-registers slot 1 on whichever ObservableBoolean the current view model
                    // returns, or clears the slot when there is none.
                    updateRegistration(1, presetsViewModelHasPresets);


                    if ((dirtyFlags & 0x23L) != 0) {
                        if (presetsViewModelHasPresets != null) {
                            // read presetsViewModel.hasPresets.get()
                            presetsViewModelHasPresetsGet = presetsViewModelHasPresets.get();
                        }
                        if((dirtyFlags & 0x23L) != 0) {
                            // Example: hasPresets true gives list VISIBLE and progress wheel GONE.
                            // False, including a null view model or null boolean, gives list GONE
                            // and progress wheel VISIBLE.
                            if(presetsViewModelHasPresetsGet) {
                                    dirtyFlags |= 0x200L;
                                    dirtyFlags |= 0x800L;
                            }
                            else {
                                    dirtyFlags |= 0x100L;
                                    dirtyFlags |= 0x400L;
                            }
                        }


                        // read presetsViewModel.hasPresets.get() ? View.VISIBLE : View.GONE
                        presetsViewModelHasPresetsViewVISIBLEViewGONE = ((presetsViewModelHasPresetsGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                        // read presetsViewModel.hasPresets.get() ? View.GONE : View.VISIBLE
                        presetsViewModelHasPresetsViewGONEViewVISIBLE = ((presetsViewModelHasPresetsGet) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    }
            }
            if ((dirtyFlags & 0x25L) != 0) {


                    if (presetsViewModel != null) {
                        // read presetsViewModel.hasFailedToFetchPresets
                        presetsViewModelHasFailedToFetchPresets = presetsViewModel.getHasFailedToFetchPresets();
                    }
                    // Slot 2 follows hasFailedToFetchPresets the same way; true shows the error
                    // text, while false or null hides it with GONE.
                    updateRegistration(2, presetsViewModelHasFailedToFetchPresets);


                    if ((dirtyFlags & 0x25L) != 0) {
                        if (presetsViewModelHasFailedToFetchPresets != null) {
                            // read presetsViewModel.hasFailedToFetchPresets.get()
                            presetsViewModelHasFailedToFetchPresetsGet = presetsViewModelHasFailedToFetchPresets.get();
                        }
                        if((dirtyFlags & 0x25L) != 0) {
                            if(presetsViewModelHasFailedToFetchPresetsGet) {
                                    dirtyFlags |= 0x80L;
                            }
                            else {
                                    dirtyFlags |= 0x40L;
                            }
                        }


                        // read presetsViewModel.hasFailedToFetchPresets.get() ? View.VISIBLE : View.GONE
                        presetsViewModelHasFailedToFetchPresetsViewVISIBLEViewGONE = ((presetsViewModelHasFailedToFetchPresetsGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    }
            }

            // With a null view model the switch is set unchecked.
            if ((dirtyFlags & 0x31L) != 0) {

                    if (presetsViewModel != null) {
                        // read presetsViewModel.initialPtzModeState
                        presetsViewModelInitialPtzModeState = presetsViewModel.getInitialPtzModeState();
                    }
            }
        }
        if ((dirtyFlags & 0x28L) != 0) {

                // Same reuse as the switch listener; a null fragment yields a null listener, which
                // clears the root view's click listener.
                if (closeClickListener != null) {
                    // read closeClickListener::onClose
                    closeClickListenerOnCloseAndroidViewViewOnClickListener = (((mCloseClickListenerOnCloseAndroidViewViewOnClickListener == null) ? (mCloseClickListenerOnCloseAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mCloseClickListenerOnCloseAndroidViewViewOnClickListener).setValue(closeClickListener));
                }
        }
        // Each view is written only when its own bits are set, so a change to one boolean leaves
        // the other views untouched.
        if ((dirtyFlags & 0x23L) != 0) {

            this.list.setVisibility(presetsViewModelHasPresetsViewVISIBLEViewGONE);
            this.videoProgressWheel.setVisibility(presetsViewModelHasPresetsViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x28L) != 0) {

            this.mboundView0.setOnClickListener(closeClickListenerOnCloseAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            this.presetErrorText.setVisibility(presetsViewModelHasFailedToFetchPresetsViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // On the first pass the switch has no listener yet when its checked state is applied
            // here, so that initial state does not reach onSwitchToggled; on later passes the
            // reused listener is already attached.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.ptzModeSwitch, presetsViewModelInitialPtzModeState);
        }
        if ((dirtyFlags & 0x21L) != 0) {

            // No inverse binding listener is passed, so binding never writes the switch's checked
            // state back to the view model; user toggles reach it only through onSwitchToggled.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.ptzModeSwitch, (android.widget.CompoundButton.OnCheckedChangeListener)presetsViewModelOnSwitchToggledAndroidWidgetCompoundButtonOnCheckedChangeListener, (androidx.databinding.InverseBindingListener)null);
        }
    }
    // Listener Stub Implementations
    public static class OnCheckedChangeListenerImpl implements android.widget.CompoundButton.OnCheckedChangeListener{
        private com.dortedex.lib.ptz.presets.PtzPresetsViewModel value;
        /**
         * Returns null for a null value, so a cleared variable leaves the view with no listener at
         * all.
         */
        public OnCheckedChangeListenerImpl setValue(com.dortedex.lib.ptz.presets.PtzPresetsViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onCheckedChanged(android.widget.CompoundButton arg0, boolean arg1) {
            // Forwards the switch and its new checked state to the view model's onSwitchToggled.
            this.value.onSwitchToggled(arg0, arg1);
        }
    }
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.dortedex.lib.ptz.presets.PtzPresetsFragment value;
        public OnClickListenerImpl setValue(com.dortedex.lib.ptz.presets.PtzPresetsFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the fragment's onClose.
            this.value.onClose(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
