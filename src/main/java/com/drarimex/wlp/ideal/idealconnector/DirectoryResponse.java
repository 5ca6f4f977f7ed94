/*
 * Directory result whose issuer list is built one entry at a time by addIssuer.
 */
package com.drarimex.wlp.ideal.idealconnector;

import java.util.ArrayList;

public class DirectoryResponse extends IdealResponse {

    private String acquirerID = "";
    /**
     * Stays null until the first addIssuer call, so getIssuerList returns null rather than an
     * empty list when no issuer was added.
     */
    private ArrayList issuerList = null;

    public ArrayList getIssuerList() {
        return issuerList;
    }

    public String getAcquirerID() {
        return acquirerID;
    }

    public void addIssuer(IssuerBean issuer) {
        if (issuerList == null)
            issuerList = new ArrayList();

        issuerList.add(issuer);
    }
     
}
