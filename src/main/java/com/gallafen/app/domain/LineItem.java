/*
 * Immutable line item that bundles quantity, prices, status and shipping dates with the event,
 * offer, colour and SKU it refers to, plus tracking, return and shipping-option data, and travels
 * as a Parcelable. Fields are written and read in one fixed order, which the two methods must keep
 * identical.
 */
package com.gallafen.app.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class LineItem extends Entity implements Parcelable {
	public static Parcelable.Creator<LineItem> CREATOR = new Parcelable.Creator<LineItem>() {
		public LineItem createFromParcel(Parcel source) {
			return new LineItem(source);
		}
		
		public LineItem[] newArray(int size) {
			return new LineItem[size];
		}
	};
	
	public final int qty;
	public final boolean waitlisted;
	public final boolean expired;
	public final int unitPrice;
	public final int totalPrice;
	public final Event event;
	public final Offer offer;
	public final Color color;
	public final Sku sku;
	public final String status;
	public final long shippingDate;
	public final long shippingDateEnd;
	public final String selectedShippingOption;
	public final ShipmentTracking[] trackingUrls;
	public final ReturnInfo returnInfo;
	public final ShippingOption[] availableShippingOptions;
	
	public LineItem(int id, int qty, boolean waitlisted, boolean expired,
			int unitPrice, int totalPrice, Event event, Offer offer,
			Color color, Sku sku, String status, long shippingDate,
			long shippingDateEnd, String selectedShippingOption,
			ShipmentTracking[] trackingUrls, ReturnInfo returnInfo, ShippingOption[] availableShippingOptions) {
		super(id);
		this.qty = qty;
		this.waitlisted = waitlisted;
		this.expired = expired;
		this.unitPrice = unitPrice;
		this.totalPrice = totalPrice;
		this.event = event;
		this.offer = offer;
		this.color = color;
		this.sku = sku;
		this.status = status;
		this.shippingDate = shippingDate;
		this.shippingDateEnd = shippingDateEnd;
		this.selectedShippingOption = selectedShippingOption;
		this.trackingUrls = trackingUrls;
		this.returnInfo = returnInfo;
		this.availableShippingOptions = availableShippingOptions;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(qty);
		dest.writeByte(waitlisted ? (byte) 1 : 0);
		dest.writeByte(expired ? (byte) 1 : 0);
		dest.writeInt(unitPrice);
		dest.writeInt(totalPrice);
		// Single nested objects use writeParcelable, which records the class name before the
		// contents, so any of them may be null and reads back as null.
		dest.writeParcelable(event, 0);
		dest.writeParcelable(offer, 0);
		dest.writeParcelable(color, 0);
		dest.writeParcelable(sku, 0);
		dest.writeString(status);
		dest.writeLong(shippingDate);
		dest.writeLong(shippingDateEnd);
		dest.writeString(selectedShippingOption);
		// Arrays use writeTypedArray instead, which stores no class name, so the reader must name
		// the element type through its CREATOR.
		dest.writeTypedArray(trackingUrls, flags);
		dest.writeParcelable(returnInfo, 0);
		dest.writeTypedArray(availableShippingOptions, flags);
	}
	
	private LineItem(Parcel in) {	
		super(in.readInt());
		qty = in.readInt();
		waitlisted = in.readByte() != 0;
		expired = in.readByte() != 0;
		unitPrice = in.readInt();
		totalPrice = in.readInt();
		// Each nested read passes the class loader of the expected class so the recorded class
		// name can be resolved. Event is read first because it was written first.
		event = in.readParcelable(Event.class.getClassLoader());
		offer = in.readParcelable(Offer.class.getClassLoader());
		color = in.readParcelable(Color.class.getClassLoader());
		sku = in.readParcelable(Sku.class.getClassLoader());
		status = in.readString();
		shippingDate = in.readLong();
		shippingDateEnd = in.readLong();
		selectedShippingOption = in.readString();
		// A null array written above comes back as null, not as an empty array.
		trackingUrls = in.createTypedArray(ShipmentTracking.CREATOR);
		// returnInfo sits between the two arrays in the stream, so it is read here and not at the
		// end.
		returnInfo = in.readParcelable(ReturnInfo.class.getClassLoader());
		availableShippingOptions = in.createTypedArray(ShippingOption.CREATOR);
	}
}
