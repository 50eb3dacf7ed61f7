/*
 * Builds the encrypted request header. A plain string of user name, a fixed marker, country code,
 * the text android and the current UTC time is AES-encrypted through EncryptionAES.encryptString
 * and saved in CustomPreferences as the encryption header. md5Hash is a separate helper for hex
 * digests.
 */
package calsatra.calls.Service;

import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HeaderEncryption {

    public CustomPreferences preferences;

    public HeaderEncryption(CustomPreferences preferences) {
        this.preferences = preferences;

    }

    /**
     * MD5 digest of the input as a lowercase hex string
     */
    public static final String md5Hash(String input) {
        MessageDigest MD5 = null;
        try {
            MD5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            MD5.update(input.getBytes());
            byte[] array = MD5.digest();
            StringBuilder sb = new StringBuilder();
            for (byte anArray : array) {
                // Masking with 0xFF avoids negative values, and the loop pads single digits: byte
                // 10 gives "a", which is stored as "0a". The result is therefore always 32
                // characters.
                String str = Integer.toHexString(anArray & 0xFF);
                while (str.length() < 2) {
                    str = "0" + str;
                }
                sb.append(str);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }



    /**
     * getting current date and time
     * @return
     */
    public String getCurrentUTC() {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The time is formatted in UTC rather than the device zone, to the second, so two tokens
        // built in the same second are identical.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDate = formatter.format(date);
        return currentDate;
    }

    /**
     * code encrypted
     * @param userName
     * @param countryCode
     * @return
     */
    public String setAES(String userName, String countryCode)
    {
        String plainText = userName + "_HEADER_SECRET_" + countryCode + "_" + "android" + "_" + getCurrentUTC();
        String encodeHeader = EncryptionAES.encryptString(plainText);
        // The header is stored in preferences before returning, so a later getEncryptionHeader
        // call yields this value.
        if (encodeHeader.length() > 0) {
         preferences.setEncryptionHeader(encodeHeader);
            return encodeHeader;
        } else {
            return "";
        }
    }
    /**
     * forming a new token
     * @return
     */
    public String setAESValue()
    {
        // Same format as setAES, but the user name comes from preferences and the country code
        // from HDSupport.COUNTRY_CODE.
        String plainText = preferences.getUserName() + "_HEADER_SECRET_" + HDSupport.COUNTRY_CODE + "_" + "android" + "_" + getCurrentUTC();
        String encodeHeader = EncryptionAES.encryptString(plainText);
        if (encodeHeader.length() > 0) {
            preferences.setEncryptionHeader(encodeHeader);
            return encodeHeader;
        } else {
            return "";
        }
    }

}
