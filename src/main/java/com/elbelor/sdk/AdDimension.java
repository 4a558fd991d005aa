/*
 * Immutable width and height of an ad placement, passed with requests and parcelled as two ints
 * with each Ad.
 */
package com.elbelor.sdk;

public class AdDimension {
	private final int placementWidth;
	private final int placementHeight;

	public AdDimension(int placementWidth, int placementHeight) {
		this.placementWidth = placementWidth;
		this.placementHeight = placementHeight;
	}

	public int getPlacementWidth() {
		return placementWidth;
	}

	public int getPlacementHeight() {
		return placementHeight;
	}
}
