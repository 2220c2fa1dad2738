/*
 * Immutable holder; the timestamp lets a reader judge how old the cached bitmap is.
 */
package com.dortedex.lib.media.data;

import android.graphics.Bitmap;

/**
 * A cached bitmap and the time, in milliseconds, it was stored.
 */
public class Snapshot {
	private final long timestamp;
	private final Bitmap bitmap;

	public Snapshot(long timestamp, Bitmap bitmap) {
		this.timestamp = timestamp;
		this.bitmap = bitmap;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
