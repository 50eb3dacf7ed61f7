/*
 * Shows a card and billing form inside the host activity and, on done, turns the card into a
 * Stripe token that is either saved or used to buy credits. onAttach keeps the host activity and
 * its title view. onCreateView inflates the layout, caches the views in init, then wires the
 * listeners in clickAction, and onResume sets the title. The save-card panel starts hidden; its
 * slide progress sets the dim overlay's alpha and its visibility decides whether the form fields
 * take focus. Field values and the built card stay in instance fields between presses, and the
 * token callback reads them later.
 */
package calsatra.calls.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import calsatra.calls.R;
import calsatra.calls.animation.SlideUp;
import calsatra.calls.stripePurchasePack.CardPaymentProcessMethod;
import calsatra.calls.tinkerSupport.CountryCodePicker;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.utils.MuliFontText;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

/**
 * Collects card and billing details. Pressing done reads every field, builds a Card only when the
 * four card fields are filled, then slides the save-card panel in and asks for a card token.
 */
public class AddCardDetailsFragment extends Fragment {

    /**
     * Set in onAttach; used for the title lookup, preferences, Stripe, toasts and the cast to
     * FragmentActivity.
     */
    public Activity mActivity;
    public MuliFontText titleText, doneButton;
    public TextInputEditText cardNoEditText, cardNameEditText, emailEditText, monthEditText, yearEditText, cvvEditText, addressEditText, cityEditText, stateEditText, zipEditText;
    public CountryCodePicker countryCodePicker;
    public RelativeLayout saveCardLayout;
    public View dim;
    public SlideUp slideUp;
    /**
     * Overwritten on every done press; emailId is read again later inside the token success
     * callback.
     */
    public String cardNumber, cardExpMonth, cardExpYear, cardCVC, cardName, emailId, address, city, state, zip, countryCode;
    /**
     * Replaced only when all four card fields are non-empty; otherwise it keeps the card from an
     * earlier press, or stays null if none was ever built.
     */
    public Card card;

    private void init(View view) {
        doneButton = view.findViewById(R.id.btn_done);
        cardNoEditText = view.findViewById(R.id.et_card_no);
        cardNameEditText = view.findViewById(R.id.et_card_name);
        emailEditText = view.findViewById(R.id.et_email);
        monthEditText = view.findViewById(R.id.et_month);
        yearEditText = view.findViewById(R.id.et_year);
        cvvEditText = view.findViewById(R.id.et_cvv);
        addressEditText = view.findViewById(R.id.et_address);
        cityEditText = view.findViewById(R.id.et_city);
        stateEditText = view.findViewById(R.id.et_state);
        zipEditText = view.findViewById(R.id.et_zip);
        countryCodePicker = view.findViewById(R.id.countryCode);
        saveCardLayout = view.findViewById(R.id.layout_save_card);
        dim = view.findViewById(R.id.dim);
        // The panel is wrapped before clickAction attaches its slide listener, so init must run
        // first.
        slideUp = new SlideUp(saveCardLayout);
        // Hides the panel without animation so the form is usable as soon as the view appears.
        slideUp.hideImmediately();
    }

