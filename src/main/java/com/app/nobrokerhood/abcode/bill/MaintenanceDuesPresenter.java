/*
 * Drives the maintenance dues screens: a status view fed by a dues count, and an offer view fed by
 * the invoice list, bank offers and invoice details. It keeps the last built invoice list and the
 * processing fee in fields inherited from its parent presenter. onPaymentResult can redraw from
 * that list, and stopPolling and the pay prompt read the checked invoices from it through the
 * InvoiceListHelper. Each API callback reads the view fields again when it runs, so detaching a
 * view stops the view updates without cancelling the request. One constructor wires the parent for
 * the payment path, while the other sets only the API client and the status view.
 */
package com.app.nobrokerhood.abcode.bill;

import com.app.nobrokerhood.payment.listeners.InvoiceView;
import com.app.nobrokerhood.payment.listeners.OfferView;
import com.app.nobrokerhood.payment.listeners.PaymentPresenter;
import com.app.nobrokerhood.payment.listeners.StatusView;
import com.app.nobrokerhood.analytics.EventSink;
import com.app.nobrokerhood.callbacks.MaintenanceItem;
import com.app.nobrokerhood.maintenance.api.MaintenanceApi;
import com.app.nobrokerhood.models.BankOffersResponse;
import com.app.nobrokerhood.models.Invoice;
import com.app.nobrokerhood.models.MaintenanceDuesWrapper;
import com.app.nobrokerhood.models.MaintenanceInvoiceDetailsWrapper;
import com.app.nobrokerhood.models.Offer;
import com.app.nobrokerhood.utilities.CurrencyFormatter;
import com.app.nobrokerhood.utilities.PaytmPayment;

import java.util.ArrayList;
import java.util.List;

public class MaintenanceDuesPresenter extends MaintenancePaymentPresenter implements PaymentPresenter {

    /**
     * Status view used only by loadDues; set by the second constructor and cleared by
     * detachDuesView.
     */
    private StatusView duesView;
    /**
     * Set by attachOfferView and cleared by detachView. It is assigned to InvoiceView locals, so
     * OfferView is a subtype of InvoiceView.
     */
    private OfferView invoiceView;

    public MaintenanceDuesPresenter(MaintenanceApi apiClient, InvoiceListHelper invoiceFilter, PaytmPayment payment, EventSink trackerHelper) {
        super(apiClient, invoiceFilter, payment, trackerHelper);
    }

    /**
     * Sets only apiClient and the status view. loadDues needs nothing else, while the methods that
     * use invoiceFilter go with the other constructor.
     */
    public MaintenanceDuesPresenter(MaintenanceApi apiClient, StatusView view) {
        super();
        this.apiClient = apiClient;
        duesView = view;
    }

    public void detachDuesView() {
        duesView = null;
    }

    /**
     * Returns at once when no status view is attached, so no request is made.
     */
    public void loadDues(final String societyId, final String flatId) {
        if (duesView == null) {
            return;
        }

        // Same three calls as the failure and bad-response paths, so the view starts in the state
        // it falls back to when no count is available.
        duesView.showOffline();
        duesView.hideRetry();
        duesView.showLoading();

        apiClient.fetchDues(societyId, flatId, new MaintenanceApi.ApiCallback<MaintenanceDuesWrapper>() {
            @Override
            public void onSuccess(MaintenanceDuesWrapper wrapper) {
                if (duesView == null) {
                    return;
                }

                if(wrapper == null) {
                    duesView.showOffline();
                    duesView.hideRetry();
                    duesView.showLoading();
                    return;
                }

                // A status other than 1, or a missing data object, is treated like a failure.
                if (wrapper.getSts() != 1 || wrapper.getData() == null) {
                    duesView.showOffline();
                    duesView.hideRetry();
                    duesView.showLoading();
                    return;
                }

                int count = wrapper.getData().getTotalCount();
                // A non-zero count is shown as toast text (a count of 3 shows "3") and switches
                // the view to content hidden with retry shown. A count of zero goes back to the
                // starting state.
                if (count != 0) {
                    duesView.showToast(String.valueOf(count));
                    duesView.hideContent();
                    duesView.showRetry();
                    duesView.showLoading();
                } else {
                    duesView.hideRetry();
                    duesView.showOffline();
                    duesView.showLoading();
                }
            }

            @Override
            public void onFailure() {
                if (duesView == null) {
                    return;
                }

                duesView.showOffline();
                duesView.hideRetry();
                duesView.showLoading();
            }
        });
    }

