package jp.co.velbemex.android.mimamopli.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoCallLog;
import jp.co.velbemex.android.mimamopli.host.AppHost;
import jp.co.velbemex.android.mimamopli.mapsbase.MenuUser;
import jp.co.velbemex.android.mimamopli.screen.fragment.FragmentMaps;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_S2_5_11;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_S2_5_14;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Member detail (Fragment_S2_5_11), the own profile (S2_5_3 edit mode), log out, delete account,
 * and adding a member (S2_5_12, S2_5_13, Fragment_S2_5_14), from the app's start.
 * LEGACY graphics: the native one cannot decode an image file here (it needs java.io opened).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MemberJobTest {

    /** The phone's contacts and call log, as their providers answer the app's queries. */
    public static class PhoneBook extends ContentProvider {
        /** id, display name, phonetic name, given name, family name, email, phone number; 佐藤 has a photo. */
        static final String[][] CONTACTS = {
                { "11", "佐藤 花子", "さとう はなこ", "花子", "佐藤", "hanako@example.com", "0312345678" },
                { "12", "鈴木 一郎", "すずき いちろう", "一郎", "鈴木", "ichiro@example.com", "09011112222" },
        };

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> path = uri.getPathSegments();
            // The same class serves both authorities (see setUp), so the call log is told apart by
            // authority before any path checks.
            if (uri.getAuthority().equals(CallLog.AUTHORITY)) {
                MatrixCursor calls = new MatrixCursor(new String[] { CallLog.Calls._ID, CallLog.Calls.CACHED_NAME,
                        CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION });
                calls.addRow(new Object[] { 1, "鈴木 一郎", "09011112222", CallLog.Calls.INCOMING_TYPE, 1700000000000L, 30 });
                // A number with no cached name and no matching contact, to show an unknown caller.
                calls.addRow(new Object[] { 2, null, "0120000000", CallLog.Calls.MISSED_TYPE, 1700000100000L, 0 });
                return calls;
            }
            // A bare "contacts" path lists every contact, and each claims a phone number so the
            // app will ask for its details.
            if (path.size() == 1 && path.get(0).equals("contacts")) {
                MatrixCursor all = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHONETIC_NAME,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER });
                for (String[] c : CONTACTS) {
                    all.addRow(new Object[] { c[0], c[1], c[2], "1" });
                }
                return all;
            }
            // Every other query names one contact: by number, in the path, or as the first argument.
            String key = path.get(0).equals("contacts") || path.get(0).equals("phone_lookup") ? path.get(1) : args[0];
            // Only the first contact's id or number selects it. Any other key, including an
            // unknown call-log number, answers as the second contact.
            String[] c = CONTACTS[0][0].equals(key) || CONTACTS[0][6].equals(key) ? CONTACTS[0] : CONTACTS[1];
            if (path.get(0).equals("phone_lookup")) {
                return row(new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID }, c[1], c[0]);
            } else if (path.get(0).equals("contacts") && path.size() == 3 && path.get(2).equals("photo")) {
                // Any contact's photo path returns the same 200 px PNG, encoded anew on each
                // query.
                return row(new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, (Object) png(0xffcc3300));
            } else if (path.get(0).equals("contacts")) {
                return row(new String[] { ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME }, c[3], c[4]);
            } else if (path.size() == 1) {
                // The photo rows (data with the photo mime type): only 佐藤 has one.
                MatrixCursor photos = new MatrixCursor(new String[] { ContactsContract.Data._ID });
                // Identity comparison works because c is always one of the CONTACTS rows itself.
                if (c == CONTACTS[0]) {
                    photos.addRow(new Object[] { 1 });
                }
                return photos;
            } else if (path.get(1).equals("emails")) {
                return row(new String[] { ContactsContract.CommonDataKinds.Email.DATA }, c[5]);
            }
            // Whatever is left (phone data) answers with the contact's number as a mobile.
            return row(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE }, c[6], ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }

        /**
         * Builds a one-row cursor; values must be given in the same order and number as columns.
         */
        private static Cursor row(String[] columns, Object... values) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(values);
            return cursor;
        }

        /**
         * The app only reads. Writes are ignored and report that nothing changed.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Both providers must be registered before any screen starts, since the add-member screens
        // query them when they load.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneBook.class, CallLog.AUTHORITY);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A 200 px square PNG of one colour. */
    static byte[] png(int color) {
        // 200 × 200 px. For PNG the quality of 100 is ignored because the format is lossless.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The top screen after the start, with the unpaid family's licence alert put aside. */
    private S2_5_8_Activity startTop() {
        S2_5_8_Activity top = (S2_5_8_Activity) host.start();
        // Waits up to 10000 ms for the alert, then dismisses it so later taps reach the screen
        // beneath.
        assertTrue(AppHost.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return top;
    }

    /** Taps the member of this name in the sliding menu. */
    private static void pickMember(S2_5_8_Activity top, String fullName) {
        ListView users = top.getMimamoMenuSliding().getMimamoListViewUsers();
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            if (((MenuUser) users.getAdapter().getItem(i)).getUser().getFullName().equals(fullName)) {
                // settle(300) lets the detail fragment replace the large frame before the caller
                // inspects it.
                users.performItemClick(null, i, i);
                AppHost.settle(300);
                return;
            }
        }
        // The missing name is the failure message.
        throw new AssertionError(fullName);
    }

    private static Bitmap avatar(Activity screen) {
        // Assumes the avatar is a BitmapDrawable; any other drawable fails with a
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.avatar_s11)).getDrawable()).getBitmap();
    }

    /** Picks a picture in the gallery that the screen opened. */
    private static void pickPicture(Activity screen) throws Exception {
        // The file must exist before the result is delivered, because the screen reads it as soon
        // as it receives the file: URI.
        File file = new File(screen.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(0xff3366cc));
        }
        // getNext removes the gallery intent from the queue, so each pick consumes exactly one
        // started activity.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private JSONObject member(String email) throws Exception {
        // Uses the group of the current session. It fails once the session is cleared, which is
        // why the delete test reads the group id first.
        return member(MimamoApplication.gets("GROUP_ID"), email);
    }

    private JSONObject member(String groupId, String email) throws Exception {
        // Asks the fake server directly, bypassing the UI. Returns null when no member has this
        // email, and the delete test relies on that.
        JSONArray list = new JSONObject(host.server.call("get_list_user_from_family", new JSONObject()
                .put("group_id", groupId).toString()))
                .getJSONObject("result_detail").getJSONArray("list_user");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("email").equals(email)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void memberDetailShowsTheMembersDataAndRefreshedPosition() throws Exception {
        List<String> ids = host.signIn(2);
        // The position is stored before start so the detail shows it at once: 35.68123 shows as
        // "35.6812°" and 139.76712 as "139.7671°", four decimals.
        host.server.call("require_registration_area_history", new JSONObject().put("user_id", ids.get(1))
                .put("latitude", 35.68123).put("longitude", 139.76712).toString());
        S2_5_8_Activity top = startTop();

        pickMember(top, "山田 家族1");
        assertTrue(top.getSupportFragmentManager().findFragmentById(R.id.idLargeFrame) instanceof Fragment_S2_5_11);
        List<String> texts = AppHost.visibleTexts(top);
        assertTrue(texts.toString(), texts.contains("member1@example.com") && texts.contains("35.6812°")
                && texts.contains("139.7671°"));
        // The edit button appears only on the user's own detail.
        assertEquals(View.GONE, top.findViewById(R.id.edit_s11_to_s3).getVisibility());

        host.server.call("require_registration_area_history", new JSONObject().put("user_id", ids.get(1))
                .put("latitude", 35.71234).put("longitude", 139.81234).toString());
        // Refresh must fetch the new position: 35.71234 shows as "35.7123°".
        top.findViewById(R.id.refresh_s11).performClick();
        assertTrue(AppHost.settleUntil(() -> AppHost.visibleTexts(top).contains("35.7123°"), 10000));
        top.findViewById(R.id.come_here_s11).performClick();
        AppHost.settle(300);
        assertTrue(top.getSupportFragmentManager().findFragmentById(R.id.idLargeFrame) instanceof FragmentMaps);
    }

    @Test
    public void editOwnProfileSavesItAndShowsTheNewAvatarOnlyOnOwnDetail() throws Exception {
        host.signIn(1);
        S2_5_8_Activity top = startTop();
        pickMember(top, "山田 太郎");
        top.findViewById(R.id.edit_s11_to_s3).performClick();
        // peek leaves the intent queued; receiveResult below needs this same intent to deliver the
        // profile's result.
        Intent edit = shadowOf(top).peekNextStartedActivityForResult().intent;
        assertEquals(S2_5_3_Activity.class.getName(), edit.getComponent().getClassName());

        // The profile screen is built apart from the top screen, so the top is paused here and
        // resumed after the result, as on a real return.
        new Instrumentation().callActivityOnPause(top);
        Activity profile = Robolectric.buildActivity(S2_5_3_Activity.class, edit).setup().get();
        // Edit mode fills in the stored password.
        assertEquals("password1", ((EditText) profile.findViewById(R.id.editTextPassword1)).getText().toString());
        ((EditText) profile.findViewById(R.id.edtFirstName)).setText("太");
        profile.findViewById(R.id.txtChangeAvatar).performClick();
        pickPicture(profile);
        // btnRegister1 checks the form and moves to the confirmation step; btnRegister2 sends it.
        profile.findViewById(R.id.btnRegister1).performClick();
        profile.findViewById(R.id.btnRegister2).performClick();
        assertTrue(AppHost.settleUntil(profile::isFinishing, 10000));
        JSONObject saved = member("taro@example.com");
        assertEquals("太", saved.getString("first_name"));
        assertFalse(saved.getString("image").isEmpty());

        shadowOf(top).receiveResult(edit, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        new Instrumentation().callActivityOnResume(top);
        AppHost.settle(300);
        // The full name now uses the new first name "太".
        assertTrue(AppHost.visibleTexts(top).contains("山田 太"));
        // 152 px is the width the detail shows for the newly picked picture; the source PNG is 200
        // px.
        assertEquals(152, avatar(top).getWidth());

        // Another member's detail keeps that member's avatar when the screen comes back.
        pickMember(top, "山田 家族1");
        new Instrumentation().callActivityOnPause(top);
        new Instrumentation().callActivityOnResume(top);
        AppHost.settle(300);
        // Resuming on another member's detail must not swap in the user's new avatar.
        assertNotEquals(152, avatar(top).getWidth());
    }

    /** Taps a row of the settings list (Fragment_S2_5_18) and says yes in its dialog. */
    private static void confirmSetting(S2_5_8_Activity top, int title) {
        ListView menu = top.getMimamoMenuSliding().getMimamoListViewMenu();
        // FRAGMENT_S18 is the menu position of the settings row.
        menu.performItemClick(null, S2_5_8_Activity.FRAGMENT_S18, 0);
        AppHost.settle(300);
        ListView settings = (ListView) top.findViewById(R.id.s18_setting);
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            if (settings.getAdapter().getItem(i).toString().equals(top.getString(title))) {
                settings.performItemClick(null, i, i);
            }
        }
        // In these dialogs the negative button is the confirming one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void logOutEndsTheSessionAndTheStartOpensTheTutorial() throws Exception {
        List<String> ids = host.signIn(1);
        S2_5_8_Activity top = startTop();
        confirmSetting(top, R.string.s2_5_18_logout);

        // An empty USER_ID marks the end of the session on the device.
        assertTrue(AppHost.settleUntil(() -> MimamoApplication.gets("USER_ID").isEmpty(), 10000));
        // The server must also show the user as logged out, with confirm_user 0.
        assertEquals(0, new JSONObject(host.server.call("confirm_status", new JSONObject().put("user_id", ids.get(0))
                .toString())).getJSONObject("result_detail").getInt("confirm_user"));
        assertTrue(host.follow(top) instanceof S2_5_2_Activity);
        // A fresh start after log out also opens the tutorial, not the terms.
        assertTrue(host.start() instanceof S2_5_2_Activity);
    }

    @Test
    public void deleteAccountRemovesItFromTheFamilyAndOpensTheTutorial() throws Exception {
        host.signIn(1);
        // Read before the delete, which clears the session's group id.
        String groupId = MimamoApplication.gets("GROUP_ID");
        S2_5_8_Activity top = startTop();
        confirmSetting(top, R.string.s2_5_18_remove_account);

        assertTrue(AppHost.settleUntil(() -> MimamoApplication.gets("USER_ID").isEmpty(), 10000));
        assertEquals(null, member(groupId, "taro@example.com"));
        // Only the deleted user leaves; the rest of the family remains.
        assertTrue(member(groupId, "member1@example.com") != null);
        assertTrue(host.follow(top) instanceof S2_5_2_Activity);
    }

    /** Opens S2_5_12 with an add button of the top screen and waits for both lists. */
    private Activity openAddMember(S2_5_8_Activity top, View add) {
        add.performClick();
        Activity pick = host.follow(top);
        assertTrue(pick instanceof S2_5_12_Activity);
        // Both lists fill from the providers in the background; picking before both adapters are
        // set would find an empty list.
        assertTrue(AppHost.settleUntil(() -> ((ListView) pick.findViewById(R.id.list_contact)).getAdapter() != null
                && ((ListView) pick.findViewById(R.id.list_call_history)).getAdapter() != null, 10000));
        return pick;
    }

    @Test
    public void addAMemberFromAContactListsTheMemberOnTheTopScreen() throws Exception {
        host.signIn(2);
        S2_5_8_Activity top = startTop();
        // The sliding menu's add button; the other tests use the top bar's btnRight, so both entry
        // points are covered.
        Activity pick = openAddMember(top, top.getMimamoMenuSliding().getView().findViewById(R.id.bt_add_group));

        ((ListView) pick.findViewById(R.id.list_contact)).performItemClick(null, 0, 0);
        Activity form = host.follow(pick);
        assertTrue(form instanceof S2_5_13_Activity);
        assertEquals("hanako@example.com", ((EditText) form.findViewById(R.id.editTextEmail)).getText().toString());
        form.findViewById(R.id.btnRegister1).performClick();
        form.findViewById(R.id.btnRegister2).performClick();
        assertTrue(AppHost.settleUntil(form::isFinishing, 10000));

        S2_5_8_Activity back = (S2_5_8_Activity) host.follow(form);
        assertTrue(back.getSupportFragmentManager().findFragmentById(R.id.idLargeFrame) instanceof Fragment_S2_5_14);
        // The menu's user list must grow to include the added member.
        assertTrue(AppHost.settleUntil(() -> back.getMimamoMenuSliding().getMimamoAdapterUser().getCount() == 4, 10000));
        back.getSlidingMenu().showMenu();
        assertTrue(AppHost.visibleTexts(back).contains("佐藤 花子"));
        // The contact's photo went up with the registration.
        JSONObject added = member("hanako@example.com");
        // A member added this way is marked as invited.
        assertEquals(1, added.getInt("is_invite"));
        assertFalse(added.getString("image").isEmpty());
        // OK on the completion fragment leads back to the picker to add another member.
        back.findViewById(R.id.btnOk).performClick();
        assertTrue(host.follow(back) instanceof S2_5_12_Activity);
    }

    @Test
    public void aCallLogNumberFillsTheFormFromItsContactAndAPickedPhotoGoesUp() throws Exception {
        host.signIn(1);
        S2_5_8_Activity top = startTop();
        Activity pick = openAddMember(top, top.findViewById(R.id.btnRight));

        ListView calls = (ListView) pick.findViewById(R.id.list_call_history);
        // Item 1 of the call history is the second contact's number; picking it must look up that
        // contact to fill the form.
        assertEquals("09011112222", ((MimamoCallLog) calls.getAdapter().getItem(1)).getPhoneNumber());
        calls.performItemClick(null, 1, 1);
        Activity form = host.follow(pick);
        assertEquals("鈴木", ((EditText) form.findViewById(R.id.edtLastName)).getText().toString());
        assertEquals("ichiro@example.com", ((EditText) form.findViewById(R.id.editTextEmail)).getText().toString());
        form.findViewById(R.id.txtChangeAvatar1).performClick();
        pickPicture(form);
        form.findViewById(R.id.btnRegister1).performClick();
        form.findViewById(R.id.btnRegister2).performClick();
        assertTrue(AppHost.settleUntil(form::isFinishing, 10000));
        assertFalse(member("ichiro@example.com").getString("image").isEmpty());
    }

    @Test
    public void searchNarrowsTheContactsAndInviteOpensAnEmptyFormThatAsksForTheName() throws Exception {
        host.signIn(1);
        S2_5_8_Activity top = startTop();
        Activity pick = openAddMember(top, top.findViewById(R.id.btnRight));

        ((EditText) pick.findViewById(R.id.search_contact)).setText("鈴");
        ListView contacts = (ListView) pick.findViewById(R.id.list_contact);
        // Typing one character of a family name narrows the two contacts to one.
        assertEquals(1, contacts.getAdapter().getCount());
        pick.findViewById(R.id.s2_5_12_invite).performClick();
        Activity form = host.follow(pick);
        assertEquals("", ((EditText) form.findViewById(R.id.edtLastName)).getText().toString());
        form.findViewById(R.id.btnRegister1).performClick();
        // With no name the form stays on its first step and does not go on to confirmation.
        assertEquals(View.VISIBLE, form.findViewById(R.id.s2_5_13_1).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.s2_5_13_2).getVisibility());
    }

    @Test
    public void anAddressAlreadyRegisteredIsRefusedWithTheServersMessage() throws Exception {
        host.signIn(1);
        S2_5_8_Activity top = startTop();
        Activity pick = openAddMember(top, top.findViewById(R.id.btnRight));
        pick.findViewById(R.id.s2_5_12_invite).performClick();
        Activity form = host.follow(pick);

        ((EditText) form.findViewById(R.id.edtLastName)).setText("山田");
        ((EditText) form.findViewById(R.id.edtFirstName)).setText("二重");
        ((EditText) form.findViewById(R.id.editTextEmail)).setText("member1@example.com");
        form.findViewById(R.id.btnRegister1).performClick();
        form.findViewById(R.id.btnRegister2).performClick();
        // A duplicate email is refused with the server's own message in a dialog, and the form
        // stays open.
        assertTrue(AppHost.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "このメールアドレスは既に登録されています。".equals(String.valueOf(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aPictureChosenForAContactWithAPhotoStaysWhenTheFormComesBack() throws Exception {
        host.signIn(1);
        S2_5_8_Activity top = startTop();
        Activity pick = openAddMember(top, top.findViewById(R.id.btnRight));
        ((ListView) pick.findViewById(R.id.list_contact)).performItemClick(null, 0, 0);
        Activity form = host.follow(pick);
        ImageView avatar = (ImageView) form.findViewById(R.id.imageAvatar);
        form.findViewById(R.id.txtChangeAvatar1).performClick();
        // The form's own controller drives pause and resume, so the lifecycle runs as when the
        // gallery covers the form.
        org.robolectric.android.controller.ActivityController<?> screen =
                org.robolectric.util.ReflectionHelpers.getField(shadowOf(form), "controller");
        screen.pause();
        pickPicture(form);
        android.graphics.drawable.Drawable picked = avatar.getDrawable();
        screen.resume();
        // After resume the picked picture must still be shown, not the contact's photo reloaded
        // over it.
        assertTrue(picked == avatar.getDrawable());
    }

    @Test
    public void aPositionAnsweredAfterTheDetailWasLeftKeepsTheMapOpen() throws Exception {
        List<String> ids = host.signIn(1);
        host.server.call("require_registration_area_history", new JSONObject().put("user_id", ids.get(1))
                .put("latitude", 35.68123).put("longitude", 139.76712).toString());
        S2_5_8_Activity top = startTop();
        pickMember(top, "山田 家族1");
        View refresh = top.findViewById(R.id.refresh_s11);
        refresh.performClick();
        top.findViewById(R.id.come_here_s11).performClick();
        // The map must replace the detail before the refresh answer arrives.
        top.getSupportFragmentManager().executePendingTransactions();

        // Refresh becomes clickable again once the answer arrives; that late answer must not take
        // the screen away from the map.
        assertTrue(AppHost.settleUntil(refresh::isClickable, 10000));
        assertTrue(top.getSupportFragmentManager().findFragmentById(R.id.idLargeFrame) instanceof FragmentMaps);
    }
}
