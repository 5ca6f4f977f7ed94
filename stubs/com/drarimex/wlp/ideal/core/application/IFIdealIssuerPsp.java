/*
 * Stand-in for the iDEAL core's issuer PSP remote interface.
 */
package com.drarimex.wlp.ideal.core.application;

import com.drarimex.wlp.ideal.core.issuer.TxnContext;

public interface IFIdealIssuerPsp {

    /**
     * @return the context of the transaction, or null for a transaction that is not known
     */
    TxnContext selectTxnContext(String trxid) throws Exception;
}
