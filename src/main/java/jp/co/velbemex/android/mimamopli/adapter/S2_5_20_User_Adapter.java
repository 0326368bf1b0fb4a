/*
 * Lists every family user as a checkbox row and keeps the ids of checked users in listId, which
 * getListId joins into one string. The inflater and user list come from application-wide
 * singletons when the adapter is built, so it takes no arguments. Each checkbox carries its user's
 * id in its tag. The adapter itself is the checked-change listener and changes listId only when a
 * new state disagrees with membership. After free() the adapter can no longer bind or record rows.
 */
package jp.co.velbemex.android.mimamopli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import java.util.ArrayList;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

public class S2_5_20_User_Adapter extends BaseAdapter implements OnCheckedChangeListener {
	Context mContext;
	LayoutInflater mInflater;
	ArrayList<MimamoUser> users;
	/**
	 * Ids of the checked users in the order they were checked; null after free().
	 */
	ArrayList<String> listId;
	
	public S2_5_20_User_Adapter(){
    	super();
		mContext = MimamoApplication.getmActivityContext();
        mInflater = LayoutInflater.from(mContext);
        users = MimamoFamily.getInstance().getAllUser();
        listId = new ArrayList<String>();
	}
	/**
	 * Joins the ids with "[MIMAMO]" between them and nothing at the ends, for example ids 3 and 8
	 * give "3[MIMAMO]8". An empty list gives an empty string.
	 */
	public String getListId() {
		int size = listId.size();
		String ret = "";
		for (int i = 0; i < size; i++) {
			ret += listId.get(i);
			if (i < size - 1) {
				ret += "[MIMAMO]";
			}
		}
		return ret;
	}
	@Override
	public int getCount() {
		// Any failure, such as a null user list, is logged and reported as zero rows.
		try {
			return users.size();
		} catch (Exception e) {
			MimamoLog.exception(e);
		}
		return 0;
	}
	@Override
	public Object getItem(int position) {
		// An out-of-range position or a missing list is logged and yields null. getView then
		// leaves the row's contents as they were.
		try {
			return users.get(position);
		} catch (Exception e) {
			MimamoLog.exception(e);
		}
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
            convertView = mInflater.inflate(GeneralLayout.getLayout(R.array.layout_s2_5_20_list_item), null);
            holder.checkbox = (CheckBox)convertView.findViewById(R.id.idCheckbox);
            // The listener is set once at inflation; a toggle adds or removes the id the checkbox
            // currently holds in its tag.
            holder.checkbox.setOnCheckedChangeListener(this);
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		MimamoUser user = (MimamoUser) getItem(position);
		if(user != null) {
			holder.checkbox.setText(user.getFullName());
			holder.checkbox.setTag(user.getId());
			// A recycled checkbox shows this user's state; the listener then finds nothing to change.
			holder.checkbox.setChecked(listId.contains(user.getId()));
		}
		
		return convertView;
	}
	
	/**
	 * Call this only once the list no longer binds rows, because binding, toggling and
	 * doAddOrRemove all use listId, which is null afterwards.
	 */
	public void free() {
		mInflater = null;
		listId.clear();
		listId = null;
	}
	
	/**
	 * Adding appends without checking for a duplicate. Removing drops the first equal id and does
	 * nothing if none is present.
	 */
	public void  doAddOrRemove(boolean isAdd ,String id) {
		if(isAdd) {
			listId.add(id);
		} else {
			listId.remove(id);
		}
	}
	
	 /**
     * Holder for the list items.
     */
    public class ViewHolder{
        CheckBox checkbox;
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Acting only on a mismatch keeps each id in the list at most once through this path, even
		// when getView's own setChecked fires the callback.
		if (isChecked != listId.contains(buttonView.getTag())) {
			doAddOrRemove(isChecked, (String)buttonView.getTag());
		}
	}
}
