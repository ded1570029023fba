/*
 * A customer record with its credit structures, plus methods that summarise them. These give the
 * earliest upcoming payment date with the total due that day, whether anything is past due,
 * whether USD or non-USD structures exist, and principal totals per loan category. Each method
 * walks getCreditStructures, which returns an empty list when none came, so a customer without
 * loans gives empty results rather than errors. Responses nest as CustomerResponse.data, then
 * CustomerData.customer, then this object.
 */
package ca.elvano.fccmobilecustomer.models;

import ca.elvano.fccmobilecustomer.utils.FccDateFormatter;

import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Customer implements Serializable {

    private static final String TAG =  Customer.class.getCanonicalName();
    private String businessPartnerNumber;
    private String name;
    private String lastLoggedInDate;
    private String preferredLanguageType;
    private String fieldOfficeId;
    private String farmLocationProvinceId;
    private String businessPartnerType;
    private String customerStatusType;
    private String fiscalYearEndMonth;
    private Email email;
    private List<CreditStructure> creditStructures;

    /**
     * No other class can call new Customer(), so instances have to be made by this class or
     * reflectively.
     */
    private Customer() { }

    public String getLastLoggedInDate() {
        return lastLoggedInDate;
    }

    public String getName() {
        return name;
    }

    public String getBusinessPartnerNumber() {
        return businessPartnerNumber;
    }

    public String getPreferredLanguageType() {
        return preferredLanguageType;
    }

    public String getBusinessPartnerType() {
        return businessPartnerType;
    }

    public String getCustomerStatusType() {
        return customerStatusType;
    }

    public String getFieldOfficeId() {
        return fieldOfficeId;
    }

    public String getFarmLocationProvinceId() {
        return farmLocationProvinceId;
    }

    public Email getEmail() {
        return email;
    }

    public String getFiscalYearEndMonth() {
        return fiscalYearEndMonth;
    }

    public List<CreditStructure> getCreditStructures() {
        return creditStructures == null ? Collections.emptyList() : creditStructures;
    }

    /**
     * Determines next loan payment.
     */
    public NextPayment getNextPayment() {
        // The comparator is plain chronological order, so firstEntry below is the earliest date.
        TreeMap<Date, Double> payments = new TreeMap<Date, Double>(new Comparator<Date>() {
            @Override
            public int compare(Date date1, Date date2) {
                return date1.compareTo(date2);
            }
        });

        // Payment dates have no time of day, so they are compared with the start of today: a
        // payment due today still counts.
        Date today = FccDateFormatter.toDate(FccDateFormatter.toString(new Date(), "yyyyMMdd"), "yyyyMMdd");
        // Structures with no date are skipped, as are dates before today, and amounts falling on
        // the same date are added together.
        for (CreditStructure creditStructure : getCreditStructures()) {
            if (!Strings.isNullOrEmpty(creditStructure.getNextPaymentDate())) {
                Date paymentDate = FccDateFormatter.toDate(creditStructure.getNextPaymentDate(), "yyyyMMdd");
                if (!paymentDate.before(today)) {
                    if (payments.containsKey(paymentDate)) {
                        payments.put(paymentDate, payments.get(paymentDate) + creditStructure.getNextPaymentAmount());
                    } else {
                        payments.put(paymentDate, creditStructure.getNextPaymentAmount());
                    }
                }
            }
        }

        if (payments.isEmpty()) {
            return null;
        } else {
            // For example, loans due tomorrow for 100 and 50 plus one due next week for 300 give
            // tomorrow with 150. A customer whose dates are all missing or in the past gets null.
            Map.Entry<Date, Double> mapEntry = payments.firstEntry();
            return new NextPayment(mapEntry.getKey(), mapEntry.getValue());
        }
    }

    public boolean hasPastDueAmount() {
        for (CreditStructure creditStructure : getCreditStructures()) {
            // The test is strictly greater than zero, so a zero or negative past-due amount is not
            // counted.
            if (creditStructure.getPastDueAmount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method and hasNonUSDCreditStructure both return false for a customer with no credit
     * structures, and both return true when the customer has a mix.
     */
    public boolean hasUSDCreditStructure() {
        for (CreditStructure creditStructure : getCreditStructures()) {
            if (creditStructure.getLoanCategoryType().isUSD()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNonUSDCreditStructure() {
        for (CreditStructure creditStructure : getCreditStructures()) {
            if (!creditStructure.getLoanCategoryType().isUSD()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums principal balance per category; NOT_AVAILABLE collects the structures that have no
     * category. For example, two structures of one category with 1000 and 500 plus one of another
     * category with 200 give two summaries, 1500 and 200. The list is built from a HashMap, so its
     * order is undefined, and callers that need an order have to sort it.
     */
    public List<TotalByLoanCategorySummary> getTotalByLoanCategorySummary() {
        Map<LoanCategoryType, Double> totalBalanceByLoanCategory = new HashMap<>();
        for (CreditStructure creditStructure : getCreditStructures()) {
            if (totalBalanceByLoanCategory.containsKey(creditStructure.getLoanCategoryType())) {
                Double value = totalBalanceByLoanCategory.get(creditStructure.getLoanCategoryType());
                totalBalanceByLoanCategory.put(creditStructure.getLoanCategoryType(), value + creditStructure.getPrincipalBalance());
            } else {
                totalBalanceByLoanCategory.put(creditStructure.getLoanCategoryType(), creditStructure.getPrincipalBalance());
            }
        }
        List<TotalByLoanCategorySummary> result = new ArrayList<>();
        for (Map.Entry<LoanCategoryType, Double> entry : totalBalanceByLoanCategory.entrySet()) {
            result.add(new TotalByLoanCategorySummary(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    public static class CustomerResponse {
        private CustomerData data;

        public CustomerData getData() {
            return data;
        }
    }

    public static class CustomerData {
        private Customer customer;

        public Customer getCustomer() {
            return customer;
        }
    }


    /**
     * This is an inner, non-static class, so each instance keeps a reference to the Customer that
     * created it.
     */
    public class NextPayment {
        private Date paymentDate;
        private double paymentamount;

        public NextPayment(Date paymentDate, double paymentamount) {
            this.paymentamount = paymentamount;
            this.paymentDate = paymentDate;
        }

        public Date getPaymentDate() {
            return paymentDate;
        }

        public double getPaymentAmount() {
            return paymentamount;
        }

    }
}
