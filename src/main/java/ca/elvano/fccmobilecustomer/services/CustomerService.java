/*
 * Declares the Retrofit calls for customer data. GraphQL queries posted to api/graphql fetch the
 * customer summary, profile and contacts. REST endpoints read countries, provinces, preferred
 * language and third-party partners, and update emails, address, phones and the primary email.
 * Queries without placeholders are pre-wrapped in shared Parameters constants. Templates with a %s
 * business partner number have to be formatted and wrapped for each call.
 */
package ca.elvano.fccmobilecustomer.services;

import ca.elvano.fccmobilecustomer.models.Address;
import ca.elvano.fccmobilecustomer.models.ContactInformation;
import ca.elvano.fccmobilecustomer.models.CountryDto;
import ca.elvano.fccmobilecustomer.models.Customer;
import ca.elvano.fccmobilecustomer.models.CustomerProfile;
import ca.elvano.fccmobilecustomer.models.Email;
import ca.elvano.fccmobilecustomer.models.LanguageCode;
import ca.elvano.fccmobilecustomer.models.Phone;
import ca.elvano.fccmobilecustomer.models.ProvinceDto;
import ca.elvano.fccmobilecustomer.models.ThirdPartyBusinessPartnerDto;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface CustomerService {

    /**
     * Names no customer in its arguments, unlike the %s templates below; it selects
     * accruedInterest but not loanStatus, and the pieces join cleanly because each one ends at a
     * field name followed by a brace.
     */
    String CUSTOMER_QUERY_STRING = "{ customer " +
            "{ name businessPartnerNumber  fiscalYearEndMonth email { address } creditStructures { identifier nickname paymentFrequency nextPaymentAmount nextPaymentDate subsequentPaymentAmount subsequentPaymentDate pastDueAmount accruedInterest interestRate interestRateOnArrears interestType principalBalance availableCredit productName revolvingIndicator maturityDate remainingAmortizationInMonths loanCategory subsequentPaymentAmount subsequentPaymentDate suspenseFunds unappliedFunds overPaymentAmount customerFacingBusinessPartnerName" +
            "} } }";

    /**
     * For example, String.format(THIRD_PARTY_QUERY_STRING, "1001") puts "1001" quoted into
     * businessPartnerNumber; unlike CUSTOMER_QUERY_STRING, it selects loanStatus but not
     * accruedInterest.
     */
    String THIRD_PARTY_QUERY_STRING = "{ customer (businessPartnerNumber: \"%s\") { " +
            " name businessPartnerNumber fiscalYearEndMonth email { address } creditStructures { identifier nickname nextPaymentAmount nextPaymentDate pastDueAmount principalBalance interestRate interestRateOnArrears interestType availableCredit productName revolvingIndicator maturityDate loanStatus remainingAmortizationInMonths paymentFrequency loanCategory subsequentPaymentAmount subsequentPaymentDate suspenseFunds unappliedFunds overPaymentAmount customerFacingBusinessPartnerName " +
            "  } } }";

    String CUSTOMER_DETAIL_QUERY_STRING = "{ customer (businessPartnerNumber: \"%s\") { " +
            "name businessPartnerNumber email { address } fiscalYearEndMonth creditStructures { identifier nickname nextPaymentAmount nextPaymentDate subsequentPaymentAmount subsequentPaymentDate pastDueAmount overPaymentAmount suspenseFunds unappliedFunds principalBalance interestRate interestType customerFacingBusinessPartnerName interestRateOnArrears availableCredit productName revolvingIndicator maturityDate loanStatus remainingAmortizationInMonths paymentFrequency loanCategory subsequentPaymentAmount subsequentPaymentDate } } }";

    /**
     * The concatenated pieces end or begin with a space or a brace, which keeps field names apart;
     * dropping one would fuse two names into a single unknown field.
     */
    String CUSTOMER_PROFILE_DATA_STRING = "{ customer {" +
            " name businessPartnerNumber preferredLanguageType emails { identifier address primary customerConfirmedDate} " +
            "phones { identifier phoneType phoneTypeDescription number extensionNumber primary } " +
            "address {  canadaPostDomesticId lineOne lineTwo lineThree city provinceOrStateCode countryCode postalCode additionalDeliveryInformation " +
            "multiLineLabel singleLineLabel } } }";

    String CUSTOMER_NAME_QUERY_STRING = "{ customer { names { " +
            "firstName lastName }" +
            " } }";

    /**
     * The third-party variant below selects the same team and fieldOffice fields and only adds the
     * quoted %s businessPartnerNumber argument.
     */
    String CONTACTS_QUERY_STRING = "{ customer { team { " +
            "name title mobile phone email }" +
            " fieldOffice { locationName address city province postalCode phoneNumber phoneAreaCode email officeHours latitude longitude }" +
            " } }";

    String CONTACTS_QUERY_FOR_THIRDPARTY_STRING = "{ customer (businessPartnerNumber: \"%s\") { team { " +
            "name title mobile phone email }" +
            " fieldOffice { locationName address city province postalCode phoneNumber phoneAreaCode email officeHours latitude longitude }" +
            " } }";

    /**
     * These instances are built once, when the interface is initialised, and shared by all
     * callers; Parameters exposes no setters, so a shared instance is passed to each call
     * unchanged.
     */
    Parameters CUSTOMER_PROFILE_PARAMETER = new Parameters(
            CUSTOMER_PROFILE_DATA_STRING
    );

    Parameters CUSTOMER_PARAMETER = new Parameters(
            CUSTOMER_QUERY_STRING
    );

    Parameters CONTACTS_PARAMETER = new Parameters(
        CONTACTS_QUERY_STRING
    );

    Parameters CUSTOMER_DETAIL_PARAMETER = new Parameters(
            CUSTOMER_DETAIL_QUERY_STRING
    );

    /**
     * Customer and profile calls share api/graphql, so the fields returned depend entirely on the
     * query inside the Parameters body, not on the method chosen.
     */
    @POST("api/graphql")
    Call<Customer.CustomerResponse> getCustomer(
            @Body CustomerService.Parameters parameters);

    @POST("api/graphql")
    Call<CustomerProfile.CustomerProfileResponse> getCustomerProfileInformation(
            @Body CustomerService.Parameters parameters);

    @GET("api/customer/countries")
    Call<List<CountryDto>> getCountries();

    /**
     * The abbreviation fills the path, so "CA" requests api/customer/provinces/CA; because
     * ProvinceDto is Comparable, the returned list can be sorted by English description.
     */
    @GET("api/customer/provinces/{countryAbbreviation}")
    Call<List<ProvinceDto>> getProvincesByCountry(@Path("countryAbbreviation") String countryAbbreviation);

    @POST("api/graphql")
    Call<ContactInformation.ContactInformationResponse> getContacts(
            @Body CustomerService.Parameters parameters);

    @GET("api/customer/preferredLanguage")
    Call<LanguageCode> getPreferredLanguage();

    @GET("api/thirdpartybusinesspartners")
    Call<List<ThirdPartyBusinessPartnerDto>> getThirdParties();

    /**
     * The email update uses a v2 path and returns a raw ResponseBody, which the caller must read
     * or close, while the address and phone updates return a Boolean parsed from the reply.
     */
    @PUT("api/customer/v2/emails")
    Call<ResponseBody> updateEmails(@Body List<Email> email);

    @PUT("api/customer/address")
    Call<Boolean> updateAddress(@Body Address address);

    @PUT("api/customer/phones")
    Call<Boolean> updatePhones(@Body List<Phone> phone);

    /**
     * Uses POST rather than PUT and sends a single Email instead of a list.
     */
    @POST("api/customer/email")
    Call<Boolean> updatePrimaryEmail(@Body Email email);

    /**
     * Same shape as CreditFacilityService.Parameters but a separate type, so each interface's
     * methods accept only their own Parameters.
     */
    class Parameters {
        private String query;
        private Variables variables;

        public Parameters(String query) {
            this.query = query;
            this.variables = new Variables();
        }

        public Parameters(String query, Variables variables) {
            this.query = query;
            this.variables = variables;
        }

        /**
         * Declares no fields; the one-argument constructor gives each Parameters a fresh, non-null
         * Variables.
         */
        public class Variables {

        }
    }


}
