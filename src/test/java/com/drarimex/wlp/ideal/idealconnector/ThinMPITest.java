/*
 * Exercises ThinMPI against the AcquirerServer that TestAcquirer starts. Each test builds a
 * directory, transaction or status request, sends it through a new ThinMPI's processRequest and
 * checks the response fields. The server picks the final status from the amount, so "100" ends in
 * Success and "200" in Cancelled. Tests reroute the acquirer URL or other settings through
 * TestAcquirer.set, and the @After method undoes them. editedAcquirer puts a local relay between
 * ThinMPI and the server; the relay records the request and rewrites the answer, which drives the
 * signature and timestamp checks.
 */
package com.drarimex.wlp.ideal.idealconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ThinMPITest {

    @BeforeClass
    public static void startAcquirer() throws Exception {
        TestAcquirer.start();
    }

    @After
    public void restoreSettings() {
        TestAcquirer.restore();
    }

    /**
     * Fixes the purchase ID and return URL, so only the issuer and the amount vary; the amount
     * decides the status a later status request gets.
     */
    private static AcquirerTrxResponse transaction(String issuerID, String amount) {
        AcquirerTrxRequest req = new AcquirerTrxRequest();
        req.setIssuerID(issuerID);
        req.setPurchaseID("p1");
        req.setAmount(amount);
        req.setMerchantReturnURL("http://localhost:8080/ThinMPIStatus.do?shop=1&lang=nl");
        return new ThinMPI().processRequest(req);
    }

    private static AcquirerStatusResponse status(String transactionID) {
        AcquirerStatusRequest req = new AcquirerStatusRequest();
        req.setTransactionID(transactionID);
        return new ThinMPI().processRequest(req);
    }

    @Test
    public void directoryListsTheIssuersWithMerchantDefaults() {
        DirectoryRequest req = new DirectoryRequest();
        // an empty value made at run time, as read from a form or a file, not the "" literal
        req.setMerchantID(new String());
        DirectoryResponse res = new ThinMPI().processRequest(req);
        assertTrue(res.getErrorMessage(), res.isOk());
        // The list keeps the order of the server's ISSUERS table, so 0051 comes first of three.
        IssuerBean first = (IssuerBean) res.getIssuerList().get(0);
        assertEquals("0051", first.getIssuerID());
        assertEquals("Test Issuer", first.getIssuerName());
        assertEquals("Short", first.getIssuerList());
        assertEquals(3, res.getIssuerList().size());
    }

    @Test
    public void transactionReturnsIdAndIssuerUrl() {
        AcquirerTrxResponse res = transaction("0051", "100");
        assertTrue(res.getErrorMessage(), res.isOk());
        // The server formats IDs as 16 zero-padded digits and builds the issuer URL as its issuer
        // simulator address plus ?trxid= and the ID.
        assertTrue(res.getTransactionID().matches("\\d{16}"));
        assertEquals("http://localhost:8080/IdealIssuerSim.do?trxid=" + res.getTransactionID(),
                res.getIssuerAuthenticationURL());
    }

    @Test
    public void statusOfPaidTransactionIsVerifiedSuccessWithConsumer() {
        AcquirerStatusResponse res = status(transaction("0051", "100").getTransactionID());
        assertTrue(res.getErrorMessage(), res.isOk());
        assertEquals("Success", res.getStatus());
        assertTrue(res.isAuthenticated());
        assertEquals("Test Consumer", res.getConsumerName());
        assertEquals("Utrecht", res.getConsumerCity());
        // The server uses the transaction ID from its eighth digit on as the account number: 16
        // digits minus 7 leaves 9.
        assertTrue(res.getConsumerAccountNumber().matches("\\d{9}"));
        // A successful, verified answer leaves the error message at its empty value.
        assertEquals("", res.getErrorMessage());
    }

    @Test
    public void statusOfCancelledTransactionIsNotAuthenticated() {
        AcquirerStatusResponse res = status(transaction("0051", "200").getTransactionID());
        assertTrue(res.getErrorMessage(), res.isOk());
        assertEquals("Cancelled", res.getStatus());
        assertFalse(res.isAuthenticated());
        // The server sends consumer fields only with Success, so a Cancelled answer keeps the
        // empty default.
        assertEquals("", res.getConsumerName());
    }

    @Test
    public void version100MessagesWork() {
        // In version 1.0.0 createDateTimeStamp is an attribute of the root element, not a child
        // element. The server reads it from the place the version dictates, so the tokenCode check
        // passes only if ThinMPI writes it there too.
        TestAcquirer.set("ideal.thinmpi.version", "1.0.0");
        assertTrue(new ThinMPI().processRequest(new DirectoryRequest()).isOk());
        AcquirerStatusResponse res = status(transaction("0051", "100").getTransactionID());
        assertTrue(res.getErrorMessage(), res.isOk());
        assertTrue(res.isAuthenticated());
    }

    @Test
    public void httpsAcquirerIsReachedWithTheTruststore() {
        // Switches to the server's HTTPS listener. The request succeeds only if ThinMPI's trust
        // setup accepts the certificate the server presents from acquirer.jks.
        TestAcquirer.set("ideal.thinmpi.acquirerURL",
                "https://localhost:" + TestAcquirer.server.getHttpsPort() + "/ideal/iDeal");
        DirectoryResponse res = new ThinMPI().processRequest(new DirectoryRequest());
        assertTrue(res.getErrorMessage(), res.isOk());
    }

    @Test
    public void proxyIsUsedUnlessTheHostIsExcepted() {
        // the stand-in answers proxied requests too, so it serves as the proxy for a host that
        // does not resolve
        TestAcquirer.set("ideal.thinmpi.acquirerURL", "http://acquirer.invalid/ideal/iDeal");
        TestAcquirer.set("core.remote.proxy.Host", "127.0.0.1");
        TestAcquirer.set("core.remote.proxy.Port", String.valueOf(TestAcquirer.server.getPort()));
        DirectoryResponse res = new ThinMPI().processRequest(new DirectoryRequest());
        assertTrue(res.getErrorMessage(), res.isOk());

        // With the host listed as an exception, the request goes straight to acquirer.invalid,
        // which does not resolve, so it must fail. That shows the first request really went
        // through the proxy.
        TestAcquirer.set("core.remote.proxy.Exceptions", "localhost,acquirer.invalid");
        assertFalse(new ThinMPI().processRequest(new DirectoryRequest()).isOk());
    }

    /** Forwards to the acquirer stand-in, keeps the request and hands back the edited answer. */
    private static HttpServer editedAcquirer(UnaryOperator<String> edit) throws Exception {
        String acquirerURL = "http://localhost:" + TestAcquirer.server.getPort() + "/ideal/iDeal";
        // Port 0 gives each relay its own free port, so two relays in one test don't collide.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The raw request text is kept in the static forwarded field so a test can inspect
            // what ThinMPI sent after the call returns.
            forwarded = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            HttpURLConnection con = (HttpURLConnection) new URL(acquirerURL).openConnection();
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(forwarded.getBytes("UTF-8"));
            }
            String answer;
            try (InputStream in = con.getInputStream()) {
                answer = new String(in.readAllBytes(), "UTF-8");
            }
            // The edit applies to the full answer after the server has signed it, so any change to
            // signed content no longer matches the signature.
            byte[] body = edit.apply(answer).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Going through TestAcquirer.set means the @After restore puts the real acquirer address
        // back.
        TestAcquirer.set("ideal.thinmpi.acquirerURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /**
     * Written on the relay's handler thread and read by the test after processRequest returns; it
     * holds only the last request.
     */
    private static String forwarded;

    @Test
    public void tamperedStatusAnswerFailsSignatureValidation() throws Exception {
        String transactionID = transaction("0051", "100").getTransactionID();
        // The status is part of the signed string, so turning Success into Open makes the
        // signature check fail.
        HttpServer tamper = editedAcquirer(answer -> answer.replace("<status>Success<", "<status>Open<"));
        try {
            AcquirerStatusResponse res = status(transactionID);
            assertEquals("Signature validation failed!", res.getErrorMessage());
            assertFalse(res.isAuthenticated());
        } finally {
            tamper.stop(0);
        }
    }

    @Test
    public void successStatusWithoutVerifiedSignatureIsNotAuthenticated() throws Exception {
        String transactionID = transaction("0051", "100").getTransactionID();
        // Replacing the fingerprint with 00 keeps the signature bytes but names no certificate to
        // check them with. ThinMPI then reports that it cannot verify, not that validation failed.
        HttpServer tamper = editedAcquirer(answer -> answer.replaceAll("<fingerprint>\\w+<", "<fingerprint>00<"));
        try {
            AcquirerStatusResponse res = status(transactionID);
            assertTrue(res.getErrorMessage(), res.getErrorMessage().startsWith("Cannot verify signature: "));
            assertFalse(res.isAuthenticated());
        } finally {
            tamper.stop(0);
        }

        // This relay discards the real answer and returns a bare Success status with no Signature
        // element.
        HttpServer unsigned = editedAcquirer(answer ->
                "<AcquirerStatusRes><Transaction><status>Success</status></Transaction></AcquirerStatusRes>");
        try {
            // With crypt off and authentication none the request goes out unsigned, yet a Success
            // status must still not count as authenticated.
            TestAcquirer.set("ideal.thinmpi.crypt", "off");
            AcquirerStatusRequest req = new AcquirerStatusRequest();
            req.setAuthentication("none");
            req.setTransactionID(transactionID);
            AcquirerStatusResponse res = new ThinMPI().processRequest(req);
            assertEquals("security is switched off for none", res.getErrorMessage());
            assertFalse(res.isAuthenticated());
        } finally {
            unsigned.stop(0);
        }
    }

    @Test
    public void timestampIsSentInUtcWhateverTheLocalZone() throws Exception {
        TimeZone local = TimeZone.getDefault();
        HttpServer acquirer = editedAcquirer(answer -> answer);
        try {
            // Kolkata is UTC+5:30, so a timestamp written in local time would be 19800 seconds
            // off, far beyond the 60-second tolerance below.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            assertTrue(new ThinMPI().processRequest(new DirectoryRequest()).isOk());
        } finally {
            // The default zone is reset before the assertions, so a failing check can't leave
            // Kolkata set for later tests.
            TimeZone.setDefault(local);
            acquirer.stop(0);
        }
        // Expects the stamp to end in a literal .0Z; the part before it is parsed as a date-time
        // and taken as UTC.
        Matcher sent = Pattern.compile("<createDateTimeStamp>(.*?)\\.0Z<").matcher(forwarded);
        assertTrue(forwarded, sent.find());
        // Seconds between the sent stamp and now. For example, a stamp of 10:00:00 read at
        // 10:00:03 UTC gives -3.
        long offset = LocalDateTime.parse(sent.group(1)).toEpochSecond(ZoneOffset.UTC) - Instant.now().getEpochSecond();
        assertTrue("sent " + sent.group(1), Math.abs(offset) < 60);
    }

    @Test
    public void errorResFillsTheErrorFields() {
        // Issuer 9999 is not in the server's table, so it answers with an ErrorRes with code
        // AP2900; the checks below confirm each error field reached the response.
        AcquirerTrxResponse res = transaction("9999", "100");
        assertFalse(res.isOk());
        assertEquals("AP2900", res.getErrorCode());
        assertEquals("Issuer unknown", res.getErrorMessage());
        assertTrue(res.getErrorDetail().contains("9999"));
        assertEquals("Check the request", res.getSuggestedAction());
        assertTrue(res.getConsumerMessage().length() > 0);
    }

    @Test
    public void unreachableAcquirerGivesTheConnectionError() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port that was just free, so connecting
        // to it is normally refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        TestAcquirer.set("ideal.thinmpi.acquirerURL", "http://127.0.0.1:" + port + "/");
        DirectoryResponse res = new ThinMPI().processRequest(new DirectoryRequest());
        assertFalse(res.isOk());
        assertTrue(res.getErrorMessage(), res.getErrorMessage().startsWith("http request failed: "));
    }

    @Test(timeout = 20000)
    public void silentAcquirerEndsInTheSendTimeout() throws Exception {
        // The socket stays open but nothing reads or answers, so only the 1-second send timeout
        // can end the request, well inside the 20-second test limit.
        try (ServerSocket silent = new ServerSocket(0)) {
            TestAcquirer.set("ideal.thinmpi.acquirerURL", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            TestAcquirer.set("ideal.thinmpi.sendTimeout", "1");
            DirectoryResponse res = new ThinMPI().processRequest(new DirectoryRequest());
            assertFalse(res.isOk());
            assertTrue(res.getErrorMessage(), res.getErrorMessage().startsWith("http request failed: "));
        }
    }

    @Test
    public void keyStoreIsFoundOnTheClasspathInAFolderWithSpaces() throws Exception {
        // The temp folder name has a space, which the folder's class path URL encodes. The test
        // passes only if the key store is found through the thread's context class loader despite
        // that.
        Path folder = Files.createTempDirectory("key store");
        Files.copy(Paths.get("src/main/resources/merchant.jks"), folder.resolve("spaced-merchant.jks"));
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader loader = new URLClassLoader(new URL[] {folder.toUri().toURL()}, context)) {
            Thread.currentThread().setContextClassLoader(loader);
            TestAcquirer.set("core.security.1.KeyStoreFileName", "spaced-merchant.jks");
            DirectoryResponse res = new ThinMPI().processRequest(new DirectoryRequest());
            assertTrue(res.getErrorMessage(), res.isOk());
        } finally {
            // Restores the original loader so later tests don't search the temp folder.
            Thread.currentThread().setContextClassLoader(context);
        }
    }

    @Test
    public void requestsThatCannotBeSentAreRefused() {
        // A transaction ID of blanks counts as missing, so the request is refused before anything
        // is sent.
        assertEquals("required fields missing.", status("  ").getErrorMessage());

        // 2.0.0 is neither 1.0.0 nor 1.1.0, the versions exercised above.
        TestAcquirer.set("ideal.thinmpi.version", "2.0.0");
        assertEquals("Unsupported version: 2.0.0",
                new ThinMPI().processRequest(new DirectoryRequest()).getErrorMessage());

        // Crypt off is refused with the default SHA1_RSA authentication, unlike authentication
        // none in the unsigned-answer test.
        TestAcquirer.set("ideal.thinmpi.crypt", "off");
        assertEquals("security is switched off for SHA1_RSA",
                new ThinMPI().processRequest(new DirectoryRequest()).getErrorMessage());
    }
}
