/*
 * Serializable value object for one issuer, holding an ID, a name and an issuer list string.
 * DirectoryResponse.addIssuer collects these, and IdealTestPrepareAction puts that collection into
 * the HTTP session.
 */
package com.drarimex.wlp.ideal.idealconnector;

import java.io.Serializable;

public class IssuerBean implements Serializable {
    private String issuerID = "";
    private String issuerName = "";
    private String issuerList = "";

    /**
     * Stores the arguments as given, so null values are kept. The no-argument constructor instead
     * sets all three fields to empty strings.
     */
    public IssuerBean(String issuerID, String issuerName, String issuerList) {
        this.issuerID = issuerID;
        this.issuerName = issuerName;
        this.issuerList = issuerList;
    }

    public IssuerBean() {
        issuerID = "";
        issuerName = "";
        issuerList = "";

    }

    public String toString() {
        return new StringBuffer("IssuerBean: ")
            .append("issuerID=").append(issuerID)
            .append(" issuerName=").append(issuerName)
            .append(" issuerList=").append(issuerList)
            .toString();
    }

    public String getIssuerID() {
        return issuerID;
    }

    public void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
    }

    public String getIssuerList() {
        return issuerList;
    }

    public void setIssuerList(String issuerList) {
        this.issuerList = issuerList;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

}
