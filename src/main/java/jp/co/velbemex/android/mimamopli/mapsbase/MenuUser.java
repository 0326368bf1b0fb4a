package jp.co.velbemex.android.mimamopli.mapsbase;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;

/**
 * A family member row of the sliding menu: avatar, name, and a mask over the
 * avatar while the member is offline (status 0). The user may be null.
 */
public class MenuUser extends Item {

    private static final int ITEM_TYPE = 1;

    private MimamoUser user;

    public MenuUser(MimamoUser user) {
        this.user = user;
    }

    public MimamoUser getUser() {
        return user;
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
            convertView = inflater.inflate(GeneralLayout.getLayout(R.array.layout_s2_5_9_menu_user), null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.s2_5_9_user_avatar);
            holder.text = (TextView) convertView.findViewById(R.id.s2_5_9_user_name);
            holder.mask = convertView.findViewById(R.id.s2_5_9_user_mask);
            convertView.setTag(holder);
        }
        // The avatar is read on every bind: the avatar callback only notifies the adapter.
        if (user != null) {
            holder.image.setImageBitmap(user.getUserAvatar());
            holder.text.setText(user.getFullName());
            holder.mask.setVisibility(user.getStatus() == MimamoUser.OFFLINE ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.image.setImageBitmap(null);
            holder.text.setText("");
            holder.mask.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Row views of a member: avatar, name and offline mask.
     */
    public static class ViewHolder {
        public ImageView image;
        public TextView text;
        public View mask;
    }
}
