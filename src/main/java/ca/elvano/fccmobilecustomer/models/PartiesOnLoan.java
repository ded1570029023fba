/*
 * Models one party on a loan, with a role name and a display name. The wrapping follows the other
 * loan models: PartiesOnLoanResponse.getData() returns a holder, and that holder's
 * getPartiesOnLoan() returns the list of parties.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;
import java.util.List;

public class PartiesOnLoan implements Serializable {
    private String roleName;
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public String getRoleName() {
        return roleName;
    }

    public static class PartiesOnLoanCreditFacilityStructureHolderResponse {
        private PartiesOnLoanCreditFacilityStructureHolderResponse creditStructure;
        private List<PartiesOnLoan> partiesOnLoan;

        public PartiesOnLoanCreditFacilityStructureHolderResponse getCreditFacilityStructureHolder() {
            return creditStructure;
        }

        /**
         * The list field has no initializer, so this returns null whenever nothing has assigned
         * it.
         */
        public List<PartiesOnLoan> getPartiesOnLoan() {
            return partiesOnLoan;
        }
    }

    public static class PartiesOnLoanResponse {
        private PartiesOnLoanCreditFacilityStructureHolderResponse data;

        public PartiesOnLoanCreditFacilityStructureHolderResponse getData() {
            return data;
        }
    }
}
