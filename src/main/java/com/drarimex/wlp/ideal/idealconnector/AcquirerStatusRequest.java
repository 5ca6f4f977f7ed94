/*
 * Request carrying one transaction ID beside the merchant fields from IdealRequest; clear resets
 * it together with the base fields, and checkMandatory also requires it to be non-blank.
 */
package com.drarimex.wlp.ideal.idealconnector;

public class AcquirerStatusRequest extends IdealRequest  {
    private String transactionID = "";

    public void clear () {
        super.clear();
        transactionID = "";
    }

    /**
     * An ID made only of spaces fails here because it is trimmed before the length test.
     */
    public boolean checkMandatory  () {
        if (super.checkMandatory()  &&
             transactionID != null &&
             transactionID.trim().length() > 0)
            return true;
        else
            return false;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

}
