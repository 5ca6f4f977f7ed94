/*
 * Stand-in for the iDEAL core's transaction context, with the fields the issuer simulator reads.
 */
package com.drarimex.wlp.ideal.core.issuer;

import java.io.Serializable;

public class TxnContext implements Serializable {

    private final String entranceCode;
    private final String merchantReturnURL;

    public TxnContext(String entranceCode, String merchantReturnURL) {
        this.entranceCode = entranceCode;
        this.merchantReturnURL = merchantReturnURL;
    }

    public String getEntranceCode() {
        return entranceCode;
    }

    public String getMerchantReturnURL() {
        return merchantReturnURL;
    }

    public String toString() {
        return "TxnContext entranceCode=" + entranceCode + " merchantReturnURL=" + merchantReturnURL;
    }
}
