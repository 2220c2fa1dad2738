/*
 * Shows a single-choice dialog built from a list of RadioButtonData, which is either passed in or
 * fetched asynchronously. When a DataFetcher is set, show() lays a progress view over the
 * activity's content root and calls fetchData. The caller must then call onDataFetched, which
 * builds and shows the dialog, or onDataFetchFailed, which only removes the overlay. The dialog is
 * created once and reused on later shows. Its OK button is enabled only while the checked button
 * differs from the one checked at creation. Clicks on either button go to the listener, and
 * because the buttons' click handling is replaced, only dismissDialog closes the dialog.
 */
package com.dortedex.lib.ui.radiogroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.dortedex.lib.ui.DialogBuilder;
import com.dortedex.lib.ui.FullscreenProgressView;
import com.dortedex.lib.ui.R;

import java.util.List;

public class RadioGroupDialogHandler {

    private List<RadioButtonData> dataList;

    private FullscreenProgressView progressView;
    private DataFetcher dataFetcher;

    private Activity activity;
    private RadioGroupDialogListener listener;
    private String title;
    private View dialogView;
    private RadioGroup radioGroup;
    private AlertDialog dialog;

    /**
     * Keeps the caller's own dialogView and radioGroup; if either is null, createDialog inflates
     * the library layout instead. dataList stays null until onDataFetched supplies it.
     */
    public RadioGroupDialogHandler(Activity activity, RadioGroupDialogListener listener, DataFetcher dataFetcher, String title, View dialogView, RadioGroup radioGroup) {
        this(activity, listener, title, null);
        this.dataFetcher = dataFetcher;
        this.dialogView = dialogView;
        this.radioGroup = radioGroup;
    }

    /**
     * Without a fetcher, show() goes straight to the dialog with this list; a null list gives a
     * group with no added buttons.
     */
    public RadioGroupDialogHandler(final Activity activity, RadioGroupDialogListener listener, String title, List<RadioButtonData> dataList) {
        this.activity = activity;
        this.listener = listener;
        this.title = title;
        this.dataList = dataList;
        this.progressView = new FullscreenProgressView(activity);
    }

    public void show() {
        if (dataFetcher != null) {
            showProgressView();
            dataFetcher.fetchData();
        } else {
            showDialog();
        }
    }

    /**
     * The list only matters if the dialog has not been built yet, since buttons are added once in
     * createDialog.
     */
    public void onDataFetched(List<RadioButtonData> dataList) {
        this.dataList = dataList;
        showDialog();
    }

    public void onDataFetchFailed() {
        removeProgressView();
    }

    public void dismissDialog() {
        // Before the first showDialog the dialog is null, so there is nothing to dismiss.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showProgressView() {
        // Removing first stops a repeated call from adding a view that already has a parent, which
        // ViewGroup would reject.
        removeProgressView();
        ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).addView(progressView);
    }

    public void removeProgressView() {
        // getParent is non-null only while the overlay is attached, so calling this with nothing
        // shown does nothing.
        if (progressView.getParent() != null) {
            ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).removeView(progressView);
        }
    }

    public void showDialog() {
        removeProgressView();
        // A dialog already on screen is left alone; otherwise it is built on first use and reshown
        // later with its earlier buttons and selection.
        if (dialog == null || !dialog.isShowing()) {
            if (dialog == null) {
                createDialog();
            }
            dialog.show();
        }
    }

    public Button getProgressViewButton() {
        return progressView.getButton();
    }

    private void createDialog() {
        // Inflation happens only when the caller supplied no view, so a custom layout is used as
        // given.
        if (dialogView == null || radioGroup == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            dialogView = inflater.inflate(R.layout.general_radio_group_dialog, null);
            radioGroup = dialogView.findViewById(R.id.general_radio_group);
        }

        RadioGroupHelper radioGroupHelper = new RadioGroupHelper(activity, radioGroup);
        radioGroupHelper.addRadioButtons(dataList);

        DialogBuilder builder = new DialogBuilder(activity);
        dialog = builder.setTitle(title).setView(dialogView).setPositiveButton(R.string.app_ok, null)
                .setNegativeButton(R.string.app_cancel, null).create();

        // Child index of the button checked after adding; with nothing checked the id is -1,
        // findViewById returns null and the index is -1.
        final int originalSelectedIndex = radioGroup.indexOfChild(dialogView.findViewById(radioGroup.getCheckedRadioButtonId()));
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int newSelectedIndex) {
                // Compares the checked id passed in with the original child index. These match for
                // buttons that RadioGroupHelper added to an empty group, because each id is set to
                // its position, so going back to the button at index 2 disables OK again.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(originalSelectedIndex != newSelectedIndex);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Recomputed on each show because the selection may have changed while the dialog
                // was hidden, so reopening on the original choice starts with OK disabled.
                int newSelectedIndex = radioGroup.indexOfChild(dialogView.findViewById(radioGroup.getCheckedRadioButtonId()));
                ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(originalSelectedIndex != newSelectedIndex);

                ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the checked button's child index, or -1 if none is checked; the
                        // dialog stays open until the listener calls dismissDialog.
                        listener.onPositiveButtonClicked(RadioGroupDialogHandler.this, radioGroup.indexOfChild(dialogView.findViewById(radioGroup.getCheckedRadioButtonId())));
                    }
                });

                ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onNegativeButtonClicked(RadioGroupDialogHandler.this);
                    }
                });
            }
        });
    }

    /**
     * Each callback decides whether to close the dialog, because the handler has replaced the
     * buttons' default click handling.
     */
    public interface RadioGroupDialogListener {
        void onPositiveButtonClicked(RadioGroupDialogHandler handler, int selectedIndex);

        void onNegativeButtonClicked(RadioGroupDialogHandler handler);
    }
}
