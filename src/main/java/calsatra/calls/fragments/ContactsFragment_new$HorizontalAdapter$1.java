package calsatra.calls.fragments;

import android.app.Dialog;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calsatra.calls.ContactDetailsSupport.ContactDetails;
import calsatra.calls.R;

import com.squareup.picasso.Picasso;

/**
 * Click on a row's edit panel. It opens a full-screen dialog to change that contact's number.
 */
public class ContactsFragment_new$HorizontalAdapter$1 implements View.OnClickListener {

    /**
     * The adapter, reached for its enclosing fragment's context and activity.
     */
    public final ContactsFragment_new.HorizontalAdapter this$1;

    public final ContactDetails val$details;

    public final ContactsFragment_new.HorizontalAdapter.MyViewHolder val$holder;

    public ContactsFragment_new$HorizontalAdapter$1(ContactsFragment_new.HorizontalAdapter this$1,  ContactDetails
            contactDetails,  ContactsFragment_new.HorizontalAdapter.MyViewHolder holder) {
        this.this$1=this$1;
        this.val$details=contactDetails;
        this.val$holder=holder;
    }


    @Override
    public void onClick(View v) {
        final Dialog dialog = new Dialog(this.this$1.fragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_contact);
        // The status bar colour can only be set on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(this.this$1.fragment.getActivity(), R
                    .color.colorStatus));
        }

        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this.this$1.fragment.getActivity(), R
                .drawable.dialog_bg));
        // Without MATCH_PARENT on both axes the dialog would wrap its content instead of filling
        // the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Despite its name, this view shows the contact's avatar.
        ImageView cancel_btn = (ImageView) dialog.findViewById(R.id.image_avatar);
        TextView name = (TextView) dialog.findViewById(R.id.text_name);
        EditText edittextPhone = (EditText) dialog.findViewById(R.id.edittext_phonrNumber);
        LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
        LinearLayout okLayout = (LinearLayout) dialog.findViewById(R.id.layout_Ok);

        if (this.val$details.getContactImageUrl() != null) {
            // Falls back to the bundled avatar if the photo URI fails to load.
            Picasso.with(this.this$1.fragment.getContext()).load(this.val$details.getContactImageUrl()).error(R
                    .drawable.contact_avatar).into(cancel_btn);
        } else {
            cancel_btn.setImageResource(R.drawable.contact_avatar);
        }

        name.setText(this.val$details.getName());
        // Pre-filled with the current number so the user edits rather than retypes.
        edittextPhone.setText(this.val$details.getPhone());

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The OK handler needs the dialog to close it and the EditText to read the new number. It
        // reaches the details and holder through this listener.
        okLayout.setOnClickListener(new ContactsFragment_new$HorizontalAdapter$1$2(this, dialog,
                edittextPhone));
        dialog.show();
    }
}
