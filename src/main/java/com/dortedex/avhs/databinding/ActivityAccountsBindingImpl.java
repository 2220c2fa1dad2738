/*
 * Concrete binding for the accounts layout: it fills the view slots, observes the view model, and
 * updates the list, the progress wheel and the add-account button from a bit mask of changed
 * properties. Bit 0x1 marks a new or wholly changed model, 0x2 accountListVisibility, 0x4
 * progressWheelVisibility, 0x8 addAccountsButtonClickable, and 0x10 invalidateAll. executeBindings
 * takes and clears the mask and applies each view's value only when its bit, 0x1 or 0x10 is set.
 * The button's click listener is a single cached OnClickListenerImpl that is pointed at the
 * current model on each relevant pass.
 */
package com.dortedex.avhs.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.dortedex.avhs.R;

public class ActivityAccountsBindingImpl extends ActivityAccountsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only the anchor view is found by id, in slot 4; slots 0 to 3 come from binding tags in the
    // layout.
    sViewsWithIds.put(R.id.floating_action_button_anchor, 4);
  }
  // listeners
  @Nullable
  private OnClickListenerImpl mViewModelOnAddAccountClickedAndroidViewViewOnClickListener;

  /**
   * All bits start set; the constructor's invalidateAll then replaces them with 0x10.
   */
  private long mDirtyFlags = -1L;

  public ActivityAccountsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 5 is the size of the bindings array, slots 0 to 4.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private ActivityAccountsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
        , (android.widget.ProgressBar) bindings[2]
        , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[3]
        , (android.widget.RelativeLayout) bindings[4]
        , (androidx.recyclerview.widget.RecyclerView) bindings[1]
        );
    this.accountList.setTag(null);
    this.accountsProgressWheel.setTag(null);
    this.addAccountButton.setTag(null);
    this.recyclerView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x10 on its own covers every view, since each update mask in executeBindings includes it.
      mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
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
    // 77 is the binding id of the viewModel variable
    if (77 == variableId) {
      setViewModel((com.dortedex.avhs.accountlist.AccountsViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.dortedex.avhs.accountlist.AccountsViewModel ViewModel) {
    updateRegistration(0, ViewModel);
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Bit 0x1 makes the next pass reread every property from the new model.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(77);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Only local field id 0, the view model, is registered, so other ids fall through to
        // false.
        return onChangeViewModel((com.dortedex.avhs.accountlist.AccountsViewModel) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModel(com.dortedex.avhs.accountlist.AccountsViewModel ViewModel, int fieldId) {
    // whole view model
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    // accountListVisibility
    else if (fieldId == 1) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    // progressWheelVisibility
    else if (fieldId == 57) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    // addAccountsButtonClickable
    else if (fieldId == 3) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    // Property ids not mapped to a bit return false and trigger no rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // The mask is read and reset under one lock, so a change made during this pass marks a bit
      // for the next one.
      mDirtyFlags = 0;
    }
    int viewModelAccountListVisibility = 0;
    boolean viewModelAddAccountsButtonClickable = false;
    com.dortedex.avhs.accountlist.AccountsViewModel viewModel = mViewModel;
    OnClickListenerImpl viewModelOnAddAccountClickedViewVViewOnClickListenerAndroidViewViewOnClickListener = null;
    int viewModelProgressWheelVisibility = 0;

    if ((dirtyFlags & 0x1fL) != 0) {
                // With a null model every value keeps its default: visibilities 0 and clickable
                // false.
                if (viewModel != null) {
                    // Example: 0x13 is 0x10, 0x2 and 0x1, so the list visibility is read after
                    // invalidateAll, a visibility change or a new model.
                    if ((dirtyFlags & 0x13L) != 0) {
                        // read viewModel.accountListVisibility
                        viewModelAccountListVisibility = viewModel.getAccountListVisibility();
                    }
                    if ((dirtyFlags & 0x19L) != 0) {
                        // read viewModel.addAccountsButtonClickable
                        viewModelAddAccountsButtonClickable = viewModel.isAddAccountsButtonClickable();
                    }
                    if ((dirtyFlags & 0x15L) != 0) {
                        // read viewModel.progressWheelVisibility
                        viewModelProgressWheelVisibility = viewModel.getProgressWheelVisibility();
                    }
                }


                // The listener is refreshed under the same 0x19 mask as the clickable flag,
                // because both go to the button in one call.
                if ((dirtyFlags & 0x19L) != 0) {

                    // If the model is null the listener variable stays null, so the button gets no
                    // click handler.
                    if (viewModel != null) {
                        // read viewModel::onAddAccountClicked
                        viewModelOnAddAccountClickedViewVViewOnClickListenerAndroidViewViewOnClickListener = (((mViewModelOnAddAccountClickedAndroidViewViewOnClickListener == null) ? (mViewModelOnAddAccountClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewModelOnAddAccountClickedAndroidViewViewOnClickListener).setValue(viewModel));
                    }
                }
    }
    if ((dirtyFlags & 0x15L) != 0) {
      this.accountsProgressWheel.setVisibility(viewModelProgressWheelVisibility);
    }
    if ((dirtyFlags & 0x19L) != 0) {
      // The listener and the clickable flag are handed to the button together in one adapter call.
      ViewBindingAdapter.setOnClick(this.addAccountButton, viewModelOnAddAccountClickedViewVViewOnClickListenerAndroidViewViewOnClickListener, viewModelAddAccountsButtonClickable);
    }
    if ((dirtyFlags & 0x13L) != 0) {
      // The integer from the model is applied directly, so it must be a View visibility constant.
      this.recyclerView.setVisibility(viewModelAccountListVisibility);
    }
  }

  /**
   * Forwards the add-account button's clicks to whichever model setValue last stored.
   */
  public static class OnClickListenerImpl implements android.view.View.OnClickListener{
    private com.dortedex.avhs.accountlist.AccountsViewModel value;
    public OnClickListenerImpl setValue(com.dortedex.avhs.accountlist.AccountsViewModel value) {
      this.value = value;
      // Returns null for a null model, so no listener is installed that would call into a missing
      // model.
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // The view model is non-null here whenever this listener was installed through setValue,
      // since setValue returns null otherwise.
      this.value.onAddAccountClicked(arg0); 
    }
  }
}
