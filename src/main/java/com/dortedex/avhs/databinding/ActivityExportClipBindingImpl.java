/*
 * Binds the clip export screen to an ExportClipsViewModel: it shows or hides the progress, success
 * and failure panels, the progress bar and the preparation spinner, and it sets the progress value
 * and the title text. Setting the view model, or a change to one of its seven tracked properties,
 * sets a bit in mDirtyFlags: 0x1 for the model, 0x2 to 0x80 for the properties and 0x100 for a
 * full invalidation. executeBindings calls only the getters whose masks match and then writes the
 * matching views, and the flags change only under the instance lock.
 */
package com.dortedex.avhs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.avhs.R;

public class ActivityExportClipBindingImpl extends ActivityExportClipBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts. The views listed next are mapped by id into slots 7 to 14
        // of the 15-slot bindings array.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.export_warning, 7);
        sViewsWithIds.put(R.id.export_cancel_button, 8);
        sViewsWithIds.put(R.id.export_success_message, 9);
        sViewsWithIds.put(R.id.export_result_success_image, 10);
        sViewsWithIds.put(R.id.export_done_ok_button, 11);
        sViewsWithIds.put(R.id.export_fail_message, 12);
        sViewsWithIds.put(R.id.export_result_fail_image, 13);
        sViewsWithIds.put(R.id.export_fail_ok_button, 14);
    }
    /**
     * The root FrameLayout comes from slot 0; it takes no bound value and only has its tag
     * cleared.
     */
    private final android.widget.FrameLayout mboundView0;

    /**
     * All bits start set; the constructor's invalidateAll replaces this with 0x100.
     */
    private long mDirtyFlags = -1L;

    public ActivityExportClipBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot layout: 0 is the root, 1 to 6 are the views that take view model values, and 7 to
        // 14 are the id-mapped views from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivityExportClipBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, the view model, is observed. The views are passed in the order the base
        // constructor declares them, not in slot order.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.Button) bindings[14]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ProgressBar) bindings[4]
            );
        // Tags are reset on the root and on slots 1 to 6; the id-mapped views are left as they
        // are.
        this.exportFailView.setTag(null);
        this.exportProgressBar.setTag(null);
        this.exportProgressView.setTag(null);
        this.exportSuccessView.setTag(null);
        this.exportTitle.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.preparationProgressSpinner.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 lies above the eight property bits, but every mask contains it, so the
                // next pass writes all seven view values.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // With no included layouts, only a non-zero mDirtyFlags counts as pending work.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 77 is the binding variable id of viewModel
        if (77 == variableId) {
            setViewModel((com.dortedex.avhs.video.export.ExportClipsViewModel) variable);
        }
        else {
            // Any variable id other than 77 is not handled and is reported back as false.
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.dortedex.avhs.video.export.ExportClipsViewModel ViewModel) {
        // Registering as local field 0 routes the model's property changes to onFieldChange case
        // 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Every mask contains 0x1, so swapping the model rereads all seven values.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(77);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists, and any other id causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.dortedex.avhs.video.export.ExportClipsViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Each known property id sets its own bit and returns true to ask for a rebind; an unknown id
     * returns false. For example, id 52 sets 0x4, which matches only the 0x105 mask, so only the
     * progress bar's progress is rewritten.
     */
    private boolean onChangeViewModel(com.dortedex.avhs.video.export.ExportClipsViewModel ViewModel, int fieldId) {
        // 0: all properties changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // progress view visibility
        else if (fieldId == 55) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // progress
        else if (fieldId == 52) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // progress bar visibility
        else if (fieldId == 53) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // progress title
        else if (fieldId == 54) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // spinner visibility
        else if (fieldId == 65) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // success view visibility
        else if (fieldId == 71) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // failure view visibility
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a change that arrives during the view writes
        // marks bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults reach the views when the view model is null: 0 for every visibility and
        // for the progress and title values.
        int exportProgressBarProgress = 0;
        int viewModelFailureViewVisibility = 0;
        com.dortedex.avhs.video.export.ExportClipsViewModel viewModel = mViewModel;
        int viewModelProgressBarVisibility = 0;
        int viewModelProgressTitle = 0;
        int viewModelProgressViewVisibility = 0;
        int viewModelSuccessViewVisibility = 0;
        int viewModelSpinnerVisibility = 0;
    
        // 0x1ff covers all nine bits, so every getter call is skipped when nothing is dirty.
        if ((dirtyFlags & 0x1ffL) != 0) {


                // Each mask is the property's bit plus 0x1 and 0x100; for example, 0x181 is 0x100
                // | 0x80 | 0x1 for the failure view.
                if ((dirtyFlags & 0x181L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.getFailureViewVisibility()
                            viewModelFailureViewVisibility = viewModel.getFailureViewVisibility();
                        }
                }
                if ((dirtyFlags & 0x109L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.getProgressBarVisibility()
                            viewModelProgressBarVisibility = viewModel.getProgressBarVisibility();
                        }
                }
                if ((dirtyFlags & 0x111L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.getProgressTitle()
                            viewModelProgressTitle = viewModel.getProgressTitle();
                        }
                }
                if ((dirtyFlags & 0x103L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.getProgressViewVisibility()
                            viewModelProgressViewVisibility = viewModel.getProgressViewVisibility();
                        }
                }
                if ((dirtyFlags & 0x141L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.getSuccessViewVisibility()
                            viewModelSuccessViewVisibility = viewModel.getSuccessViewVisibility();
                        }
                }
                if ((dirtyFlags & 0x105L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.getProgress()
                            exportProgressBarProgress = viewModel.getProgress();
                        }
                }
                if ((dirtyFlags & 0x121L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.getSpinnerVisibility()
                            viewModelSpinnerVisibility = viewModel.getSpinnerVisibility();
                        }
                }
        }
        if ((dirtyFlags & 0x181L) != 0) {

            this.exportFailView.setVisibility(viewModelFailureViewVisibility);
        }
        if ((dirtyFlags & 0x105L) != 0) {

            // Progress (mask 0x105) and the bar's visibility (mask 0x109) are tracked separately,
            // so one can change without rewriting the other.
            this.exportProgressBar.setProgress(exportProgressBarProgress);
        }
        if ((dirtyFlags & 0x109L) != 0) {

            this.exportProgressBar.setVisibility(viewModelProgressBarVisibility);
        }
        if ((dirtyFlags & 0x103L) != 0) {

            this.exportProgressView.setVisibility(viewModelProgressViewVisibility);
        }
        if ((dirtyFlags & 0x141L) != 0) {

            this.exportSuccessView.setVisibility(viewModelSuccessViewVisibility);
        }
        if ((dirtyFlags & 0x111L) != 0) {

            // getProgressTitle returns an int, so TextView.setText(int) treats it as a string
            // resource id.
            this.exportTitle.setText(viewModelProgressTitle);
        }
        if ((dirtyFlags & 0x121L) != 0) {

            this.preparationProgressSpinner.setVisibility(viewModelSpinnerVisibility);
        }
    }
}
