/*
 * Checks HeaderEncryption and EncryptionAES under Robolectric, which supplies the application
 * context that CustomPreferences needs. The header produced by setAES must also be stored in
 * preferences, and it must decrypt to the mobile number, a fixed marker, the country code, the
 * platform and a UTC timestamp. The data envelope must round-trip unchanged, and input that is not
 * an envelope must decrypt to an empty string rather than throw.
 */
package calsatra.calls.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calsatra.calls.tinkerSupport.CustomPreferences;

@RunWith(RobolectricTestRunner.class)
public class HeaderEncryptionTest {

    @Test
    public void apiKeyHeaderCarriesUserCountryAndUtcTimeAndDataEnvelopeRoundTrips() throws Exception {
        CustomPreferences prefs = new CustomPreferences(RuntimeEnvironment.getApplication());
        // setAES both returns the header and saves it; the assertion below compares the two.
        String header = new HeaderEncryption(prefs).setAES("447700900123", "44");
        assertEquals(header, prefs.getEncryptionHeader());

        String plain = EncryptionAES.decryptString(header);
        // The decrypted header has this fixed layout, and everything after the prefix must parse
        // as a timestamp in "yyyy-MM-dd HH:mm:ss".
        String prefix = "447700900123_HEADER_SECRET_44_android_";
        assertTrue(plain, plain.startsWith(prefix));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp is read as UTC; parsing it in the JVM's local zone would shift it by the
        // zone offset and break the one-minute check.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long sent = utc.parse(plain.substring(prefix.length())).getTime();
        // Allows 60000 ms, one minute, between the header's time and now.
        assertTrue(Math.abs(new Date().getTime() - sent) < 60000);

        String data = "{\"status\":\"true\",\"domain\":\"sip.example\"}";
        assertEquals(data, EncryptionAES.decryptString(EncryptionAES.encryptString(data)));
        // A string that is not an envelope yields "" instead of an exception.
        assertEquals("", EncryptionAES.decryptString("not an envelope"));
    }
}
