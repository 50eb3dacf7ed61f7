/*
 * Process-wide static state: backend path fragments and keys, dialing and account values, views
 * registered for other code to reach, and a list of credit items. Every field is static and
 * mutable, so all code sees one shared value, and the view fields hold whatever views were
 * assigned last.
 */
package calsatra.calls.tinkerSupport;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import calsatra.calls.stripePurchasePack.CreditItem;

/**
 * Values and views the screens share.
 */
public class HDSupport {

    // backend addresses and keys; a build (or a test) points them at its server
    public static String https = "https://";
    public static String HEADER_X_API_KEY = "X_API_KEY_PLACEHOLDER";
    public static String googleStorageBase = "https://storage.calsatra.example/";
    public static String googleStorageInitial = "calsatra_config.json";
    public static String HEAD_PASS = "";
    public static String send_sms = "/sms?";
    public static String getBalance = "/balance?";
    public static String stripeApi = "/stripe?";

    /**
     * Nothing here assigns these, so the ints and doubles start at zero, the booleans at false,
     * and the strings and views at null.
     */
    public static int COUNTRY_CODE;
    public static String strPhoneNumber;
    public static String strPortOption;
    public static String networkConnection = "";
    public static String message;
    public static double accountBalance;
    public static double ratePercall;

    public static TextView balance_txt;
    public static EditText edt_searchContact;
    public static EditText edt_dailNumber;
    public static EditText edtdailNumberCP;
    public static View searchView;
    public static LinearLayout img_dailerBackSpace;
    public static int offset;
    public static boolean layoutContact;
    public static boolean layoutDailer;
    public static boolean callfromDialerFragment;

    /**
     * The only collection field, created eagerly so it is empty rather than null before anything
     * adds to it.
     */
    public static ArrayList<CreditItem> AllCreditsList = new ArrayList<>();
}
