/*
 * Hosts the main logged-in screen: a sliding-menu activity that swaps pre-built fragments into one
 * frame and keeps a stack of integer screen ids for back navigation. Menu rows, top-bar buttons,
 * the START_FRAGMENT extra and back presses all lead to per-screen start methods. Each start
 * method calls changeFragment, marks the menu item and sets up the top bar. Switching to the map,
 * S15, S16, S21 or S14 fragment also starts a server refresh whose callbacks chain user data,
 * circle data and billing info, then start or stop the app's services. Settings are gated: with a
 * stored PIN the S2_5_19 fragment shows until isUnlockS21 is set, otherwise S2_5_20_Activity is
 * launched and its unlock flag is read back in onActivityResult.
 */
package jp.co.velbemex.android.mimamopli.screen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Stack;

import jp.co.velbemex.android.mimamopli.BaseSlidingFragmentActivity;
import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoBilling;
import jp.co.velbemex.android.mimamopli.bean.MimamoBillingInfo;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.callback.FragmentListener;
import jp.co.velbemex.android.mimamopli.callback.FullDialogCallback;
import jp.co.velbemex.android.mimamopli.callback.SimpleDialogCallback;
import jp.co.velbemex.android.mimamopli.callback.UserCallBack;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.exception.MimamoError;
import jp.co.velbemex.android.mimamopli.gcm.MimamoGCM;
import jp.co.velbemex.android.mimamopli.mapsbase.MenuItem;
import jp.co.velbemex.android.mimamopli.mapsbase.MenuUser;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.screen.fragment.FragmentMaps;
import jp.co.velbemex.android.mimamopli.screen.fragment.FragmentMenu;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_Help;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_S2_5_11;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_S2_5_14;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_S2_5_15;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_S2_5_16;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_S2_5_18;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_S2_5_19;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_S2_5_21;
import jp.co.velbemex.android.mimamopli.util.CheckRunCondition;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.ScreenRouter;
import jp.co.velbemex.android.mimamopli.widget.TopBarAction;

/**
 * 
 * The Screen S2_5_8
 *
 */
public class S2_5_8_Activity extends BaseSlidingFragmentActivity implements AdapterView.OnItemClickListener {
    /**
     * Intent extra key holding one of the FRAGMENT_* ids; onCreate reads it to choose the first
     * screen.
     */
    public static final String START_FRAGMENT = "START_FRAGMENT";

    /**
     * Screen ids used by stackId, startFragment, onBackData and changeItemState; the first six
     * also serve as row positions in the side menu list, because onItemClick switches on the
     * tapped position against them.
     */
    public static final int FRAGMENT_MAP = 0;

    public static final int FRAGMENT_S15 = 1;

    public static final int FRAGMENT_S16 = 2;

    public static final int FRAGMENT_S21 = 3;

    public static final int FRAGMENT_S18 = 4;

    public static final int FRAGMENT_HELP = 5;

    /**
     * No menu row position matches this id; it is reached through START_FRAGMENT or the back
     * stack.
     */
    public static final int FRAGMENT_S14 = 6;

    /**
     * Opened from the user list of the side menu in onItemClick rather than from the main menu
     * list.
     */
    public static final int FRAGMENT_S11 = 7;

    /**
     * Play services error dialog; the previous one is dismissed before each new check so it is not
     * left on screen.
     */
    private Dialog mDialog;

    /**
     * Back stack of screen ids with the current screen on top. Navigation paths push an id before
     * calling their start method; onBackPressed pops, and onActivityResult pops when
     * S2_5_20_Activity is backed out of.
     */
    private Stack<Integer> stackId;

    /**
     * Container whose id every fragment transaction targets; when it is null, changeFragment makes
     * no transaction and leaves lastFragmentActive unchanged.
     */
    ViewGroup viewGenaralFragment;

    
    /**
     * @return the stackId
     */
    public Stack<Integer> getStackId() {
        // Returns the live stack the activity itself mutates, not a copy.
        return stackId;
    }

    /**
     * @param stackId
     *            the stackId to set
     */
    public void setStackId(Stack<Integer> stackId) {
        this.stackId = stackId;
    }

    /**
     * Each screen fragment is created once in onCreate and reused, so changeFragment can show an
     * already added instance instead of replacing it.
     */
    private FragmentMaps mFragmentMaps;

    private Fragment_S2_5_11 mFragment_S2_5_11;

    private Fragment_S2_5_14 mFragment_S2_5_14;

    private Fragment_S2_5_15 mFragment_S2_5_15;

    private Fragment_S2_5_16 mFragment_S2_5_16;

    private Fragment_S2_5_18 mFragment_S2_5_18;

    private Fragment_S2_5_19 mFragment_S2_5_19;

