/*
 * Lets the user choose a person to invite, either from the device contacts or from the call log,
 * and passes that person's first name, last name, email address and contact id to
 * S2_5_13_Activity. onCreate builds the screen and starts two AsyncTasks that load the two lists
 * off the UI thread. Each task's onPostExecute sorts its list, attaches an adapter and installs a
 * click listener. Both click listeners write the same shared selection fields (firstName,
 * lastName, emailAddress, contactId, selected) and then call gotoS2_5_13_Screen. The search box
 * filters the sorted contacts only once their list has loaded, and the invite button sends
 * whatever the selection fields hold at that moment.
 */
package jp.co.velbemex.android.mimamopli.screen;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import java.text.Collator;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.adapter.S2_5_12_Call_Log_History_Adapter;
import jp.co.velbemex.android.mimamopli.adapter.S2_5_12_Contact_Adapter;
import jp.co.velbemex.android.mimamopli.bean.MimamoCallLog;
import jp.co.velbemex.android.mimamopli.bean.MimamoContact;
import jp.co.velbemex.android.mimamopli.custom.holdheader.HoldHeadersListView;
import jp.co.velbemex.android.mimamopli.util.ContactUtils;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.TextUtil;

/**
 * Screen S2_5_12: pick a contact from the contact list or the call log to invite.
 */
public class S2_5_12_Activity extends BaseActivity {

    /**
     * Details of the chosen person, sent as extras to S2_5_13_Activity. They start as empty
     * strings and are reset to empty before each pick, so a lookup that finds nothing sends empty
     * strings.
     */
    private String firstName = "";
    private String lastName = "";
    private String emailAddress = "";
    private String contactId = "";

    /**
     * Row index of the last clicked entry in whichever list was clicked, or -1 while nothing has
     * been picked. gotoS2_5_13_Screen only navigates when it is not -1.
     */
    private int selected = -1;

    /**
     * Assigned on background threads by the two AsyncTasks and read on the UI thread in
     * onPostExecute and later. Both stay null until their task's doInBackground has run.
     */
    private List<MimamoCallLog> allCallLogs;
    private List<MimamoContact> allContacts;

