/*
 * Stand-in for the iDEAL core's issuer PSP home. Its remote looks the transaction up at the
 * acquirer stand-in (ideal.thinmpi.acquirerURL, GET ?trxid=ID), which answers the transaction's
 * merchantReturnURL and entranceCode as properties, or 404 for an unknown transaction.
 */
package com.drarimex.wlp.ideal.core.application;

import com.drarimex.wlp.ideal.core.issuer.TxnContext;
import com.drarimex.wlp.ideal.idealconnector.IdealMpiProperties;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

public class IdealIssuerPspHome {

    public IFIdealIssuerPsp create() {
        return new Remote();
    }

    static class Remote implements IFIdealIssuerPsp, Serializable {

        public TxnContext selectTxnContext(String trxid) throws Exception {
            URL url = new URL(IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.acquirerURL")
                    + "?trxid=" + URLEncoder.encode(String.valueOf(trxid), "UTF-8"));
            Properties txn = new Properties();
            try (InputStream in = url.openStream()) {
                txn.load(in);
            } catch (FileNotFoundException unknown) {
                return null;
            }
            return new TxnContext(txn.getProperty("entranceCode"), txn.getProperty("merchantReturnURL"));
        }
    }
}
