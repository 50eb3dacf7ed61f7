/*
 * Loads the available credit packs from the server, shows up to four of them as selectable
 * buttons, and confirms the chosen pack in a full-screen dialog before opening PaymentOptions.
 * onCreateView binds the views in init, which starts the request at once, and then attaches the
 * click handlers. The asynchronous response fills creditArray, labels and shows the pack buttons,
 * and preselects the first pack. Each pack handler copies its entry's credit, price string, fee
 * and total into shared selection fields, which the add-credit button reads to build the dialog.
 * Every network, status or parsing failure ends in the same error popup.
 */
package calsatra.calls.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import calsatra.calls.R;
import calsatra.calls.Service.HeaderEncryption;
import calsatra.calls.Service.RefreshToken;
import calsatra.calls.data.networks.APIService;
import calsatra.calls.models.responseModels.GetAvailableCreditModel;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.ui.stripe.PaymentOptions;
import calsatra.calls.utils.CustomDisplay;
import calsatra.calls.utils.CustomProgressBar;
import calsatra.calls.utils.GraidentTextView;
import calsatra.calls.utils.MuliFontText;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AddCreditsFragment extends Fragment {
    /**
     * Set in onAttach and used as the context for the progress bar, the toast, the refresh call
     * and the error popup; the add-credit button does nothing while it is null.
     */
    public Activity mActivity;
    /**
     * Looked up in the host activity's layout, not the fragment's, so it exists before this
     * fragment's view is inflated and onResume can write to it.
     */
    public GraidentTextView titleText;
    public MuliFontText addCreditButton, rateText, firstCreditText, secondCreditText, thirdCreditText,
            fourthCreditText, creditAmountText, creditDescriptionText, promoCodeText,
            cancelPromoCodeText, promoCodeAppliedText;
    /**
     * Stays 0 until a pack is applied from creditArray; the add-credit button only opens the
     * dialog when it is above 0, and the purchase button sends it as the "Credits" extra.
     */
    public int selectedCreditValue;
    /**
     * Copied as plain strings from the selected pack and shown unchanged in the purchase dialog;
     * strTotal also becomes the "LocalPrice" extra.
     */
    public String strProcessingfee, strTotal, selectedCreditLocalValue;
    /**
     * Used only as scratch space in the parse loop; after a load it still holds the last parsed
     * pack.
     */
    public GetAvailableCreditModel getAvailableCreditModel;
    public CustomProgressBar progressDialog;
    /**
     * Null until a successful response arrives, then rebuilt on each one; entry i backs the i-th
     * pack button, so indexes 0 to 3 line up with the first to fourth buttons.
     */
    public ArrayList<GetAvailableCreditModel> creditArray;
    public JSONObject availableCreditJsonObject;
    /**
     * Assigned at the start of each request; the header interceptor reads it again whenever a
     * request passes through.
     */
    public CustomPreferences CP;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        titleText = (GraidentTextView) mActivity.findViewById(R.id.tv_title);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.include_credits, container, false);
        // init must run before clickActions, because the listeners are set on the view fields that
        // init assigns.
        init(view);
        clickActions();
        return view;
    }

    private void init(View view) {
        addCreditButton = (MuliFontText) view.findViewById(R.id.tv_add_credit);
        firstCreditText = (MuliFontText) view.findViewById(R.id.tv_credit_1);
        secondCreditText = (MuliFontText) view.findViewById(R.id.tv_credit_2);
        thirdCreditText = (MuliFontText) view.findViewById(R.id.tv_credit_3);
        fourthCreditText = (MuliFontText) view.findViewById(R.id.tv_credit_4);
        creditAmountText = (MuliFontText) view.findViewById(R.id.tv_credit_amount);
        creditDescriptionText = (MuliFontText) view.findViewById(R.id.tv_credit_description);
        rateText = (MuliFontText) view.findViewById(R.id.tv_credit_rate);
        promoCodeText = (MuliFontText) view.findViewById(R.id.tv_promo);
        cancelPromoCodeText = (MuliFontText) view.findViewById(R.id.tv_cancel_promo);
        promoCodeAppliedText = (MuliFontText) view.findViewById(R.id.tv_promo_applied);
        // Started only after every view field is bound, because the response callback writes to
        // those views.
        getAvailableCreditValuesApi();
    }

    private void clickActions() {
        addCreditButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // For example, after the first pack with credit 50 is applied, selectedCreditValue
                // is 50 and the dialog opens with "50"; before any pack is applied the value is 0
                // and only the toast appears.
                if (mActivity != null) {
                    if (selectedCreditValue > 0) {
                        showPurchaseDialog(getActivity(), String.valueOf(selectedCreditValue), selectedCreditLocalValue, strTotal, strProcessingfee);
                        return;
                    } else {
                        Toast.makeText(getActivity(), "Please select a credit pack", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        });
        firstCreditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shares this logic with the post-load preselection, so a tap and a fresh load
                // produce the same state.
                firstCreditButtonSelected();
            }
        });
        secondCreditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each pack handler highlights its own button and resets the other three to the
                // normal style, so exactly one button looks pressed afterwards.
                firstCreditText.setBackgroundResource(R.drawable.bg_credit_items);
                firstCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                secondCreditText.setBackgroundResource(R.drawable.bg_credit_item_pressed);
                secondCreditText.setTextColor(Color.parseColor("#ffffff"));
                thirdCreditText.setBackgroundResource(R.drawable.bg_credit_items);
                thirdCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                fourthCreditText.setBackgroundResource(R.drawable.bg_credit_items);
                fourthCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                // The selection fields and labels change only when the list exists, is not empty
                // and holds an entry at this index; otherwise only the highlight and the promo
                // visibility change.
                if (!(creditArray == null || creditArray.isEmpty() || creditArray.get(1) == null)) {
                    // The type is compared case-insensitively, so "offer" and "OFFER" both give
                    // the description the colormild colour; any other type uses the body colour.
                    if (creditArray.get(1).getType().equalsIgnoreCase("OFFER")) {
                        creditDescriptionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colormild));
                    } else {
                        creditDescriptionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.body));
                    }
                    rateText.setText(creditArray.get(1).getCredit_with_currency());
                    selectedCreditValue = creditArray.get(1).getCredit();
                    strProcessingfee = creditArray.get(1).getProcessingfee();
                    strTotal = creditArray.get(1).getTotal();
                    selectedCreditLocalValue = creditArray.get(1).getCredit_with_currency();
                    creditDescriptionText.setText(creditArray.get(1).getDescription());
                    creditAmountText.setText(String.valueOf(selectedCreditValue));
                }
                // The promo text is hidden on every pack selection, whether or not a pack was
                // applied.
                promoCodeText.setVisibility(View.GONE);
            }
        });
        thirdCreditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                firstCreditText.setBackgroundResource(R.drawable.bg_credit_items);
                firstCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                secondCreditText.setBackgroundResource(R.drawable.bg_credit_items);
                secondCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                thirdCreditText.setBackgroundResource(R.drawable.bg_credit_item_pressed);
                thirdCreditText.setTextColor(Color.parseColor("#ffffff"));
                fourthCreditText.setBackgroundResource(R.drawable.bg_credit_items);
                fourthCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                // Same steps as the second button, reading index 2; the fields are assigned in a
                // different order, but the same five values end up set.
                if (!(creditArray == null || creditArray.isEmpty() || creditArray.get(2) == null)) {
                    if (creditArray.get(2).getType().equalsIgnoreCase("OFFER")) {
                        creditDescriptionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colormild));
                    } else {
                        creditDescriptionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.body));
                    }
                    rateText.setText(creditArray.get(2).getCredit_with_currency());
                    selectedCreditValue = creditArray.get(2).getCredit();
                    selectedCreditLocalValue = creditArray.get(2).getCredit_with_currency();
                    creditDescriptionText.setText(creditArray.get(2).getDescription());
                    strProcessingfee = creditArray.get(2).getProcessingfee();
                    strTotal = creditArray.get(2).getTotal();
                    creditAmountText.setText(String.valueOf(selectedCreditValue));
                }
                promoCodeText.setVisibility(View.GONE);
            }
        });
        fourthCreditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                firstCreditText.setBackgroundResource(R.drawable.bg_credit_items);
                firstCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                secondCreditText.setBackgroundResource(R.drawable.bg_credit_items);
                secondCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                thirdCreditText.setBackgroundResource(R.drawable.bg_credit_items);
                thirdCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                fourthCreditText.setBackgroundResource(R.drawable.bg_credit_item_pressed);
                fourthCreditText.setTextColor(Color.parseColor("#ffffff"));
                // Same steps again for index 3, the last entry that has a button.
                if (!(creditArray == null || creditArray.isEmpty() || creditArray.get(3) == null)) {
                    if (creditArray.get(3).getType().equalsIgnoreCase("OFFER")) {
                        creditDescriptionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colormild));
                    } else {
                        creditDescriptionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.body));
                    }
                    rateText.setText(creditArray.get(3).getCredit_with_currency());
                    selectedCreditValue = creditArray.get(3).getCredit();
                    selectedCreditLocalValue = creditArray.get(3).getCredit_with_currency();
                    creditDescriptionText.setText(creditArray.get(3).getDescription());
                    strProcessingfee = creditArray.get(3).getProcessingfee();
                    strTotal = creditArray.get(3).getTotal();
                    creditAmountText.setText(String.valueOf(selectedCreditValue));
                }
                promoCodeText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called from the first button and after each successful load, so the first pack is selected
     * by default as soon as prices arrive.
     */
    private void firstCreditButtonSelected() {
        firstCreditText.setBackgroundResource(R.drawable.bg_credit_item_pressed);
        firstCreditText.setTextColor(Color.parseColor("#ffffff"));
        secondCreditText.setBackgroundResource(R.drawable.bg_credit_items);
        secondCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        thirdCreditText.setBackgroundResource(R.drawable.bg_credit_items);
        thirdCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        fourthCreditText.setBackgroundResource(R.drawable.bg_credit_items);
        fourthCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        // Applies entry 0 the same way the other handlers apply their own index: description
        // colour by type, then rate, credit, fee, total, local price and description.
        if (!(creditArray == null || creditArray.isEmpty() || creditArray.get(0) == null)) {
            if (creditArray.get(0).getType().equalsIgnoreCase("OFFER")) {
                creditDescriptionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colormild));
            } else {
                creditDescriptionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.body));
            }
            rateText.setText(creditArray.get(0).getCredit_with_currency());
            selectedCreditValue = creditArray.get(0).getCredit();
            strProcessingfee = creditArray.get(0).getProcessingfee();
            strTotal = creditArray.get(0).getTotal();
            selectedCreditLocalValue = creditArray.get(0).getCredit_with_currency();
            creditDescriptionText.setText(creditArray.get(0).getDescription());
            creditAmountText.setText(String.valueOf(selectedCreditValue));
        }
        promoCodeText.setVisibility(View.GONE);
    }

    /**
     * All values arrive as display strings and are shown without formatting; the dialog fills the
     * screen and touches outside it do not dismiss it.
     */
    private void showPurchaseDialog(final Context context, String strcreditValue, String strSelectedCreditValue, String total, String processingFee) {
        final Dialog purchaseDialog = new Dialog(context);
        purchaseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        purchaseDialog.setContentView(R.layout.colin_purchase_dialog);
        // Colouring the status bar requires API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            purchaseDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            purchaseDialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
        }
        // The background and full-size layout are applied after setContentView, once the window
        // content has been set.
        purchaseDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
        purchaseDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        purchaseDialog.setCanceledOnTouchOutside(false);
        TextView txtCredits = (TextView) purchaseDialog.findViewById(R.id.txtCredits);
        TextView txtCredits_value = (TextView) purchaseDialog.findViewById(R.id.txtCredits_value);
        TextView txtPurchase_value = (TextView) purchaseDialog.findViewById(R.id.txtPurchase_value);
        TextView txtTotal_value = (TextView) purchaseDialog.findViewById(R.id.txtTotal_value);
        // With strcreditValue "50" the heading reads "50 Calsatra Credits".
        txtCredits.setText(strcreditValue + " Calsatra Credits");
        txtCredits_value.setText(strSelectedCreditValue);
        txtTotal_value.setText(total);
        txtPurchase_value.setText(processingFee);
        ((LinearLayout) purchaseDialog.findViewById(R.id.layout_cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                purchaseDialog.dismiss();
            }
        });
        ((LinearLayout) purchaseDialog.findViewById(R.id.layout_purchase)).setOnClickListener(new View.OnClickListener() {
            // The dialog is closed before PaymentOptions starts, so returning to this screen shows
            // no leftover dialog.
            public void onClick(View v) {
                purchaseDialog.dismiss();
                Intent paymentOptionsIntent = new Intent(getActivity(), PaymentOptions.class);
                // The credit count is read from the field when the button is tapped, while the
                // price comes from the total captured when the dialog was built.
                paymentOptionsIntent.putExtra("Credits", String.valueOf(selectedCreditValue));
                paymentOptionsIntent.putExtra("LocalPrice", "" + total);
                paymentOptionsIntent.putExtra("PageName", "Add Credits");
                startActivity(paymentOptionsIntent);
            }
        });
        // Nothing is sent to the server here; the purchase itself happens only after
        // PaymentOptions opens.
        purchaseDialog.show();
    }

    /**
     * Builds a new OkHttp client and Retrofit instance on each call and requests the pack list
     * asynchronously. The progress bar appears first and is dismissed on the auth-error path, the
     * failure path, the exception path and once a response is processed.
     */
    public void getAvailableCreditValuesApi() {
        try {
            progressDialog = new CustomProgressBar(mActivity);
            progressDialog.ProgressBarShow();
            final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // BASIC keeps the Authorization and API key headers out of the log
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            CP = new CustomPreferences(getActivity());
            // Runs before getEncryptionHeader is read, so the header value comes from this call
            // rather than from an earlier state.
            new HeaderEncryption(CP).setAESValue();
            String encryptString = CP.getEncryptionHeader();
            // NO_WRAP keeps the Base64 output on one line, because a line break is not allowed
            // inside an HTTP header value.
            final String encodedString = Base64.encodeToString(encryptString.getBytes(), Base64.NO_WRAP);
            // The custom interceptor is added before the logging one, so requests reach the logger
            // already carrying the three added headers.
            final OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request original = chain.request();
                            Request.Builder requestBuilder = original.newBuilder();
                            // The access token is read when each request passes through, not when
                            // the client is built; header() replaces any existing header with the
                            // same name.
                            requestBuilder = requestBuilder.header("Authorization", "Bearer " + CP.getAccessToken());
                            requestBuilder = requestBuilder.header("API-KEY", encodedString);
                            return chain.proceed(requestBuilder.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                        }
                    })
                    .addInterceptor(interceptor).build();
            // The five query values are passed by position to getAvailableCreditValues, with the
            // literal "All" third; enqueue returns at once, and Retrofit on Android runs the
            // callback on the main thread, where updating views is allowed.
            new Retrofit.Builder().baseUrl(HDSupport.https + CP.getAPIDomain()).client(okHttpClient).build().create(APIService.class).getAvailableCreditValues(CP.getAPIStage(), CP.getAccountNumber(), "All", CP.getUserName(), CP.getCountryCode()).enqueue(new Callback<ResponseBody>() {
                public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    // A 400 or 401 is treated as an expired session: RefreshToken runs, the
                    // progress bar closes and the user is asked to try again; the pack request
                    // itself is not repeated here.
                    if (response.code() == 400 || response.code() == 401) {
                        new RefreshToken(CP, mActivity).RefreshToken();
                        progressDialog.ProgressBarDismiss();
                        Toast.makeText(mActivity, "please try again", Toast.LENGTH_SHORT).show();
                        showErrorDialog();
                        return;
                    }
                    // Any other status, including server errors, goes to the parser; for a
                    // non-success status Retrofit leaves body() null, so the parser gets an empty
                    // string and shows the error popup.
                    responseSuccessMethod(response);
                }

                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    // Covers failures where no HTTP response arrives, such as a network error or
                    // timeout.
                    progressDialog.ProgressBarDismiss();
                    showErrorDialog();
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building or sending the request, such as from the
            // header setup or the Retrofit builder.
            e.printStackTrace();
            progressDialog.ProgressBarDismiss();
            showErrorDialog();
        }
    }

    /**
     * Reads the body, checks the status flag, turns each entry of data into a
     * GetAvailableCreditModel, then selects the first pack and labels and shows one button per
     * pack.
     */
    private void responseSuccessMethod(Response<ResponseBody> response) {
        // If reading the body fails, this becomes empty, so the progress bar is dismissed below
        // and the error dialog is shown once, without parsing.
        String responseString = "NULL";
        try {
            // bytes() reads the whole body once and consumes it, so the body cannot be read a
            // second time.
            responseString = new String(response.body().bytes());
        } catch (IOException e) {
            responseString = "";
            e.printStackTrace();
        } catch (NullPointerException e) {
            responseString = "";
            e.printStackTrace();
        }
        try {
            // The progress bar closes on both branches, so it never stays visible once a response
            // has been processed.
            if (!TextUtils.isEmpty(responseString)) {
                progressDialog.ProgressBarDismiss();
            } else {
                progressDialog.ProgressBarDismiss();
                showErrorDialog();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // getString returns the value as text, so both a JSON boolean true and the string
                // "true" count as success; any other value shows the error popup.
                if (!jsonObject.getString("status").equalsIgnoreCase("true")) {
                    showErrorDialog();
                } else if (jsonObject.get("data") != null) {
                    // If data is not an array, the cast fails and the general Exception handler
                    // shows the popup.
                    JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                    if (jsonArray == null || jsonArray.length() <= 0) {
                        showErrorDialog();
                    } else {
                        creditArray = new ArrayList<>();
                        // Every element must have all ten keys with convertible values; one bad
                        // element throws and aborts the whole load into the error popup.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            getAvailableCreditModel = new GetAvailableCreditModel();
                            availableCreditJsonObject = (JSONObject) jsonArray.get(i);
                            getAvailableCreditModel.setCredit(availableCreditJsonObject.getInt("credit"));
                            getAvailableCreditModel.setProduct_id(availableCreditJsonObject.getInt("product_id"));
                            getAvailableCreditModel.setCredit_price(availableCreditJsonObject.getInt("credit_price"));
                            getAvailableCreditModel.setCredit_price_cent(availableCreditJsonObject.getInt("credit_price_cent"));
                            getAvailableCreditModel.setType(availableCreditJsonObject.getString("type"));
                            getAvailableCreditModel.setCurrency(availableCreditJsonObject.getString("currency"));
                            getAvailableCreditModel.setCredit_with_currency(availableCreditJsonObject.getString("credit_with_currency"));
                            getAvailableCreditModel.setDescription(availableCreditJsonObject.getString("description"));
                            getAvailableCreditModel.setProcessingfee(availableCreditJsonObject.getString("processing_fee"));
                            getAvailableCreditModel.setTotal(availableCreditJsonObject.getString("total_price"));
                            creditArray.add(getAvailableCreditModel);
                        }
                        if (creditArray == null || creditArray.isEmpty()) {
                            showErrorDialog();
                        } else {
                            // The first pack is applied before the labels are set, so the amount,
                            // rate and description are filled even for a single-pack list.
                            firstCreditButtonSelected();
                            // Only indexes 0 to 3 get a label; further entries stay in creditArray
                            // but have no button.
                            for (int j = 0; j < creditArray.size(); j++) {
                                if (j == 0) {
                                    firstCreditText.setText(String.valueOf(creditArray.get(j).getCredit()));
                                } else if (j == 1) {
                                    secondCreditText.setText(String.valueOf(creditArray.get(j).getCredit()));
                                } else if (j == 2) {
                                    thirdCreditText.setText(String.valueOf(creditArray.get(j).getCredit()));
                                } else if (j == 3) {
                                    fourthCreditText.setText(String.valueOf(creditArray.get(j).getCredit()));
                                }
                            }
                            // A size above 4 matches no branch, so the buttons keep the visibility
                            // they had before.
                            if (creditArray.size() == 1) {
                                firstCreditText.setVisibility(View.VISIBLE);
                                secondCreditText.setVisibility(View.GONE);
                                thirdCreditText.setVisibility(View.GONE);
                                fourthCreditText.setVisibility(View.GONE);
                            } else if (creditArray.size() == 2) {
                                firstCreditText.setVisibility(View.VISIBLE);
                                secondCreditText.setVisibility(View.VISIBLE);
                                thirdCreditText.setVisibility(View.GONE);
                                fourthCreditText.setVisibility(View.GONE);
                            } else if (creditArray.size() == 3) {
                                firstCreditText.setVisibility(View.VISIBLE);
                                secondCreditText.setVisibility(View.VISIBLE);
                                thirdCreditText.setVisibility(View.VISIBLE);
                                fourthCreditText.setVisibility(View.GONE);
                            } else if (creditArray.size() == 4) {
                                firstCreditText.setVisibility(View.VISIBLE);
                                secondCreditText.setVisibility(View.VISIBLE);
                                thirdCreditText.setVisibility(View.VISIBLE);
                                fourthCreditText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    showErrorDialog();
                }
            } catch (JSONException e) {
                showErrorDialog();
                e.printStackTrace();
            } catch (NumberFormatException e) {
                showErrorDialog();
                e.printStackTrace();
            } catch (Exception e) {
                showErrorDialog();
                e.printStackTrace();
            }
        } catch (NumberFormatException e) {
            showErrorDialog();
            e.printStackTrace();
        }
    }

    /**
     * The title is set again on every resume, so it shows "Buy Credits" after returning from
     * another screen as well.
     */
    public void onResume() {
        super.onResume();
        titleText.setText("Buy Credits");
    }

    /**
     * Uses one fixed title and message for every failure path, so the popup does not tell the user
     * which step failed.
     */
    private void showErrorDialog() {
        new CustomDisplay(mActivity, "Add Credits Error", "Service Unavailable At The Moment. Please Try Again Later.").ErrorPopUp();
    }
}
