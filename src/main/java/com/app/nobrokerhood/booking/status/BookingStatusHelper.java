/*
 * Maps booking status strings to display labels, messages, titles and colors, and also holds small
 * helpers for open or closed state and availability. labelForStatus and messageForStatus switch on
 * the raw string. titleForStatus and colorForStatus first go through getStatusCode, which folds
 * PAYMENT_PARTIAL_PENDING into the payment-pending code and returns -1 for anything it does not
 * match. Every method is static, and the class keeps no state.
 */
package com.app.nobrokerhood.booking.status;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.utilities.AppUtils;

public class BookingStatusHelper {

    /**
     * These internal codes are used only by titleForStatus and colorForStatus. Their numbers mean
     * nothing beyond being distinct from each other.
     */
    private static final int STATUS_PENDING_APPROVAL = 0;
    private static final int STATUS_CANCELLED = 1;
    private static final int STATUS_SUCCESSFULL = 2;
    private static final int STATUS_REJECTED = 3;
    private static final int STATUS_APPROVED = 4;
    private static final int STATUS_COMPLETED = 5;
    private static final int STATUS_PAYMENT_PENDING = 6;

    private static final int STATUS_UNKWOWN = -1;

    /**
     * A null status throws here, because a switch on a null String throws NullPointerException.
     * Strings it does not recognise, including PAYMENT_SUCCESSFULL, return STATUS_UNKWOWN.
     */
    private static int getStatusCode(String status) {
        switch (status) {
            case "PENDING_APPROVAL":
                return STATUS_PENDING_APPROVAL;
            case "CANCELLED":
                return STATUS_CANCELLED;
            case "SUCCESSFULL":
                return STATUS_SUCCESSFULL;
            case "REJECTED":
                return STATUS_REJECTED;
            case "APPROVED":
                return STATUS_APPROVED;
            case "COMPLETED":
                return STATUS_COMPLETED;
            case "PAYMENT_PENDING":
            case "PAYMENT_PARTIAL_PENDING":
                return STATUS_PAYMENT_PENDING;
        }

        return STATUS_UNKWOWN;
    }

    /**
     * Covers a status that getStatusCode does not: PAYMENT_SUCCESSFULL. Unknown statuses give an
     * empty string, and null throws.
     */
    public static String labelForStatus(String status) {

        switch (status) {
            case "PENDING_APPROVAL": {

                return "Pending Approval";
            }
            case "CANCELLED": {

                return "Cancelled";
            }
            case "SUCCESSFULL": {

                return "Confirmed";
            }
            case "PAYMENT_PENDING":
                //fall through, no break intended
            case "PAYMENT_PARTIAL_PENDING": {

                return "Payment Pending";
            }
            case "REJECTED": {

                return "Rejected";
            }
            case "APPROVED": {

                return "Confirmed";
            }
            case "COMPLETED": {
                return "Completed";
            }
            case "PAYMENT_SUCCESSFULL": {

                return "Confirmed";
            }
        }

        return "";
    }

    public static String messageForStatus(String status) {

        // Only PENDING_APPROVAL depends on app state. Commercial societies get a string resource,
        // and all others get a fixed message. Statuses it does not list fall through to the same
        // empty-string result that labelForStatus uses.
        switch (status) {
            case "PENDING_APPROVAL": {

                boolean isOrg = AppUtils.isCurrentSocietyCommercial();

                if(isOrg){
                    return DoorAppController.getInstance().getString(R.string.organization_approval);
                }else{
                    return "Awaiting society approval";
                }
            }
            case "CANCELLED": {

                return "Booking is cancelled";
            }
            case "SUCCESSFULL": {

                return "Booking is confirmed";
            }
            case "PAYMENT_PENDING":
                //fall through, no break intended
            case "PAYMENT_PARTIAL_PENDING": {

                return "Pay now to confirm your booking";
            }
            case "REJECTED": {

                return "Request was rejected";
            }
            case "APPROVED": {

                return "Booking is confirmed";
            }
            case "COMPLETED": {
                return "Booking completed";
            }
            case "PAYMENT_SUCCESSFULL": {

                return "Booking is confirmed";
            }
        }

        return "";
    }

    public static String titleForStatus(String status) {

        // Only three codes have their own title. Everything else falls through to "Booking
        // Successful", including cancelled, rejected and unknown statuses. For example, "REJECTED"
        // becomes code 3, matches no case, and so returns "Booking Successful".
        switch (getStatusCode(status)) {
            case STATUS_PENDING_APPROVAL: {

                return "Booking Pending Approval";
            }
            case STATUS_SUCCESSFULL: {
                return "Booking Successful";
            }
            case STATUS_PAYMENT_PENDING:
                return "Booking Payment Pending";
        }

        return "Booking Successful";
    }

    public static int colorForStatus(String status) {

        // Pending approval and payment pending share one value, and cancelled and rejected share
        // another. Every other code, including -1, gets the default, which is the same value
        // colorForOpenState returns for open. For example, "PAYMENT_PARTIAL_PENDING" becomes code
        // 6 and returns the same value as pending approval.
        switch (getStatusCode(status)) {
            case STATUS_PENDING_APPROVAL: {

                return 0xFFC68218;
            }
            case STATUS_CANCELLED:
                //fall through, no break intended
            case STATUS_REJECTED: {

                return 0xFFE02020;
            }
            case STATUS_PAYMENT_PENDING: {

                return 0xFFC68218;
            }
        }

        return 0xFF28A745;
    }

    public static String textForOpenState(boolean isOpen) {

        if (isOpen) {
            return "Open";
        } else {
            return "Closed";
        }
    }

    /**
     * Returns the same two values as colorForAvailability.
     */
    public static int colorForOpenState(boolean isOpen) {

        if (isOpen) {
            return 0xFF28A745;
        } else {
            return 0xFFE02020;
        }
    }

    public static int colorForAvailability(boolean isAvailable) {

        if (isAvailable) {
            return 0xFF28A745;
        } else {
            return 0xFFE02020;
        }
    }

    public static String textForAvailability(boolean isAvailable) {

        if (isAvailable) {
            return "Available";
        } else {
            return "Not Available";
        }
    }
}
