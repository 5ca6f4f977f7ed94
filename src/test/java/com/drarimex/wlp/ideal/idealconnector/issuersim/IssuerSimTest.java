/*
 * Walks the issuer simulator pages as a consumer would. It starts a transaction through
 * WebAppTest.startTransaction, opens the issuer link, posts the confirm form twice and then
 * follows the return link back to the merchant's status page. All steps share one TestWebApp, so
 * the session holds the transaction throughout.
 */
package com.drarimex.wlp.ideal.idealconnector.issuersim;

import static org.junit.Assert.assertTrue;

import com.drarimex.wlp.ideal.idealconnector.TestWebApp;
import com.drarimex.wlp.ideal.idealconnector.idealtest.WebAppTest;

import org.junit.BeforeClass;
import org.junit.Test;

public class IssuerSimTest {

    private final TestWebApp browser = new TestWebApp();

    @BeforeClass
    public static void startWebApp() throws Exception {
        TestWebApp.start();
    }

    @Test
    public void confirmingReturnsToTheMerchantsStatusPage() throws Exception {
        // The capture group leaves out the localhost:8080 host, so the path is requested on the
        // test server instead.
        String link = WebAppTest.find("href=\"http://localhost:8080(/IdealIssuerSim.do\\?trxid=\\d+)\"",
                WebAppTest.startTransaction(browser, "100"));
        // The trxid is everything after the link's only '='.
        String trxid = link.substring(link.indexOf('=') + 1);

        String page = browser.get(link);
        assertTrue(page, page.contains("<td>Entrance code</td><td>ec1</td>"));
        assertTrue(page, page.contains("<td>Merchant return URL</td><td>http://localhost:8080/ThinMPIStatus.do</td>"));
        assertTrue(page, page.contains("name=\"confirmed\" value=\"false\""));

        page = browser.post("/IdealIssuerSim.do", "trxid=" + trxid + "&confirmed=false");
        assertTrue(page, page.contains("Payment confirmed."));
        assertTrue(page, page.contains("name=\"confirmed\" value=\"true\""));

        // Posting confirmed=true answers with a refresh to the merchant's return URL, carrying the
        // trxid and the entrance code ec1.
        page = browser.post("/IdealIssuerSim.do", "trxid=" + trxid + "&confirmed=true");
        String back = "/ThinMPIStatus.do?trxid=" + trxid + "&amp;ec=ec1";
        assertTrue(page, page.contains("URL=http://localhost:8080" + back + "\""));

        // The page writes & as &amp;, so it is unescaped before the return path is requested.
        page = browser.get(back.replace("&amp;", "&"));
        assertTrue(page, page.contains("<td>Status</td><td>Success</td>"));
    }

    @Test
    public void unknownTransactionShowsTheErrorPage() throws Exception {
        String page = browser.get("/IdealIssuerSim.do?trxid=0000000000000000");
        assertTrue(page, page.contains("no session found for trx id 0000000000000000"));
    }
}
