/*
 * Immutable size variant with availability, msrp and price, a size label and a shipping date
 * range, serialized to and from an Android Parcel in a fixed field order.
 */
package com.gallafen.app.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Sku extends Entity implements Parcelable {

	public final boolean available;
	public final int msrp;
	public final int price;
	public final String size;
	public final long shippingDate;
	public final long shippingDateEnd;
	
	public Sku(int id, boolean available, int msrp, int price, String size, 
			long shippingDate, long shippingDateEnd) {
		super(id);
		this.available = available;
		this.msrp = msrp;
		this.price = price;
		this.size = size;
		this.shippingDate = shippingDate;
		this.shippingDateEnd = shippingDateEnd;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id is written first because the Parcel constructor has to read it for the super call
		// before anything else.
		dest.writeInt(id);
		dest.writeByte((byte) (available ? 1 : 0));
		dest.writeInt(msrp);
		dest.writeInt(price);
		dest.writeString(size);
		dest.writeLong(shippingDate);
		dest.writeLong(shippingDateEnd);
	}

	private Sku(Parcel in) {
        super(in.readInt());
        // available was written as one byte; any nonzero value reads back as true.
        available = in.readByte() != 0;
		msrp = in.readInt();
		price = in.readInt();
		size = in.readString();
		shippingDate = in.readLong();
		shippingDateEnd = in.readLong();
    }

    /**
     * Static CREATOR used by Android to rebuild Sku objects and arrays from a Parcel.
     */
    public static Parcelable.Creator<Sku> CREATOR = new Parcelable.Creator<Sku>() {
        @Override
        public Sku createFromParcel(Parcel source) {
            return new Sku(source);
        }

        @Override
        public Sku[] newArray(int size) {
            return new Sku[size];
        }
    };
}
