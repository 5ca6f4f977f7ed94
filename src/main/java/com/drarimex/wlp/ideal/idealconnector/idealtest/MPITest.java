/*
 * Command-line run of the three requests in order: a directory request, then a transaction
 * request, then a status request for the transaction ID that the second step returned. Each step
 * logs its outcome. main returns at a failed directory or transaction response, while a failed
 * status response is only logged. One ThinMPI instance serves all three calls.
 */
package com.drarimex.wlp.ideal.idealconnector.idealtest;

import com.drarimex.wlp.ideal.idealconnector.AcquirerStatusRequest;
import com.drarimex.wlp.ideal.idealconnector.AcquirerStatusResponse;
import com.drarimex.wlp.ideal.idealconnector.AcquirerTrxRequest;
import com.drarimex.wlp.ideal.idealconnector.AcquirerTrxResponse;
import com.drarimex.wlp.ideal.idealconnector.DirectoryRequest;
import com.drarimex.wlp.ideal.idealconnector.DirectoryResponse;
import com.drarimex.wlp.ideal.idealconnector.IdealMpiProperties;
import com.drarimex.wlp.ideal.idealconnector.ThinMPI;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class MPITest {

    public static void main(String[] argv) {

        Logger logger = Logger.getLogger(MPITest.class);

        // Sent with the empty merchant fields of a new DirectoryRequest, since no setter is called
        // on it.
        DirectoryRequest dirReq = new DirectoryRequest ();

        ThinMPI mpi = new ThinMPI ();

        DirectoryResponse dirRes = mpi.processRequest(dirReq);

        if ( !dirRes.isOk()) {
            logger.error("errror in Directory Request: " + dirRes.getErrorMessage());
            return;
        } 
         else {
            logger.info("Directory Request passed successfully");
        }
        

        ArrayList issuers = dirRes.getIssuerList();


        logger.info("Now trying AcquirerTrxRequest.");

        AcquirerTrxRequest trxReq = new AcquirerTrxRequest (); 

        // Only the issuer ID, purchase ID, amount, description and entrance code are set; all
        // other fields keep their empty defaults. Values read from thinmpi are "" when the key is
        // missing.
        trxReq.setIssuerID("0051");
        trxReq.setPurchaseID(IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.defaultPurchaseID"));
        trxReq.setAmount(IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.defaultAmount"));
        trxReq.setDescription(IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.defaultDescription"));
        trxReq.setEntranceCode(IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.defaultEntranceCode"));
        
        AcquirerTrxResponse trxRes = mpi.processRequest(trxReq);

        // Read before the isOk check; on failure main returns before this value is used.
        String trxId = trxRes.getTransactionID();

        if (trxRes.isOk())
           logger.info("trxRequest successful. transactionid is " + trxId);
        else {
           logger.error("errror in Trx Request: " + trxRes.getErrorMessage());
           return;
        }

        logger.debug("redirect page: " + trxRes.getIssuerAuthenticationURL());

        AcquirerStatusRequest statusReq = new AcquirerStatusRequest ();

        // Uses the ID from the transaction step, so the status request can only run after that
        // step succeeds.
        statusReq.setTransactionID(trxId);

        AcquirerStatusResponse statusRes = mpi.processRequest(statusReq);

        if (statusRes.isOk())
          logger.info("status request successful. Authenticated = " + statusRes.isAuthenticated());
        else
          logger.error("Error in status request: " + statusRes.getErrorMessage());

		}

}
