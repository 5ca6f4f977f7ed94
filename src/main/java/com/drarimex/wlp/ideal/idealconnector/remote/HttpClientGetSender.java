package com.drarimex.wlp.ideal.idealconnector.remote;

import com.drarimex.wlp.ideal.idealconnector.IdealMpiProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.MissingResourceException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.contrib.ssl.AuthSSLProtocolSocketFactory;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.log4j.Logger;

/**
 * Implementierung eines Senders, der HTTP-Umgebungen anspricht. <br>
 * Diese spezielle Version geht davon aus, dass die Nachricht im URL enthalten ist.
 * 
 *
 */
public class HttpClientGetSender extends AbstractSender{

	/** logger instance. */
	private static Logger logger = Logger.getLogger(HttpClientGetSender.class);
	
	/**
	 * An empty host with port -1 means a direct connection; send checks only for the empty host.
	 */
	private String mProxyHost = "";
	private int mProxyPort = -1;
	private String mProxyExceptions = "";
	
	public Serializable sendAsync(RemoteRequest msg) throws Exception {
	 return null;
	}

	
	
	/**
	 * Proxy settings are read once per instance. If the host or port key is missing, or the port
	 * is not an int, both are reset so a half-set proxy is never used.
	 */
	HttpClientGetSender(){
		try {
			mProxyHost = IdealMpiProperties.getIdealConfigEntry("core.remote.proxy.Host");
			mProxyPort = Integer.parseInt( IdealMpiProperties.getIdealConfigEntry("core.remote.proxy.Port") );
		} catch(MissingResourceException me){
			logger.info("No Proxy configured - using direct connection");
			mProxyHost = "";
			mProxyPort = -1;
		} catch (NumberFormatException ne){
			logger.warn("NumberFormat Error in Proxy configuration - using direct connection");
			mProxyHost = "";
			mProxyPort = -1;			
		}
		// This has its own try so a missing exceptions key does not drop a configured proxy.
		try {
			mProxyExceptions = IdealMpiProperties.getIdealConfigEntry("core.remote.proxy.Exceptions");
		} catch(MissingResourceException me){
			logger.info("No Proxy Exceptions configured");
		} 
	}

