/*
 * Hosts the app's main screen. It shows a three-page pager (contacts, dialer, recent calls), a
 * side drawer whose rows open the account, rates, payment and about screens, a balance display,
 * and a quick rate check for three dialling codes. onCreate sends the user to LauncherActivity
 * unless the SIP manager exists; otherwise it wires the views and registers a LinphoneCore
 * listener that opens CallingScreen when an outgoing call starts, or when a call ends while
 * another is still running. onStart fetches server calling settings while the new-launch flag is
 * set, and setNewSettings applies the changed ones to CustomPreferences and the SIP preferences.
 * onResume refreshes the balance, FCM registration, SIP registration and the network service code,
 * sharing state with other screens through static fields here, in HDSupport and in DialerFragment.
 */
package calsatra.calls.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import calsatra.calls.ContactDetailsSupport.ContactDetails;
import calsatra.calls.R;
import calsatra.calls.Service.EncryptionAES;
import calsatra.calls.Service.HeaderEncryption;
import calsatra.calls.Service.NetworkChangeReceiver;
import calsatra.calls.Service.RefreshToken;
import calsatra.calls.data.networks.APIService;
import calsatra.calls.fragments.ContactsFragment_new;
import calsatra.calls.fragments.DialerFragment;
import calsatra.calls.fragments.RecentCallLog;
import calsatra.calls.tinkerLibs.BluetoothManager;
import calsatra.calls.tinkerLibs.hdLibManager;
import calsatra.calls.tinkerLibs.hdLibPreferences;
import calsatra.calls.tinkerLibs.hdLibService;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.tinkerSupport.InternetConnection;
import calsatra.calls.ui.about.About;
import calsatra.calls.ui.calling.CallingScreen;
import calsatra.calls.ui.checkrate.CheckRates;
import calsatra.calls.ui.checkrate.CheckRatesMethod;
import calsatra.calls.ui.launcher.LauncherActivity;
import calsatra.calls.ui.logout.Logout;
import calsatra.calls.ui.messagecenter.MessageCenter;
import calsatra.calls.ui.myprofile.Account;
import calsatra.calls.ui.recharge.Recharge;
import calsatra.calls.ui.stripe.PaymentActivity;
import calsatra.calls.ui.stripe.PaymentOptions;
import calsatra.calls.ui.transfer.Transfer;
import calsatra.calls.utils.CustomDisplay;
import calsatra.calls.utils.popupView.PopupPaste;
import calsatra.calls.utils.popupView.PopupQuick;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.PayloadType;
import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Extends FragmentActivity so the pager can host support fragments through
 * getSupportFragmentManager; other classes reach the running screen through the static instance
 * and context fields.
 */
public class Home extends FragmentActivity{


    /**
     * Drawer rows and header areas; each click listener set in onCreate starts one screen and then
     * calls closeOrOpenDrawer.
     */
    public RelativeLayout topLayout, balanceLayout,ratesLayout,notificationLayout,profileLayout, aboutLayout, buyCreditsLayout, paymentSetupLayout;
    /**
     * Written by CheckRatesMethod.CheckHome, which checkRate passes this view and flagImage to.
     */
    public TextView minuteText;
    public boolean doubleBackToExitPressedOnce = false;
    public ImageView flagImage;
    @Nullable
    public static Home instance;
    public DrawerLayout drawer;
    public LinearLayout settingLayout;
    public LinearLayout rateLayout;
    public static String blink = "";
    /**
     * Registered with the LinphoneCore in onCreate and removed in onDestroy; the same object
     * reference must be kept so removeListener detaches what was added.
     */
    public LinphoneCoreListenerBase mListener;
    /**
     * Request code passed to startActivityForResult whenever CallingScreen is opened from here.
     */
    public static final int CALL_ACTIVITY = 19;
    public static String callingnumberfromHome = "";
    public static boolean callFromHome = false;
    /**
     * Filled by setAddresGoToDialerAndCall and read by startIncallActivity when the call did not
     * come from DialerFragment.
     */
    public String dialedNumber,callingName,callingImageUrl;
    public ImageView backImage, logoutImage;
    /**
     * Quick-rate popup built in onCreate with three country entries and shown under rateLayout
     * when it is tapped.
     */
    public PopupPaste pastePopup;
    /**
     * Static reference to the most recently created Home, set in onCreate; it is not cleared in
     * onDestroy.
     */
    public static Context context;
    public static boolean contactFragment = false;
    /**
     * App-level settings store used for tokens, API domain and stage, balance, tunnel and codec
     * settings and several one-shot flags.
     */
    public CustomPreferences customPreferences;
    public AnimationDrawable animationDrawable;

    /**
     * SIP-side preferences, assigned in onCreate and used by ClearAccount.
     */
    public hdLibPreferences hdPreferences;
    public static ArrayList<ContactDetails> contactDetailsArrayList = new ArrayList<>();

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public LinphoneCore lc;
    /**
     * Last device angle in degrees pushed to LinphoneCore, -1 until onCreate stores the initial
     * display angle; the orientation listener compares readings against it to skip repeats.
     */
    public int mAlwaysChangingPhoneAngle = -1;
    public boolean mDisableRegistrationStatus;
    /**
     * Created lazily by startOrientationSensor when a call screen opens, and disabled and dropped
     * in onDestroy.
     */
    public OrientationEventListener mOrientationHelper;
    /**
     * Flipped on every onResume: the first resume stores "pos" = "0" through DialerFragment, the
     * next writes the cached balance into the balance view, and the two alternate from then on.
     */
    public Boolean balanceToggle = false;
    /**
     * The fields down to stunServer are filled from the decrypted settings response in onStart and
     * then compared with CustomPreferences by setNewSettings; stunServer keeps its previous value
     * when a response has no stunServer key.
     */
    public String domain = null;
    public String proxy = null;
    public String mediaEncryption = null;
    public String transport = null;
    public String apiDomain = null;
    public String tunnelPort = null;
    public String tunnelHost = null;
    public String tunnelMode = null;
    public String tunnelDualMode = null;
    public String tunnelSecHost = null;
    public String stunServer = null;
    /**
     * Stage string from the settings response, saved with setAPIStage only after setNewSettings
     * has run.
     */
    public String apiStage = "";

