/*
 * Holds a list of disbursements that may be null. Data wraps one history in a field named data,
 * which is read through getDisbursementHistory.
 */
package ca.elvano.fccmobilecustomer.models;

import java.util.List;

public class DisbursementHistory {
    List<DisbursementHistoryElement> disbursements;

    public List<DisbursementHistoryElement> getDisbursements() {
        return disbursements;
    }
    public static class Data {
        private DisbursementHistory data;
        public DisbursementHistory getDisbursementHistory() {
            return data;
        }
    }
}
