/*
 * Feeds a grid of area circles followed by one trailing "add" cell. The adapter copies the given
 * circles into its own list and appends a sentinel circle with an empty name, a null centre and
 * radius -100. getView recognises the sentinel by those three values and draws a plus button that
 * calls onClickAdd, while each real circle shows its name and calls onClickEntry with itself.
 * setCircles rebuilds the list the same way, so the sentinel stays last.
 */
package jp.co.velbemex.android.mimamopli.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoCircle;
import jp.co.velbemex.android.mimamopli.util.BitmapUtils;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;

public class S2_5_16_Grid_Adapter extends BaseAdapter {

    private OnClickItem onClick;
    private LayoutInflater inflater = null;
    private Activity context = null;
    /**
     * The adapter's own list. Circles are copied in rather than the caller's list being kept, so
     * later changes by the caller need setCircles.
     */
    private List<MimamoCircle> circles;
    // placeholder entry shown as the "add area" button at the end of the grid
    private MimamoCircle add;

    public S2_5_16_Grid_Adapter(List<MimamoCircle> circles) {
        context = (Activity) MimamoApplication.getmActivityContext();
        inflater = context.getLayoutInflater();
        // Always true in the constructor, because the field starts null.
        if (this.circles == null) {
            this.circles = new ArrayList<MimamoCircle>();
        }
        // A single sentinel instance, appended again by setCircles so the add cell stays last
        // after every rebuild.
        add = new MimamoCircle("", null, -100d);
        this.circles.clear();
        this.circles.addAll(circles);
        this.circles.add(add);
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the grid.
     */
    public void setCircles(List<MimamoCircle> circles) {
        this.circles.clear();
        this.circles.addAll(circles);
        this.circles.add(add);
    }

    public void setOnClick(OnClickItem onClick) {
        this.onClick = onClick;
    }

    @Override
    public int getCount() {
        // The count includes the add cell, so an empty input list gives a count of 1.
        return circles == null ? 0 : circles.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list or an out-of-range position gives null, and getView then returns the cell
        // without rebinding it.
        return (circles == null || circles.size() == 0 || position < 0 || position >= circles.size()) ? null
                : circles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(GeneralLayout
                    .getLayout(R.array.layout_s2_5_16_grid_item), null);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.btnAreaEntry = (Button) convertView
                    .findViewById(R.id.btnAreaEntry);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        final MimamoCircle circle = (MimamoCircle) getItem(position);
        if (circle != null) {
            // A real circle with an empty name, a null centre and radius -100 would also be drawn
            // as the add button.
            if (circle.getName().equals("") && circle.getR() == -100d
                    && circle.getCenter() == null) {
                holder.txtName.setText("");
                holder.btnAreaEntry
                        .setBackgroundResource(R.drawable.area_plus_states);
                // Listeners are replaced on every bind, because a recycled cell may have shown the
                // add button or a different circle.
                holder.btnAreaEntry.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (onClick != null) {
                            onClick.onClickAdd();
                        }
                    }
                });
            } else {
                holder.txtName.setText(circle.getName());
                holder.btnAreaEntry
                        .setBackgroundResource(R.drawable.area_entry_states);
                holder.btnAreaEntry.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (onClick != null) {
                            onClick.onClickEntry(circle);
                        }

                    }
                });
            }
        }

        return convertView;
    }

    private Drawable getDrawable(int resource) {
        int size = (int) GeneralLayout.convertDpToPixel(114);
        Bitmap mBitmap = BitmapUtils.getBitmap(resource, size, size);
        return mBitmap != null ? new BitmapDrawable(context.getResources(),
                mBitmap) : null;
    }

    private class ViewHolder {
        public TextView txtName;
        public Button btnAreaEntry;
    }

    public interface OnClickItem {
        public void onClickEntry(MimamoCircle mCircle);

        public void onClickAdd();
    }
}
