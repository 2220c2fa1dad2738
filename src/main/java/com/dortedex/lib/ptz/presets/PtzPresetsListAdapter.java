/*
 * Supplies preset rows from the adapter's own list field instead of ArrayAdapter's internal
 * storage: getItem and getCount read that field, and setPresets replaces it and refreshes the
 * list. Each row shows the preset's name, recolored when a custom color is set, and is shown bold
 * when its position is the selected one.
 */
package com.dortedex.lib.ptz.presets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dortedex.lib.ptz.R;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.util.Collections;
import java.util.List;

public class PtzPresetsListAdapter extends ArrayAdapter<PtzPreset> {

	private Integer presetCustomTextColor;
	/**
	 * Starts empty so getCount is 0 before any presets arrive.
	 */
	private List<PtzPreset> presets = Collections.emptyList();
	private Integer selectedPosition = null;


	PtzPresetsListAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.ptz_preset_list_item, parent, false);
		}
		TextView textView = convertView.findViewById(R.id.ptz_preset_list_item_text);
		// The color is set again on every bind, so recycled rows keep it.
		if (presetCustomTextColor != null) {
			textView.setTextColor(presetCustomTextColor);
		}
		PtzPreset preset = getItem(position);
		if (preset != null) {
			textView.setText(preset.getName());
			setPresetItemHighlight(position, textView);
		}

		return convertView;
	}

	@Override
	public PtzPreset getItem(int position) {
		return presets.get(position);
	}

	@Override
	public int getCount() {
		return presets.size();
	}

	void setPresets(List<PtzPreset> presets) {
		this.presets = presets;

		// Cause the ListView to refresh.
		notifyDataSetChanged();
	}

	/**
	 * Negative positions are ignored, so once a selection is set it can move but never return to
	 * null.
	 */
	void setSelectedPosition(int position) {
		if (position >= 0)
			selectedPosition = position;
	}

	void setItemCustomTextColor(int presetCustomTextColor) {
		this.presetCustomTextColor = presetCustomTextColor;
	}

	private void setPresetItemHighlight(int position, TextView textView) {
		if (selectedPosition == null) {
			return;
		}

		Typeface typeface = textView.getTypeface();
		// Recycled rows keep the typeface of whatever row they showed before, so both directions
		// are handled; with selection 2, row 2 becomes bold and a reused bold view at row 5 goes
		// back to normal.
		if (position == selectedPosition && !typeface.isBold()) {
			textView.setTypeface(Typeface.create(typeface, Typeface.BOLD));
		} else if (position != selectedPosition && typeface.isBold()) {
			textView.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
		}
	}
}
