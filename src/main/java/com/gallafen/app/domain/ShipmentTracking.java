/*
 * Immutable pair of tracking number and tracking URL that Android components can pass to each
 * other as a Parcelable.
 */
package com.gallafen.app.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class ShipmentTracking implements Parcelable {
	
	public final String trackingNumber;
	public final String trackingUrl;
	
	public ShipmentTracking(String trackingNumber, String trackingUrl) {
		this.trackingNumber = trackingNumber;
		this.trackingUrl = trackingUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(trackingNumber);
		dest.writeString(trackingUrl);
	}
	
	/**
	 * Reads the two strings in the same order writeToParcel wrote them. Changing one order without
	 * the other swaps the fields.
	 */
	private ShipmentTracking(Parcel in) {
		trackingNumber = in.readString();
		trackingUrl = in.readString();
    }

    /**
     * Static CREATOR that Android looks up to rebuild instances and arrays from a Parcel.
     */
    public static Parcelable.Creator<ShipmentTracking> CREATOR = new Parcelable.Creator<ShipmentTracking>() {
        @Override
        public ShipmentTracking createFromParcel(Parcel source) {
            return new ShipmentTracking(source);
        }

        @Override
        public ShipmentTracking[] newArray(int size) {
            return new ShipmentTracking[size];
        }
    };
}
