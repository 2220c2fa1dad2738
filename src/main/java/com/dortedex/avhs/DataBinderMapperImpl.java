/*
 * Resolves this module's data-binding layouts: a layout resource id is mapped to a small local id,
 * the root view's tag is checked against the expected tag string, and the matching binding class
 * is built. Two further tables answer the reverse questions, tag string to layout id and numeric
 * property id to property name, and collectDependencies lists six other mappers. Adding a layout
 * needs a new local constant, an entry in INTERNAL_LAYOUT_ID_LOOKUP, a switch case and an
 * InnerLayoutIdLookup entry, all kept in step.
 */
package com.dortedex.avhs;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortedex.avhs.databinding.ActivityAccountDetailsBindingImpl;
import com.dortedex.avhs.databinding.ActivityAccountsBindingImpl;
import com.dortedex.avhs.databinding.ActivityCameraOverviewBindingImpl;
import com.dortedex.avhs.databinding.ActivityExportClipBindingImpl;
import com.dortedex.avhs.databinding.ActivityLoginBindingImpl;
import com.dortedex.avhs.databinding.ActivityResetPasswordBindingImpl;
import com.dortedex.avhs.databinding.ActivitySitesBindingImpl;
import com.dortedex.avhs.databinding.ActivityStartBindingImpl;
import com.dortedex.avhs.databinding.ActivityVideoBindingImpl;
import com.dortedex.avhs.databinding.InfoViewBindingImpl;
import com.dortedex.avhs.databinding.ListElementAccountsBindingImpl;
import com.dortedex.avhs.databinding.ListElementCameraOverviewBindingImpl;
import com.dortedex.avhs.databinding.ListElementSitesBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state; its tables are static, filled once when the class loads
 * (INTERNAL_LAYOUT_ID_LOOKUP) or on first use (the two nested tables).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean that the layout is not handled here.
   */
  private static final int LAYOUT_ACTIVITYACCOUNTDETAILS = 1;

  private static final int LAYOUT_ACTIVITYACCOUNTS = 2;

  private static final int LAYOUT_ACTIVITYCAMERAOVERVIEW = 3;

  private static final int LAYOUT_ACTIVITYEXPORTCLIP = 4;

  private static final int LAYOUT_ACTIVITYLOGIN = 5;

  private static final int LAYOUT_ACTIVITYRESETPASSWORD = 6;

  private static final int LAYOUT_ACTIVITYSITES = 7;

  private static final int LAYOUT_ACTIVITYSTART = 8;

  private static final int LAYOUT_ACTIVITYVIDEO = 9;

  private static final int LAYOUT_INFOVIEW = 10;

  private static final int LAYOUT_LISTELEMENTACCOUNTS = 11;

  private static final int LAYOUT_LISTELEMENTCAMERAOVERVIEW = 12;

  private static final int LAYOUT_LISTELEMENTSITES = 13;

  /**
   * Keyed by R.layout id and valued by the local constants above; the capacity of 13 matches the
   * thirteen layouts.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    // Registration order does not matter for lookup, only that each R.layout id appears once,
    // since a second put would overwrite the first.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_account_details, LAYOUT_ACTIVITYACCOUNTDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_accounts, LAYOUT_ACTIVITYACCOUNTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_camera_overview, LAYOUT_ACTIVITYCAMERAOVERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_export_clip, LAYOUT_ACTIVITYEXPORTCLIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_reset_password, LAYOUT_ACTIVITYRESETPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sites, LAYOUT_ACTIVITYSITES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_start, LAYOUT_ACTIVITYSTART);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video, LAYOUT_ACTIVITYVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.info_view, LAYOUT_INFOVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_element_accounts, LAYOUT_LISTELEMENTACCOUNTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_element_camera_overview, LAYOUT_LISTELEMENTCAMERAOVERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_element_sites, LAYOUT_LISTELEMENTSITES);
  }

  /**
   * Returns a binding for a single root view, or null when layoutId is not one of the thirteen
   * layouts. Example: R.layout.activity_login looks up 5, the tag "layout/activity_login_0"
   * matches, and an ActivityLoginBindingImpl is built; a tag "layout/activity_login_1" on the same
   * layout throws IllegalArgumentException instead.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Unknown layouts skip every check, including the tag check, and fall through to null.
    if(localizedLayoutId > 0) {
      // The tag is what ties the view to layoutId: the binding is built only if the tag names the
      // same layout.
      final Object tag = view.getTag();
      // A known layout whose view has no tag is an error, not a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The cases cover every value from 1 to 13 stored in the lookup, so each known layout
      // reaches exactly one case.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYACCOUNTDETAILS: {
          // Only the "_0" variant of each tag is accepted; calling equals on the literal also
          // keeps a tag that is not a String from matching.
          if ("layout/activity_account_details_0".equals(tag)) {
            return new ActivityAccountDetailsBindingImpl(component, view);
          }
          // A wrong tag throws rather than returning null, so a caller can tell a mismatched view
          // apart from an unknown layout.
          throw new IllegalArgumentException("The tag for activity_account_details is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYACCOUNTS: {
          if ("layout/activity_accounts_0".equals(tag)) {
            return new ActivityAccountsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_accounts is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCAMERAOVERVIEW: {
          if ("layout/activity_camera_overview_0".equals(tag)) {
            return new ActivityCameraOverviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_camera_overview is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEXPORTCLIP: {
          if ("layout/activity_export_clip_0".equals(tag)) {
            return new ActivityExportClipBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_export_clip is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYRESETPASSWORD: {
          if ("layout/activity_reset_password_0".equals(tag)) {
            return new ActivityResetPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_reset_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSITES: {
          if ("layout/activity_sites_0".equals(tag)) {
            return new ActivitySitesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sites is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSTART: {
          if ("layout/activity_start_0".equals(tag)) {
            return new ActivityStartBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_start is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIDEO: {
          if ("layout/activity_video_0".equals(tag)) {
            return new ActivityVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_video is invalid. Received: " + tag);
        }
        case  LAYOUT_INFOVIEW: {
          if ("layout/info_view_0".equals(tag)) {
            return new InfoViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for info_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTELEMENTACCOUNTS: {
          if ("layout/list_element_accounts_0".equals(tag)) {
            return new ListElementAccountsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_element_accounts is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTELEMENTCAMERAOVERVIEW: {
          if ("layout/list_element_camera_overview_0".equals(tag)) {
            return new ListElementCameraOverviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_element_camera_overview is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTELEMENTSITES: {
          if ("layout/list_element_sites_0".equals(tag)) {
            return new ListElementSitesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_element_sites is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout is unknown, since every known case either returns or throws.
    return null;
  }

  /**
   * Multi-root variant: for a known layout it only requires the first view to carry a tag and then
   * still returns null, because no layout here has a case for several roots; only views[0] is ever
   * inspected.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked before the lookup so that views[0] below cannot throw on an empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Inverse of the tag check: "layout/activity_sites_0" yields R.layout.activity_sites, while null
   * or any unlisted tag, including another suffix, yields 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // HashMap.get returns null for a missing key, and this turns it into 0 instead of failing on
    // unboxing.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a property id back to its name, e.g. 76 to "username" and 75 to "userName"; ids outside 0
   * to 79 give null from SparseArray.get.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a fresh list of six new mapper instances on every call; the capacity of 6 matches the
   * number added.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(6);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.dortedex.lib.doorstation.DataBinderMapperImpl());
    result.add(new com.dortedex.lib.media.DataBinderMapperImpl());
    result.add(new com.dortedex.lib.micaudio.DataBinderMapperImpl());
    result.add(new com.dortedex.lib.multiview.DataBinderMapperImpl());
    result.add(new com.dortedex.lib.ptz.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in a nested class so its table is filled only when the class is first used, on the first
   * convertBrIdToString call, and not when the outer class loads.
   */
  private static class InnerBrLookup {
    /**
     * A capacity of 80 covers ids 0 through 79; every key and name mirrors a constant in BR
     * exactly.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(80);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "accountListVisibility");
      sKeys.put(2, "actionButtonsShown");
      sKeys.put(3, "addAccountsButtonClickable");
      sKeys.put(4, "alpha");
      sKeys.put(5, "armDisarmContainerAlpha");
      sKeys.put(6, "armDisarmContainerEnabled");
      sKeys.put(7, "armDisarmContainerVisibility");
      sKeys.put(8, "callDuration");
      sKeys.put(9, "callViewModel");
      sKeys.put(10, "callerName");
      sKeys.put(11, "cameraGridContentDescription");
      sKeys.put(12, "clickable");
      sKeys.put(13, "closeClickListener");
      sKeys.put(14, "coverViewVisibility");
      sKeys.put(15, "email");
      sKeys.put(16, "expandIconResource");
      sKeys.put(17, "expandIconVisibility");
      sKeys.put(18, "failureViewVisibility");
      sKeys.put(19, "headerExpandable");
      sKeys.put(20, "hidePasswordIcon");
      sKeys.put(21, "hidePasswordIconVisibility");
      sKeys.put(22, "infoText");
      sKeys.put(23, "infoTextVisibility");
      sKeys.put(24, "infoViewIconVisibility");
      sKeys.put(25, "infoViewRetryButtonVisibility");
      sKeys.put(26, "infoViewText");
      sKeys.put(27, "infoViewTintColor");
      sKeys.put(28, "infoViewVisibility");
      sKeys.put(29, "initialPtzModeState");
      sKeys.put(30, "inputFieldsEnabled");
      sKeys.put(31, "isWarningVisible");
      sKeys.put(32, "jumpButtonsVisibility");
      sKeys.put(33, "jumpToNextButtonColor");
      sKeys.put(34, "jumpToNextButtonEnabled");
      sKeys.put(35, "jumpToPreviousButtonColor");
      sKeys.put(36, "jumpToPreviousButtonEnabled");
      sKeys.put(37, "listEnabled");
      sKeys.put(38, "listViewVisibility");
      sKeys.put(39, "listVisibility");
      sKeys.put(40, "loginButtonEnabled");
      sKeys.put(41, "loginButtonText");
      sKeys.put(42, "manualLoginLabelVisibility");
      sKeys.put(43, "numberOfVideoSources");
      sKeys.put(44, "ongoingCallDurationString");
      sKeys.put(45, "password");
      sKeys.put(46, "playButtonColor");
      sKeys.put(47, "playButtonEnabled");
      sKeys.put(48, "playButtonIcon");
      sKeys.put(49, "playButtonTitle");
      sKeys.put(50, "playButtonVisibility");
      sKeys.put(51, "presetsViewModel");
      sKeys.put(52, "progress");
      sKeys.put(53, "progressBarVisibility");
      sKeys.put(54, "progressTitle");
      sKeys.put(55, "progressViewVisibility");
      sKeys.put(56, "progressVisibility");
      sKeys.put(57, "progressWheelVisibility");
      sKeys.put(58, "providerAddress");
      sKeys.put(59, "providerVisibility");
      sKeys.put(60, "ptzViewVisibility");
      sKeys.put(61, "resetPasswordButtonEnabled");
      sKeys.put(62, "resetPasswordButtonText");
      sKeys.put(63, "resetPasswordLabelEnabled");
      sKeys.put(64, "siteAdapter");
      sKeys.put(65, "spinnerVisibility");
      sKeys.put(66, "statusColor");
      sKeys.put(67, "statusIconResource");
      sKeys.put(68, "statusIconVisibility");
      sKeys.put(69, "statusText");
      sKeys.put(70, "statusVisibility");
      sKeys.put(71, "successViewVisibility");
      sKeys.put(72, "swipeRefreshLayoutEnabled");
      sKeys.put(73, "swipeRefreshLayoutVisible");
      sKeys.put(74, "title");
      sKeys.put(75, "userName");
      sKeys.put(76, "username");
      sKeys.put(77, "viewModel");
      sKeys.put(78, "warningText");
      sKeys.put(79, "warningTitle");
    }
  }

  /**
   * Also initialised lazily, on the first getLayoutId call with a non-null tag, since a null tag
   * returns before this class is touched.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      // Each key is the same literal that getDataBinder compares against, so renaming one without
      // the other breaks getLayoutId or getDataBinder for that layout.
      sKeys.put("layout/activity_account_details_0", com.dortedex.avhs.R.layout.activity_account_details);
      sKeys.put("layout/activity_accounts_0", com.dortedex.avhs.R.layout.activity_accounts);
      sKeys.put("layout/activity_camera_overview_0", com.dortedex.avhs.R.layout.activity_camera_overview);
      sKeys.put("layout/activity_export_clip_0", com.dortedex.avhs.R.layout.activity_export_clip);
      sKeys.put("layout/activity_login_0", com.dortedex.avhs.R.layout.activity_login);
      sKeys.put("layout/activity_reset_password_0", com.dortedex.avhs.R.layout.activity_reset_password);
      sKeys.put("layout/activity_sites_0", com.dortedex.avhs.R.layout.activity_sites);
      sKeys.put("layout/activity_start_0", com.dortedex.avhs.R.layout.activity_start);
      sKeys.put("layout/activity_video_0", com.dortedex.avhs.R.layout.activity_video);
      sKeys.put("layout/info_view_0", com.dortedex.avhs.R.layout.info_view);
      sKeys.put("layout/list_element_accounts_0", com.dortedex.avhs.R.layout.list_element_accounts);
      sKeys.put("layout/list_element_camera_overview_0", com.dortedex.avhs.R.layout.list_element_camera_overview);
      sKeys.put("layout/list_element_sites_0", com.dortedex.avhs.R.layout.list_element_sites);
    }
  }
}
