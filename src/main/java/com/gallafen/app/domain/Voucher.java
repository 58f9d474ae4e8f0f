/*
 * Holds a voucher as the server returns it, kept immutable and passed between components as a
 * Parcel. writeToParcel and the private Parcel constructor share one field order: id, name, value,
 * expirationDate, applied.
 */
package com.gallafen.app.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A voucher or reward voucher; value is in cents, and an expirationDate of 0 or less means none.
 */
public class Voucher extends Entity implements Parcelable {

    public final String name;
    public final int value;
    public final long expirationDate;
    public final boolean applied;

    public Voucher(int id, String name, int value, long expirationDate, boolean applied) {
        super(id);
        this.name = name;
        this.value = value;
        this.expirationDate = expirationDate;
        this.applied = applied;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(value);
        dest.writeLong(expirationDate);
        // applied is sent as one byte, 1 or 0; on reading, any nonzero byte becomes true.
        dest.writeByte(applied ? (byte) 1 : (byte) 0);
    }

    private Voucher(Parcel in) {
        // Reads must mirror writeToParcel exactly, starting with the id handed to Entity.
        super(in.readInt());
        name = in.readString();
        value = in.readInt();
        expirationDate = in.readLong();
        applied = in.readByte() != 0;
    }

    public static Parcelable.Creator<Voucher> CREATOR = new Parcelable.Creator<Voucher>() {
        @Override
        public Voucher createFromParcel(Parcel source) {
            return new Voucher(source);
        }

        @Override
        public Voucher[] newArray(int size) {
            return new Voucher[size];
        }
    };
}
