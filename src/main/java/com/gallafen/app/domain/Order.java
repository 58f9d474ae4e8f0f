/*
 * Holds an order as final fields and moves it through Android Parcels. The fields are int money
 * amounts, promo and coupon texts, a shipping label and fee, a status, two long values, PayPal,
 * billing and shipping details, and arrays of vouchers, reward vouchers and line items.
 * writeToParcel writes the fields in one fixed sequence, and the private Parcel constructor,
 * reached through CREATOR, reads them in that same sequence. msrp is the only nullable number and
 * goes through writeValue/readValue. Nested objects use writeParcelable, and the three arrays use
 * typed arrays rebuilt by Voucher.CREATOR and LineItem.CREATOR.
 */
package com.gallafen.app.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Order extends Entity implements Parcelable {

    public final int credit;
    public final int total;
    public final int totalSurcharge;
    /**
     * Boxed so it can be absent; it is the one numeric field whose null survives parcelling.
     */
    public final Integer msrp;
    public final int taxes;
    public final int voucherDiscount;
    public final int rewardDiscount;
    public final long expirationDate;
    public final String promoMessage;
    public final String promoDiscountLabel;
    public final String promoDiscountAmount;
    public final String couponDiscountAmount;
    public final String couponCodeApplied;
    public final boolean couponCodeMayRemove;
    public final String shippingLabel;
    public final int shippingFee;
    public final String status;
    public final long placedAt;
    public final PaypalAgreement paypalAgreement;
    public final BillingInfo billingInfo;
    public final ShippingInfo shippingInfo;
    public final Voucher[] vouchers;
    public final Voucher[] rewardVouchers;
    public final LineItem[] lineItems;
    
    /**
     * Objects and arrays are stored as given, without copies.
     */
    public Order(int id, int credit, int total, int totalSurcharge, Integer msrp, int taxes, int voucherDiscount, int rewardDiscount, long expirationDate, String promoMessage, String promoDiscountLabel, String promoDiscountAmount, String couponDiscountAmount, String couponCodeApplied, boolean couponCodeMayRemove, String shippingLabel, int shippingFee, String status, long placedAt, PaypalAgreement paypalAgreement, BillingInfo billingInfo, ShippingInfo shippingInfo, Voucher[] vouchers, Voucher[] rewardVouchers, LineItem[] lineItems) {
        super(id);
        this.credit = credit;
        this.total = total;
        this.totalSurcharge = totalSurcharge;
        this.msrp = msrp;
        this.taxes = taxes;
        this.voucherDiscount = voucherDiscount;
        this.rewardDiscount = rewardDiscount;
        this.expirationDate = expirationDate;
        this.promoMessage = promoMessage;
        this.promoDiscountLabel = promoDiscountLabel;
        this.promoDiscountAmount = promoDiscountAmount;
        this.couponDiscountAmount = couponDiscountAmount;
        this.couponCodeApplied = couponCodeApplied;
        this.couponCodeMayRemove = couponCodeMayRemove;
        this.shippingLabel = shippingLabel;
        this.shippingFee = shippingFee;
        this.status = status;
        this.placedAt = placedAt;
        this.paypalAgreement = paypalAgreement;
        this.billingInfo = billingInfo;
        this.shippingInfo = shippingInfo;
        this.vouchers = vouchers;
        this.rewardVouchers = rewardVouchers;
        this.lineItems = lineItems;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes below define the format the Parcel constructor reads; adding, removing or
        // swapping a line here without the matching change there shifts every later field.
        dest.writeInt(id);
        dest.writeInt(credit);
        dest.writeInt(total);
        dest.writeInt(totalSurcharge);
        // writeValue stores a type tag before the value, so a null msrp can be written and read
        // back as null; writeInt would unbox it and throw NullPointerException on null.
        dest.writeValue(msrp);
        dest.writeInt(taxes);
        dest.writeInt(voucherDiscount);
        dest.writeInt(rewardDiscount);
        dest.writeLong(expirationDate);
        dest.writeString(promoMessage);
        dest.writeString(promoDiscountLabel);
        dest.writeString(promoDiscountAmount);
        dest.writeString(couponDiscountAmount);
        dest.writeString(couponCodeApplied);
        // The boolean is encoded as one byte, 1 or 0.
        dest.writeByte(couponCodeMayRemove ? (byte) 1 : (byte) 0);
        dest.writeString(shippingLabel);
        dest.writeInt(shippingFee);
        dest.writeString(status);
        dest.writeLong(placedAt);
        // writeParcelable records the concrete class name before the object's data, or a null
        // marker, so each nested object may be null.
        dest.writeParcelable(paypalAgreement, flags);
        dest.writeParcelable(billingInfo, flags);
        dest.writeParcelable(shippingInfo, 0);
        // Both voucher arrays hold the Voucher type and are told apart only by position, so their
        // write order and read order must match.
        dest.writeTypedArray(vouchers, flags);
        dest.writeTypedArray(rewardVouchers, flags);
        dest.writeTypedArray(lineItems, flags);
    }

    private Order(Parcel in) {
        super(in.readInt());
        credit = in.readInt();
        total = in.readInt();
        totalSurcharge = in.readInt();
        // readValue returns an Object of the type named by the stored tag, hence the cast; a null
        // written earlier comes back as null.
        msrp = (Integer) in.readValue(Integer.class.getClassLoader());
        taxes = in.readInt();
        voucherDiscount = in.readInt();
        rewardDiscount = in.readInt();
        expirationDate = in.readLong();
        promoMessage = in.readString();
        promoDiscountLabel = in.readString();
        promoDiscountAmount = in.readString();
        couponDiscountAmount = in.readString();
        couponCodeApplied = in.readString();
        // Any non-zero byte reads as true.
        couponCodeMayRemove = in.readByte() != 0;
        shippingLabel = in.readString();
        shippingFee = in.readInt();
        status = in.readString();
        placedAt = in.readLong();
        // Each class loader lets readParcelable resolve the class name stored with the nested
        // object.
        paypalAgreement = in.readParcelable(PaypalAgreement.class.getClassLoader());
        billingInfo = in.readParcelable(BillingInfo.class.getClassLoader());
        shippingInfo = in.readParcelable(ShippingInfo.class.getClassLoader());
        // createTypedArray returns null when -1 was written for a null array, otherwise a new
        // array filled through the given creator.
        vouchers = in.createTypedArray(Voucher.CREATOR);
        rewardVouchers = in.createTypedArray(Voucher.CREATOR);
        lineItems = in.createTypedArray(LineItem.CREATOR);
    }

    /**
     * Android finds this static field by name when unparcelling Order objects or arrays.
     */
    public static Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
