/*
 * An Ad that carries a parsed VastDocument, is flagged as VAST and supports both orientations. The
 * Parcel constructor restores only the base Ad fields, so getVastObject returns null on an
 * instance rebuilt from a Parcel.
 */
package com.elbelor.sdk.ad.vast;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.ad.Ad;

public class VastAd extends Ad {
	private VastDocument vastObject;

	/**
	 * Declared as a Creator of Ad but builds VastAd instances and arrays.
	 */
	public static final Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {
		@Override
		public VastAd[] newArray(int size) {
			return new VastAd[size];
		}

		@Override
		public VastAd createFromParcel(Parcel source) {
			return new VastAd(source);
		}
	};

	protected VastAd(Parcel source) {
		super(source);
	}

	public VastAd(String key, AdDimension adDimension, VastDocument vastObject) {
		super(key, adDimension);

		this.vastObject = vastObject;

		this.supportLandscape = true;
		this.supportPortrait = true;
		isVast = true;
	}
	
	public VastDocument getVastObject() {
		return vastObject;
	}
}
