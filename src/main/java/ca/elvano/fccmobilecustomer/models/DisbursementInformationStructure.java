/*
 * Models the disbursement-method payload as nested Serializable holders: Response wraps Data, Data
 * wraps CreditStructure, and CreditStructure carries the credit limits, a DisbursementInformation
 * block and a list of ReferenceData purpose options. No code here assigns the fields, so their
 * values are only read back through getters. Callers go through
 * Response.getData().getCreditStructure() and then getDisbursementInformation() to reach flags
 * such as TPP support and whether a purpose is required.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;
import java.util.List;

/**
 * This is the domain class of disbursement method information.
 */
public class DisbursementInformationStructure {


    public static class Data implements Serializable {

        private CreditStructure creditStructure;
        private Customer customer;


        public CreditStructure getCreditStructure() {
            return creditStructure;
        }

        /**
         * Method to retrieve obfuscated/masked bank account information
         */
        public String getMaskedBankAccount() {
            // Delegates through two levels, so creditStructure and its disbursementInformation
            // must both be non-null; if either is null this throws a NullPointerException instead
            // of returning null.
            return creditStructure.getDisbursementInformation().getMaskedBankAccount();
        }


        public static class CreditStructure implements Serializable {

            private float creditLimit;
            private float availableCredit;
            private DisbursementInformation disbursementInformation;
            private List<ReferenceData> purposeOptions;


            public float getCreditLimit() {
                return creditLimit;
            }

            public float getAvailableCredit() {
                return availableCredit;
            }

            public DisbursementInformation getDisbursementInformation() {
                return disbursementInformation;
            }

            public List<ReferenceData> getPurposeOptions() {
                return purposeOptions;
            }

            /**
             * Object to hold disbursement information
             */
            public static class DisbursementInformation implements Serializable {

                /**
                 * Whether the TPP method is offered; DisbursementMethodType maps the Express
                 * option to TPP.
                 */
                private boolean tppSupported;
                private boolean purposeRequired;
                private String maskedBankAccount;
                private float dailyLimit;
                private String loanNumber;

                public String getLoanNumber() {
                    return loanNumber;
                }

                public boolean isTppSupported() {
                    return tppSupported;
                }

                public boolean isPurposeRequired() {
                    return purposeRequired;
                }

                public String getMaskedBankAccount() {
                    return maskedBankAccount;
                }

                public float getDailyLimit() {
                    return dailyLimit;
                }
            }
        }


        public static class BankAccount implements Serializable {
            private String accountName;
            private String accountNumber;
            private String maskedAccountNumber;
            private String disbursementAccount;
            private String bankAccountId;
        }

        /**
         * A description and abbreviation pair; each entry in purposeOptions is one of these.
         */
        public static class ReferenceData implements Serializable {
            private String description;
            private String abbreviation;

            public String getDescription() {
                return description;
            }

            public String getAbbreviation() {
                return abbreviation;
            }
        }

    }


    /**
     * Top-level envelope of the reply; callers start from getData().
     */
    public static class Response implements Serializable {

        private Data data;

        public Data getData() {
            return data;
        }

    }


}
