/*
 * Bank account data kept in package-private fields with no accessors, so only code in this package
 * can reach them directly.
 */
package ca.elvano.fccmobilecustomer.models;

public class BankAccount {
    String accountName;
    String accountNumber;
    String bankAccountId;
    String bankAccountStatus;
    String creditLineAccount;
    String disbursementAccount;
    String maskedAccountNumber;
}
