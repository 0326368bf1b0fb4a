/*
 * Drives an expandable list of apps grouped into sections. Each child row shows an app's icon and
 * name with a switch that locks or unlocks the app. Groups and their children are read from the
 * SparseArray passed in. Each bind reads the app's row from the app-locked table to set the
 * switch, and each toggle writes back to that table: it updates the existing row or inserts a new
 * one keyed by package name. The switch's tag holds the package name, so the listener acts on the
 * app the row shows when it is toggled.
 */
package jp.co.velbemex.android.mimamopli.adapter;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.GroupAppInfo;
import jp.co.velbemex.android.mimamopli.bean.MimamoAppLocked;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.widget.Switch;

public class S2_5_22_Adapter extends BaseExpandableListAdapter {
	private Activity context;
    /**
     * These two lists copy the children of group keys 0 and 1 when the adapter is built.
     */
    private ArrayList<MimamoAppLocked> listAdvanced = new ArrayList<MimamoAppLocked>();
    private ArrayList<MimamoAppLocked> listGeneral = new ArrayList<MimamoAppLocked>();
    /**
     * Group positions are used directly as SparseArray keys while getGroupCount uses size(), so
     * the keys must run from 0 to size minus one.
     */
    private SparseArray<GroupAppInfo> groupAppInfo;
    private PackageManager packageManager;
 
    public S2_5_22_Adapter(Activity context, SparseArray<GroupAppInfo> gAI, PackageManager packageManager) {
        this.context = context;
        this.groupAppInfo = gAI;
        this.packageManager = packageManager;
        // The passed array must hold entries at keys 0 and 1, or the constructor throws.
        listAdvanced.addAll(gAI.get(0).children);
        listGeneral.addAll(gAI.get(1).children);
    }
 
    public Object getChild(int groupPosition, int childPosition) {
        return groupAppInfo.get(groupPosition).children.get(childPosition);
    }
 
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }
 
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        ViewHolder holder;
        if (convertView == null) {
        	convertView = inflater.inflate(GeneralLayout.getLayout(R.array.layout_s2_5_22_item), null);
        	holder = new ViewHolder();
        	holder.apkName = (TextView) convertView.findViewById(R.id.appname);
        	holder.switchButton = (Switch)convertView.findViewById(R.id.switchLock);
        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder)convertView.getTag();
        }
        
        MimamoAppLocked appInfo = (MimamoAppLocked)getChild(groupPosition, childPosition);
        // The icon is loaded from the app's ApplicationInfo on every bind, including for recycled
        // rows.
        Drawable appIcon = appInfo.getPackageInfo().applicationInfo.loadIcon(packageManager);
        String appName = appInfo.getAppName();
        // Collects each requested permission name followed by ",\n". If the package cannot be
        // found, the stack trace is printed and the string stays empty.
        String permission = "";
        try {
        	PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.getPackageInfo().packageName, PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
        	if(packageInfo.requestedPermissions != null) {
        		for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
        			permission +=  packageInfo.requestedPermissions[i] + ",\n";
        		}        		
        	}	      
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
     
        // setCompoundDrawables draws with the drawable's own bounds, so they are fixed here to an
        // 80 by 80 pixel square before the icon is attached.
        appIcon.setBounds(0, 0, 80, 80);
        holder.apkName.setCompoundDrawables(appIcon, null, null, null);
        holder.apkName.setCompoundDrawablePadding(15);
        holder.apkName.setText(appName);
        
        // The package name travels in the tag so the listener looks up the app shown when the
        // toggle happens, not the one first bound.
        holder.switchButton.setTag(appInfo.getPakageName());
        MimamoAppLocked app = MimamoDb.getAppLockedTable().getAppLockFromPackage(appInfo.getPakageName());
        // The previous listener is removed first, so restoring the stored state on a recycled row
        // does not write that state back to the table.
        holder.switchButton.setOnCheckedChangeListener(null);
        // The switch is on only when a stored row exists with isLocked equal to 1. A missing row
        // or any other value shows it off.
        if(app != null) {
        	if(app.getIsLocked() == 1) {
            	holder.switchButton.setChecked(true);
            } else {
            	holder.switchButton.setChecked(false);
            }
        } else {
        	holder.switchButton.setChecked(false);
        }         
        
        holder.switchButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Maps the switch to 1 for locked and 0 for unlocked. It then updates the stored
				// row for the tagged package, or inserts a new one named after the app bound with
				// this listener. Both paths set the begin and end lock times to
				// MimamoApplication.time() cast to int.
				int isLock = 0;
				if(isChecked == true) {
					isLock = 1;
				}
				String packageName = (String)buttonView.getTag();
				MimamoAppLocked app = MimamoDb.getAppLockedTable().getAppLockFromPackage(packageName);
				if(app != null) {
					app.setIsLocked(isLock);
					app.setTimeBiginLocked((int)MimamoApplication.time());
					app.setTimeEndLocked((int)MimamoApplication.time());
					
					MimamoDb.getAppLockedTable().updateAppLock(app);
				} else {
					MimamoAppLocked addApp = new MimamoAppLocked();
					addApp.setAppName(appName);
					addApp.setPakageName(packageName);
					addApp.setIsLocked(isLock);
					addApp.setTimeBiginLocked((int)MimamoApplication.time());
					addApp.setTimeEndLocked((int)MimamoApplication.time());
					
					MimamoDb.getAppLockedTable().addAppLock(addApp);
				}
			}
			
		});
      
        
        return convertView;
    }
 
    public int getChildrenCount(int groupPosition) {
        return groupAppInfo.get(groupPosition).children.size();
    }
 
    public Object getGroup(int groupPosition) {
    	
        return groupAppInfo.get(groupPosition);
    }
 
    public int getGroupCount() {
        return groupAppInfo.size();
    }
 
    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
      
    }
 
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
       
    }
 
    /**
     * Every group and child id is 0, and hasStableIds reports them as unstable.
     */
    public long getGroupId(int groupPosition) {
        return 0;
    }
 
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
     
        if (convertView == null) {
            // Headers are inflated against the parent without attaching, so the parent's layout
            // params apply. Recycled headers only get a new title.
            convertView = inflater.inflate(GeneralLayout.getLayout(R.array.layout_s2_5_22_session), parent, false);
        }
     
        TextView tv = (TextView) convertView.findViewById(R.id.text);
        tv.setText(((GroupAppInfo)getGroup(groupPosition)).title);
        
        return convertView;
    }
 
    public boolean hasStableIds() {
        return false;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
    
    /**
     * Holder for the list items.
     */
    private class ViewHolder{
        TextView apkName;
        Switch switchButton;
    }
}
