/*
 * Decides whether a URL points at a whitelisted host. isTrustedDomain checks the scheme and
 * supplies a fixed domain list. matchesDomain percent-encodes characters that java.net.URI
 * rejects, parses the URL, and tests whether its host ends with a listed domain on a dot boundary.
 * matchesDomain accepts only https, so an http URL passes the first check but still returns false.
 */
package com.vivo.unionsdk.web;

import android.text.TextUtils;

import com.vivo.unionsdk.utils.LOG;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

public final class DomainWhitelist {

    /**
     * These characters are replaced before parsing. '%' is included, so an existing escape is
     * encoded again: "%20" becomes "%2520".
     */
    private static final HashMap<Character, String> escapeMap = new HashMap<>();

    static {
        escapeMap.put('|', "%7C");
        escapeMap.put('>', "%3E");
        escapeMap.put('<', "%3C");
        escapeMap.put('%', "%25");
        escapeMap.put('{', "%7B");
        escapeMap.put('}', "%7D");
        escapeMap.put('^', "%5E");
        escapeMap.put('`', "%60");
        escapeMap.put(' ', "%20");
        escapeMap.put('"', "%22");
    }

    /**
     * Input must be non-null. Throws URISyntaxException when the URL still cannot be parsed after
     * encoding. The comparison is case-sensitive, because the host is used exactly as URI returns
     * it.
     */
    public static boolean matchesDomain(String input, ArrayList<String> domains) throws URISyntaxException {
        // Only HTTPS URLs can match.
        if (!input.startsWith("https://")) {
            return false;
        }

        String uriString = encodeUrl(input);

        URI inputUri = new URI(uriString);
        String inputDomain = inputUri.getHost();

        if (TextUtils.isEmpty(inputDomain)) {
            return false;
        }

        // Leading dots on both sides make the match respect label boundaries. ".a.union.example"
        // ends with ".union.example" but ".evilunion.example" does not, and the bare host becomes
        // ".union.example", which matches itself.
        inputDomain = '.' + inputDomain;
        for (String d : domains) {
            if (!d.startsWith(".")) {
                d = '.' + d;
            }

            // The length check stops an empty entry, which becomes ".", from matching every host.
            if (inputDomain.endsWith(d) && d.length() >= 2) {
                return true;
            }
        }

        return false;
    }

    // Percent-encodes characters that java.net.URI would reject.
    private static String encodeUrl(String uriString) {
        StringBuilder uriBuilder = new StringBuilder();
        for (int index = 0; index < uriString.length(); index++) {
            char c = uriString.charAt(index);
            if (escapeMap.containsKey(c)) {
                uriBuilder.append(escapeMap.get(c));
            } else {
                uriBuilder.append(c);
            }
        }
        return uriBuilder.toString();
    }

    public static boolean isTrustedDomain(String url) {
        if (TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://"))) {
            return false;
        }

        // The list is rebuilt on each call and is not shared.
        final ArrayList<String> DOMAINS = new ArrayList<>();
        DOMAINS.add(".union-cn.example");
        DOMAINS.add(".union.example");

        boolean isTrusted = false;
        try {
            isTrusted = matchesDomain(url, DOMAINS);
        } catch (Exception e) {
            LOG.e("DomainChecker", "isTrustedDomain", e);
        }

        return isTrusted;
    }

}
