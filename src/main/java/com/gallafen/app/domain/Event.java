/*
 * Immutable description of a sale event, with its text, start, end and shipping times, sizes and
 * offers, sent between Android components as a Parcelable. The Parcel constructor rebuilds it by
 * reading fields in the same order writeToParcel emitted them. A Parcel carries no field names, so
 * moving or adding a field in only one of the two methods shifts every later value.
 */
package com.gallafen.app.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Event extends Entity implements Parcelable {
	public static Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		public Event createFromParcel(Parcel source) {
			return new Event(source);
		}

		public Event[] newArray(int size) {
			return new Event[size];
		}
	};

	public final String eventType;
	public final String title;
	public final String subTitle;
	public final int colorsCount;
	public final String content;
	public final String editorialHtmlCopy;
	public final String editorialPlainCopy;	
	public final long endTime;
	public final long firstRowStartTime;
	public final long secondRowStartTime;
	public final String groupBuyStatus;
	public final boolean secretStart;
	public final long shippingDate;
	public final long shippingDateEnd;
	public final boolean comingSoon;
	public final String image;
	public final String imageLandscape;
	public final String[] sizes;
	public final Offer[] offers;

	public Event(int id, String eventType, String title, String subTitle,
			int colorsCount, String content, String editorialHtmlCopy,
			String editorialPlainCopy, long endTime, long firstRowStartTime,
			long secondRowStartTime, String groupBuyStatus, boolean secretStart,
			long shippingDate, long shippingDateEnd, boolean comingSoon,
			String image, String imageLandscape, String[] sizes, Offer[] offers) {
		super(id);
		this.eventType = eventType;
		this.title = title;
		this.subTitle = subTitle;
		this.colorsCount = colorsCount;
		this.content = content;
		this.editorialHtmlCopy = editorialHtmlCopy;
		this.editorialPlainCopy = editorialPlainCopy;
		this.endTime = endTime;
		this.firstRowStartTime = firstRowStartTime;
		this.secondRowStartTime = secondRowStartTime;
		this.groupBuyStatus = groupBuyStatus;
		this.secretStart = secretStart;
		this.shippingDate = shippingDate;
		this.shippingDateEnd = shippingDateEnd;
		this.comingSoon = comingSoon;
		this.image = image;
		this.imageLandscape = imageLandscape;
		this.sizes = sizes;
		this.offers = offers;		
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(eventType);
		dest.writeString(title);
		dest.writeString(subTitle);
		dest.writeInt(colorsCount);
		dest.writeString(content);
		dest.writeString(editorialHtmlCopy);		
		dest.writeString(editorialPlainCopy);		
		dest.writeLong(endTime);
		dest.writeLong(firstRowStartTime);
		dest.writeLong(secondRowStartTime);
		dest.writeString(groupBuyStatus);
		// Booleans go out as one byte each, 1 or 0, and come back true for any non-zero byte.
		dest.writeByte(secretStart ? (byte) 1 : 0);
		dest.writeLong(shippingDate);
		dest.writeLong(shippingDateEnd);
		dest.writeByte(comingSoon ? (byte) 1 : 0);
		dest.writeString(image);
		dest.writeString(imageLandscape);
		// writeStringArray and createStringArray keep a null array null and preserve element
		// order.
		dest.writeStringArray(sizes);
		// Offers are flattened in place by their own writeToParcel and rebuilt through
		// Offer.CREATOR, so the element type must be Offer on both sides.
		dest.writeTypedArray(offers, flags);
	}

	private Event(Parcel in) {
		// The id comes first in the stream and is handed straight to the superclass constructor
		// before the other fields.
		super(in.readInt());
		eventType = in.readString();
		title = in.readString();
		subTitle = in.readString();
		colorsCount = in.readInt();
		content = in.readString();
		editorialHtmlCopy = in.readString();
		editorialPlainCopy = in.readString();
		// These are read as longs to match writeLong; reading an int here would misalign
		// everything after.
		endTime = in.readLong();
		firstRowStartTime = in.readLong();
		secondRowStartTime = in.readLong();
		groupBuyStatus = in.readString();
		secretStart = in.readByte() != 0;
		shippingDate = in.readLong();
		shippingDateEnd = in.readLong();
		comingSoon = in.readByte() != 0;						
		image = in.readString();
		imageLandscape = in.readString();
		sizes = in.createStringArray();
		offers = in.createTypedArray(Offer.CREATOR);		
	}	
}
