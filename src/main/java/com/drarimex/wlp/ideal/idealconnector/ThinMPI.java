/*
 * Turns three kinds of merchant request beans (directory, transaction and status) into XML
 * messages, sends them to an acquirer host and copies values from the XML answer into matching
 * response beans. Each public processRequest overload follows the same path: fill empty fields
 * from configuration, check mandatory fields, build a UTC timestamp, sign with SHA1_RSA through
 * calculateToken and calculateTokenCode when asked, pass values through encodeParam and escapeXml,
 * pick the 1.0.0 or 1.1.0 layout, then call postToHost. Answers are read with plain string
 * searches in parseFromXml rather than an XML parser, and an answer containing errorCode is routed
 * to parseError. The constructor reads configuration once; the Security instance, timeout and
 * version it sets are shared by every later call, and the status path also verifies the acquirer's
 * signature over the answer.
 */
package com.drarimex.wlp.ideal.idealconnector;

import com.drarimex.wlp.ideal.idealconnector.remote.CommunicationConfig;
import com.drarimex.wlp.ideal.idealconnector.remote.HttpClientPostSender;
import com.drarimex.wlp.ideal.idealconnector.remote.RemoteRequest;
import com.drarimex.wlp.ideal.idealconnector.security.Base64;
import com.drarimex.wlp.ideal.idealconnector.security.Security;

