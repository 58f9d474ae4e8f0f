/*
 * An immutable shipping address that moves between components as a Parcel. writeToParcel writes
 * the id, the eight strings and the primary flag in a fixed order. The private Parcel constructor
 * reads them back in exactly that order. Change both together, or values will shift into the wrong
 * fields.
 */
package com.gallafen.app.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shipping address; id 0 means it is not saved yet.
 */
public class ShippingInfo extends Entity implements Parcelable {

    public final String firstName;
    public final String lastName;
    public final String addressLine1;
    public final String addressLine2;
    public final String city;
    public final String state;
    public final String zip;
    public final String phone;
    public final boolean primary;

    public ShippingInfo(int id, String firstName, String lastName, String addressLine1, String addressLine2, String city, String state, String zip, String phone, boolean primary) {
        super(id);
        this.firstName = firstName;
        this.lastName = lastName;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.phone = phone;
        this.primary = primary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zip);
        dest.writeString(phone);
        // primary travels as a single byte, 1 for true and 0 for false.
        dest.writeByte(primary ? (byte) 1 : (byte) 0);
    }

    private ShippingInfo(Parcel in) {
        // The id was written first, so it must be read first; it also has to reach the Entity
        // constructor before any field is set.
        super(in.readInt());
        firstName = in.readString();
        lastName = in.readString();
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        phone = in.readString();
        // Any nonzero byte reads back as true, which matches the 1 or 0 written in writeToParcel.
        primary = in.readByte() != 0;
    }

    public static Parcelable.Creator<ShippingInfo> CREATOR = new Parcelable.Creator<ShippingInfo>() {
        @Override
        public ShippingInfo createFromParcel(Parcel source) {
            return new ShippingInfo(source);
        }

        @Override
        public ShippingInfo[] newArray(int size) {
            return new ShippingInfo[size];
        }
    };
}
