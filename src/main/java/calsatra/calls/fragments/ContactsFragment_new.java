/*
 * Shows the device's phone contacts in a searchable list where each number can be edited or
 * called. When WRITE_CONTACTS is granted, a CursorLoader reads the phone data rows. onLoadFinished
 * turns them into ContactDetails in the shared Home.contactDetailsArrayList and binds
 * HorizontalAdapter to the RecyclerView. Text typed into the search field, which is published
 * through HDSupport, filters the adapter by name. Each row can expand to edit its number, which is
 * written back to the contacts provider, or can start a call through Home when the device is
 * online. When permission is missing, a placeholder with a settings button is shown, and
 * onRequestPermissionsResult either starts the load or offers to ask again or open the app's
 * settings.
 */
package calsatra.calls.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calsatra.calls.ContactDetailsSupport.ContactDetails;
import calsatra.calls.R;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.tinkerSupport.InternetConnection;
import calsatra.calls.ui.home.Home;
import calsatra.calls.utils.CustomDisplay;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class ContactsFragment_new extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Assigned in onLoadFinished only when a load yields at least one entry, and read by the
     * search listeners; until then it is null.
     */
    public static HorizontalAdapter horizontalAdapter;
    /**
     * Set lazily by instance() and overwritten with the live fragment in onResume.
     */
    public static ContactsFragment_new instance;
    public Button settingsButton;
    public LinearLayout noContactsLayout;

    /**
     * onRequestPermissionsResult acts only on results that carry this code.
     */
    public static final int PERMISSION_REQUEST_CODE = 200;

    public LinearLayout clearSearchLayout;

    /**
     * Holds whether the first grant result of the last handled request was PERMISSION_GRANTED.
     */
    public boolean permissionGranted;
    /**
     * Raw result of the last checkPermission call, either PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public int permissionStatus;
    public RecyclerView recyclerView;

    public static final String[] PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
    };

    /**
     * All six entries are the same drawable, so onBindViewHolder's position modulo 6 pick gives
     * every photo-less contact the same avatar.
     */
    @NonNull
    public static List<Integer> materialColors = Arrays.asList(
            R.drawable.contact_avatar, R.drawable.contact_avatar, R.drawable.contact_avatar,
            R.drawable.contact_avatar, R.drawable.contact_avatar, R.drawable.contact_avatar);

    /**
     * Column names read from each cursor row in onLoadFinished; the loader passes a null
     * projection, so all of these columns are present.
     */
    public String displayNameColumn = Phone.DISPLAY_NAME;
    public String phoneColumn = ContactsContract.CommonDataKinds.Phone.NUMBER;
    public String photoUriColumn = Phone.PHOTO_THUMBNAIL_URI;
    public String idColumn = Phone.CONTACT_ID;
    /**
     * Number of the row read just before. A row is added only when its number is non-empty and
     * differs from this, so consecutive rows with the same number give one entry.
     */
    public String lastPhone = "";

    /**
     * Checked once in onCreateView to decide between starting the loader and showing the
     * placeholder.
     */
    private boolean hasWriteContactsPermission() {
        return getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stores the check result in permissionStatus and returns true only when it equals
     * PERMISSION_GRANTED.
     */
    private boolean checkPermission() {
        permissionStatus = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS);
        return permissionStatus == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the held instance, creating one only when none exists; after onResume it is the
     * fragment currently on screen.
     */
    public static final ContactsFragment_new instance() {
        if (ContactsFragment_new.instance == null) {
            instance = new ContactsFragment_new();
        }
        return instance;
    }

    /**
     * Asks for both contact permissions under PERMISSION_REQUEST_CODE through the hosting
     * activity.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS},
                PERMISSION_REQUEST_CODE);
    }

    /**
     * Builds a dialog that cannot be dismissed by back or by tapping outside, so okListener is the
     * only way out.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("", null)
                .create()
                .show();
    }

    /**
     * Does nothing when no view has focus; otherwise it hides the keyboard using the focused
     * view's window token.
     */
    public void hideSoftKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Nullable
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The loader id and bundle are ignored; every call builds the same query.
        Uri baseUri;

        // Phone.CONTENT_URI has one row per phone number, so a contact with two numbers yields two
        // rows.
        baseUri = Phone.CONTENT_URI;
        // Sorting on upper(display_name) makes the order case-insensitive, for example "bob" and
        // "Alice" sort as ALICE and then BOB.
        return new CursorLoader(getContext(), baseUri, null, null, null, "upper(display_name) ASC");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_contact, container, false);
        // Resets this shared value each time the view is built.
        HDSupport.offset = 0;

        noContactsLayout = layoutView.findViewById(R.id.txt_contact_Not);

        settingsButton = layoutView.findViewById(R.id.btn_goto_settings);


        // Loader id 1 must match the destroyLoader(1) call in onLoadFinished and the initLoader
        // call in onRequestPermissionsResult. If initLoader throws, the placeholder is not hidden.
        if (hasWriteContactsPermission()) {

            try {
                getActivity().getSupportLoaderManager().initLoader(1, null, this);
                noContactsLayout.setVisibility(View.GONE);
            } catch (Exception e) {

            }

        } else {
            noContactsLayout.setVisibility(View.VISIBLE);
        }



        recyclerView = layoutView.findViewById(R.id.recycler_view);

        // Publishes this view's search widgets through static HDSupport fields so other code can
        // reach them.
        HDSupport.layoutContact = true;
        HDSupport.edt_searchContact = layoutView.findViewById(R.id.edt_search_contact);
        HDSupport.searchView = layoutView.findViewById(R.id.searchView);
        clearSearchLayout = layoutView.findViewById(R.id.linear_clearSearch);

        // Opens this app's system details screen, where the user can grant the contact permissions
        // by hand.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);

            }
        });

        // Returning false lets the field's normal touch handling, such as focus and the keyboard,
        // continue after the cursor is shown.
        HDSupport.edt_searchContact.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                HDSupport.edt_searchContact.setCursorVisible(true);
                return false;
            }
        });

        HDSupport.edt_searchContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs on every keystroke. The clear button shows only while there is text, and the
            // list is refiltered with the full current text.
            @Override
            public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearSearchLayout.setVisibility(View.VISIBLE);
                } else {
                    clearSearchLayout.setVisibility(View.GONE);
                }
                Home.contactFragment = true;
                // horizontalAdapter is null until a load produces entries, so the exception from
                // that call is ignored while the list is empty.
                try {
                    horizontalAdapter.filter("" + s);
                } catch (Exception e) {

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Acts only when the field has text. setText("") also fires onTextChanged, so the adapter
        // is filtered with "" twice and the full list is restored.
        clearSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (HDSupport.edt_searchContact.length() > 0) {
                        HDSupport.edt_searchContact.setText("");
                        horizontalAdapter.filter("");
                        hideSoftKeyboard();
                    }

                } catch (Exception e) {

                }


            }
        });

        return layoutView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only grantResults[0] is checked, which is WRITE_CONTACTS because it comes first in both
     * request arrays. Below Android M, a denial causes nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:

                if (grantResults.length > 0) {
                    permissionGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    if (permissionGranted) {
                        // Starts the same loader id 1 that onCreateView uses, so the list fills
                        // without rebuilding the view.
                        getActivity().getSupportLoaderManager().initLoader(1, null, this);
                    } else {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                            // A true rationale means the system will show the prompt again, so
                            // this dialog re-requests. Otherwise the prompt will not appear, and
                            // the dialog sends the user to settings.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {

                                // The permission_infoalert layout must contain the body and
                                // submit_butn ids, because both views are used without null
                                // checks.
                                final Dialog dialog = new Dialog(getContext());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.permission_infoalert);
                                TextView body = (TextView) dialog.findViewById(R.id.body);
                                Button yesBtn = (Button) dialog.findViewById(R.id.submit_butn);

                                body.setText(getResources().getString(R.string.PermissionDes));

                                yesBtn.setText(getResources().getString(R.string.ok));

                                yesBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // Requesting through the fragment brings the result
                                            // back to this method, which starts this branching
                                            // again.
                                            requestPermissions(
                                                    new String[]{Manifest.permission.WRITE_CONTACTS,
                                                            Manifest.permission.READ_CONTACTS},
                                                    PERMISSION_REQUEST_CODE);
                                        }


                                    }

                                });
                                dialog.show();

                            } else {

                                final Dialog dialog = new Dialog(getContext());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.permission_infoalert);
                                TextView body = (TextView) dialog.findViewById(R.id.body);
                                Button yesBtn = (Button) dialog.findViewById(R.id.submit_butn);

                                body.setText(getResources().getString(R.string.PermissionDes));

                                yesBtn.setText(getResources().getString(R.string.settings_capital));
                                yesBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        dialog.dismiss();
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // fromParts gives the same package:<name> URI that the
                                        // placeholder's settings button builds with Uri.parse.
                                        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                                        intent.setData(uri);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getActivity().grantUriPermission(getActivity().getCallingPackage(), uri,
                                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        getContext().startActivity(intent);


                                    }

                                });

                                dialog.show();

                            }

                        }
                    }


                }
                break;
        }
    }

    @Override
    public void onResume() {
        // Set before super.onResume so instance() returns this fragment from here on. The keyboard
        // is then hidden for any focused view.
        instance = this;
        super.onResume();

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, @NonNull Cursor c) {
        Uri photoUri;
        String phone,id;

        ContactDetails contactsDetails;
        Home.contactDetailsArrayList.clear();

        while (c.moveToNext()) {
            String name = c.getString(c.getColumnIndex(displayNameColumn));
            phone = c.getString(c.getColumnIndex(phoneColumn));
            String photoId = c.getString(c.getColumnIndex(photoUriColumn));
            id = c.getString(c.getColumnIndex(idColumn));
            // Reset for each row so that one row's photo is never carried over to the next row
            // that has none.
            photoUri = null;

            if (photoId != null) {
                try {
                    photoUri = Uri.parse(photoId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Rows whose number is empty are skipped. Worked example: numbers 555, 555, 777 give
            // two entries, and 555, 777, 555 give three, because only adjacent repeats are
            // dropped.
            if (!phone.equals("")) {
                if (!phone.equals(lastPhone)) {
                    contactsDetails = new ContactDetails();
                    contactsDetails.setName(name);
                    contactsDetails.setPhone(phone);
                    contactsDetails.setId(id);
                    contactsDetails.setCheckedBox(false);
                    contactsDetails.setContactImageUrl(photoUri);
                    Home.contactDetailsArrayList.add(contactsDetails);
                }
            }
            // Updated even for empty numbers, so numbers 555, "", 555 give two entries.
            lastPhone = phone;
        }
        // With no entries, the RecyclerView and horizontalAdapter keep whatever they held before.
        if (Home.contactDetailsArrayList.size() != 0) {
            // The adapter gets the same list object as Home.contactDetailsArrayList, so filtering
            // also changes the shared list.
            horizontalAdapter = new HorizontalAdapter(Home.contactDetailsArrayList);

            LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

            recyclerView.setLayoutManager(llm);

            recyclerView.setHasFixedSize(true);
            // Keeps up to 20 off-screen rows bound, so scrolling back does not rebind them.
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            recyclerView.setAdapter(horizontalAdapter);

        }
        // Destroying the loader after one delivery stops contact changes from re-delivering
        // results; a later initLoader(1) starts a fresh query.
        getActivity().getSupportLoaderManager().destroyLoader(1);


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public boolean onBackPressed() {
        return false;
    }

    @SuppressLint("Range")
    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {
        public List<ContactDetails> _data;
        public ArrayList<ContactDetails> arraylist;


        public HorizontalAdapter(List<ContactDetails> _data) {
            this._data = _data;

            this.arraylist = new ArrayList<ContactDetails>();
            this.arraylist.addAll(this._data);

        }

        /**
         * Lower-cases the query and each name with the default locale and keeps names that contain
         * the query. For example, "an" keeps "Ann" and "Joanna" but not "Bob"; an empty query
         * restores every entry.
         */
        public void filter(String text) {
            text = text.toLowerCase(Locale.getDefault());
            _data.clear();
            if (text.length() == 0) {
                _data.addAll(arraylist);
            } else {
                for (ContactDetails wp : arraylist) {
                    if (wp.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                        _data.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return _data.size();
        }


        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

            // Row views are recycled, so each bind starts collapsed; without this, an expanded
            // panel would reappear on another contact's row.
            holder.contactListLayout.setVisibility(View.GONE);

            final ContactDetails details = this._data.get(position);

            // A contact whose name equals its number is labelled "Unnamed".
            if (details.getName().equals(details.getPhone())) {
                holder.txtView.setText("Unnamed");
            } else {
                holder.txtView.setText(details.getName());

            }
            holder.txt_number.setText(details.getPhone());

            holder.mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));

            // Tapping the expanded panel opens a full-screen edit dialog filled in with this
            // entry's name, photo and number.
            holder.contactListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_edit_contact);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R
                                .color.colorStatus));
                    }

                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R
                            .drawable.dialog_bg));
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    ImageView avatarImage = (ImageView) dialog.findViewById(R.id.image_avatar);
                    TextView name = (TextView) dialog.findViewById(R.id.text_name);
                    EditText edittextPhone = (EditText) dialog.findViewById(R.id.edittext_phonrNumber);
                    LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
                    LinearLayout okLayout = (LinearLayout) dialog.findViewById(R.id.layout_Ok);

                    // Picasso falls back to the default avatar if the photo URI fails to load.
                    if (details.getContactImageUrl() != null) {
                        Picasso.with(getContext()).load(details.getContactImageUrl()).error(R
                                .drawable.contact_avatar).into(avatarImage);
                    } else {
                        avatarImage.setImageResource(R.drawable.contact_avatar);
                    }

                    name.setText(details.getName());
                    edittextPhone.setText(details.getPhone());

                    cancelLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    okLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Blank or whitespace-only input only closes the dialog, leaving the
                            // contact unchanged.
                            if(edittextPhone.getText().toString().trim().length()>0) {
                                // Matches the contact's phone data rows that hold this entry's number, so its other
                                // numbers stay.
                                String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";
                                // Worked example: for id 42 and number "555 1234", only contact
                                // 42's phone rows whose stored number is exactly "555 1234" are
                                // updated.
                                String[] params = new String[]{details.getId(), ContactsContract.CommonDataKinds.Phone
                                        .CONTENT_ITEM_TYPE, details.getPhone()};

                                try {
                                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                                    ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                            .withSelection(where, params)
                                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, edittextPhone.getText()
                                                    .toString().trim())
                                            .build());
                                    // A failed batch is logged and leaves the row as it was.
                                    getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY,
                                            ops);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }

                                // The model and row get the trimmed value the provider got.
                                details.setPhone(edittextPhone.getText().toString().trim());
                                holder.txt_number.setText(details.getPhone());
                                // After a save the row collapses and the keyboard is hidden,
                                // matching the state after a fresh bind.
                                holder.contactListLayout.setVisibility(View.GONE);
                                View view1 = getActivity().getCurrentFocus();
                                if (view1 != null) {
                                    InputMethodManager imm = (InputMethodManager) getActivity()
                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                                }
                            }
                        }
                    });
                    dialog.show();
                }
            });

            // An OutOfMemoryError raised while starting the image load falls back to the default
            // avatar drawable.
            try {
                if (details.getContactImageUrl() != null) {
                    Picasso.with(getContext()).load(details.getContactImageUrl()).into(holder.avatarImage);
                } else {

                    // Cycles through materialColors by position, for example position 7 uses index
                    // 7 % 6 = 1.
                    int materialColor = materialColors.get(position % materialColors.size());
                    Picasso.with(getContext()).load(materialColor).into(holder.avatarImage);

                }
            } catch (OutOfMemoryError e) {
                holder.avatarImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.contact_avatar));
                e.printStackTrace();
            }

            holder.expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Rows whose number is "111" or whose name equals the fixed support label
                    // never expand; every other row toggles its panel.
                    if (!holder.txt_number.getText().toString().equalsIgnoreCase("111") && !holder.txtView.getText().toString().equalsIgnoreCase("Calsatra Support")) {
                        if (holder.contactListLayout.getVisibility() == View.GONE) {

                            holder.contactListLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.contactListLayout.setVisibility(View.GONE);

                        }

                    }
                }
            });

            holder.callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Calls only when connected. Both call-origin flags are cleared before Home
                    // receives the number, the name and the photo URI string, which is empty when
                    // there is no photo.
                    if (new InternetConnection(getContext()).isConnectingToInternet()) {
                        Home.callFromHome = false;
                        HDSupport.callfromDialerFragment = false;

                        String contactImguRi;
                        if (_data.get(position).getContactImageUrl() == null) {
                            contactImguRi = "";
                        } else {
                            contactImguRi = _data.get(position).getContactImageUrl().toString();
                        }
                        Home.instance().setAddresGoToDialerAndCall(_data.get(position).getPhone(), _data.get(position).getName(), contactImguRi);

                    } else {
                        new CustomDisplay(getContext(), getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                }

            });

        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView attaches row views itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_contact, parent, false);

            return new MyViewHolder(view);
        }

        /**
         * Looks up each row's child views once per inflated view, so binding does not search the
         * view tree again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView txtView;
            public TextView txt_number;
            public ImageView avatarImage;
            public LinearLayout contactListLayout;
            public RelativeLayout expandView;
            public RelativeLayout callView;
            public RelativeLayout mainLayout;

            public MyViewHolder(@NonNull View view) {
                super(view);
                txtView = (TextView) view.findViewById(R.id.name);
                txt_number = (TextView) view.findViewById(R.id.no);
                avatarImage = (ImageView) view.findViewById(R.id.pic);
                contactListLayout = (LinearLayout) view.findViewById(R.id.contact_list);
                expandView = (RelativeLayout) view.findViewById(R.id.layoutExpandView);
                callView = (RelativeLayout) view.findViewById(R.id.layoutCallView);
                mainLayout = (RelativeLayout) view.findViewById(R.id.realtiveLayout_Mainid);

            }
        }
    }
}
