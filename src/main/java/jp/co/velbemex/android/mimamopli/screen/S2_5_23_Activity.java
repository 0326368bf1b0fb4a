/*
 * Shows two panels, one for outgoing and one for incoming calls, each with an ON/OFF switch, a
 * count of exceptional contacts and a collapsible list of device contacts with per-contact
 * settings. Opening a list or flipping a switch starts a background task. The task either merges
 * the device contacts with the exceptional-contacts table or resets that direction's setting on
 * every contact to the switch value, then writes the result back, sorts it by kana order and hands
 * it to an adapter. Switch states are kept in MimamoApplication under "outgoing_fag" and
 * "incoming_flag", and the shown counts pass through a static field shared by both panels and both
 * tasks. Each panel's button or switch collapses the other panel first, and every button and
 * switch is disabled while a task runs.
 */
package jp.co.velbemex.android.mimamopli.screen;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.text.Collator;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.adapter.S2_5_23_Contact_Adapter;
import jp.co.velbemex.android.mimamopli.bean.MimamoExceptionalContact;
import jp.co.velbemex.android.mimamopli.calling.IncomingDetectService;
import jp.co.velbemex.android.mimamopli.calling.OutgoingDetectService;
import jp.co.velbemex.android.mimamopli.custom.holdheader.HoldHeadersListView;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.util.ContactUtils;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.widget.Switch;

public class S2_5_23_Activity extends BaseActivity {

    /**
     * Fields ending in 1 belong to the outgoing panel and those ending in 2 to the incoming panel;
     * both panels use the same child ids, so each view is looked up inside its own panel root.
     */
    private ImageButton btnShowContactList1, btnShowContactList2;
    private TextView totalExceptionalPhoneNumbe1, totalExceptionalPhoneNumbe2, txvBlockCallTitle1, txvBlockCallTitle2;
    /**
     * Filled by the background tasks off the UI thread and read in onPostExecute when the adapter
     * is built; the release methods clear them when a panel collapses.
     */
    private List<MimamoExceptionalContact> allContactList1, allContactList2;
    private HoldHeadersListView listContacts1, listContacts2;
    private ViewSwitcher viewSwitcherContact1, viewSwitcherContact2;
    private Switch switchBtnSettingOutgoing, switchBtnSettingIncoming;
    private View linearLayoutBlockOutgoing, linearLayoutBlocIncoming;

    /**
     * Null while its panel is collapsed; each finished task builds a new one.
     */
    private S2_5_23_Contact_Adapter myContactAdapter1, myContactAdapter2;

