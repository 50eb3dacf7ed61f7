/*
 * Hosts one fragment chosen from the launch intent. It shows the credit packs when there is no
 * Credits extra and the page is not PaymentSetUp, and the card form otherwise. The back image
 * finishes the screen.
 */
package calsatra.calls.ui.stripe;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import calsatra.calls.R;
import calsatra.calls.fragments.AddCreditsFragment;
import calsatra.calls.fragments.PaymentFormFragment;

/**
 * Buying credits: the credit packs when no Credits are given, else the card form for them; the
 * card form alone on the PaymentSetUp page.
 */
public class PaymentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already added, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            Fragment fragment = getIntent().getStringExtra("Credits") == null && !"PaymentSetUp".equals(getIntent().getStringExtra("PageName"))
                    ? new AddCreditsFragment() : new PaymentFormFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
