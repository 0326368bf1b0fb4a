/*
 * Shows each call-log entry's phone number as one row, reusing inflated rows through a ViewHolder
 * kept in the view tag. A caller marks one row as selected with set_postition, and getView draws
 * that row's text in red and every other row in the normal colour.
 */
package jp.co.velbemex.android.mimamopli.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoCallLog;

/**
 * S2.5.12.Call_log_History_Adapter Adapter cua danh sach lịch sử call
 */
public class S2_5_12_Call_Log_History_Adapter extends
        ArrayAdapter<MimamoCallLog> {

    /**
     * Index of the highlighted row, where -1 means none. Setting it does not redraw the list by
     * itself.
     */
    private int _postition = -1;
    private Context _context;
    private int sourceDetaiList;
    private List<MimamoCallLog> values;
    private LayoutInflater inflater;

    public int get_postition() {
        return _postition;
    }

    public void set_postition(int _postition) {
        this._postition = _postition;
    }

    public S2_5_12_Call_Log_History_Adapter(Context context,
            int listSource, List<MimamoCallLog> objects) {
        super(context, listSource, objects);
        this._context = context;
        this.sourceDetaiList = listSource;
        this.values = objects;
        // Fetched once from the system service and reused by every getView.
        inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    class ViewHolder {
        // Item cho danh sach
        LinearLayout lnLayout;
        TextView text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh inflate looks up the child views. A recycled row already carries its holder
        // in its tag, so the tag must be set before a new row is returned.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater
                    .inflate(sourceDetaiList,
                            parent, false);

            holder.lnLayout = (LinearLayout) convertView
                    .findViewById(R.id.s2_5_12_rows);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(values.get(position).getPhoneNumber());
        if (_postition != -1 && _postition == position) {
            // selected row is drawn in red
            holder.text.setTextColor(Color.rgb(255, 0, 0));
        } else {
            // The colour is reset on every bind, or a recycled row that was once selected would
            // stay red after scrolling.
            holder.text.setTextColor(Color.rgb(69, 69, 69));
        }

        return convertView;
    }
}
