/*
 * Shows a bottom sheet with auto, arm and disarm buttons, each running a click listener handed in
 * through show. show creates the fragment, stores the three listeners in fields and displays it.
 * setupDialog then inflates the layout, makes the sheet background transparent and passes each
 * listener through createWrapperOnClickListener before attaching it.
 */
package com.dortedex.avhs.cameraoverview;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.dortedex.avhs.BottomMenuFragment;
import com.dortedex.avhs.R;

public class CameraOverviewBottomMenuFragment extends BottomMenuFragment {

    private View.OnClickListener autoCallback;
    private View.OnClickListener armCallback;
    private View.OnClickListener disarmCallback;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.bottom_menu_camera_overview, null);
        dialog.setContentView(contentView);

        // Set transparent background completely
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        // The sheet container, found by its design id, gets a transparent drawable, so only the
        // inflated content is drawn.
        bottomSheet.setBackground(ContextCompat.getDrawable(bottomSheet.getContext(), R.drawable.transparent));

        // Add callbacks
        contentView.findViewById(R.id.camera_overview_bottom_menu_auto_button).setOnClickListener(createWrapperOnClickListener(autoCallback));
        contentView.findViewById(R.id.camera_overview_bottom_menu_arm_button).setOnClickListener(createWrapperOnClickListener(armCallback));
        contentView.findViewById(R.id.camera_overview_bottom_menu_disarm_button).setOnClickListener(createWrapperOnClickListener(disarmCallback));

        // Called after the content view is set in the dialog and the buttons have their listeners.
        setUpLayoutListener(contentView, dialog);
    }

    /**
     * Callbacks are set as plain fields, not arguments, so they are lost if the fragment is
     * recreated after process death, and BottomMenuFragment then closes the menu.
     */
    public static void show(FragmentManager fragmentManager, View.OnClickListener auto, View.OnClickListener arm, View.OnClickListener disarm) {
        // The fields are assigned before show, so setupDialog can read them when the dialog is
        // built.
        CameraOverviewBottomMenuFragment fragment = new CameraOverviewBottomMenuFragment();
        fragment.autoCallback = auto;
        fragment.armCallback = arm;
        fragment.disarmCallback = disarm;
        fragment.show(fragmentManager);
    }

}