    @Override
    public void detachView() {
        // Clears the parent's view as well as the offer view.
        super.detachView();

        invoiceView = null;
    }

    @Override
    public void onPaymentResult(boolean success, String societyId, String flatId) {
        // The offer area is reset on every call, whichever branch follows.
        if (invoiceView != null) {
            invoiceView.refreshOffers();
            invoiceView.showOfferCount();
            invoiceView.showOfferLoading();
            invoiceView.hideOffers();
            invoiceView.hideOfferLoading();
        }

        // Reuse the already loaded list unless a reload is requested
        if (invoices != null && !success) {
            if (invoiceView == null) {
                return;
            }

            invoiceView.showDocuments(invoices);

            // A size of 1 means the list holds only the summary row, because buildSummaryList adds
            // the header and invoices only when there are some. In that case the offer dialog
            // gives way to the offer details.
            if (invoices.size() == 1) {
                invoiceView.dismissOfferDialog();
                invoiceView.showOfferDetails();
            } else {
                invoiceView.dismissOfferDialog();
                invoiceView.showOfferDialog();

                // With checked invoices of 100 and 250, the message reads "Pay " followed by 350
                // as formatted by CurrencyFormatter. With none checked, the prompt asks the user
                // to select one.
                float amount = invoiceFilter.sumCheckedAmount(invoices);

                if (invoiceFilter.hasCheckedInvoice(invoices)) {
                    invoiceView.showNoOffers();
                    invoiceView.showOfferAccepted();
                    invoiceView.showOfferMessage("Pay " + CurrencyFormatter.formatRupees(amount, true));
                } else {
                    invoiceView.showOfferRejected();
                    invoiceView.showOfferTerms();
                    invoiceView.showOfferMessage("Select invoice & Pay");
                }
            }

        } else {
            // This local copy is used only for the progress call; the callbacks below read
            // invoiceView afresh.
            InvoiceView view = invoiceView;
            if (view != null) {
                view.showProgress();
            }

            apiClient.fetchInvoices(societyId, flatId, new MaintenanceApi.ApiCallback<MaintenanceDuesWrapper>() {

                @Override
                public void onSuccess(MaintenanceDuesWrapper wrapper) {
                    if (invoiceView != null) {
                        invoiceView.hideProgress();
                    }

                    if(wrapper == null) {
                        if (invoiceView != null) {
                            invoiceView.hideEmptyState();
                            invoiceView.showEmptyState();
                        }

                        return;
                    }

                    if (wrapper.getSts() != 1) {
                        String message = wrapper.getMsg();

                        if (message == null || message.isEmpty()) {
                            if (invoiceView != null) {
                                invoiceView.showEmptyState();
                            }
                        } else {
                            if (invoiceView != null) {
                                invoiceView.showError(message);
                            }
                        }

                        if (invoiceView != null) {
                            invoiceView.hideEmptyState();
                        }

                        return;
                    }

                    // getData is read without a null check once the status is 1. A null invoice
                    // list ends in the empty-state calls and leaves the cached list unchanged.
                    List<Invoice> newInvoices = wrapper.getData().getInvoices();
                    if (newInvoices == null) {
                        if (invoiceView != null) {
                            invoiceView.showEmptyState();
                        }

                        if (invoiceView != null) {
                            invoiceView.hideEmptyState();
                        }

                        return;
                    }

                    // Example: three invoices become five rows (summary, header, three invoices).
                    // Both fields are stored before any view call, so they are kept even if the
                    // view has been detached.
                    List<MaintenanceItem> invoices = invoiceFilter.buildSummaryList(newInvoices);

                    MaintenanceDuesPresenter.this.invoices = invoices;
                    // The processing fee from this response is what createOrder later passes to
                    // applyOfferToInvoice.
                    MaintenanceDuesPresenter.this.partialAmount = wrapper.getData().getProcessingFee();

                    if (invoiceView != null) {
                        invoiceView.showDocuments(invoices);
                    }

                    if (invoices.size() == 1) {
                        if (invoiceView != null) {
                            invoiceView.showOfferDetails();
                        }

                        if (invoiceView != null) {
                            invoiceView.dismissOfferDialog();
                        }
                    } else {
                        if (invoiceView != null) {
                            invoiceView.dismissOfferDialog();
                        }

                        if (invoiceView != null) {
                            invoiceView.showOfferDialog();
                        }

                        // The "Pay" message is set once before the checked test, then set again or
                        // replaced inside it.
                        float amount = invoiceFilter.sumCheckedAmount(invoices);

                        if (invoiceView != null) {
                            invoiceView.showOfferMessage("Pay " + CurrencyFormatter.formatRupees(amount, true));
                        }

                        if (invoiceFilter.hasCheckedInvoice(invoices)) {
                            if (invoiceView != null) {
                                invoiceView.showNoOffers();
                            }

                            if (invoiceView != null) {
                                invoiceView.showOfferAccepted();
                            }

                            if (invoiceView != null) {
                                invoiceView.showOfferMessage("Pay " + CurrencyFormatter.formatRupees(amount, true));
                            }
                        } else {
                            if (invoiceView != null) {
                                invoiceView.showOfferRejected();
                            }

                            if (invoiceView != null) {
                                invoiceView.showOfferTerms();
                            }

                            if (invoiceView != null) {
                                invoiceView.showOfferMessage("Select invoice & Pay");
                            }
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (invoiceView == null) {
                        return;
                    }

                    invoiceView.hideProgress();
                    invoiceView.showEmptyState();
                    invoiceView.hideEmptyState();
                }
            });
        }
    }

    @Override
    public void pollPaymentStatus() {
        apiClient.fetchBankOffers(new MaintenanceApi.ApiCallback<BankOffersResponse>() {
            @Override
            public void onSuccess(BankOffersResponse response) {
                if (response == null) {
                    return;
                }

                if (response.getSts() == 1) {
                    List<Offer> offers = response.getData();
                    if (offers == null) {
                        return;
                    }

                    List<Offer> newOffers = new ArrayList<>();
                    // Keeps only the enabled offers, in their original order. For example,
                    // enabled, disabled, enabled shows two offers, and an all-disabled list shows
                    // an empty one.
                    for (int i = 0; i < offers.size(); i++) {
                        if (offers.get(i).isEnabled()) {
                            newOffers.add(offers.get(i));
                        }
                    }

                    if (invoiceView != null) {
                        invoiceView.showOffers(newOffers);
                    }
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    public void createOrder(String amount, String offerId) {
        InvoiceView view = invoiceView;
        if (view != null) {
            view.showProgress();
        }

        apiClient.fetchInvoiceDetails(amount, offerId, new MaintenanceApi.ApiCallback<MaintenanceInvoiceDetailsWrapper>() {
            @Override
            public void onSuccess(MaintenanceInvoiceDetailsWrapper wrapper) {
                if (invoiceView == null) {
                    return;
                }

                invoiceView.hideProgress();

                if (wrapper == null) {
                    invoiceView.showEmptyState();
                    return;
                }

                // A status other than 1 shows the server message when there is one, otherwise the
                // empty state.
                if (wrapper.getSts() != 1) {
                    String message = wrapper.getMsg();

                    if (message == null || message.isEmpty()) {
                        invoiceView.showEmptyState();
                    } else {
                        invoiceView.showError(message);
                    }

                    return;
                }

                Invoice data = wrapper.getData();
                if (data == null) {
                    invoiceView.showEmptyState();
                    return;
                }

                invoiceView.applyOfferToInvoice(data, partialAmount);
            }

            @Override
            public void onFailure() {
                if (invoiceView == null) {
                    return;
                }


                invoiceView.hideProgress();
                invoiceView.showEmptyState();
            }
        });
    }

    @Override
    public void attachOfferView(OfferView invoiceView) {
        super.attachView(invoiceView);

        this.invoiceView = invoiceView;
    }

    @Override
    public void stopPolling() {
        if (invoiceView == null) {
            return;
        }

        float amount = invoiceFilter.sumCheckedAmount(invoices);

        if (invoiceFilter.hasCheckedInvoice(invoices)) {
            invoiceView.showNoOffers();
            invoiceView.showOfferAccepted();
            invoiceView.showOfferMessage("Pay " + CurrencyFormatter.formatRupees(amount, true));
        } else {
            invoiceView.showOfferRejected();
            invoiceView.showOfferTerms();
            invoiceView.showOfferMessage("Select invoice & Pay");
        }
    }
}
