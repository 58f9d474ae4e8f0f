/*
 * An empty Parcelable: writeToParcel writes nothing and CREATOR builds a new instance without
 * reading, so both sides stay in step at zero bytes.
 */
package com.gallafen.app.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries no fields; it is parcelled only as a placeholder.
 */
public class Company implements Parcelable {

    public Company() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static Parcelable.Creator<Company> CREATOR = new Parcelable.Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel source) {
            return new Company();
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };
}