    // The total excption contact. Default = 0.
    private static int totalExceptionalNumber = 0;
    /**
     * Set to true just before getLatestSetting restores a saved ON state, so the switch listener
     * skips starting a task for that programmatic change; the listener sets it back to false after
     * every change, so later user changes start the task again.
     */
    private boolean outgoingSwitchFirstlyChangeState = false;
    private boolean incomingSwitchFirstlyChangeState = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_23));
        // This screen uses only the simple title bar, with help and menu hidden.
        getTopActionbar().getMimamoAbsSimple().setVisibility(View.VISIBLE);
        getTopActionbar().getMimamoTitleSimple().setText(R.string.s2_5_23_screen_title);
        getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
        getTopActionbar().getMimamoMenuSimple().setVisibility(View.GONE);

        // Both panels must be set up before getLatestSetting, which sets their switches and count
        // labels.
        initializeItemsForOutgoingCall();
        initializeItemsForIncomingCall();

        getLatestSetting();
        // Runs after getLatestSetting because, if restoring an ON switch fires a listener, that
        // listener collapses the other panel and may pin the incoming panel to the bottom; this
        // call puts both panels back in their stacked positions.
        setLayout2BelowLayout1();
    }

    /**
     * Initialize item for block outgoing call.
     */
    private void initializeItemsForOutgoingCall() {
        // Views are found under the panel root rather than the activity, because the incoming
        // panel reuses the same ids.
        linearLayoutBlockOutgoing = findViewById(R.id.linearLayoutBlockOutgoing);
        txvBlockCallTitle1 = (TextView) linearLayoutBlockOutgoing.findViewById(R.id.txvBlockCallTitle);
        txvBlockCallTitle1.setText(getString(R.string.s2_5_23_label_block_outgoing_call));

        totalExceptionalPhoneNumbe1 = (TextView) linearLayoutBlockOutgoing.findViewById(R.id.totalExceptionalPhoneNumber);
        // Shows whatever the shared static count currently holds; getLatestSetting replaces it
        // with the queried value.
        totalExceptionalPhoneNumbe1.setText(getString(R.string.s2_5_23_label_select_exceptional_phone_number, totalExceptionalNumber));

        switchBtnSettingOutgoing = (Switch) linearLayoutBlockOutgoing.findViewById(R.id.mainSwitchLock);
        switchBtnSettingOutgoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flipping the outgoing switch closes the incoming list and pins the incoming
                // panel to the bottom, so the outgoing list is bounded by the top bar and that
                // panel.
                collapseIncomingSettingList();
                setLayout1AlignBottomOfScreen();
                
                // Skipped when the change came from getLatestSetting restoring the saved state,
                // but the collapse and layout calls above still run.
                if (!outgoingSwitchFirstlyChangeState) {
                    // Expand the list.
                    if (viewSwitcherContact1.getVisibility() == View.GONE) {
                        viewSwitcherContact1.setVisibility(View.VISIBLE);
                        btnShowContactList1.setBackgroundResource(R.drawable.list_setting_open);
                    }

                    // Passes (true, isChecked): the first value marks a switch change, so the task
                    // stores the new state and resets every contact's outgoing setting instead of
                    // just reloading.
                    new SettingOutgoingContactList().execute(true, isChecked);
                }

                // Back the default state.
                outgoingSwitchFirstlyChangeState = false;
            }
        });

        listContacts1 = (HoldHeadersListView) linearLayoutBlockOutgoing.findViewById(R.id.list_contact);

        viewSwitcherContact1 = (ViewSwitcher) linearLayoutBlockOutgoing.findViewById(R.id.switcher_contact_list);
        setupSwitcherAnimation(viewSwitcherContact1);

        btnShowContactList1 = (ImageButton) linearLayoutBlockOutgoing.findViewById(R.id.showContactList);
        btnShowContactList1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Collapsing the other panel first keeps at most one list open and releases that
                // panel's contact data.
                collapseIncomingSettingList();
                expandOrCollapseOutgoingSettingList();
            }
        });
    }

    /**
     * Initialize item for block incoming call.
     */
    private void initializeItemsForIncomingCall() {
        linearLayoutBlocIncoming = findViewById(R.id.linearLayoutBlocIncoming);
        txvBlockCallTitle2 = (TextView) linearLayoutBlocIncoming.findViewById(R.id.txvBlockCallTitle);
        txvBlockCallTitle2.setText(getString(R.string.s2_5_23_label_block_incoming_call));

        totalExceptionalPhoneNumbe2 = (TextView) linearLayoutBlocIncoming.findViewById(R.id.totalExceptionalPhoneNumber);
        totalExceptionalPhoneNumbe2.setText(getString(R.string.s2_5_23_label_select_exceptional_phone_number, totalExceptionalNumber));

        switchBtnSettingIncoming = (Switch) linearLayoutBlocIncoming.findViewById(R.id.mainSwitchLock);
        switchBtnSettingIncoming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike the outgoing switch, this one keeps the panels stacked, with the incoming
                // panel directly under the outgoing one.
                collapseOutgoingSettingList();
                setLayout2BelowLayout1();
                
                if (!incomingSwitchFirstlyChangeState) {
                    // Expand the list.
                    if (viewSwitcherContact2.getVisibility() == View.GONE) {
                        viewSwitcherContact2.setVisibility(View.VISIBLE);
                        btnShowContactList2.setBackgroundResource(R.drawable.list_setting_open);
                    }

                    // Same parameters as the outgoing task: true marks a switch change and
                    // isChecked is the new state.
                    new SettingIncomingContactList().execute(true, isChecked);
                }

                // Back the default state.
                incomingSwitchFirstlyChangeState = false;
            }
        });

        listContacts2 = (HoldHeadersListView) linearLayoutBlocIncoming.findViewById(R.id.list_contact);

        viewSwitcherContact2 = (ViewSwitcher) linearLayoutBlocIncoming.findViewById(R.id.switcher_contact_list);
        setupSwitcherAnimation(viewSwitcherContact2);

        btnShowContactList2 = (ImageButton) linearLayoutBlocIncoming.findViewById(R.id.showContactList);
        btnShowContactList2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                collapseOutgoingSettingList();
                expandOrCollapseIncomingSettingList();
            }
        });
    }

    /**
     * Fades each switcher over 200 ms between the child shown while a task runs (index 0) and the
     * one shown when it finishes (index 1); setAnimateFirstView(false) makes the first child
     * appear without a fade.
     */
    private void setupSwitcherAnimation(ViewSwitcher switcher) {
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeIn.setDuration(200);
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOut.setDuration(200);

        switcher.setAnimateFirstView(false);
        switcher.setInAnimation(fadeIn);
        switcher.setOutAnimation(fadeOut);
    }

    /**
     * Stacks the panels: outgoing directly under the top bar, incoming directly under outgoing.
     * Using fresh params drops any ABOVE or ALIGN_PARENT_BOTTOM rule left by
     * setLayout1AlignBottomOfScreen.
     */
    private void setLayout2BelowLayout1() {
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp1.addRule(RelativeLayout.BELOW, R.id.topBarAction);
        linearLayoutBlockOutgoing.setLayoutParams(rlp1);

        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp2.addRule(RelativeLayout.BELOW, linearLayoutBlockOutgoing.getId());
        linearLayoutBlocIncoming.setLayoutParams(rlp2);
    }

    /**
     * Pins the incoming panel to the parent's bottom and adds an ABOVE rule to the outgoing
     * panel's current params, keeping rules it already has, such as BELOW the top bar from
     * setLayout2BelowLayout1. The cast assumes those current params are RelativeLayout params.
     */
    private void setLayout1AlignBottomOfScreen() {
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        linearLayoutBlocIncoming.setLayoutParams(rlp2);

        RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) linearLayoutBlockOutgoing.getLayoutParams();
        rlp1.addRule(RelativeLayout.ABOVE, linearLayoutBlocIncoming.getId());
        linearLayoutBlockOutgoing.setLayoutParams(rlp1);
    }

    /**
     * Hides the outgoing list, drops its contacts and adapter, and returns the switcher to its
     * first child, so the next expand starts there.
     */
    private void collapseOutgoingSettingList() {
        viewSwitcherContact1.setVisibility(View.GONE);
        btnShowContactList1.setBackgroundResource(R.drawable.list_setting_close);

        // Release collection.
        releaseCollectionOfOutgoing();
        viewSwitcherContact1.setDisplayedChild(0);

        listContacts1.clearAnimation();
    }

    /**
     * Decides by the switcher's visibility: when open it restacks the panels and collapses; when
     * closed it pins the incoming panel to the bottom, shows the switcher and starts a reload.
     */
    private void expandOrCollapseOutgoingSettingList() {
        if (viewSwitcherContact1.getVisibility() == View.VISIBLE) {
            setLayout2BelowLayout1();

            collapseOutgoingSettingList();
        } else {
            setLayout1AlignBottomOfScreen();

            viewSwitcherContact1.setVisibility(View.VISIBLE);
            btnShowContactList1.setBackgroundResource(R.drawable.list_setting_open);
            // A single false parameter means a plain reload; doInBackground never reads params[1]
            // here because the && stops at params[0].
            new SettingOutgoingContactList().execute(false);
        }
    }

    private void collapseIncomingSettingList() {
        viewSwitcherContact2.setVisibility(View.GONE);
        btnShowContactList2.setBackgroundResource(R.drawable.list_setting_close);

        // Release collection.
        releaseCollectionOfIncoming();
        viewSwitcherContact2.setDisplayedChild(0);

        listContacts2.clearAnimation();
    }

    private void expandOrCollapseIncomingSettingList() {
        if (viewSwitcherContact2.getVisibility() == View.VISIBLE) {
            setLayout2BelowLayout1();

            collapseIncomingSettingList();
        } else {
            // Opening the incoming list keeps the stacked layout, unlike opening the outgoing one.
            setLayout2BelowLayout1();

            viewSwitcherContact2.setVisibility(View.VISIBLE);
            btnShowContactList2.setBackgroundResource(R.drawable.list_setting_open);
            new SettingIncomingContactList().execute(false);
        }
    }

    /**
     * Get the latest contact setting.
     */
    private void getLatestSetting() {
        // Show the current ON/OFF contact setting to check box.
        if (MimamoApplication.is("outgoing_fag")) {
            // The flag is set before setChecked so that, if the switch reports the change, the
            // listener skips the task; when the stored value is OFF the flag stays false.
            outgoingSwitchFirstlyChangeState = true;
            switchBtnSettingOutgoing.setChecked(true);
        } else {
            outgoingSwitchFirstlyChangeState = false;
            switchBtnSettingOutgoing.setChecked(false);
        }

        if (MimamoApplication.is("incoming_flag")) {
            incomingSwitchFirstlyChangeState = true;
            switchBtnSettingIncoming.setChecked(true);
        } else {
            incomingSwitchFirstlyChangeState = false;
            switchBtnSettingIncoming.setChecked(false);
        }

        // Show current the total number of exception phone number.
        totalExceptionalPhoneNumbe1.setText(getString(R.string.s2_5_23_label_select_exceptional_phone_number,
                getTotalOutgoingExceptionalNumber()));
        // Both labels are refreshed from the table; each query also overwrites the shared static
        // count, so the incoming value is the one left in it.
        totalExceptionalPhoneNumbe2.setText(getString(R.string.s2_5_23_label_select_exceptional_phone_number,
                getTotalIncomingExceptionalNumber()));
    }

    /**
     * The null checks let this run before any task has filled the list or built the adapter.
     */
    private void releaseCollectionOfOutgoing() {
        if (allContactList1 != null) {
            allContactList1.clear();
        }

        if (myContactAdapter1 != null) {
            myContactAdapter1.clear();
            myContactAdapter1 = null;
        }
    }

    private void releaseCollectionOfIncoming() {
        if (allContactList2 != null) {
            allContactList2.clear();
        }

        if (myContactAdapter2 != null) {
            myContactAdapter2.clear();
            myContactAdapter2 = null;
        }
    }

    @Override
    public void destroyActivity() {
        releaseCollectionOfOutgoing();
        releaseCollectionOfIncoming();

        // Release all layouts that it contains.
        GeneralLayout.clearActivity(this, R.id.s2_5_23_main_layout);
    }

    /**
     * Filter contacts list have been updated.
     * 
     * @return contacts list after filtering.
     */
    private List<MimamoExceptionalContact> getUpdateContactList() {
        // Get all contacts list and the saved exceptional contacts.
        List<MimamoExceptionalContact> contactList = new ArrayList<MimamoExceptionalContact>();
        // getSpecialContactList supplies the device contacts, and the table supplies the stored
        // per-contact flags.
        List<MimamoExceptionalContact> allContactList = ContactUtils.getSpecialContactList(this, getContentResolver());
        List<MimamoExceptionalContact> contactWhiteList = MimamoDb.getTableExceptionalContacts().getAllExceptionalContacs();

        // Each device contact takes both flags from the first stored entry with the same name; a
        // contact with no stored entry keeps the flags getSpecialContactList gave it. Matching is
        // by name alone, so two contacts sharing a name both take the first matching entry's
        // flags.
        for (MimamoExceptionalContact contact : allContactList) {
            for (MimamoExceptionalContact exceptionalContact : contactWhiteList) {
                if (contact.getName().equals(exceptionalContact.getName())) {
                    contact.setEnableIncomingCall(exceptionalContact.isEnableIncomingCall());
                    contact.setEnableOutgoingCall(exceptionalContact.isEnableOutgoingCall());
                    break;
                }
            }
            contactList.add(contact);
        }

        // Clear memory.
        allContactList.clear();
        // Clearing the source lists leaves contactList intact, since it holds its own references
        // to the same contact objects.
        contactWhiteList.clear();

        // Update latest contacts list into table
        MimamoDb.getTableExceptionalContacts().replaceAllData(contactList);

        // The returned list is the one just written to the table, so the adapter starts from the
        // same data as the table.
        return contactList;
    }

    /**
     * Keeps each contact's stored outgoing flag and sets its incoming flag to isOn, so a switch
     * change overrides every per-contact incoming choice while outgoing choices survive. Example:
     * with isOn false, a stored contact with incoming true and outgoing false ends with both
     * false.
     */
    private List<MimamoExceptionalContact> resetAllIncomingContacts(boolean isOn) {
        List<MimamoExceptionalContact> contactList = new ArrayList<MimamoExceptionalContact>();

        List<MimamoExceptionalContact> allContactList = ContactUtils.getSpecialContactList(this, getContentResolver());
        List<MimamoExceptionalContact> contactWhiteList = MimamoDb.getTableExceptionalContacts().getAllExceptionalContacs();

        for (MimamoExceptionalContact contact : allContactList) {
            for (MimamoExceptionalContact exceptionalContact : contactWhiteList) {
                if (contact.getName().equals(exceptionalContact.getName())) {
                    contact.setEnableOutgoingCall(exceptionalContact.isEnableOutgoingCall());
                    break;
                }
            }

            // Enable/Disable all incoming contact.
            contact.setEnableIncomingCall(isOn);
            contactList.add(contact);
        }

        // Clear memory.
        allContactList.clear();
        contactWhiteList.clear();

        // Update into table
        MimamoDb.getTableExceptionalContacts().replaceAllData(contactList);

        return contactList;
    }

    /**
     * Mirror of resetAllIncomingContacts: keeps each stored incoming flag and sets every outgoing
     * flag to isOn.
     */
    private List<MimamoExceptionalContact> resetAllOutgoingContacts(boolean isOn) {
        List<MimamoExceptionalContact> contactList = new ArrayList<MimamoExceptionalContact>();

        List<MimamoExceptionalContact> allContactList = ContactUtils.getSpecialContactList(this, getContentResolver());
        List<MimamoExceptionalContact> contactWhiteList = MimamoDb.getTableExceptionalContacts().getAllExceptionalContacs();

        for (MimamoExceptionalContact contact : allContactList) {
            for (MimamoExceptionalContact exceptionalContact : contactWhiteList) {
                if (contact.getName().equals(exceptionalContact.getName())) {
                    contact.setEnableIncomingCall(exceptionalContact.isEnableIncomingCall());
                    break;
                }
            }

            // Enable/Disable all outgoing contact.
            contact.setEnableOutgoingCall(isOn);
            contactList.add(contact);
        }

        // Clear memory.
        allContactList.clear();
        contactWhiteList.clear();

        // Update into table
        MimamoDb.getTableExceptionalContacts().replaceAllData(contactList);

        return contactList;
    }

    /**
     * Get total incoming exceptional number from database.
     * 
     * @return total exceptional number.
     */
    private int getTotalIncomingExceptionalNumber() {
        // With the incoming switch ON it counts contacts whose incoming setting is off, and with
        // it OFF those whose setting is on. The result is also stored in the shared static field.
        if (MimamoApplication.is("incoming_flag")) {
            // Total contact are not blocked.
            totalExceptionalNumber = MimamoDb.getTableExceptionalContacts().getCountIncomingSettingOff();
        } else {
            // Total contact are blocked.
            totalExceptionalNumber = MimamoDb.getTableExceptionalContacts().getCountIncomingSettingOn();
        }

        return totalExceptionalNumber;
    }

    /**
     * Get total outgoing exceptional number from database.
     * 
     * @return total exceptional number.
     */
    private int getTotalOutgoingExceptionalNumber() {
        // Same choice for outgoing calls, keyed on "outgoing_fag", which must match the key
        // written in SettingOutgoingContactList.
        if (MimamoApplication.is("outgoing_fag")) {
            // Total contact are not blocked.
            totalExceptionalNumber = MimamoDb.getTableExceptionalContacts().getCountOutgoingSettingOff();
        } else {
            // Total contact are blocked.
            totalExceptionalNumber = MimamoDb.getTableExceptionalContacts().getCountOutgoingSettingOn();
        }

        return totalExceptionalNumber;
    }

    /**
     * Turns both list buttons and both switches on or off together. The tasks call it with false
     * before loading and true after, so no button or switch can start another task mid-load.
     */
    public void setEnableBtnShowContactList(boolean isEnbale) {
        btnShowContactList1.setClickable(isEnbale);
        btnShowContactList1.setEnabled(isEnbale);

        btnShowContactList2.setClickable(isEnbale);
        btnShowContactList2.setEnabled(isEnbale);

        switchBtnSettingOutgoing.setClickable(isEnbale);
        switchBtnSettingOutgoing.setEnabled(isEnbale);

        switchBtnSettingIncoming.setClickable(isEnbale);
        switchBtnSettingIncoming.setEnabled(isEnbale);
    }

    /**
     * Refresh the shown total of exceptional contacts and enable/disable the detect service.
     */
    public void updateTotalExcptionalContacts(boolean isOutgoing, boolean isChecked) {
        // The count also goes into the shared static field, so it can replace a value set for the
        // other direction.
        if (isOutgoing) {
            totalExceptionalNumber = getTotalOutgoingExceptionalNumber();
            totalExceptionalPhoneNumbe1.setText(getString(R.string.s2_5_23_label_select_exceptional_phone_number,
                    totalExceptionalNumber));
            OutgoingDetectService.enableService(isChecked);
        } else {
            totalExceptionalNumber = getTotalIncomingExceptionalNumber();
            totalExceptionalPhoneNumbe2.setText(getString(R.string.s2_5_23_label_select_exceptional_phone_number,
                    totalExceptionalNumber));
            IncomingDetectService.enableService(isChecked);
        }
    }

    /**
     * Loads the incoming list off the UI thread. params[0] true with a non-null params[1] means a
     * switch change; any other call just reloads. The count reaches onPostExecute through the
     * shared static field, not through the Integer result.
     */
    private class SettingIncomingContactList extends AsyncTask<Boolean, Void, Integer> {

        @Override
        protected void onPreExecute() {
            setEnableBtnShowContactList(false);
            viewSwitcherContact2.setDisplayedChild(0);
        }

        @Override
        protected Integer doInBackground(Boolean... params) {
            if (params[0] && params[1] != null && !incomingSwitchFirstlyChangeState) {
                // This case get from when user drag the switch button.
                MimamoApplication.putc("incoming_flag", params[1]);

                // Reset incoming setting of all contacts.
                allContactList2 = resetAllIncomingContacts(params[1]);
                // Set to zero rather than queried, since every contact now has the switch's value
                // for incoming calls.
                totalExceptionalNumber = 0;
                IncomingDetectService.enableService(params[1]);

            } else {
                // Otherwise reload the contact list.
                allContactList2 = getUpdateContactList();
                // Reload path: merge device contacts with the table, then query the count.
                totalExceptionalNumber = getTotalIncomingExceptionalNumber();
            }

            // Sort contact list with data has been updated.
            try {
                // The rules give each kana its own primary position in syllabary order, with the
                // hiragana, katakana and half-width katakana of one sound next to each other and
                // voiced forms after their base. After the kana come Latin letters, where the
                // full-width, lower and upper case of one letter differ only at tertiary strength,
                // then two symbols, then digits whose full- and half-width forms also differ only
                // at tertiary strength. A ParseException is only logged, leaving the list
                // unsorted.
                SortNameContact myJapaneseCollator = new SortNameContact("<あ< ア<ｱ<い< イ<ｲ<う< ウ<ｳ<え<エ<ｴ<お<オ<ｵ "
                        + "<か<カ<が<ガ<ｶ<き<キ<ぎ<ギ<ｷ<く<ク<ぐ<グ<ｸ<け<ケ<げ<ゲ<ｹ<こ<コ<ご<ゴ<ｺ<"
                        + "さ<サ<ざ<ザ<ｻ<し<シ<じ<ジ<ｼ<す<ス<ず<ズ<ｽ<せ<セ<ぜ<ゼ<ｾ<そ<ソ<ぞ<ゾ<ｿ<"
                        + "た<タ<だ<ダ<ﾀ<ち<チ<ぢ<ヂ<ﾁ<つ<ツ<づ<ヅ<ﾂ<て<テ<で<デ<ﾃ<と<ト<ど<ド<ﾄ<"
                        + "な<ナ<ﾅ<に<ニ<ﾆ<ぬ<ヌ<ﾇ<ね< ネ<ﾈ<の<ノ<ﾉ <は<ハ<ば<バ<ぱ<パ<ﾊ<ひ< ヒ<び<ビ<ぴ<ピ<ﾋ"
                        + "<ふ<フ<ぶ<ブ<ぷ<プ<ﾌ<へ<ヘ<べ<ベ<ぺ<ペ<ﾍ<ほ<ホ<ぼ<ボ<ぽ<ポ<ﾎ <"
                        + "ま<マ<ﾏ<み<ミ<ﾐ<む<ム<ﾑ<め<メ<ﾒ<も<モ<ﾓ "
                        + "<や< ヤ<ﾔ<ゆ<ユ<ﾕ<よ< ヨ<ﾖ "
                        + "<ら<ラ <ﾗ<り<リ<ﾘ<る<ル<ﾙ<れ<レ<ﾚ<ろ<ロ<ﾛ "
                        + "<わ<ワ<ﾜ<を<ヲ<ｦ<ん<ン<ﾝ< ａ,Ａ,a,A < ｂ,Ｂ,b,B < ｃ,Ｃ,c,C < ｄ,Ｄ,d,D < ｅ,Ｅ,e,E < ｆ,"
                        + "Ｆ,f,F < ｇ,Ｇ,g,G < ｈ,Ｈ,h,H < ｉ,Ｉ,i,I < ｊ,Ｊ,j,J < ｋ,Ｋ,k,K < "
                        + "ｌ,Ｌ,l,L < ｍ,Ｍ,m,M < ｎ,Ｎ,n,N < ｏ,Ｏ,o,O < ｐ,Ｐ,p,P < ｑ,Ｑ,q,Q <"
                        + "ｒ,Ｒ,r,R < ｓ,Ｓ,s,S < ｔ,Ｔ,t,T < ｕ,Ｕ,u,U < ｖ,Ｖ,v,V < ｗ,Ｗ,w,W < "
                        + "ｘ,Ｘ,x,X < ｙ,Ｙ,y,Y < ｚ,Ｚ,z,Z  < ™<Å< ０,0 < １,1 < ２,2 < ３,3 < ４,4 < ５,5 "
                        + "< ６,6 < ７,7 < ８,8 < ９,9 ");
                Collator.getInstance(Locale.JAPAN);
                // Sorts in place with SortNameContact.compare, which casts both elements to
                // MimamoExceptionalContact.
                Collections.sort(allContactList2, myJapaneseCollator);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Shows the list child and the count the background step left in the static field,
            // then builds a new adapter over the sorted list and re-enables the controls.
            viewSwitcherContact2.setDisplayedChild(1);
            totalExceptionalPhoneNumbe2.setText(getString(R.string.s2_5_23_label_select_exceptional_phone_number,
                    totalExceptionalNumber));

            myContactAdapter2 = new S2_5_23_Contact_Adapter(S2_5_23_Activity.this, R.layout.s2_5_23_row_items_320,
                    R.layout.s2_5_23_row_sticky_header_320, allContactList2);
            // false selects incoming handling in the adapter; the outgoing task passes true.
            myContactAdapter2.setupForProcessOutgoingContacts(false);
            listContacts2.setAdapter(myContactAdapter2);
            setEnableBtnShowContactList(true);
        }

    }

    /**
     * Outgoing counterpart of SettingIncomingContactList, working on the first panel, the
     * "outgoing_fag" key and OutgoingDetectService.
     */
    private class SettingOutgoingContactList extends AsyncTask<Boolean, Void, Integer> {

        @Override
        protected void onPreExecute() {
            setEnableBtnShowContactList(false);
            viewSwitcherContact1.setDisplayedChild(0);
        }

        @Override
        protected Integer doInBackground(Boolean... params) {
            if (params[0] && params[1] != null && !outgoingSwitchFirstlyChangeState) {
                // This case get from when user drag the switch button.
                MimamoApplication.putc("outgoing_fag", params[1]);

                // Reset outgoing setting of all contacts.
                allContactList1 = resetAllOutgoingContacts(params[1]);
                // Set to zero because every contact now carries the switch's outgoing value.
                totalExceptionalNumber = 0;
                OutgoingDetectService.enableService(params[1]);
            } else {
                // Otherwise reload the contact list.
                allContactList1 = getUpdateContactList();
                totalExceptionalNumber = getTotalOutgoingExceptionalNumber();
            }

            // Sort contact list with data has been updated.
            try {
                // Same rule string as the incoming task; change both together so the two lists
                // sort alike.
                SortNameContact myJapaneseCollator = new SortNameContact("<あ< ア<ｱ<い< イ<ｲ<う< ウ<ｳ<え<エ<ｴ<お<オ<ｵ "
                        + "<か<カ<が<ガ<ｶ<き<キ<ぎ<ギ<ｷ<く<ク<ぐ<グ<ｸ<け<ケ<げ<ゲ<ｹ<こ<コ<ご<ゴ<ｺ<"
                        + "さ<サ<ざ<ザ<ｻ<し<シ<じ<ジ<ｼ<す<ス<ず<ズ<ｽ<せ<セ<ぜ<ゼ<ｾ<そ<ソ<ぞ<ゾ<ｿ<"
                        + "た<タ<だ<ダ<ﾀ<ち<チ<ぢ<ヂ<ﾁ<つ<ツ<づ<ヅ<ﾂ<て<テ<で<デ<ﾃ<と<ト<ど<ド<ﾄ<"
                        + "な<ナ<ﾅ<に<ニ<ﾆ<ぬ<ヌ<ﾇ<ね< ネ<ﾈ<の<ノ<ﾉ <は<ハ<ば<バ<ぱ<パ<ﾊ<ひ< ヒ<び<ビ<ぴ<ピ<ﾋ"
                        + "<ふ<フ<ぶ<ブ<ぷ<プ<ﾌ<へ<ヘ<べ<ベ<ぺ<ペ<ﾍ<ほ<ホ<ぼ<ボ<ぽ<ポ<ﾎ <"
                        + "ま<マ<ﾏ<み<ミ<ﾐ<む<ム<ﾑ<め<メ<ﾒ<も<モ<ﾓ "
                        + "<や< ヤ<ﾔ<ゆ<ユ<ﾕ<よ< ヨ<ﾖ "
                        + "<ら<ラ <ﾗ<り<リ<ﾘ<る<ル<ﾙ<れ<レ<ﾚ<ろ<ロ<ﾛ "
                        + "<わ<ワ<ﾜ<を<ヲ<ｦ<ん<ン<ﾝ< ａ,Ａ,a,A < ｂ,Ｂ,b,B < ｃ,Ｃ,c,C < ｄ,Ｄ,d,D < ｅ,Ｅ,e,E < ｆ,"
                        + "Ｆ,f,F < ｇ,Ｇ,g,G < ｈ,Ｈ,h,H < ｉ,Ｉ,i,I < ｊ,Ｊ,j,J < ｋ,Ｋ,k,K < "
                        + "ｌ,Ｌ,l,L < ｍ,Ｍ,m,M < ｎ,Ｎ,n,N < ｏ,Ｏ,o,O < ｐ,Ｐ,p,P < ｑ,Ｑ,q,Q <"
                        + "ｒ,Ｒ,r,R < ｓ,Ｓ,s,S < ｔ,Ｔ,t,T < ｕ,Ｕ,u,U < ｖ,Ｖ,v,V < ｗ,Ｗ,w,W < "
                        + "ｘ,Ｘ,x,X < ｙ,Ｙ,y,Y < ｚ,Ｚ,z,Z  < ™<Å< ０,0 < １,1 < ２,2 < ３,3 < ４,4 < ５,5 "
                        + "< ６,6 < ７,7 < ８,8 < ９,9 ");
                Collator.getInstance(Locale.JAPAN);
                Collections.sort(allContactList1, myJapaneseCollator);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            viewSwitcherContact1.setDisplayedChild(1);
            totalExceptionalPhoneNumbe1.setText(getString(R.string.s2_5_23_label_select_exceptional_phone_number,
                    totalExceptionalNumber));

            myContactAdapter1 = new S2_5_23_Contact_Adapter(S2_5_23_Activity.this, R.layout.s2_5_23_row_items_320,
                    R.layout.s2_5_23_row_sticky_header_320, allContactList1);
            // true selects outgoing handling in the adapter.
            myContactAdapter1.setupForProcessOutgoingContacts(true);
            listContacts1.setAdapter(myContactAdapter1);
            setEnableBtnShowContactList(true);
        }

    }

    /**
     * Arrange japanese name in mimamo app.
     * 
     */
    protected class SortNameContact extends RuleBasedCollator {

        /**
         * Throws ParseException when the rule string is malformed; both tasks catch it and skip
         * sorting.
         */
        public SortNameContact(String rules) throws ParseException {
            super(rules);
        }

        /**
         * Sorts by the phonetic name when a contact has a non-empty one and by the display name
         * otherwise; the four branches apply that rule to each side on its own. Example: a contact
         * with phonetic name やまだ and one with an empty phonetic name and name あべ compare as やまだ
         * against あべ, so the second sorts first. getPhoneticName must not return null, since
         * isEmpty is called on it.
         */
        @Override
        public int compare(Object object1, Object object2) {
            MimamoExceptionalContact contact1 = (MimamoExceptionalContact) object1;
            MimamoExceptionalContact contact2 = (MimamoExceptionalContact) object2;

            if (!contact1.getPhoneticName().isEmpty() && contact2.getPhoneticName().isEmpty()) {
                return super.compare(contact1.getPhoneticName(), contact2.getName());
            } else if (contact1.getPhoneticName().isEmpty() && !contact2.getPhoneticName().isEmpty()) {
                return super.compare(contact1.getName(), contact2.getPhoneticName());
            } else if (!contact1.getPhoneticName().isEmpty() && !contact2.getPhoneticName().isEmpty()) {
                return super.compare(contact1.getPhoneticName(), contact2.getPhoneticName());
            }

            return super.compare(contact1.getName(), contact2.getName());

        }
    }
}
