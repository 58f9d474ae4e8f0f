/*
 * An empty Parcelable with no fields. writeToParcel writes nothing and createFromParcel reads
 * nothing, so an instance comes back from a Parcel as a fresh default Location.
 */
package com.gallafen.app.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries no fields; it is parcelled only as a placeholder.
 */
public class Location implements Parcelable {

    public Location() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * The platform finds this static CREATOR to rebuild instances; newArray only sizes a typed
     * array.
     */
    public static Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location();
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
