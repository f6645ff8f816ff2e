/*
 * Lists a resident's maintenance dues and offers and drives paying them. onCreate builds a
 * MaintenanceDuesPresenter, registers on EventBus and, when the intent carries "invoice_id",
 * starts an order at once. onViewCreated binds the views, sets up the dues adapter and the UPI
 * helper, attaches this fragment as the presenter's OfferView, requests a load and starts polling.
 * The presenter calls back into the OfferView methods, which toggle views, open amount and
 * payment-mode dialogs, or replace frame_maintenance_container with a status, failure,
 * mark-as-paid or invoice fragment on the back stack. A Razorpay checkout ends, on every path, in
 * loadInvoiceDetails for the stored order id. A refresh event only sets a flag, which the next
 * onViewCreated consumes.
 */
package com.app.nobrokerhood.maintenance.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.HybridGenericActivity;
import com.app.nobrokerhood.analytics.TaggedEventSink;
import com.app.nobrokerhood.callbacks.MaintenanceItem;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.maintenance.api.MaintenanceApi;
import com.app.nobrokerhood.models.Invoice;
import com.app.nobrokerhood.models.MaintenanceSummaryRefreshEvent;
import com.app.nobrokerhood.models.Offer;
import com.app.nobrokerhood.models.RazorPayInitiateResponse;
import com.app.nobrokerhood.models.ResidentApartment;
import com.app.nobrokerhood.models.SocietyFeatureEnum;
import com.app.nobrokerhood.models.TransactionDetails;
import com.app.nobrokerhood.payment.PaymentGateway;
import com.app.nobrokerhood.adapters3.MaintenanceAdapter;
import com.app.nobrokerhood.abcode.bill.InvoiceListHelper;
import com.app.nobrokerhood.abcode.bill.MaintenanceDuesPresenter;
import com.app.nobrokerhood.payment.listeners.OfferView;
import com.app.nobrokerhood.payment.listeners.PaymentPresenter;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.DebouncedClickListener;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.PaytmPayment;
import com.app.nobrokerhood.utilities.RazorPayPaymentActivity;
import com.app.nobrokerhood.utilities.RazorPaySdkActivity;
import com.app.nobrokerhood.utilities.UpiPaymentHelper;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.razorpay.PaymentData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MaintenanceSummaryFragment extends BaseFragment implements OfferView, UpiPaymentHelper.UpiPaymentListener {
    private RecyclerView                  duesList;

    private LinearLayout payLayout;
    private TextView payAdvanceText, payDueText;
    private TextView                      retryText;
    private TextView                      havePaidText;
    private View                          noDuesPlaceholder;
    private View                          failureView;
    private PaymentPresenter presenter;
    /**
     * Created in onCreate; null before that, which the onDestroy and onDestroyView guards account
     * for.
     */
    private ProgressDialog2               progressDialog         = null;
    /**
     * Set by refreshEvent, possibly while this fragment sits on the back stack without a view. The
     * next onViewCreated passes it to the presenter and then clears it.
     */
    private boolean                       reloadRequired         = false;
    private String                        apartmentId            = null;
    private TaggedEventSink               tracker                = new TaggedEventSink();
    private UpiPaymentHelper              paymentHelper;
    private MaintenanceAdapter            adapter;
    /**
     * Holds the Razorpay order id from startRazorpayCheckout, so each result path (activity result
     * or SDK callback) reloads details for that same order. Empty until a checkout starts.
     */
    private String                        lastOrderId            = "";
    private String                        societyId;

    /**
     * Filled from the intent extra "invoice_id" in onCreate; stays empty when that extra is
     * missing.
     */
    private String                        invoiceId              = "";

    private void showAdvanceAmountDialog() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        // Not cancelable, so back press and outside taps are ignored and only the cross image
        // closes the sheet.
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setContentView(R.layout.dialog_advance_amount);

        // ivCross is dereferenced unchecked, so if the id is not in
        // dialog_advance_amount the app crashes.
        ImageView ivCross = (ImageView) bottomSheetDialog.findViewById(R.id.cross_image_view);
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Asks for an amount up to dueAmount first. For the RAZOR_PAY_HDFC gateway with mode 1, the
     * chosen amount goes straight to presenter.loadInvoices. Any other gateway or mode opens the
     * payment-choice dialog with that amount and the existing fee.
     */
    private void showPaymentModeDialog(final float dueAmount, final float convenienceFees,
                                       final String gateway, final int mode) {
        PartialAmountDialog amountSelectionDialog = new PartialAmountDialog(getActivity(), dueAmount);
        amountSelectionDialog.setListener(new PartialAmountDialog.AmountSelectionListener() {
            @Override
            public void onAmountSelected(float amount, String invoiceId) {
                if (PaymentGateway.RAZOR_PAY_HDFC.name().equals(gateway) && mode == 1) {

                    // The amount is passed as a decimal string, for example 1200f becomes
                    // "1200.0". The second argument is null.
                    presenter.loadInvoices(invoiceId, null, "" + amount);
                } else {
                    showPaymentChoice(amount, convenienceFees, invoiceId);
                }
            }
        });
        amountSelectionDialog.show(getActivity().getSupportFragmentManager(), "payment mode");
    }

    /**
     * UPI goes to presenter.openInvoice. Every other method goes to checkPaymentStatus with an
     * empty first argument and the invoice id.
     */
    private void showPaymentChoice(final float amount, final float convenienceFees,
                               final String invoiceId) {
        PaymentModeDialog paymentModeDialog = new PaymentModeDialog(getActivity(), amount);
        paymentModeDialog.setListener(new PaymentModeDialog.PaymentMethodListener() {
            @Override
            public void onPaymentMethodSelected(PaymentModeDialog.PaymentMethod method) {
                if (method == PaymentModeDialog.PaymentMethod.UPI) {
                    presenter.openInvoice(invoiceId);
                } else {
                    presenter.checkPaymentStatus("", invoiceId);
                }
            }
        });

        // Fires on every dismissal, so the cancel event is logged whether or not a method was
        // chosen.
        paymentModeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tracker.log("PayCancelButton");
            }
        });
        paymentModeDialog.show();
    }

    public static MaintenanceSummaryFragment newInstance(String societyName) {
        Bundle bundle = new Bundle();
        bundle.putString("title", societyName);
        MaintenanceSummaryFragment fragment = new MaintenanceSummaryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }





    private void setupDuesList(View view) {
        // Starts empty; the presenter fills it later through showDocuments, which is why the
        // adapter must exist before the presenter is attached.
        List<MaintenanceItem> items = new ArrayList<>();
        adapter = new MaintenanceAdapter();
        adapter.setItems(items);
        getResources().getDimensionPixelOffset(R.dimen.margin_16);
        duesList = (RecyclerView) view.findViewById(R.id.rv_maintenance);
        duesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        duesList.setAdapter(adapter);
        adapter.setListener(new MaintenanceAdapter.MaintenanceListener() {
            @Override public void onInvoiceSelected(Invoice invoice) {
                tracker.log("ViewInvoice");
                // Selecting an invoice starts an order for it in this fragment's society.
                presenter.createOrder(invoice.getId(), societyId);
            }

            @Override public void onSelectionChanged() {
                // Any change in selection stops the presenter's status polling started in
                // onViewCreated.
                presenter.stopPolling();
            }

            @Override public void onOfferClick(Offer offer) {
                new TaggedEventSink("Offer").log("OfferTnC");
                // Only the action type "web" opens in a Chrome tab. Every other type, including an
                // unknown one, goes to HybridGenericActivity.
                switch (offer.getActionType()) {
                    case "web":
                        AppUtils.getInstance().openInChromeTab(getActivity(),0, offer.getAction());
                        break;
                    default:
                        HybridGenericActivity.openFromActivity(requireActivity(), offer.getAction());
                        break;
                }
            }
        });

    }

    private void setupPaymentHelper() {
        // The fragment is both the helper's host and its listener. The helper's results arrive
        // only because onActivityResult forwards them.
        paymentHelper = new UpiPaymentHelper(this);
        paymentHelper.setListener(this);
    }

    private void bindViews(View view) {
        LinearLayout llDues= (LinearLayout) view.findViewById(R.id.ll_dues_listing);
        FrameLayout    flPay      = (FrameLayout)    view.findViewById(R.id.fl_footer);
        failureView = view.findViewById(R.id.failure_view);
        retryText = (TextView) view.findViewById(R.id.tv_retry);
        havePaidText = (TextView) view.findViewById(R.id.tv_have_paid);
        payDueText= (TextView) view.findViewById(R.id.tv_pay_due_amount);
        noDuesPlaceholder = view.findViewById(R.id.view_no_dues_placeholder);
        payLayout=(LinearLayout) view.findViewById(R.id.ll_pay_view);
        payAdvanceText = (TextView) view.findViewById(R.id.tv_pay_advance_amount);
        ResidentApartment residentApartment = AppUtils.getInstance().resolveSelectedApartment();
        // Visibility is gated by the feature flags only for societies whose type is "CLUB",
        // compared case-insensitively. For other types the layout's own visibility stands. The
        // chain assumes getSociety() is non-null.
        if (residentApartment != null && residentApartment.getSociety().getSocietyType() != null && residentApartment.getSociety().getSocietyType().equalsIgnoreCase("CLUB")) {
            // When a flag is absent it is read as false, so the button stays visible.
            if (AppUtils.isFeatureEnabled(SocietyFeatureEnum.DISABLE_OFFLINE_PAYMENT.name(), false)) {
                havePaidText.setVisibility(View.GONE);
            } else {
                havePaidText.setVisibility(View.VISIBLE);
            }
            if (AppUtils.isFeatureEnabled(SocietyFeatureEnum.DISABLE_ONLINE_PAYMENT.name(), false)) {
                payDueText.setVisibility(View.GONE);
            } else {
                payDueText.setVisibility(View.VISIBLE);
            }
        }
        havePaidText.setOnClickListener(new DebouncedClickListener() {
            @Override public void onDebouncedClick(View v) {

                tracker.log("IHavePaid");
                // The tap is passed to the presenter's retryPayment as is; this fragment does
                // nothing else with it.
                presenter.retryPayment();
            }
        });
        payDueText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                presenter.cancelPayment(societyId);
            }
        });

        payAdvanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvanceAmountDialog();
            }
        });


        retryText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing true forces the same reload that onViewCreated triggers when
                        // reloadRequired is set.
                        presenter.onPaymentResult(true, societyId, apartmentId);
                    }
                });
    }


    @Override
    public void hideOffers() {
        // Hides only the no-dues placeholder; showOfferDetails is what shows it again.
        noDuesPlaceholder.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(String message) {
        // Reuses the single progress dialog, replacing its text with the given message.
        progressDialog.setMessage(message);

        progressDialog.show();
    }

    @Override
    public void showNoOffers() {
        havePaidText.setEnabled(true);
    }

    @Override
    public void showOfferMessage(String message) {
        payDueText.setText(message);
    }

    @Override
    public void showTransactionDetails(TransactionDetails details) {
        // Added to the back stack, so going back returns here. This fragment's view is then
        // recreated, and onViewCreated reloads if a refresh event arrived in the meantime.
        MaintenancePaymentStatusFragment succesFragment = MaintenancePaymentStatusFragment.newInstance(details);
        FragmentTransaction         transaction     = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_maintenance_container, succesFragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    @Override
    public void showPaymentDetails(TransactionDetails details) {
        PaymentFailedFragment succesFragment = PaymentFailedFragment.newInstance(details);
        FragmentTransaction         transaction     = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_maintenance_container, succesFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void showOfferAccepted() {
        payDueText.setEnabled(true);
    }

    @Override
    public void onLaunchFailed() {
        AppUtils.getInstance().showToast("No UPI app is available to make this payment", getActivity());
    }

    @Override
    public void onResponseMissing() {
        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), getActivity());
    }

    @Override
    public void showOfferRejected() {
        havePaidText.setEnabled(false);
    }

    @Override
    public void showInvoices(List<Invoice> invoices) {
        // Copied into an ArrayList because that is what MarkAsPaidFragment.newInstance takes.
        ArrayList<Invoice> invoices1           = new ArrayList<>(invoices);
        MarkAsPaidFragment    markAsPaidFragment = MarkAsPaidFragment.newInstance(invoices1);
        FragmentTransaction   transaction        = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_maintenance_container, markAsPaidFragment);
        // The back-stack entry is named by the class's simple name, so it can be popped by that
        // name.
        transaction.addToBackStack(MarkAsPaidFragment.class.getSimpleName());
        transaction.commit();
    }

    @Override
    public void showDocuments(List<MaintenanceItem> documents) {
        // Replaces the adapter's rows with the presenter's list; offers are set separately through
        // showOffers.
        adapter.setItems(documents);

    }

    @Override
    public void showOffers(List<Offer> offers) {
        adapter.setOffers(offers);
    }

    @Override
    public void onPaymentSubmitted(String transactionId, String checkNumber, String bankName,
                                   String chequeDate) {
        // onPaymentSubmitted, onPaymentFailed and onPaymentSuccess all forward the same four
        // values to payInvoice, so this fragment draws no distinction between them.
        presenter.payInvoice(transactionId, checkNumber, bankName, chequeDate);
    }

    @Override
    public void onPaymentFailed(String transactionId, String checkNumber, String bankName, String chequeDate) {
        presenter.payInvoice(transactionId, checkNumber, bankName, chequeDate);
    }

    @Override
    public void showPaymentBreakdown(float dueAmount, float convenienceFees, String gateway, int partialPayMode) {

        showPaymentModeDialog(dueAmount, convenienceFees, gateway, partialPayMode);

    }

    @Override
    public void onPaymentSuccess(String transactionId, String checkNumber, String bankName, String chequeDate) {
        presenter.payInvoice(transactionId, checkNumber, bankName, chequeDate);
    }

    @Override
    public void showError(String message) {
        AppUtils.getInstance().showToast(message, getActivity());
    }

    @Override
    public void showAmount(final float dueAmount, final float convenienceFees, final String invoiceId) {
        // Skips the amount dialog and goes straight to the payment choice with the full due
        // amount.
        showPaymentChoice(dueAmount, convenienceFees, invoiceId);
    }

    @Override
    public void showProgress() {
        Logger.debug("MaintenanceSummaryFragm", "showProgress: ");
        progressDialog.setMessage("Please wait...");

        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        Logger.debug("MaintenanceSummaryFragm", "hideProgress: ");
        progressDialog.dismiss();
    }

    @Override
    public void showOfferLoading() {
        // Hides the whole pay footer; showOfferDialog shows it again.
        payLayout.setVisibility(View.GONE);

    }

    @Override
    public void hideOfferLoading() {
        payAdvanceText.setVisibility(View.GONE);

    }

    @Override
    public void showEmptyState() {
        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), getActivity());
    }

    @Override
    public void showOfferDialog() {
        payLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void dismissOfferDialog() {
        // dismissOfferDialog and refreshOffers toggle the dues list between visible and gone.
        duesList.setVisibility(View.VISIBLE);

    }

    @Override
    public void applyOfferToInvoice(Invoice invoice, float offer) {
        // Opens the invoice screen with the offer value passed as a fee and the flag set to true,
        // on the back stack.
        InvoiceFragment  invoiceFragment = InvoiceFragment.newInstanceWithFee(invoice, true, offer);
        FragmentTransaction transaction     = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_maintenance_container, invoiceFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void refreshOffers() {
        duesList.setVisibility(View.GONE);

    }

    @Override
    public void hideEmptyState() {
        // Shows the failure view; showOfferCount hides it.
        failureView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the UPI helper first, whatever its request code.
        paymentHelper.onActivityResult(requestCode, resultCode, data);
        // 23445 is the request code startRazorpayCheckout uses for RazorPayPaymentActivity. The
        // result code is not checked; the reload decides what is shown.
        if (requestCode == 23445) {
            //For RazorPay Check
            String societyId = AppUtils.getInstance().getSelectedSocietyId(getActivity());

            // The society id comes from AppUtils here, and the local variable hides the societyId
            // field read from the intent.
            presenter.loadInvoiceDetails(societyId, lastOrderId);
        }


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MaintenanceDuesPresenter(new MaintenanceApi(),
                new InvoiceListHelper(),
                new PaytmPayment(getActivity()),
                new TaggedEventSink());
        // Paired with the unregister in onDestroy, not onDestroyView, so refresh events still
        // reach a fragment on the back stack.
        EventBus.getDefault().register(this);
        progressDialog = new ProgressDialog2(getActivity(), "Please wait...");
        societyId = getActivity().getIntent().getStringExtra("societyId");
        apartmentId = getActivity().getIntent().getStringExtra("apartmentId");
        if (getArguments() != null) {
            getArguments().getString("title");

            // createOrder runs here, before onViewCreated attaches the view to the presenter. It
            // is also skipped entirely when the fragment has no arguments.
            if (getActivity().getIntent().hasExtra("invoice_id")) {
                invoiceId = getActivity().getIntent().getStringExtra("invoice_id");

                presenter.createOrder(invoiceId, societyId);
            }

        }
    }

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.debug("MaintenanceSummaryFragm", "onCreateView: ");
        return inflater.inflate(R.layout.fragment_maintenance_summary, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("MaintenanceSummaryFragm", "onDestroy: ");
        // Done after super.onDestroy; it ends the registration made in onCreate.
        EventBus.getDefault().unregister(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        Logger.debug("MaintenanceSummaryFragm", "onDestroyView: ");
        super.onDestroyView();
        // Dismisses only a dialog that is showing, then detaches, pairing with attachOfferView in
        // onViewCreated.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        presenter.detachView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: views and the adapter must exist before the presenter is attached and
        // asked to load, because the load's callbacks write to them.
        bindViews(view);
        setupDuesList(view);
        setupPaymentHelper();
        presenter.attachOfferView(this);

        presenter.onPaymentResult(reloadRequired, societyId, apartmentId);
        presenter.pollPaymentStatus();
        // Cleared after use, so a later view recreation forces a reload only if a new refresh
        // event arrives.
        reloadRequired = false;
    }

    @Override
    public void showOfferCount() {
        failureView.setVisibility(View.GONE);

    }

    @Override
    public void showOfferDetails() {
        noDuesPlaceholder.setVisibility(View.VISIBLE);

    }

    @Override
    public void showOfferTerms() {
        payDueText.setEnabled(false);
        payDueText.setText("Select invoice & Pay");

    }

    @Subscribe
    public void refreshEvent(MaintenanceSummaryRefreshEvent event) {
        Logger.debug("MaintenanceSummaryFragm", "refreshEvent: ");
        reloadRequired = true;
    }

    @Override
    public void showPaymentSuccess() {

    }

    @Override
    public void showPaymentResult(String upiUrl, String invoiceId, String modeOfPayment) {
        // The UPI helper launches the payment. Its outcome comes back through onActivityResult and
        // the UpiPaymentListener callbacks above.
        paymentHelper.startPayment(upiUrl, invoiceId, modeOfPayment);
    }

    @Override
    public void startRazorpayCheckout(RazorPayInitiateResponse.RazorPayOrder orderId, RazorPayInitiateResponse.ExtraFields extraFields, boolean srpEnabled) {
        // Stored before branching, so both the activity-result path and the SDK callbacks reload
        // the same order.
        this.lastOrderId = orderId.getId();
        // When srpEnabled, checkout runs in RazorPayPaymentActivity, started for result with the
        // order and extra fields as extras. Otherwise the SDK checkout reports through the
        // callback below.
        if (srpEnabled) {
            final Intent razorPayIntent = new Intent(getContext(), RazorPayPaymentActivity.class);
            razorPayIntent.putExtra("extra.razorpayorder", orderId);
            razorPayIntent.putExtra("extra.extra_fields", extraFields);
            startActivityForResult(razorPayIntent, 23445);
        } else {
            RazorPaySdkActivity.startCheckout(getActivity(), lastOrderId, orderId, new RazorPaySdkActivity.RazorPayCallback() {

                @Override
                public void onPaymentError(int errorCode, String response, PaymentData paymentData) {
                    String societyId = AppUtils.getInstance().getSelectedSocietyId(getActivity());
                    presenter.loadInvoiceDetails(societyId, lastOrderId);
                }

                @Override
                public void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData) {
                    String societyId = AppUtils.getInstance().getSelectedSocietyId(getActivity());
                    presenter.loadInvoiceDetails(societyId, lastOrderId);
                }
            });
        }
    }
}
