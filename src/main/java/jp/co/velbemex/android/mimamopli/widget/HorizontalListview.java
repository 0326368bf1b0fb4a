package jp.co.velbemex.android.mimamopli.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of the adapter's views. The row is rebuilt whenever the adapter
 * reports a change; row views keep their own click listeners, so no item click is dispatched here.
 */
public class HorizontalListview extends HorizontalScrollView {
    private final LinearLayout mRow;
    private ListAdapter mAdapter = null;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HorizontalListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillRow();
    }

    /**
     * Binds every adapter position, handing back the view that sits at the same place as the
     * convert view. A null view from the adapter takes no place in the row.
     */
    private void fillRow() {
        int index = 0;
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int position = 0; position < count; position++) {
            View old = index < mRow.getChildCount() ? mRow.getChildAt(index) : null;
            View view = mAdapter.getView(position, old, mRow);
            if (view == null) {
                continue;
            }
            if (view != old) {
                if (old != null) {
                    mRow.removeViewAt(index);
                }
                mRow.addView(view, index);
            }
            index++;
        }
        while (mRow.getChildCount() > index) {
            mRow.removeViewAt(index);
        }
    }
}
