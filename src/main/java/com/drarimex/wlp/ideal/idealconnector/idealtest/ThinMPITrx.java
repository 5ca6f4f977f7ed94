/*
 * Starts a payment by sending a transaction request to the acquirer through ThinMPI, filled from
 * the test form's fields. The action copies twelve values one to one and does no checks of its
 * own: credentials, the chosen issuer, return URL, purchase ID, amount, currency, expiration
 * period, language, description and entrance code. On failure the message and code go into the
 * session and the "error" forward is chosen. On success the returned transaction ID and issuer
 * authentication URL are written back into the form for the "success" page.
 */
package com.drarimex.wlp.ideal.idealconnector.idealtest;

import com.drarimex.wlp.ideal.idealconnector.AcquirerTrxRequest;
import com.drarimex.wlp.ideal.idealconnector.AcquirerTrxResponse;
import com.drarimex.wlp.ideal.idealconnector.ThinMPI;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * sample action - invokes ThinMPI
 */
public class ThinMPITrx extends Action {

    private static Logger logger = Logger.getLogger(ThinMPITrx.class);

    public ActionForward perform(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

        logger.info("perform called!");

        //  Extract attributes we will need
        ActionForward fwd = null;
        IdealTestForm idealForm = (IdealTestForm) form;

        //Transaction Request
        AcquirerTrxRequest req = new AcquirerTrxRequest();
        req.setMerchantID(idealForm.getMerchantID());
        req.setSubID(idealForm.getSubID());
        req.setAuthentication(idealForm.getAuthentication());
        req.setIssuerID(idealForm.getIssuerID());
        // The issuer simulator in this program sends the consumer back to a merchant return URL
        // with the transaction ID and entrance code appended as the trxid and ec parameters.
        req.setMerchantReturnURL(idealForm.getMerchantReturnURL());
        req.setPurchaseID(idealForm.getPurchaseID());
        req.setAmount(idealForm.getAmount());
        req.setCurrency(idealForm.getCurrency());
        req.setExpirationPeriod(idealForm.getExpirationPeriod());
        req.setLanguage(idealForm.getLanguage());
        req.setDescription(idealForm.getDescription());
        req.setEntranceCode(idealForm.getEntranceCode());

        ThinMPI mpi = new ThinMPI();

        //  get the Transaction Respons from the Acquirer
        AcquirerTrxResponse res = mpi.processRequest(req);

        // Process transaction response.
        if (!res.isOk()) {
            logger.error("errror in Trx Request: "+res.getErrorMessage());
            request.getSession().setAttribute("errorMessage", res.getErrorMessage());
            request.getSession().setAttribute("errorCode", res.getErrorCode());
            fwd = mapping.findForward("error");
        }
        else {
            // ThinMPIStatus later reads this transaction ID from the form to ask for the
            // transaction's status, so the two values must stay on the form between the actions.
            idealForm.setTransactionID(res.getTransactionID());
            idealForm.setIssuerAuthenticationURL(res.getIssuerAuthenticationURL());

            fwd = mapping.findForward("success");
        }
        return (fwd);
    }
}
