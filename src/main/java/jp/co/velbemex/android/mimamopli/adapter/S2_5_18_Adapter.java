/*
 * Backs a settings list whose row labels come from a string array and styles each row by its
 * position. Rows 0, 2 and 4 are short grey 40dp rows, row 1 is a 100dp row with a sub-label and a
 * switch, and every other row is 80dp. On each bind the switch is set from the SOS-alert value in
 * the user setting table. A toggle on a visible switch goes to the FragmentListener, but on the
 * lite version the switch is turned back off instead. Rows are recycled through a ViewHolder kept
 * in each view's tag.
 */
package jp.co.velbemex.android.mimamopli.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.callback.FragmentListener;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.widget.SwitchDefault;

public class S2_5_18_Adapter extends BaseAdapter {
	private Activity context;
	/**
	 * Row labels: the length is the row count and a position indexes the array directly, so the
	 * array must not be null.
	 */
	private String[] settingList;
	/**
	 * Receives the new switch state from row 1; it may be null, and then toggles are not reported.
	 */
	private FragmentListener listerner;
	
	public S2_5_18_Adapter(Activity context, String[] settingList, FragmentListener fgListerner) {
		this.context = context;
		this.settingList = settingList;
		this.listerner = fgListerner;
	}
	@Override
	public int getCount() {
		return settingList.length;
	}

	@Override
	public Object getItem(int position) {
		return settingList[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so a row is identified only by its position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		ViewHolder holder;
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered, and the view lookups are
			// stored once in the holder.
			convertView = inflater.inflate(GeneralLayout.getLayout(R.array.layout_s2_5_18_item), null);
			holder = new ViewHolder();
			
			holder.item18 = (RelativeLayout) convertView.findViewById(R.id.item_18);
			holder.settingName = (TextView) convertView.findViewById(R.id.setting_name);
			holder.subSettingName = (TextView) convertView.findViewById(R.id.sub_setting_name);
			holder.switchButton = (SwitchDefault) convertView.findViewById(R.id.setting_switch);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.settingName.setText(settingList[position]);
		// The sub-label starts hidden on every bind, and only row 1 shows it again.
		holder.subSettingName.setVisibility(View.GONE);
		
		// Fresh params on every bind; row 1 mutates nameParams further, so reusing one instance
		// across rows would carry its top rule into the others.
		LayoutParams nameParams =  new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameParams.leftMargin = (int) GeneralLayout.convertDpToPixel(35);
		nameParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		holder.settingName.setLayoutParams(nameParams);
		
		// Rows 0, 2 and 4 get a 40dp height, a grey background and a vertically centred label. Row
		// 1 is handled next, and any other position, for example 3, falls through to a plain 80dp
		// row.
		if( position == 0 || position == 2 || position == 4) {
			params.height = (int) GeneralLayout.convertDpToPixel(40);
			holder.item18.setLayoutParams(params);
			holder.item18.setBackgroundColor(Color.rgb(245, 245, 245));
			holder.settingName.setLayoutParams(nameParams);
			
		} else if( position == 1) {
			// Row 1 is 100dp tall. The label is pinned 20dp from the top, the sub-label sits 60dp
			// down at the same 35dp indent, and the switch is centred vertically 10dp from the
			// right edge.
			params.height = (int) GeneralLayout.convertDpToPixel(100);
			holder.item18.setLayoutParams(params);
			
			LayoutParams switchParams =  new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			switchParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			switchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			switchParams.rightMargin = (int) GeneralLayout.convertDpToPixel(10);
			
			holder.switchButton.setVisibility(View.VISIBLE);
			holder.switchButton.setLayoutParams(switchParams);
			holder.subSettingName.setVisibility(View.VISIBLE);
			
			nameParams.topMargin = (int) GeneralLayout.convertDpToPixel(20);
			nameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
			holder.settingName.setLayoutParams(nameParams);
			
			LayoutParams subNameParams =  new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			subNameParams.leftMargin = (int) GeneralLayout.convertDpToPixel(35);
			subNameParams.topMargin = (int) GeneralLayout.convertDpToPixel(60);
			holder.subSettingName.setLayoutParams(subNameParams);
			
		} else {
			params.height = (int) GeneralLayout.convertDpToPixel(80);
			holder.item18.setLayoutParams(params);
		}		
		
		// The switch is reloaded from the stored SOS-alert setting on every bind, so it shows the
		// saved value and not a recycled row's state.
		holder.switchButton.setChecked(MimamoDb.getUserSettingTable().getSettingAlertSOS());
		// The listener is attached only while the switch is visible, and this method makes it
		// visible only for row 1.
		if(holder.switchButton.getVisibility() == View.VISIBLE) {
			holder.switchButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// On the lite version, setChecked(false) fires this callback again with false.
					// That second call forces off again with no change, so the listener never
					// hears of it. In any other case the new state is passed on.
					if(MimamoFamily.getInstance().getMySelt().isLiteVersion()) {
						buttonView.setChecked(false);
					} else {
						if(listerner != null) {
							listerner.onSuccess(isChecked);
						}
					}
				}
			});		
		}
		return convertView;
	}
	
	  /**
     * Holder for the list items.
     */
    private class ViewHolder{
        RelativeLayout item18;
        TextView settingName;
        TextView subSettingName;
        SwitchDefault  switchButton;
    }
}
