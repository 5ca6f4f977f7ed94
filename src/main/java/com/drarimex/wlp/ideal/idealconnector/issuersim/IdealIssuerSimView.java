package com.drarimex.wlp.ideal.idealconnector.issuersim;

/**
 * <P>Class holding ideal issuer simulation data</P>
 */
public class IdealIssuerSimView {

    /** trx id*/
    private String trxid;

    /** ec */
    private String entranceCode;

    /** merchant return url */
    private String merchantReturnURL;

    /** Is authentication confirmed */
    private boolean confirmed = false;

    /**
     * @return entranceCode
     */
    public String getEntranceCode() {
        return entranceCode;
    }

    /**
     * @param entranceCode
     */
    public void setEntranceCode(String entranceCode) {
        this.entranceCode = entranceCode;
    }

    /**
     * @return merchantReturnURL
     */
    public String getMerchantReturnURL() {
        return merchantReturnURL;
    }

    /**
     * @param merchantReturnURL
     */
    public void setMerchantReturnURL(String merchantReturnURL) {
        this.merchantReturnURL = merchantReturnURL;
    }

    /**
     * @return id
     */
    public String getTrxid() {
        return trxid;
    }

    /**
     * @param id
     */
    public void setTrxid(String id) {
        this.trxid = id;
    }

    /**
     * @return confirmed
     */
    public boolean isConfirmed() {
        // Starts false. The prepare action sets it false when it builds the view and true on the
        // "false" step; the redirect step never reads it.
        return confirmed;
    }

    /**
     * @param confirmed
     */
    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

}