    /**
     * Returns the Home stored by onCreate; when none is stored it constructs one with new and
     * stores that, so this method never returns null.
     */
    public static Home instance() {
        if (instance == null) {
            return instance = new Home();
        } else {
            return instance;
        }
    }
    /**
     * Toggles the navigation drawer on the start edge. Drawer rows call it after starting their
     * screen, and the back image uses it as an open/close button.
     */
    private void closeOrOpenDrawer() {
        if (drawer.isDrawerOpen(Gravity.START | Gravity.LEFT)) {
            drawer.closeDrawers();
        } else {
            drawer.openDrawer(Gravity.START | Gravity.LEFT);
        }

    }


    private boolean displayServiceNotification() {
        final hdLibPreferences mPref = hdLibPreferences.instance();
        return mPref.getServiceNotificationVisibility();
    }
    /**
     * Replaces the default back behaviour: instead of finishing, it shows a full-screen
     * confirmation dialog. Only its OK button calls Exit; Cancel or a touch outside the content
     * just dismisses it.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_common_alert);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dialog_bg));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        TextView logoutTV = (TextView) dialog.findViewById(R.id.textview_logout);
        // When the layout has no textview_logout view, the NullPointerException is caught and the
        // dialog opens without the shake.
        try {
            logoutTV.startAnimation(AnimationUtils.loadAnimation(Home.this, R.anim.delete_shake_view));
        }catch (NullPointerException e){

        }

        final LinearLayout acceptTvOk = (LinearLayout) dialog.findViewById(R.id.layout_ok);
        final LinearLayout CancelNo = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
        final TextView messageHeader = (TextView) dialog.findViewById(R.id.text_message);
        messageHeader.setText("Do you really want to exit?");
        // OK stops the SIP service and finishes Home through Exit, then closes the dialog.
        acceptTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Exit();
                dialog.dismiss();
            }
        });
        // if button is clicked, close the custom dialog
        CancelNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
    /**
     * Records the active network kind in HDSupport.networkConnection: "Wi_Fi" for Wi-Fi and "3G"
     * for any other connected type, such as mobile data. With no active network it only shows a
     * toast and leaves the previous value in place, which onStart then sends to the server.
     */
    private void getInternetType() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            boolean isWiFi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            if (isWiFi) {
                // WIFI  CODE
                HDSupport.networkConnection = "Wi_Fi";
            } else {
                //MOBILE NETWORK
                HDSupport.networkConnection = "3G";
            }
        } else {
            Toast.makeText(this, "Oops! something went wrong. We couldn't connect to Examplecall network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();

        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later steps such as hdLibManager.getLc() need an instantiated manager. Without one the
        // activity finishes, relaunches LauncherActivity with the same intent and extras, and
        // returns before any view is set up.
        if (!hdLibManager.isInstanciated()) {
            finish();
            startActivity(getIntent().setClass(this, LauncherActivity.class));
            return;
        }
        // Bluetooth is initialised only when no headset is already reported available.
        if (!BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
            BluetoothManager.getInstance().initBluetooth();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        setContentView(R.layout.activity_home);
        // The static context and HDSupport.balance_txt are shared with other classes; balance_txt
        // is also written by GetBalance and by onResume.
        context = this;
        HDSupport.balance_txt = (TextView) findViewById(R.id.textview_balance);
        settingLayout = (LinearLayout) findViewById(R.id.image_setting);
        rateLayout = (LinearLayout) findViewById(R.id.linear_rate);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        backImage = (ImageView) findViewById(R.id.img_back);
        logoutImage = (ImageView) findViewById(R.id.img_logout);
        customPreferences = new CustomPreferences(Home.this);
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        balanceLayout = (RelativeLayout) findViewById(R.id.layout_balance);
        ratesLayout = (RelativeLayout) findViewById(R.id.layout_rates);
        notificationLayout = (RelativeLayout) findViewById(R.id.layout_notification);
        profileLayout = (RelativeLayout) findViewById(R.id.layout_my_profile);
        aboutLayout = (RelativeLayout) findViewById(R.id.layout_about_as);
        buyCreditsLayout = (RelativeLayout) findViewById(R.id.layout_buy_credits);
        paymentSetupLayout = (RelativeLayout) findViewById(R.id.layout_payment_setup);
        minuteText = (TextView) findViewById(R.id.minute);
        flagImage = (ImageView) findViewById(R.id.image_colinflg);


        // Each listener below starts its screen before toggling the drawer. Only the payment-setup
        // row adds an extra, PageName = "PaymentSetUp", which PaymentOptions receives.
        logoutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent logout = new Intent(Home.this, Logout.class);
                startActivity(logout);
                closeOrOpenDrawer();
            }
        });
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent topUp = new Intent(Home.this, Recharge.class);
                startActivity(topUp);
                closeOrOpenDrawer();
            }
        });
        balanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent accBala = new Intent(Home.this, Transfer.class);
                startActivity(accBala);
                closeOrOpenDrawer();
            }
        });
        ratesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rates = new Intent(Home.this, CheckRates.class);
                startActivity(rates);
                closeOrOpenDrawer();
            }
        });
        buyCreditsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent buyCredits = new Intent(Home.this, PaymentActivity.class);
                startActivity(buyCredits);
                closeOrOpenDrawer();
            }
        });
        paymentSetupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent paymentSetup = new Intent(Home.this, PaymentOptions.class);
                paymentSetup.putExtra("PageName", "PaymentSetUp");
                startActivity(paymentSetup);
                closeOrOpenDrawer();
            }
        });
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent notification = new Intent(Home.this, MessageCenter.class);
                startActivity(notification);
                closeOrOpenDrawer();
            }
        });
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profile = new Intent(Home.this, Account.class);
                startActivity(profile);
                closeOrOpenDrawer();
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent about = new Intent(Home.this, About.class);
                startActivity(about);
                closeOrOpenDrawer();
            }
        });

        // Quick-rate popup entries. Their action ids 1, 2 and 3 are what the switch below maps to
        // the dialling codes 91, 92 and 880 and the matching flags.
        PopupQuick popupQuick = new PopupQuick(1, "INDIA", ContextCompat.getDrawable(this, R.drawable.flag_india));
        PopupQuick popupQuick2 = new PopupQuick(2, "PAKISTAN", ContextCompat.getDrawable(this, R.drawable.flag_pakistan));
        PopupQuick popupQuick3 = new PopupQuick(3, "BANGLADESH", ContextCompat.getDrawable(this, R.drawable.flag_bangladesh));

        pastePopup = new PopupPaste(this, 1);

        pastePopup.addActionItem(popupQuick);
        pastePopup.addActionItem(popupQuick2);
        pastePopup.addActionItem(popupQuick3);
        pastePopup.setOnActionItemClickListener(new PopupPaste.OnActionItemClickListener() {
            @Override
            public void onItemClick(PopupPaste source, int pos, int actionId) {


                // Each manual choice calls checkRate with isLoadingComplete true, whereas the
                // automatic check at the end of onStart passes false.
                switch (actionId) {
                    case 1:
                        checkRate("91", R.drawable.flag_india, true);
                        break;
                    case 2: {
                        checkRate("92", R.drawable.flag_pakistan, true);
                    }
                    break;
                    case 3: {
                        checkRate("880", R.drawable.flag_bangladesh, true);
                    }
                    break;
                    default:
                        break;
                }

            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOrOpenDrawer();
            }
        });
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pastePopup.show(v);
            }
        });
        // Tapping the balance opens Recharge without touching the drawer, unlike the drawer rows.
        HDSupport.balance_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent topUp = new Intent(Home.this, Recharge.class);
                startActivity(topUp);

            }
        });

        // Initial balance fetch. Exceptions thrown from GetAccountBalanceMethod are swallowed so
        // the rest of onCreate still runs; offline, only a toast is shown.
        if (new InternetConnection(this).isConnectingToInternet()) {


            try {
                new GetAccountBalanceMethod(this, customPreferences).getBalanceHome();
            } catch (Exception e) {

            }
        } else {

            Toast.makeText(this, "Oops! something went wrong. We couldn't connect to Examplecall network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();

        }
        hdPreferences = hdLibPreferences.instance();

        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 2 keeps all three fragments alive when the middle page is shown, so switching
        // tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        // The adapter must be set before setupWithViewPager so the TabLayout creates one tab per
        // page; setupTabIcons then depends on those three tabs existing.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

        // Same toggle as closeOrOpenDrawer, bound to the settings icon.
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (drawer.isDrawerOpen(Gravity.START | Gravity.LEFT)) {
                    drawer.closeDrawers();
                } else {
                    drawer.openDrawer(Gravity.START | Gravity.LEFT);
                }
            }
        });

        // onPageScrolled fires repeatedly during a swipe and once after a page is set, so
        // hideSoftKeyboard and handleTabChange run many times per page change. Its position is the
        // page at the left edge of the visible area, not the target page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                hideSoftKeyboard();
                if (position == 0) {
                    Log .e("00000positionOffset",""+positionOffset);

                } else if (position == 1) {


                    Log .e("11111positionOffset",""+positionOffset);
                } else if (position == 2) {
                    Log .e("222positionOffset",""+positionOffset);
                }
                handleTabChange(position);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        HDSupport.balance_txt.setVisibility(View.VISIBLE);

        // instance is assigned only after the views and pager exist, so code that reaches Home
        // through the static field sees a screen that is already set up.
        instance = this;
        // OutgoingInit opens CallingScreen for the new call. CallEnd, Error and CallReleased go
        // through resetClassicMenuLayoutAndGoBackToCallIfStillRunning, which reopens the screen
        // only when another call is still held.
        mListener = new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, final LinphoneCall call, LinphoneCall.State state, String message) {
                if (state == LinphoneCall.State.OutgoingInit) {
                    startIncallActivity(call);
                } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error || state == LinphoneCall.State.CallReleased) {
                    resetClassicMenuLayoutAndGoBackToCallIfStillRunning();
                }
            }
        };

        // The listener is attached only when the core exists; onDestroy removes the same
        // mListener.
        LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.addListener(mListener);
        }

        // Initial device rotation

        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // Converts the Surface constant to degrees, for example ROTATION_90 gives 90; an
        // unexpected value is passed through unchanged. The result also seeds
        // mAlwaysChangingPhoneAngle, so the orientation listener ignores a first reading that
        // equals it.
        int angle = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                angle = 0;
                break;
            case Surface.ROTATION_90:
                angle = 90;
                break;
            case Surface.ROTATION_180:
                angle = 180;
                break;
            case Surface.ROTATION_270:
                angle = 270;
                break;
            default:
                angle = rotation;
                break;
        }
        hdLibManager.getLc().setDeviceRotation(angle);
        mAlwaysChangingPhoneAngle = angle;


    }



    /**
     * Clears the contact search box and resets the contacts adapter filter to an empty query
     * whenever the pager reports position 1 or 2 and the box holds text; at position 0 the search
     * is left as typed. It relies on HDSupport.edt_searchContact and
     * ContactsFragment_new.horizontalAdapter having been set by the contacts fragment.
     */
    private void handleTabChange(int pos) {
        switch (pos) {
            case 1:

                if(HDSupport.edt_searchContact.length()!=0)
                {
                    HDSupport.edt_searchContact.setText("");
                    ContactsFragment_new.horizontalAdapter.filter("");

                }

                break;
            case 2:
                if(HDSupport.edt_searchContact.length()!=0)
                {
                    HDSupport.edt_searchContact.setText("");
                    ContactsFragment_new.horizontalAdapter.filter("");

                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the exit flag in CustomPreferences first, then stops hdLibService and finishes Home.
     */
    public void Exit() {

        customPreferences.setExit(true);
        stopService(new Intent(Intent.ACTION_MAIN).setClass(Home.this, hdLibService.class));
        Home.this.finish();
    }

    /**
     * Works only with a connection. It subscribes to two fixed topics and one per-country topic,
     * for example COUNTRY_CODE "+91" gives "Android-91", then sends the FCM token to the profile
     * endpoint. A failure on the country topic is caught separately, so the profile request is
     * still sent.
     */
    public void UpdateFCMToken(String fcm) {
        if (new InternetConnection(this).isConnectingToInternet()) {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic("Android");
                FirebaseMessaging.getInstance().subscribeToTopic("CALSATRA");
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic("Android-" + ("" + HDSupport.COUNTRY_CODE).replace("+", ""));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                // Level NONE makes the logging interceptor record nothing.
                interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                HeaderEncryption h = new HeaderEncryption(customPreferences);
                h.setAESValue();
                // setAESValue runs before the encryption header is read and Base64-encoded without
                // line wraps. The API-KEY value is fixed at this point, while the bearer token is
                // read from CustomPreferences each time a request passes the interceptor.
                String apiKeyHeader = Base64.encodeToString(customPreferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
                OkHttpClient client = new OkHttpClient().newBuilder().
                        addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request original = chain.request();
                                Request.Builder requestBuilder = original.newBuilder().addHeader("Authorization", "Bearer " + customPreferences.getAuthToken());
                                requestBuilder.addHeader("API-KEY", apiKeyHeader);
                                requestBuilder.addHeader("X-API-Key", HDSupport.HEADER_X_API_KEY);
                                return chain.proceed(requestBuilder.build());
                            }
                        })
                        .addInterceptor(interceptor)
                        .build();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + customPreferences.getAPIDomain())
                        .client(client)
                        .build();
                APIService service = retrofit.create(APIService.class);
                // Passes user name, device serial, country code, account number, the FCM token,
                // the platform string and the stored password as getProfile parameters.
                Call<ResponseBody> call = service.getProfile(customPreferences.getAPIStage(), customPreferences.getUserName(), Build.SERIAL, "" + HDSupport.COUNTRY_CODE, customPreferences.getAccountNumber(), fcm, "android", customPreferences.getPassword());

                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        String responseBody = "NULL";
                        // 400 and 401 responses are ignored. Otherwise a missing body leaves
                        // responseBody as "NULL", which the JSON parse below rejects; the
                        // exception is only printed.
                        if (response.code() == 400 || response.code() == 401) {
                        } else {

                            try {
                                responseBody = new String(response.body().bytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (NullPointerException npe) {
                            }
                            if (!TextUtils.isEmpty(responseBody)) {
                                try {
                                    JSONObject objResp = new JSONObject(responseBody);
                                    // Both status and error must be present, or getString throws
                                    // and nothing is logged. The result is only logged; no state
                                    // changes on success.
                                    String status = objResp.getString("status");
                                    String statusMessage = objResp.getString("error");
                                    if (status.equalsIgnoreCase("true")) {
                                        // data to be sent is successfully fetched from the API
                                    }

                                    Log.e("Status", "FCM == " + status);
                                    Log.e("Status Mgs", "FCM == " + statusMessage);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                        // A transport failure shows the network error popup on Home.
                        new CustomDisplay(Home.this, getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns s without the character at pos, for example ("abc", 1) gives "ac". pos must be
     * between 0 and s.length() - 1, or substring throws.
     */
    public static String removeCharAt(String s, int pos) {
        return s.substring(0, pos) + s.substring(pos + 1);
    }

    /**
     * The addFragment order fixes the page indexes: 0 contacts, 1 dialer, 2 recent calls.
     * setCurrentItem(1) opens on the dialer.
     */
    private void setupViewPager(ViewPager viewPager) {
        Home.ViewPagerAdapter adapter = new Home.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ContactsFragment_new());
        adapter.addFragment(new DialerFragment());
        adapter.addFragment(new RecentCallLog());

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1);
    }

    /**
     * getTabAt returns null for tabs that do not exist, so this must run after setupWithViewPager
     * has built the three tabs.
     */
    private void setupTabIcons() {

        tabLayout.getTabAt(0).setIcon(R.drawable.selector_tab_settings);
        tabLayout.getTabAt(1).setIcon(R.drawable.selector_tab_contacts);
        tabLayout.getTabAt(2).setIcon(R.drawable.selector_tab_home);
    }

    /**
     * Looks up the rate for a dialling code written without a plus sign, such as "91", and lets
     * CheckRatesMethod fill minuteText and flagImage; image is the flag drawable to show. The base
     * URL is HDSupport.https followed by the stored API domain. Offline, the network error popup
     * is shown instead.
     */
    public void checkRate(String code, int image, boolean isLoadingComplete) {


        if (new InternetConnection(this).isConnectingToInternet()) {

            String APIDomain = HDSupport.https + customPreferences.getAPIDomain();
            new CheckRatesMethod(this, APIDomain, code, customPreferences.getAccountNumber(), customPreferences).CheckHome(minuteText, flagImage, image, isLoadingComplete);

        } else {

            new CustomDisplay(Home.this, getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
        }
    }

    /**
     * Maps a saved dialling code to its flag: 91, 92 and 880 have their own flags, and any other
     * code, including 0, falls back to the India flag.
     */
    private int getImage(int number) {

        int image;
        switch (number) {
            case 91:
                image = R.drawable.flag_india;
                break;
            case 92:
                image = R.drawable.flag_pakistan;
                break;
            case 880:
                image = R.drawable.flag_bangladesh;
                break;
            default:
                image = R.drawable.flag_india;
                break;
        }
        return image;
    }


    /**
     * Stops the orientation sensor, detaches mListener from the core, clears the static instance
     * and calls super. A NullPointerException inside the try is printed, and the steps after it in
     * the try are not run.
     */
    @Override
    public void onDestroy() {
        if (mOrientationHelper != null) {
            mOrientationHelper.disable();
            mOrientationHelper = null;
        }
        try {
            LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null) {
                lc.removeListener(mListener);
            }
            instance = null;
            super.onDestroy();
            System.gc();
        } catch (NullPointerException NPE) {
            NPE.printStackTrace();
        }

    }

    /**
     * A launch carrying Notification = true shows the first active call, if any, and returns. Any
     * other launch also shows the first call when the core holds one, so both paths bring an
     * ongoing call back to CallingScreen.
     */
    @Override
    public void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null && extras.getBoolean("Notification", false)) {
            if (hdLibManager.getLc().getCallsNb() > 0) {
                LinphoneCall call = hdLibManager.getLc().getCalls()[0];
                startIncallActivity(call);
            }
            return;
        }

        if (hdLibManager.getLc().getCalls().length > 0) {
            LinphoneCall[] calls = hdLibManager.getLc().getCalls();
            if (calls.length > 0) {
                LinphoneCall call = calls[0];
                startIncallActivity(call);
            }
        }
    }

    /**
     * Keeps only digits and '+', so " (12) 345-67 " becomes "1234567". It then stores the name and
     * image URL for the CallingScreen intent and asks hdLibManager to place the call; the
     * OutgoingInit state that follows reaches mListener, which reads these fields.
     */
    public void setAddresGoToDialerAndCall(String number, String name, String imageURL) {

        dialedNumber = number.trim().replaceAll("[^0-9+]", "");
        callingName = name;
        callingImageUrl = imageURL;
        hdLibManager.getInstance().newOutgoingCall(dialedNumber, callingName);

    }

    /**
     * Hides the keyboard for whichever view has focus; nothing happens when no view is focused.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {
        if (LinphoneCore.RegistrationState.RegistrationOk == state
                || LinphoneCore.RegistrationState.RegistrationFailed == state) {


        } else if (LinphoneCore.RegistrationState.RegistrationProgress == state) {

        }
    }

    /**
     * Builds the app-indexing view action. onStart starts it and onStop ends an equal action built
     * by this same method.
     */
    public Action getIndexApiAction() {
        return Actions.newView("Home", "http://[ENTER-YOUR-URL-HERE]");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Settings are fetched only while the new-launch flag is set. The flag is cleared only
        // after a successful response has been applied, so a failed, rejected or malformed fetch
        // is tried again at the next onStart.
        if(customPreferences.getNewLaunch()) {
            Log.e("","saaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
            if (new InternetConnection(this).isConnectingToInternet()) {

        try {

                HeaderEncryption he = new HeaderEncryption(customPreferences);

                he.setAESValue();

                final String encodeApiKey = Base64.encodeToString(customPreferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

                OkHttpClient client = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request original = chain.request();
                                Request.Builder requestBuilder = original.newBuilder()
                                        .addHeader("Authorization", "Bearer " + customPreferences.getAuthToken());
                                requestBuilder.addHeader("API-KEY", encodeApiKey);
                                requestBuilder.addHeader("X-API-Key", HDSupport.HEADER_X_API_KEY);
                                return chain.proceed(requestBuilder.build());
                            }
                        })
                        .build();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + customPreferences.getAPIDomain())
                        .client(client)
                        .build();
                // getInternetType must run before serviceCodeApi is called, because
                // HDSupport.networkConnection is one of the request parameters.
                getInternetType();
                APIService service = retrofit.create(APIService.class);
                Call<ResponseBody> call = service.serviceCodeApi(customPreferences.getAPIStage(), customPreferences.getUserName(), "2265", HDSupport.networkConnection, customPreferences.getCountryCode());

                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                        Log.e("response.code()" + response.code(), "");
                        // A 401 starts a token refresh through RefreshToken. The settings request
                        // is not repeated in this callback, and the new-launch flag stays set.
                        if (response.code() == 401){
                            new RefreshToken(customPreferences,Home.this).RefreshToken();
                        }
                        else {
                            String responseBody = "NULL";
                            try {
                                responseBody = new String(response.body().bytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (TextUtils.isEmpty(responseBody)) {

                                } else {


                                    try {
                                        JSONObject latestObject = new JSONObject(responseBody);
                                        if (latestObject.getString("status").equalsIgnoreCase("true")) {
                                            // The outer status must be "true" in any case. The
                                            // data field is then decrypted with EncryptionAES and
                                            // parsed as a second JSON object that carries its own
                                            // status.
                                            String data = EncryptionAES.decryptString(latestObject.getString("data"));

                                            try {
                                                JSONObject objectReader = new JSONObject(data);
                                                if (objectReader.getString("status").equalsIgnoreCase("true")) {


                                                    // Every key read here with getString is required:
                                                    // one missing key throws JSONException, so nothing
                                                    // is saved and the new-launch flag stays set. Only
                                                    // stunServer is optional.
                                                    domain = objectReader.getString("domain");
                                                    proxy = objectReader.getString("proxy");
                                                    apiStage  = objectReader.getString("stage");
                                                    transport = objectReader.getString("transport");
                                                    mediaEncryption = objectReader.getString("mediaEncryption");
                                                    apiDomain = objectReader.getString("api_domain");
                                                    tunnelPort = objectReader.getString("tunnelPort");
                                                    tunnelHost = objectReader.getString("tunnelHostPrimary");
                                                    tunnelMode = objectReader.getString("tunnelMode");
                                                    tunnelDualMode = objectReader.getString("tunnelDualMode");
                                                    tunnelSecHost = objectReader.getString("tunnelHostSecondary");
                                                    if(objectReader.has("stunServer"))
                                                    {
                                                        stunServer = objectReader.getString("stunServer");
                                                    }


                                                    // A NullPointerException inside setNewSettings is
                                                    // swallowed and the saves below still run. A
                                                    // NumberFormatException from a non-numeric tunnel
                                                    // port passes this catch, reaches the outer catch
                                                    // and skips the three saves.
                                                    try {
                                                        setNewSettings();
                                                    }
                                                    catch(NullPointerException npg)
                                                    {
                                                    }
                                                    // The stage and API domain are saved after
                                                    // setNewSettings, so requests built from
                                                    // CustomPreferences afterwards use the new base URL
                                                    // and stage.
                                                    customPreferences.setNewLaunch(false);
                                                    customPreferences.setAPIStage(apiStage);
                                                    customPreferences.setAPIDomain(apiDomain);


                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }


                                    } catch (JSONException e) {


                                    }
                                }

                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        }

        // Runs on every start, whether or not a fetch happened. It starts the indexing action and
        // checks the rate for the saved country; for example, saved code 92 gives checkRate("92",
        // flag_pakistan, false).
        FirebaseUserActions.getInstance().start(getIndexApiAction());
        checkRate("" + customPreferences.getSelectCountry(), getImage(customPreferences.getSelectCountry()), false);
    }

    /**
     * Copies the server settings fetched in onStart into CustomPreferences and the SIP
     * preferences, one group at a time and only when a group differs from what is stored. The
     * fields must already be filled by onStart.
     */
    private void setNewSettings() {

        final hdLibPreferences mPref = hdLibPreferences.instance();
        // Tunnel settings are rewritten only when mode, dual mode, primary host or secondary host
        // differs, so a change in port alone does not reach this block. Mode and dual mode are
        // compared ignoring case; hosts are compared exactly.
        if (!customPreferences.getTunnelMode().equalsIgnoreCase(tunnelMode) || !customPreferences.getTunnelDualMode().equalsIgnoreCase(tunnelDualMode) || !customPreferences.getTunnelHost().equals(tunnelHost) || !customPreferences.getTunnelSecHost().equals(tunnelSecHost) ) {
            customPreferences.setTunnelPort(tunnelPort);
            customPreferences.setTunnelHost(tunnelHost);
            customPreferences.setTunnelMode(tunnelMode);
            customPreferences.setTunnelDualMode(tunnelDualMode);
            customPreferences.setTunnelSecHost(tunnelSecHost);

            // With "enable" and dual mode "true", both tunnel hosts are set and share one port,
            // for example "443" gives port 443 for host and host2. With any other dual-mode value
            // only the primary host is set. The port string must be a plain integer or parseInt
            // throws.
            if(tunnelMode.equalsIgnoreCase("enable")){
                if(tunnelDualMode.equalsIgnoreCase("true")) {
                    mPref.getTunnelConfig();
                    mPref.setTunnelHost(customPreferences.getTunnelHost());
                    mPref.setTunnelPort(Integer.parseInt(customPreferences.getTunnelPort()));
                    mPref.setTunnelHost2(customPreferences.getTunnelSecHost());
                    mPref.setTunnelPort2(Integer.parseInt(customPreferences.getTunnelPort()));
                    mPref.setTunnelDualMode(true);
                    mPref.setTunnelMode(customPreferences.getTunnelMode());
                }else{
                    mPref.getTunnelConfig();
                    mPref.setTunnelHost(customPreferences.getTunnelHost());
                    mPref.setTunnelPort(Integer.parseInt(customPreferences.getTunnelPort()));
                    mPref.setTunnelMode(customPreferences.getTunnelMode());
                }


            }

            else if(tunnelMode.equalsIgnoreCase("disable")){
                mPref.getTunnelConfig();
                mPref.setTunnelMode(customPreferences.getTunnelMode());
            }


        }

        // Proxy, domain and transport are each applied to account 0 when the stored value differs.
        // The new value is stored first and then read back for the SIP preference.
        if (!customPreferences.getProxy().equals(proxy)) {
            customPreferences.setProxy(proxy);


            try {
                mPref.setAccountProxy(0, customPreferences.getProxy());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

        if (!customPreferences.getDomain().equals(domain)) {
            customPreferences.setDomain(domain);


            try {
                mPref.setAccountDomain(0, customPreferences.getDomain());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        if (!customPreferences.getTranport().equals(transport)) {
            customPreferences.setTranport(transport);


            try {
                mPref.setAccountTransport(0, customPreferences.getTranport());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
        // If the stored STUN server is null, the comparison throws, and the catch stores and
        // applies the new value anyway; a missing stored value therefore leads to the server value
        // being written.
        try { if (!customPreferences.getStunServer().equalsIgnoreCase(stunServer)) {
            customPreferences.setStunServer(stunServer);
            mPref.setStunServer(stunServer);
        }

        }catch (NullPointerException npe)
        {
            customPreferences.setStunServer(stunServer);
            mPref.setStunServer(stunServer);
            npe.printStackTrace();
        }

        // A null stored encryption counts as changed. The string maps case-insensitively to SRTP,
        // ZRTP or DTLS; any other value, for example "none" or "", selects MediaEncryption.None.
        if (customPreferences.getMediaEncryption() == null) {
            customPreferences.setMediaEncryption(mediaEncryption);
            if(mediaEncryption.equalsIgnoreCase("SRTP")) {
                LinphoneCore.MediaEncryption enc = LinphoneCore.MediaEncryption.SRTP;
                hdLibPreferences.instance().setMediaEncryption(enc);
            }
            else if(mediaEncryption.equalsIgnoreCase("ZRTP")){
                LinphoneCore.MediaEncryption enc = LinphoneCore.MediaEncryption.ZRTP;
                hdLibPreferences.instance().setMediaEncryption(enc);
            }
            else if(mediaEncryption.equalsIgnoreCase("DTLS")){
                LinphoneCore.MediaEncryption enc = LinphoneCore.MediaEncryption.DTLS;
                hdLibPreferences.instance().setMediaEncryption(enc);
            }
            else{
                LinphoneCore.MediaEncryption enc = LinphoneCore.MediaEncryption.None;
                hdLibPreferences.instance().setMediaEncryption(enc);
            }
        }
        else if (!customPreferences.getMediaEncryption().equals(mediaEncryption)) {
            customPreferences.setMediaEncryption(mediaEncryption);
            if(mediaEncryption.equalsIgnoreCase("SRTP")) {
                LinphoneCore.MediaEncryption enc = LinphoneCore.MediaEncryption.SRTP;
                hdLibPreferences.instance().setMediaEncryption(enc);
            }
            else if(mediaEncryption.equalsIgnoreCase("ZRTP")){
                LinphoneCore.MediaEncryption enc = LinphoneCore.MediaEncryption.ZRTP;
                hdLibPreferences.instance().setMediaEncryption(enc);
            }
            else if(mediaEncryption.equalsIgnoreCase("DTLS")){
                LinphoneCore.MediaEncryption enc = LinphoneCore.MediaEncryption.DTLS;
                hdLibPreferences.instance().setMediaEncryption(enc);
            }
            else{
                LinphoneCore.MediaEncryption enc = LinphoneCore.MediaEncryption.None;
                hdLibPreferences.instance().setMediaEncryption(enc);
            }
        }
        // Codec choice is reapplied on every call whenever a core exists: g729 is enabled; speex
        // at 8000 and 16000 Hz, PCMU and PCMA are disabled; g729 then gets the receive fmtp
        // "annexb=yes". Each enable call has its own catch so one failure does not stop the rest,
        // and other exceptions end the block through the outer catch.
        try {
            LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null) {
                PayloadType pt_g729 = lc.findPayloadType("g729");
                try {
                    lc.enablePayloadType(pt_g729, true);
                } catch (LinphoneCoreException e) {

                    e.printStackTrace();
                }
                PayloadType pt_speex8 = lc.findPayloadType("speex", 8000);
                try {
                    lc.enablePayloadType(pt_speex8, false);
                } catch (LinphoneCoreException e) {

                    e.printStackTrace();
                }
                PayloadType pt_speex16 = lc.findPayloadType("speex", 16000);
                try {
                    lc.enablePayloadType(pt_speex16, false);
                } catch (LinphoneCoreException e) {

                    e.printStackTrace();
                }
                PayloadType pt_pcmu8 = lc.findPayloadType("pcmu");
                try {
                    lc.enablePayloadType(pt_pcmu8, false);
                } catch (LinphoneCoreException e) {

                    e.printStackTrace();
                }
                PayloadType pt_pcma8 = lc.findPayloadType("pcma");
                try {
                    lc.enablePayloadType(pt_pcma8, false);
                } catch (LinphoneCoreException e) {

                    e.printStackTrace();
                }

                pt_g729.setRecvFmtp("annexb=yes");


            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // HDSupport.offset is reset to 0 on every resume.
        HDSupport.offset = 0;
        try {
            // If the core is gone, Home restarts LauncherActivity with CLEAR_TOP and finishes. The
            // rest of this method still runs afterwards because there is no return.
            if(hdLibManager.getLcIfManagerNotDestroyedOrNull()==null)
            {
                Intent intent = new Intent(Home.this, LauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } catch (Exception ex) {

        }
        if (new InternetConnection(this).isConnectingToInternet()) {
            // Both branches fetch the balance; the calling-screen flag only decides whether it is
            // reset to false first.
            if (customPreferences.getCallingScreen() == true) {
                customPreferences.setCallingScreen(false);
                try {
                    new GetAccountBalanceMethod(this, customPreferences).getBalanceHome();
                } catch (Exception e) {

                }

            } else {
                try {
                    new GetAccountBalanceMethod(this, customPreferences).getBalanceHome();
                } catch (Exception e) {

                }

            }
        }


        // For example, the first resume stores "pos" = "0" and sets the toggle to true; the second
        // shows the cached balance and sets it back to false.
        if (balanceToggle == false) {
            balanceToggle = true;
            DialerFragment.saveInPreference("pos", "0", Home.this);
        } else {
            balanceToggle = false;
            HDSupport.balance_txt.setText(customPreferences.getBalance());
        }

        String fcmToken = "";

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Home.this);
        // The token is sent only when FCMRefresh is true and the token is not blank. The flag is
        // cleared before UpdateFCMToken, so one refresh leads to one send even if that request
        // fails.
        boolean getFCMRefresh = sharedPreferences.getBoolean("FCMRefresh", false);
        fcmToken = sharedPreferences.getString("FCMToken", "");

        String fcmStatus = "fcmToken " + fcmToken + "fcmRefresh" + getFCMRefresh;

        Log.e("fcmToken", "" + fcmStatus);

        if (getFCMRefresh == true && fcmToken.trim().length() > 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("FCMRefresh", false);
            editor.apply();
            UpdateFCMToken(fcmToken);
        }
        // Starts hdLibService when it reports that it is not ready.
        if (!hdLibService.isReady()) {
            startService(new Intent(Intent.ACTION_MAIN).setClass(Home.this, hdLibService.class));
        }
        try {
            // A null core makes refreshRegisters throw; the exception is caught and printed.
            LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
            lc.refreshRegisters();
        }catch (NullPointerException e){e.printStackTrace();}
        try {
            // When the network kind recorded by getInternetType differs from the one
            // NetworkChangeReceiver now reports, ChangeServiceCode is called. A null
            // networkConnection throws here and is ignored.
            if (!HDSupport.networkConnection.equals(NetworkChangeReceiver.getInternetNetwork(Home.this))) {
                NetworkChangeReceiver netReceiver = new NetworkChangeReceiver();
                netReceiver.ChangeServiceCode(Home.this);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onStop() {

        // Ends the indexing action started in onStart before the activity stops.
        FirebaseUserActions.getInstance().end(getIndexApiAction());
        super.onStop();

    }

    /**
     * Deletes SIP accounts by removing index 0 as many times as the count read at the start; for
     * example, a count of 3 calls deleteAccount(0) three times. An error on one delete is ignored
     * and the loop continues.
     */
    public void ClearAccount() {
        int accountCount = hdPreferences.getAccountCount();
        for (int n = 0; n < accountCount; n++) {
            try {
                hdPreferences.deleteAccount(0);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Called when a call ends or fails. If the manager still holds a call, the first one is shown
     * again in CallingScreen; otherwise nothing happens.
     */
    public void resetClassicMenuLayoutAndGoBackToCallIfStillRunning() {
        if (hdLibManager.isInstanciated() && hdLibManager.getLc().getCallsNb() > 0) {
            LinphoneCall call = hdLibManager.getLc().getCalls()[0];
            startIncallActivity(call);
            return;
        }
    }

    /**
     * Builds one of two CallingScreen intents. A call placed from DialerFragment sends only
     * DialerFragment's static number; otherwise the name, number and image URL stored by
     * setAddresGoToDialerAndCall are sent. Both start the orientation sensor before launching and
     * use request code CALL_ACTIVITY.
     */
    public void startIncallActivity(LinphoneCall currentCall) {

        try {
            if(HDSupport.callfromDialerFragment){
                Intent intent = new Intent(this, CallingScreen.class);
                Log.e("1PhoneNumberofCalling",""+DialerFragment.callingnumberfromDialerFragment);
                intent.putExtra("PhoneNumberofCalling", DialerFragment.callingnumberfromDialerFragment);
                intent.putExtra("VideoEnabled", false);
                intent.putExtra("openOnlyIncoming", false);
                intent.putExtra("incomingOrOut", 0);
                startOrientationSensor();
                startActivityForResult(intent, CALL_ACTIVITY);

            }else{
                Intent intent = new Intent(this, CallingScreen.class);
                intent.putExtra("VideoEnabled", false);
                intent.putExtra("NameofCalling", callingName);
                intent.putExtra("PhoneNumberofCalling", dialedNumber);
                intent.putExtra("imageurl", callingImageUrl);
                intent.putExtra("openOnlyIncoming", false);
                intent.putExtra("incomingOrOut", 0);
                startOrientationSensor();
                startActivityForResult(intent, CALL_ACTIVITY);
            }

        } catch (NullPointerException e){
            e.printStackTrace();

        } catch (Exception Ex){
            Ex.printStackTrace();
        }


    }
    /**
     * Creates the listener once and enables it on each call; the method is synchronized, so
     * concurrent callers share one listener. onDestroy disables and drops it.
     */
    private synchronized void startOrientationSensor() {
        if (mOrientationHelper == null) {
            mOrientationHelper = new LocalOrientationEventListener(this);
        }
        mOrientationHelper.enable();
    }

    /**
     * Sets the image's background to image_close and starts it through post, so start runs from
     * the view's message queue rather than immediately. If that background is not an
     * AnimationDrawable, the cast throws and the error is ignored.
     */
    public void setAnimation(final ImageView callingImage) {

        try {
            callingImage.setBackgroundResource(R.drawable.image_close);
            animationDrawable = (AnimationDrawable) callingImage.getBackground();

            callingImage.post(new Runnable() {
                public void run() {

                    animationDrawable.start();

                }
            });
        }catch (Exception e){}
    }
    /**
     * Turns raw sensor readings into one of four angles and pushes a changed angle to
     * LinphoneCore, updating a running video call.
     */
    public class LocalOrientationEventListener extends OrientationEventListener {
        public LocalOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int o) {
            // ORIENTATION_UNKNOWN, reported when the device lies flat, is ignored.
            if (o == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }

            // Buckets the 0-359 reading: below 45 or above 315 gives 0, below 135 gives 90, below
            // 225 gives 180, and anything else gives 270. For example, 100 gives 90 and 300 gives
            // 270.
            int degrees = 270;
            if (o < 45 || o > 315)
                degrees = 0;
            else if (o < 135)
                degrees = 90;
            else if (o < 225)
                degrees = 180;

            // Readings that stay in the same bucket stop here, so the core is updated only when
            // the bucket changes.
            if (mAlwaysChangingPhoneAngle == degrees) {
                return;
            }
            mAlwaysChangingPhoneAngle = degrees;

            LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null) {
                // The angle is inverted for the core: 90 becomes 270, 270 becomes 90, and 0 stays
                // 0. When the current call has its camera on and video enabled, the call is then
                // updated with null params.
                int rotation = (360 - degrees) % 360;
                lc.setDeviceRotation(rotation);
                LinphoneCall currentCall = lc.getCurrentCall();
                if (currentCall != null && currentCall.cameraEnabled()) {
                    if (currentCall.getCurrentParamsCopy().getVideoEnabled()) {
                        lc.updateCall(currentCall, null);
                    }
                }
            }
        }
    }

    /**
     * Serves fragments from a list in insertion order; the list index is the page position used by
     * the pager and the tabs.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {


        public final List<Fragment> mFragmentList = new ArrayList<>();


        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }


        /**
         * FragmentPagerAdapter calls this only when it has no fragment stored for the position;
         * the list holds the instance to return.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }


        @Override
        public int getCount() {
            return mFragmentList.size();
        }


        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }


    }

    /**
     * Fetches the balance on a background thread and writes it on the UI thread. success is set in
     * doInBackground and read in onPostExecute; AsyncTask makes writes made in doInBackground
     * visible to onPostExecute.
     */
    public class GetBalance extends AsyncTask<String, Integer, String> {
        public boolean success = false;


        public String fetchBalance() {

            try {

                // Uses 10-second connect, write and read timeouts. The URL is the stored balance
                // link with the user name appended directly.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .writeTimeout(10000, TimeUnit.MILLISECONDS)
                        .readTimeout(10000, TimeUnit.MILLISECONDS).build();
                Request request = new Request.Builder().url(customPreferences.getBalanceLink() + customPreferences.getUserName()).build();

                Response response = client.newCall(request).execute();
                // Returns the body text on an HTTP success status and null otherwise. A failed
                // request or body read also returns null, so success is true only when text comes
                // back.
                if (response.isSuccessful()) {
                    try {

                        success = true;
                        return response.body().string();

                    } catch (Exception e1) {
                        e1.printStackTrace();
                        success = false;
                        return null;
                    }
                } else {
                    success = false;
                    response.close();
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public String doInBackground(String... params) {
            return fetchBalance();
        }

        @Override
        public void onPostExecute(String result) {
            // Null or blank results leave the balance unchanged. Text containing "???" or "Invalid
            // Account" shows 0.00, text with whitespace uses its first token, and anything else is
            // parsed whole. Numbers are formatted with #.##, so "7.126 USD" gives "7.13" and "4.0"
            // gives "4". A parse failure blanks the view without changing the saved balance.
            if (result != null) {
                try {
                    String balance = result.trim();
                    if (balance.length() > 0) {
                        try {

                            if (success == true) {

                                if (balance.contains("???")) {
                                    HDSupport.balance_txt.setText("0.00");
                                    customPreferences.setBalance("0.00");
                                } else if (balance.contains("Invalid Account")) {
                                    HDSupport.balance_txt.setText("0.00");
                                    customPreferences.setBalance("0.00");
                                } else if (balance.contains(" ")) {
                                    String split[] = balance.split("\\s+");
                                    double d_balance = Double.parseDouble(split[0]);

                                    String bal = new DecimalFormat("#.##").format(d_balance);
                                    HDSupport.balance_txt.setText(bal);
                                    customPreferences.setBalance(bal);


                                } else {
                                    double d_balance = Double.parseDouble(balance);
                                    String bal = new DecimalFormat("#.##").format(d_balance);
                                    HDSupport.balance_txt.setText(bal);
                                    customPreferences.setBalance(bal);
                                }
                            } else {
                                HDSupport.balance_txt.setText("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            HDSupport.balance_txt.setText("");
                        }
                    }
                } catch (Exception e) {
                    HDSupport.balance_txt.setText("");
                }
            }
        }

    }

}
