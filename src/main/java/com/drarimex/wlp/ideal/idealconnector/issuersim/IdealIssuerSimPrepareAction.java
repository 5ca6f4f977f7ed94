package com.drarimex.wlp.ideal.idealconnector.issuersim;

import com.drarimex.poseidon.base.webframework.EJBUtil;
import com.drarimex.wlp.ideal.core.application.IFIdealIssuerPsp;
import com.drarimex.wlp.ideal.core.application.IdealIssuerPspHome;
import com.drarimex.wlp.ideal.core.issuer.TxnContext;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>Action class for ideal issuer simulator</p><br>
 */
public class IdealIssuerSimPrepareAction extends Action {

    /** logger */
    private static Logger logger = Logger.getLogger(IdealIssuerSimPrepareAction.class);

    /**
     * <p> Method perform.</p><br>
     * @see org.apache.struts.action.Action#perform(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws IOException is thrown
     * @throws ServletException is thrown
     */
    public ActionForward perform(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)	throws IOException, ServletException {

        logger.debug("perform called!");

        // Extract attributes we will need
        ActionForward forward = null;
        ActionErrors errors = new ActionErrors();
        IdealIssuerSimForm simForm = (IdealIssuerSimForm) form;
        // A failed lookup throws ServletException; a null context means no transaction with this
        // ID and leads to the error forward.
        TxnContext context = retrieveContext(request.getSession(), simForm.getTrxid());
        if (context != null) {
            logger.debug("session found: " + context);

            // The confirmed value selects the step: null shows the view, "false" marks it
            // confirmed, "true" writes the redirect page. Any other value leaves forward null.
            if (simForm.getConfirmed() == null) {
                IdealIssuerSimView bean = new IdealIssuerSimView();
                bean.setConfirmed(false);
                bean.setEntranceCode(context.getEntranceCode());
                bean.setMerchantReturnURL(context.getMerchantReturnURL());
                bean.setTrxid(simForm.getTrxid());
                // The "false" step reads this bean back, so this step must have run earlier in the
                // same session.
                request.getSession().setAttribute("ideal_issuer_sim_view",bean);
                forward = mapping.findForward("success");

                if (!errors.isEmpty()) {
                    saveErrors(request, errors);
                    request.getSession().setAttribute("connectormessage", "error");
                    forward = mapping.findForward("error");
                }
            } else if ("false".equals(simForm.getConfirmed())) {
                // Without the bean from the first step this is null and setConfirmed throws
                // NullPointerException.
                IdealIssuerSimView bean = (IdealIssuerSimView) request.getSession().getAttribute("ideal_issuer_sim_view");
                bean.setConfirmed(true);

                forward = mapping.findForward("success");

                if (!errors.isEmpty()) {
                    saveErrors(request, errors);
                    request.getSession().setAttribute("connectormessage", "error");
                    forward = mapping.findForward("error");
                }
            } else if ("true".equals(simForm.getConfirmed())) {
                // onsuccess, redirect to merchant
                PrintWriter writer = null;
                try {
                    writer = response.getWriter();
                } catch (IOException e) {
                    // ignore
                }

                // Return URL and entrance code come from the stored context; only the transaction
                // ID comes from the form.
                String responseString = getMerchantRedirectPage(context.getMerchantReturnURL(), simForm.getTrxid(), context.getEntranceCode());

                writer.print(responseString);
                writer.close();
                response.setContentLength(responseString.length());
                simForm.setConfirmed(null);
                // A null forward tells Struts the response is already written, so no page is
                // forwarded to.
                forward = null;
            }
        } else {
            logger.warn("no session found for trx id " + simForm.getTrxid());
            forward = mapping.findForward("error");
            // Stored in the session under connectormessage, which the other error paths set to
            // "error".
            request.getSession().setAttribute("connectormessage", "no session found for trx id " + simForm.getTrxid());
        }

        return forward;
    }


    /**
     * retrieve txn context
     * @param session HttpSession
     * @param txnid String
     * @return TxnContext
     * @throws ServletException is thrown
     */
    private TxnContext retrieveContext(HttpSession session, String txnid) throws ServletException{
        try {
            IFIdealIssuerPsp ejbRemote= (IFIdealIssuerPsp) 
                    EJBUtil.ensureRemoteIF(session.getServletContext(), session, "IdealIssuerPspHome_cache", IdealIssuerPspHome.class, "com_drarimex_wlp_ideal_core_application_IdealIssuerPspHome");
            return ejbRemote.selectTxnContext(txnid);
        }
        catch (Exception e) {
            // Any failure is logged with its stack trace, then rethrown as a ServletException
            // carrying only the message.
            logger.error(e.getMessage(),e);
            throw new ServletException(e.getMessage());
        }
    }

    /**
     * generate simple html page that will redirect the user to the merchant's page 
     * containing trx information.
     * @param merchantReturnUrl merchant return url
     * @param trxId trx Id
     * @param entranceCode entrance code
     * @return merchant redirect page as string
     */
    private String getMerchantRedirectPage(String merchantReturnUrl, String trxId, String entranceCode) {

        // merchantReturnUrl must not be null. Example: /return gives /return?trxid=1&ec=A, while
        // /return?a=b gives /return?a=b&trxid=1&ec=A.
        String fwdUrl = merchantReturnUrl;
        if (fwdUrl.indexOf("?") < 0) { fwdUrl += "?";} else {fwdUrl += "&";}
        fwdUrl += "trxid="+trxId+"&ec="+entranceCode;

        // Refresh with delay 0 sends the browser on at once; the URL is escaped because it sits
        // inside a double-quoted attribute.
        String thePage = "<html><head><title>iDEAL Merchant Redirect</title>"+             
        "<META HTTP-EQUIV=\"Refresh\" CONTENT=\"0; URL=" + escapeHtml(fwdUrl) + "\">"+
        "</head>"+
        "<body>"+"iDEAL Merchant Redirect"+"</body>"+
        "</html>";

        return thePage;
    }

    /**
     * escape text for use inside an html attribute value
     * @param text text to escape
     * @return escaped text
     */
    private static String escapeHtml(String text) {
        // Escapes one character at a time, so order does not matter: a&b becomes a&amp;b, which
        // the browser reads back as a&b. Null text throws NullPointerException.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
