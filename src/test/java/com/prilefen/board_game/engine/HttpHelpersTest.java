/*
 * Tests two HTTP helpers. postHTTP runs against a local recording server for three cases: success,
 * an HTTP error and a refused connection. TpgHostnameVerifier runs against fake SSL sessions built
 * from fixed PEM certificates. Those sessions are dynamic proxies that answer only
 * getPeerCertificates, so the verifier is judged on the peer certificate alone.
 */
package com.prilefen.board_game.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prilefen.bead16.damru.AppRunner;
import com.prilefen.bead16.damru.RecordingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLSession;

@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {
    /** Self-signed, CN=other.test. */
    private static final String CERT = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBgTCCASegAwIBAgIUFOBIqnXds8Qn/5gDYcP+om2VO80wCgYIKoZIzj0EAwIw\n"
            + "FTETMBEGA1UEAwwKb3RoZXIudGVzdDAgFw0yNjEyMTIwNzAyMDFaGA8yMTI2MTEx\n"
            + "ODA3MDIwMVowFTETMBEGA1UEAwwKb3RoZXIudGVzdDBZMBMGByqGSM49AgEGCCqG\n"
            + "SM49AwEHA0IABCTMDrjl1fS5VByy1nc01VJ07Rjkiy1Wt16P2yc47WWiTBP86WgU\n"
            + "a5FkyYmgXOqNDu9q+Arzto2R0r1i4U+NltSjUzBRMB0GA1UdDgQWBBRfqE6wgDUz\n"
            + "SmHmTy1IJXtTLh0AmzAfBgNVHSMEGDAWgBRfqE6wgDUzSmHmTy1IJXtTLh0AmzAP\n"
            + "BgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIBsxpCtP8QPig0cKup3j\n"
            + "4L0EbzaigkMbHMS8ZoQY4aw8AiEAuMI6JSCMdgzscu43DtDodwcoit6U77vRQZ7r\n"
            + "BCpsryk=\n"
            + "-----END CERTIFICATE-----\n";
    /** Self-signed, CN=cardgame-one.example, one of the verifier's own domains. */
    private static final String OWN_CERT = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBlTCCATugAwIBAgIUIrP1a9O1CPUiLInNnXTUqUjxZZAwCgYIKoZIzj0EAwIw\n"
            + "HzEdMBsGA1UEAwwUY2FyZGdhbWUtb25lLmV4YW1wbGUwIBcNMjYxMjEzMDcxMTIx\n"
            + "WhgPMjEyNjExMTkwNzExMjFaMB8xHTAbBgNVBAMMFGNhcmRnYW1lLW9uZS5leGFt\n"
            + "cGxlMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE6p6D1nm00noPJgwC6HqcgSs2\n"
            + "eA6xMiaRRIrKk8LinXqbXcALv7Py0T/HWfK6HkcRn4lRv2xMhTlOsvMoq7QtsqNT\n"
            + "MFEwHQYDVR0OBBYEFPlRoml7zwWjKnUzIObKxA0c6wnSMB8GA1UdIwQYMBaAFPlR\n"
            + "oml7zwWjKnUzIObKxA0c6wnSMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwID\n"
            + "SAAwRQIgVc61aL/hTbJdJCOStHnbU/xhRieJ534z7ejJ9ZIbkV4CIQCJmuMIgOCN\n"
            + "DvGda7a/lHjN5CNRjU+KgjjfS1tfwYO9qQ==\n"
            + "-----END CERTIFICATE-----\n";

    @Test
    public void postHttpGivesCodeWithBodyOrMessage() throws Exception {
        AppRunner.launch();
        String url;
        // try-with-resources closes the server, but its URL is kept so the same address can be
        // tried again once nothing listens there.
        try (RecordingServer server = new RecordingServer(0)) {
            url = server.url();
            server.files.put("/ok", "a\nb".getBytes("UTF-8"));
            CustomHttpResponse ok = Utils.postHTTP(url + "/ok");
            assertEquals(200, ok.getStatusCode());
            // The body a\nb is expected back with a newline after every line, the last one
            // included.
            assertEquals("a\nb\n", ok.getStatusMessage());
            // take() gives the method and path of the next recorded request, which shows the
            // helper sends a POST.
            assertEquals("POST /ok", server.take());

            CustomHttpResponse missing = Utils.postHTTP(url + "/missing");
            // For a non-2xx status the message is the HTTP reason phrase rather than the body.
            assertEquals(404, missing.getStatusCode());
            assertEquals("Not Found", missing.getStatusMessage());
        }
        CustomHttpResponse down = Utils.postHTTP(url + "/ok");
        // With the server gone, the status is 1 and the message holds the text of the connection
        // error.
        assertEquals(1, down.getStatusCode());
        assertTrue(down.getStatusMessage(), down.getStatusMessage().contains("refused"));
    }

    @Test
    public void hostnameVerifierAcceptsMatchingCertificateOrOwnDomainsCertificate() throws Exception {
        SSLSession session = session(CERT);
        TpgHostnameVerifier verifier = new TpgHostnameVerifier();
        // A host that matches the certificate's name passes. A host in the verifier's own domains
        // fails with that same certificate. It passes only when the certificate itself is issued
        // for one of those domains.
        assertTrue(verifier.verify("other.test", session));
        assertFalse(verifier.verify("api.cardgame-one.example", session));
        assertFalse(verifier.verify("evil.test", session));
        assertTrue(verifier.verify("api.cardgame-one.example", session(OWN_CERT)));
    }

    /**
     * Parses the PEM text as X.509 and wraps the result in a proxy. Every method other than
     * getPeerCertificates answers null, so the verifier's result can only depend on that one
     * certificate.
     */
    private SSLSession session(String pem) throws Exception {
        final Certificate cert = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.getBytes("US-ASCII")));
        return (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? new Certificate[] {cert} : null);
    }
}
