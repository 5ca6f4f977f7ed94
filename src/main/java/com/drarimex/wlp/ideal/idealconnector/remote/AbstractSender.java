package com.drarimex.wlp.ideal.idealconnector.remote;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Implementierung von Basisfunktionalitaet fuer SenderFactories. <br>
 *
 */
public class AbstractSender {

	/** logger instance. */
    private static Logger logger = Logger.getLogger(AbstractSender.class);

    /** Configuration of this sender. */
    protected CommunicationConfig config = null;
    
    private String messageToString(Serializable msg) {
    	if (msg instanceof byte[]) {
    		return new String((byte[])msg);
    	} 
    	return msg.toString();
    }
    
    /**
     * These accessors read through config, so init must have run first; before that config is
     * null.
     */
    public String getProtocolId() {
      return this.config.getProtocolId();
    }
    
    public String getProtocolVersionId() {
      return this.config.getProtocolVersionId();
    }
    
    public boolean isSynchron() {
      return this.config.isSynchron();
    }
    
    public int getSenderId() {
      return this.config.getCommunicationId();
    }
    
    
    
    /**
     * Initialisiert den Sender mit der uebergebenen Konfiguration.
     * @param cfg Konfiguration dieses Senders.
     */
    public void init(CommunicationConfig cfg) throws Exception {
        // Only the reference is stored, so later changes to cfg are seen by this sender.
        this.config = cfg;
    }
}
