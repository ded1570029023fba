/*
 * Keeps fetched customer, business partner, profile and news data in static fields so screens can
 * reuse it without another request. Values last for the life of the process, and getters return
 * null until something is stored. clear() resets the customer and partner data but leaves the news
 * summary, which has its own clearNewsSummaryResponse.
 */
package ca.elvano.fccmobilecustomer.utils;

import ca.elvano.fccmobilecustomer.models.Customer;
import ca.elvano.fccmobilecustomer.models.CustomerProfile;
import ca.elvano.fccmobilecustomer.models.NewsSummary;
import ca.elvano.fccmobilecustomer.models.ThirdPartyBusinessPartnerDto;

import java.util.HashMap;
import java.util.List;

public class FccCache {
    /**
     * Keyed by business partner id; the map is built once below and never replaced, so clear()
     * empties it and add never meets a null map.
     */
    static HashMap<String, Customer> businessPartnerCustomers;
    static List<ThirdPartyBusinessPartnerDto> mBusinessPartners;
    static CustomerProfile mCustomerProfile;
    static Customer mMainCustomer ;
    static ThirdPartyBusinessPartnerDto mLastSelectedBusinessPartner;
    static NewsSummary.NewsSummaryResponse mNewsSummaryResponse;

    static {
        businessPartnerCustomers = new HashMap<>();
    }

    public static void addBusinessPartnerCustomer(String businessPartnerId, Customer customer) {
        businessPartnerCustomers.put(businessPartnerId, customer);
    }

    /**
     * Returns null both for an unknown id and for an id stored with a null customer.
     */
    public static Customer getBusinessPartnerCustomer(String businessPartnerId) {
        if (businessPartnerCustomers.containsKey(businessPartnerId)) {
            return businessPartnerCustomers.get(businessPartnerId);
        }

        return null;
    }

    public static void addMainCustomer(Customer customer) {
        mMainCustomer = customer;
    }

    public static Customer getMainCustomer() {
        return mMainCustomer;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through here.
     */
    public static void addBusinessPartners(List<ThirdPartyBusinessPartnerDto> businessPartners) {
        mBusinessPartners = businessPartners;
    }

    public static List<ThirdPartyBusinessPartnerDto> getBusinessPartners() {
        return mBusinessPartners;
    }

    public static void addLastSelectedBusinessPartner(ThirdPartyBusinessPartnerDto businessPartner) {
        mLastSelectedBusinessPartner = businessPartner;
    }

    public static ThirdPartyBusinessPartnerDto getLastSelectedBusinessPartner() {
        return mLastSelectedBusinessPartner;
    }

    public static void addCustomerProfile(CustomerProfile customerProfile) {
        mCustomerProfile = customerProfile;
    }

    public static CustomerProfile getCustomerProfile() {
        return mCustomerProfile;
    }

    public static void addNewsSummaryResponse(NewsSummary.NewsSummaryResponse newsSummaryResponse) {
        mNewsSummaryResponse = newsSummaryResponse;
    }

    public static NewsSummary.NewsSummaryResponse getNewsSummaryResponse() {
        return mNewsSummaryResponse;
    }

    public static void clearNewsSummaryResponse() {
        mNewsSummaryResponse = null;
    }

    /**
     * mNewsSummaryResponse is left as it is; call clearNewsSummaryResponse as well to drop it.
     */
    public static void clear() {
        businessPartnerCustomers.clear();
        mBusinessPartners = null;
        mMainCustomer = null;
        mLastSelectedBusinessPartner = null;
        mCustomerProfile = null;
    }
}
