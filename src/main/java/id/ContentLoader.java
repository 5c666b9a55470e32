/*
 * A ViewModelProvider factory that holds six payment inputs and passes them unchanged to a new
 * PaymentViewModel. The provider calls create only when its owner has no model of that class yet.
 * So these values matter only for the first request, and later requests get the existing model.
 */
package id;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment.PaymentViewModel;

import results.PaymentMethod;
import results.TicketProduct;

/**
 * Makes the payment screen's view model for one payment: the account, the product, the address
 * the payment page returns to, the identification, and a partial payment's transaction and
 * pending amount.
 */
public class ContentLoader implements ViewModelProvider.Factory {
    private final PaymentMethod account;
    private final TicketProduct product;
    private final String returnUrl;
    private final String identificationId;
    private final String partialTransactionId;
    private final String amountPending;

    public ContentLoader(PaymentMethod account, TicketProduct product, String returnUrl, String identificationId,
                         String partialTransactionId, String amountPending) {
        this.account = account;
        this.product = product;
        this.returnUrl = returnUrl;
        this.identificationId = identificationId;
        this.partialTransactionId = partialTransactionId;
        this.amountPending = amountPending;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The requested class is not checked, so callers must ask for PaymentViewModel; any other
        // class fails with a ClassCastException where the result is used.
        return (T) new PaymentViewModel(account, product, returnUrl, identificationId, partialTransactionId, amountPending);
    }
}
