/*
 * A named channel that holds an array of Event entities. It is parcelled as id, then name, then
 * the events as a typed array that is rebuilt through Event.CREATOR; the read order must match the
 * write order.
 */
package com.gallafen.app.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Channel extends Entity implements Parcelable {

    public final String name;
    public final Event[] events;

    public Channel(int id, String name, Event[] events) {
        super(id);
        this.name = name;
        this.events = events;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // writeTypedArray records the length before the elements, so a null array reads back as
        // null.
        dest.writeTypedArray(events, flags);
    }

    private Channel(Parcel in) {
        super(in.readInt());
        name = in.readString();
        events = in.createTypedArray(Event.CREATOR);
    }

    public static Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
