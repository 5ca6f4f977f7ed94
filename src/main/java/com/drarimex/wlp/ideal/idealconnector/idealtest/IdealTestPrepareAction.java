/*
 * Handles the prepare step of the test pages. It builds a directory request from the merchantID,
 * subID and authentication parameters of the HTTP request, sends it through a new ThinMPI, and
 * forwards to "error" or "success". On failure the error message and error code are stored in the
 * session; on success the issuer list is stored there.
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
 * Action that fetches the issuer directory and stores the issuer list in the session.
 */
public class IdealTestPrepareAction extends Action {

    private static Logger logger = Logger.getLogger(IdealTestPrepareAction.class);

    /**
     * This is the action called from the Struts framework.
     */
    public ActionForward perform(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws IOException, ServletException {

        logger.info("perform called!");

        ActionForward fwd = null; 

        DirectoryRequest req = new DirectoryRequest ();

        String merchantID = request.getParameter("merchantID");
        String subID = request.getParameter("subID");
        String authentication = request.getParameter("authentication");

        // A parameter absent from the HTTP request leaves that field at its empty default, which
        // makes checkMandatory on the request return false.
        if ( merchantID != null) req.setMerchantID(merchantID);
        if ( subID != null) req.setSubID(subID);
        if ( authentication != null) req.setAuthentication(authentication);


        // A new ThinMPI is created for each call, so nothing from an earlier request is shared
        // through this object.
        ThinMPI mpi = new ThinMPI ();

        DirectoryResponse res = mpi.processRequest(req);

        if ( !res.isOk()) {
            logger.error("errror in Directory Request: " + res.getErrorMessage());
            request.getSession().setAttribute("errorMessage",res.getErrorMessage());
            request.getSession().setAttribute("errorCode",res.getErrorCode());
            fwd = mapping.findForward("error");
        }
        else {

            ArrayList list = res.getIssuerList();
            // Stored as returned, which is null when no issuer was added to the response, so code
            // reading "issuerList" must allow for null.
            request.getSession().setAttribute("issuerList",list);
            fwd = mapping.findForward("success");
        }

        return fwd;

    }
}
