/*
 * Shows dialogs from resource-based descriptions: callers build one of the DialogData classes and
 * pass it to showDialog with a FragmentManager and tag. showDialog resolves the title, message and
 * label resource ids to strings, logs an analytics event when an identifier is set, writes a debug
 * log, then picks the dialog fragment by the data's concrete class. Each optional action lambda is
 * wrapped in a listener that does nothing when the lambda is null. A plain DialogData, or any
 * other subclass, falls back to a basic Ok dialog with no action.
 */
package com.dortedex.avhs.dialogs

import android.content.DialogInterface
import android.widget.CompoundButton
import androidx.fragment.app.FragmentManager
import com.dortedex.avhs.GuardianApplication
import com.dortedex.avhs.analytics.AnalyticsAPI
import com.dortedex.avhs.analytics.AnalyticsIdentifier
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.ui.fragments.OkDialogSupportFragment
import com.dortedex.lib.ui.fragments.OkDialogWithCheckboxSupportFragment
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment
import com.dortedex.lib.ui.fragments.TwoButtonsDialogWithCheckboxSupportFragment

/**
 * Holds no state; each call to showDialog resolves its strings afresh.
 */
object DialogManager {

  /**
   * Class used to pass default dialog data.
   * Should be extended in case some custom action or dialog settings should be set.
   */
  open class DialogData(
    val titleRes: Int? = null,
    val messageRes: Int,
    val analyticsIdentifier: AnalyticsIdentifier? = null,
  )

  /**
   * Class used to pass data for an Ok dialog.
   * Available action: [okAction].
   */
  class OKDialogData @JvmOverloads constructor(
    titleRes: Int? = null,
    messageRes: Int,
    analyticsIdentifier: AnalyticsIdentifier? = null,
    val okAction: (() -> Unit)? = null,
    val cancelOnTouchOutside: Boolean = true,
  ) : DialogData(titleRes, messageRes, analyticsIdentifier)

  /**
   * Class used to pass data for a two buttons dialog.
   * Available actions: [positiveAction], [negativeAction].
   */
  class TwoButtonDialogData @JvmOverloads constructor(
    titleRes: Int? = null,
    messageRes: Int,
    analyticsIdentifier: AnalyticsIdentifier? = null,
    val positiveLabelRes: Int,
    val negativeLabelRes: Int,
    val positiveAction: (() -> Unit)? = null,
    val negativeAction: (() -> Unit)? = null,
  ) : DialogData(titleRes, messageRes, analyticsIdentifier)

  /**
   * Class used to pass data for an Ok dialog with a checkbox.
   * Available actions: [dismissAction], [checkboxAction].
   */
  class OkCheckboxDialogData @JvmOverloads constructor(
    titleRes: Int? = null,
    messageRes: Int,
    analyticsIdentifier: AnalyticsIdentifier? = null,
    val checkboxDialogTextRes: Int,
    val dismissAction: (() -> Unit)? = null,
    val checkboxAction: ((Boolean) -> Unit)? = null,
  ) : DialogData(titleRes, messageRes, analyticsIdentifier)

  /**
   * Class used to pass data for a two buttons dialog with a checkbox.
   * Available actions: [positiveAction], [negativeAction], [checkboxAction].
   */
  class TwoButtonWithCheckboxDialogData @JvmOverloads constructor(
    titleRes: Int? = null,
    messageRes: Int,
    analyticsIdentifier: AnalyticsIdentifier? = null,
    val positiveLabelRes: Int,
    val negativeLabelRes: Int,
    val checkboxDialogTextRes: Int,
    val positiveAction: (() -> Unit)? = null,
    val negativeAction: (() -> Unit)? = null,
    val checkboxAction: ((Boolean) -> Unit)? = null,
  ) : DialogData(titleRes, messageRes, analyticsIdentifier)

  fun showDialog(fragmentManager: FragmentManager, tag: String, data: DialogData) {
    // All strings, including button and checkbox labels, are resolved through the application
    // context rather than an activity.
    val context = GuardianApplication.getContext()

    // run passes the resource id as this; with no titleRes the title stays null and the dialog is
    // shown without one.
    val title: String? = data.titleRes?.run { context.getString(this) }
    val message: String = context.getString(data.messageRes)

    // Analytics gets the already resolved title and message and is logged before the dialog is
    // shown; data without an identifier skips it.
    data.analyticsIdentifier?.also {
      AnalyticsAPI.logDialog(title, message, tag, it)
    }

    AxisLog.d("Showing dialog with title: \"$title\", message: \"$message\", and tag: \"$tag\"")

    // The four data classes each extend DialogData directly and are final, so at most one branch
    // can match and the order of checks does not change the result.
    if (data is OKDialogData) {
      // Only the Ok dialog takes cancelOnTouchOutside; okAction runs on the button click, not when
      // the dialog is cancelled by touching outside.
      OkDialogSupportFragment.showDialog(
        title,
        message,
        tag,
        fragmentManager,
        data.cancelOnTouchOutside,
        DialogInterface.OnClickListener { _, _ -> data.okAction?.invoke() },
      )
    } else if (data is TwoButtonDialogData) {
      // Each button gets its own listener, so a null positiveAction or negativeAction still lets
      // the button close the dialog without running anything.
      TwoButtonsDialogSupportFragment.showDialog(
        title,
        message,
        context.getString(data.positiveLabelRes),
        context.getString(data.negativeLabelRes),
        tag,
        fragmentManager,
        DialogInterface.OnClickListener { _, _ -> data.positiveAction?.invoke() },
        DialogInterface.OnClickListener { _, _ -> data.negativeAction?.invoke() },
      )
    } else if (data is OkCheckboxDialogData) {
      // dismissAction is bound to the Ok button; the checkbox listener fires on every change of
      // its checked state, so checkboxAction can run several times per dialog.
      OkDialogWithCheckboxSupportFragment.showDialog(
        title,
        message,
        context.getString(data.checkboxDialogTextRes),
        tag,
        fragmentManager,
        DialogInterface.OnClickListener { _, _ -> data.dismissAction?.invoke() },
        CompoundButton.OnCheckedChangeListener { _, isChecked -> data.checkboxAction?.invoke(isChecked) },
      )
    } else if (data is TwoButtonWithCheckboxDialogData) {
      // Combines the two-button and checkbox wiring: label strings are resolved here and each of
      // the three actions gets a separate listener.
      TwoButtonsDialogWithCheckboxSupportFragment.showDialog(
        title,
        message,
        context.getString(data.positiveLabelRes),
        context.getString(data.negativeLabelRes),
        context.getString(data.checkboxDialogTextRes),
        tag,
        fragmentManager,
        DialogInterface.OnClickListener { _, _ -> data.positiveAction?.invoke() },
        DialogInterface.OnClickListener { _, _ -> data.negativeAction?.invoke() },
        CompoundButton.OnCheckedChangeListener { _, isChecked -> data.checkboxAction?.invoke(isChecked) },
      )
    } else {
      // Fallback for a plain DialogData: no click listener is passed, so nothing runs beyond the
      // dialog closing.
      OkDialogSupportFragment.showDialog(
        title,
        message,
        tag,
        fragmentManager,
      )
    }
  }
}
