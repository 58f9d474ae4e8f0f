/*
 * Copies a few display fields out of an Offer into an immutable object that can travel through an
 * Android Parcel, for example in a Bundle. The Offer constructor flattens the category to its
 * name. writeToParcel and the private Parcel constructor must handle the fields in the same order,
 * because a Parcel is read back strictly in sequence.
 */
package com.gallafen.app.domain.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallafen.app.domain.Offer;

public class OfferWrapper implements Parcelable {

    public final String category;

    public final String brand;

    public final String description;

    public final boolean returnable;

    public final String sizeChartUrl;

    public OfferWrapper(final Offer offer) {
        // A missing category becomes a null name instead of throwing.
        this.category = offer.category != null ? offer.category.name : null;
        this.brand = offer.brand;
        this.description = offer.description;
        this.returnable = offer.returnable;
        this.sizeChartUrl = offer.sizeChartUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(category);
        dest.writeString(brand);
        dest.writeString(description);
        // The flag is stored as one byte, 1 for true and 0 for false, and the reading constructor
        // turns it back with != 0.
        dest.writeByte(returnable ? (byte) 1 : (byte) 0);
        dest.writeString(sizeChartUrl);
    }

    private OfferWrapper(Parcel in) {
        category = in.readString();
        brand = in.readString();
        description = in.readString();
        returnable = in.readByte() != 0;
        sizeChartUrl = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<OfferWrapper> CREATOR = new Parcelable.Creator<OfferWrapper>() {

        public OfferWrapper createFromParcel(final Parcel source) {
            return new OfferWrapper(source);
        }

        public OfferWrapper[] newArray(final int size) {
            return new OfferWrapper[size];
        }
    };
}
