/*
 * A Parcelable with no state. writeToParcel writes nothing and createFromParcel reads nothing, so
 * a Parcel round trip always yields a new default ReturnInfo.
 */
package com.gallafen.app.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries no fields; it is parcelled only as a placeholder.
 */
public class ReturnInfo implements Parcelable {

    public ReturnInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * The platform looks up this static CREATOR to rebuild instances from a Parcel; newArray only
     * allocates a typed array.
     */
    public static Parcelable.Creator<ReturnInfo> CREATOR = new Parcelable.Creator<ReturnInfo>() {
        @Override
        public ReturnInfo createFromParcel(Parcel source) {
            return new ReturnInfo();
        }

        @Override
        public ReturnInfo[] newArray(int size) {
            return new ReturnInfo[size];
        }
    };
}
