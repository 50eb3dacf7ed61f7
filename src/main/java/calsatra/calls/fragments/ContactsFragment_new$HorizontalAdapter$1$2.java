package calsatra.calls.fragments;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * OK handler of the edit dialog. It writes the new number to the provider, then updates the row in
 * place.
 */
public class ContactsFragment_new$HorizontalAdapter$1$2 implements View.OnClickListener {

    public final ContactsFragment_new$HorizontalAdapter$1 this$2;

    public final Dialog val$dialog;

    public final EditText val$edittextPhone;

    public ContactsFragment_new$HorizontalAdapter$1$2(ContactsFragment_new$HorizontalAdapter$1 this$2, Dialog dialog, EditText editText) {
        this.this$2=this$2;
        this.val$dialog=dialog;
        this.val$edittextPhone=editText;
    }


    @Override
    public void onClick(View v) {
        // The dialog closes on every tap. Blank or whitespace-only input changes nothing.
        this.val$dialog.dismiss();
        if(this.val$edittextPhone.getText().toString().trim().length()>0) {
            // Matches the contact's phone data rows that hold this entry's number, so its other
            // numbers stay.
            String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";
            String[] params = new String[]{this.this$2.val$details.getId(), ContactsContract.CommonDataKinds.Phone
                    .CONTENT_ITEM_TYPE, this.this$2.val$details.getPhone()};

            try {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(where, params)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, this.val$edittextPhone.getText()
                                .toString().trim())
                        .build());
                // A failed batch is logged and leaves the row as it was.
                this.this$2.this$1.fragment.getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY,
                        ops);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // The model and row get the trimmed value the provider got.
            this.this$2.val$details.setPhone(this.val$edittextPhone.getText().toString().trim());
            this.this$2.val$holder.txt_number.setText(this.this$2.val$details.getPhone());
            // Collapses the panel, since the loader was destroyed and no reload will rebind this
            // row.
            this.this$2.val$holder.contactListLayout.setVisibility(View.GONE);
            View view1 = this.this$2.this$1.fragment.getActivity().getCurrentFocus();
            if (view1 != null) {
                InputMethodManager imm = (InputMethodManager) this.this$2.this$1.fragment.getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
            }
        }
    }
}
