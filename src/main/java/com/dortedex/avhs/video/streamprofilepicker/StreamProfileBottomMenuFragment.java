package com.dortedex.avhs.video.streamprofilepicker;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.dortedex.avhs.BottomMenuFragment;
import com.dortedex.avhs.R;
import com.dortedex.avhs.data.StreamProfile;

import java.util.List;

/**
 * Bottom sheet for choosing a stream profile; the list, selection and callback are set by show
 * before the dialog is built.
 */
public class StreamProfileBottomMenuFragment extends BottomMenuFragment {

    private List<StreamProfile> profiles;

    private AdapterView.OnItemClickListener callback;

    private StreamProfile selected;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Get the content View.
        View contentView = View.inflate(getContext(), R.layout.bottom_menu_stream_profiles, null);
        // Set the dialogs content view.
        dialog.setContentView(contentView);
        // Manually set our transparent background.
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        // The sheet's default background is replaced so the layout's own background shows through.
        bottomSheet.setBackground(ContextCompat.getDrawable(bottomSheet.getContext(),
                R.drawable.transparent));
        // Configure the list
        ListView streamProfileList = contentView.findViewById(R.id.stream_profile_list);
        // profiles, selected and callback are plain fields set only by show; a fragment
        // recreated by the system has them null and is closed by BottomMenuFragment.onCreate.
        streamProfileList.setAdapter(new StreamProfileAdapter(getContext(), profiles, selected));
        streamProfileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Pass on the result to the recipient.
                callback.onItemClick(parent, view, position, id);
                // Remove the dialog as we do not need it anymore.
                dismiss();
            }
        });
        setUpLayoutListener(contentView, dialog);
    }

    /**
     * Showing this menu with a selectable list of options.
     * @param manager FragmentManager
     * @param profiles List of StreamProfiles
     * @param selected Currently selected StreamProfile
     * @param callback Callback for the menu
     */
    public static void show(FragmentManager manager, List<StreamProfile> profiles,
            StreamProfile selected, AdapterView.OnItemClickListener callback) {
        // Fields are assigned before show so they are in place when setupDialog runs.
        StreamProfileBottomMenuFragment fragment = new StreamProfileBottomMenuFragment();
        fragment.profiles = profiles;
        fragment.selected = selected;
        fragment.callback = callback;
        fragment.show(manager);
        // Not kept through a rotation: the callback belongs to the screen that is replaced.
        fragment.setRetainInstance(false);
    }
}
