/*
 * Turns a DialogData description into a shown dialog fragment. showDialog first resolves the title
 * and message resource ids into strings, formatting them with any argument lists. It logs them,
 * then dispatches on the concrete data subtype to one of four fragment helpers. It wraps each
 * optional Kotlin lambda in an Android listener, so a null action still produces a listener that
 * simply does nothing. No state is kept between calls; every call reads only its arguments.
 */
package com.dortedex.lib.ui.fragments

import android.content.Context
import android.content.DialogInterface
import android.widget.CompoundButton
import androidx.fragment.app.FragmentManager
import com.dortedex.lib.log.AxisLog

object DialogManager {

    /**
     * Holds only resource ids and format arguments, not resolved text, so strings are looked up
     * with the Context given to showDialog; subclasses override these properties to add button and
     * checkbox settings.
     */
    open class DialogData(
        open val titleRes: Int? = null,
        open val messageRes: Int,
        open val titleArgs: List<String>? = null,
        open val messageArgs: List<String>? = null
    )

    /**
     * JvmOverloads gives Java callers constructors that omit trailing defaulted parameters;
     * okAction runs on the button click and cancelOnTouchOutside is forwarded unchanged.
     */
    data class OkDialogData @JvmOverloads constructor(
        override val titleRes: Int? = null,
        override val messageRes: Int,
        val okAction: (() -> Unit)? = null,
        val cancelOnTouchOutside: Boolean = true,
        override val titleArgs: List<String>? = null,
        override val messageArgs: List<String>? = null
    ) : DialogData(titleRes, messageRes, titleArgs, messageArgs)

    /**
     * The label fields are string resource ids resolved at show time; either action may be null,
     * leaving that button without extra behavior.
     */
    data class TwoButtonDialogData @JvmOverloads constructor(
        override val titleRes: Int? = null,
        override val messageRes: Int,
        val positiveLabelRes: Int,
        val negativeLabelRes: Int,
        val positiveAction: (() -> Unit)? = null,
        val negativeAction: (() -> Unit)? = null,
        override val titleArgs: List<String>? = null,
        override val messageArgs: List<String>? = null
    ) : DialogData(titleRes, messageRes, titleArgs, messageArgs)

    /**
     * dismissAction is attached to the dialog's click listener, and checkboxAction receives the
     * new checked state on every toggle.
     */
    data class OkCheckboxDialogData @JvmOverloads constructor(
        override val titleRes: Int? = null,
        override val messageRes: Int,
        val checkboxDialogTextRes: Int,
        val dismissAction: (() -> Unit)? = null,
        val checkboxAction: ((Boolean) -> Unit)? = null,
        override val titleArgs: List<String>? = null,
        override val messageArgs: List<String>? = null,
    ) : DialogData(titleRes, messageRes, titleArgs, messageArgs)

    /**
     * Combines the two-button and checkbox variants; all three label ids are required, while every
     * callback is optional.
     */
    data class TwoButtonWithCheckboxDialogData @JvmOverloads constructor(
        override val titleRes: Int? = null,
        override val messageRes: Int,
        val positiveLabelRes: Int,
        val negativeLabelRes: Int,
        val checkboxDialogTextRes: Int,
        val positiveAction: (() -> Unit)? = null,
        val negativeAction: (() -> Unit)? = null,
        val checkboxAction: ((Boolean) -> Unit)? = null,
        override val titleArgs: List<String>? = null,
        override val messageArgs: List<String>? = null
    ) : DialogData(titleRes, messageRes, titleArgs, messageArgs)

    fun showDialog(
        context: Context,
        fragmentManager: FragmentManager,
        tag: String,
        data: DialogData
    ) {
        // A null titleRes leaves title null and it is passed on as null; otherwise titleArgs, when
        // present, are spread as format arguments, e.g. a "%s items" resource with ["3"] yields "3
        // items".
        val title = data.titleRes?.let {
            val titleArgs = data.titleArgs
            if (titleArgs != null) {
                context.getString(it, *titleArgs.toTypedArray())
                    ?: context.getString(it)
            } else {
                context.getString(it)
            }
        }
        // messageRes is always resolved; a null messageArgs falls through to the plain lookup, and
        // a non-null list is spread as format arguments.
        val message = data.messageArgs?.let {
            context.getString(data.messageRes, *it.toTypedArray())
        } ?: context.getString(data.messageRes)
        // Logs the resolved text rather than resource ids, so a missing title appears as null in
        // the log.
        AxisLog.d("Showing dialog with title: \"$title\", message: \"$message\", and tag: \"$tag\"")
        // The four data classes are final and unrelated, so branch order does not matter; a plain
        // DialogData or any other subtype falls to the else branch, an OK dialog with no
        // callbacks.
        when(data) {
            is OkDialogData -> {
                // The listener ignores the dialog and button index and only invokes okAction if it
                // was supplied.
                OkDialogSupportFragment.showDialog(
                    title,
                    message,
                    tag,
                    fragmentManager,
                    data.cancelOnTouchOutside,
                    DialogInterface.OnClickListener { _, _ -> data.okAction?.invoke() }
                )
            }
            is TwoButtonDialogData -> {
                // Button labels are resolved here with no format arguments, unlike title and
                // message.
                TwoButtonsDialogSupportFragment.showDialog(
                    title,
                    message,
                    context.getString(data.positiveLabelRes),
                    context.getString(data.negativeLabelRes),
                    tag,
                    fragmentManager,
                    DialogInterface.OnClickListener { _, _ -> data.positiveAction?.invoke() },
                    DialogInterface.OnClickListener { _, _ -> data.negativeAction?.invoke() }
                )
            }
            is OkCheckboxDialogData -> {
                // The checkbox listener forwards isChecked on each change, not just once when the
                // dialog closes.
                OkDialogWithCheckboxSupportFragment.showDialog(
                    title,
                    message,
                    context.getString(data.checkboxDialogTextRes),
                    tag,
                    fragmentManager,
                    DialogInterface.OnClickListener { _, _ -> data.dismissAction?.invoke() },
                    CompoundButton.OnCheckedChangeListener { _, isChecked ->
                        data.checkboxAction?.invoke(isChecked)
                    }
                )
            }
            is TwoButtonWithCheckboxDialogData -> {
                // Both buttons and the checkbox get separate listeners, each calling its own
                // optional action.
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
                    CompoundButton.OnCheckedChangeListener { _, isChecked ->
                        data.checkboxAction?.invoke(isChecked)
                    }
                )
            }
            else -> OkDialogSupportFragment.showDialog(title, message, tag, fragmentManager)
        }
    }

}
