/*
 * Builds the sliding side menu: a fixed list of six menu entries with the first one marked on, and
 * above it a list with the own user first and then the other family members. The add button opens
 * the group screen for result with code 9 and toggles the activity's sliding menu. onResume
 * installs a static avatar callback on MimamoUser, so when any avatar finishes loading, this menu,
 * the map's user bar and the map markers all refresh. The user list's height is set from the
 * number of users.
 */
package jp.co.velbemex.android.mimamopli.screen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.adapter.MenuAdapter;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.callback.UserAvatarBitmapCallBack;
import jp.co.velbemex.android.mimamopli.mapsbase.Item;
import jp.co.velbemex.android.mimamopli.mapsbase.MenuItem;
import jp.co.velbemex.android.mimamopli.mapsbase.MenuUser;
import jp.co.velbemex.android.mimamopli.screen.S2_5_12_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_8_Activity;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

/**
 * This class is implements code of the fragment menu in the class
 * S2_5_8_Activity
 *
 */

public class FragmentMenu extends Fragment {

    private ListView mListMenu = null;
    private ListView mListuser = null;

    public static final int RESULT_S9 = 9;

    private Button mFooterAdd = null;

    private List<Item> menus = null;// Danh sach Menu

    private List<Item> usersItem = null; // Danh sach Users

    private MenuAdapter adapterMenu = null;
    private MenuAdapter adapterUser = null;

    /**
     * Onclick layout add group
     */
    private View.OnClickListener onAddClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(FragmentMenu.this.getActivity(),
                    S2_5_12_Activity.class);
            intent.putExtra("activity", "s9");
            // Started through the activity, so the result with code 9 goes to the activity's
            // onActivityResult.
            FragmentMenu.this.getActivity().startActivityForResult(intent, RESULT_S9);


