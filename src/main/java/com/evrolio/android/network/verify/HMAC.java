/*
 * Signs request text with HMAC-SHA256; key and text are both encoded as UTF-8, and the 32-byte
 * result becomes 64 hex characters.
 */
package com.evrolio.android.network.verify;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signature: HMAC-SHA256 of the text with the app's sign key (a setting, R.string.api_sign_key),
 * as lower-case hex.
 */
public class HMAC {
    private static final String ALGORITHM = "HmacSHA256";

    public static String sign(String text) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        String key = EvroLio.application.getString(R.string.api_sign_key);
        // A new Mac is made on each call, so concurrent callers share no state.
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
        byte[] bytes = mac.doFinal(text.getBytes("UTF-8"));
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // The mask turns the signed byte into 0..255, so byte -1 becomes 255 and prints as ff,
            // always two digits.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
