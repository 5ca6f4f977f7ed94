/*
 * Holds the fields of a transaction request as strings, next to the merchant fields inherited from
 * IdealRequest. Callers fill it through the setters, clear resets every field to an empty string,
 * and checkMandatory tells whether the request is complete enough to send.
 */
package com.drarimex.wlp.ideal.idealconnector;

public class AcquirerTrxRequest  extends IdealRequest {

    /**
     * Every field starts as an empty string, so a new request fails checkMandatory until the
     * required fields are set.
     */
    private String   issuerID = "";
    private String   merchantReturnURL = "";
    private String   purchaseID = "";
    private String   amount  = "";
    private String   currency  = "";
    private String   expirationPeriod  = "";
    private String   language  = "";
    private String   description= "";
    private String   entranceCode= "";

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A null argument is ignored and the previous value is kept, so this setter never makes
     * description null.
     */
    public void setDescription(String description) {
        if (description != null)
          this.description = description;
    }

    public String getEntranceCode() {
        return entranceCode;
    }

    public void setEntranceCode(String entranceCode) {
        this.entranceCode = entranceCode;
    }

    public String getExpirationPeriod() {
        return expirationPeriod;
    }

    public void setExpirationPeriod(String expirationPeriod) {
        this.expirationPeriod = expirationPeriod;
    }
    
    public String getIssuerID() {
        return issuerID;
    }

    public void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
    }
   
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMerchantReturnURL() {
        return merchantReturnURL;
    }

    public void setMerchantReturnURL(String merchantReturnURL) {
        this.merchantReturnURL = merchantReturnURL;
    }

    public String getPurchaseID() {
        return purchaseID;
    }

    public void setPurchaseID(String purchaseID) {
        this.purchaseID = purchaseID;
    }

    /**
     * Calls super.clear first, so the merchant fields are reset along with the fields declared
     * here.
     */
    protected void clear () {
        super.clear();
        issuerID = "";
        merchantReturnURL = "";
        purchaseID = "";
        amount  = "";
        currency  = "";
        expirationPeriod  = "";
        language  = "";
        description= "";
        entranceCode= "";
    }

    /**
     * Requires the base check plus eight fields that are non-null and still non-empty after
     * trimming; description only has to be non-null, so an empty description passes. For example,
     * an amount of "  " trims to length 0 and makes this return false. Every setter except
     * setDescription stores null as given, and a null in any of those eight fields also returns
     * false.
     */
    public boolean checkMandatory () {
        if (        // mandatory fields here
             super.checkMandatory() &&
             issuerID != null &&
             issuerID.trim().length() > 0 &&
             merchantReturnURL != null &&
             merchantReturnURL.trim().length() > 0 &&
             purchaseID != null &&
             purchaseID.trim().length() > 0 &&
             amount != null &&
             amount.trim().length() > 0 &&
             currency != null &&
             currency.trim().length() > 0 &&
             expirationPeriod != null &&
             expirationPeriod.trim().length() > 0 &&
             language != null &&
             language.trim().length() > 0  &&
             entranceCode != null &&
             entranceCode.trim().length() > 0 &&
             description != null) 

             return true;
        else
            return false;

    }

}
