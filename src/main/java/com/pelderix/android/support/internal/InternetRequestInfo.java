/*
 * Holds a request id and its argument Bundle, parcels both, and treats instances as equal by id
 * alone. writeToParcel writes the id and then the bundle, and CREATOR reads them back in that same
 * order.
 */
package com.pelderix.android.support.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A container which holds information related to a running internet request.<p>
 * Available information:
 * <ul>
 * <li>Request ID</li>
 * <li>arguments for the request</li>
 * </ul>
 */
public class InternetRequestInfo implements Parcelable {
    public final int id;
    public final Bundle args;

    public InternetRequestInfo(int id, Bundle args) {
        this.id = id;
        this.args = args;
    }

    @Override
    public int describeContents() {
        // Passes on the bundle's content flags, such as a file-descriptor flag, and gives 0 when
        // there are no args.
        return args != null ? args.describeContents() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeBundle(args);
    }

    public static final Creator<InternetRequestInfo> CREATOR = new Creator<InternetRequestInfo>() {
        public InternetRequestInfo createFromParcel(Parcel in) {
            return new InternetRequestInfo(in.readInt(), in.readBundle());
        }

        public InternetRequestInfo[] newArray(int size) {
            return new InternetRequestInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        boolean result = (this == o);
        if (!result) {
            // A Number is compared by its int value, so an info with id 7 equals Integer 7 and
            // also Long 7L.
            if (o instanceof Number) {
                result = id == ((Number) o).intValue();
            } else if (o instanceof InternetRequestInfo) {
                result = id == ((InternetRequestInfo) o).id;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses id only, which keeps it in line with equals; id 3 gives 93.
        return 31 * id;
    }
}
