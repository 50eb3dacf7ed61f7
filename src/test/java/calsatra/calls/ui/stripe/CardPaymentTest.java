/*
 * Covers buying credits by card: choosing a pack from Home, the payment options screen, the card
 * form, and saving, using and deleting a card. Stripe.acceptCards and backend.acceptPayments
 * decide whether the card step and the charge succeed. signIn returns the backend account whose
 * balance and cardSaved flag the tests check afterwards. The screens report results through
 * dialogs and toasts, so dialogSaying polls the latest dialog until it shows the expected message.
 * Card state also lives in the default shared preferences under CardNumber, CardDetailsSaveInApp
 * and CardDetailsSaveInStripe, which two tests write directly.
 */
package calsatra.calls.ui.stripe;

import static calsatra.calls.AppTestSupport.nextStarted;
import static calsatra.calls.AppTestSupport.open;
import static calsatra.calls.AppTestSupport.prefs;
import static calsatra.calls.AppTestSupport.signIn;
import static calsatra.calls.AppTestSupport.startBackend;
import static calsatra.calls.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.stripe.android.Stripe;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import calsatra.backend.BackendStandIn;
import calsatra.calls.AppTestSupport;
import calsatra.calls.R;
import calsatra.calls.stripePurchasePack.CreditsToPurchaseMethod;
import calsatra.calls.ui.home.Home;

