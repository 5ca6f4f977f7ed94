/*
 * Asks the acquirer for its list of issuers, using the merchant credentials entered on the shared
 * test form, and keeps the answer in the HTTP session for the next page. The Struts action casts
 * the form and builds a DirectoryRequest from it. It hands that request to a new ThinMPI and
 * chooses the "error" or "success" forward from the response's OK flag. Both outcomes go into the
 * session rather than the request, so they remain readable by later requests in the same session.
 */
package com.drarimex.wlp.ideal.idealconnector.idealtest;

import com.drarimex.wlp.ideal.idealconnector.DirectoryRequest;
import com.drarimex.wlp.ideal.idealconnector.DirectoryResponse;
import com.drarimex.wlp.ideal.idealconnector.ThinMPI;

import java.io.IOException;
import java.util.ArrayList;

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
public class ThinMPIDir extends Action {

    private static Logger logger = Logger.getLogger(ThinMPIDir.class);

    public ActionForward perform(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

        logger.info("perform called!");

        //  Extract attributes we will need
        ActionForward fwd = null;
        // The cast throws ClassCastException if the mapping supplies a form bean other than
        // IdealTestForm.
        IdealTestForm idealForm = (IdealTestForm) form;

        //Directory Request
        DirectoryRequest req = new DirectoryRequest();
        req.setMerchantID(idealForm.getMerchantID());
        req.setSubID(idealForm.getSubID());
        req.setAuthentication(idealForm.getAuthentication());
        ThinMPI mpi = new ThinMPI();

        // map a list of issuers from the DirectoryResponse 
        DirectoryResponse res = mpi.processRequest(req);
        if (!res.isOk()) {
            logger.error("errror in Directory Request: "+res.getErrorMessage());
            // The error page reads the failure text and code from the session keys "errorMessage"
            // and "errorCode".
            request.getSession().setAttribute("errorMessage", res.getErrorMessage());
            request.getSession().setAttribute("errorCode", res.getErrorCode());
            fwd = mapping.findForward("error");
        }
        else {
            ArrayList list = res.getIssuerList();
            // The issuer list from the response is stored as-is under the session key
            // "issuerList".
            request.getSession().setAttribute("issuerList", list);
            fwd = mapping.findForward("success");
        }

        return (fwd);
    }
}
