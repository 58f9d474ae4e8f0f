/*
 * Holds an offer as final fields and moves it between Android components through a Parcel. The
 * fields cover product id, text, category, brand, price and MSRP with their min and max, a
 * per-user limit, a return flag, a size chart link, company, location and colors. writeToParcel
 * flattens the fields in one fixed sequence. CREATOR hands a Parcel to the private constructor,
 * which reads them back in that same sequence. Category, Company and Location go through
 * writeParcelable, and colors goes as a typed array rebuilt by Color.CREATOR.
 */
package com.gallafen.app.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Offer extends Entity implements Parcelable {

    public final int productId;
    public final String title;
    public final String subTitle;
    public final Category category;
    public final String brand;
    public final int price;
    public final int minPrice;
    public final int maxPrice;
    public final int msrp;
    public final int minMsrp;
    public final int maxMsrp;
    public final String description;
    public final int maxPerUser;
    public final boolean returnable;
    public final String sizeChartUrl;
    public final Company company;
    public final Location location;
    public final Color[] colors;

    /**
     * The id goes to the Entity superclass, and colors keeps the very array the caller passed
     * rather than a copy.
     */
    public Offer(int id, int productId, String title, String subTitle, Category category, String brand, int price, int minPrice, int maxPrice, int msrp, int minMsrp, int maxMsrp, String description, int maxPerUser, boolean returnable, String sizeChartUrl, Company company, Location location, Color[] colors) {
        super(id);
        this.productId = productId;
        this.title = title;
        this.subTitle = subTitle;
        this.category = category;
        this.brand = brand;
        this.price = price;
        this.minPrice= minPrice;
        this.maxPrice = maxPrice;
        this.msrp = msrp;
        this.minMsrp = minMsrp;
        this.maxMsrp = maxMsrp;
        this.description = description;
        this.maxPerUser = maxPerUser;
        this.returnable = returnable;
        this.sizeChartUrl = sizeChartUrl;
        this.company = company;
        this.location = location;
        this.colors = colors;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write sequence is the wire format: each line must stay paired with the read at the
        // same position in the Parcel constructor, or every later field is read from the wrong
        // bytes.
        dest.writeInt(id);
        dest.writeInt(productId);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeParcelable(category, flags);
        dest.writeString(brand);
        dest.writeInt(price);
        dest.writeInt(minPrice);
        dest.writeInt(maxPrice);
        dest.writeInt(msrp);
        dest.writeInt(minMsrp);
        dest.writeInt(maxMsrp);
        dest.writeString(description);
        dest.writeInt(maxPerUser);
        // The flag is stored as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        dest.writeByte(returnable ? (byte) 1 : (byte) 0);
        dest.writeString(sizeChartUrl);
        dest.writeParcelable(company, flags);
        dest.writeParcelable(location, flags);
        // writeTypedArray records the length, or -1 for a null array, then each element, so a null
        // colors array comes back as null rather than empty.
        dest.writeTypedArray(colors, flags);
    }

    private Offer(Parcel in) {
        // The id is read first because it was written first, and it must reach super before any
        // field is assigned.
        super(in.readInt());
        productId = in.readInt();
        title = in.readString();
        subTitle = in.readString();
        // readParcelable needs a class loader to resolve the class name that writeParcelable
        // stored ahead of the object's data.
        category = in.readParcelable(Category.class.getClassLoader());
        brand = in.readString();
        price = in.readInt();
        minPrice = in.readInt();
        maxPrice = in.readInt();
        msrp = in.readInt();
        minMsrp = in.readInt();
        maxMsrp = in.readInt();
        description = in.readString();
        maxPerUser = in.readInt();
        returnable = in.readByte() != 0;
        sizeChartUrl = in.readString();
        company = in.readParcelable(Company.class.getClassLoader());
        location = in.readParcelable(Location.class.getClassLoader());
        colors = in.createTypedArray(Color.CREATOR);
    }

    /**
     * Android finds this static field by name to rebuild Offer instances and arrays from a Parcel.
     */
    public static Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel source) {
            return new Offer(source);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };
}