@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

    @After
    public void tearDown() {
        // acceptCards is reset so that a later test starts with cards declined.
        Stripe.acceptCards(false);
        AppTestSupport.stopAll();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** waits for the dialog that shows the given text as its message */
    private static Dialog dialogSaying(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.txtMessage);
                // The dialog must still be showing and its txtMessage must match exactly; a dialog
                // without that view does not count.
                return text != null && dialog.isShowing() && message.equals(text.getText().toString());
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static Activity cardForm() throws Exception {
        // A pack of 600 credits at a local price of 20.88, the same values the pack flow passes
        // on.
        return open(new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("Credits", "600").putExtra("LocalPrice", "20.88").putExtra("PageName", "Add Credits"));
    }

    private static void enterCardAndPressDone(Activity form) {
        ((TextView) form.findViewById(R.id.et_card_no)).setText("4242424242424242");
        ((TextView) form.findViewById(R.id.et_month)).setText("12");
        ((TextView) form.findViewById(R.id.et_year)).setText("2030");
        ((TextView) form.findViewById(R.id.et_cvv)).setText("123");
        ((TextView) form.findViewById(R.id.et_email)).setText("ann@example.org");
        form.findViewById(R.id.btn_done).performClick();
    }

    @Test
    public void choosePackReachesPaymentOptionsAndCardForm() throws Exception {
        startBackend();
        // Without sign-in or extras, the payment screen shows the service-unavailable dialog, and
        // adding credit without a chosen pack only shows a toast.
        final Activity unsigned = open(new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class));
        dialogSaying("Service Unavailable At The Moment. Please Try Again Later.");
        unsigned.findViewById(R.id.tv_add_credit).performClick();
        assertEquals("Please select a credit pack", ShadowToast.getTextOfLatestToast());

        signIn("447911000001", 5);
        open(new Intent(RuntimeEnvironment.getApplication(), Home.class)).findViewById(R.id.layout_buy_credits).performClick();
        final Activity packs = open(nextStarted());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The packs load asynchronously; a fourth pack reading 1500 marks them as loaded.
                return text(packs, R.id.tv_credit_4).equals("1500");
            }
        });
        assertEquals("Buy Credits", text(packs, R.id.tv_title));
        packs.findViewById(R.id.tv_credit_3).performClick();
        assertEquals("$20.00", text(packs, R.id.tv_credit_rate));
        assertEquals("600", text(packs, R.id.tv_credit_amount));
        packs.findViewById(R.id.tv_add_credit).performClick();
        Dialog purchase = ShadowDialog.getLatestDialog();
        // The purchase dialog shows 0.88, which is 20.88 minus the pack's 20.00.
        assertEquals("0.88", ((TextView) purchase.findViewById(R.id.txtPurchase_value)).getText().toString());
        purchase.findViewById(R.id.layout_purchase).performClick();

        // The chosen pack's credits and local price travel to the options screen as string extras.
        Intent options = nextStarted();
        assertEquals("600", options.getStringExtra("Credits"));
        assertEquals("20.88", options.getStringExtra("LocalPrice"));
        Activity paymentOptions = open(options);
        // With no saved card, the saved-card row is hidden.
        assertEquals(View.GONE, paymentOptions.findViewById(R.id.layout_cards).getVisibility());
        paymentOptions.findViewById(R.id.layout_addcredit).performClick();
        Activity form = open(nextStarted());
        assertEquals("Card Details", text(form, R.id.tv_title));
    }

    @Test
    public void payWithNewCardShowsTheUnpaidAnswers() throws Exception {
        startBackend();
        BackendStandIn.Account account = signIn("447911000002", 5);
        Activity form = cardForm();
        // Stripe still declines cards, so the form shows its toast and keeps the save-card option
        // visible.
        enterCardAndPressDone(form);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Your card was declined.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_save_card).getVisibility());

        Stripe.acceptCards(true);
        form.findViewById(R.id.btn_done).performClick();
        // The card now passes but the backend still refuses the charge: the balance stays 5 and no
        // card is saved.
        dialogSaying("Payment declined");
        assertEquals(5, account.balance, 0);
        assertFalse(account.cardSaved);
    }

    @Test
    public void acceptedPaymentAddsCreditsSavesCardAndPaysWithIt() throws Exception {
        startBackend();
        BackendStandIn.Account account = signIn("447911000003", 5);
        Stripe.acceptCards(true);
        AppTestSupport.backend.acceptPayments(true);
        enterCardAndPressDone(cardForm());
        dialogSaying("Payment successful  Transaction Id = ch_1");
        // 5 + 600 = 605, and the card is saved on the account.
        assertEquals(605, account.balance, 0);
        assertTrue(account.cardSaved);

        Activity options = open(new Intent(RuntimeEnvironment.getApplication(), PaymentOptions.class)
                .putExtra("Credits", "100").putExtra("LocalPrice", "5.45").putExtra("PageName", "Add Credits"));
        // The saved card is shown as x followed by its last four digits.
        assertEquals("x-4242", text(options, R.id.txt_visanumber));
        options.findViewById(R.id.layout_cards).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // The saved card is charged after the confirmation: 605 + 100 = 705. The expected texts of
        // the two success messages differ in spacing.
        dialogSaying("Payment successful Transaction Id =ch_2");
        assertEquals(705, account.balance, 0);
    }

    @Test
    public void paymentSetupFromTheDrawerSavesTheCardOnly() throws Exception {
        startBackend();
        BackendStandIn.Account account = signIn("447911000005", 5);
        Stripe.acceptCards(true);
        AppTestSupport.backend.acceptPayments(true);
        // Through the drawer's payment setup the card is stored without a charge, so the balance
        // stays 5.
        open(new Intent(RuntimeEnvironment.getApplication(), Home.class)).findViewById(R.id.layout_payment_setup).performClick();
        open(nextStarted()).findViewById(R.id.layout_addcredit).performClick();
        enterCardAndPressDone(open(nextStarted()));
        dialogSaying("Card saved");
        assertTrue(account.cardSaved);
        assertEquals(5, account.balance, 0);
    }

    @Test
    public void savedCardRowWithoutAPageNameAsksToBuy() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("CardNumber", "4242424242424242").putString("CardDetailsSaveInApp", "true")
                .putString("CardDetailsSaveInStripe", "true").commit();
        // With no PageName extra, tapping the saved card asks to confirm a purchase of the passed
        // credits and price.
        Activity options = open(new Intent(RuntimeEnvironment.getApplication(), PaymentOptions.class)
                .putExtra("Credits", "100").putExtra("LocalPrice", "5.45"));
        options.findViewById(R.id.layout_cards).performClick();
        dialogSaying("You are about to purchase 100 credits worth 5.45");
    }

    @Test
    public void creditPacksAfterAnErrorAnswerCloseTheSpinner() throws Exception {
        startBackend();
        // A plain Activity hosts CreditsToPurchaseMethod with throwaway buttons and labels.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final Button[] buttons = {new Button(screen), new Button(screen), new Button(screen)};
        final CreditsToPurchaseMethod packs = new CreditsToPurchaseMethod(screen, buttons[0], buttons[1], buttons[2],
                new TextView(screen), new TextView(screen));
        packs.AllCreditValues(); // the stand-in answers "/" with 404
        // The spinner held in pd must close even when the pack request fails.
        waitFor(() -> !packs.pd.progressDialog.isShowing());
    }

    @Test
    public void deleteSavedCard() throws Exception {
        startBackend();
        // The card is marked as saved both on the backend account and in the preferences.
        signIn("447911000004", 5).cardSaved = true;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("CardNumber", "4242424242424242").putString("CardDetailsSaveInApp", "true")
                .putString("CardDetailsSaveInStripe", "true").commit();
        Activity options = open(new Intent(RuntimeEnvironment.getApplication(), PaymentOptions.class)
                .putExtra("Credits", "100").putExtra("LocalPrice", "5.45").putExtra("PageName", "Add Credits"));
        // With a saved card, this row leads to a confirm dialog whose OK deletes the card.
        options.findViewById(R.id.layout_addcredit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        dialogSaying("Card deleted");
        assertEquals(View.GONE, options.findViewById(R.id.layout_cards).getVisibility());
        assertFalse(AppTestSupport.backend.account(prefs().getUserName()).cardSaved);
        // After deletion the row is hidden, the backend account has no card and the preference
        // reads "false".
        assertEquals("false", PreferenceManager.getDefaultSharedPreferences(options).getString("CardDetailsSaveInApp", ""));
    }
}
