/*
 * Checks that a Numpad press both writes the key into HDSupport.edtdailNumberCP and sends it as
 * DTMF through hdLibManager.getLc(). The hdLibService is created in the field initializer before
 * each test, which runs on a new instance, and is destroyed after it.
 */
package calsatra.calls.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import calsatra.calls.tinkerLibs.hdLibManager;
import calsatra.calls.tinkerLibs.hdLibService;
import calsatra.calls.tinkerSupport.HDSupport;

@RunWith(RobolectricTestRunner.class)
public class NumpadTest {
    private final ServiceController<hdLibService> service = Robolectric.buildService(hdLibService.class).create();

    @After
    public void stopService() {
        service.destroy();
    }

    @Test
    public void keyPressWritesDigitAndSendsDtmf() {
        Numpad numpad = new Numpad(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        numpad.digit7.performClick();
        numpad.digitHash.performClick();
        assertEquals("7#", HDSupport.edtdailNumberCP.getText().toString());
        assertEquals("7#", hdLibManager.getLc().getSentDtmfs());
    }
}