            if (getActivity() instanceof S2_5_8_Activity) {
                S2_5_8_Activity topActivity = (S2_5_8_Activity) getActivity();
                topActivity.getSlidingMenu().toggle();

            }

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                GeneralLayout
                        .getLayout(R.array.layout_s2_5_8_fragment_menu),
                container, false);
    }

    /**
     * Init custom listview Menu and list view users.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListMenu = (ListView) getView().findViewById(R.id.idListMenu);
        mListuser = (ListView) getView().findViewById(R.id.idListUser);
        mFooterAdd = ((Button) getView().findViewById(R.id.bt_add_group));
        mFooterAdd.setOnClickListener(onAddClick);
        menus = new ArrayList<Item>();
        usersItem = new ArrayList<Item>();


        /**
         * Add menu
         */
        menus.add(new MenuItem(R.drawable.tab_select_top,
                R.drawable.tab_deselect_top, R.string.s2_5_9_menu_top)
                .setIsOn(true));
        menus.add(new MenuItem(R.drawable.tab_select_chat,
                R.drawable.tab_deselect_chat, R.string.s2_5_9_menu_chat));
        menus.add(new MenuItem(R.drawable.tab_select_area,
                R.drawable.tab_deselect_area, R.string.s2_5_9_menu_area));
        menus.add(new MenuItem(R.drawable.tab_select_limit_setting,
                R.drawable.tab_deselect_limit_setting,
                R.string.s2_5_9_menu_limit));
        menus.add(new MenuItem(R.drawable.tab_select_setting,
                R.drawable.tab_deselect_setting, R.string.s2_5_9_menu_setting));
        menus.add(new MenuItem(R.drawable.tab_select_help,
                R.drawable.tab_deselect_help, R.string.s2_5_9_menu_help));

        /**
         * Danh sach users tren menu
         */
        adapterUser = new MenuAdapter(getActivity(), null);
        mListuser.setAdapter(adapterUser);

        /**
         * Danh sach Menu
         */
        adapterMenu = new MenuAdapter(getActivity(), menus);
        mListMenu.setAdapter(adapterMenu);

    }

    /**
     * Sizes the user list at 70dp per row, capped at five rows: 0 users gives 70dp, 3 give 210dp,
     * 8 give 350dp. The pixel value is truncated to an int.
     */
    public void changeLayoutListView() {

        ViewGroup.LayoutParams params = mListuser.getLayoutParams();
        float height = GeneralLayout.convertDpToPixel(70);
        if (usersItem.size() > 0) {

            if (usersItem.size() < 6) {
                height = usersItem.size() * GeneralLayout.convertDpToPixel(70);
            } else {
                height = 5 * GeneralLayout.convertDpToPixel(70);
            }

        }
        params.height = (int) height;
        mListuser.setLayoutParams(params);
        mListuser.requestLayout();
    }

    /**
     * Update user bitmap image
     */
    @Override
    public void onResume() {
        // A static field, so the callback installed by the last resumed fragment replaces any
        // earlier one.
        MimamoUser.userBitmapCallBack = new UserAvatarBitmapCallBack() {

            @Override
            public void onSuccess(MimamoUser user) {
                user.initOption(MimamoFamily.getInstance().getMarkerView());
                try {
                    // adapterUser is null after onDestroyView; the resulting exception is caught
                    // and logged so the other refreshes still run.
                    adapterUser.notifyDataSetChanged();
                } catch (Exception e) {
                    MimamoLog.exception(e);
                }
                FragmentMaps.refreshUserBar();
                MimamoFamily.getInstance().drawAllUser(true);
                // getActivity() is null once the fragment is detached, so the menu rebuild is
                // skipped then.
                if (getActivity() instanceof S2_5_8_Activity) {
                    updateUserMenu();
                }
                super.onSuccess(user);
            }

        };

        updateUserMenu();
        super.onResume();
    }

    /**
     * Clear memory when destroy view
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapterMenu != null) {
            adapterMenu.free();
            adapterMenu = null;
        }
        if (adapterUser != null) {
            adapterUser.free();
            adapterUser = null;
        }
        GeneralLayout.unbindViewReferences(getView());
        GeneralLayout.clearActivity(getActivity(), R.id.main_menu);
    }

    /**
     * Update user menu in fragment
     */
    public void updateUserMenu() {

        // The own user is always added first, with no null check, followed by the non-null other
        // users in family order.
        MimamoUser mySelt = MimamoFamily.getInstance().getMySelt();
        ArrayList<MimamoUser> anotherUser = MimamoFamily.getInstance()
                .getAnotherUser();
        if (usersItem == null) {
            usersItem = new ArrayList<Item>();
        } else {
            usersItem.clear();
        }
        usersItem.add(new MenuUser(mySelt));

        for (MimamoUser user : anotherUser) {
            if (user != null)
                usersItem.add(new MenuUser(user));
        }

        // Reuses the adapter when it exists, swapping in the rebuilt list; otherwise a new adapter
        // is made holding that list.
        if (adapterUser == null) {
            adapterUser = new MenuAdapter(getActivity(), usersItem);
        } else {
            adapterUser.setListData(usersItem);
            adapterUser.notifyDataSetChanged();

        }
        // Runs after the list is rebuilt, so the height matches the new number of users.
        changeLayoutListView();

    }

    public ListView getMimamoListViewMenu() {
        return mListMenu;
    }

    public void setMimamoListViewMenu(ListView mListMenu) {
        this.mListMenu = mListMenu;
    }

    public ListView getMimamoListViewUsers() {
        return mListuser;
    }

    public void setMimamoListViewUsers(ListView mListuser) {
        this.mListuser = mListuser;
    }

    public MenuAdapter getMimamoAdapterMenu() {
        return adapterMenu;
    }

    /**
     * Only swaps the field; the adapter set on the list view is not changed.
     */
    public void setMimamoAdapterMenu(MenuAdapter adapterMenu) {
        this.adapterMenu = adapterMenu;
    }

    public MenuAdapter getMimamoAdapterUser() {
        return adapterUser;
    }

    public void setMimamoAdapterUser(MenuAdapter adapterUser) {
        this.adapterUser = adapterUser;
    }


}
