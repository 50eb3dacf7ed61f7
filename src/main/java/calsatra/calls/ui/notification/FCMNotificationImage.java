/*
 * Shows a push notification made of a title and an image loaded from a URL, on a transparent
 * window with a close icon. Both values come from the launching intent's extras under "title" and
 * "image".
 */
package calsatra.calls.ui.notification;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import calsatra.calls.R;

import com.squareup.picasso.Picasso;

public class FCMNotificationImage extends Activity {
    public TextView headingView;
    public ImageView imageView, closeView;
    @Nullable
    public String title, imageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the screen behind show around the layout's own
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.fcm_notification_image);
        headingView  = (TextView) findViewById(R.id.txtHeading);
        imageView = (ImageView) findViewById(R.id.image_load);
        closeView = (ImageView) findViewById(R.id.closeTxt);

        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        imageUrl = extras.getString("image");

        try {
            // Picasso loads the image in the background and sets it on imageView when it arrives.
            Picasso.with(getApplicationContext()).load(imageUrl).into(imageView);
        } catch (Exception e) {
        }

        headingView.setText(title);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