	/**
	 * Runs the request synchronously and returns the raw body as byte[]. Any status other than
	 * 200, or an IOException, ends in an Exception.
	 */
	public Serializable send(RemoteRequest msg) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug(msg);
			logger.debug(config);
		}
		HttpMethod method = createHttpMethod(msg);


        // Start time for externalTime; the finally block stores the difference, e.g. 1000 to 1250
        // ms gives 250.
        long startTime = new Date().getTime();
		byte[] responseBody;
		try {
            // A new client per call keeps SSL and proxy host settings from carrying over between
            // requests.
            HttpClient client = new HttpClient();

			logger.debug(new StringBuffer("scheme is ").append(method.getURI().getScheme()).toString());
				// A custom SSL factory is used only for https URLs when the request carries a
				// keystore or a truststore. Otherwise the default https handling applies.
				if ("https".equals(method.getURI().getScheme()) && 
						((msg.getKeystoreUrl() != null) || (msg.getTruststoreUrl() != null))) {
					String host = method.getURI().getHost();
					int port = method.getURI().getPort(); 
					// The URI reports -1 when the URL has no port, so the https default 443 is set
					// for the Protocol.
					if (port == -1)
				    { port = 443; }   // https
					logger.debug("sending to host: " + host + ", port: " + port);
					logger.debug("Keystore: " + msg.getKeystoreUrl() + ", TrustStore: "+ msg.getTruststoreUrl());
					ProtocolSocketFactory fac = new AuthSSLProtocolSocketFactory(msg.getKeystoreUrl(),
							msg.getKeystorePassword(), msg
									.getTruststoreUrl(),
							msg.getTruststorePassword());

	                Protocol authhttps = new Protocol("https", fac, port);
	                client.getHostConfiguration().setHost(host, port, authhttps); 
				}
				
				if (!"".equals(mProxyHost)){
					// This is a substring match: host "hostb" bypasses the proxy if the exceptions
					// string is "intra,hostb", and also if it is "hostbx".
					if (mProxyExceptions.indexOf(method.getURI().getHost()) < 0) {
						logger.debug("using ProxyHost: " + mProxyHost + " ProxyPort " + mProxyPort);
					    client.getHostConfiguration().setProxy(mProxyHost, mProxyPort);
					} else {
						logger.debug("Exceptions applied");
					}
				}
			 
				// An absolute method URI would make the client take the default protocol for its
				// scheme, so the URI is made relative and the host set above with its protocol applies.
				if (client.getHostConfiguration().getHost() != null) {
					((HttpMethodBase) method).setHostConfiguration(null);
				}
				int statusCode = client.executeMethod(method);
				// Only 200 counts as success, so other 2xx codes and redirects also throw.
				if (statusCode != HttpStatus.SC_OK) {
				    String txt = "http request failed: " + method.getStatusLine() + " (Status code " + statusCode + ")"; 
					logger.error(txt);
				    throw new Exception(txt);          
				}    
			 // The state goes 1 then 3 only on success; on failure it keeps its earlier value.
			 msg.setState(RemoteRequest.STATE_REQ_SENT);
			 responseBody = method.getResponseBody();					  
			 msg.setState(RemoteRequest.STATE_RESP_RECEIVED);
		} catch (IOException e) {
			String txt = "http request failed: " + e.getMessage(); 
			logger.error(txt, e);
		    throw new Exception(txt);      			
		} finally {
            // This runs on failure too, so externalTime is set even when the request failed, and
            // the connection is always released.
            long endTime = new Date().getTime();
            msg.setExternalTime(endTime - startTime);
			method.releaseConnection();
		}

        // The body is decoded with the platform default charset for the log only; the bytes are
        // returned unchanged.
        logger.debug(new String(responseBody));
		return responseBody;
	}
	
	
	/** Erzeugt eine NetAdress Instanz und fuellt diese mit <br>
	 *  den uebergebenen Werten. 
	 *  Fehlen Timeout oder URL in der Nachricht, werden die Werte
	 *  aus der Konfiguration des Senders verwendet.
	 *
	 * @param msg Nachricht die gesendet bzw. empfangen werden soll.
	 * @exception Exception Wird geschmissen, wenn keine URL angegeben ist.
	 */
	protected NetAddress createNetAddress(RemoteRequest msg) throws Exception {
		NetAddress address = new NetAddress();
		// Any negative timeout means the sender config applies; 0 is used as given.
		if (msg.getTimeout() > -1) {	
            address.setTimeout(msg.getTimeout());
		} else {
			address.setTimeout(config.getSendTimeout());
		}
		
		if (msg.getUrl() != null) {
		    address.setUrl(msg.getUrl());
		}else{
            address.setUrl(config.getSendUrl());
		}
		
		// The request URL and the config URL are both null here.
		if (address.getUrl() == null) {
			String txt = "no URL specified";
            logger.error(txt);
		  throw new Exception(txt);
		}
		
		logger.debug(address);
		
		return address;
	}

	/** Schreibt die Nachricht auf den uebergebenen OutputStream. <br>
	 * Dabei wird ein HTML Request zusammengesetzt, die Nachricht
	 * in den Rumpf des Request eingefuegt und dieser geschrieben !
	 * 
	 * @param out OutputStream auf den geschrieben werden soll.
	 * @param msg Byte-Array mit der Nachricht
	 * @param path Pfadname dass im Request-Kopf eingetragen werden soll.
	 */
	private void writeHtml(OutputStream out, byte[] msg, String path) throws IOException {
		String message = new String(msg);
		path = path.trim();

		String toWrite = "POST " + path + " HTTP/1.0\n";
		toWrite += "Content-Type: text/xml\n";
		toWrite += "Content-Length: " + message.length() + "\n";
		toWrite += "Accept: text/xml\n\n";
		toWrite += message;
		logger.debug("Request: " + toWrite);
		out.write(toWrite.getBytes());
	}
	
	/** Liest die Response Nachricht und extrahiert den Nutzdaten-Teil. <br>
	 * Dabei wird die Laenge als Dateiende-Marke benutzt !
	 * @param in Inputstream von dem gelesen werden soll.
	 */
	private String readHtml(InputStream in) throws IOException {
		boolean end = false;
		String result = "";
		int length = -1;
		
		while (!end) {
			int toRead = in.available();
			byte[] read = new byte[toRead];
			in.read(read);
			if (toRead > 0) {
				result += new String(read);
				if (length == -1) {
					// ermittle Laenge
					int idx1 = result.indexOf("Content-Length: ");
					if (idx1 > 0) {
						int idx2 = result.indexOf("\n", idx1);
						if (idx2 > 0) {
							String lengthStr = result.substring(idx1 + 16,
									idx2 - 1);
							length = Integer.parseInt(lengthStr);
						}
					}
				}

				// Ende des Headers suchen
				int idx1 = 0;
				while (idx1 < result.length() && (idx1 != -1)) {
					idx1 = result.indexOf("\n", idx1);
					if (result.indexOf("\n", idx1 + 2) == idx1 + 2) {
						idx1 += 3;
						break;
					}
					idx1++;
				}

				if (idx1 > 0) {
					if (length != -1) {
						if (length >= 0) {
							int l1 = result.substring(idx1).length();
							if (l1 >= length) {
                                logger.debug("Response: " + result);
								result = result.substring(idx1);
								end = true;
							}
						}
					} else {
						logger.debug("failed response: " + result);
						end = true;
					}
				}
			}
		}
		
		return result;
	}

    /**
     * Erzeugt ein GetMethod fuer den Versand.
     *
     * @param msg Auftrag aus dem der Request konstruiert wird.
     * @return GetMethod mit der Nachricht als Query-String.
     * @exception Exception Wird geschmissen, wenn ein Fehler auftaucht.
     */
    protected HttpMethod createHttpMethod(RemoteRequest msg) throws Exception{
        NetAddress addr = createNetAddress(msg);
        HttpMethod method = new GetMethod(addr.getUrl());
        method.getParams().setSoTimeout(addr.getTimeout() * 1000);
         // The message must be a String or the cast throws ClassCastException. It replaces any
         // query string taken from the URL; a null message leaves the URL as it is.
         if (msg.getMessage() != null) {
             logger.debug("set querystring: " + msg.getMessage());
           method.setQueryString((String)msg.getMessage());
         }

         return method;
        
    }
}
