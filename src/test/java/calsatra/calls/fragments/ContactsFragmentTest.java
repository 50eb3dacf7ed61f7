package calsatra.calls.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import calsatra.calls.AppTestSupport;
import calsatra.calls.R;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.ui.calling.CallingScreen;
import calsatra.calls.ui.home.Home;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    /** The phone's contacts provider, which the host supplies: one table of phone data rows. */
    public static class ContactsProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) opens an in-memory database, so every provider instance
            // starts empty.
            db = SQLiteDatabase.create(null);
            // The mimetype column defaults to the phone item type, so every inserted row counts as
            // a phone number without the test setting it.
            db.execSQL("CREATE TABLE data (contact_id TEXT, display_name TEXT, data1 TEXT, photo_thumb_uri TEXT,"
                    + " mimetype TEXT DEFAULT '" + Phone.CONTENT_ITEM_TYPE + "')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The URI is ignored: Data.CONTENT_URI and Phone.CONTENT_URI both read and write the
            // same single table.
            return db.query("data", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the URI it was given, not a URI for the new row.
            db.insert("data", null, values);
            return uri;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("data", values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("data", selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return Phone.CONTENT_ITEM_TYPE;
        }
    }

    Home home;
    ContactsFragment_new fragment;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        AppTestSupport.signIn("447911123456", 5);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // alice has her number twice (one entry), names sort case-insensitively
        add("2", "Bob", "07700 900002");
        // Contact 1 gets the same number twice, which must collapse into one list entry; contact
        // 2's number contains a space, which the call test expects to be removed.
        add("1", "alice", "07700900001");
        add("1", "alice", "07700900001");
        add("3", "Calsatra Support", "111");
    }

    @After
    public void tearDown() {
        AppTestSupport.stopAll();
    }

    private void add(String id, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.CONTACT_ID, id);
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /** the contact's numbers, comma-separated in the order they were added */
    private String numbers(String id) {
        // Filters on contact id only, so every phone row of that contact is returned, in insertion
        // order; for contact 2 in the edit test this gives "07700 900002,07700900003". The cursor
        // is closed by try-with-resources.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI, null,
                Phone.CONTACT_ID + " = ?", new String[]{id}, null)) {
            String numbers = "";
            while (c.moveToNext()) {
                numbers += (numbers.isEmpty() ? "" : ",") + c.getString(c.getColumnIndex(Phone.NUMBER));
            }
            return numbers;
        }
    }

    private void openTab(String... granted) throws Exception {
        // Grants only what is passed; openTab() with no arguments leaves READ_CONTACTS and
        // WRITE_CONTACTS denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        home = Robolectric.buildActivity(Home.class).setup().get();
        // Switches to the contacts tab without smooth scrolling; instance is read only after
        // setup, once the fragment exists.
        home.viewPager.setCurrentItem(0, false);
        fragment = ContactsFragment_new.instance;
    }

    private void waitForRows(final int count) throws Exception {
        // Also requires a bound view holder at the last position, so that row() never returns null
        // for positions up to count - 1.
        AppTestSupport.waitFor(() -> fragment.recyclerView.getAdapter() != null
                && fragment.recyclerView.getAdapter().getItemCount() == count
                && fragment.recyclerView.findViewHolderForAdapterPosition(count - 1) != null);
    }

    private ContactsFragment_new.HorizontalAdapter.MyViewHolder row(int position) {
        return (ContactsFragment_new.HorizontalAdapter.MyViewHolder)
                fragment.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listsEveryContactByNameAndFilters() throws Exception {
        openTab(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Three rows from four inserted: the duplicate row collapses, and names sort ignoring
        // case, so the lowercase name comes before "Bob".
        waitForRows(3);
        assertEquals("alice", row(0).txtView.getText().toString());
        assertEquals("Bob", row(1).txtView.getText().toString());
        assertEquals("111", row(2).txt_number.getText().toString());

        // The search ignores case: "BO" leaves only contact 2's row.
        HDSupport.edt_searchContact.setText("BO");
        waitForRows(1);
        assertEquals("07700 900002", row(0).txt_number.getText().toString());
        fragment.clearSearchLayout.performClick();
        waitForRows(3);

        // Switching to tab 1 must empty the search field, and the list goes back to all three
        // rows.
        HDSupport.edt_searchContact.setText("al");
        home.viewPager.setCurrentItem(1, false);
        waitForRows(3);
        assertEquals("", HDSupport.edt_searchContact.getText().toString());
    }

    @Test
    public void withoutPermissionShowsSettingsUntilGranted() throws Exception {
        openTab();
        // Without contacts permission the fragment shows noContactsLayout, and its settings button
        // opens the app's details using a package: URI.
        assertEquals(View.VISIBLE, fragment.noContactsLayout.getVisibility());
        fragment.settingsButton.performClick();
        assertEquals("package:calsatra.calls", AppTestSupport.nextStarted().getData().toString());

        openTab(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Delivers a granted result under the fragment's own request code to the newly built
        // fragment, after which it loads the contacts.
        fragment.onRequestPermissionsResult(ContactsFragment_new.PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.WRITE_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForRows(3);
    }

    @Test
    public void editWritesTheNewNumberAndBlankChangesNothing() throws Exception {
        // A second number for contact 2 is listed as its own row, giving four rows in total.
        add("2", "Bob", "07700900003"); // Bob's second number, its own entry
        openTab(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        waitForRows(4);
        row(3).expandView.performClick();
        // Expanding the last row leaves its edit layout hidden, while expanding row 1 below shows
        // it.
        assertEquals(View.GONE, row(3).contactListLayout.getVisibility());

        row(1).expandView.performClick();
        assertEquals(View.VISIBLE, row(1).contactListLayout.getVisibility());
        row(1).contactListLayout.performClick();
        // A whitespace-only number is treated as blank: neither the stored numbers nor the shown
        // row change.
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.edittext_phonrNumber).setText("  ");
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_Ok).performClick();
        assertEquals("07700 900002,07700900003", numbers("2"));
        assertEquals("07700 900002", row(1).txt_number.getText().toString());

        row(1).contactListLayout.performClick();
        // A new number replaces only the first phone row of contact 2 (the one on row 1); the
        // contact's second number stays as it was.
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.edittext_phonrNumber).setText("447700900009");
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_Ok).performClick();
        assertEquals("447700900009,07700900003", numbers("2"));
        assertEquals("447700900009", row(1).txt_number.getText().toString());
    }

    @Test
    public void callIconOpensTheCallingScreen() throws Exception {
        openTab(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        waitForRows(3);
        // Drains every intent that Home started during setup, so awaitStarted returns the one
        // caused by the tap.
        while (AppTestSupport.nextStarted() != null) {
            // drops what Home started before the tap
        }
        row(1).callView.performClick();
        Intent next = AppTestSupport.awaitStarted();
        assertEquals(CallingScreen.class.getName(), next.getComponent().getClassName());
        // The space in the stored number "07700 900002" is removed in the extra passed to
        // CallingScreen.
        assertEquals("07700900002", next.getStringExtra("PhoneNumberofCalling"));
        assertEquals("Bob", next.getStringExtra("NameofCalling"));
    }
}
