/*
 * Carries what ThinMPI takes from an acquirer status answer: the transaction ID, the status text,
 * the consumer's account number, name and city, and whether the answer counts as authenticated.
 * All of this sits beside the state it inherits from IdealResponse.
 */
package com.drarimex.wlp.ideal.idealconnector;

/**
 * Result of a status request. The fields stay empty strings unless a setter fills them, so
 * callers check isOk before using them.
 */
public class AcquirerStatusResponse extends IdealResponse {

    private String transactionID = "";
    private String consumerAccountNumber = "";
    private String consumerName = "";
    private String consumerCity = "";
    /**
     * Holds the status word from the answer, such as "Success" or "Cancelled".
     */
    private String status = "";
    /**
     * Starts false, so a response whose setter is never called reports the transaction as not
     * authenticated.
     */
    private boolean authenticated = false;

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getConsumerAccountNumber() {
        return consumerAccountNumber;
    }

    public void setConsumerAccountNumber(String consumerAccountNumber) {
        this.consumerAccountNumber = consumerAccountNumber;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public String getConsumerCity() {
        return consumerCity;
    }

    public void setConsumerCity(String consumerCity) {
        this.consumerCity = consumerCity;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }
}
