/*
 * Variant of the third-party list that skips the list and goes to the main customer's loan screen
 * when there are zero or one partners.
 */
package ca.elvano.fccmobilecustomer.fragments;

import ca.elvano.fccmobilecustomer.models.ThirdPartyBusinessPartnerDto;

import java.util.List;

public class FragmentThirdPartySelector extends FragmentThirdParty
{
    public static FragmentThirdPartySelector newInstance()
    {
        return new FragmentThirdPartySelector();
    }

    @Override
    protected boolean shouldShowLoanFragmentForMainCustomer(List<ThirdPartyBusinessPartnerDto> businessPartners)
    {
        // Example: one partner gives 1 <= 1, true, so the switch happens; two partners show the
        // list.
        return businessPartners.size() <= 1;
    }
}
