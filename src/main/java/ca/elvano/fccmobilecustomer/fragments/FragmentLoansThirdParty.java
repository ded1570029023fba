/*
 * Shows the loans screen for one third-party business partner by specializing FragmentLoans. The
 * partner object and its number travel in the fragment arguments and are read back in onCreateView
 * before the base view is built. After that they key the cache reads and writes and the customer
 * query. For a primary partner, the fetched customer is also stored as the main customer, and the
 * base welcome card and missing-email warning are kept; other partners get a plain welcome card
 * and no warning. A partner-switch card is added only when more than one partner is cached.
 */
package ca.elvano.fccmobilecustomer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityAuthenticatedTab;
import ca.elvano.fccmobilecustomer.models.Customer;
import ca.elvano.fccmobilecustomer.models.ThirdPartyBusinessPartnerDto;
import ca.elvano.fccmobilecustomer.services.CustomerService;
import ca.elvano.fccmobilecustomer.utils.FccCache;
import ca.elvano.fccmobilecustomer.views.ViewLoanThirdPartyCard;
import ca.elvano.fccmobilecustomer.views.ViewLoanWelcomeBack;

import java.util.List;

public class FragmentLoansThirdParty extends FragmentLoans {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreateView, which reads
     * them back.
     */
    public static String KEY_BUSINESSPARTNER = "KEY_BUSINESSPARTNER";
    public static String KEY_BUSINESSPARTNERNUMBER = "KEY_BUSINESSPARTNERNUMBER";

    /**
     * Null until onCreateView reads the arguments; every override below dereferences it or the
     * number.
     */
    ThirdPartyBusinessPartnerDto businessPartner;
    private String businsessPartnerNumber;

    /**
     * Passing data through setArguments keeps it available when Android re-creates the fragment.
     * putSerializable requires the DTO to be Serializable.
     */
    public static FragmentLoansThirdParty newInstance(ThirdPartyBusinessPartnerDto businessPartner, String businsessPartnerNumber) {
        FragmentLoansThirdParty fragment = new FragmentLoansThirdParty();
        Bundle args = new Bundle();
        args.putSerializable(KEY_BUSINESSPARTNER, businessPartner);
        args.putString(KEY_BUSINESSPARTNERNUMBER, businsessPartnerNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both fields are filled before super.onCreateView, so they are already set if the base
        // class calls the overridden hooks below while building the view.
        businessPartner = (ThirdPartyBusinessPartnerDto) getArguments().getSerializable(KEY_BUSINESSPARTNER);
        businsessPartnerNumber = getArguments().getString(KEY_BUSINESSPARTNERNUMBER);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void getCustomerOnResponseSuccessful(Customer customer) {
        super.getCustomerOnResponseSuccessful(customer);
        // The base handling runs first; this partner is then remembered as the last one selected.
        FccCache.addLastSelectedBusinessPartner(businessPartner);
    };

    @Override
    protected Customer getCustomerFromCache() {
        // The cache is keyed by partner number, so each partner's customer is looked up and stored
        // separately.
        return FccCache.getBusinessPartnerCustomer(businsessPartnerNumber);
    }

    @Override
    protected void storeCustomerInCache(Customer customer) {
        FccCache.addBusinessPartnerCustomer(businsessPartnerNumber, customer);

        // A primary partner's customer is also saved as the main customer, alongside its
        // per-partner entry.
        if (businessPartner.isPrimary()) {
            FccCache.addMainCustomer(customer);
        }
    }

    @Override
    public CustomerService.Parameters getCustomerServiceParameter() {
        // The partner number is placed inside the quoted argument. For example, a number of A1
        // yields customer (businessPartnerNumber: "A1").
        String query = String.format("{ customer (businessPartnerNumber: \"%s\") {  name businessPartnerNumber fiscalYearEndMonth email { address } creditStructures { identifier nickname nextPaymentAmount nextPaymentDate pastDueAmount principalBalance interestRate interestRateOnArrears interestType availableCredit productName revolvingIndicator maturityDate loanStatus remainingAmortizationInMonths paymentFrequency loanCategory subsequentPaymentAmount subsequentPaymentDate suspenseFunds unappliedFunds overPaymentAmount customerFacingBusinessPartnerName   } } }",
                businsessPartnerNumber);
        return new CustomerService.Parameters(query);
    }

    @Override
    protected void setExtraCard() {

        List<ThirdPartyBusinessPartnerDto> businessPartners = FccCache.getBusinessPartners();

        // A null list or a single cached partner adds no card, since there is nothing to switch
        // to.
        if (businessPartners != null && businessPartners.size() > 1) {
            ViewLoanThirdPartyCard card = new ViewLoanThirdPartyCard(getContext(), businessPartner);
            View imageView = card.findViewById(R.id.view_loan_thirdparty_card_imageview);
            // Only the card's image view is clickable. The handler casts the host to
            // ActivityAuthenticatedTab, so the fragment must live in that activity.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ActivityAuthenticatedTab) getActivity()).setLoanFragmentToThirdParty();
                }
            });

            getMainLayout().addView(card);
        }
    }

    @Override
    public ViewLoanWelcomeBack getWelcomeBackCard(Customer customer) {
        // Non-primary partners get an empty ViewLoanWelcomeBack built from the context alone, not
        // the customer-based card.
        if (businessPartner.isPrimary()) {
            return super.getWelcomeBackCard(customer);
        }
        else {
            return new ViewLoanWelcomeBack(getContext());
        }
    }

    @Override
    protected boolean shouldDisplayMissingEmailWarning() {
        // The warning is suppressed for non-primary partners; primary ones defer to the base rule.
        if (!businessPartner.isPrimary()) {
            return false;
        }

        return super.shouldDisplayMissingEmailWarning();
    }
}
