/*
 * Renders facility bookings and section headers in a RecyclerView; each booking card shows
 * facility, area and unit, date, time slot, status and payment details. Entries are typed at
 * runtime: a MyBookingsHeader becomes a header, and every other entry becomes a booking card.
 * onBindViewHolder takes the status label, message and colour from BookingStatusHelper. It then
 * picks which controls to show from whether the booking is past, its payment status and its
 * invoice amounts. Cancel, cancel-payment and pay taps look up the entry at the holder's current
 * position and pass it to the listener set through setListener.
 */
package com.app.nobrokerhood.adapters2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.booking.status.BookingStatusHelper;
import com.app.nobrokerhood.facilities.ui.FacilityBookingDoneFragment.BookingPaymentStatus;
import com.app.nobrokerhood.models.FacilityBookingView;
import com.app.nobrokerhood.models.FacilityBookingWrapper;
import com.app.nobrokerhood.models.MyBookingsHeader;
import com.app.nobrokerhood.utilities.DebouncedClickListener;
import com.app.nobrokerhood.utilities.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FacilityBookingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These codes only need to be distinct within this adapter, since RecyclerView keys its holder
     * pools on them.
     */
    private static final int VIEW_TYPE_BOOKING = 564;
    private static final int VIEW_TYPE_HEADER = 837;

    /**
     * Formats epoch milliseconds with English month abbreviations whatever the device locale is.
     */
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);

    /**
     * The adapter's own list, emptied and refilled by setItems.
     */
    private List<FacilityBookingView> items = new ArrayList<>();
    private FacilityBookingListener listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        final FacilityBookingView view = items.get(position);

        // Wrappers are checked first. An entry that is neither a wrapper nor a header also gets
        // the booking type, and the bind then casts it to FacilityBookingWrapper, so the list must
        // hold only wrappers and headers.
        if (view instanceof FacilityBookingWrapper) {
            return VIEW_TYPE_BOOKING;
        } else if (view instanceof MyBookingsHeader) {
            return VIEW_TYPE_HEADER;
        }

        return VIEW_TYPE_BOOKING;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        // Resources such as the currency string and the white colour are resolved against the
        // holder view's context.
        final Context context = viewHolder.itemView.getContext();
        final int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_BOOKING:
                final FacilityViewHolder facilityViewHolder = (FacilityViewHolder) viewHolder;
                final FacilityBookingWrapper wrapper =
                        (FacilityBookingWrapper) items.get(position);

                // Time slot text is the booking's from and to strings joined by a dash, for
                // example "10:00 - 11:00".
                final String time = wrapper.getBooking().getFromTimeString() + " - " + wrapper.getBooking().getToTimeString();
                final long date = wrapper.getBooking().getDate();

                final String dateValue = dateFormat.format(new Date(date));
                final String bookingStatus = wrapper.getBooking().getBookingStatus();
                final String paymentStatus = wrapper.getBooking().getPaymentStatus();
                // Label and message both come from the raw booking status string, which also picks
                // the status text colour further down.
                final String statusText = BookingStatusHelper.labelForStatus(bookingStatus);
                final String messageText = BookingStatusHelper.messageForStatus(bookingStatus);
                final boolean isPastBooking = wrapper.isPastBooking();

                // Location reads as area name then the unit, for example "Tower B, Unit 402".
                final String address = wrapper.getFacility().getArea().getName() + ", " +
                        "Unit " + wrapper.getBooking().getUnit();

                // Visible by default; the state branches below hide it for past, payment-pending
                // and already-invoiced bookings.
                facilityViewHolder.cancelButton.setVisibility(View.VISIBLE);

                String amount = "";
                String totalAmount = "";

                // A missing invoice or an amount of zero gives an empty string, and the state
                // checks below read that as "nothing to pay". For example, amount 0 with total 500
                // gives amount "" and totalAmount as the Rs string, a space and 500.
                if (wrapper.getBooking().getInvoice() == null ||
                        (wrapper.getBooking().getInvoice().getAmount() == 0)) {
                    amount = "";
                } else {
                    amount = context.getString(R.string.Rs) + " " + wrapper.getBooking().getInvoice().getAmount();
                }

                if (wrapper.getBooking().getInvoice() == null ||
                        (wrapper.getBooking().getInvoice().getTotalAmount() == 0)) {
                    totalAmount = "";
                } else {
                    totalAmount = context.getString(R.string.Rs) + " " + wrapper.getBooking().getInvoice().getTotalAmount();
                }

                // Text is written only when there is a value.
                if (!TextUtils.isEmpty(totalAmount)) {
                    facilityViewHolder.amountView.setText(totalAmount);
                }

                if (!TextUtils.isEmpty(amount)) {
                    // The pay string resource is a format pattern that receives the
                    // currency-prefixed amount.
                    facilityViewHolder.payView.setText(String.format(context.getString(R.string.pay), amount));
                }

                // The warning line appears only when the booking carries non-empty pay-within
                // text.
                if (!TextUtils.isEmpty(wrapper.getBooking().getPayWithinWarning())) {
                    facilityViewHolder.paymentMessageView.setText(wrapper.getBooking().getPayWithinWarning());
                    facilityViewHolder.paymentMessageView.setVisibility(View.VISIBLE);
                } else {
                    facilityViewHolder.paymentMessageView.setVisibility(View.GONE);
                }

                // Picks one of five display states in this order: past booking, full payment
                // pending, partial payment pending, a total with no outstanding amount, then
                // anything else. The first match wins, so a past booking whose payment is still
                // pending is shown as past.
                if (isPastBooking) {
                    // Past bookings are faded to 0.8 alpha, lose the cancel button, and show the
                    // status with its message.
                    facilityViewHolder.paymentPendingLayout.setVisibility(View.GONE);
                    facilityViewHolder.cardView.setAlpha(0.8f);
                    facilityViewHolder.cancelButton.setVisibility(View.GONE);
                    facilityViewHolder.statusView.setVisibility(View.VISIBLE);
                    facilityViewHolder.statusMessageView.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(paymentStatus) &&
                        paymentStatus.equalsIgnoreCase(BookingPaymentStatus.PAYMENT_PENDING.name())) {
                    // Full payment pending: the pending layout replaces the status lines, and
                    // cancel-payment is the only cancel control offered. The status string is
                    // compared to the enum constant name ignoring case.
                    facilityViewHolder.paymentPendingLayout.setVisibility(View.VISIBLE);
                    facilityViewHolder.statusView.setVisibility(View.GONE);
                    facilityViewHolder.statusMessageView.setVisibility(View.GONE);
                    facilityViewHolder.cancelButton.setVisibility(View.GONE);
                    facilityViewHolder.payButton.setVisibility(View.GONE);
                    facilityViewHolder.amountView.setVisibility(View.VISIBLE);
                    facilityViewHolder.amountIcon.setVisibility(View.VISIBLE);
                    facilityViewHolder.cancelPaymentButton.setVisibility(View.VISIBLE);

                } else if (!TextUtils.isEmpty(paymentStatus) &&
                        paymentStatus.equalsIgnoreCase(BookingPaymentStatus.PAYMENT_PARTIAL_PENDING.name())) {
                    // Partial payment pending looks the same but offers no cancel control at all.
                    facilityViewHolder.paymentPendingLayout.setVisibility(View.VISIBLE);
                    facilityViewHolder.statusView.setVisibility(View.GONE);
                    facilityViewHolder.statusMessageView.setVisibility(View.GONE);
                    facilityViewHolder.cancelButton.setVisibility(View.GONE);
                    facilityViewHolder.payButton.setVisibility(View.GONE);
                    facilityViewHolder.cancelPaymentButton.setVisibility(View.GONE);
                    facilityViewHolder.amountView.setVisibility(View.VISIBLE);
                    facilityViewHolder.amountIcon.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(totalAmount) && TextUtils.isEmpty(amount)) {
                    // A total with nothing left to pay: the status shows, cancelling is not
                    // offered, and alpha and background are reset in case the recycled holder last
                    // showed a past booking.
                    facilityViewHolder.paymentPendingLayout.setVisibility(View.GONE);
                    facilityViewHolder.statusView.setVisibility(View.VISIBLE);
                    facilityViewHolder.statusMessageView.setVisibility(View.VISIBLE);
                    facilityViewHolder.cancelButton.setVisibility(View.GONE);
                    facilityViewHolder.payButton.setVisibility(View.GONE);
                    facilityViewHolder.cardView.setAlpha(1.0f);
                    facilityViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    facilityViewHolder.amountView.setVisibility(View.VISIBLE);
                    facilityViewHolder.amountIcon.setVisibility(View.VISIBLE);
                } else {
                    // Default state: the status shows, the booking can be cancelled, and the
                    // amount row starts hidden.
                    facilityViewHolder.paymentPendingLayout.setVisibility(View.GONE);
                    facilityViewHolder.statusView.setVisibility(View.VISIBLE);
                    facilityViewHolder.statusMessageView.setVisibility(View.VISIBLE);
                    facilityViewHolder.cancelButton.setVisibility(View.VISIBLE);
                    facilityViewHolder.payButton.setVisibility(View.GONE);
                    facilityViewHolder.cardView.setAlpha(1.0f);
                    facilityViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    facilityViewHolder.amountView.setVisibility(View.GONE);
                    facilityViewHolder.amountIcon.setVisibility(View.GONE);
                }

                // setTextColor treats the returned int as a colour value.
                final int colorId = BookingStatusHelper.colorForStatus(wrapper.getBooking().getBookingStatus());

                facilityViewHolder.nameView.setText(StringUtils.formatText(wrapper.getFacility().getName()));
                facilityViewHolder.locationView.setText(address);
                facilityViewHolder.timeView.setText(time);
                facilityViewHolder.dateView.setText(dateValue);
                facilityViewHolder.statusView.setText(statusText);
                facilityViewHolder.statusMessageView.setText(messageText);
                facilityViewHolder.statusView.setTextColor(colorId);

                // Amount visibility is decided again from the invoice total alone, overriding the
                // state branches. For example, amount 200 with total 500 and no payment status
                // reaches the default branch, which hides the amount, but here it is shown again
                // as the Rs string, a space and 500.
                if (wrapper.getBooking().getInvoice() != null && wrapper.getBooking().getInvoice().getTotalAmount() != 0) {
                    facilityViewHolder.amountView.setVisibility(View.VISIBLE);
                    facilityViewHolder.amountIcon.setVisibility(View.VISIBLE);
                    facilityViewHolder.amountView.setText(String.format("%s %s", context.getString(R.string.Rs), wrapper.getBooking().getInvoice().getTotalAmount()));
                } else {
                    facilityViewHolder.amountView.setVisibility(View.GONE);
                    facilityViewHolder.amountIcon.setVisibility(View.GONE);

                }

                // The placeholder is shown while the facility photo loads and stays in place if
                // the load fails.
                final RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.ic_place_holder)
                        .error(R.drawable.ic_place_holder);

                Glide.with(facilityViewHolder.photoView).load(wrapper.getFacility().getPhoto()).apply(options).into(
                        facilityViewHolder.photoView);

                // The listeners read the holder's layout position at tap time, not the position at
                // bind time, so they report the entry now in that row.
                facilityViewHolder.cancelButton.setOnClickListener(new DebouncedClickListener() {

                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            listener.onCancel((FacilityBookingWrapper) items.get(facilityViewHolder.getLayoutPosition()));
                        }
                    }
                });

                // Cancel-payment also reports through onCancel, so the listener gets the same call
                // from either cancel control.
                facilityViewHolder.cancelPaymentButton.setOnClickListener(new DebouncedClickListener() {

                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            listener.onCancel((FacilityBookingWrapper) items.get(facilityViewHolder.getLayoutPosition()));
                        }
                    }
                });

                // The tappable pay control is payView, wired with a plain OnClickListener unlike
                // the two cancel controls; payButton gets no listener.
                facilityViewHolder.payView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onPay((FacilityBookingWrapper) items.get(facilityViewHolder.getLayoutPosition()));
                        }
                    }
                });

                break;
            case VIEW_TYPE_HEADER:
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
                // The header bind only sets the title text.
                final MyBookingsHeader myBookingsHeader = (MyBookingsHeader) items.get(position);

                headerViewHolder.titleView.setText(myBookingsHeader.getTitle());

                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;

        // Any code other than the booking type falls through to the header layout.
        switch (viewType) {
            case VIEW_TYPE_BOOKING:
                final View facilityView = LayoutInflater.from
                        (parent.getContext()).inflate(R.layout.item_my_facility_booking, parent, false);
                result = new FacilityViewHolder(facilityView);
                break;

            case VIEW_TYPE_HEADER:
            default:
                final View headerView = LayoutInflater.from
                        (parent.getContext()).inflate(R.layout.item_my_booking_header, parent, false);
                result = new HeaderViewHolder(headerView);
        }

        return result;
    }

    /**
     * Copies the entries and redraws the whole list; addAll throws NullPointerException if given
     * null.
     */
    public void setItems(List<FacilityBookingView> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setListener(FacilityBookingListener listener) {
        this.listener = listener;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // The header layout's root view is cast directly, so it must itself be a TextView.
            titleView = (TextView) itemView;
        }
    }

    public class FacilityViewHolder extends RecyclerView.ViewHolder {

        private ImageView amountIcon;
        CardView cardView;
        TextView nameView;
        TextView timeView;
        TextView dateView;
        TextView locationView;
        TextView statusView;
        TextView statusMessageView;
        TextView cancelButton;
        private ImageView photoView;
        TextView payButton;
        TextView payView;
        TextView amountView;
        private View paymentPendingLayout;
        TextView cancelPaymentButton;
        TextView paymentMessageView;

        /**
         * Views are looked up once per holder, so each bind only toggles them and sets their
         * values.
         */
        public FacilityViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv_my_booking);
            nameView = itemView.findViewById(R.id.tv_facility_name);
            timeView = itemView.findViewById(R.id.tv_facility_time);
            dateView = itemView.findViewById(R.id.tv_facility_date);
            locationView = itemView.findViewById(R.id.tv_facility_location);
            statusView = itemView.findViewById(R.id.bookingStatusTextView);
            statusMessageView = itemView.findViewById(R.id.bookingStatusMessageTextView);
            cancelButton = itemView.findViewById(R.id.tv_cancel_button);
            photoView = itemView.findViewById(R.id.imageView3);
            payButton = itemView.findViewById(R.id.tv_pay_button);
            payView = itemView.findViewById(R.id.tv_pay);
            amountView = itemView.findViewById(R.id.tv_amount);
            amountIcon = itemView.findViewById(R.id.iv_amount);
            paymentPendingLayout = itemView.findViewById(R.id.layout_payment_pending);
            cancelPaymentButton = itemView.findViewById(R.id.tv_cancel_button_payment);
            paymentMessageView = itemView.findViewById(R.id.payment_status_message);
        }
    }

    /**
     * onCancel receives taps from both cancel controls, and onPay receives taps on the pay text.
     */
    public interface FacilityBookingListener {
        void onCancel(FacilityBookingWrapper wrapper);

        void onPay(FacilityBookingWrapper wrapper);
    }
}
