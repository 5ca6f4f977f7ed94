/*
 * Queries the acquirer for the status of one earlier transaction and copies the answer onto the
 * shared test form. The merchant credentials and transaction ID are read from IdealTestForm, and a
 * new ThinMPI is used for the call. A failed response puts its message and code in the session
 * under "errorMessage" and "errorCode" and selects "error". An OK response writes the
 * authenticated flag, consumer name and status back into the form, which carries them to the
 * "success" page.
 */
package com.drarimex.wlp.ideal.idealconnector.idealtest;

import com.drarimex.wlp.ideal.idealconnector.AcquirerStatusRequest;
import com.drarimex.wlp.ideal.idealconnector.AcquirerStatusResponse;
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
public class ThinMPIStatus extends Action {

    private static Logger logger = Logger.getLogger(ThinMPIStatus.class);

    public ActionForward perform(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

        logger.info("perform called!");

        //  Extract attributes we will need
        ActionForward fwd = null;
        IdealTestForm idealForm = (IdealTestForm) form;

        //Status Request
        AcquirerStatusRequest req = new AcquirerStatusRequest();
        req.setMerchantID(idealForm.getMerchantID());
        req.setSubID(idealForm.getSubID());
        req.setAuthentication(idealForm.getAuthentication());
        // This is the same form field that ThinMPITrx fills from a successful transaction
        // response.
        req.setTransactionID(idealForm.getTransactionID());
        ThinMPI mpi = new ThinMPI();
        AcquirerStatusResponse res = mpi.processRequest(req);
        
        if (!res.isOk()) {
            logger.error("errror in Status Request: "+res.getErrorMessage());
            request.getSession().setAttribute("errorMessage", res.getErrorMessage());
            request.getSession().setAttribute("errorCode", res.getErrorCode());
            fwd = mapping.findForward("error");
        }
        else {
            // The results are kept on the form, not in the session, so they last only as long as
            // the form bean's scope.
            idealForm.setAuthenticated(res.isAuthenticated());
            idealForm.setConsumerName(res.getConsumerName());
            idealForm.setStatus(res.getStatus());

            //  Forward control to the specified success URI
            if (res.isAuthenticated()) {
                fwd = mapping.findForward("success");
            }
            else {
                fwd = mapping.findForward("success");
            }
        }
        return (fwd);
    }
}
