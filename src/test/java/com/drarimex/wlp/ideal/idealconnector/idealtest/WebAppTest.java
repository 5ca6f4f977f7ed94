/*
 * Drives the application's pages through TestWebApp; each test gets a fresh instance and so a
 * fresh session. startTransaction posts the directory form and then the transaction form, and
 * returns the transaction page. IssuerSimTest reuses startTransaction and find. Every test that
 * changes a setting gets it back through the @After restore.
 */
package com.drarimex.wlp.ideal.idealconnector.idealtest;

import static org.junit.Assert.assertTrue;

import com.drarimex.wlp.ideal.idealconnector.TestAcquirer;
import com.drarimex.wlp.ideal.idealconnector.TestWebApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebAppTest {

    private final TestWebApp browser = new TestWebApp();

    @BeforeClass
    public static void startWebApp() throws Exception {
        TestWebApp.start();
    }

    @After
    public void restoreSettings() {
        TestAcquirer.restore();
    }

    /** Directory and transaction through the pages; returns the transaction page. */
    public static String startTransaction(TestWebApp browser, String amount) throws Exception {
        // merchantID and subID are posted empty so that the directory action fills them from
        // configuration.
        browser.post("/ThinMPIDir.do", "merchantID=&subID=&authentication=SHA1_RSA");
        // Amount 100 leads the server to answer Success on a later status request; the return URL
        // is form-encoded.
        return browser.post("/ThinMPITrx.do", "issuerID=0051&merchantReturnURL=http%3A%2F%2Flocalhost%3A8080%2FThinMPIStatus.do"
                + "&purchaseID=p1&amount=" + amount + "&currency=EUR&expirationPeriod=PT10M&language=nl"
                + "&description=Test&entranceCode=ec1");
    }

    public static String find(String regex, String page) {
        Matcher m = Pattern.compile(regex).matcher(page);
        // On no match the whole page becomes the failure message. The pattern needs one capture
        // group, whose text is returned.
        assertTrue(page, m.find());
        return m.group(1);
    }

    @Test
    public void merchantPageIsPrefilled() throws Exception {
        String page = browser.get("/ThinMPIPrepDir.do");
        assertTrue(page, page.contains("name=\"merchantID\" value=\"005000001\""));
        assertTrue(page, page.contains("name=\"authentication\" value=\"SHA1_RSA\""));
    }

    @Test
    public void directoryFromTheFormListsIssuersWithEmptyFieldsDefaulted() throws Exception {
        String page = browser.post("/ThinMPIDir.do", "merchantID=&subID=&authentication=SHA1_RSA");
        assertTrue(page, page.contains("<option value=\"0051\" selected=\"selected\">Test Issuer</option>"));
        assertTrue(page, page.contains("name=\"amount\" value=\"100\""));
    }

    @Test
    public void directoryFromRequestParameters() throws Exception {
        // The same directory request made from query parameters on a GET instead of a posted form.
        String page = browser.get("/IdealTestPrepare.do?merchantID=005000001&subID=0&authentication=SHA1_RSA");
        assertTrue(page, page.contains("<option value=\"0091\">Second Test Issuer</option>"));
    }

    @Test
    public void transactionPageShowsIdAndIssuerLink() throws Exception {
        String page = startTransaction(browser, "100");
        String id = find("Transaction ID: (\\d{16})", page);
        assertTrue(page, page.contains("href=\"http://localhost:8080/IdealIssuerSim.do?trxid=" + id + "\""));
    }

    @Test
    public void statusPageShowsTheResult() throws Exception {
        startTransaction(browser, "100");
        // Nothing is posted, so the status page takes the transaction ID from the session the
        // preceding transaction left.
        String page = browser.post("/ThinMPIStatus.do", "");
        assertTrue(page, page.contains("<td>Status</td><td>Success</td>"));
        assertTrue(page, page.contains("<td>Consumer</td><td>Test Consumer</td>"));
        assertTrue(page, page.contains("<td>Authenticated</td><td>true</td>"));
    }

    @Test
    public void failedRequestsShowTheErrorPage() throws Exception {
        // A fresh session with no transaction has no ID, which gives the required fields error on
        // the error page.
        String page = browser.get("/ThinMPIStatus.do");
        assertTrue(page, page.contains("Message: required fields missing."));

        // Port 1 on loopback normally has no listener, so the connection is refused.
        TestAcquirer.set("ideal.thinmpi.acquirerURL", "http://127.0.0.1:1/");
        page = browser.post("/ThinMPIDir.do", "merchantID=005000001");
        assertTrue(page, page.contains("Message: http request failed: Connection refused"));
    }
}
