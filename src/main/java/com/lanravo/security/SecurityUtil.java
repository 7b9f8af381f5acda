package com.lanravo.security;

import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device and content checks.
 * <p>
 * Signed texts carry the hex SHA-256 of their own content. The texts checked here are what
 * LanravoAssetManagerImpl.getDataString produces: lines joined with "\n", leading empty lines and
 * the trailing newline dropped.
 * <ul>
 * <li>JS bundle: the last line is <code>//# signature=&lt;hex&gt;</code>, where hex is the lower-case SHA-256
 * (UTF-8) of everything before the "\n" that precedes that line.</li>
 * <li>Theme JSON: the text starts with <code>{"signature":"&lt;hex&gt;",</code> (no spaces), where
 * hex is the lower-case SHA-256 (UTF-8) of the same text with <code>"signature":"&lt;hex&gt;",</code>
 * removed, i.e. of "{" followed by the text after that comma.</li>
 * <li>Encoded theme: the marker "LANRAVO-THEME-B64:" followed by the Base64 of the signed theme
 * JSON (UTF-8); whitespace and line breaks in the Base64 part are ignored.</li>
 * </ul>
 */
public final class SecurityUtil {

    /** The prefix of an encoded theme. */
    private static final String ENCODED_THEME_MARKER = "LANRAVO-THEME-B64:";

    private static final String JS_SIGNATURE_PREFIX = "//# signature=";
    private static final String THEME_SIGNATURE_PREFIX = "{\"signature\":\"";
    private static final int HEX_SHA256_LENGTH = 64;

    private SecurityUtil() {
    }

    /**
     * Reports whether the device runs a release build of its system. A build signed with test
     * keys (custom or emulator images) is not secure.
     */
    public static boolean getLanravoSecure() {
        String tags = Build.TAGS;
        return tags == null || !tags.contains("test-keys");
    }

    /**
     * Checks the signature line at the end of a JS bundle.
     *
     * @param jsBundleText the whole bundle text, as read by the asset manager
     * @return true when the last line carries the SHA-256 of the text before it
     */
    public static boolean verifyJsBundleSignature(String jsBundleText) {
        int lastBreak = jsBundleText.lastIndexOf('\n');
        if (lastBreak < 0) {
            return false;
        }
        String lastLine = jsBundleText.substring(lastBreak + 1).trim();
        if (!lastLine.startsWith(JS_SIGNATURE_PREFIX)) {
            return false;
        }
        String signature = lastLine.substring(JS_SIGNATURE_PREFIX.length());
        return signature.equalsIgnoreCase(sha256Hex(jsBundleText.substring(0, lastBreak)));
    }

    /**
     * Checks the signature member of a theme JSON, decoding an encoded theme first.
     *
     * @param themeJsonText the theme file text, as read by the asset manager
     * @return true when the leading "signature" member carries the SHA-256 of the rest
     */
    public static boolean verifyThemeJsonSignature(String themeJsonText) {
        String json = isEncrypted(themeJsonText) ? getDecryptedThemeJson(themeJsonText) : themeJsonText;
        if (json == null || !json.startsWith(THEME_SIGNATURE_PREFIX)) {
            return false;
        }
        int signatureEnd = THEME_SIGNATURE_PREFIX.length() + HEX_SHA256_LENGTH;
        // The signature is followed by its closing quote and the comma before the next member.
        if (json.length() < signatureEnd + 2 || !json.startsWith("\",", signatureEnd)) {
            return false;
        }
        String signature = json.substring(THEME_SIGNATURE_PREFIX.length(), signatureEnd);
        String unsigned = "{" + json.substring(signatureEnd + 2);
        return signature.equalsIgnoreCase(sha256Hex(unsigned));
    }

    /**
     * @return true when the theme text is an encoded theme (starts with the marker)
     */
    public static boolean isEncrypted(String themeJsonText) {
        return themeJsonText.startsWith(ENCODED_THEME_MARKER);
    }

    /**
     * Decodes an encoded theme into its JSON text.
     *
     * @param themeJsonText an encoded theme (see {@link #isEncrypted(String)})
     * @return the theme JSON, or null when the text is not valid Base64
     */
    public static String getDecryptedThemeJson(String themeJsonText) {
        String encoded = themeJsonText.substring(ENCODED_THEME_MARKER.length()).replaceAll("\\s", "");
        try {
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * @return the lower-case hex SHA-256 of the UTF-8 bytes of the text
     */
    public static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
