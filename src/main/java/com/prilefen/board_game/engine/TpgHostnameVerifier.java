package com.prilefen.board_game.engine;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Accepts a hostname if the browser-compatible check passes, or if it belongs to one of the
 * known domains of this app and the certificate is valid for that domain.
 */
public class TpgHostnameVerifier implements HostnameVerifier {
    private static final String[] VALID_HOSTNAMES = new String[] {
            "alpha-studio.example", "cardgame-one.example", "cardgame-two.example", "beta-studio.example"    	
    };

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // The standard browser-compatible check is tried first.
        boolean approved = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(hostname, session);
        if (!approved) {
            for (String validHostname : VALID_HOSTNAMES) {
                // Fallback: a hostname ending in a listed domain passes if the certificate is
                // valid for that domain. For example, "api.cardgame-one.example" passes with a
                // certificate for "cardgame-one.example".
                if (hostname.endsWith(validHostname)
                        && SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(validHostname, session)) {
                    approved = true;
                    break;
                }
            }
        }
        
        // Every decision is logged, including rejections.
        Log.d("TpgHostnameVerifier", "Checking certificate for " + hostname + " : " + approved);
        return approved;
    }
}
