/*
 * Tests hdLibService and hdLibManager around a Linphone core. @Before creates the service, which
 * makes the core available through hdLibManager.getLc(), and @After destroys it. Accounts saved
 * through hdLibPreferences.AccountBuilder are checked to survive a service restart and to be
 * removed by ClearAccount. A call-state listener then records the states that an outgoing call
 * passes through, from start to termination, and the refusal of an invalid destination.
 */
package calsatra.calls.tinkerLibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import calsatra.calls.Service.ClearAccount;

@RunWith(RobolectricTestRunner.class)
public class hdLibTest {
    private ServiceController<hdLibService> service;

    @Before
    public void startService() {
        // Every test relies on this service being created first; without it getLc() has no core to
        // build accounts or place calls on.
        service = Robolectric.buildService(hdLibService.class).create();
    }

    @After
    public void stopService() {
        service.destroy();
    }

    private void saveAccount(String username) throws Exception {
        // Builds a registering TCP account on the test domain through the current core;
        // saveNewAccount persists it.
        new hdLibPreferences.AccountBuilder(hdLibManager.getLc()).setUsername(username).setPassword("secret")
                .setDomain("sip.example.org").setProxy("proxy.example.org").setEnableRegister(true)
                .setTransport(LinphoneAddress.TransportType.LinphoneTransportTcp).saveNewAccount();
    }

    @Test
    public void savedAccountSurvivesRestartAndClearAccountRemovesAll() throws Exception {
        saveAccount("alice");
        // Destroys and recreates the service; the account count of 1 afterwards shows that the
        // saved account was persisted rather than only held by the old core. @After then destroys
        // this second service.
        service.destroy();
        service = Robolectric.buildService(hdLibService.class).create();
        assertEquals(1, new hdLibPreferences().getAccountCount());

        saveAccount("bob");
        // ClearAccount must remove every account, here the two saved in this test.
        new ClearAccount(RuntimeEnvironment.getApplication(), hdLibPreferences.instance()).ClearAccount();
        assertEquals(0, hdLibPreferences.instance().getAccountCount());
    }

    @Test
    public void outgoingCallReachesListenersAndEnds() throws Exception {
        saveAccount("alice");
        final List<LinphoneCall.State> states = new ArrayList<>();
        // The listener records every call state in order, so the first entry is the state the call
        // starts in.
        hdLibManager.getLc().addListener(new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
                states.add(state);
            }
        });
        hdLibManager.getInstance().newOutgoingCall("+4930123", "Bob");
        assertEquals(LinphoneCall.State.OutgoingInit, states.get(0));
        LinphoneAddress to = hdLibManager.getLc().getCurrentCall().getRemoteAddress();
        // The remote address joins the dialed number with the saved account's domain.
        assertEquals("+4930123@sip.example.org", to.getUserName() + "@" + to.getDomain());

        hdLibManager.getInstance().terminateCall();
        assertEquals(0, hdLibManager.getLc().getCallsNb());
        assertTrue(states.contains(LinphoneCall.State.CallEnd));

        // a number that is not one is refused with a toast and places no call
        hdLibManager.getInstance().newOutgoingCall("", "abc");
        assertEquals(0, hdLibManager.getLc().getCallsNb());
        assertEquals("Cannot call abc: wrong destination address", ShadowToast.getTextOfLatestToast());
    }
}