    private void clickAction() {
        slideUp.setSlideListener(new SlideUp.SlideListener() {
            @Override
            public void onSlide(float percent) {
                // Percent runs opposite to the overlay's opacity: at 25 the alpha is 1 - 0.25 =
                // 0.75, and at 100 the overlay is fully transparent.
                dim.setAlpha(1 - (percent / 100));
            }

            // The form fields can take focus only while the save-card panel is hidden
            @Override
            public void onVisibilityChanged(int visibility) {
                if (visibility == View.GONE) {
                    cardNoEditText.setFocusable(true);
                    cardNameEditText.setFocusable(true);
                    emailEditText.setFocusable(true);
                    monthEditText.setFocusable(true);
                    yearEditText.setFocusable(true);
                    cvvEditText.setFocusable(true);
                    addressEditText.setFocusable(true);
                    cityEditText.setFocusable(true);
                    stateEditText.setFocusable(true);
                    zipEditText.setFocusable(true);
                    countryCodePicker.setFocusable(true);
                    cardNoEditText.setFocusableInTouchMode(true);
                    cardNameEditText.setFocusableInTouchMode(true);
                    emailEditText.setFocusableInTouchMode(true);
                    monthEditText.setFocusableInTouchMode(true);
                    yearEditText.setFocusableInTouchMode(true);
                    cvvEditText.setFocusableInTouchMode(true);
                    addressEditText.setFocusableInTouchMode(true);
                    cityEditText.setFocusableInTouchMode(true);
                    stateEditText.setFocusableInTouchMode(true);
                    zipEditText.setFocusableInTouchMode(true);
                    countryCodePicker.setFocusableInTouchMode(true);
                } else {
                    cardNoEditText.setFocusable(false);
                    cardNameEditText.setFocusable(false);
                    emailEditText.setFocusable(false);
                    monthEditText.setFocusable(false);
                    yearEditText.setFocusable(false);
                    cvvEditText.setFocusable(false);
                    addressEditText.setFocusable(false);
                    cityEditText.setFocusable(false);
                    stateEditText.setFocusable(false);
                    zipEditText.setFocusable(false);
                    countryCodePicker.setFocusable(false);
                    cardNoEditText.setFocusableInTouchMode(false);
                    cardNameEditText.setFocusableInTouchMode(false);
                    emailEditText.setFocusableInTouchMode(false);
                    monthEditText.setFocusableInTouchMode(false);
                    yearEditText.setFocusableInTouchMode(false);
                    cvvEditText.setFocusableInTouchMode(false);
                    addressEditText.setFocusableInTouchMode(false);
                    cityEditText.setFocusableInTouchMode(false);
                    stateEditText.setFocusableInTouchMode(false);
                    zipEditText.setFocusableInTouchMode(false);
                    countryCodePicker.setFocusableInTouchMode(false);
                    countryCodePicker.setClickable(false);
                }
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardNumber = cardNoEditText.getText().toString();
                cardExpMonth = monthEditText.getText().toString();
                cardExpYear = yearEditText.getText().toString();
                cardCVC = cvvEditText.getText().toString();
                cardName = cardNameEditText.getText().toString();
                emailId = emailEditText.getText().toString();
                address = addressEditText.getText().toString();
                city = cityEditText.getText().toString();
                state = stateEditText.getText().toString();
                zip = zipEditText.getText().toString();
                // Unlike the text fields, the country code comes from the picker and carries a
                // leading plus sign.
                countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();

                // Only emptiness is checked here; the month and year must still be whole numbers,
                // because Integer.valueOf throws NumberFormatException on text such as "ab".
                if (cardNumber != null && !cardNumber.isEmpty() && cardExpMonth != null && !cardExpMonth.isEmpty() && cardExpYear != null && !cardExpYear.isEmpty() && cardCVC != null && !cardCVC.isEmpty()) {
                    card = new Card(cardNumber, Integer.valueOf(cardExpMonth), Integer.valueOf(cardExpYear), cardCVC);
                    card.validateNumber();
                    card.validateCVC();
                }
                // Showing the panel triggers the visibility callback, which turns off focus on
                // every form field while the token request runs.
                slideUp.animateIn();
                getStripeToken();
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, and init must finish before clickAction
        // because the listeners use the cached views.
        View view = inflater.inflate(R.layout.fragment_add_card_details, container, false);
        init(view);
        clickAction();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        // The title view belongs to the host activity's layout, not this fragment's, so it is
        // looked up on the activity; onAttach runs before onResume, so it is set by the time it is
        // used.
        titleText = mActivity.findViewById(R.id.tv_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title is restored whenever this fragment comes back into
        // view.
        titleText.setText("Card Details");
    }

    /**
     * Uses whatever card the last done press stored and hands the token to CardPaymentProcessMethod.
     * A token error is shown to the user as a short toast with the exception message.
     */
    private void getStripeToken() {

        Stripe stripe = new Stripe(mActivity, "YOUR_STRIPE_PUBLISHABLE_KEY");
        stripe.createToken(
                card,
                new TokenCallback() {
                    public void onSuccess(Token token) {
                        // The token pays for the credits of the host's intent, or only saves the card on PaymentSetUp.
                        CustomPreferences CP = new CustomPreferences(mActivity);
                        // Calling equals on the constant means a missing PageName falls through to
                        // the payment branch, but the fragment's arguments Bundle itself must be
                        // set.
                        if ("PaymentSetUp".equals(getArguments().getString("PageName"))) {
                            // Only the token id, the flag "true" and the stored user name are
                            // passed; no amount is sent.
                            new CardPaymentProcessMethod((FragmentActivity) mActivity, CP, token.getId(), "true", CP.getUserName()).SaveCard();
                        } else {
                            // The amount comes from the "Credits" argument, the account, user and
                            // country from preferences, and the email from the last done press.
                            new CardPaymentProcessMethod((FragmentActivity) mActivity, CP, CP.getAccountNumber(), getArguments().getString("Credits"), CP.getUserName(), token.getId(), "true", CP.getCountryCode(), emailId).CardPaymentProcess();
                        }
                    }

                    public void onError(Exception error) {
                        Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }


}
