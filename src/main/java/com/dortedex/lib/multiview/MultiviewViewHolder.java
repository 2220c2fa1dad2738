/*
 * Holds one StreamView in the multiview list and forwards configure, deConfigure and attach/detach
 * calls to it. Clicks on its overlay are reported together with the stream it was last configured
 * with.
 */
package com.dortedex.lib.multiview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.lib.multiview.stream.StreamView;
import com.dortedex.lib.multiview.stream.StreamViewResource;

public class MultiviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final MultiviewAdapter.MultiviewItemClickListener listener;
    private StreamViewResource streamViewResource;

    public MultiviewViewHolder(StreamView view, MultiviewAdapter.MultiviewItemClickListener
            listener) {
        super(view);
        this.listener = listener;
        // Only the overlay child reports clicks, not the whole item view.
        this.itemView.findViewById(R.id.stream_view_overlay).setOnClickListener(this);
    }

    public void configure(StreamViewResource streamViewResource) {
        this.streamViewResource = streamViewResource;
        ((StreamView) this.itemView).configure(streamViewResource);
    }

    public void deConfigure() {
        ((StreamView)this.itemView).deConfigure();
    }

    public void attached() {
        ((StreamView)this.itemView).attached();
    }

    public void detached() {
        ((StreamView)this.itemView).detached();
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }

        // Uses the resource from the last configure call; deConfigure does not clear it.
        listener.onItemClicked(streamViewResource.getStreamInfo(), (StreamView) itemView);
    }
}
