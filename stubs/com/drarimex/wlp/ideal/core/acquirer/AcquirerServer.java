/*
 * Stand-in for the bank's acquirer (the iDEAL core server), which can't be had here. A small
 * HTTP and HTTPS server on loopback that answers the DirectoryReq, AcquirerTrxReq and
 * AcquirerStatusReq that ThinMPI posts, versions 1.0.0 and 1.1.0, and, for the issuer
 * simulator, a GET ?trxid=ID with the kept transaction's merchantReturnURL and entranceCode.
 * Merchants are authenticated by the fingerprint of a certificate in its key store and the
 * SHA1withRSA tokenCode; status answers are signed with its own key.
 *
 * Settings (system properties): acquirer.port (8801), acquirer.httpsPort (8443),
 * acquirer.keystore (stubs/acquirer.jks), acquirer.keystorePassword, acquirer.alias,
 * acquirer.issuerURL (the issuer simulator).
 */
package com.drarimex.wlp.ideal.core.acquirer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Unlike a bank's acquirer, it answers from fixed data: the issuer directory is always the three
 * rows of ISSUERS, the acquirerID is always 0050, and a transaction's status is chosen from its
 * amount, not from what the consumer did at the issuer.
 */
public class AcquirerServer {

    /** issuerID to issuerName and issuerList */
    private static final String[][] ISSUERS = {
        {"0051", "Test Issuer", "Short"},
        {"0091", "Second Test Issuer", "Short"},
        {"0721", "Other Test Issuer", "Long"},
    };

    private final Map<String, Certificate> merchants = new HashMap<>();
    /**
     * Unlike a bank's acquirer, which keeps its transactions, this map lives only in memory. After
     * a restart, a status request for an earlier transactionID gets AP2000, and the issuer GET
     * gets 404.
     */
    private final Map<String, Map<String, String>> transactions = new ConcurrentHashMap<>();
    private final AtomicLong lastTransactionID =
            new AtomicLong(System.currentTimeMillis() % 1000000000000L * 1000);
    private final PrivateKey key;
    private final String fingerprint;
    private final KeyStore keyStore;
    private final char[] password;
    private final String issuerURL;
    private HttpServer http;
    private HttpsServer https;

    public AcquirerServer(String keyStoreFile, String keyStorePassword, String alias, String issuerURL)
            throws Exception {
        this.password = keyStorePassword.toCharArray();
        this.issuerURL = issuerURL;
        keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        key = (PrivateKey) keyStore.getKey(alias, password);
        fingerprint = fingerprint(keyStore.getCertificate(alias));
        for (Enumeration<String> e = keyStore.aliases(); e.hasMoreElements();) {
            String a = e.nextElement();
            if (keyStore.isCertificateEntry(a)) {
                merchants.put(fingerprint(keyStore.getCertificate(a)), keyStore.getCertificate(a));
            }
        }
    }

