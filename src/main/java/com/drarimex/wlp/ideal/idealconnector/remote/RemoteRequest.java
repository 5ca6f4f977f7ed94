package com.drarimex.wlp.ideal.idealconnector.remote;

import java.io.Serializable;
import java.net.URL;

/** Zentrale Datenstruktur um Informationen an einen Sender weiterzureichen.
 * 
 */
public class RemoteRequest implements Serializable
{
  /** Neu erzeugt.*/
  public final static int STATE_CREATED = 0;
  /** Request Nachricht ist abgesendet worden. */
  public final static int STATE_REQ_SENT = 1;
  /** Request Nachricht konnte nicht gesendet werden. */
  public final static int STATE_REQ_ERROR = 2;
  /** Response Nachricht ist empfangen worden. */
  public final static int STATE_RESP_RECEIVED = 3;
  /** Response Nachricht konnte nicht empfangen werden. */
  public final static int STATE_RESP_ERROR = 4;

  /** Originaler Request.*/
  private Serializable message = null;

  /** Bestimmt den Dienst, der den Request bearbeiten soll.*/
  private String serviceName = null;
  /** Id des auftraggebenden Senders. */
  private int factoryId = 0;
  /** Id der Nachricht. */
  private String messageId = "";

  /** Name oder IP des Zielhosts. */
  private String host = null;
  /** Portnummer. */
  private String port = null;
  /** Typ (Verfahren). */
  private String type = null;
  /** Timeout; -1 bedeutet, dass der Wert aus der Konfiguration des Senders gilt. */
  private int timeout = -1;
  /** Beschreibt den Status des Requests. */
  private int state = STATE_CREATED;
  /** Dauer des externen Aufrufs in Millisekunden.
   *  0 bedeutet noch nicht berechnet.
   */
  private long externalTime = 0;

  /** URL, die angesprochen werden soll. */
  private String url = null;
  
  /** Location of keystore (or null if none) */
  private URL keystoreUrl = null;
  
  /** Password for keystore */
  private String keystorePassword;
  
  /** Location of truststore (or null if none) */
  private URL truststoreUrl = null;
  
  /** Password for truststore */
  private String truststorePassword;
  
  /** Allgemeiner Konstruktor. 
   */
  public RemoteRequest() {}

  /**
   * The type depends on the sender: HttpClientGetSender casts to String for the query string,
   * HttpClientPostSender needs byte[].
   */
  public Serializable getMessage()
  {
    return this.message;
  }

  public void setMessage(Serializable message)
  {
    this.message = message;
  }

  public String getMessageId()
  {
    return this.messageId;
  }

  public void setMessageId(String messageId)
  {
    this.messageId = messageId;
  }

  public int getFactoryId()
  {
    return this.factoryId;
  }

  public void setFactoryId(int sender)
  {
    this.factoryId = sender;
  }

  public String getServiceName()
  {
    return this.serviceName;
  }

  public void setServiceName(String serviceName)
  {
    this.serviceName = serviceName;
  }

  public String getHost()
  {
    return this.host;
  }

  public void setHost(String host)
  {
    this.host = host;
  }

  public String getPort()
  {
    return this.port;
  }

  public void setPort(String port)
  {
    this.port = port;
  }

  public String getType()
  {
    return this.type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  /**
   * The default is -1. Any negative value means the sender's sendTimeout applies, and 0 is passed
   * on as is.
   */
  public int getTimeout()
  {
    return this.timeout;
  }

  public void setTimeout(int timeout)
  {
    this.timeout = timeout;
  }

  /**
   * Values are the STATE_* constants, and the setter does no range check. On success
   * HttpClientGetSender.send moves 0 to 1 to 3; it sets no error state.
   */
  public int getState()
  {
    return this.state;
  }

  public void setState(int state)
  {
    this.state = state;
  }

  /**
   * Time in milliseconds. send sets it in its finally block, so a nonzero value does not mean the
   * request succeeded.
   */
  public long getExternalTime()
  {
    return this.externalTime;
  }

  public void setExternalTime(long externalTime)
  {
    this.externalTime = externalTime;
  }

  /**
   * When this is null the sender uses sendUrl from its configuration.
   */
  public String getUrl()
  {
    return this.url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }


  /**
   * The message, keystore, truststore and passwords are left out. HttpClientGetSender.send logs
   * this text at debug level.
   */
  public String toString()
  {
    StringBuffer b = new StringBuffer();
    b.append("RemoteRequest message id: ");
    b.append(this.messageId);
    b.append("\nfactory id: ");
    b.append(this.factoryId);
    b.append("\nserviceName: ");
    b.append(this.serviceName);
    b.append("\nHost: ");
    b.append(this.host);
    b.append("\nPort: ");
    b.append(this.port);
    b.append("\nType: ");
    b.append(this.type);
    b.append("\ntimeout: ");
    b.append(this.timeout);
    b.append("\nstate: ");
    b.append(this.state);
    b.append("\nexternal time: ");
    b.append(this.externalTime);
    b.append("\nURL: ");
    b.append(this.url);

    return b.toString();
  }

  public String getKeystorePassword() {
      return keystorePassword;
  }
  public void setKeystorePassword(String keystorePassword) {
      this.keystorePassword = keystorePassword;
  }
  /**
   * When this or the truststore URL is non-null and the URL is https, send builds an
   * AuthSSLProtocolSocketFactory from them.
   */
  public URL getKeystoreUrl() {
      return keystoreUrl;
  }
  public void setKeystoreUrl(URL keystoreUrl) {
      this.keystoreUrl = keystoreUrl;
  }
  public String getTruststorePassword() {
      return truststorePassword;
  }
  public void setTruststorePassword(String truststorePassword) {
      this.truststorePassword = truststorePassword;
  }
  public URL getTruststoreUrl() {
      return truststoreUrl;
  }
  public void setTruststoreUrl(URL truststoreUrl) {
      this.truststoreUrl = truststoreUrl;
  }
}
