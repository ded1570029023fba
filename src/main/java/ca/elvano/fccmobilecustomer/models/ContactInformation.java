/*
 * Customer contact data: a list of team members and one field office. Responses nest as
 * ContactInformationResponse.data, then ContactInformationData.customer, then this object. Each
 * getter returns its field unchanged, so any level may be null.
 */
package ca.elvano.fccmobilecustomer.models;

import java.util.List;

public class ContactInformation {
    private List<TeamMember> team;
    private FieldOffice fieldOffice;

    public List<TeamMember> getTeam() {
        return team;
    }

    public FieldOffice getFieldOffice() {
        return fieldOffice;
    }

    public static class ContactInformationResponse {
        private ContactInformationData data;

        public ContactInformationData getData() {
            return data;
        }
    }

    public static class ContactInformationData {
        private ContactInformation customer;

        public ContactInformation getCustomer() {
            return customer;
        }
    }
}
