/*
 * Binds an InfoViewViewModel to an inline information panel made of a message text, an icon, a
 * retry image button and their containing layout. setViewModel and invalidateAll set bits in
 * mDirtyFlags and ask for a rebind. executeBindings later takes and clears those bits under the
 * object lock, reads every view model property in one pass and writes them into the views. Only
 * two bits exist, view model replaced (0x1) and full invalidation (0x2), so any change refreshes
 * every view; no property is observed, which is why onFieldChange returns false.
 */
package com.dortedex.avhs.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.avhs.R;

public class InfoViewBindingImpl extends InfoViewBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts. Views are found by binding tags, except
        // information_wrapper, which has only an id and is mapped to slot 4 of the bindings array.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.information_wrapper, 4);
    }
    // listeners
    private OnClickListenerImpl mViewModelOnRetryButtonClickedAndroidViewViewOnClickListener;

    public InfoViewBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills a 5-slot array, slots 0 to 3 from binding tags and slot
        // 4 from the id table above. The private constructor then casts each slot to its view
        // type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private InfoViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[0]
            );
        // The per-view binding tags are cleared once mapping is done. setRootTag records this
        // binding on the root, and invalidateAll schedules the first full bind.
        this.informationImageButton.setTag(null);
        this.informationImageView.setTag(null);
        this.informationTextView.setTag(null);
        this.inlineInformationView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so 0x2 replaces any pending bits, including the
                // all-ones starting value of mDirtyFlags.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This is true from any setViewModel or invalidateAll call until executeBindings
            // zeroes the bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 77 is accepted, the same id setViewModel announces through
        // notifyPropertyChanged. Other ids return false so callers can tell the variable was not
        // handled, and an object of the wrong type throws ClassCastException at the cast.
        if (77 == variableId) {
            setViewModel((com.dortedex.avhs.InfoViewViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dortedex.avhs.InfoViewViewModel ViewModel) {
        // The field is written outside the lock; the 0x1 bit set under the lock is what makes the
        // next executeBindings reread it. A null view model is allowed.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(77);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed in one locked step, so a change arriving during the bind
        // sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are written when viewModel is null: null text, visibility 0
        // (View.VISIBLE) for all three views, colour 0 for the text and both tints, and no click
        // listener.
        java.lang.String viewModelInfoViewText = null;
        int viewModelInfoViewRetryButtonVisibility = 0;
        int viewModelInfoViewIconVisibility = 0;
        com.dortedex.avhs.InfoViewViewModel viewModel = mViewModel;
        int viewModelInfoViewTintColor = 0;
        int viewModelInfoViewVisibility = 0;
        OnClickListenerImpl viewModelOnRetryButtonClickedAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    // read viewModel.infoViewRetryButtonVisibility
                    viewModelInfoViewRetryButtonVisibility = viewModel.getInfoViewRetryButtonVisibility();
                    // read viewModel.infoViewIconVisibility
                    viewModelInfoViewIconVisibility = viewModel.getInfoViewIconVisibility();
                    // read viewModel.infoViewVisibility
                    viewModelInfoViewVisibility = viewModel.getInfoViewVisibility();
                    // read viewModel.infoViewText
                    viewModelInfoViewText = viewModel.getInfoViewText();
                    // read viewModel.infoViewTintColor
                    viewModelInfoViewTintColor = viewModel.getInfoViewTintColor();


                    // One listener object is created once, reused across binds and repointed at
                    // the current view model. Here setValue returns it, because viewModel is
                    // non-null.
                    if (mViewModelOnRetryButtonClickedAndroidViewViewOnClickListener == null) {
                        mViewModelOnRetryButtonClickedAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    }
                    viewModelOnRetryButtonClickedAndroidViewViewOnClickListener = mViewModelOnRetryButtonClickedAndroidViewViewOnClickListener.setValue(viewModel);
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.informationImageButton.setOnClickListener(viewModelOnRetryButtonClickedAndroidViewViewOnClickListener);
            this.informationImageButton.setVisibility(viewModelInfoViewRetryButtonVisibility);
            this.informationImageView.setVisibility(viewModelInfoViewIconVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.informationTextView, viewModelInfoViewText);
            this.informationTextView.setTextColor(viewModelInfoViewTintColor);
            this.inlineInformationView.setVisibility(viewModelInfoViewVisibility);
            // setImageTintList exists only from API 21, so older devices keep untinted images
            // while the text colour is still applied.
            if (getBuildSdkInt() >= 21) {

                this.informationImageButton.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(viewModelInfoViewTintColor));
                this.informationImageView.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(viewModelInfoViewTintColor));
            }
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.dortedex.avhs.InfoViewViewModel value;
        /**
         * Returning null for a null view model lets the caller clear the button's listener instead
         * of installing one that would call a method on null.
         */
        public OnClickListenerImpl setValue(com.dortedex.avhs.InfoViewViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is whatever setValue last stored; executeBindings installs this listener only
            // after storing a non-null view model.
            this.value.onRetryButtonClicked(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
