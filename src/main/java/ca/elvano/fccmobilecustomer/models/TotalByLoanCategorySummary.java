/*
 * Immutable pairing of a loan category with a total amount; note that the constructor takes the
 * category first and the total second.
 */
package ca.elvano.fccmobilecustomer.models;

public class TotalByLoanCategorySummary {
    private LoanCategoryType categoryType;
    private double totalAmount;
    public TotalByLoanCategorySummary(LoanCategoryType categoryType, double total) {
        this.totalAmount = total;
        this.categoryType = categoryType;
    }

    public double getTotalAmount () {
        return this.totalAmount;
    }

    public LoanCategoryType getLoanCategoryType() {
        return categoryType;
    }

}
