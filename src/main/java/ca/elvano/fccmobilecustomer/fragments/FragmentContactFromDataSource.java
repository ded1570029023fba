/*
 * Inflates the contact layout and fills it from ContactsDataSource, the store on the device. When
 * the host is ActivityAuthenticatedTab, it first requests contacts from CustomerService, using
 * either the default query or a third-party query built from a business partner number in the
 * arguments. A usable reply wipes and rewrites the store. Every reply that reaches an attached
 * fragment ends by redrawing from the store, so the list on screen always reflects stored data.
 * The views and the data source are set in onCreateView and used later by the asynchronous
 * callbacks.
 */
package ca.elvano.fccmobilecustomer.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityAuthenticatedTab;
import ca.elvano.fccmobilecustomer.localstore.datasources.ContactsDataSource;
import ca.elvano.fccmobilecustomer.models.ContactInformation;
import ca.elvano.fccmobilecustomer.models.FieldOffice;
import ca.elvano.fccmobilecustomer.models.TeamMember;
import ca.elvano.fccmobilecustomer.services.CustomerService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.views.ViewContactFieldOffice;
import ca.elvano.fccmobilecustomer.views.ViewContactTeamMember;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Contact tab: the field office and team members saved on the device, above the support centre.
 * Signed in, the contacts of the customer (or of the chosen business partner) are first fetched
 * and replace the saved ones; signed out, the saved ones from the last session are shown.
 */
public class FragmentContactFromDataSource extends Fragment_Base {
    /**
     * Argument key for the business partner number. The presence of any arguments bundle switches
     * getContacts to the third-party query.
     */
    private static final String KEY_BUSINESSPARTNERNUMBER = "KEY_BUSINESSPARTNERNUMBER";

    private View view;
    private LinearLayout llLayout;
    private ProgressBar progressBar;
    private ContactsDataSource contactsDataSource;

    /**
     * Creates the fragment with no arguments, so getContacts sends the default CONTACTS_PARAMETER
     * query.
     */
    public static FragmentContactFromDataSource newInstance() {
        return new FragmentContactFromDataSource();
    }

    /**
     * Setting arguments here is what makes getContacts build the third-party query for this
     * number.
     */
    public static FragmentContactFromDataSource newInstance(String businessPartnerNumber) {
        FragmentContactFromDataSource fragment = new FragmentContactFromDataSource();
        Bundle args = new Bundle();
        args.putString(KEY_BUSINESSPARTNERNUMBER, businessPartnerNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact, container, false);
        llLayout = (LinearLayout) view.findViewById(R.id.contact_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.contact_progressBar);
        // A new data source is created each time the view is built. Both callbacks and
        // showStoredContacts use it.
        contactsDataSource = new ContactsDataSource(getContext());

        // The choice depends on the type of the host activity. Under any other host, no request is
        // made and only the stored contacts are shown.
        if (getActivity() instanceof ActivityAuthenticatedTab) {
            getContacts();
        } else {
            showStoredContacts();
        }

        return view;
    }

    private void getContacts() {
        // Stays visible until a callback runs while the fragment is still attached.
        progressBar.setVisibility(View.VISIBLE);

        CustomerService.Parameters parameters = CustomerService.CONTACTS_PARAMETER;
        // Checks only that arguments exist, not that the key is present.
        if (getArguments() != null) {
            // The number fills the format placeholder in CONTACTS_QUERY_FOR_THIRDPARTY_STRING. The
            // resulting query text is defined in CustomerService.
            parameters = new CustomerService.Parameters(String.format(CustomerService.CONTACTS_QUERY_FOR_THIRDPARTY_STRING,
                    getArguments().getString(KEY_BUSINESSPARTNERNUMBER)));
        }

        ServiceGenerator.getInstance(getContext()).createService(CustomerService.class)
                .getContacts(parameters)
                .enqueue(new Callback<ContactInformation.ContactInformationResponse>() {
            @Override
            public void onResponse(Call<ContactInformation.ContactInformationResponse> call,
                                   Response<ContactInformation.ContactInformationResponse> response) {
                Log.d(TAG, "getContacts() onResponse: " + response.code());
                // The response can arrive after the fragment was replaced or detached.
                if (!isAdded()) {
                    return;
                }

                progressBar.setVisibility(View.GONE);
                ContactInformation.ContactInformationResponse result = response.body();
                // Every level of the body can be null. Only a full chain down to the customer is
                // stored. Otherwise the error is tracked and the store is left as it was, so
                // contacts from an earlier session are still shown.
                if (response.isSuccessful() && result != null && result.getData() != null
                        && result.getData().getCustomer() != null) {
                    storeContacts(result.getData().getCustomer());
                } else {
                    FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorCustomerContacts, null);
                }
                // Runs after both a stored reply and a rejected one.
                showStoredContacts();
            }

            @Override
            public void onFailure(Call<ContactInformation.ContactInformationResponse> call, Throwable t) {
                // The saved contacts are shown instead. An expired session is handled by the
                // loans and profile tabs, which load at the same time.
                Log.d(TAG, "getContacts() failure.", t);
                if (!isAdded()) {
                    return;
                }

                progressBar.setVisibility(View.GONE);
                // The event name is the unknown-error text prefixed with "Customer contacts - ",
                // to tell it apart from the same error in other tabs.
                FccAnalyticEvents.trackError(getContext(), "Customer contacts - " + FccAnalyticEvents.errorUnknownCheckServices, null);
                showStoredContacts();
            }
        });
    }

    /**
     * Replaces the saved contacts with the fetched ones.
     */
    private void storeContacts(ContactInformation contactInformation) {
        // Clearing first means missing parts of a reply remove old entries instead of keeping
        // them. For example, a store holding one office and three members, given a reply with a
        // null field office and two members, ends with no office and two members.
        contactsDataSource.deleteAllContacts();
        if (contactInformation.getFieldOffice() != null) {
            contactsDataSource.saveFieldOffice(contactInformation.getFieldOffice());
        }
        if (contactInformation.getTeam() != null) {
            for (TeamMember teamMember : contactInformation.getTeam()) {
                contactsDataSource.saveTeamMember(teamMember);
            }
        }
    }

    private void showStoredContacts() {
        List<FieldOffice> fieldOffices = contactsDataSource.getAllFieldOffices();
        List<TeamMember> teamMembers = contactsDataSource.getAllTeamMembers();

        // Cleared before rebuilding so that repeated calls do not duplicate rows. Field offices
        // are always listed above team members.
        llLayout.removeAllViews();
        for (FieldOffice fieldOffice : fieldOffices) {
            llLayout.addView(new ViewContactFieldOffice(getContext(), fieldOffice));
        }
        for (TeamMember teamMember : teamMembers) {
            llLayout.addView(new ViewContactTeamMember(getContext(), teamMember));
        }

        // The empty message shows only when both lists are empty. One office or one member is
        // enough to hide it.
        view.findViewById(R.id.contact_empty_message)
                .setVisibility(fieldOffices.isEmpty() && teamMembers.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
