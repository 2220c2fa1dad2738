/*
 * Builds the presets panel and connects the presets model, list adapter and view model. A factory
 * creates the fragment and calls init, which creates a presets model that starts fetching through
 * the communicator at once and stores the mode communicator and the optional styling config. When
 * the view is created, the layout is inflated, an adapter is made, any config restyles the views
 * and adapter, and a new view model is bound with the model, adapter and list. The instance is
 * retained across configuration changes, so the model and its fetched presets outlive each view;
 * close clicks go to an optional listener.
 */
package com.dortedex.lib.ptz.presets;

import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.dortedex.lib.ptz.R;
import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.PtzModeCommunicator;
import com.dortedex.lib.ptz.databinding.FragmentPtzPresetsBinding;

/**
 * UI component of PTZ presets. Use {@link PtzPresetsFragment#newInstance} to create
 * a new instance of PtzPresetsFragment.
 */
public class PtzPresetsFragment extends Fragment {
	public static final String FRAGMENT_TAG = "PTZ_PRESETS_FRAGMENT";

	private FragmentPtzPresetsBinding binding;
	private PtzPresetsFragmentListener listener;
	private PtzPresetsListAdapter ptzPresetAdapter;
	/**
	 * Created in init before any view exists, so fetching starts as soon as the fragment is built;
	 * being retained, the same model is handed to every view model this fragment creates.
	 */
	private PtzPresetsModel ptzPresetsModel;
	private PtzModeCommunicator ptzModeCommunicator;
	/**
	 * Null when the two-argument factory is used, in which case onCreateView skips all styling.
	 */
	private PtzPresetsConfig ptzPresetsConfig;

	public static PtzPresetsFragment newInstance(final PtzCommunicator ptzCommunicator,
												 final PtzModeCommunicator ptzModeCommunicator) {
		PtzPresetsFragment fragment = new PtzPresetsFragment();
		// init has to run here, before onCreateView, because onCreateView reads the model, the
		// mode communicator and the config that init sets.
		fragment.init(ptzCommunicator, ptzModeCommunicator, null);
		return fragment;
	}

	public static PtzPresetsFragment newInstance(final PtzCommunicator ptzCommunicator,
												 final PtzModeCommunicator ptzModeCommunicator,
												 final PtzPresetsConfig ptzPresetsConfig) {
		PtzPresetsFragment fragment = new PtzPresetsFragment();
		fragment.init(ptzCommunicator, ptzModeCommunicator, ptzPresetsConfig);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This allows to keep the instance when configuration is changed, including the orientation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_ptz_presets, container, false);

		// The adapter must exist before applyPresetConfigs runs, since a configured text color is
		// stored on it.
		ptzPresetAdapter = new PtzPresetsListAdapter(getActivity(), R.layout.ptz_preset_list_item);

		if (ptzPresetsConfig != null) {
			// Styling is applied before the adapter is attached and the view model is bound.
			applyPresetConfigs(binding, ptzPresetsConfig);
		}

		binding.list.setAdapter(ptzPresetAdapter);

		// A new view model is built for each created view, but it always wraps the same retained
		// model.
		PtzPresetsViewModel presetsViewModel = new PtzPresetsViewModel(ptzPresetsModel, ptzPresetAdapter, binding.list);

		presetsViewModel.setPtzModeCommunicator(ptzModeCommunicator);
		binding.setPresetsViewModel(presetsViewModel);

		// The fragment itself is the close-click target; onClose is the handler it offers.
		binding.setCloseClickListener(this);

