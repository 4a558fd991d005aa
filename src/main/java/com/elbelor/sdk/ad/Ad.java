/*
 * Carries an ad's key, size, orientation support and VAST flag, and can be parcelled. The
 * representer that shows a banner is set separately and is not written to the parcel. An Ad read
 * back from a parcel therefore has no representer, and VPAdView.showAd leaves the view empty for
 * it.
 */
package com.elbelor.sdk.ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbelor.sdk.AdDimension;

/**
 * One ad for a placement. A banner ad shows through its AdViewRepresenter, which is not
 * parcelled.
 */
public class Ad implements Parcelable {
	protected String key;
	protected AdDimension dimension;
	protected boolean supportLandscape;
	protected boolean supportPortrait;
	protected boolean isVast;
	private AdViewRepresenter adViewRepresenter;

	public static final Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {
		@Override
		public Ad[] newArray(int size) {
			return new Ad[size];
		}

		@Override
		public Ad createFromParcel(Parcel source) {
			return new Ad(source);
		}
	};

	public Ad(String key, AdDimension dimension) {
		this.key = key;
		this.dimension = dimension;
	}

	/**
	 * The reads must follow writeToParcel's order exactly: key, width, height, landscape,
	 * portrait, VAST. Booleans travel as the ints 1 and 0.
	 */
	protected Ad(Parcel source) {
		key = source.readString();
		dimension = new AdDimension(source.readInt(), source.readInt());
		supportLandscape = source.readInt() != 0;
		supportPortrait = source.readInt() != 0;
		isVast = source.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		// The dimension must be non-null, or parcelling throws NullPointerException.
		dest.writeInt(dimension.getPlacementWidth());
		dest.writeInt(dimension.getPlacementHeight());
		dest.writeInt(supportLandscape ? 1 : 0);
		dest.writeInt(supportPortrait ? 1 : 0);
		dest.writeInt(isVast ? 1 : 0);
	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	public AdViewRepresenter getAdViewRepresenter() {
		return adViewRepresenter;
	}

	public void setAdViewRepresenter(AdViewRepresenter adViewRepresenter) {
		this.adViewRepresenter = adViewRepresenter;
	}
}
