/*
 * A Struts action that only logs the call and returns the "success" forward. It reads nothing from
 * the request and stores nothing in the session, so the mapped page is shown as-is.
 */
package com.drarimex.wlp.ideal.idealconnector.idealtest;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ThinMPIPrepDir extends Action {

    private static Logger logger = Logger.getLogger(ThinMPIPrepDir.class);

    public ActionForward perform(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)	throws IOException, ServletException {

        logger.info("perform called!");

        // Extract attributes we will need

        ActionForward fwd = null;
        // The cast still throws ClassCastException if the mapping supplies a form bean other than
        // IdealTestForm.
        IdealTestForm idealForm = (IdealTestForm) form;
        fwd = mapping.findForward("success");
        return (fwd);
    }


}
