package com.dortedex.avhs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.dortedex.lib.log.AxisLog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet whose contents open fully expanded. It closes when the user collapses it or runs
 * one of its actions.
 */
public class BottomMenuFragment extends BottomSheetDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not created again on rotation, so a saved state here means the
        // process was restarted (or a menu that is not retained was rotated) and the callbacks
        // that show set are gone: the menu closes unshown.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // A retained fragment keeps its dialog through a rotation. Clearing the dismiss message
        // keeps the old dialog's message from firing and dismissing the fragment as its view is
        // torn down.
        Dialog dialog = getDialog();
        if (dialog != null)
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * The instance is kept across configuration changes. If showing fails with
     * IllegalStateException, such as after state has been saved, the error is logged and the menu
     * is not shown.
     */
    protected void show(FragmentManager fragmentManager) {
        setRetainInstance(true);
        try {
            super.show(fragmentManager, getTag());
        } catch (IllegalStateException ise) {
            AxisLog.e("Got exception while trying to show bottom menu", ise);
        }
    }

    /**
     * The sheet view exists only after the first layout pass, so the behaviour is set up in a
     * layout listener. The listener removes itself after its first run.
     */
    protected void setUpLayoutListener(final View contentView, final Dialog dialog) {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // Setting the peek height to 0 means there is no resting half-open state, which
                // the collapse check below relies on.
                behavior.setPeekHeight(0);

                behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // With a peek height of 0, collapsing means the sheet is gone
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED)
                            BottomMenuFragment.this.dismiss();
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                    }
                });
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Wraps an action so the menu closes after the action has run. The wrapped callback must not
     * be null.
     */
    protected View.OnClickListener createWrapperOnClickListener(final View.OnClickListener callback) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onClick(view);
                // Close the menu once the wrapped action has run
                dismiss();
            }
        };
    }
}
