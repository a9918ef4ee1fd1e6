/*
 * Computes the signature string for a set of cookie values. Only the map's values are used, never
 * its keys. They are URL-decoded and sorted, then joined with a colon before each one. Four-byte
 * UTF-8 characters are stripped, the string goes through Wave.waveStringNet, and the result is
 * prefixed with "2|" and URL-encoded. Sorting makes the result independent of HashMap iteration
 * order, and each failure path returns an empty string instead of throwing.
 */
package com.vivo.unionsdk.web;

import android.content.Context;

import com.vivo.unionsdk.Wave;
import com.vivo.unionsdk.utils.LOG;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CookieSigner {


    /**
     * A null map is logged and gives an empty string. An empty map also gives an empty string,
     * because signValues receives no values.
     */
    public static String signCookies(Context context, HashMap<String, String> cookiesParams) {
        String cookiesSign = "";

        if (cookiesParams == null) {
            LOG.e("WaveForCookies", "cookiesParams is null", new Throwable());
            return cookiesSign;
        }

        ArrayList<String> cookieValue = collectValues(cookiesParams, true);
        cookiesSign = signValues(context, cookieValue);

        return cookiesSign;
    }

    private static ArrayList<String> collectValues(HashMap<String, String> valuesMap, boolean urlDecode) {
        ArrayList<String> valuesList = new ArrayList<>();
        if (valuesMap == null || valuesMap.isEmpty()) {
            return valuesList;
        }

        for (Map.Entry<String, String> entry : valuesMap.entrySet()) {
            String value = entry.getValue();
            // Null values are signed as empty strings.
            value = value == null ? "" : value;
            if (urlDecode) {
                try {
                    // A value that cannot be decoded, such as one containing "%zz", is kept as it
                    // was rather than dropped. URLDecoder also turns "+" into a space.
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            valuesList.add(value);
        }

        return valuesList;
    }

    private static String signValues(Context context, ArrayList<String> values) {
        String sign = "";
        if (values == null || values.size() <= 0) {
            return sign;
        }

        // Sorts in place in natural String order, so the same values always give the same
        // signature: {"b","a"} is joined as ":a:b".
        Collections.sort(values);
        String[] signParams = new String[values.size()];
        for (int index = 0; index < values.size(); index++) {
            signParams[index] = values.get(index);
        }

        sign = sign(context, signParams);
        return sign;
    }

    private static String sign(Context context, Object... args) {
        String sign = "";

        // Returns an empty signature for a null context; the context is not otherwise used here.
        if ((context == null) || (args == null)) {
            LOG.e("WaveForCookies", "getSign  params contains null!");

            return sign;
        }

        try {
            StringBuffer longStringBuffer = new StringBuffer();

            if (args != null) {
                for (Object o : args) {
                    // A null argument adds an empty field but still adds its separator: [null,
                    // "x"] gives "::x".
                    if (o == null) {
                        o = "";
                    }
                    longStringBuffer.append(":").append(o.toString());
                }
            }
            String waveLongString = stripFourByteChars(longStringBuffer.toString());
            waveLongString = Wave.waveStringNet(waveLongString);
            longStringBuffer = new StringBuffer();
            // The "2|" prefix is added after the transform and is not part of its input.
            longStringBuffer.append("2").append("|").append(waveLongString);

            // Encoding turns "|" and other reserved characters into percent escapes so the result
            // fits in a cookie value. Any throwable before this point leaves sign empty.
            sign = URLEncoder.encode(longStringBuffer.toString(), "utf-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return sign;
    }

    private static String stripFourByteChars(String originString) {
        String stringMaybeFiltered;

        try {
            List<Byte> byteList = new ArrayList<>();
            byte[] values = originString.getBytes("utf-8");
            int valLength = values.length;
            for (int i = 0; i < valLength; i++) {
                byte next = values[i];
                // A byte that gives 0xF0 under mask 0xF8 is the lead byte of a four-byte UTF-8
                // sequence (code points above U+FFFF, such as emoji), and it is skipped along with
                // its three continuation bytes. Example: "a😀b" encodes as 61 F0 9F 98 80 62; the
                // lead byte at index 1 has 5 bytes left, so i moves to 4 and the loop resumes at
                // 62, giving "ab". A lead byte with fewer than three bytes after it is kept.
                if ((next & 0xF8) == 240 && valLength - i >= 4) {
                    i += 3;
                } else {
                    byteList.add(next);
                }
            }

            byte[] targetByte = new byte[byteList.size()];
            int targetLength = targetByte.length;
            for (int i = 0; i < targetLength; i++) {
                targetByte[i] = byteList.get(i);
            }
            stringMaybeFiltered = new String(targetByte, "utf-8");
        } catch (Exception e) {
            LOG.e("WaveForCookies", e.getMessage(), e);
            stringMaybeFiltered = "";
        }

        return stringMaybeFiltered;
    }


}
