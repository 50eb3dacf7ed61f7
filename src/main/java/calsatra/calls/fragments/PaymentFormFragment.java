/*
 * Reuses the card-entry layout built by AddCardDetailsFragment and exposes its fields through the
 * PaymentForm getters. onCreateView copies the parent's field views into static fields after super
 * has inflated them. The getters therefore work only after a view has been created, and they read
 * from whichever instance created its view last. Each getter returns the field's current text, and
 * the country comes from the picker's selected entry.
 */
package calsatra.calls.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import calsatra.calls.stripePurchasePack.PaymentForm;
import calsatra.calls.tinkerSupport.CountryCodePicker;

/**
 * The card form of AddCardDetailsFragment, its fields shared for the payment that follows.
 */
public class PaymentFormFragment extends AddCardDetailsFragment implements PaymentForm {

    public static EditText cardNumber, edtExpMonth, edtExpYear, cvc, cardName, cardEmail, cardAddress, cardCity, cardZipcode;
    public static CountryCodePicker countryCodePicker;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        cardNumber = cardNoEditText;
        edtExpMonth = monthEditText;
        edtExpYear = yearEditText;
        cvc = cvvEditText;
        cardName = cardNameEditText;
        cardEmail = emailEditText;
        cardAddress = addressEditText;
        cardCity = cityEditText;
        cardZipcode = zipEditText;
        // super.countryCodePicker names the parent's field, which this class's static field of the
        // same name hides.
        countryCodePicker = super.countryCodePicker;
        return view;
    }

    @NonNull
    public String getCardNumber() {
        return cardNumber.getText().toString();
    }

    public Integer getExpMonth() {
        // Integer.valueOf throws NumberFormatException when the text is empty or not a whole
        // number; "07" gives 7.
        return Integer.valueOf(edtExpMonth.getText().toString());
    }

    public Integer getExpYear() {
        return Integer.valueOf(edtExpYear.getText().toString());
    }

    @NonNull
    public String getCvc() {
        return cvc.getText().toString();
    }

    @NonNull
    public String getName() {
        return cardName.getText().toString();
    }

    @NonNull
    public String getEmail() {
        return cardEmail.getText().toString();
    }

    @NonNull
    public String getAddress() {
        return cardAddress.getText().toString();
    }

    @NonNull
    public String getCity() {
        return cardCity.getText().toString();
    }

    @NonNull
    public String getZipCode() {
        return cardZipcode.getText().toString();
    }

    public String getCountry() {
        return countryCodePicker.getSelectedCountryName();
    }
}
