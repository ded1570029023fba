/*
 * One credit structure for a customer: balances, rates, next and subsequent payments, maturity,
 * status, and nested lists of year-to-date and monthly amounts, parties and transactions. Customer
 * reads nextPaymentDate, nextPaymentAmount, pastDueAmount, principalBalance and loanCategory from
 * these objects to build its summaries. Most fields have only getters; setters let callers attach
 * a nickname, available credit, parties, monthly amounts, year-to-date amounts and transactions
 * afterwards.
 */
package ca.elvano.fccmobilecustomer.models;

import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class CreditStructure implements Serializable {
    private String identifier;
    private String nickname;
    private String nextPaymentFrequency;
    private double nextPaymentAmount;
    /**
     * The date is kept as a string, and Customer parses it with the pattern yyyyMMdd.
     */
    private String nextPaymentDate;
    private double pastDueAmount;
    private double overPaymentAmount;
    private double accruedInterest;
    private double interestRate;
    private double interestRateOnArrears;
    private String interestType;
    private double principalBalance;
    /**
     * Boxed so an absent value stays null. Unboxing a null result of the getter into an int throws
     * NullPointerException.
     */
    private Integer remainingAmortizationInMonths;
    private List<YearToDateAmount> yearToDateAmounts;
    private boolean revolvingIndicator;
    private String productName;
    private List<MonthlyPaymentAmounts> monthlyPaymentAmounts;
    private String maturityDate;
    private String loanCategory;
    private List<PartiesOnLoan> partiesOnLoan;
    private String paymentFrequency;
    private String subsequentPaymentDate;
    private double subsequentPaymentAmount;
    /**
     * Boxed so an absent value stays null and can be told apart from zero. setAvailableCredit
     * takes a primitive, so it can set a value but cannot put null back.
     */
    private Double availableCredit;
    private double suspenseFunds;
    private double unappliedFunds;
    private String loanStatus;
    private List<LoanTransaction> transactions;

    private String customerFacingBusinessPartnerName;

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickname;
    }

    public String getNextPaymentFrequency() {
        return nextPaymentFrequency;
    }

    public double getNextPaymentAmount() { return nextPaymentAmount; }

    public String getNextPaymentDate() { return nextPaymentDate; }

    public double getPastDueAmount() {
        return pastDueAmount;
    }

    public double getOverPaymentAmount() {
        return overPaymentAmount;
    }

    public double getAccruedInterest() { return accruedInterest; }

    public double getInterestRate() { return interestRate; }

    public double getInterestRateOnArrears() {
        return interestRateOnArrears;
    }

    public String getInterestType() {
        return interestType;
    }

    public double getPrincipalBalance() { return principalBalance; }

    /**
     * Returns null when no value came with the data and setAvailableCredit was never called.
     */
    public Double getAvailableCredit() {
        return availableCredit;
    }

    public void setAvailableCredit(double availableCredit) {
        this.availableCredit = availableCredit;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isRevolvingIndicator() {
        return revolvingIndicator;
    }

    public String getMaturityDate() {
        return maturityDate;
    }

    public String getLoanCategory() {
        return loanCategory;
    }

    public Integer getRemainingAmortizationInMonths() {
        return remainingAmortizationInMonths;
    }

    /**
     * Never returns null: a missing list reads as an empty immutable list, so adding to the result
     * fails until setYearToDateAmounts stores a real list.
     */
    public List<YearToDateAmount> getYearToDateAmounts() {
        return yearToDateAmounts == null ? Collections.emptyList() : yearToDateAmounts;
    }

    /**
     * Unlike the year-to-date and monthly lists, this getter and getTransactions return null when
     * nothing was set.
     */
    public List<PartiesOnLoan> getPartiesOnLoan() {
        return partiesOnLoan;
    }

    public String getPaymentFrequency() {
        return paymentFrequency;
    }

    public String getSubsequentPaymentDate() {
        return subsequentPaymentDate;
    }

    public double getSubsequentPaymenAmount() {
        return subsequentPaymentAmount;
    }

    public double getSuspenseFunds() {
        return suspenseFunds;
    }

    public double getUnappliedFunds() {
        return unappliedFunds;
    }

    /**
     * A null or empty category gives NOT_AVAILABLE. Any other value is resolved with valueOf, so
     * it must spell a constant name exactly, including case.
     */
    public LoanCategoryType getLoanCategoryType() {
        if (Strings.isNullOrEmpty(getLoanCategory())) {
            return LoanCategoryType.NOT_AVAILABLE;
        }
        return LoanCategoryType.valueOf(getLoanCategory());
    }

    public String getCustomerFacingBusinessPartnerName() {
        return customerFacingBusinessPartnerName;
    }

    public List<LoanTransaction> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<LoanTransaction> transactions) {
        this.transactions = transactions;
    }

    public void setNickName(String nickName) {
        nickname = nickName;
    }

    public void setPartiesOnLoan(List<PartiesOnLoan> partiesOnLoan) {
        this.partiesOnLoan = partiesOnLoan;
    }

    /**
     * Uses the same empty-list fallback as getYearToDateAmounts.
     */
    public List<MonthlyPaymentAmounts> getMonthlyPaymentAmounts() {
        return monthlyPaymentAmounts == null ? Collections.emptyList() : monthlyPaymentAmounts;
    }

    public void setMonthlyPaymentAmounts(List<MonthlyPaymentAmounts> monthlyPaymentAmounts) {
        this.monthlyPaymentAmounts = monthlyPaymentAmounts;
    }

    public void setYearToDateAmounts(List<YearToDateAmount> yearToDateAmounts) {
        this.yearToDateAmounts = yearToDateAmounts;
    }
}