    /** Starts on loopback; port 0 takes a free port, a negative httpsPort starts no HTTPS. */
    public void start(int port, int httpsPort) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this::handle);
        http.start();
        if (httpsPort >= 0) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::handle);
            https.start();
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getHttpsPort() {
        return https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        int code = 200;
        byte[] body;
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                String query = exchange.getRequestURI().getRawQuery();
                Map<String, String> txn = query != null && query.startsWith("trxid=")
                        ? transactions.get(URLDecoder.decode(query.substring(6), "UTF-8")) : null;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (txn == null) {
                    code = 404;
                } else {
                    Properties p = new Properties();
                    p.setProperty("merchantReturnURL", txn.get("merchantReturnURL"));
                    p.setProperty("entranceCode", txn.get("entranceCode"));
                    p.store(out, null);
                }
                body = out.toByteArray();
            } else {
                body = answer(exchange.getRequestBody().readAllBytes()).getBytes("UTF-8");
            }
        } catch (Exception e) {
            body = error("SO1000", "Failure in system", e.toString()).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Computes the answer to one posted request. */
    private String answer(byte[] request) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(request));
        Element root = doc.getDocumentElement();
        String version = root.getAttribute("version");
        if (!"1.0.0".equals(version) && !"1.1.0".equals(version)) {
            return error("AP1000", "Unsupported version", "version " + version);
        }
        String timestamp = "1.0.0".equals(version) ? root.getAttribute("createDateTimeStamp")
                : text(root, "createDateTimeStamp");
        String type = root.getTagName();
        String[] signed;
        if ("DirectoryReq".equals(type)) {
            signed = new String[] {"merchantID", "subID"};
        } else if ("AcquirerTrxReq".equals(type)) {
            signed = new String[] {"issuerID", "merchantID", "subID", "merchantReturnURL", "purchaseID",
                "amount", "currency", "language", "description", "entranceCode"};
        } else if ("AcquirerStatusReq".equals(type)) {
            signed = new String[] {"merchantID", "subID", "transactionID"};
        } else {
            return error("AP1000", "Unknown message", type);
        }
        StringBuilder message = new StringBuilder(timestamp);
        for (String field : signed) {
            message.append(text(root, field));
        }
        if (!authentic(text(root, "token"), text(root, "tokenCode"), message.toString())) {
            return error("SO1100", "Merchant authentication failed",
                    "token or tokenCode of merchant " + text(root, "merchantID") + " does not match");
        }
        String now = timestamp();
        if ("DirectoryReq".equals(type)) {
            StringBuilder res = new StringBuilder("<DirectoryRes " + NS + "><createDateTimeStamp>" + now
                    + "</createDateTimeStamp><Acquirer><acquirerID>0050</acquirerID></Acquirer><Directory>"
                    + "<directoryDateTimeStamp>" + now + "</directoryDateTimeStamp>");
            for (String[] issuer : ISSUERS) {
                res.append("<Issuer><issuerID>").append(issuer[0]).append("</issuerID><issuerName>")
                    .append(issuer[1]).append("</issuerName><issuerList>").append(issuer[2])
                    .append("</issuerList></Issuer>");
            }
            return res.append("</Directory></DirectoryRes>").toString();
        }
        if ("AcquirerTrxReq".equals(type)) {
            String issuerID = text(root, "issuerID");
            boolean known = false;
            for (String[] issuer : ISSUERS) {
                known |= issuer[0].equals(issuerID);
            }
            if (!known) {
                return error("AP2900", "Issuer unknown", "issuerID " + issuerID + " is not in the directory");
            }
            String transactionID = String.format("%016d", lastTransactionID.incrementAndGet());
            Map<String, String> txn = new LinkedHashMap<>();
            for (String field : signed) {
                txn.put(field, text(root, field));
            }
            transactions.put(transactionID, txn);
            return "<AcquirerTrxRes " + NS + "><createDateTimeStamp>" + now + "</createDateTimeStamp>"
                + "<Acquirer><acquirerID>0050</acquirerID></Acquirer><Issuer><issuerAuthenticationURL>"
                + escape(issuerURL + "?trxid=" + transactionID) + "</issuerAuthenticationURL></Issuer>"
                + "<Transaction><transactionID>" + transactionID + "</transactionID><purchaseID>"
                + escape(txn.get("purchaseID")) + "</purchaseID></Transaction></AcquirerTrxRes>";
        }
        String transactionID = text(root, "transactionID");
        Map<String, String> txn = transactions.get(transactionID);
        if (txn == null) {
            return error("AP2000", "Transaction unknown", "transactionID " + transactionID + " is not known");
        }
        String status = status(txn.get("amount"));
        String account = "";
        String consumer = "";
        if ("Success".equals(status)) {
            // Unlike a bank's acquirer, which reports the paying consumer's details, the account
            // number here is only digits 8 to 16 of the 16-digit transactionID, and the consumer's
            // name and city are fixed text.
            account = transactionID.substring(7);
            consumer = "<consumerName>Test Consumer</consumerName><consumerAccountNumber>" + account
                + "</consumerAccountNumber><consumerCity>Utrecht</consumerCity>";
        }
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(key);
        sig.update(strip(now + transactionID + status + account).getBytes());
        return "<AcquirerStatusRes " + NS + "><createDateTimeStamp>" + now + "</createDateTimeStamp>"
            + "<Acquirer><acquirerID>0050</acquirerID></Acquirer><Transaction><transactionID>" + transactionID
            + "</transactionID><status>" + status + "</status>" + consumer + "</Transaction>"
            + "<Signature><signatureValue>" + Base64.getEncoder().encodeToString(sig.sign())
            + "</signatureValue><fingerprint>" + fingerprint + "</fingerprint></Signature></AcquirerStatusRes>";
    }

    /** The status follows the amount in cents: 100 Success, 200 Cancelled, 300 Expired, 400 Open, 500 Failure. */
    private static String status(String amount) {
        switch (amount) {
        case "200": return "Cancelled";
        case "300": return "Expired";
        case "400": return "Open";
        case "500": return "Failure";
        default: return "Success";
        }
    }

    private boolean authentic(String token, String tokenCode, String message) {
        Certificate cert = merchants.get(token);
        if (cert == null) {
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(cert.getPublicKey());
            sig.update(strip(message).getBytes());
            return sig.verify(Base64.getMimeDecoder().decode(tokenCode));
        } catch (Exception e) {
            return false;
        }
    }

    private static final String NS = "xmlns=\"http://www.idealdesk.com/Message\" version=\"1.1.0\"";

    private static String error(String code, String message, String detail) {
        return "<ErrorRes " + NS + "><createDateTimeStamp>" + timestamp() + "</createDateTimeStamp><Error>"
            + "<errorCode>" + code + "</errorCode><errorMessage>" + escape(message) + "</errorMessage>"
            + "<errorDetail>" + escape(detail) + "</errorDetail>"
            + "<suggestedAction>Check the request</suggestedAction>"
            + "<suggestedExpirationPeriod></suggestedExpirationPeriod>"
            + "<consumerMessage>Paying with iDEAL is not possible at the moment.</consumerMessage>"
            + "</Error></ErrorRes>";
    }

    private static String text(Element root, String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    private static String strip(String s) {
        return s.replaceAll("[ \t\r\n]", "");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String timestamp() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date());
    }

    private static String fingerprint(Certificate cert) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    public static void main(String[] args) throws Exception {
        AcquirerServer server = new AcquirerServer(
                System.getProperty("acquirer.keystore", "stubs/acquirer.jks"),
                System.getProperty("acquirer.keystorePassword", "acquirer"),
                System.getProperty("acquirer.alias", "acquirer"),
                System.getProperty("acquirer.issuerURL", "http://localhost:8080/IdealIssuerSim.do"));
        server.start(Integer.getInteger("acquirer.port", 8801), Integer.getInteger("acquirer.httpsPort", 8443));
        System.out.println("acquirer stand-in on http://localhost:" + server.getPort() + "/ and https://localhost:"
                + server.getHttpsPort() + "/");
        Thread.currentThread().join();
    }
}
