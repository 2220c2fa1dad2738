/*
 * Immutable pair of width and height, kept as given with no range check.
 */
package com.dortedex.lib.media.data;

public class Resolution {
	private final int width;
	private final int height;

	public Resolution(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
