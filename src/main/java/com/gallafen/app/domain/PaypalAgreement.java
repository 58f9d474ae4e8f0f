/*
 * Holds a saved PayPal agreement and moves it through Android Parcels. It carries a preferred
 * flag, the payer email, a billing id, a billing name and address, and nested shipping details.
 * writeToParcel writes the flag as a byte, then the strings, then the ShippingInfo. The private
 * constructor, reached through CREATOR, reads them in the same sequence.
 */
package com.gallafen.app.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class PaypalAgreement implements Parcelable {

    public final boolean preferred;
    public final String payerEmail;
    public final String billingId;
    public final String billingState;
    public final String billingCity;
    public final String billingZip;
    public final String billingTitle;
    public final String billingCountry;
    public final String billingFirstName;
    public final String billingLastName;
    public final String billingAddress2;
    public final String billingAddress1;
    public final ShippingInfo shippingInfo;

    /**
     * The parameters take address1 before address2, while the fields are declared and parcelled
     * with address2 first; assignment is by name, so each value still lands in its own field.
     */
    public PaypalAgreement(boolean preferred, String payerEmail, String billingId, String billingState, String billingCity, String billingZip, String billingTitle, String billingCountry, String billingFirstName, String billingLastName, String billingAddress1, String billingAddress2, ShippingInfo shippingInfo) {
        this.preferred = preferred;
        this.payerEmail = payerEmail;
        this.billingId = billingId;
        this.billingState = billingState;
        this.billingCity = billingCity;
        this.billingZip = billingZip;
        this.billingTitle = billingTitle;
        this.billingCountry = billingCountry;
        this.billingFirstName = billingFirstName;
        this.billingLastName = billingLastName;
        this.billingAddress2 = billingAddress2;
        this.billingAddress1 = billingAddress1;
        this.shippingInfo = shippingInfo;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must mirror the read at the same position in the Parcel constructor;
        // billingAddress2 precedes billingAddress1 on both sides, so reordering only one side
        // swaps the two address lines.
        dest.writeByte(preferred ? (byte) 1 : (byte) 0);
        dest.writeString(payerEmail);
        dest.writeString(billingId);
        dest.writeString(billingState);
        dest.writeString(billingCity);
        dest.writeString(billingZip);
        dest.writeString(billingTitle);
        dest.writeString(billingCountry);
        dest.writeString(billingFirstName);
        dest.writeString(billingLastName);
        dest.writeString(billingAddress2);
        dest.writeString(billingAddress1);
        // The nested ShippingInfo is written with a class name header, or with a null marker when
        // absent.
        dest.writeParcelable(shippingInfo, 0);
    }

    private PaypalAgreement(Parcel in) {
        // A non-zero byte means preferred.
        preferred = in.readByte() != 0;
        payerEmail = in.readString();
        billingId = in.readString();
        billingState = in.readString();
        billingCity = in.readString();
        billingZip = in.readString();
        billingTitle = in.readString();
        billingCountry = in.readString();
        billingFirstName = in.readString();
        billingLastName = in.readString();
        billingAddress2 = in.readString();
        billingAddress1 = in.readString();
        // The class loader resolves the class name that writeParcelable stored.
        shippingInfo = in.readParcelable(ShippingInfo.class.getClassLoader());
    }

    /**
     * Android reads this static field by name to recreate instances from a Parcel.
     */
    public static Parcelable.Creator<PaypalAgreement> CREATOR = new Parcelable.Creator<PaypalAgreement>() {
        @Override
        public PaypalAgreement createFromParcel(Parcel source) {
            return new PaypalAgreement(source);
        }

        @Override
        public PaypalAgreement[] newArray(int size) {
            return new PaypalAgreement[size];
        }
    };
}
