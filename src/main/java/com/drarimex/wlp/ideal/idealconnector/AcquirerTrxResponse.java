/*
 * Result of a transaction request, adding an acquirer ID, an issuer authentication URL and a
 * transaction ID to the success flag and error fields of IdealResponse. All three start as empty
 * strings and change only through their setters.
 */
package com.drarimex.wlp.ideal.idealconnector;

public class AcquirerTrxResponse  extends IdealResponse {

    private String acquirerID = "";
    private String issuerAuthenticationURL = "";
    private String transactionID = "";

    public String getAcquirerID () {
        return acquirerID;
    }

    public void setAcquirerID(String acquirerID) {
        this.acquirerID = acquirerID;
    }

    public String getIssuerAuthenticationURL() {
        return issuerAuthenticationURL;
    }
 
    public void setIssuerAuthenticationURL(String issuerAuthenticationURL) {
        this.issuerAuthenticationURL = issuerAuthenticationURL;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }
}
