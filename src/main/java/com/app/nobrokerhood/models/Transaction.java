/*
 * Holds one payment transaction record, with its amount, dates, gateway details, society and
 * apartment, as plain getters and setters. It also passes the record between Android components
 * through Parcel. writeToParcel and the Parcel constructor must handle the fields in exactly the
 * same order, because a Parcel is read back as a raw sequence. The nested PaymentMode and
 * PaymentStatus types each hold a value/enumValue string pair and are written inside the parent
 * with writeParcelable.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Transaction implements Parcelable {

    /**
     * Kept as a float and written with writeFloat, so any fractional precision beyond float is
     * lost both here and in the parcel.
     */
    private float amount;
    private String approvalDate;
    private boolean canViewReceipt;
    private String description;
    private String gatewayReferenceId;
    private String id;
    private boolean onlinePayment;
    private String paymentGateway;
    private PaymentMode paymentMode;
    private PaymentStatus paymentStatus;
    private Society society;
    private Apartment apartment;
    private String transactionDate;
    private String transactionNumber;

    /**
     * Leaves every reference field null and every primitive at 0 or false until the setters fill
     * them.
     */
    public Transaction() { }



    public float getAmount() {
        return amount;
    }

    public Apartment getApartment() {
        return apartment;
    }

    public String getApprovalDate() {
        return approvalDate;
    }

    public String getDescription() {
        return description;
    }

    public String getGatewayReferenceId() {
        return gatewayReferenceId;
    }

    public String getId() {
        return id;
    }

    public String getPaymentGateway() {
        return paymentGateway;
    }

    public PaymentMode getPaymentMode() {
        return paymentMode;
    }

    public PaymentStatus getPaymentStatus() {
        return paymentStatus;
    }

    public Society getSociety() {
        return society;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public boolean isCanViewReceipt() {
        return canViewReceipt;
    }

    public boolean isOnlinePayment() {
        return onlinePayment;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setApartment(Apartment apartment) {
        this.apartment = apartment;
    }

    public void setApprovalDate(String approvalDate) {
        this.approvalDate = approvalDate;
    }

    public void setCanViewReceipt(boolean canViewReceipt) {
        this.canViewReceipt = canViewReceipt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGatewayReferenceId(String gatewayReferenceId) {
        this.gatewayReferenceId = gatewayReferenceId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOnlinePayment(boolean onlinePayment) {
        this.onlinePayment = onlinePayment;
    }

    public void setPaymentGateway(String paymentGateway) {
        this.paymentGateway = paymentGateway;
    }

    public void setPaymentMode(PaymentMode paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setPaymentStatus(PaymentStatus paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setSociety(Society society) {
        this.society = society;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setTransactionNumber(String transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    // Parcelable Implementation - Start
    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        // The framework calls this to rebuild a Transaction from a Parcel, and it hands off to the
        // protected Parcel constructor.
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            // Returns an array of the requested length with every slot null, as Creator requires.
            return new Transaction[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format: id, number, date, status, mode, gateway,
        // reference, description, amount, society, apartment, receipt flag, approval date, online
        // flag. Adding or moving a field means changing the constructor below in the same way.
        dest.writeString(this.id);
        dest.writeString(this.transactionNumber);
        dest.writeString(this.transactionDate);
        // writeParcelable writes the class name before the contents and writes a null marker for a
        // null field, so a missing status or mode comes back as null.
        dest.writeParcelable(this.paymentStatus, flags);
        dest.writeParcelable(this.paymentMode, flags);
        dest.writeString(this.paymentGateway);
        dest.writeString(this.gatewayReferenceId);
        dest.writeString(this.description);
        dest.writeFloat(this.amount);
        dest.writeParcelable(this.society, flags);
        dest.writeParcelable(this.apartment, flags);
        // Booleans go out as int 1 or 0, and the constructor treats only 1 as true.
        dest.writeInt(this.canViewReceipt ? 1 : 0);
        dest.writeString(this.approvalDate);
        dest.writeInt(this.onlinePayment ? 1 : 0);
    }

    /**
     * Reads each field in the order writeToParcel wrote it. A mismatch would shift every following
     * read onto the wrong bytes.
     */
    protected Transaction(Parcel in) {
        this.id = in.readString();
        this.transactionNumber = in.readString();
        this.transactionDate = in.readString();
        // The class loader passed here is used to resolve the nested Parcelable's class name,
        // which writeParcelable stored in the stream.
        this.paymentStatus = in.readParcelable(PaymentStatus.class.getClassLoader());
        this.paymentMode = in.readParcelable(PaymentMode.class.getClassLoader());
        this.paymentGateway = in.readString();
        this.gatewayReferenceId = in.readString();
        this.description = in.readString();
        this.amount = in.readFloat();
        this.society = in.readParcelable(Society.class.getClassLoader());
        this.apartment = in.readParcelable(Apartment.class.getClassLoader());
        // Any stored int other than 1 becomes false.
        this.canViewReceipt = in.readInt() == 1;
        this.approvalDate = in.readString();
        this.onlinePayment = in.readInt() == 1;
    }
    // Parcelable Implementation - End


    // PaymentMode Class
    public static class PaymentMode implements Parcelable {

        /**
         * Display text of the mode, also returned by toString.
         */
        private String value;
        /**
         * Second string carried with the display value and written after it in the parcel.
         */
        private String enumValue;

        /**
         * The only public constructor, so both strings are supplied up front, unlike
         * PaymentStatus.
         */
        public PaymentMode(String value, String enumValue) {
            this.value = value;
            this.enumValue = enumValue;
        }

        public String getEnumValue() {
            return enumValue;
        }

        public String getValue() {
            return value;
        }

        public void setEnumValue(String enumValue) {
            this.enumValue = enumValue;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Returns the display value, which is null if it was never set, so string
            // concatenation shows "null".
            return value;
        }

        // Parcelable Implementation - Start
        public static final Creator<PaymentMode> CREATOR = new Creator<PaymentMode>() {
            @Override
            public PaymentMode createFromParcel(Parcel in) {
                return new PaymentMode(in);
            }

            @Override
            public PaymentMode[] newArray(int size) {
                return new PaymentMode[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // value then enumValue; the Parcel constructor reads them in this same order.
            dest.writeString(this.value);
            dest.writeString(this.enumValue);
        }

        protected PaymentMode(Parcel in) {
            this.value = in.readString();
            this.enumValue = in.readString();
        }
        // Parcelable Implementation - End
    }


    // PaymentStatus Class
    public static class PaymentStatus implements Parcelable {

        /**
         * Same value/enumValue layout and parcel format as PaymentMode, but with a no-arg
         * constructor and no toString override.
         */
        private String value;
        private String enumValue;

        public PaymentStatus() { }

        public String getEnumValue() {
            return enumValue;
        }

        public String getValue() {
            return value;
        }

        public void setEnumValue(String enumValue) {
            this.enumValue = enumValue;
        }

        public void setValue(String value) {
            this.value = value;
        }

        // Parcelable Implementation - Start
        public static final Creator<PaymentStatus> CREATOR = new Creator<PaymentStatus>() {
            @Override
            public PaymentStatus createFromParcel(Parcel in) {
                return new PaymentStatus(in);
            }

            @Override
            public PaymentStatus[] newArray(int size) {
                return new PaymentStatus[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order must match the Parcel constructor: value first, then enumValue.
            dest.writeString(this.value);
            dest.writeString(this.enumValue);
        }

        protected PaymentStatus(Parcel in) {
            this.value = in.readString();
            this.enumValue = in.readString();
        }
        // Parcelable Implementation - End
    }

}
