/*
 * Holds a product as final fields and moves it through Android Parcels. The fields cover text,
 * category, brand, price and MSRP each with a min and max, a description, a return flag, a size
 * chart link and colors. writeToParcel and the private constructor, reached through CREATOR, must
 * handle these fields in the same sequence.
 */
package com.gallafen.app.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Product extends Entity implements Parcelable {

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
    public final boolean returnable;
    public final String sizeChartUrl;
    public final Color[] colors;

    /**
     * The id goes to Entity, and colors keeps the passed array rather than a copy.
     */
    public Product(int id, String title, String subTitle, Category category, String brand, int price, int minPrice, int maxPrice, int msrp, int minMsrp, int maxMsrp, String description, boolean returnable, String sizeChartUrl, Color[] colors) {
        super(id);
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
        this.returnable = returnable;
        this.sizeChartUrl = sizeChartUrl;
        this.colors = colors;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write below pairs with the read at the same position in the Parcel constructor.
        dest.writeInt(id);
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
        // Stored as a byte, 1 for true and 0 for false.
        dest.writeByte(returnable ? (byte) 1 : (byte) 0);
        dest.writeString(sizeChartUrl);
        // A null colors array is written as length -1 and comes back as null.
        dest.writeTypedArray(colors, flags);
    }

    private Product(Parcel in) {
        // The id is read first because it was written first, and it has to reach super before any
        // field is set.
        super(in.readInt());
        title = in.readString();
        subTitle = in.readString();
        // readParcelable uses this loader to resolve the class name stored with the category.
        category = in.readParcelable(Category.class.getClassLoader());
        brand = in.readString();
        price = in.readInt();
        minPrice = in.readInt();
        maxPrice = in.readInt();
        msrp = in.readInt();
        minMsrp = in.readInt();
        maxMsrp = in.readInt();
        description = in.readString();
        returnable = in.readByte() != 0;
        sizeChartUrl = in.readString();
        colors = in.createTypedArray(Color.CREATOR);
    }

    /**
     * Android looks up this static field by name to unparcel Product instances and arrays.
     */
    public static Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