    private HoldHeadersListView listContacts;
    private ListView listCallHistory;
    private ViewSwitcher viewSwitchContact;
    private ViewSwitcher viewSwitchCallLog;
    private S2_5_12_Contact_Adapter myContactAdapter;
    private S2_5_12_Call_Log_History_Adapter myCallLog;
    /**
     * Contacts currently shown. GetContactList.onPostExecute fills it with a sorted copy of
     * allContacts, and the search filter later clears and refills it. It is the list handed to
     * myContactAdapter, and contact clicks index into it.
     */
    private List<MimamoContact> tempSearchContact;
    private EditText inputSearch;
    private String strActivity = "";
    private Button invite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            strActivity = bd.getString("activity", "");
        }

        // R.array.layout_s2_5_12 : the layout of the screen
        setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_12));

        // display backward icon
        this.getTopActionbar().getMimamoAbsSimple().setVisibility(View.VISIBLE);

        // display menu title
        this.getTopActionbar().getMimamoTitleSimple().setText(this.getString(R.string.s2_5_12_title));

        //hide menu icon
        this.getTopActionbar().getMimamoMenuSimple().setVisibility(View.GONE);

        //hide help icon
        this.getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);

        listContacts = (HoldHeadersListView) findViewById(R.id.list_contact);
        listCallHistory = (ListView) findViewById(R.id.list_call_history);
        viewSwitchContact = (ViewSwitcher) findViewById(R.id.switcher_contact_list);
        viewSwitchCallLog = (ViewSwitcher) findViewById(R.id.switcher_call_log);

        inputSearch = (EditText) findViewById(R.id.search_contact);
        TextUtil.setOnFocus(inputSearch);
        // Filtering runs in onTextChanged on every edit; beforeTextChanged and afterTextChanged do
        // nothing.
        inputSearch.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Child 1 is shown only after GetContactList.onPostExecute has created
                // tempSearchContact and myContactAdapter, so this check keeps the filter away from
                // them while they are still null. Text typed during loading is not applied to the
                // list shown when loading finishes, until the text changes again.
                if (viewSwitchContact.getDisplayedChild() == 1) {
                    tempSearchContact.clear();
                    for (int i = 0; i < allContacts.size(); i++) {
                        // Case-insensitive substring match on the display name: typing "ta" keeps
                        // "Tanaka" and "Miyata" but drops "Ito". An empty query keeps every
                        // contact whose display name is non-null, and contacts with a null display
                        // name are never kept.
                        if (allContacts.get(i).getDisplayName() != null && allContacts.get(i).getDisplayName().toLowerCase().contains(s.toString().toLowerCase())) {
                            tempSearchContact.add(allContacts.get(i));

                        }
                    }

                    // Sort by phonetic name, falling back to the display name
                    try {
                        // Sorting Japanese
                        SortNameContact myJapaneseCollator = null;
                        // The collator is rebuilt from the rule string on every edit.
                        // SortNameContact orders each contact by its phonetic name, or by its
                        // display name when the phonetic name is empty. If the rule fails to
                        // parse, the ParseException skips the sort and the filtered entries keep
                        // allContacts' order.
                        myJapaneseCollator = new SortNameContact("<\u3042< \u30a2<\uff71<\u3044< \u30a4<\uff72<\u3046< \u30a6<\uff73<\u3048<\u30a8<\uff74<\u304a<\u30aa<\uff75 <\u304b<\u30ab<\u304c<\u30ac<\uff76<\u304d<\u30ad<\u304e<\u30ae<\uff77<\u304f<\u30af<\u3050<\u30b0<\uff78<\u3051<\u30b1<\u3052<\u30b2<\uff79<\u3053<\u30b3<\u3054<\u30b4<\uff7a<\u3055<\u30b5<\u3056<\u30b6<\uff7b<\u3057<\u30b7<\u3058<\u30b8<\uff7c<\u3059<\u30b9<\u305a<\u30ba<\uff7d<\u305b<\u30bb<\u305c<\u30bc<\uff7e<\u305d<\u30bd<\u305e<\u30be<\uff7f<\u305f<\u30bf<\u3060<\u30c0<\uff80<\u3061<\u30c1<\u3062<\u30c2<\uff81<\u3064<\u30c4<\u3065<\u30c5<\uff82<\u3066<\u30c6<\u3067<\u30c7<\uff83<\u3068<\u30c8<\u3069<\u30c9<\uff84<\u306a<\u30ca<\uff85<\u306b<\u30cb<\uff86<\u306c<\u30cc<\uff87<\u306d< \u30cd<\uff88<\u306e<\u30ce<\uff89 <\u306f<\u30cf<\u3070<\u30d0<\u3071<\u30d1<\uff8a<\u3072< \u30d2<\u3073<\u30d3<\u3074<\u30d4<\uff8b<\u3075<\u30d5<\u3076<\u30d6<\u3077<\u30d7<\uff8c<\u3078<\u30d8<\u3079<\u30d9<\u307a<\u30da<\uff8d<\u307b<\u30db<\u307c<\u30dc<\u307d<\u30dd<\uff8e <\u307e<\u30de<\uff8f<\u307f<\u30df<\uff90<\u3080<\u30e0<\uff91<\u3081<\u30e1<\uff92<\u3082<\u30e2<\uff93 <\u3084< \u30e4<\uff94<\u3086<\u30e6<\uff95<\u3088< \u30e8<\uff96 <\u3089<\u30e9 <\uff97<\u308a<\u30ea<\uff98<\u308b<\u30eb<\uff99<\u308c<\u30ec<\uff9a<\u308d<\u30ed<\uff9b <\u308f<\u30ef<\uff9c<\u3092<\u30f2<\uff66<\u3093<\u30f3<\uff9d< \uff41,\uff21,a,A < \uff42,\uff22,b,B < \uff43,\uff23,c,C < \uff44,\uff24,d,D < \uff45,\uff25,e,E < \uff46,\uff26,f,F < \uff47,\uff27,g,G < \uff48,\uff28,h,H < \uff49,\uff29,i,I < \uff4a,\uff2a,j,J < \uff4b,\uff2b,k,K < \uff4c,\uff2c,l,L < \uff4d,\uff2d,m,M < \uff4e,\uff2e,n,N < \uff4f,\uff2f,o,O < \uff50,\uff30,p,P < \uff51,\uff31,q,Q <\uff52,\uff32,r,R < \uff53,\uff33,s,S < \uff54,\uff34,t,T < \uff55,\uff35,u,U < \uff56,\uff36,v,V < \uff57,\uff37,w,W < \uff58,\uff38,x,X < \uff59,\uff39,y,Y < \uff5a,\uff3a,z,Z  < \u2122<\u00c5< \uff10,0 < \uff11,1 < \uff12,2 < \uff13,3 < \uff14,4 < \uff15,5 < \uff16,6 < \uff17,7 < \uff18,8 < \uff19,9 ");

                        Collator myCollator = Collator.getInstance(Locale.JAPAN);
                        Collections.sort(tempSearchContact, myJapaneseCollator);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Redraws the contact list from the refilled tempSearchContact.
                    myContactAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both switchers get the same fade, used when the tasks flip from the loading child to the
        // list child.
        setupSwitcherAnimation(viewSwitchContact);
        setupSwitcherAnimation(viewSwitchCallLog);

        // The two loads run as separate AsyncTasks and either may finish first. This is why each
        // list's click listener checks the other list's adapter for null.
        new GetContactList().execute("");
        new GetCallLogList().execute("");

        invite = (Button) findViewById(R.id.s2_5_12_invite);
        invite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(S2_5_12_Activity.this, S2_5_13_Activity.class);
                invite.setClickable(false);//disable double click
                S2_5_12_Activity.this.finish();
                intent.putExtra("first_name", firstName);
                intent.putExtra("last_name", lastName);
                intent.putExtra("email_address", emailAddress);
                intent.putExtra("contact_id", contactId);
                startActivity(intent);
                S2_5_12_Activity.this.finish();
            }
        });


    }

    /**
     * Gives a switcher a 200 ms fade-in for the incoming child and a 200 ms fade-out for the
     * outgoing one. setAnimateFirstView(false) shows the first child without fading in when the
     * switcher first appears.
     */
    void setupSwitcherAnimation(ViewSwitcher switcher) {
        Animation fadeIn = AnimationUtils.loadAnimation(this,
                R.anim.fade_in);
        // This duration replaces whatever duration the fade resources define.
        fadeIn.setDuration(200);

        Animation fadeOut = AnimationUtils.loadAnimation(this,
                R.anim.fade_out);
        fadeOut.setDuration(200);

        switcher.setAnimateFirstView(false);
        switcher.setInAnimation(fadeIn);
        switcher.setOutAnimation(fadeOut);
    }

    @Override
    public void onBackPressed() {
        // A result is returned only to the callers tagged "s9" or "smap" through the "activity"
        // extra. strActivity stays "" if there are no extras or the extras lack that key.
        if (strActivity.equals("s9")) {
            Intent intent = new Intent();
            intent.putExtra("s9", "ok");
            setResult(RESULT_OK, intent);
        }

        // strActivity can match at most one of the two tags, so at most one result intent is set
        // before finishing.
        if (strActivity.equals("smap")) {
            Intent intent = new Intent();
            intent.putExtra("smap", "ok");
            setResult(RESULT_OK, intent);
        }
        this.finish();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {

        // Restores the invite button that a tap or a list pick disabled, so the button works again
        // if the screen is shown again.
        if (invite != null) {
            invite.setClickable(true);
        }
        super.onPause();
    }

    @Override
    public void destroyActivity() {
        // Hands GeneralLayout this activity and the R.id.s2_5_12 view id when BaseActivity calls
        // destroyActivity.
        GeneralLayout.clearActivity(this, R.id.s2_5_12);

    }

    /**
     * Loads the call log off the UI thread, then sorts it newest first, shows it through
     * S2_5_12_Call_Log_History_Adapter and connects row clicks to the shared selection fields.
     * Switcher child 0 is shown while loading and child 1 afterwards.
     */
    private class GetCallLogList extends AsyncTask<String, Void, String> {

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            viewSwitchCallLog.setDisplayedChild(0);

        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the worker thread; allCallLogs is read only in onPostExecute, which runs on
            // the UI thread after this returns.
            allCallLogs = ContactUtils.getCallLog(
                    getContentResolver());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            viewSwitchCallLog.setDisplayedChild(1);

            // SortCallLog puts the newest call first and entries without a phone number last.
            Collections.sort(allCallLogs, new SortCallLog());

            // fetch data to row item & UI item.
            myCallLog = new S2_5_12_Call_Log_History_Adapter(
                    S2_5_12_Activity.this,
                    GeneralLayout.getLayout(R.array.layout_s2_5_12_rows),
                    allCallLogs);

            // create & fetch to list view.
            listCallHistory.setAdapter(myCallLog);

            listCallHistory
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            // Resolves the clicked call's number to contact details. If no contact
                            // matches, the fields stay empty but selected is still set, so the
                            // next screen opens with empty extras.
                            List<MimamoContact> ct = ContactUtils.getFirstNameLastNameEmailFromPhoneNumber(getContentResolver(), allCallLogs.get(position).getPhoneNumber());
                            firstName = "";
                            lastName = "";
                            emailAddress = "";
                            contactId = "";
                            selected = -1;
                            selected = position;
                            // Only the first matching contact is used, and only the first entry of
                            // its first-name, last-name and email lists. Any list that is null or
                            // empty leaves its field as an empty string.
                            if (ct != null && ct.size() > 0) {
                                if (ct.get(0).getFirstName() != null && ct.get(0).getFirstName().size() > 0) {
                                    firstName = ct.get(0).getFirstName().get(0);
                                }
                                if (ct.get(0).getLastName() != null && ct.get(0).getLastName().size() > 0) {
                                    lastName = ct.get(0).getLastName().get(0);
                                }
                                if (ct.get(0).getEmailAddress() != null && ct.get(0).getEmailAddress().size() > 0) {
                                    emailAddress = ct.get(0).getEmailAddress().get(0);
                                }
                                contactId = ct.get(0).getId();
                            }


                            // Clears the highlight in the contact list and marks this row, so only
                            // one row across both lists shows as selected. The contact adapter may
                            // still be null if its load has not finished.
                            if (myContactAdapter != null) {
                                myContactAdapter.set_postition(-1);
                                myContactAdapter.notifyDataSetChanged();

                            }
                            if (myCallLog != null) {
                                myCallLog.set_postition(position);
                                myCallLog.notifyDataSetChanged();
                            }

                            gotoS2_5_13_Screen();

                        }
                    });

        }

    }

    /**
     * Loads the device contacts off the UI thread, sorts a working copy by reading order and shows
     * it through S2_5_12_Contact_Adapter with section headers. It connects row clicks to the
     * shared selection fields; switcher child 0 is shown while loading and child 1 afterwards.
     */
    private class GetContactList extends AsyncTask<String, Void, String> {

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            viewSwitchContact.setDisplayedChild(0);
        }

        @Override
        protected String doInBackground(String... params) {

            allContacts = ContactUtils.getContactList(
                    getContentResolver());

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            viewSwitchContact.setDisplayedChild(1);

            // A separate list is kept so the search can drop entries while allContacts keeps the
            // full set for the next query.
            tempSearchContact = new ArrayList<MimamoContact>();
            tempSearchContact.addAll(allContacts);
            // Sort by phonetic name, falling back to the display name

            try {
                // Sorting Japanese
                SortNameContact myJapaneseCollator = null;
                // Same rule and fallback as the search filter: each contact sorts by its phonetic
                // name, or by its display name when that is empty. On a ParseException the list
                // stays in load order.
                myJapaneseCollator = new SortNameContact("<\u3042< \u30a2<\uff71<\u3044< \u30a4<\uff72<\u3046< \u30a6<\uff73<\u3048<\u30a8<\uff74<\u304a<\u30aa<\uff75 <\u304b<\u30ab<\u304c<\u30ac<\uff76<\u304d<\u30ad<\u304e<\u30ae<\uff77<\u304f<\u30af<\u3050<\u30b0<\uff78<\u3051<\u30b1<\u3052<\u30b2<\uff79<\u3053<\u30b3<\u3054<\u30b4<\uff7a<\u3055<\u30b5<\u3056<\u30b6<\uff7b<\u3057<\u30b7<\u3058<\u30b8<\uff7c<\u3059<\u30b9<\u305a<\u30ba<\uff7d<\u305b<\u30bb<\u305c<\u30bc<\uff7e<\u305d<\u30bd<\u305e<\u30be<\uff7f<\u305f<\u30bf<\u3060<\u30c0<\uff80<\u3061<\u30c1<\u3062<\u30c2<\uff81<\u3064<\u30c4<\u3065<\u30c5<\uff82<\u3066<\u30c6<\u3067<\u30c7<\uff83<\u3068<\u30c8<\u3069<\u30c9<\uff84<\u306a<\u30ca<\uff85<\u306b<\u30cb<\uff86<\u306c<\u30cc<\uff87<\u306d< \u30cd<\uff88<\u306e<\u30ce<\uff89 <\u306f<\u30cf<\u3070<\u30d0<\u3071<\u30d1<\uff8a<\u3072< \u30d2<\u3073<\u30d3<\u3074<\u30d4<\uff8b<\u3075<\u30d5<\u3076<\u30d6<\u3077<\u30d7<\uff8c<\u3078<\u30d8<\u3079<\u30d9<\u307a<\u30da<\uff8d<\u307b<\u30db<\u307c<\u30dc<\u307d<\u30dd<\uff8e <\u307e<\u30de<\uff8f<\u307f<\u30df<\uff90<\u3080<\u30e0<\uff91<\u3081<\u30e1<\uff92<\u3082<\u30e2<\uff93 <\u3084< \u30e4<\uff94<\u3086<\u30e6<\uff95<\u3088< \u30e8<\uff96 <\u3089<\u30e9 <\uff97<\u308a<\u30ea<\uff98<\u308b<\u30eb<\uff99<\u308c<\u30ec<\uff9a<\u308d<\u30ed<\uff9b <\u308f<\u30ef<\uff9c<\u3092<\u30f2<\uff66<\u3093<\u30f3<\uff9d< \uff41,\uff21,a,A < \uff42,\uff22,b,B < \uff43,\uff23,c,C < \uff44,\uff24,d,D < \uff45,\uff25,e,E < \uff46,\uff26,f,F < \uff47,\uff27,g,G < \uff48,\uff28,h,H < \uff49,\uff29,i,I < \uff4a,\uff2a,j,J < \uff4b,\uff2b,k,K < \uff4c,\uff2c,l,L < \uff4d,\uff2d,m,M < \uff4e,\uff2e,n,N < \uff4f,\uff2f,o,O < \uff50,\uff30,p,P < \uff51,\uff31,q,Q <\uff52,\uff32,r,R < \uff53,\uff33,s,S < \uff54,\uff34,t,T < \uff55,\uff35,u,U < \uff56,\uff36,v,V < \uff57,\uff37,w,W < \uff58,\uff38,x,X < \uff59,\uff39,y,Y < \uff5a,\uff3a,z,Z  < \u2122<\u00c5< \uff10,0 < \uff11,1 < \uff12,2 < \uff13,3 < \uff14,4 < \uff15,5 < \uff16,6 < \uff17,7 < \uff18,8 < \uff19,9 ");
                Collator myCollator = Collator.getInstance(Locale.JAPAN);
                Collections.sort(tempSearchContact, myJapaneseCollator);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The adapter gets the row layout, the header layout and tempSearchContact, the list
            // that the search filter later changes.
            myContactAdapter = new S2_5_12_Contact_Adapter(
                    S2_5_12_Activity.this,
                    GeneralLayout.getLayout(R.array.layout_s2_5_12_rows),
                    GeneralLayout.getLayout(R.array.layout_s2_5_12_header),
                    tempSearchContact);
            // create & fetch to list view.
            listContacts.setAdapter(myContactAdapter);

            listContacts
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            // position indexes tempSearchContact, so after a search it refers to
                            // the filtered, sorted list rather than allContacts. The contact is
                            // then re-read by id to fill the name and email fields.
                            firstName = "";
                            lastName = "";
                            emailAddress = "";
                            contactId = "";
                            selected = -1;
                            selected = position;

                            // get name and email of the selected contact
                            List<MimamoContact> ct = ContactUtils.getFisrtNameLastNameEmailFromContact(getContentResolver(), tempSearchContact.get(position).getId());

                            // put data to string
                            if (ct != null && ct.size() > 0) {

                                //get first name
                                if (ct.get(0).getFirstName() != null && ct.get(0).getFirstName().size() > 0) {
                                    firstName = ct.get(0).getFirstName().get(0);
                                }

                                //get last name
                                if (ct.get(0).getLastName() != null && ct.get(0).getLastName().size() > 0) {
                                    lastName = ct.get(0).getLastName().get(0);
                                }

                                // get email address
                                if (ct.get(0).getEmailAddress() != null && ct.get(0).getEmailAddress().size() > 0) {
                                    emailAddress = ct.get(0).getEmailAddress().get(0);
                                }

                                contactId = ct.get(0).getId();
                            }

                            // set color for selected item
                            if (myContactAdapter != null) {
                                // Marks this row and clears any call log highlight, mirroring the
                                // call log listener.
                                myContactAdapter.set_postition(position);
                                myContactAdapter.notifyDataSetChanged();
                            }
                            if (myCallLog != null) {
                                myCallLog.set_postition(-1);
                                myCallLog.notifyDataSetChanged();
                            }
                            // go to S2_5_13
                            gotoS2_5_13_Screen();
                        }
                    });
        }

    }

    /**
     * Opens S2_5_13_Activity with the four selection extras, but only after a row has been picked
     * (selected is not -1). Both list listeners call it right after filling the fields, so a pick
     * navigates at once. It disables the invite button the same way the button's own handler does.
     */
    private void gotoS2_5_13_Screen() {

        if (selected != -1) {
            Intent intent = new Intent(S2_5_12_Activity.this, S2_5_13_Activity.class);
            invite.setClickable(false);
            S2_5_12_Activity.this.finish();
            intent.putExtra("first_name", firstName);
            intent.putExtra("last_name", lastName);
            intent.putExtra("email_address", emailAddress);
            intent.putExtra("contact_id", contactId);
            startActivity(intent);
            S2_5_12_Activity.this.finish();
        }
    }

    /**
     * Touch listener that, on a press, stops the parent from intercepting touches so the view
     * keeps the whole gesture, and allows interception again when the finger lifts. The view still
     * handles the event itself, and returning true consumes it.
     */
    private class DisableScrollListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Disallow the parent to intercept touch events.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                    // Allow the parent to intercept touch events.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            // Handle the view's own touch events.
            v.onTouchEvent(event);
            return true;
        }
    }

    /**
     * Orders call log entries newest first by getCallDayTime. Entries with a null phone number go
     * after all others, and entries at the same time are ordered by phone number ignoring case.
     * Example: lhs at 10:00 and rhs at 11:00 gives 1, so lhs sorts after rhs. lhs with a number
     * and rhs without gives -1.
     */
    protected class SortCallLog implements Comparator<MimamoCallLog> {

        @Override
        public int compare(MimamoCallLog lhs, MimamoCallLog rhs) {

            // re1 is the value for "lhs after rhs" and re2 the value for "lhs before rhs".
            // compPhoneNumber returns re1 unchanged when lhs has no number but rhs does.
            int re1 = 1;
            int re2 = -1;
            re1 = compPhoneNumber(lhs, rhs, re1, re2);
            return re1;
        }

        // Newest call first; entries without a phone number go last
        private int compPhoneNumber(MimamoCallLog md1, MimamoCallLog md2, int re1, int re2) {

            // Both numbers null gives 0, so such entries keep no defined order among themselves.
            // getCallDayTime must be non-null whenever both numbers are present.
            if (md1.getPhoneNumber() == null && md2.getPhoneNumber() == null)
                re1 = 0;
            else if (md1.getPhoneNumber() == null) {

            } else if (md2.getPhoneNumber() == null) {
                re1 = re2;
            } else if (md2.getCallDayTime().getTime() > md1.getCallDayTime().getTime()) {
                re1 = re1;
            } else if (md1.getCallDayTime().getTime() > md2.getCallDayTime().getTime()) {
                re1 = re2;
            } else
                re1 *= md1.getPhoneNumber().compareToIgnoreCase(md2.getPhoneNumber());

            // For a time tie the result is 1 times compareToIgnoreCase. For example, "0312"
            // against "0398" at the same instant is negative, so "0312" comes first.
            return re1;
        }
    }

    /**
     * Collator whose compare accepts two MimamoContact objects, which lets Collections.sort use it
     * as a Comparator. The rule string passed to the constructor defines the character order, and
     * RuleBasedCollator throws ParseException if the rule is malformed.
     */
    protected class SortNameContact extends RuleBasedCollator {

        public SortNameContact(String rule) throws ParseException {
            super(rule);
        }

        @Override
        public int compare(Object object1, Object object2) {

            MimamoContact mimamoContact1 = (MimamoContact) object1;
            MimamoContact mimamoContact2 = (MimamoContact) object2;

            if (!mimamoContact1.getPhoneticName().isEmpty() &&
                    mimamoContact2.getPhoneticName().isEmpty()) {
                return super.compare(mimamoContact1.getPhoneticName(), mimamoContact2.getDisplayName());
            } else if (mimamoContact1.getPhoneticName().isEmpty() &&
                    !mimamoContact2.getPhoneticName().isEmpty()) {
                return super.compare(mimamoContact1.getDisplayName(), mimamoContact2.getPhoneticName());
            } else if (!mimamoContact1.getPhoneticName().isEmpty() &&
                    !mimamoContact2.getPhoneticName().isEmpty()) {
                return super.compare(mimamoContact1.getPhoneticName(), mimamoContact2.getPhoneticName());
            } else {
                return super.compare(mimamoContact1.getDisplayName(), mimamoContact2.getDisplayName());
            }
        }
    }
}
