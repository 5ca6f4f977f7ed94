/*
 * Holds one communication channel's settings as plain fields with getters and setters: the
 * protocol, whether sending is synchronous, send host, port, URL, parameters, timeout and pool
 * size, listen settings, and optional journaler classes with method names. AbstractSender.init
 * stores an instance, and its protocol, synchron and id getters read through to it.
 * HttpClientGetSender falls back to the send URL and send timeout whenever a RemoteRequest leaves
 * its own values unset. No setter checks its value, so null strings and zero numbers stay in place
 * until a caller sets them.
 */
package com.drarimex.wlp.ideal.idealconnector.remote;

public class CommunicationConfig
{
  /**
   * Returned by AbstractSender.getSenderId, so this id is the sender's id; it stays 0 until
   * setCommunicationId is called.
   */
  private int communicationId;
  private String protocolId;
  private String protocolVersionId;
  private String sendParams = null;
  
  /**
   * Read through AbstractSender.isSynchron; false unless set.
   */
  private boolean synchron;
  private String sendHost = null;
  /**
   * Ports are kept as strings and are never parsed or range-checked here.
   */
  private String sendPort = null;
  /**
   * createNetAddress uses this only when the request's URL is null; if both are null it throws "no
   * URL specified".
   */
  private String sendUrl = null;
  /**
   * Each journaler is a class paired with the method name in the matching name field below; either
   * may be null, and toString prints both.
   */
  private Class requestJournaler =null;
  private String requestJournalerMethodName = null;
  private Class responseJournaler = null;
  private String responseJournalerMethodName = null;
  
  private boolean internalSender;
  /**
   * Taken when the request timeout is -1 or lower, and read as seconds: createHttpMethod
   * multiplies by 1000, so 30 gives a 30000 ms socket timeout.
   */
  private int sendTimeout;
  private int sendPoolSize;
  
  private String listenHost = null;
  private String listenPort = null;
  private int listenTimeout;
  private int listenPoolSize;
  private String listenParams = null;




  public boolean isInternalSender() {
    return this.internalSender;
  }

  public void setInternalSender(boolean defaultSender) {
    this.internalSender = defaultSender;
  }

  public String getSendHost() {
    return this.sendHost;
  }

  public void setSendHost(String host) {
    this.sendHost = host;
  }

  public String getSendParams() {
    return this.sendParams;
  }

  public void setSendParams(String params) {
    this.sendParams = params;
  }

  public int getSendPoolSize() {
    return this.sendPoolSize;
  }

  public void setSendPoolSize(int poolSize) {
    this.sendPoolSize = poolSize;
  }

  public String getSendPort() {
    return this.sendPort;
  }

  public void setSendPort(String port) {
    this.sendPort = port;
  }


  public String getProtocolId() {
    return this.protocolId;
  }

  public void setProtocolId(String protocolId) {
    this.protocolId = protocolId;
  }

  public String getProtocolVersionId() {
    return this.protocolVersionId;
  }

  public void setProtocolVersionId(String protocolVersionId) {
    this.protocolVersionId = protocolVersionId;
  }
  public Class getRequestJournaler() {
    return this.requestJournaler;
  }

  public void setRequestJournaler(Class requestJournaler) {
    this.requestJournaler = requestJournaler;
  }

  public Class getResponseJournaler() {
    return this.responseJournaler;
  }

  public void setResponseJournaler(Class responseJournaler) {
    this.responseJournaler = responseJournaler;
  }

  public int getCommunicationId() {
    return this.communicationId;
  }

  public void setCommunicationId(int senderId) {
    this.communicationId = senderId;
  }

  public boolean isSynchron () {
    return this.synchron;
  }

  public void setSynchron (boolean synchron) {
      this.synchron = synchron;
  }

  public int getSendTimeout() {
    return this.sendTimeout;
  }

  public void setSendTimeout(int timeout) {
    this.sendTimeout = timeout;
  }

  public String getSendUrl() {
    return this.sendUrl;
  }
  public void setSendUrl(String url) {
    this.sendUrl = url;
  }

  public String getListenHost() {
      return this.listenHost;
  }

  public void setListenHost(String listenHost) {
      this.listenHost = listenHost;
  }

  public String getListenParams() {
      return this.listenParams;
  }

  public void setListenParams(String listenParams) {
      this.listenParams = listenParams;
  }

  public int getListenPoolSize() {
      return this.listenPoolSize;
  }

  public void setListenPoolSize(int listenPoolSize) {
      this.listenPoolSize = listenPoolSize;
  }

  public String getListenPort() {
      return this.listenPort;
  }

  public void setListenPort(String listenPort) {
      this.listenPort = listenPort;
  }

  public int getListenTimeout() {
      return this.listenTimeout;
  }

  public void setListenTimeout(int listenTimeout) {
      this.listenTimeout = listenTimeout;
  }

  public String getRequestJournalerMethodName() {
      return requestJournalerMethodName;
  }

  public void setRequestJournalerMethodName(String requestJournalerMethodName) {
      this.requestJournalerMethodName = requestJournalerMethodName;
  }

  public String getResponseJournalerMethodName() {
      return responseJournalerMethodName;
  }

  public void setResponseJournalerMethodName(String responseJournalerMethodName) {
      this.responseJournalerMethodName = responseJournalerMethodName;
  }

  /**
   * Builds one labelled line per field, joined with "\n", for the debug log in
   * HttpClientGetSender.send. Null strings print as "null" and class fields as "class " plus the
   * class name. The internalSender flag, both timeouts and both pool sizes are not printed.
   */
  public String toString()
  {
    StringBuffer b = new StringBuffer();
    b.append("CommuniucationConfig id: ");
    b.append(this.communicationId);
    b.append("\nlistenHost: ");
    b.append(this.listenHost);
    b.append("\nlistenParams: ");
    b.append(this.listenParams);
    b.append("\nlistenPort: ");
    b.append(this.listenPort);
    b.append("\nprotocol id: ");
    b.append(this.protocolId);
    b.append("\nprotocol version id: ");
    b.append(this.protocolVersionId);
    b.append("\nrequestJournaler class: ");
    b.append(this.requestJournaler);
    b.append("\nrequestJournaler method name: ");
    b.append(this.requestJournalerMethodName);
    b.append("\nresponseJournaler class: ");
    b.append(this.responseJournaler);
    b.append("\nresponseJournaler method name: ");
    b.append(this.responseJournalerMethodName);
    b.append("\nsendHost: ");
    b.append(this.sendHost);
    b.append("\nsendParams: ");
    b.append(this.sendParams);
    b.append("\nsendPort: ");
    b.append(this.sendPort);
    b.append("\nsendURL: ");
    b.append(this.sendUrl);
    b.append("\nsynchron: ");
    b.append(this.synchron);

    return b.toString();
  }



}
