/*
 * Immutable shipping choice with a day range, pricing fields, estimated delivery timestamps and
 * flags, packed into and restored from an Android Parcel. writeToParcel and the private Parcel
 * constructor must handle the same fields in the same order, because a Parcel carries no field
 * names.
 */
package com.gallafen.app.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class ShippingOption extends Entity implements Parcelable {

	/**
	 * estimatedDelivery is stored by reference and not copied, so the final field still lets its
	 * elements change.
	 */
	public ShippingOption(int id, String key, int minDays, int maxDays,
			String description, String displayName, boolean isDefault,
			int additionalCharge, int basePrice, long[] estimatedDelivery,
			boolean isFree, boolean expedited) {
		super(id);
		this.key = key;
		this.minDays = minDays;
		this.maxDays = maxDays;
		this.description = description;
		this.displayName = displayName;
		this.isDefault = isDefault;
		this.additionalCharge = additionalCharge;
		this.basePrice = basePrice;
		this.estimatedDelivery = estimatedDelivery;
		this.isFree = isFree;
		this.expedited = expedited;
	}

	public final String key;
	public final int minDays;
	public final int maxDays;
	public final String description;
	public final String displayName;
	public final boolean isDefault;
	public final int additionalCharge;
	public final int basePrice;
	public final long[] estimatedDelivery;
	public final boolean isFree;
	public final boolean expedited;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id goes first because the Parcel constructor must pass it to super before it reads
		// anything else.
		dest.writeInt(id);
		dest.writeString(key);
		dest.writeInt(minDays);
		dest.writeInt(maxDays);
		dest.writeString(description);
		dest.writeString(displayName);
		// Booleans travel as single bytes, 1 for true and 0 for false, and any nonzero byte reads
		// back as true.
		dest.writeByte((byte) (isDefault ? 1 : 0));
		dest.writeInt(additionalCharge);
		dest.writeInt(basePrice);
		// writeLongArray stores the length along with the values, and createLongArray uses it to
		// rebuild the array.
		dest.writeLongArray(estimatedDelivery);
		dest.writeByte((byte) (isFree ? 1 : 0));
		dest.writeByte((byte) (expedited ? 1 : 0));
	}

	private ShippingOption(Parcel in) {
		super(in.readInt());
		key = in.readString();
		minDays = in.readInt();
		maxDays = in.readInt();
		description = in.readString();
		displayName = in.readString();
		isDefault = in.readByte() != 0;
		additionalCharge = in.readInt();
		basePrice = in.readInt();
		estimatedDelivery = in.createLongArray();
		isFree = in.readByte() != 0;
		expedited = in.readByte() != 0;
	}

	public static Parcelable.Creator<ShippingOption> CREATOR = new Parcelable.Creator<ShippingOption>() {
		@Override
		public ShippingOption createFromParcel(Parcel source) {
			return new ShippingOption(source);
		}

		@Override
		public ShippingOption[] newArray(int size) {
			return new ShippingOption[size];
		}
	};
}
