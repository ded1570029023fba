/*
 * A minimal customer view holding only the business partner number. It is nested as Response.data,
 * then Data.customer, which Data exposes through getCustomerDetails.
 */
package ca.elvano.fccmobilecustomer.models;

public class CustomerDetails {
    String businessPartnerNumber;
    public CustomerDetails() { }
    public String getBusinessPartnerNumber() {
        return businessPartnerNumber;
    }

    public static class Response {
        private Data data;
        public Response() { }
        public Data getData() {
            return data;
        }
    }


    public static class Data {
        private CustomerDetails customer;
        public Data() { }
        public CustomerDetails getCustomerDetails() {
            return customer;
        }
    }

}