    private Fragment_S2_5_21 mFragment_S2_5_21;

    /**
     * Users opened in S2_5_11; start_fragment_s11 reads the top by popping and pushing it back, so
     * the top must be the user to show. Emptied when a back press empties stackId.
     */
    private Stack<MimamoUser> stackUser;

    /**
     * True while S2_5_11 is showing after a user row tap; a further user row tap then hands the
     * new user to the existing fragment instead of opening another S11 screen.
     */
    private boolean isOnclickS11 = false;

    /**
     * Whether S2_5_21 may be shown; while false and a PIN is stored, S2_5_19 is shown instead. Set
     * from the launch extra or an activity result, and cleared by menu taps and most top-bar
     * buttons.
     */
    private boolean isUnlockS21 = false;

    /**
     * Set once onResume has attached the menu listeners; later resumes only replay the cached
     * billing result. Reset in destroySlidingFragmentActivity so the next start runs first-ready
     * setup again.
     */
    private boolean isReady = false;

    /**
     * Set by onActivityResult when an unlock flag comes back while no settings fragment is active,
     * so the next onResumeFragments switches to S2_5_19 or S2_5_21; cleared at the end of each
     * onResumeFragments.
     */
    private boolean isScreen20 = false;

    /**
     * Skips the server refresh on the first onResume after onCreate, because for most start
     * screens startFragment already requested one through changeFragment.
     */
    private boolean isFirstOpen = false;
    
    /**
     * @return the isUnlockS21
     */
    public boolean isUnlockS21() {
        return isUnlockS21;
    }

    /**
     * @param isUnlockS21
     *            the isUnlockS21 to set
     */
    public void setUnlockS21(boolean isUnlockS21) {
        this.isUnlockS21 = isUnlockS21;
    }

    /**
     * Fragment currently in the frame; it decides which refresh steps run, what the menu and back
     * keys do and how activity results are routed.
     */
    private Fragment lastFragmentActive = null;

    /**
     * Optional listener handed the family after each successful user-data refresh.
     */
    private FragmentListener fragmentListener;

    /**
     * Current user taken from the family on each successful refresh; starts null.
     */
    private MimamoUser mySelt = null;

    private MimamoFamily mFamily = null;

    /**
     * Last billing result, replayed by onResume on later resumes so the license checks run again
     * without a new request.
     */
    private MimamoBilling mBilling = null;

