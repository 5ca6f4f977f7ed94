package com.drarimex.wlp.ideal.idealconnector.remote;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.log4j.Logger;

/** Implementierung eines Senders, der HTTP-Umgebungen anspricht. <br>
 * Diese spezielle Version geht davon aus, dass die Nachricht direkt in den Rumpf
 * geschrieben wird.
 *
 *
 */

public class HttpClientPostSender extends HttpClientGetSender {
	/**
	 * This class has its own logger, so errors from createRequest are logged under this class
	 * name.
	 */
	private static Logger logger = Logger.getLogger(HttpClientPostSender.class);
	
    /** Erzeugt ein PostMethod fuer den Versand.
     *
     * @param msg Auftrag aus dem der Request konstruiert wird.
     * @return PostMethod mit der Nachricht als Rumpf.
     * @exception Exception Wird geschmissen, wenn ein Fehler auftaucht.
     */
    protected HttpMethod createHttpMethod(RemoteRequest msg) throws Exception{
      // Timeout and URL follow the same rules as in the GET sender; the message becomes the body
      // unchanged.
      NetAddress addr = createNetAddress(msg);
      HttpMethod method = new PostMethod(addr.getUrl());
      method.getParams().setSoTimeout(addr.getTimeout() * 1000);
      // A null message sends a POST with no body.
      if (msg.getMessage() != null) {
          byte[] request = this.createRequest(msg,addr);
          RequestEntity reqEntity = new ByteArrayRequestEntity(request);
          ((PostMethod)method).setRequestEntity(reqEntity);
      }

      return method;

    }
	
    /** Erzeugt eine Byte-Array Request fuer den Versand.
     *
     * @param msg Auftrag aus dem der Request konstruiert wird.
     * @param address Adresse fuer den Versand eines einzelnen Auftrags
     * @return Nachricht als Byte-Array.
     * @exception Exception Wird geschmissen, wenn die Nachricht nicht vom Typ byte[] ist.
     */
    protected byte[] createRequest(RemoteRequest msg, NetAddress address) throws Exception {

      // Only byte[] is accepted here; a String message throws, while the GET sender needs a
      // String.
      if (msg.getMessage() instanceof byte[]) {
          return (byte[]) msg.getMessage();
      } else {
    	    String mess = "Zu sendende Message ist nicht vom Typ byte[]: " + msg.getMessage();
    	    logger.error(mess);
            throw new Exception(mess);
      }
    }
}
