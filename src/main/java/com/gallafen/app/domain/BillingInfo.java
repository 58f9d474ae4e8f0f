/*
 * An immutable card and billing address record that is passed between screens as a Parcelable.
 * writeToParcel writes the id and then each field in declaration order, and the private Parcel
 * constructor reads them back in that same order. A field that is added or moved must therefore
 * change on both sides together, or every later value is read into the wrong field.
 */
package com.gallafen.app.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A payment card with its billing address. cardType is a billing type such as "visa",
 * expirationDate is "MM/YYYY", and the card fields are null when only the address changes.
 */
public class BillingInfo extends Entity implements Parcelable {

    public final String name;
    public final String title;
    public final String firstName;
    public final String lastName;
    public final String cardNumber;
    public final String cardType;
    public final String expirationDate;
    public final String addressLine1;
    public final String addressLine2;
    public final String city;
    public final String state;
    public final String zip;
    public final String phone;
    public final String cvv;
    public final boolean primary;

    public BillingInfo(int id, String name, String title, String firstName, String lastName, String cardNumber, String cardType, String expirationDate, String addressLine1, String addressLine2, String city, String state, String zip, String phone, String cvv, boolean primary) {
        // The id goes to Entity; the card and address fields follow.
        super(id);
        this.name = name;
        this.title = title;
        this.firstName = firstName;
        this.lastName = lastName;
        this.cardNumber = cardNumber;
        this.cardType = cardType;
        this.expirationDate = expirationDate;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.phone = phone;
        this.cvv = cvv;
        this.primary = primary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written first because the Parcel constructor must read it inside super(),
        // before any field.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(cardNumber);
        dest.writeString(cardType);
        dest.writeString(expirationDate);
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zip);
        dest.writeString(phone);
        dest.writeString(cvv);
        // Written as 1 or 0; reading treats any nonzero byte as true.
        dest.writeByte(primary ? (byte) 1 : (byte) 0);
    }

    private BillingInfo(Parcel in) {
        // super() has to be the first statement, so the id is read here before the remaining
        // fields.
        super(in.readInt());
        name = in.readString();
        title = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        cardNumber = in.readString();
        cardType = in.readString();
        expirationDate = in.readString();
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        phone = in.readString();
        cvv = in.readString();
        primary = in.readByte() != 0;
    }

    /**
     * CREATOR is the field that the Parcelable machinery looks up by name to rebuild instances,
     * for example from getParcelableExtra.
     */
    public static Parcelable.Creator<BillingInfo> CREATOR = new Parcelable.Creator<BillingInfo>() {
        @Override
        public BillingInfo createFromParcel(Parcel source) {
            return new BillingInfo(source);
        }

        @Override
        public BillingInfo[] newArray(int size) {
            return new BillingInfo[size];
        }
    };
}
