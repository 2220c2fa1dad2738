/*
 * Concrete binding for the account details layout: it places the inflated views in fixed slots,
 * watches the view model, and copies changed properties onto the views. Changes arrive through
 * onFieldChange and onChangeViewModel, which set one bit in mDirtyFlags per property: alpha 0x2,
 * listEnabled 0x4, userName 0x8, providerAddress 0x10, progressBarVisibility 0x20. Bit 0x1 stands
 * for a new or wholly changed model and 0x40 for invalidateAll. executeBindings takes and clears
 * the mask. For each view, it reads and applies the property only when the mask meets that
 * property's bit, 0x1 or 0x40.
 */
package com.dortedex.avhs.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortedex.avhs.R;

public class ActivityAccountDetailsBindingImpl extends ActivityAccountDetailsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Views that carry only an id are placed in slots 5 to 8 of the bindings array; slots 0 to 4
    // are filled from the layout's binding tags.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.top_info, 5);
    sViewsWithIds.put(R.id.account_details_accounts_parent_user, 6);
    sViewsWithIds.put(R.id.view_separator, 7);
    sViewsWithIds.put(R.id.account_details_list, 8);
  }
  // views
  @NonNull
  private final androidx.cardview.widget.CardView mboundView1;
  @NonNull
  private final android.widget.ProgressBar mboundView4;

  /**
   * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x40.
   */
  private long mDirtyFlags = -1L;

  public ActivityAccountDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 9 is the size of the bindings array, covering slot indexes 0 to 8.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  private ActivityAccountDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 1 means only the view model, under local field id 0, is observed.
    super(bindingComponent, root, 1
        , (android.widget.TextView) bindings[3]
        , (com.mikhaellopez.circularimageview.CircularImageView) bindings[6]
        , (android.widget.TextView) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[8]
        , (android.widget.RelativeLayout) bindings[0]
        , (android.widget.RelativeLayout) bindings[5]
        , (android.view.View) bindings[7]
        );
    // Clearing the binding tags leaves these views with no tag once their slots are found.
    this.accountDetailsAccountsParentProviderLabel.setTag(null);
    this.accountDetailsAccountsParentUsernameLabel.setTag(null);
    this.activityAccountDetails.setTag(null);
    this.mboundView1 = (androidx.cardview.widget.CardView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView4 = (android.widget.ProgressBar) bindings[4];
    this.mboundView4.setTag(null);
    setRootTag(root);
    // Marks everything dirty and schedules the first binding pass, so the views show the model's
    // values before any change event.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigns rather than ORs: 0x40 alone is enough, because every update mask in
      // executeBindings includes it.
      mDirtyFlags = 0x40L;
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
      setViewModel((com.dortedex.avhs.accountdetails.AccountDetailsViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.dortedex.avhs.accountdetails.AccountDetailsViewModel ViewModel) {
    // Moves the change listener from the previous model to this one under local field id 0; later
    // property changes then reach onFieldChange with that id.
    updateRegistration(0, ViewModel);
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // 77 is the viewModel id from the setVariable comment; observers of this binding hear that the
    // variable changed, and a rebind is then scheduled.
    notifyPropertyChanged(77);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Only local field id 0 exists, so any other id returns false.
        return onChangeViewModel((com.dortedex.avhs.accountdetails.AccountDetailsViewModel) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModel(com.dortedex.avhs.accountdetails.AccountDetailsViewModel ViewModel, int fieldId) {
    // whole view model
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      // Returning true tells the base class the change matters, so it schedules a rebind.
      return true;
    }
    // alpha
    else if (fieldId == 4) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    // listEnabled
    else if (fieldId == 37) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    // userName
    else if (fieldId == 75) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    // providerAddress
    else if (fieldId == 58) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    // progressBarVisibility
    else if (fieldId == 53) {
      synchronized(this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    // Property ids not listed here set no bit and return false, so they cause no rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are copied and cleared in one locked step, so a change that arrives during this
      // pass marks a bit for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    float viewModelAlpha = 0f;
    java.lang.String viewModelUserName = null;
    boolean viewModelListEnabled = false;
    com.dortedex.avhs.accountdetails.AccountDetailsViewModel viewModel = mViewModel;
    int viewModelProgressBarVisibility = 0;
    java.lang.String viewModelProviderAddress = null;

    if ((dirtyFlags & 0x7fL) != 0) {
                // With a null model nothing is read: alpha stays 0f, texts null, enabled false and
                // visibility 0, and those defaults are applied to whichever views the mask
                // selects.
                if (viewModel != null) {
                    // Example: 0x43 is 0x40, 0x2 and 0x1, so alpha is read after invalidateAll, an
                    // alpha change or a new model.
                    if ((dirtyFlags & 0x43L) != 0) {
                        // read viewModel.alpha
                        viewModelAlpha = viewModel.getAlpha();
                    }
                    if ((dirtyFlags & 0x49L) != 0) {
                        // read viewModel.userName
                        viewModelUserName = viewModel.getUserName();
                    }
                    if ((dirtyFlags & 0x45L) != 0) {
                        // read viewModel.listEnabled
                        viewModelListEnabled = viewModel.isListEnabled();
                    }
                    if ((dirtyFlags & 0x61L) != 0) {
                        // read viewModel.progressBarVisibility
                        viewModelProgressBarVisibility = viewModel.getProgressBarVisibility();
                    }
                    if ((dirtyFlags & 0x51L) != 0) {
                        // read viewModel.providerAddress
                        viewModelProviderAddress = viewModel.getProviderAddress();
                    }
                }
    }
    if ((dirtyFlags & 0x51L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.accountDetailsAccountsParentProviderLabel, viewModelProviderAddress);
    }
    if ((dirtyFlags & 0x49L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.accountDetailsAccountsParentUsernameLabel, viewModelUserName);
    }
    if ((dirtyFlags & 0x43L) != 0) {
      // setAlpha is applied only when the build SDK is 11 or higher.
      if (getBuildSdkInt() >= 11) { mboundView1.setAlpha(viewModelAlpha); }
    }
    if ((dirtyFlags & 0x45L) != 0) {
      this.mboundView1.setEnabled(viewModelListEnabled);
    }
    if ((dirtyFlags & 0x61L) != 0) {
      // The integer from the model goes straight to setVisibility, so it must be a View visibility
      // constant.
      this.mboundView4.setVisibility(viewModelProgressBarVisibility);
    }
  }
}
