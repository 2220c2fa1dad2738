/*
 * Hosts a layout selector with a toolbar and relays the user's choice to a ChangeLayoutListener.
 * Its configuration arrives as a parcelable argument set by newInstance, and onCreateView builds
 * the view from it. After that, each selection change updates the current layout and is forwarded
 * at once. Saving, from the toolbar menu or the selector's accept action, sends the latest
 * selection, while the close item cancels. The toolbar's height, title style and orientation-based
 * title are reapplied on configuration changes.
 */
package com.dortedex.lib.multiview.selector;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dortedex.lib.multiview.MultiviewLayoutConfig;
import com.dortedex.lib.multiview.R;

public class LayoutSelectorFragment extends Fragment implements LayoutSelectorView
        .LayoutSelectorViewListener {
    public static final String FRAGMENT_TAG = "MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT";

    public static final String ARGUMENT_LAYOUT_SELECTOR_CONFIG = "ARGUMENT_LAYOUT_SELECTOR_CONFIG";

    public static final String ARGUMENT_DISPLAY_TOOLBAR = "ARGUMENT_DISPLAY_TOOLBAR";

    public interface ChangeLayoutListener {

        void onChangeLayout(MultiviewLayoutConfig multiviewLayout);

        void onSaveLayout(MultiviewLayoutConfig multiviewLayout);

        void onCancelLayout();

    }

    private LayoutSelectorView layoutSelectorView;

    private ChangeLayoutListener listener;

    private LayoutSelectorConfig selectorConfig;

    /**
     * Latest selected layout, starting from the config's initial layout; this is what a save
     * reports.
     */
    private MultiviewLayoutConfig multiviewLayoutConfig;

    private Toolbar toolbar;

    public static LayoutSelectorFragment newInstance(LayoutSelectorConfig selectorConfig) {
        LayoutSelectorFragment fragment = new LayoutSelectorFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARGUMENT_LAYOUT_SELECTOR_CONFIG, selectorConfig);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives activity recreation, so the listener and fields set on it persist,
        // though onCreateView still runs again for each new view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_layout_selector, viewGroup, false);

        // Read on every view creation, so a recreated view starts again from the initial layout
        // and drops any earlier selection.
        selectorConfig = getArguments().getParcelable(ARGUMENT_LAYOUT_SELECTOR_CONFIG);
        multiviewLayoutConfig = selectorConfig.getInitialLayout();

        layoutSelectorView = (LayoutSelectorView) view.findViewById(R.id.layout_selector_view);
        layoutSelectorView.init(selectorConfig.getInitialLayout(),
                selectorConfig.getMaxColumnsPortraitCount(),
                selectorConfig.getMaxRowsPortraitCount(),
                selectorConfig.getMaxSelectionCount(),
                selectorConfig.getItemColor());
        layoutSelectorView.setLayoutSelectorViewListener(this);

        toolbar = (Toolbar) view.findViewById(R.id.layout_selector_toolbar);
        toolbar.setTitle(getTitle(getResources().getConfiguration()));
        toolbar.inflateMenu(R.menu.layout_selector);
        toolbar.setOnMenuItemClickListener(toolbarClickListener);
        toolbar.setBackgroundResource(selectorConfig.toolbarBackgroundResourceId());

        // The toolbar is only ever made visible here; otherwise it keeps the visibility the layout
        // gives it.
        if (selectorConfig.shouldDisplayToolbar()) {
            toolbar.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Resources now reflect the new configuration, so the height and title style are read
        // again to match it.
        int height = getResources().getDimensionPixelSize(R.dimen.action_bar_default_height);
        toolbar.getLayoutParams().height = height;
        toolbar.setMinimumHeight(height);
        toolbar.setTitleTextAppearance(getActivity(), R.style.MultiviewLayoutToolbarTitleStyle);
        toolbar.setTitle(getTitle(newConfig));
    }

    private final Toolbar.OnMenuItemClickListener toolbarClickListener
            = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Returns true for every item, even with no listener, which tells the toolbar the
            // click was consumed.
            if (listener == null) {
                return true;
            }

            int itemId = menuItem.getItemId();
            if (itemId == R.id.save_layout) {
                listener.onSaveLayout(multiviewLayoutConfig);
            } else if (itemId == R.id.close) {
                listener.onCancelLayout();
            }
            return true;
        }
    };

    @Override
    public void onSelectionChanged(MultiviewLayoutConfig multiviewLayout) {
        // Stored before the listener is notified, so a save right after a change sends this
        // layout.
        this.multiviewLayoutConfig = multiviewLayout;
        if (listener != null) {
            listener.onChangeLayout(multiviewLayout);
        }
    }

    public void setChangeLayoutListener(ChangeLayoutListener listener) {
        this.listener = listener;
    }

    private String getTitle(Configuration configuration) {
        // Any orientation other than portrait, including undefined, gets the landscape title.
        boolean portraitMode = (configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
        int titleRes = portraitMode
                ? R.string.layout_selector_title_portrait
                : R.string.layout_selector_title_landscape;
        return getResources().getString(titleRes);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        layoutSelectorView.setFocusable(true);
        // Focus lets the selector receive key events as soon as the view appears.
        layoutSelectorView.requestFocus();
        layoutSelectorView.setLayoutSelectorAcceptListener(
                new LayoutSelectorView.LayoutSelectorAcceptListener() {
                    @Override
                    public void onSelectionAccepted() {
                        if (listener != null) {
                            listener.onSaveLayout(multiviewLayoutConfig);
                        }
                    }
                });
        super.onViewCreated(view, savedInstanceState);
    }
}
