package jp.co.velbemex.android.mimamopli.mapsbase;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;

/**
 * A menu entry of the sliding menu: an icon that shows whether the entry is
 * the current screen, and a title.
 */
public class MenuItem extends Item {

    private static final int ITEM_TYPE = 2;

    private int onIconRes;
    private int offIconRes;
    private int titleStringRes;
    private boolean isOn = false;

    public MenuItem(int onIconRes, int offIconRes, int titleStringRes) {
        this.onIconRes = onIconRes;
        this.offIconRes = offIconRes;
        this.titleStringRes = titleStringRes;
    }

    /**
     * Sets whether this entry is the current screen; returns this item so the
     * call can be chained.
     */
    public MenuItem setIsOn(boolean isOn) {
        this.isOn = isOn;
        return this;
    }

    public boolean isOn() {
        return isOn;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(GeneralLayout.getLayout(R.array.layout_s2_5_9_menu_item), null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.s2_5_9_menu_icon);
            holder.text = (TextView) convertView.findViewById(R.id.s2_5_9_menu_title);
            convertView.setTag(holder);
        }
        holder.icon.setImageResource(isOn ? onIconRes : offIconRes);
        holder.text.setText(titleStringRes);
        return convertView;
    }
}
