package com.drarimex.wlp.ideal.idealconnector.issuersim;

import org.apache.struts.action.ActionForm;

/**
 * <P>Class holding ideal issuer simulation data</P>
 */
public class IdealIssuerSimForm extends ActionForm {

	/** trx */
	private String trxid;

	/** ec */
	private String entranceCode;

	/** merchant return url */
	private String merchantReturnURL;

	/** Is authentication confirmed */
	private String confirmed;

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
	public String getConfirmed() {
		// Text, not boolean: the prepare action tells apart null, "false" and "true", and any
		// other value matches none of its steps.
		return confirmed;
	}

	/**
	 * @param confirmed
	 */
	public void setConfirmed(String confirmed) {
		this.confirmed = confirmed;
	}

}