		return binding.getRoot();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only the list area's size is refreshed here; the dimensions are read again so values
		// that depend on the new configuration take effect.
		binding.presetsListArea.getLayoutParams().width =
				getResources().getDimensionPixelSize(R.dimen.presets_list_width);
		binding.presetsListArea.getLayoutParams().height =
				getResources().getDimensionPixelSize(R.dimen.presets_list_height);
	}

	public void setPtzPresetListener(PtzPresetsFragmentListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	public void onClose(View view) {
		if (listener != null) {
			listener.onHide();
		}
	}

	private void init(PtzCommunicator ptzCommunicator, PtzModeCommunicator ptzModeCommunicator, PtzPresetsConfig ptzPresetsConfig) {
		ptzPresetsModel = new PtzPresetsModel(ptzCommunicator);
		ptzPresetsModel.fetchPresetsAsync();

		this.ptzModeCommunicator = ptzModeCommunicator;
		this.ptzPresetsConfig = ptzPresetsConfig;
	}

	/**
	 * Each gradient uses one color twice, which gives a solid fill; the checked state is added
	 * first so it wins over the unchecked entry, and the layer wrapper fixes the track's size and
	 * centers it.
	 */
	private LayerDrawable createCustomTracks(SwitchTrackColors colors) {
		GradientDrawable offTrack = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] {colors.getPresetSwitchTrackUncheckedColor(),
							colors.getPresetSwitchTrackUncheckedColor()});

		GradientDrawable onTrack = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] {colors.getPresetSwitchTrackCheckedColor(),
							colors.getPresetSwitchTrackCheckedColor()});

		offTrack.setShape(GradientDrawable.RECTANGLE);
		// The cast drops any fractional pixel from the dimension.
		offTrack.setCornerRadius((int) getResources().getDimension(R.dimen.switch_corner_radius));
		onTrack.setShape(GradientDrawable.RECTANGLE);
		onTrack.setCornerRadius((int) getResources().getDimension(R.dimen.switch_corner_radius));

		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[]{android.R.attr.state_checked}, onTrack);
		stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, offTrack);
		LayerDrawable layers = new LayerDrawable(new Drawable[]{stateListDrawable});
		layers.setLayerHeight(0, (int) getResources().getDimension(R.dimen.switch_track_height));
		layers.setLayerWidth(0, (int) getResources().getDimension(R.dimen.switch_track_width));
		layers.setLayerGravity(0, Gravity.CENTER);
		return layers;
	}

	/**
	 * Example: for a view 400 px high with a 16 px radius, the rounded rect runs from 0 to 416, so
	 * the bottom rounded corners fall outside the view and are not visible.
	 */
	private void applyRoundedCorner() {
		ViewOutlineProvider listViewOutlineProvider = new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {

				final float cornerRadius =
						view.getResources().getDimension(R.dimen.listview_corner_radius);

				// Outline extends below the view so only the top corners appear rounded.
				outline.setRoundRect(0,
						0,
						view.getWidth(),
						(int) (view.getHeight() + cornerRadius),
						cornerRadius);
			}
		};

		binding.presetsListArea.setOutlineProvider(listViewOutlineProvider);
		// Without clipping to the outline, the rounded outline would not change how the content is
		// drawn.
		binding.presetsListArea.setClipToOutline(true);
	}

	/**
	 * Each color is applied only when the config supplies one, so missing colors keep the layout
	 * defaults; the two boolean options are read every time.
	 */
	private void applyPresetConfigs(FragmentPtzPresetsBinding binding, PtzPresetsConfig presetsConfig) {

		if (presetsConfig.getPresetBackgroundColor() != null) {
			binding.presetsListArea.setBackgroundColor(presetsConfig.getPresetBackgroundColor());
		}
		if (presetsConfig.getPresetViewRoundedCorner()) {
			applyRoundedCorner();
		}
		if (presetsConfig.getPresetHeaderTitleColor() != null) {
			binding.ptzFragmentTitle.setTextColor(presetsConfig.getPresetHeaderTitleColor());
		}
		if (presetsConfig.getPresetDividerColor() != null) {
			binding.listSeparator.setBackgroundColor(presetsConfig.getPresetDividerColor());
			// A ColorDrawable has no intrinsic height, so the divider height is set explicitly
			// after the divider.
			binding.list.setDivider(new ColorDrawable(presetsConfig.getPresetDividerColor()));
			binding.list.setDividerHeight((int) getResources().getDimension(R.dimen.switch_divider_height));
		}
		if (presetsConfig.getPresetTextColor() != null) {
			// Row text is colored through the adapter because rows are only built later, in
			// getView.
			ptzPresetAdapter.setItemCustomTextColor(presetsConfig.getPresetTextColor());
			binding.presetErrorText.setTextColor(presetsConfig.getPresetTextColor());
		}
		if (presetsConfig.getPresetListTitleBackgroundColor() != null) {
			binding.ptzPresetListTitle.setBackgroundColor(presetsConfig.getPresetListTitleBackgroundColor());
		}
		if (presetsConfig.getPresetListTitleTextColor() != null) {
			binding.ptzPresetListTitle.setTextColor(presetsConfig.getPresetListTitleTextColor());
		}
		if (presetsConfig.getPresetSwitchTrackColors() != null) {
			binding.ptzModeSwitch.setTrackDrawable(createCustomTracks(presetsConfig.getPresetSwitchTrackColors()));
		}

		// Applied even when false, so a config can turn off all-caps that the layout had set.
		binding.ptzPresetListTitle.setAllCaps(presetsConfig.getApplyPresetListTitleAllCaps());
	}

	/**
	 * Callback for close requests, registered through setPtzPresetListener.
	 */
	public interface PtzPresetsFragmentListener {
		/**
		 * Called when a hide of the UI is requested.
		 */
		void onHide();
	}
}
