package com.dortedex.avhs.video.streamprofilepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.data.StreamProfile;

import java.util.List;

/**
 * Lists stream profiles and shows an icon only on the one equal to the selected profile.
 */
class StreamProfileAdapter extends ArrayAdapter<StreamProfile> {

    private static class ViewHolder {

        private final ImageView imageView;

        private final TextView textView;

        private final TextView infoTextView;

        ViewHolder(ImageView imageView, TextView textView, TextView infoTextView) {
            this.imageView = imageView;
            this.textView = textView;
            this.infoTextView = infoTextView;
        }
    }

    /**
     * May be null, in which case no row shows the selected icon.
     */
    private final StreamProfile selected;

    StreamProfileAdapter(Context context, List<StreamProfile> streamProfileList,
            StreamProfile selected) {
        super(context, R.layout.list_element_stream_profiles, streamProfileList);
        this.selected = selected;
    }

    /**
     * Get a view that displays the stream profile at the specified position, marking the
     * selected one with an icon.
     *
     * @param position The position of the item within the adapter's data set.
     * @param convertView The old view to reuse, if possible.
     * @param parent The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StreamProfile model = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_stream_profiles, parent, false);
            // Views are looked up once per inflated row and cached in the tag so reused rows skip
            // findViewById.
            holder = new ViewHolder(
                    (ImageView) convertView.findViewById(R.id.selected_icon),
                    (TextView) convertView.findViewById(R.id.stream_profile_title),
                    (TextView) convertView.findViewById((R.id.stream_profile_info)));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item leaves the reused row's previous text and icon in place.
        if (model != null) {
            holder.textView.setText(model.getName());
            holder.infoTextView.setText(model.getResolutionString());
            // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned whether or
            // not a row is selected.
            holder.imageView.setVisibility(model.equals(selected) ? View.VISIBLE : View.INVISIBLE);
        }
        return convertView;
    }
}
