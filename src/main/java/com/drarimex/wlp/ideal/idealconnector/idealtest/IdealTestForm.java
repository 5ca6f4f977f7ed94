/*
 * Values reach this form in two ways: the constructor loads a default for each request field by
 * key from IdealMpiProperties, and Struts later overwrites fields through the setters with
 * submitted values. The result fields (transaction ID, issuer authentication URL, consumer name,
 * status and the authenticated flag) are not loaded and start empty or false until a setter fills
 * them. Because getIdealConfigEntry returns an empty string for a missing key, every prefilled
 * field holds a string after construction, never null.
 */
package com.drarimex.wlp.ideal.idealconnector.idealtest;

import com.drarimex.wlp.ideal.idealconnector.IdealMpiProperties;

import org.apache.struts.action.ActionForm;

/**
 * Struts form bean for the iDEAL test pages, prefilled with the defaults from thinmpi.properties.
 */
public class IdealTestForm extends ActionForm
{
	/**
	 * The request fields use the same names as the matching getters and setters of
	 * AcquirerTrxRequest and IdealRequest.
	 */
	private  String 		issuerID = "";
	private  String 		merchantID = "";
	private  String 		subID = "";
	private  String 		authentication = "";
 	private  String			merchantReturnURL = "";
 	private  String			purchaseID = "";
 	private  String			amount = "";
 	private  String			currency = "";
 	private  String			expirationPeriod = "";
 	private  String			language = "";
 	private  String			description= "";
 	private  String			entranceCode= "";
    /**
     * These result fields are left untouched by the constructor.
     */
    private String 			transactionID= "";
	private String 			issuerAuthenticationURL= "";
	private String 			consumerName= "";
	private String 			status= "";
	private boolean			isAuthenticated = false;
	
	/**
	 * The first getIdealConfigEntry call runs the static initProps, which fills the shared map
	 * from the thinmpi bundle once; every later form reads the same map.
	 */
	public IdealTestForm() 	{
		super();
		
		// The issuer ID is always assigned, as are the fields from merchantReturnURL down.
		issuerID = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.defaultIssuerID");

		// On a new form merchantID still holds its initial "", so this branch runs and loads the
		// default; the same holds for subID and authentication below.
		if ( "".equals(merchantID))	{
			merchantID = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.defaultMerchantID");
		}
		if ( "".equals(subID))	{
			subID = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.defaultSubID");
		}
		if ( "".equals(authentication))	{
			authentication = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.defaultAuthentication");
		}
	 	// A key missing from thinmpi.properties yields "", so the field stays empty rather than
	 	// null.
	 	merchantReturnURL = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.defaultMerchantReturnURL");
	 	purchaseID = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.defaultPurchaseID");
	 	amount = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.defaultAmount");
	 	currency = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.defaultCurrency");
	 	expirationPeriod = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.defaultExpirationPeriod");
	 	language = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.defaultLanguage");
	 	description = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.defaultDescription");
	 	entranceCode = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.defaultEntranceCode");

	}

    /**
     * Prints all seventeen fields, including authentication and the result fields, on one line
     * separated by spaces.
     */
    public String toString() {
        return new StringBuffer()
            .append("issuerID = ").append(issuerID)
            .append(" merchantID = ").append(merchantID)
            .append(" subID = ").append(subID)
            .append(" authentication = ").append(authentication)
            .append(" merchantReturnURL = ").append(merchantReturnURL)
            .append(" purchaseID = ").append(purchaseID)
            .append(" amount = ").append(amount)
            .append(" currency = ").append(currency)
            .append(" expirationPeriod = ").append(expirationPeriod)
            .append(" language = ").append(language)
            .append(" description = ").append(description)
            .append(" entranceCode = ").append(entranceCode)
            .append(" transactionID = ").append(transactionID)
            .append(" mIssuerAuthenticationURL = ").append(issuerAuthenticationURL)
            .append(" mIsAuthenticated = ").append(isAuthenticated)
            .append(" consumerName = ").append(consumerName)
            .append(" status = ").append(status)
            .toString();
    }

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAuthentication() {
		return authentication;
	}

	public void setAuthentication(String authentication) {
		this.authentication = authentication;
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
	 * Stores null as given; passing a null on to AcquirerTrxRequest.setDescription would leave
	 * that request's description unchanged.
	 */
	public void setDescription(String description) {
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

	public String getMerchantID() {
		return merchantID;
	}

	public void setMerchantID(String merchantID) {
		this.merchantID = merchantID;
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
	
	public String getSubID() {
		return subID;
	}

	public void setSubID(String subID) {
		this.subID = subID;
	}


	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public String getIssuerAuthenticationURL() {
		return issuerAuthenticationURL;
	}

	public void setIssuerAuthenticationURL(String issuerAuthenticationURL) {
		this.issuerAuthenticationURL = issuerAuthenticationURL;
	}

	/**
	 * The isAuthenticated and setAuthenticated pair follows the JavaBeans boolean pattern, so
	 * Struts and JSP see this as the property "authenticated".
	 */
	public boolean isAuthenticated() {
		return isAuthenticated;
	}

	public void setAuthenticated(boolean isAuthenticated) {
		this.isAuthenticated = isAuthenticated;
	}

	public String getConsumerName() {
		return consumerName;
	}

	public void setConsumerName(String consumerName) {
		this.consumerName = consumerName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
