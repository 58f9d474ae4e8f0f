/*
 * Immutable product colour entry that carries prices, images and its SKUs and is passed between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor must handle
 * fields in exactly the same order, because a Parcel is read sequentially with no field names. A
 * new field must go in the same spot in both. The framework rebuilds instances through CREATOR.
 */
package com.gallafen.app.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Color extends Entity implements Parcelable {
	public static Parcelable.Creator<Color> CREATOR = new Parcelable.Creator<Color>() {
		public Color createFromParcel(Parcel source) {
			return new Color(source);
		}
		
		public Color[] newArray(int size) {
			return new Color[size];
		}
	};
	
	public final int productId;
	public final String name;
	public final String title;
	public final String subTitle;
	public final boolean available;
	public final int position;
	public final int offerPosition;
	public final int price;
	public final int minPrice;
	public final int maxPrice;
	public final int msrp;
	public final int minMsrp;
	public final int maxMsrp;
	public final String[] images;
	public final Sku[] skus;	

	public Color(int id, int productId, String name, String title,
			String subTitle, boolean available, int position, int offerPosition, int price, int minPrice,
			int maxPrice, int msrp, int minMsrp, int maxMsrp, String[] images,
			Sku[] skus) {
		super(id);
		this.productId = productId;
		this.name = name;
		this.title = title;
		this.subTitle = subTitle;
		this.available = available;
		this.position = position;
		this.offerPosition = offerPosition;
		this.price = price;
		this.minPrice = minPrice;
		this.maxPrice = maxPrice;
		this.msrp = msrp;
		this.minMsrp = minMsrp;
		this.maxMsrp = maxMsrp;
		this.images = images;
		this.skus = skus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(productId);
		dest.writeString(name);
		dest.writeString(title);
		dest.writeString(subTitle);
		// The flag travels as a byte, 1 or 0; the reader treats any non-zero byte as true.
		dest.writeByte(available ? (byte) 1 : 0);
		dest.writeInt(position);
		dest.writeInt(offerPosition);
		dest.writeInt(price);
		dest.writeInt(minPrice);
		dest.writeInt(maxPrice);
		dest.writeInt(msrp);
		dest.writeInt(minMsrp);
		dest.writeInt(maxMsrp);
		dest.writeStringArray(images);
		// The SKU array is written element by element and rebuilt with Sku.CREATOR; a null array
		// reads back as null.
		dest.writeTypedArray(skus, flags);
	}

	private Color(Parcel in) {
		// The id is read first because it was written first, and the superclass constructor needs
		// it.
		super(in.readInt());
		productId = in.readInt();
		name = in.readString();
		title = in.readString();
		subTitle = in.readString();
		available = in.readByte() != 0;
		position = in.readInt();
		offerPosition = in.readInt();		
		price = in.readInt();
		minPrice = in.readInt();
		maxPrice = in.readInt();
		msrp = in.readInt();
		minMsrp = in.readInt();
		maxMsrp = in.readInt();
		images = in.createStringArray();
		skus = in.createTypedArray(Sku.CREATOR);
	}
}
