/*
 * Shows each other family member with an avatar and name, plus two checkboxes bound to that
 * member's UserLimitSetting in the current MimamoCircle. Ticking a box writes straight into the
 * setting object; nothing is saved here. setCircle must be called before the list draws rows,
 * because getView looks up each member's setting in the circle. Avatars that finish loading later
 * trigger a redraw through a callback installed by the constructor.
 */
package jp.co.velbemex.android.mimamopli.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoCircle;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.bean.UserLimitSetting;
import jp.co.velbemex.android.mimamopli.callback.UserAvatarBitmapCallBack;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.widget.CircularImageView;

public class S2_5_33_34_Adapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Activity mActivity;
    private List<MimamoUser> users;
    private MimamoCircle circle;

    public S2_5_33_34_Adapter() {
        mActivity = (Activity) MimamoApplication.getmActivityContext();
        mInflater = LayoutInflater.from(mActivity);
        users = MimamoFamily.getInstance().getAnotherUser();
        // The callback is a static field on MimamoUser, so constructing another adapter replaces
        // this one. The redraw runs before the superclass handler.
        MimamoUser.userBitmapCallBack = new UserAvatarBitmapCallBack() {
            @Override
            public void onSuccess(MimamoUser users) {
                notifyDataSetChanged();
                super.onSuccess(users);
            }
        };
    }

    public void setCircle(MimamoCircle circle) {
        this.circle = circle;
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end yield null rather than throwing.
        return (users != null && position < getCount()) ? users.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MimamoUser user = (MimamoUser) getItem(position);
        String userId = user.getId();
        // Requires setCircle to have been called. Each row's setting is looked up by the user's
        // id.
        UserLimitSetting uls = circle.findUserLimitSetting(userId);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(GeneralLayout.getLayout(R.array.layout_s2_5_33_34_list_item), null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // init must run before setChecked, because setChecked fires the listeners. init first
        // points holder.uls at this row's setting, so the echoed value lands on this user rather
        // than the one the recycled view showed last.
        holder.init(user, uls);
        holder.checkboxIn.setChecked(holder.uls.isCheckIn());
        holder.checkboxOut.setChecked(holder.uls.isCheckOut());
        return convertView;
    }

    public class ViewHolder {
        public CircularImageView avatar;
        public TextView name;
        public CheckBox checkboxIn;
        public CheckBox checkboxOut;
        public UserLimitSetting uls;
        public ViewHolder(View convertView) {
            avatar = (CircularImageView) convertView.findViewById(R.id.imgAvatar);
            name = (TextView) convertView.findViewById(R.id.txtName);
            checkboxIn = (CheckBox) convertView.findViewById(R.id.checkboxIn);
            checkboxOut = (CheckBox) convertView.findViewById(R.id.checkboxOut);
        }

        public void init(MimamoUser user, UserLimitSetting uls) {
            this.uls = uls;
            if (user != null) {
                avatar.setImageBitmap(user.getUserAvatar());
                name.setText(user.getFullName());
                avatar.setBorderWidth(2);
                avatar.setBorderColor(Color.parseColor("#98a1a6"));
            }
            if (uls != null) {
                checkboxIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Reads uls through the holder at event time. After recycling, it
                        // therefore updates whichever setting the view currently shows.
                        ViewHolder.this.uls.setCheckIn(isChecked);
                    }
                });
                checkboxOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ViewHolder.this.uls.setCheckOut(isChecked);
                    }
                });
            }
        }
    }
}
