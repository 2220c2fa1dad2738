/*
 * Connects the camera overview layout to a CameraOverviewViewModel. Setting the view model, or a
 * change to one of its tracked properties, sets a bit in mDirtyFlags. executeBindings then calls
 * only the getters whose bits are set and writes their values into the swipe refresh layout, the
 * list, the progress bar and the included info_view binding. Bit 0x1 stands for the whole view
 * model, 0x2 to 0x20 for its five properties and 0x40 for a full invalidation, and every change to
 * the flags happens under the instance lock.
 */
package com.dortedex.avhs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.avhs.R;

public class ActivityCameraOverviewBindingImpl extends ActivityCameraOverviewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The root view, at binding index 0, includes an info_view layout whose binding is stored
        // at index 4 of the 5-slot bindings array.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0,
                new String[] {"info_view"},
                new int[] {4},
                new int[] {R.layout.info_view});
        // No view is mapped by its id, so mapBindings fills the five slots from the layout and the
        // include alone.
        sViewsWithIds = null;
    }
    /**
     * The included info_view binding receives the same view model and lifecycle owner, and it is
     * rebound at the end of executeBindings.
     */
    private final com.dortedex.avhs.databinding.InfoViewBinding mboundView0;
    /**
     * One listener is reused for the life of this binding: it is created on the first bind that
     * has a view model and is pointed at each later view model.
     */
    private com.dortedex.avhs.databinding.ActivityCameraOverviewBindingImpl.OnRefreshListenerImpl mRefreshListener;

    /**
     * All bits start set; the constructor's invalidateAll narrows this to 0x40 so that the first
     * pass refreshes every view.
     */
    private long mDirtyFlags = -1L;

    public ActivityCameraOverviewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot layout: 0 is the root layout, 1 the swipe refresh layout, 2 the list, 3 the
        // progress bar and 4 the included binding.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityCameraOverviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields, and the view model, registered as local
        // field 0, is the only one.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.ProgressBar) bindings[3]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[1]
            );
        this.activityCameraOverview.setTag(null);
        this.cameraOverviewListView.setTag(null);
        this.cameraOverviewProgressBar.setTag(null);
        this.mboundView0 = (com.dortedex.avhs.databinding.InfoViewBinding) bindings[4];
        setContainedBinding(this.mboundView0);
        this.swipeRefreshLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // 0x40 lies outside the six property bits, but every mask in executeBindings contains it,
        // so each view value is read and written once.
        synchronized(this) {
                mDirtyFlags = 0x40L;
        }
        // The include keeps its own dirty state, separate from mDirtyFlags, so it has to be
        // invalidated too.
        mboundView0.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding also counts, because executeBindings rebinds it.
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 77 is the binding variable id of viewModel
        if (77 == variableId) {
            setViewModel((com.dortedex.avhs.cameraoverview.CameraOverviewViewModel) variable);
        }
        else {
            // Any other id is not handled here and is reported back as false.
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.dortedex.avhs.cameraoverview.CameraOverviewViewModel ViewModel) {
        // Registering under local field id 0 routes the view model's property changes into
        // onFieldChange case 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Every mask contains 0x1, so a new view model makes all six values be read again.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(77);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView0.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is observed, and any other id returns false, so no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.dortedex.avhs.cameraoverview.CameraOverviewViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a changed property id to its own bit and returns true so that a rebind follows; an
     * unknown id returns false and leaves the flags alone. For example, id 72 sets 0x4, which
     * matches only the 0x45 mask, so only setEnabled runs.
     */
    private boolean onChangeViewModel(com.dortedex.avhs.cameraoverview.CameraOverviewViewModel ViewModel, int fieldId) {
        // 0: all properties changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // swipe refresh layout visible (refreshing)
        else if (fieldId == 73) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // swipe refresh layout enabled
        else if (fieldId == 72) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // list view visibility
        else if (fieldId == 38) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // camera grid content description
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // progress wheel visibility
        else if (fieldId == 57) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change that arrives while the
        // views are being written marks bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults reach the views when the view model is null: visibility 0 (View.VISIBLE),
        // false, a null description and no refresh listener.
        int viewModelProgressWheelVisibility = 0;
        boolean viewModelSwipeRefreshLayoutEnabled = false;
        int viewModelListViewVisibility = 0;
        java.lang.String viewModelCameraGridContentDescription = null;
        boolean viewModelSwipeRefreshLayoutVisibleFlag = false;
        com.dortedex.avhs.cameraoverview.CameraOverviewViewModel viewModel = mViewModel;
        com.dortedex.avhs.databinding.ActivityCameraOverviewBindingImpl.OnRefreshListenerImpl viewModelRefresh = null;
    
        if ((dirtyFlags & 0x7fL) != 0) {


                // Each mask is the property's own bit plus 0x1 and 0x40; for example, 0x45 is 0x40
                // | 0x4 | 0x1.
                if ((dirtyFlags & 0x45L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.isSwipeRefreshLayoutEnabled()
                            viewModelSwipeRefreshLayoutEnabled = viewModel.isSwipeRefreshLayoutEnabled();
                        }
                }
                if ((dirtyFlags & 0x51L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.getCameraGridContentDescription()
                            viewModelCameraGridContentDescription = viewModel.getCameraGridContentDescription();
                        }
                }
                if ((dirtyFlags & 0x41L) != 0) {
                        // setValue returns the shared listener now bound to this view model.
                        if (viewModel != null) {
                            // read viewModel::refreshSiteAsync
                            viewModelRefresh = (((mRefreshListener == null) ? (mRefreshListener = new com.dortedex.avhs.databinding.ActivityCameraOverviewBindingImpl.OnRefreshListenerImpl()) : mRefreshListener).setValue(viewModel));
                        }
                }
                if ((dirtyFlags & 0x49L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.getListViewVisibility()
                            viewModelListViewVisibility = viewModel.getListViewVisibility();
                        }
                }
                if ((dirtyFlags & 0x43L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.isSwipeRefreshLayoutVisible()
                            viewModelSwipeRefreshLayoutVisibleFlag = viewModel.isSwipeRefreshLayoutVisible();
                        }
                }
                if ((dirtyFlags & 0x61L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.getProgressWheelVisibility()
                            viewModelProgressWheelVisibility = viewModel.getProgressWheelVisibility();
                        }
                }
        }
        // Only the views whose masks matched are written, so a single property change touches just
        // its own view.
        if ((dirtyFlags & 0x51L) != 0) {

            if (getBuildSdkInt() >= 4) {
                this.cameraOverviewListView.setContentDescription(viewModelCameraGridContentDescription);
            }
        }
        if ((dirtyFlags & 0x61L) != 0) {

            this.cameraOverviewProgressBar.setVisibility(viewModelProgressWheelVisibility);
        }
        if ((dirtyFlags & 0x41L) != 0) {

            // These two depend only on the view model object, so they update under 0x41: the
            // include gets the model, and a pull on the layout calls its refreshSiteAsync.
            this.mboundView0.setViewModel(viewModel);
            this.swipeRefreshLayout.setOnRefreshListener(viewModelRefresh);
        }
        if ((dirtyFlags & 0x43L) != 0) {

            this.swipeRefreshLayout.setRefreshing(viewModelSwipeRefreshLayoutVisibleFlag);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            this.swipeRefreshLayout.setEnabled(viewModelSwipeRefreshLayoutEnabled);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            // The list view visibility value sets the swipe refresh layout's visibility.
            this.swipeRefreshLayout.setVisibility(viewModelListViewVisibility);
        }
        // Runs after the include has been handed the view model above.
        executeBindingsOn(mboundView0);
    }
    // Listener Stub Implementations
    public static class OnRefreshListenerImpl implements androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
        private com.dortedex.avhs.cameraoverview.CameraOverviewViewModel value;
        public OnRefreshListenerImpl setValue(com.dortedex.avhs.cameraoverview.CameraOverviewViewModel value) {
            this.value = value;
            // A null value yields null, so that the layout's listener is cleared instead of one
            // being installed that would call through null.
            return value == null ? null : this;
        }
        @Override
        public void onRefresh() {
                // executeBindings calls setValue only with a non-null view model, so value is set
                // whenever this listener is installed.
                this.value.refreshSiteAsync();
        }
    }
}
