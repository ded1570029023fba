/*
 * Declares the Retrofit calls for loan data. Most calls POST to the one GraphQL endpoint, and the
 * query is picked by which template string goes into the Parameters body. Disbursement validation,
 * disbursement sending and nickname updates use REST paths keyed by the loan number instead.
 * Callers fill a template with String.format, wrap it in Parameters and pass it to the matching
 * method. The response type comes from the method, not the query, so the two must correspond.
 */
package ca.elvano.fccmobilecustomer.services;

import ca.elvano.fccmobilecustomer.models.CropYear;
import ca.elvano.fccmobilecustomer.models.DisbursementHistory;
import ca.elvano.fccmobilecustomer.models.DisbursementInformationStructure;
import ca.elvano.fccmobilecustomer.models.DisbursementPermissions;
import ca.elvano.fccmobilecustomer.models.DisbursementRequest;
import ca.elvano.fccmobilecustomer.models.DisbursementResponse;
import ca.elvano.fccmobilecustomer.models.LoanPayoffAmount;
import ca.elvano.fccmobilecustomer.models.LoanTransaction;
import ca.elvano.fccmobilecustomer.models.MonthlyPaymentAmounts;
import ca.elvano.fccmobilecustomer.models.PartiesOnLoan;
import ca.elvano.fccmobilecustomer.models.PromotionalDisbursement;
import ca.elvano.fccmobilecustomer.models.YearToDateAmount;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface CreditFacilityService {
    /**
     * Each %s sits inside double quotes, so the formatted value becomes a GraphQL string literal;
     * for example, String.format(DISBURSEMENT_PERMISSION_STRING, "123") gives { creditStructure
     * (loanNumber:"123") { disbursable } }.
     */
    String DISBURSEMENT_HISTORY_STRING = "{ disbursements (loanNumber: \"%s\") {method date amount} }";
    String CROP_YEAR_DETAILS_QUERY_STRING = "{ creditStructure (loanNumber:\"%s\") { cropYears { year paymentDueDate principalBalance } } } ";
    /**
     * The three placeholders are loanNumber, limit and start, in that order, so the format
     * arguments must follow it; limit and start are also sent quoted, as strings.
     */
    String TRANSACTIONS_QUERY_STRING = "{ transactions (loanNumber:\"%s\", limit:\"%s\", start:\"%s\") { type shortDescription description date amount postingDate calculationFrom calculationTo } }";
    String FISCAL_TYD_ON_LOAN_QUERY_STRING = "{ creditStructure (loanNumber:\"%s\") {  yearToDateAmounts { year yearToDateFees yearToDateInsurancePremiums yearToDateInterest yearToDatePrincipal yearToDateTotalPayment } } } ";
    String MONTHLY_TOTAL_ON_LOAN_QUERY_STRING = "{ creditStructure (loanNumber:\"%s\") {  monthlyPaymentAmounts { paymentYear paymentMonth principal interest fees insurancePremiums totalPaymentAmount } } } ";
    String PARTIES_ON_LOAN_QUERY_STRING = "{ creditStructure (loanNumber:\"%s\") {  partiesOnLoan { displayName roleName } } } ";
    String PAYOFF_AMOUNT_QUERY_STRING =  "{ creditStructure (loanNumber:\"%s\") { payoffAmount} } ";
    String DISBURSEMENT_PERMISSION_STRING = "{ creditStructure (loanNumber:\"%s\") { disbursable } }";
    String DISBURSEMENT_NEW_TRANSFER_INFORMATION_STRING = "{ creditStructure (loanNumber:\"%s\") { creditLimit availableCredit disbursementInformation { tppSupported purposeRequired maskedBankAccount dailyLimit } purposeOptions { description abbreviation }} }";
    String REDUCED_INTEREST_PROMOTION_QUERY_STRING = "{ creditStructure (loanNumber:\"%s\") { promotionalDisbursements { details } } }";

    /**
     * Every api/graphql method shares one URL, and Retrofit parses the reply into the declared
     * type, so the body's query must select the fields that type maps.
     */
    @POST("api/graphql")
    Call<DisbursementHistory.Data> getDisbursementHistory(
            @Body Parameters parameters);

    @POST("api/graphql")
    Call<LoanPayoffAmount.LoanPayoffAmountResponse> getPayoffAmount(
            @Body Parameters parameters);

    @POST("api/graphql")
    Call<PartiesOnLoan.PartiesOnLoanResponse> getPartiesOnLoan(
            @Body Parameters parameters);

    @POST("api/graphql")
    Call<YearToDateAmount.YearToDateAmountResponse> getFiscalYearToDateAmountsOnLoan(
            @Body Parameters parameters);

    @POST("api/graphql")
    Call<MonthlyPaymentAmounts.MonthlyPaymentAmountsResponse> getMonthlyTotalsOnLoan(
            @Body Parameters parameters);

    @POST("api/graphql")
    Call<CropYear.CropYearTotalsResponse> getCropYears(@Body Parameters parameters);

    @POST("api/graphql")
    Call<LoanTransaction.LoanTransactionResponse> getTransactions(@Body Parameters parameters);

    @POST("api/graphql")
    Call<PromotionalDisbursement.PromotionalDisbursementResponse> getPromotionalDisbursement(
            @Body Parameters parameters);

    /**
     * The loan number is substituted into the path, and sendDisbursementRequest takes the same
     * DisbursementRequest body at its own disburse path.
     */
    @POST("api/disbursements/{loanNumber}/validate")
    Call<DisbursementResponse> validateTransferForLoan(@Path("loanNumber") String loanNumber,  @Body DisbursementRequest transfer);

    /**
     * With Call<Void> the response body is discarded, so success is judged from the HTTP status
     * alone.
     */
    @PUT("api/loan/{loanNumber}/nickname")
    Call<Void> updateNickName(
            @Path("loanNumber") String loanNumber,
            @Body LoanNickName nickname);

    @POST("api/graphql")
    Call<DisbursementInformationStructure.Response> getNewDisbursementInformation(@Body Parameters parameters);

    @POST("api/graphql")
    Call<DisbursementPermissions.Response> getDisbursementPermission(@Body Parameters parameters);

    @POST("api/disbursements/{loanNumber}/disburse")
    Call<Void> sendDisbursementRequest(@Path("loanNumber") String loanNumber,  @Body DisbursementRequest transfer);

    /**
     * Request body for the GraphQL calls: the query text plus a variables object. The one-argument
     * constructor supplies an empty Variables, so variables is never null when built that way.
     */
    class Parameters {
        private String query;
        private Parameters.Variables variables;

        public Parameters(String query) {
            this.query = query;
            this.variables = new Parameters.Variables();
        }

        public Parameters(String query, Parameters.Variables variables) {
            this.query = query;
            this.variables = variables;
        }

        /**
         * Variables has no fields, so it carries no values; as a non-static inner class, each
         * instance is created through an enclosing Parameters instance.
         */
        public class Variables {

        }
    }

    /**
     * Wraps the new nickname as the PUT body for updateNickName.
     */
    class LoanNickName {
        private String nickname;
        public LoanNickName(String nickname) {
            this.nickname = nickname;
        }

        public String getNickName() {
            return this.nickname;
        }
    }


}