import java.io.Serializable;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ThinMPI {
	private static Logger logger = Logger.getLogger(ThinMPI.class);

	/**
	 * Selects the message layout; only "1.0.0" and "1.1.0" are accepted by the processRequest
	 * methods, and any other value, including null when the property is absent, makes every
	 * request return an unsupported version error before anything is sent.
	 */
	private String standardenVersion = null;

	/**
	 * Signing and verification helper; stays null when ideal.thinmpi.crypt is exactly "off", in
	 * which case SHA1_RSA requests are refused and status answers cannot be verified.
	 */
	private Security security = null;
	
	/**
	 * Default used when ideal.thinmpi.sendTimeout is absent or not a valid integer; handed
	 * unchanged to RemoteRequest.setTimeout on every post.
	 */
	private int idealSendTimeout = 30;

	public ThinMPI() {
		
		// Any value other than exactly "off", including an absent entry, turns signing on further
		// down.
		String crypto = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.crypt");
		
		String tmp = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.sendTimeout");
		if (tmp != null) {
			try {
				// A value such as "abc" makes parseInt throw; the error is logged and the default
				// of 30 is kept, so construction never fails on this property.
				idealSendTimeout = Integer.parseInt(tmp);
			} catch (Exception ex) {
				logger.error("error parsing property ideal.thinmpi.sendTimeout " + tmp);
			}
		} else {
			logger.debug("property ideal.thinmpi.sendTimeout not set, using default of " + idealSendTimeout);
		}
			
			
		// The comparison is case-sensitive, so "OFF" still creates a Security instance; only the
		// literal "off" leaves security null.
		if ("off".equals(crypto)) {
		} else {
			security = new Security();		
		}
	
		// Stored once in the field, so each instance keeps the version it saw at construction.
		standardenVersion = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.version");
	}

	/**
	 * Posts a message to the acquirer host
	 * @param reqMsg the message as String
	 * @return answer the answer as String, or "Error: " followed by the error message
	 */
	private String postToHost(String reqMsg) {

		// Every exception from configuration, transport or conversion is caught below and turned
		// into a returned string starting with "Error: ", which callers detect by that prefix
		// instead of by an exception.
		try {
			// A new sender and configuration are built for each call, so the acquirer URL property
			// is read again on every post.
			HttpClientPostSender sender = new HttpClientPostSender();
			CommunicationConfig conf = new CommunicationConfig();
			conf.setSendUrl(IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.acquirerURL"));

			Serializable answer = null;
			sender.init(conf);

			RemoteRequest remreq = new RemoteRequest();
			// getBytes uses the platform default charset, while the message header declares UTF-8.
			remreq.setMessage(reqMsg.getBytes());
			remreq.setTimeout(idealSendTimeout);

			// Only for an https URL is the truststore set up: its location from configuration is
			// looked up as a classpath resource through this class's loader, so it must be a
			// classpath-relative path; a plain http URL skips this step.
			if (conf.getSendUrl().startsWith("https")) {
				remreq.setTruststorePassword(IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.truststorePwd"));
				ClassLoader loader = this.getClass().getClassLoader();
				String truststoreUrl = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.truststoreUrl");
				URL url = loader.getResource(truststoreUrl);
				remreq.setTruststoreUrl(url);
			}

			logger.debug("sending to " + conf.getSendUrl() + ": " + reqMsg);

			answer = sender.send(remreq);
			// The cast assumes the sender returns a byte array; anything else raises
			// ClassCastException, which ends up as an "Error: " string. The bytes are decoded with
			// the platform default charset.
			String sAnswer = new String((byte[]) answer);
			logger.debug("receiving from " + conf.getSendUrl() + ": " + sAnswer);

			return sAnswer;
		} catch (Exception e) {
			logger.error("Error: " + e.getMessage());
			// An exception without a message yields "Error: null".
			return "Error: " + e.getMessage();
		}
	}

	/**
	 * Handles errors response messages
	 * @param answer the answer message as String
	 * @param res the response cunsumerbean, error data will be written there
	 * @return the response consumer bean
	 */
	private IdealResponse parseError(String answer, IdealResponse res, String charset) {

		// Each field is taken from the first occurrence of its tag; an absent tag yields an empty
		// string rather than null.
		String errorMsg = parseFromXml("errorMessage", answer, charset);
		String errorCode = parseFromXml("errorCode", answer, charset);
		String errorDetail = parseFromXml("errorDetail", answer, charset);
		String sugAction = parseFromXml("suggestedAction", answer, charset);
		String sugExpPeriod = parseFromXml("suggestedExpirationPeriod", answer, charset);
		String consMsg = parseFromXml("consumerMessage", answer, charset);

		res.setErrorMessage(errorMsg);
		res.setErrorCode(errorCode);
		res.setErrorDetail(errorDetail);
		res.setSuggestedAction(sugAction);
		res.setSuggestedExpirationPeriod(sugExpPeriod);
		res.setConsumerMessage(consMsg);
		// Marks the response failed; the same object passed in is returned, which is why callers
		// can cast the result back to their own response type.
		res.setOk(false);

		return res;

	}

	/**
	 * This method generates the token String for the request
	 * @param aliasName
	 * @return token
	 */
	private String calculateToken(String aliasName) {
        try {
        	// Returns "" on a certificate or keystore failure; every caller treats "" as the
        	// signal to stop and report "cannot calculate token".
        	return security.createFingerprint(aliasName);
        }catch(CertificateEncodingException e) {
        	logger.error("CertificateEncodingException: " + e.getMessage());
			return "";
        }catch(KeyStoreException e) {
        	logger.error("CertificateEncodingException: " + e.getMessage());
			return "";
        }        
	}

	/**
	 * This methods generates the tokenCode String for the request
	 * @param message
	 * @param aliasName
	 * @return tokenCode
	 */
	private String calculateTokenCode(String message, String aliasName) {
		try {
			// Signs the message with the private key stored under aliasName, then Base64-encodes
			// the signature; deleteWhitespace removes any line breaks or spaces from the encoded
			// text so it fits inside one XML element.
			byte[] biTokenCode = security.rsaEncodePrivateByAlias(aliasName, message);
			String tokenCode = Base64.encodeBytes(biTokenCode);
			tokenCode = StringUtils.deleteWhitespace(tokenCode);
			return tokenCode;
		} catch (CertificateEncodingException e) {
			logger.error("CertificateEncodingException: " + e.getMessage());
			return "";
		} catch (KeyStoreException e){
			logger.error("KeyStoreException: " + e.getMessage());
			return "";
		} catch (NoSuchAlgorithmException e){
			logger.error("NoSuchAlgorithmException: " + e.getMessage());
			return "";
		} catch (NoSuchProviderException e){
			logger.error("NoSuchProviderException: " + e.getMessage());
			return "";
		} catch (SignatureException e){
			logger.error("SignatureException: " + e.getMessage());
			return "";
		} catch (InvalidKeyException e){
			logger.error("InvalidKeyException: " + e.getMessage());
			return "";
		} catch (UnrecoverableKeyException e){
			logger.error("UnrecoverableKeyException: " + e.getMessage());
			return "";
		}
			       
	}

	/**
	 * Parses a value from response XML String for a tag
	 * @param key - the tag e.g. issuerID
	 * @param xml - the xml String
	 */
	private String parseFromXml(String key, String xml, String charset) {
		int begin = 0;
		int end = 0;
		// Finds only the first plain opening tag; a tag carrying attributes does not match.
		// Example: key "status" in "<a><status>Success</status></a>": the opening tag is at 3,
		// begin = 3 + 6 + 2 = 11, end = 18, so the result is "Success".
		begin = xml.indexOf("<" + key + ">") + key.length() + 2;
		end = xml.indexOf("</" + key + ">");
		String result = "";
		// When the closing tag is absent, end is -1 and the result stays empty; an empty element
		// such as "<x></x>" gives begin 3 equal to end 3 and also an empty result.
		if (begin > 0 && end > 0 && begin < end)
			result = xml.substring(begin, end);
		try {
			// Round-trips the text through default-charset bytes and the given charset; if that
			// decode throws, the raw substring is returned instead.
			return decodeParam(result,charset);
		}catch (Exception ex) {
			logger.debug("Could not convert standard charset to UTF-8 \\(use standard charset\\)"); 					
			return result;
		}
	}

	/**
	 * Processes a directorRequest
	 * @param req - the DirectoryRequest
	 * @return DirectoryResponse 
	 */
	public DirectoryResponse processRequest(DirectoryRequest req) {
         // All parameter encoding and answer decoding in this method use UTF-8.
         String charset ="UTF-8";
		/* read default values from idealConfig.properties*/
		if ("".equals(req.getMerchantID()))
			req.setMerchantID(IdealMpiProperties
					.getIdealConfigEntry("ideal.thinmpi.defaultMerchantID"));
		// Defaults apply only to fields that are exactly empty; a null field is left unchanged.
		if ("".equals(req.getSubID()))
			req.setSubID(IdealMpiProperties
					.getIdealConfigEntry("ideal.thinmpi.defaultSubID"));
		if ("".equals(req.getAuthentication()))
			req.setAuthentication(IdealMpiProperties
					.getIdealConfigEntry("ideal.thinmpi.defaultAuthentication"));

		// Created before validation so that every early exit below can return it with only an
		// error message set.
		DirectoryResponse res = new DirectoryResponse();

		/* chek mandatory fields */
		if (!req.checkMandatory()) {
			res.setErrorMessage("required fields missing.");
			logger.error("required fields missing.");
			return res;
		} 

		/* prepare requiered values: timestamp, token and tokenCode */		
		Date currentDate = new Date();
		// Date and time are formatted separately in UTC and joined with a literal T and a fixed
		// ".0Z" suffix, giving the shape yyyy-MM-ddTHH:mm:ss.0Z with zero fractional seconds; both
		// parts come from the same Date, so they cannot straddle midnight.
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss");
		df1.setTimeZone(TimeZone.getTimeZone("UTC"));
		df2.setTimeZone(TimeZone.getTimeZone("UTC"));
		String timestamp = df1.format(currentDate) + "T" + df2.format(currentDate) + ".0Z";
		// For any authentication other than SHA1_RSA these stay empty and are sent as empty token
		// and tokenCode elements.
		String token = "";
		String tokenCode = "";
		if ("SHA1_RSA".equals(req.getAuthentication())) {
			
			// A SHA1_RSA request cannot be signed when security was switched off in the
			// constructor, so it fails here without contacting the host.
			if (security == null) {
				res.setErrorMessage("security is switched off for "
						+ req.getAuthentication());
				logger.error("security is switched off for "
						+ req.getAuthentication());
				return res;
			}
			
			// The signed text is timestamp, merchantID and subID joined in this order, using
			// values from before encodeParam and escapeXml run; changing the order or the set of
			// fields changes the signed bytes and thus tokenCode.
			StringBuffer buffer = new StringBuffer();
			buffer.append(timestamp);
			buffer.append(req.getMerchantID());
			buffer.append(req.getSubID());
			String message = buffer.toString();
			message = StripWhiteSpaces.strip(message);
			logger.debug("message : " + message);
			String aliasName = "";
			
			// A per-request alias is used when it is not empty; otherwise the configured alias is
			// used.
			if (req.getCertificateAlias().equals("")) {
				aliasName = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.certificateAlias");
			} else {
				aliasName = req.getCertificateAlias();
			}
			
			token = calculateToken(aliasName);
			if ("".equals(token)) {
				res.setErrorMessage("cannot calculate token");
				return res;
			}

			// tokenCode depends on the message text and the alias, while token depends only on the
			// alias.
			tokenCode = calculateTokenCode(message, aliasName);
			if ("".equals(tokenCode)) {
				res.setErrorMessage("cannot calculate tokenCode");
				return res;
			}			
		}
		
		try {
			/* encode the relevant params if required */
			timestamp = encodeParam(timestamp,charset);
			token = encodeParam(token,charset);
			tokenCode = encodeParam(tokenCode,charset);
			req.setMerchantID(encodeParam(req.getMerchantID(),charset));
			req.setSubID(encodeParam(req.getSubID(),charset));
			req.setAuthentication(encodeParam(req.getAuthentication(),charset));
		}catch (Exception ex) {
			logger.debug("Could not convert standard charset to UTF-8 (use standard charset)"); 					
		}		

		// Version 1.0.0 carries the timestamp as the createDateTimeStamp attribute of the root
		// element, while 1.1.0 below carries it as a child element with newlines between elements;
		// both strings are built and only one is sent. The timestamp, token and tokenCode are
		// inserted without escapeXml.
		String reqMsg_100 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<DirectoryReq "
				+ "xmlns=\"http://www.idealdesk.com/Message\" "
				+ "version=\"1.0.0\" " + "createDateTimeStamp=\""
				+ timestamp + "\">"

				+ "<Merchant>"
				+ "<merchantID>"
				+ escapeXml(req.getMerchantID())
				+ "</merchantID>"
				+ "<subID>"
				+ escapeXml(req.getSubID())
				+ "</subID>"
				+ "<authentication>"
				+ escapeXml(req.getAuthentication())
				+ "</authentication>"
				+ "<token>" + token + "</token>" +
				  "<tokenCode>" + tokenCode + "</tokenCode>" 
				  + "</Merchant>" 
				  + "</DirectoryReq>" 
				  ;
		
		/* write the message depending on standardsversion */	

		String reqMsg_110 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<DirectoryReq "
		+ "xmlns=\"http://www.idealdesk.com/Message\" "
		+ "version=\"1.1.0\">\n"
		+ "<createDateTimeStamp>" 
		+ timestamp
		+ "</createDateTimeStamp>\n"
		+ "<Merchant>"
		+ "<merchantID>"
		+ escapeXml(req.getMerchantID())
		+ "</merchantID>\n"
		+ "<subID>"
		+ escapeXml(req.getSubID())
		+ "</subID>\n"
		+ "<authentication>"
		+ escapeXml(req.getAuthentication())
		+ "</authentication>\n"
		+ "<token>" 
		+ token
		+ "</token>\n"
        + "<tokenCode>" 
        + tokenCode
        + "</tokenCode>\n" 
            + "</Merchant>" 
            + "</DirectoryReq>"
					;
		
		String reqMsg = null;
		// The comparison is exact, so the property must match "1.0.0" or "1.1.0" character for
		// character.
		if ("1.0.0".equals(standardenVersion)) {
			reqMsg = reqMsg_100;
		} else if ("1.1.0".equals(standardenVersion)) {
			reqMsg = reqMsg_110;
		} else {
			logger.error("Unsupported version: " + standardenVersion);
			res.setErrorMessage("Unsupported version: " + standardenVersion);
			return res;
		}

		/* send the message to the acquirer host */
		String answer = postToHost(reqMsg);

		// substring(7) removes the seven-character "Error: " prefix added by postToHost, leaving
		// only the exception message.
		if (answer.startsWith("Error: ")) {
			res.setErrorMessage(answer.substring(7));
			return res;
		} 
		// An answer mentioning errorCode anywhere after its first character is treated as an
		// acquirer error; parseError fills the error fields on res and marks it failed.
		if (answer.indexOf("errorCode") > 0) {
			return (DirectoryResponse) parseError(answer,res,charset);
		}

		/* write issuer properties to response */
		while (answer.indexOf("<issuerID>") > 0) {
			String issuerID = parseFromXml("issuerID",answer,charset);
			String issuerName = parseFromXml("issuerName",answer,charset);
			String sIssuerList = parseFromXml("issuerList",answer,charset);

			IssuerBean bean = new IssuerBean();
			bean.setIssuerID(issuerID);
			bean.setIssuerName(issuerName);
			bean.setIssuerList(sIssuerList);
			logger.debug("adding issuer to List: " + bean);

			res.addIssuer(bean);
			
			answer = answer.substring(answer.indexOf("</issuerList>") + 13);
		}
		
		// Reached after the issuer loop; an answer with no issuerID still counts as success, with
		// no issuers added.
		res.setOk(true);
		return res;
	}

	/**
	 * Processes a AcquirerTrxRequest
	 * @param req - the AcquirerTrxRequest
	 * @return AcquirerTrxResponse 
	 */
	public AcquirerTrxResponse processRequest(AcquirerTrxRequest req) {
		
		/* read default values from idealConfig.properties*/
		if ("".equals(req.getMerchantID()))
			req.setMerchantID(IdealMpiProperties
					.getIdealConfigEntry("ideal.thinmpi.defaultMerchantID"));
		if ("".equals(req.getSubID()))
			req.setSubID(IdealMpiProperties
					.getIdealConfigEntry("ideal.thinmpi.defaultSubID"));
		if ("".equals(req.getAuthentication()))
			req.setAuthentication(IdealMpiProperties
					.getIdealConfigEntry("ideal.thinmpi.defaultAuthentication"));
		// Besides the identity fields, the transaction request also fills its return URL,
		// currency, expiration period, language, entrance code and description from configuration
		// when they are empty.
		if ("".equals(req.getMerchantReturnURL()))
			req.setMerchantReturnURL(IdealMpiProperties
					.getIdealConfigEntry("ideal.thinmpi.defaultMerchantReturnURL"));
		if ("".equals(req.getCurrency()))
			req.setCurrency(IdealMpiProperties
					.getIdealConfigEntry("ideal.thinmpi.defaultCurrency"));
		if ("".equals(req.getExpirationPeriod()))
			req.setExpirationPeriod(IdealMpiProperties
					.getIdealConfigEntry("ideal.thinmpi.defaultExpirationPeriod"));
		if ("".equals(req.getLanguage()))
			req.setLanguage(IdealMpiProperties
					.getIdealConfigEntry("ideal.thinmpi.defaultLanguage"));
		if ("".equals(req.getEntranceCode()))
			req.setEntranceCode(IdealMpiProperties
					.getIdealConfigEntry("ideal.thinmpi.defaultEntranceCode"));
		if ("".equals(req.getDescription()))
			req.setDescription(IdealMpiProperties
					.getIdealConfigEntry("ideal.thinmpi.defaultDescription"));
		

		AcquirerTrxResponse res = new AcquirerTrxResponse();

		/* chek mandatory fields */
		if (!req.checkMandatory()) {
			// Unlike the directory path, this failure is returned without logging.
			res.setErrorMessage("required fields missing.");
			return res;
		} 

		/* prepare requiered values: timestamp, token and tokenCode */
		Date currentDate = new Date();
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss");
		df1.setTimeZone(TimeZone.getTimeZone("UTC"));
		df2.setTimeZone(TimeZone.getTimeZone("UTC"));
		String timestamp = df1.format(currentDate) + "T" + df2.format(currentDate) + ".0Z";
		
		String token = "";
		String tokenCode = "";

		if ("SHA1_RSA".equals(req.getAuthentication())) {
			
			if (security == null) {
				res.setErrorMessage("security is switched off for "
						+ req.getAuthentication());
				logger.error("security is switched off for "
						+ req.getAuthentication());
				return res;
			}
						
			// The signed text joins timestamp, issuerID, merchantID, subID, merchantReturnURL,
			// purchaseID, amount, currency, language, description and entranceCode in this order;
			// expirationPeriod is sent in the message but is not part of the signed text.
			StringBuffer buffer = new StringBuffer();
			buffer.append(timestamp);
			buffer.append(req.getIssuerID());
			buffer.append(req.getMerchantID());
			buffer.append(req.getSubID());
			buffer.append(req.getMerchantReturnURL());
			buffer.append(req.getPurchaseID());
			buffer.append(req.getAmount());
			buffer.append(req.getCurrency());
			buffer.append(req.getLanguage());
			buffer.append(req.getDescription());
			buffer.append(req.getEntranceCode());
			String message = buffer.toString();
			message = StripWhiteSpaces.strip(message);
			logger.debug("message: " + message);
			String aliasName = "";
			
			if (req.getCertificateAlias().equals("")) {
				aliasName = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.certificateAlias");
			} else {
				aliasName = req.getCertificateAlias();
			}
			
			token = calculateToken(aliasName);
			if ("".equals(token)) {
				res.setErrorMessage("cannot calculate token");
				return res;
			}

			tokenCode = calculateTokenCode(message, aliasName);
			if ("".equals(tokenCode)) {
				res.setErrorMessage("cannot calculate tokenCode");
				return res;
			}			
		}

		// expirationPeriod is not passed through encodeParam, unlike the other transaction fields.
		String charset = "UTF-8";
		try {
			/* encode the relevant params if required */
			timestamp = encodeParam(timestamp,charset);
			token = encodeParam(token,charset);
			tokenCode = encodeParam(tokenCode,charset);
			req.setIssuerID(encodeParam(req.getIssuerID(),charset));
			req.setMerchantID(encodeParam(req.getMerchantID(),charset));
			req.setSubID(encodeParam(req.getSubID(),charset));
			req.setMerchantReturnURL(encodeParam(req.getMerchantReturnURL(),charset));
			req.setPurchaseID(encodeParam(req.getPurchaseID(),charset));
            req.setAmount(encodeParam(req.getAmount(),charset));
            req.setCurrency(encodeParam(req.getCurrency(),charset));
            req.setLanguage(encodeParam(req.getLanguage(),charset));
            req.setDescription(encodeParam(req.getDescription(),charset));
            req.setEntranceCode(encodeParam(req.getEntranceCode(),charset));			
		}catch (Exception ex) {
			logger.debug("Could not convert standard charset to UTF-8 (use standard charset)"); 										
		}		

		// Both layouts share the same Issuer, Merchant and Transaction blocks and differ only in
		// where createDateTimeStamp appears; neither adds newlines between elements.
		String reqMsg_100 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<AcquirerTrxReq " + "xmlns=\"http://www.idealdesk.com/Message\" "
				+ "version=\"1.0.0\" " + "createDateTimeStamp=\"" + timestamp + "\">" 
				// Issuer fields
				+ "<Issuer>"
				+ "<issuerID>"
				+ escapeXml(req.getIssuerID())
				+ "</issuerID>"
				+ "</Issuer>" 
				// Merchant fields
				+ "<Merchant>"
				+ "<merchantID>"
				+ escapeXml(req.getMerchantID())
				+ "</merchantID>"
				+ "<subID>"
				+ escapeXml(req.getSubID())
				+ "</subID>"
				+ "<authentication>"
				+ escapeXml(req.getAuthentication())
				+ "</authentication>"
				+ "<token>" + token + "</token>" 
				+ "<tokenCode>" + tokenCode + "</tokenCode>"
				+ "<merchantReturnURL>" + escapeXml(req.getMerchantReturnURL())	+ "</merchantReturnURL>" 
				+ "</Merchant>" 
				// Transaction fields
				+ "<Transaction>" 
				+ "<purchaseID>" + escapeXml(req.getPurchaseID()) + "</purchaseID>"
				+ "<amount>" + escapeXml(req.getAmount()) + "</amount>"
				+ "<currency>" + escapeXml(req.getCurrency()) + "</currency>" 
				+ "<expirationPeriod>" + escapeXml(req.getExpirationPeriod()) + "</expirationPeriod>" 
				+ "<language>" + escapeXml(req.getLanguage()) + "</language>" 
				+ "<description>" + escapeXml(req.getDescription()) + "</description>" 
				+ "<entranceCode>" + escapeXml(req.getEntranceCode()) + "</entranceCode>"
				+ "</Transaction>" + "</AcquirerTrxReq>";

		/* write the message depending on standardsversion */
		String reqMsg_110 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"	+ "<AcquirerTrxReq "
				+ "xmlns=\"http://www.idealdesk.com/Message\" "
                + "version=\"1.1.0\">"
				// Header field follows
                + "<createDateTimeStamp>" 
				+ timestamp 
				+ "</createDateTimeStamp>" 
				// Issuer fields
				+ "<Issuer>" 
				+ "<issuerID>"	+ escapeXml(req.getIssuerID())	+ "</issuerID>"
				+ "</Issuer>" 
				// Merchant fields
                + "<Merchant>" 
				+ "<merchantID>" + escapeXml(req.getMerchantID())	+ "</merchantID>"
				+ "<subID>" + escapeXml(req.getSubID()) + "</subID>" 
				+ "<authentication>" + escapeXml(req.getAuthentication()) + "</authentication>" 
				+ "<token>" + token + "</token>"
				+ "<tokenCode>" + tokenCode + "</tokenCode>" 
				+ "<merchantReturnURL>" + escapeXml(req.getMerchantReturnURL()) + "</merchantReturnURL>"
				+ "</Merchant>" 
				// Transaction fields
				+ "<Transaction>" 
				+ "<purchaseID>" + escapeXml(req.getPurchaseID()) + "</purchaseID>"
				+ "<amount>" + escapeXml(req.getAmount()) + "</amount>"
				+ "<currency>" + escapeXml(req.getCurrency()) + "</currency>" 
				+ "<expirationPeriod>" + escapeXml(req.getExpirationPeriod()) + "</expirationPeriod>"
				+ "<language>" + escapeXml(req.getLanguage()) + "</language>" 
				+ "<description>" + escapeXml(req.getDescription()) + "</description>" 
				+ "<entranceCode>" + escapeXml(req.getEntranceCode()) + "</entranceCode>"
				+ "</Transaction>" + "</AcquirerTrxReq>";

		String reqMsg = null;
		if ("1.0.0".equals(standardenVersion)) {
			reqMsg = reqMsg_100;
		} else if ("1.1.0".equals(standardenVersion)) {
			reqMsg = reqMsg_110;
		} else {
			logger.error("Unsupported version: " + standardenVersion);
			res.setErrorMessage("Unsupported version: " + standardenVersion);
			return res;
		}

		String answer = postToHost(reqMsg);

		if (answer.startsWith("Error: ")) {
			res.setErrorMessage(answer.substring(7));
			return res;
		} 
		if (answer.indexOf("errorCode") > 0) {
			return (AcquirerTrxResponse) parseError(answer,res,charset);
		}

		// If either tag is absent, the field is set to an empty string and the response is still
		// marked ok.
		String issuerUrl = parseFromXml("issuerAuthenticationURL",answer,charset);
		String transctionID = parseFromXml("transactionID",answer,charset);

		res.setIssuerAuthenticationURL(issuerUrl);
		res.setTransactionID(transctionID);
		
		res.setOk(true);

		return res;

	}

	/**
	 * Processes a AcquirerStatusRequest
	 * @param req - the AcquirerStatusRequest
	 * @return AcquirerStatusResponse 
	 */
	public AcquirerStatusResponse processRequest(AcquirerStatusRequest req) {		
		
		/* read default values from idealConfig.properties*/
		if ("".equals(req.getMerchantID()))
			req.setMerchantID(IdealMpiProperties
					.getIdealConfigEntry("ideal.thinmpi.defaultMerchantID"));
		if ("".equals(req.getSubID()))
			req.setSubID(IdealMpiProperties
					.getIdealConfigEntry("ideal.thinmpi.defaultSubID"));
		if ("".equals(req.getAuthentication()))
			req.setAuthentication(IdealMpiProperties
					.getIdealConfigEntry("ideal.thinmpi.defaultAuthentication"));

		AcquirerStatusResponse res = new AcquirerStatusResponse();

		/* chek mandatory fields */
		if (!req.checkMandatory()) {
			res.setErrorMessage("required fields missing.");
			return res;
		} 

		/* prepare requiered values: timestamp, token and tokenCode */
		Date currentDate = new Date();
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss");
		df1.setTimeZone(TimeZone.getTimeZone("UTC"));
		df2.setTimeZone(TimeZone.getTimeZone("UTC"));
		String timestamp = df1.format(currentDate) + "T" + df2.format(currentDate) + ".0Z";
		String token = "";
		String tokenCode = "";
			
		if ("SHA1_RSA".equals(req.getAuthentication())) {
			
			if (security == null) {
				res.setErrorMessage("security is switched off for "	+ req.getAuthentication());
				logger.error("security is switched off for "	+ req.getAuthentication());
				return res;
			}
					
			// The signed request text is timestamp, merchantID, subID and transactionID joined in
			// this order.
			StringBuffer buffer = new StringBuffer();
			buffer.append(timestamp);
			buffer.append(req.getMerchantID());
			buffer.append(req.getSubID());
			buffer.append(req.getTransactionID());
			String message = buffer.toString();
	        message = StripWhiteSpaces.strip(message);
			logger.debug("message: " + message);
			String aliasName = "";
			
			if (req.getCertificateAlias().equals("")) {
				aliasName = IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.certificateAlias");
			} else {
				aliasName = req.getCertificateAlias();
			}
			
			token = calculateToken(aliasName);
			if ("".equals(token)) {
				res.setErrorMessage("cannot calculate token");
				return res;
			}

			tokenCode = calculateTokenCode(message, aliasName);
			if ("".equals(tokenCode)) {
				res.setErrorMessage("cannot calculate tokenCode");
				return res;
			}			
		}

		String charset = "UTF-8";
		try {
			/* encode the relevant params if required */
			timestamp = encodeParam(timestamp,charset);
			token = encodeParam(token,charset);
			tokenCode = encodeParam(tokenCode,charset);
			req.setMerchantID(encodeParam(req.getMerchantID(),charset));
			req.setSubID(encodeParam(req.getSubID(),charset));
			req.setAuthentication(encodeParam(req.getAuthentication(),charset));
	        req.setTransactionID(encodeParam(req.getTransactionID(),charset));
		}catch (Exception ex) {
			logger.debug("Could not convert standard charset to UTF-8 (use standard charset)"); 	
		}		

		String reqMsg_100 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"	
                + "<AcquirerStatusReq "
				+ "xmlns=\"http://www.idealdesk.com/Message\" "
				+ "version=\"1.0.0\" "
				+ "createDateTimeStamp=\"" + timestamp + "\">" 
				// Merchant fields
				+ "<Merchant>" 					
				+ "<merchantID>" + escapeXml(req.getMerchantID())	+ "</merchantID>" 
				+ "<subID>" + escapeXml(req.getSubID()) + "</subID>"
				+ "<authentication>" + escapeXml(req.getAuthentication()) + "</authentication>"
				+ "<token>" + token	+ "</token>" 
				+ "<tokenCode>" + tokenCode + "</tokenCode>" 
				+ "</Merchant>" 
				// Transaction fields
				+ "<Transaction>" 
				+ "<transactionID>" + escapeXml(req.getTransactionID()) + "</transactionID>"
				+ "</Transaction>" + "</AcquirerStatusReq>";

		String reqMsg_110 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<AcquirerStatusReq "
			+ "xmlns=\"http://www.idealdesk.com/Message\" " 
		    + "version=\"1.1.0\">"
			// Header field follows
            + "<createDateTimeStamp>" 
			+ timestamp	+ "</createDateTimeStamp>" 
			// Merchant fields
            + "<Merchant>" 
			+ "<merchantID>" + escapeXml(req.getMerchantID()) + "</merchantID>"
			+ "<subID>" + escapeXml(req.getSubID()) + "</subID>" 
			+ "<authentication>" + escapeXml(req.getAuthentication()) + "</authentication>"
			+ "<token>" + token	+ "</token>" 
			+ "<tokenCode>" + tokenCode + "</tokenCode>"
			+ "</Merchant>" 
			// Transaction fields
			+ "<Transaction>" 
			+ "<transactionID>" + escapeXml(req.getTransactionID()) + "</transactionID>"
			+ "</Transaction>" + "</AcquirerStatusReq>";

		/* write the message depending on standardsversion */	
		String reqMsg = null;
		if ("1.0.0".equals(standardenVersion)) {
			reqMsg = reqMsg_100;
		} else if ("1.1.0".equals(standardenVersion)) {
			reqMsg = reqMsg_110;
		} else {
			logger.error("Unsupported version: " + standardenVersion);
			res.setErrorMessage("Unsupported version: " + standardenVersion);
			return res;
		}

		/* send the message to the acquirer host */
		String answer = postToHost(reqMsg);

		if (answer.startsWith("Error: ")) {
			res.setErrorMessage(answer.substring(7));
			return res;
		} 
		if (answer.indexOf("errorCode") > 0) {
			return (AcquirerStatusResponse) parseError(answer,res,charset);
		}

		// Success, compared without regard to case, sets authenticated true for now; any other
		// status, including an empty one when the tag is absent, sets it false. The signature
		// check below can still clear it.
		String status = parseFromXml("status",answer,charset);
		if ("Success".equalsIgnoreCase(status)) {
			res.setAuthenticated(true);
		} else {
			res.setAuthenticated(false);
		}

		// Read from the answer rather than reused from the request, because it feeds the signature
		// check below.
		String creationTime = parseFromXml("createDateTimeStamp",answer,charset);
        String transactionID = parseFromXml("transactionID",answer,charset);
        String consumerAccountNumber = parseFromXml("consumerAccountNumber",answer,charset);
        String consumerName = parseFromXml("consumerName",answer,charset);
        String consumerCity = parseFromXml("consumerCity",answer,charset);
			
		res.setTransactionID(transactionID);
		res.setConsumerAccountNumber(consumerAccountNumber);
		res.setConsumerName(consumerName);
		res.setConsumerCity(consumerCity);
		res.setStatus(status);
			
		// check signature
		if (security == null) {
			res.setErrorMessage("security is switched off for "	+ req.getAuthentication());
			logger.error("security is switched off for "+ req.getAuthentication());
			res.setAuthenticated(false);
			return res;
		}			
		
		// The acquirer's signature is checked over createDateTimeStamp, transactionID, status and
		// consumerAccountNumber from the answer, joined in this order; consumerName and
		// consumerCity are not covered.
		StringBuffer buffer2 = new StringBuffer();
		buffer2.append(creationTime);
		buffer2.append(transactionID);
		buffer2.append(status);
		buffer2.append(consumerAccountNumber);
		String message = buffer2.toString();
 	    message = StripWhiteSpaces.strip(message);
		logger.debug("Message to verify: '" + message + "'");
				
		// signatureValue holds Base64 text; the fingerprint taken from the answer selects the
		// public key that verifies it.
		String signature64 = parseFromXml("signatureValue",answer,charset);
		byte[] sig = Base64.decode(signature64);
 		
		boolean verified = false;
		String fingerprint = parseFromXml("fingerprint",answer,charset);
		try {
			// Any exception while looking up the key or verifying returns at once, unauthenticated
			// and without setOk(true).
			verified = security.rsaDecodePublicByFingerprint(fingerprint,sig,message);
		}catch (Exception e) {
			logger.error("Cannot verify signature: " + e.getMessage()); 
			res.setErrorMessage("Cannot verify signature: " + e.getMessage());
			res.setAuthenticated(false);
			return res;
		}
			
		// A mismatch sets an error message and clears authenticated, yet the response is still
		// marked ok, so callers must check authenticated, not only ok, before relying on the
		// status.
		if (!verified) {
			logger.error("SignatureValue is not equal");
			res.setErrorMessage("Signature validation failed!");	
			res.setAuthenticated(false);
		} else logger.info("Signature validation successful !!!");
			
			res.setOk(true);

		return res;

	}

	/**
	 * Encodes a String with the given charset
	 * @param param the String to be encoded
	 * @param charset the charset
	 * @return String - the encoded string
	 * @throws CharacterCodingException
	 */
	private String encodeParam(String param, String charset)  throws CharacterCodingException {		
	   // newEncoder reports unmappable or malformed input, such as a lone surrogate in UTF-8, as
	   // CharacterCodingException instead of replacing it.
	   CharsetEncoder enc = Charset.forName(charset).newEncoder(); 
	   ByteBuffer bytes = enc.encode(CharBuffer.wrap(param.toCharArray()));
		// bytes.array() returns the whole backing array, which can be longer than the encoded
		// data, with zero bytes in its unused tail; the bytes are read back with the platform
		// default charset, so with a UTF-8 default the text matches the input apart from those
		// zeros.
		String dump = new String(bytes.array());
		// Strips the zero-byte padding, and with it any NUL character that was in the input; the
		// pattern matches the NUL character literally.
		dump = dump.replaceAll("\0", "");
		return dump;		
	}

	/**
	 * Decodes a String with the given charset
	 * @param param the String to be decoded
	 * @param charset the charset
	 * @return String - the decoded string
	 * @throws CharacterCodingException
	 */
	private String decodeParam(String param, String charset) throws CharacterCodingException {
	   CharsetDecoder dec = Charset.forName(charset).newDecoder(); 
	   // getBytes uses the platform default charset and the bytes are then read as the given
	   // charset; with a UTF-8 default this returns the input unchanged, and bytes that are
	   // invalid in the charset make decode throw, which parseFromXml catches.
	   CharBuffer charbuff = dec.decode(ByteBuffer.wrap(param.getBytes()));
		return charbuff.toString();
	}

	/**
	 * Escapes the XML markup characters of a value used as element content
	 * @param value the String to be escaped
	 * @return String - the escaped string
	 */
	private String escapeXml(String value) {
		// A null value is passed through, so string concatenation in the message builders inserts
		// the text "null" for a null field.
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Replaces the five XML markup characters with entities, for example a<b & "c" becomes
			// a&lt;b &amp; &quot;c&quot;, and copies every other character unchanged; escaping
			// runs after signing, so the signature covers the unescaped values.
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
