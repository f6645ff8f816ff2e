/*
 * Builds the maintenance list from three row kinds, chosen by each item's class: a summary row
 * with total dues and a swipeable offers banner, selectable invoice rows, and a static invoice
 * header. Items and offers are set separately, and either setter refreshes the whole list. Offers
 * are only read when the summary row binds, so setting them after the items rebinds the summary
 * with its banner. Invoice rows write their checkbox state back into the Invoice objects before
 * notifying the listener, so the shared list itself holds the current selection.
 */
package com.app.nobrokerhood.adapters3;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.callbacks.MaintenanceItem;
import com.app.nobrokerhood.models.Invoice;
import com.app.nobrokerhood.models.MaintenanceInvoiceHeaderView;
import com.app.nobrokerhood.models.MaintenanceSummary;
import com.app.nobrokerhood.models.Offer;
import com.app.nobrokerhood.utilities.CurrencyFormatter;
import com.app.nobrokerhood.utilities.DebouncedClickListener;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MaintenanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The wildcard type lets the list hold mixed MaintenanceItem subclasses. It is null until
     * setItems is called, and a null list shows no rows.
     */
    private List<? extends MaintenanceItem> items = null;
    /**
     * Only the summary row reads this. A null or empty list hides the banner.
     */
    private List<Offer> offers = null;
    /**
     * Used by the offer, view-invoice and checkbox handlers. The two invoice-row handlers check it
     * for null before calling it.
     */
    private MaintenanceListener listener = null;

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public int getItemViewType(int id) {
        // Codes are 0 for the summary, 1 for an invoice and 2 for the header. Any other class
        // falls back to the summary code.
        if (items.get(id) instanceof MaintenanceSummary) {
            return 0;
        }

        if (items.get(id) instanceof Invoice) {
            return 1;
        }

        if (items.get(id) instanceof MaintenanceInvoiceHeaderView) {
            return 2;
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Header rows (code 2) match no case and bind nothing, because their layout is static.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 0:
                SummaryViewHolder summaryViewHolder = (SummaryViewHolder) holder;
                summaryViewHolder.bind((MaintenanceSummary) items.get(position));
                break;
            case 1:
                SelectableChargeViewHolder selectableChargeViewHolder = (SelectableChargeViewHolder) holder;
                selectableChargeViewHolder.bind((Invoice) items.get(position));
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (type) {
            case 0:
                View summary = inflater.inflate(R.layout.item_maintenance_summary, parent, false);
                // Adds a bottom margin only when the list has exactly one item, for example a list
                // holding just the summary. The margin is set once when the holder is created, and
                // bind never resets it.
                if(items != null && items.size() == 1) {
                    int marginExtra = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.margin_5);

                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) summary.getLayoutParams();
                    margins.setMargins(0, 0, 0, marginExtra);
                }
                return new SummaryViewHolder(summary);
            case 1:
                View charge = inflater.inflate(R.layout.item_maintenance_charge_select, parent, false);
                return new SelectableChargeViewHolder(charge);
            case 2:
                View offer = inflater.inflate(R.layout.item_invoice_header, parent, false);
                return new InvoiceHeaderViewHolder(offer);
        }

        // Reached only for codes other than 0, 1 and 2, which getItemViewType never returns. It
        // inflates the summary layout.
        View charge = inflater.inflate(R.layout.item_maintenance_summary, parent, false);
        return new SummaryViewHolder(charge);
    }

    /**
     * The parameter is List<MaintenanceItem>, while the field accepts a list of any
     * MaintenanceItem subtype.
     */
    public void setItems(List<MaintenanceItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Also triggers a full refresh, so the summary row rebinds and shows or hides the banner to
     * match.
     */
    public void setOffers(List<Offer> offers) {
        this.offers = offers;
        notifyDataSetChanged();
    }

    public void setListener(MaintenanceListener listener) {
        this.listener = listener;
    }

    //region Listener
    public interface MaintenanceListener {

        void onOfferClick(Offer offer);

        void onInvoiceSelected(Invoice invoice);

        void onSelectionChanged();
    }
    //endregion

    //region ViewHolders
    public class SummaryViewHolder extends RecyclerView.ViewHolder {

        TextView totalDuesView;
        DotsIndicator dotsIndicator;
        RelativeLayout bannerLayout;

        ViewPager offersPager;

        public SummaryViewHolder(@NonNull View itemView) {
            super(itemView);

            totalDuesView = itemView.findViewById(R.id.tv_total_dues);

            bannerLayout = itemView.findViewById(R.id.llBanner);

            offersPager = itemView.findViewById(R.id.view_pager_offers);

            dotsIndicator = itemView.findViewById(R.id.dots_indicator);

        }

        void bind(MaintenanceSummary summary) {

            // Passes true as formatRupees's second argument, while invoice rows pass false.
            totalDuesView.setText(CurrencyFormatter.formatRupees(summary.getTotalDues(), true));

            if (offers == null || offers.isEmpty()) {
                bannerLayout.setVisibility(View.GONE);
            } else {
                bannerLayout.setVisibility(View.VISIBLE);
            }

            if (offers != null && !offers.isEmpty()) {
                // Builds a new pager adapter from the current offers on every bind.
                OffersPagerAdapter adapter = new OffersPagerAdapter(offers);

                adapter.setOnOfferClickListener(new Function1<Offer, Unit>() {
                    @Override
                    public Unit invoke(Offer offer) {

                        // An offer with an empty action is not clickable. The tap is dropped, but
                        // Unit is still returned as Function1 requires.
                        if (!TextUtils.isEmpty(offer.getAction())) {
                            listener.onOfferClick(offer);
                        }

                        return Unit.INSTANCE;
                    }
                });

                offersPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // Tints the banner with the selected offer's color. An empty color string
                        // keeps the previous tint. Color.parseColor throws on a string it cannot
                        // parse.
                        if (!TextUtils.isEmpty(offers.get(position).getBackgroundColor())) {

                            bannerLayout.setBackgroundTintList(
                                    ColorStateList.valueOf(Color.parseColor(offers.get(position).getBackgroundColor())));
                        }
                    }
                });

                // Sets the first offer's tint up front, because the listener only reacts when the
                // page changes.
                if (!TextUtils.isEmpty(offers.get(0).getBackgroundColor())) {
                    bannerLayout.setBackgroundTintList(
                            ColorStateList.valueOf(Color.parseColor(offers.get(0).getBackgroundColor())));
                }

                // The pager gets its adapter before the dots indicator is attached to it.
                offersPager.setAdapter(adapter);
                dotsIndicator.setViewPager(offersPager);
            }
        }
    }

    public class InvoiceHeaderViewHolder extends RecyclerView.ViewHolder {

        public InvoiceHeaderViewHolder(@NonNull View item) {
            super(item);
        }
    }

    public class SelectableChargeViewHolder extends RecyclerView.ViewHolder {
        TextView viewInvoiceView;
        TextView typeView;
        TextView valueView;
        TextView dueDateView;
        CheckBox checkBox;

        public SelectableChargeViewHolder(@NonNull View itemView) {
            super(itemView);

            viewInvoiceView = itemView.findViewById(R.id.tv_view_invoice);

            typeView = itemView.findViewById(R.id.tv_charge_type);
            valueView = itemView.findViewById(R.id.tv_charge_value);
            dueDateView = itemView.findViewById(R.id.tv_due_date);

            checkBox = itemView.findViewById(R.id.cb_invoice);

            // Debounced, so a rapid double tap on "view invoice" is reported once. The invoice is
            // looked up by the holder's adapter position at the time of the tap.
            viewInvoiceView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onInvoiceSelected((Invoice) items.get(getAdapterPosition()));
                    }
                }
            });

            // Registered once in the constructor. It stores the new state in the Invoice and then
            // notifies the listener. The setChecked call in bind also fires it whenever the
            // recycled box's state differs from the new invoice's.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    int adapterPosition = getAdapterPosition();

                    ((Invoice) items.get(adapterPosition)).setChecked(isChecked);

                    if (listener != null) {
                        listener.onSelectionChanged();
                    }
                }
            });
        }

        public void bind(Invoice invoice) {

            typeView.setText(invoice.getTitle());
            valueView.setText(CurrencyFormatter.formatRupees(invoice.getAmount(), false));

            // Restores the box from the model, because one holder is reused for different
            // invoices.
            checkBox.setChecked(invoice.isChecked());

            // The Date constructor reads getDueDate as epoch milliseconds. The pattern gives a
            // two-digit day and a short month name, using the device's default locale and time
            // zone.
            Date dueDate = new Date(invoice.getDueDate());

            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
            String dateFormatted = formatter.format(dueDate);

            dueDateView.setText("Due by " + dateFormatted);
        }
    }
}
