/*
 * Base of the request types, holding the merchant ID, subID, authentication, acquirer URL and
 * certificate alias as strings. Subclasses extend clear and checkMandatory and call the super
 * version first, so these fields are reset and checked together with theirs.
 */
package com.drarimex.wlp.ideal.idealconnector;

public class IdealRequest {


    private   String merchantID = "";
    private   String subID = "";
    private   String authentication = "";

    private   String mAcqURL = "";
    private   String mCertificateAlias = "";

    protected void clear () {
        this.merchantID = "";
        this.subID = "";
        this.authentication = "";
        this.mAcqURL = "";
        this.mCertificateAlias = "";
    }

    /**
     * The certificate alias is left out, so a logged request shows only the other four fields.
     */
    public String toString()	{
    return new StringBuffer("IdealRequest: ")
           .append("merchantID = ").append(merchantID)
           .append(" subID = ").append(subID)
           .append(" authentication = ").append(authentication)
           .append(" acqURL = ").append(mAcqURL)
           .toString();
    }
 
	public IdealRequest() {
	}


    /**
     * Only merchant ID, subID and authentication are required; the acquirer URL and certificate
     * alias may stay empty. Length is tested without trimming, so a single space passes here,
     * while the subclass fields are trimmed first.
     */
    public boolean checkMandatory () {
        if (this.merchantID != null &&
            this.merchantID.length() > 0 &&
            this.subID != null &&
            this.subID.length() > 0 &&
            this.authentication != null &&
            this.authentication.length() > 0
      ) {
        return true;
        }
        else
            return false;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public String getSubID() {
        return subID;
    }

    public void setSubID(String subID) {
        this.subID = subID;
    }
    
    public String getAcqURL() {
        return mAcqURL;
    }

    public void setAcqURL(String s) {
        this.mAcqURL = s;
    }

    public String getCertificateAlias() {
        return mCertificateAlias;
    }

    public void setCertificateAlias(String s) {
        this.mCertificateAlias = s;
    }

}