    /**
     * 
     * 
     * @param fragmentListener
     *            to set
     */
    public void setFragmentListener(FragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    /**
     * @return null or FragmentListener
     */
    public FragmentListener getFragmentListener() {
        return fragmentListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the session as logged in before any screen is built.
        MimamoApplication.setLoggedin(true);
        isFirstOpen = true;
        // The layout resource is chosen by GeneralLayout from an array resource; its idLargeFrame
        // view hosts the fragments.
        setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_8));
        viewGenaralFragment = (ViewGroup) findViewById(R.id.idLargeFrame);
        stackId = new Stack<Integer>();
        stackUser = new Stack<MimamoUser>();
        mFragmentMaps = new FragmentMaps();
        mFragment_S2_5_11 = new Fragment_S2_5_11();
        mFragment_S2_5_14 = new Fragment_S2_5_14();
        mFragment_S2_5_15 = new Fragment_S2_5_15();
        mFragment_S2_5_16 = new Fragment_S2_5_16();
        mFragment_S2_5_18 = new Fragment_S2_5_18();
        mFragment_S2_5_19 = new Fragment_S2_5_19();
        mFragment_S2_5_21 = new Fragment_S2_5_21();
        // Without extras fragmentToStart keeps its default 0, the map screen, and isUnlockS21
        // stays false.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Missing START_FRAGMENT falls back to the map screen.
            fragmentToStart = extras.getInt(START_FRAGMENT, FRAGMENT_MAP);
            // Lets the caller open the settings screen already unlocked.
            isUnlockS21 = extras.getBoolean("isUnlockS21");
        }

        // Leaves 75dp of content visible when the sliding menu is open.
        getSlidingMenu().setBehindOffset((int) GeneralLayout.convertDpToPixel(75f));
        // Pushes the start id and shows its screen; the menu listeners are attached later, in the
        // first ready onResume.
        startFragment();
    }

    /**
     * Checks that Google Play services are available
     */
    public void checkGooglePlayService() {
        // Any earlier dialog is dismissed first so repeated resumes do not stack dialogs.
        if (mDialog != null)
            mDialog.dismiss();
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Recoverable problems get a non-cancelable error dialog the user must act on; any
            // other failure shows a toast and finishes the activity.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // 100 is the request code the dialog uses when it starts a resolution, so that
                // result arrives in onActivityResult and falls through to the base class.
                mDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        100);
                if (mDialog != null) {
                    mDialog.setCancelable(false);
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.show();
                }
            } else {
                MimamoApplication.toast(R.string.toast_not_support_google_play_service);
                finish();
            }
        } else {
            if (mDialog != null)
                mDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the application as its current context each time it comes
        // to the front.
        MimamoApplication.setmActivityContext(this);
        checkGooglePlayService();
        // All further setup is skipped when CheckRunCondition fails.
        if (CheckRunCondition.check()) {
            // First ready pass: refresh unless this is the resume right after onCreate, mark the
            // start screen's menu item and attach this activity as click listener for both menu
            // lists.
            if (!isReady) {
                if (isFirstOpen) {
                    isFirstOpen = false;
                } else {
                    CallServerAPI.getAllDataAndUpdate(onFinish_GetAllUserData);
                }
                changeItemState(fragmentToStart);
                getMimamoMenuSliding().getMimamoListViewMenu().setOnItemClickListener(this);
                getMimamoMenuSliding().getMimamoListViewUsers().setOnItemClickListener(this);
                isReady = true;
            } else if (mBilling != null) {
                onFinish_getPaymentInfo.onSuccess(mBilling);
            }
        }
    }
    
    /**
     * Callback shared by first load, manual refresh and every fragment switch; retry counts the
     * failures in a row and is reset by a success or after the fifth failure.
     */
    private final OnFinish onFinish_GetAllUserData = new OnFinish() {
        int retry = 0;
        final int MAX_RETRY = 5;

        public void onSuccess(Object obj) {
            retry = 0;
            // The family is a singleton filled by the server call; its current user is cached in
            // mySelt for the billing step and the chat checks.
            mFamily = MimamoFamily.getInstance();
            mySelt = mFamily.getMySelt();
            // A deleted family ends the chain here; only the update button and the indicator are
            // stopped.
            if (mFamily.isDelete()) {
                getTopActionbar().stopButtonUpdate();
                MimamoApplication.dismissIndicator();
            } else {
                FragmentMenu fragmentMenu = getMimamoMenuSliding();
                // Rebuilds the user list in the side menu from the refreshed family.
                fragmentMenu.updateUserMenu();

                if (getFragmentListener() != null) {
                    getFragmentListener().onSuccess(mFamily);
                }

                // On S2_5_11 the chain stops after user data, so circles and billing are not
                // fetched.
                if (lastFragmentActive instanceof Fragment_S2_5_11) {
                    getTopActionbar().stopButtonUpdate();
                    MimamoApplication.dismissIndicator();
                } else {

                    // Only the map screen redraws all users.
                    if (lastFragmentActive instanceof FragmentMaps) {
                        mFamily.drawAllUser(true);
                    }
                    // The first argument is true only when the family has a non-empty own id.
                    MimamoGCM.start(mFamily.getMyId() != null && !mFamily.getMyId().equals(""), true);
                    // Next step of the chain: circles, then billing from onFinish_GetAllCircle.
                    CallServerAPI.getAllCircle(onFinish_GetAllCircle);
                }

            }
        }

        public void onFaild(Object obj) {
            retry++;
            // Up to four further attempts through getAllUserData; the fifth failure in a row shows a
            // dialog that ends the app.
            if (retry < MAX_RETRY) {
                // Retries go through getAllUserData with this same callback, so the counter keeps
                // growing across attempts: failures 1 to 4 retry, the fifth shows the kill dialog.
                mFamily = MimamoFamily.getInstance();
                CallServerAPI.getAllUserData(this);
            } else {
                // Resetting lets a later refresh start a fresh count of five.
                retry = 0;
                getTopActionbar().stopButtonUpdate();
                MimamoApplication.dismissIndicator();
                MimamoApplication.showKillDialog(getString(R.string.dialog_title_error),
                        getString(R.string.popup_cant_connect_server));
            }
        }
    };

    /**
     * Second step of the refresh chain with its own count of failures in a row: failures 1 to 4
     * call getAllCircle again, the fifth shows the kill dialog and resets to 0; success loads
     * billing info into onFinish_getPaymentInfo.
     */
    private final OnFinish onFinish_GetAllCircle = new OnFinish() {
        int retry = 0;
        final int MAX_RETRY = 5;

        public void onSuccess(Object obj) {
            retry = 0;
            getTopActionbar().stopButtonUpdate();
            MimamoBilling.get().load(onFinish_getPaymentInfo);
        }

        public void onFaild(Object obj) {
            retry++;
            if (retry < MAX_RETRY) {
                CallServerAPI.getAllCircle(this);
            } else {
                retry = 0;
                getTopActionbar().stopButtonUpdate();
                MimamoApplication.dismissIndicator();
                MimamoApplication.showKillDialog(getString(R.string.dialog_title_error),
                        getString(R.string.popup_cant_connect_server));
            }
        }
    };
    /**
     * Last step: copies the license type to the current user, then either starts all services or
     * stops them and shows dialogs whose buttons end the process.
     */
    private final OnFinish onFinish_getPaymentInfo = new OnFinish() {
        public void onSuccess(Object obj) {
            MimamoApplication.dismissIndicator();
            mBilling = (MimamoBilling) obj;
            // mySelt must already be set by onFinish_GetAllUserData before this runs, both in the
            // chain and in the replay from onResume.
            mySelt.setLicenseType(mBilling.getLicenseType());
            // When a purchase is needed, buyers get the buy alert; others get a 72h dialog whose
            // close paths kill the process.
            if (mBilling.checkNeedToBuy()) {
                MimamoApplication.app().stopAllService();
                if (mBilling.isBuyer()) {
                    MimamoApplication.alertNeedBuy();
                } else {
                    // Only the first billing info entry is read; a non-null user id there adds an
                    // accept button that calls sendMailToUserPayed with that id, otherwise only a
                    // closing dialog is shown.
                    if (((MimamoBillingInfo) mBilling.getBillingInfo().get(0)).getUser_id() != null) {

                        MimamoApplication.alertDialogFull(getString(R.string.title_72h),
                                getString(R.string.message_72h), getString(R.string.accept_72h),
                                getString(R.string.close_app_72h), new FullDialogCallback() {
                                    @Override
                                    public void onOk(String ok) {
                                        // Whatever the request returns, the next dialog's button
                                        // kills the process; onSuccess and onFailured show the
                                        // same dialog.
                                        CallServerAPI.getInstance().sendMailToUserPayed(
                                                ((MimamoBillingInfo) mBilling.getBillingInfo().get(0)).getUser_id(),
                                                new UserCallBack() {

                                                    @Override
                                                    public void onSuccess(String json) {
                                                        MimamoApplication
                                                                .alertDialogSimple(
                                                                        getString(R.string.title_72h),
                                                                        getString(R.string.close_app),
                                                                        getString(R.string.close_app_72h),
                                                                        new SimpleDialogCallback() {
                                                                            @Override
                                                                            public void onFinish(
                                                                                    String stringButton) {

                                                                                android.os.Process
                                                                                        .killProcess(android.os.Process.myPid());
                                                                            }

                                                                        });
                                                    }

                                                    @Override
                                                    public void onFailured(
                                                            MimamoError mimamoError) {
                                                        MimamoApplication
                                                                .alertDialogSimple(
                                                                        getString(R.string.title_72h),
                                                                        getString(R.string.close_app),
                                                                        getString(R.string.close_app_72h),
                                                                        new SimpleDialogCallback() {
                                                                            @Override
                                                                            public void onFinish(
                                                                                    String stringButton) {

                                                                                android.os.Process
                                                                                        .killProcess(android.os.Process.myPid());
                                                                            }

                                                                        });
                                                    }

                                                });

                                    }

                                    @Override
                                    public void onCancel(String error) {
                                        // Declining kills the process at once.
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                });

                    } else {
                        MimamoApplication.alertDialogSimple(getString(R.string.title_72h),
                                getString(R.string.close_app),
                                getString(R.string.close_app_72h), new SimpleDialogCallback() {
                                    @Override
                                    public void onFinish(String stringButton) {

                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }

                                });
                    }
                }
            } else {
                // No purchase is needed, so all app services are started.
                MimamoApplication.app().startAllService();
            }
        }

        // A billing failure stops the services and is not retried, unlike the two earlier steps.
        public void onFaild(Object obj) {
            MimamoApplication.app().stopAllService();
            MimamoApplication.dismissIndicator();
        }
    };

    /**
     * Screen id from START_FRAGMENT with default 0, FRAGMENT_MAP; the first ready onResume also
     * passes it to changeItemState.
     */
    int fragmentToStart = 0;

    /**
     * Shows the screen chosen at launch, pushing its id first so back navigation starts from it;
     * an id outside 0 to 7 pushes nothing and shows nothing.
     */
    private void startFragment() {
        switch (fragmentToStart) {
        case FRAGMENT_MAP:
            stackId.push(fragmentToStart);
            start_fragment_maps();
            break;
        case FRAGMENT_S15:
            stackId.push(fragmentToStart);
            start_fragment_s15();
            break;
        case FRAGMENT_S16:
            stackId.push(fragmentToStart);
            start_fragment_s16();
            break;
        case FRAGMENT_S21:
            stackId.push(fragmentToStart);

            // With a stored PIN, settings open S2_5_19 until unlocked; with none, S2_5_20_Activity
            // is launched under request code 1926, whose result onActivityResult handles. The same
            // branch recurs in onBackData, the setting button and the menu rows.
            if (!MimamoDb.getUserSettingTable().getPin().equals("")) {
                if (isUnlockS21 == false) {
                    start_fragment_s19();
                } else {
                    start_fragment_s21();
                }
            } else {
                // Show Screen S20
                Intent i = new Intent(S2_5_8_Activity.this, S2_5_20_Activity.class);
                i.putExtra("activity", "s20");
                startActivityForResult(i, 1926);
            }

            break;
        case FRAGMENT_S18:
            stackId.push(fragmentToStart);
            start_fragment_s18();
            break;
        case FRAGMENT_HELP:
            stackId.push(fragmentToStart);
            start_fragment_help();
            break;
        case FRAGMENT_S14:
            stackId.push(fragmentToStart);
            start_fragment_s14();
            break;
        case FRAGMENT_S11:
            stackId.push(fragmentToStart);
            start_fragment_s11();
            break;
        default:
            break;
        }
    }

    /**
     * Full top bar for the map screen; the simple bar is hidden so only one of the two shows.
     */
    private void initActionBarFull() {
        getSlidingMenu().setTouchModeAbove(2);
        getTopActionbar().setVisibility(View.VISIBLE);
        getTopActionbar().getMimamoAbsSimple().setVisibility(View.GONE);
        getTopActionbar().getMimamoAbsFull().setVisibility(View.VISIBLE);
    }

    /**
     * Simple top bar with a title, used by S15, S16, S21, S14 and S11.
     */
    private void initActionBarSimple() {
        getSlidingMenu().setTouchModeAbove(2);
        getTopActionbar().setVisibility(View.VISIBLE);
        getTopActionbar().getMimamoAbsFull().setVisibility(View.GONE);
        getTopActionbar().getMimamoAbsSimple().setVisibility(View.VISIBLE);
    }

    @Override
    public void destroySlidingFragmentActivity() {
        if (getTopActionbar() != null) {
            getTopActionbar().setOnClick(null);
        }
        isReady = false;
        isUnlockS21 = false;
        isScreen20 = false;
        GeneralLayout.clearFragmentActivity(S2_5_8_Activity.this, R.id.s2_5_8);
        MimamoUser.cancelLoading();
        MimamoApplication.clearCache();
    }

    @Override
    public void onBackPressed() {
        // Leaving any screen ends the S11 user-tap mode.
        isOnclickS11 = false;
        // Drops the current screen's id; if one remains, it is popped too and reopened by
        // onBackData, which pushes it again. E.g. [MAP, S16, S15] pops S15, pops S16, and
        // onBackData leaves [MAP, S16].
        if (!stackId.empty()) {
            stackId.pop();
        }

        // Nothing left: the user stack is emptied; from S2_5_14 or the map the activity itself
        // goes back, from any other screen the map is shown instead.
        if (stackId.empty()) {
            if (stackUser != null && !stackUser.isEmpty()) {
                stackUser.clear();
            }

            if (lastFragmentActive != null && (lastFragmentActive instanceof Fragment_S2_5_14)) {
                super.onBackPressed();
            } else if (lastFragmentActive != null && (lastFragmentActive instanceof FragmentMaps)) {
                super.onBackPressed();
            } else {
                onBackData(FRAGMENT_MAP);
            }
        } else {
            onBackData(stackId.pop());
        }
    }

    /**
     * Reopens a screen by id after onBackPressed popped it; it mirrors startFragment except that
     * the map case leaves the id stack empty.
     */
    private void onBackData(int fragmentId) {
        switch (fragmentId) {
        case FRAGMENT_MAP:
            // The map is the root: the stack is emptied around showing it, so the next back press
            // from the map finds nothing and leaves the activity.
            if (stackId != null) {
                if (stackId.size() > 0) {
                    stackId.clear();
                }
            }

            stackId.push(fragmentId);
            start_fragment_maps();
            stackId.clear();
            break;
        case FRAGMENT_S15:
            stackId.push(fragmentId);
            start_fragment_s15();
            break;
        case FRAGMENT_S16:
            stackId.push(fragmentId);
            start_fragment_s16();
            break;
        case FRAGMENT_S21:
            stackId.push(fragmentId);

            if (!MimamoDb.getUserSettingTable().getPin().equals("")) {
                if (isUnlockS21 == false) {
                    start_fragment_s19();
                } else {
                    start_fragment_s21();
                }
            } else {
                // Show Screen S20
                Intent i = new Intent(S2_5_8_Activity.this, S2_5_20_Activity.class);
                i.putExtra("activity", "s20");
                startActivityForResult(i, 1926);
            }
            break;
        case FRAGMENT_S18:
            stackId.push(fragmentId);
            start_fragment_s18();
            break;
        case FRAGMENT_HELP:
            stackId.push(fragmentId);
            start_fragment_help();
            break;
        case FRAGMENT_S14:
            stackId.push(fragmentId);
            start_fragment_s14();
            break;
        case FRAGMENT_S11:
            stackId.push(fragmentId);
            start_fragment_s11();
            break;

        default:
            break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Top-bar clicks are attached again on each focus change, since
        // destroySlidingFragmentActivity sets them to null.
        if (getTopActionbar() != null)
            getTopActionbar().setOnClick(actionbarTopOnClick);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Top-bar handlers; the area, chat and setting buttons push their screen id and open it like
     * the matching menu rows.
     */
    TopBarAction.IActionbarTopOnClick actionbarTopOnClick = new TopBarAction.IActionbarTopOnClick() {

        @Override
        public void ButtonMenuSimpleClick() {
            getSlidingMenu().toggle();
        }

        @Override
        public void ButtonMenuFullClick() {

            getSlidingMenu().toggle();
        }

        // The help button does nothing here.
        @Override
        public void ButtonHelpClick() {
        }

        @Override
        public void ButtonAreaClick() {
            isUnlockS21 = false;
            stackId.push(FRAGMENT_S16);
            start_fragment_s16();
        }

        @Override
        public void ButtonChatClick() {
            // Chat is skipped for the lite version, leaving the stack unchanged.
            if (!mySelt.isLiteVersion()) {
                isUnlockS21 = false;
                stackId.push(FRAGMENT_S15);
                start_fragment_s15();
            }
        }

        @Override
        public void ButtonSettingClick() {
            // Settings always start locked here, so with a PIN stored the S2_5_19 branch is the
            // one taken.
            isUnlockS21 = false;
            stackId.push(FRAGMENT_S21);

            if (!MimamoDb.getUserSettingTable().getPin().equals("")) {
                if (isUnlockS21 == false) {
                    start_fragment_s19();
                } else {
                    start_fragment_s21();
                }
            } else {
                // Show Screen S20
                Intent i = new Intent(S2_5_8_Activity.this, S2_5_20_Activity.class);
                i.putExtra("activity", "s20");
                startActivityForResult(i, 1926);
            }
        }

        @Override
        public void ButtonUpdateClick() {
            // Manual refresh runs the whole user, circle and billing chain.
            CallServerAPI.getAllDataAndUpdate(onFinish_GetAllUserData);
        }

    };

    /**
     * Handles taps in both side menu lists by the list's view id and closes the menu afterwards,
     * except when a lite user taps the chat row, which returns before the toggle.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any menu tap relocks settings, so the FRAGMENT_S21 row lands on S2_5_19 whenever a PIN
        // is stored.
        isUnlockS21 = false;
        MenuItem itemMenu;
        MenuUser itemUser;
        switch (parent.getId()) {
        case R.id.idListMenu:
            itemMenu = (MenuItem) getMimamoMenuSliding().getMimamoAdapterMenu().getItem(position);

            // A row already marked on is ignored apart from closing the menu; positions 6 and 7
            // match no case.
            if (itemMenu != null && !itemMenu.isOn()) {
                switch (position) {
                // Row position equals screen id: row 0 is the map, row 5 help.
                case FRAGMENT_MAP:
                    stackId.push(FRAGMENT_MAP);
                    start_fragment_maps();
                    // The map clears the stack after showing, as in onBackData, so back from it
                    // leaves the activity.
                    stackId.clear();
                    break;
                case FRAGMENT_S15:
                    if (!mySelt.isLiteVersion()) {
                        stackId.push(FRAGMENT_S15);
                        start_fragment_s15();
                    } else {
                        return;
                    }
                    break;
                case FRAGMENT_S16:
                    stackId.push(FRAGMENT_S16);
                    start_fragment_s16();
                    break;
                case FRAGMENT_S21:
                    stackId.push(FRAGMENT_S21);

                    if (!MimamoDb.getUserSettingTable().getPin().equals("")) {
                        if (isUnlockS21 == false) {
                            start_fragment_s19();
                        } else {
                            start_fragment_s21();
                        }
                    } else {
                        // Show Screen S20
                        Intent i = new Intent(S2_5_8_Activity.this, S2_5_20_Activity.class);
                        i.putExtra("activity", "s20");
                        startActivityForResult(i, 1926);
                    }

                    break;
                case FRAGMENT_S18:
                    stackId.push(FRAGMENT_S18);
                    start_fragment_s18();
                    break;
                case FRAGMENT_HELP:
                    stackId.push(FRAGMENT_HELP);
                    start_fragment_help();
                    break;
                }
                isOnclickS11 = false;
            }

            break;
        case R.id.idListUser:
            itemUser = (MenuUser) getMimamoMenuSliding().getMimamoAdapterUser().getItem(position);
            if (itemUser != null) {
                // S2_5_11 already open: the top user is swapped for the tapped one and handed to
                // the fragment without a new screen id or screen change.
                if (isOnclickS11) {

                    if (!stackUser.empty()) {
                        stackUser.pop();
                    }
                    // Pushing and then popping hands over the tapped user while leaving it on top,
                    // e.g. [A, A] becomes [A, B].
                    stackUser.push(itemUser.getUser());
                    mFragment_S2_5_11.onSuccess(stackUser.pop());
                    stackUser.push(itemUser.getUser());

                } else {
                    // First tap: the user is pushed before start_fragment_s11, which reads the
                    // top, and pushed again after, so one tap leaves two entries, e.g. [] becomes
                    // [A, A].
                    stackId.push(FRAGMENT_S11);
                    stackUser.push(itemUser.getUser());

                    start_fragment_s11();
                    stackUser.push(itemUser.getUser());

                    isOnclickS11 = true;
                }
            }
            break;
        }
        getSlidingMenu().toggle();
    }

    /**
     * Each start method swaps the fragment in, marks its menu item and sets up the top bar; maps
     * also hands over the current family, which is null before the first refresh succeeds.
     */
    public void start_fragment_maps() {
        changeFragment(mFragmentMaps);
        changeItemState(FRAGMENT_MAP);
        initActionBarFull();
        mFragmentMaps.onSuccess(mFamily);
    }

    private void start_fragment_s15() {
        changeFragment(mFragment_S2_5_15);
        changeItemState(FRAGMENT_S15);
        initActionBarSimple();
        getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
        getTopActionbar().getMimamoTitleSimple().setText(R.string.s2_5_15_title);
        mFragment_S2_5_15.onSuccess(mFamily);
    }

    /**
     * Unlike S15, S2_5_16 is not handed the family here.
     */
    private void start_fragment_s16() {
        changeFragment(mFragment_S2_5_16);
        changeItemState(FRAGMENT_S16);
        initActionBarSimple();
        getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
        getTopActionbar().getMimamoTitleSimple().setText(R.string.s2_5_16_title);
    }

    /**
     * Both settings screens end the S11 user-tap mode and both mark the FRAGMENT_S21 menu item.
     */
    public void start_fragment_s21() {
        isOnclickS11 = false;
        changeFragment(mFragment_S2_5_21);
        changeItemState(FRAGMENT_S21);
        initActionBarSimple();
        getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
        getTopActionbar().getMimamoTitleSimple().setText(getString(R.string.s2_5_21_title));
    }

    /**
     * S2_5_19 hides the top bar and, being excluded in changeFragment, starts no server refresh.
     */
    public void start_fragment_s19() {
        isOnclickS11 = false;
        changeFragment(mFragment_S2_5_19);
        changeItemState(FRAGMENT_S21);
        getTopActionbar().setVisibility(View.GONE);
    }

    /**
     * S2_5_18 also hides the top bar and starts no refresh.
     */
    private void start_fragment_s18() {
        changeFragment(mFragment_S2_5_18);
        changeItemState(FRAGMENT_S18);
        getTopActionbar().setVisibility(View.GONE);
    }

    private void start_fragment_s14() {
        changeFragment(mFragment_S2_5_14);
        changeItemState(FRAGMENT_S14);
        initActionBarSimple();
        getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
        getTopActionbar().getMimamoTitleSimple().setText(getString(R.string.s2_5_14_title));
    }

    private void start_fragment_s11() {
        changeFragment(mFragment_S2_5_11);
        changeItemState(FRAGMENT_S11);
        initActionBarSimple();

        // Reads the top user without removing it; stackUser must not be empty here, since
        // Stack.pop throws EmptyStackException.
        MimamoUser user = stackUser.pop();
        stackUser.push(user);
        mFragment_S2_5_11.onSuccess(user);
        getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
        // The title is the shown user's full name.
        getTopActionbar().getMimamoTitleSimple().setText(user.getFullName());

    }

    /**
     * Help goes to ScreenRouter.openHelpSite; no fragment transaction runs, so lastFragmentActive
     * keeps the previous screen.
     */
    private void start_fragment_help() {
        ScreenRouter.openHelpSite(this);
    }

    /**
     * Starts a full refresh unless the target is S2_5_19, help, S2_5_18 or S2_5_11, then puts the
     * fragment in the frame and records it as active.
     */
    protected void changeFragment(Fragment fragment) {
        boolean needUpdate = true;
        if (fragment instanceof Fragment_S2_5_19 
                || fragment instanceof Fragment_Help
                || fragment instanceof Fragment_S2_5_18
                || fragment instanceof Fragment_S2_5_11) {
            needUpdate = false;
        }
        if (needUpdate) {
            CallServerAPI.getAllDataAndUpdate(onFinish_GetAllUserData);
        }
        if (viewGenaralFragment != null) {
            MimamoApplication.hideSoftKeyboard();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // An already added fragment is only shown; otherwise the previous one is hidden and
            // the new one replaces the container's content in a committed transaction.
            if (fragment.isAdded()) {
                transaction.show(fragment);
            } else {
                if (lastFragmentActive != null) {
                    transaction.hide(lastFragmentActive);
                }
                transaction.replace(viewGenaralFragment.getId(), fragment);

                transaction.commit();
            }

            lastFragmentActive = fragment;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_MENU && ((lastFragmentActive instanceof Fragment_S2_5_18)
                || (lastFragmentActive instanceof Fragment_S2_5_19)
                || (lastFragmentActive instanceof Fragment_S2_5_21)
                || (lastFragmentActive instanceof FragmentMaps)
                || (lastFragmentActive instanceof Fragment_S2_5_11)
                || (lastFragmentActive instanceof Fragment_S2_5_14)
                || (lastFragmentActive instanceof Fragment_S2_5_15)
                || (lastFragmentActive instanceof Fragment_S2_5_16) 
                || (lastFragmentActive instanceof Fragment_Help))) {
            getSlidingMenu().toggle();
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (lastFragmentActive != null) {
            if ((lastFragmentActive instanceof Fragment_S2_5_19)
                    || (lastFragmentActive instanceof Fragment_S2_5_21)) {
                if (isUnlockS21 == false) {
                    start_fragment_s19();
                } else {
                    start_fragment_s21();
                }
            } else if (isScreen20) {
                if (isUnlockS21 == false) {
                    start_fragment_s19();
                } else {
                    start_fragment_s21();
                }
            }
        }
        isScreen20 = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Bundle bundle;
        if (lastFragmentActive != null) {
            if (lastFragmentActive instanceof Fragment_S2_5_19) {
                // On S2_5_19 only an OK result for 1926 with extras updates the unlock flag;
                // onResumeFragments then shows S2_5_21 or S2_5_19 from it.
                if ((resultCode == RESULT_OK) && (requestCode == 1926)) {
                    bundle = intent.getExtras();
                    if (bundle != null) {
                        isUnlockS21 = bundle.getBoolean("is_unlock_s21");
                    }
                }
                return;
            } else if (lastFragmentActive instanceof Fragment_S2_5_11 && intent != null) {
                // S2_5_11 gets the result first; then the ReturnFrom extra decides the flags.
                lastFragmentActive.onActivityResult(requestCode, resultCode, intent);
                bundle = intent.getExtras();
                if (bundle != null) {
                    String returnFrom = bundle.getString("ReturnFrom");

                    if (returnFrom != null) {
                        // ReturnFromS3 only clears isScreen20; ReturnFromS20 also drops the top
                        // screen id.
                        if (returnFrom.equals("ReturnFromS3")) {
                            isScreen20 = false;
                        } else if (returnFrom.equals("ReturnFromS20")) {

                            if (stackId != null) {
                                if (!stackId.empty()) {
                                    stackId.pop();
                                }
                            }

                            isScreen20 = false;
                        }
                    } else {
                        // Without ReturnFrom the extras carry the unlock flag, and isScreen20
                        // makes onResumeFragments switch to a settings screen.
                        isUnlockS21 = bundle.getBoolean("is_unlock_s21");
                        isScreen20 = true;
                    }
                }
                return;
            } else {
                // Other screens: an OK result for 1926 sets the unlock flag and isScreen20, so
                // onResumeFragments opens S2_5_21 or S2_5_19.
                if ((resultCode == RESULT_OK) && (requestCode == 1926)) {
                    bundle = intent.getExtras();
                    if (bundle != null) {
                        isUnlockS21 = bundle.getBoolean("is_unlock_s21");
                        isScreen20 = true;
                    }
                    return;
                } else if ((resultCode == RESULT_CANCELED) && (requestCode == 1926)) {
                    if (intent != null) {
                        bundle = intent.getExtras();
                        if (bundle != null) {
                            String strActivity = bundle.getString("activity");
                            if (strActivity != null && strActivity.equals("s20")) {
                                stackId.pop();
                            }
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * @param isOnclickS11
     *            the isOnclickS11 to set
     */
    public void setOnclickS11(boolean isOnclickS11) {
        this.isOnclickS11 = isOnclickS11;
    }
}
