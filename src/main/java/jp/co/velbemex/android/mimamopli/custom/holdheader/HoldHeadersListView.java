package jp.co.velbemex.android.mimamopli.custom.holdheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A ListView whose rows are grouped into sections by HoldHeadersAdapter.getHeaderId. The first row
 * of each section shows its header above it, and the header of the section at the top is held
 * there while the section scrolls, pushed up by the next section's header. Rows keep the adapter's
 * positions, so item clicks report adapter positions.
 */
public class HoldHeadersListView extends ListView {
    private HoldHeadersAdapter mAdapter = null;
    /** The held header, drawn over the top of the list; it is never attached. */
    private View mHoldHeader = null;

    public HoldHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(HoldHeadersAdapter adapter) {
        mAdapter = adapter;
        // The held header is dropped so that a view from the old adapter is never reused for the
        // new one.
        mHoldHeader = null;
        super.setAdapter(adapter == null ? null : new SectionAdapter());
    }

    private boolean isSectionStart(int position) {
        // Sections are found by comparing neighbours' header ids, so each section must be
        // contiguous in the adapter. Position 0 always starts a section.
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the children so that it covers the top row.
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition();
        // There is nothing to hold when the list is empty or the first visible position is past
        // the adapter's count.
        if (mAdapter == null || getChildCount() == 0 || first >= mAdapter.getCount()) {
            return;
        }
        // The previous held header is reused. It has no parent, so it is measured and laid out
        // here.
        mHoldHeader = mAdapter.getHeaderView(first, mHoldHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mHoldHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHoldHeader.layout(0, 0, width, mHoldHeader.getMeasuredHeight());

        int top = 0;
        if (first + 1 < mAdapter.getCount() && isSectionStart(first + 1) && getChildCount() > 1) {
            // When the next visible row starts a section, the held header is pushed up by however
            // much that row overlaps it. Example: header 40px, next row top at 25px, so top = -15.
            // min with 0 keeps the header from moving down.
            top = Math.min(0, getChildAt(1).getTop() - getPaddingTop() - mHoldHeader.getMeasuredHeight());
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + top);
        mHoldHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * Wraps each adapter row in a vertical layout of its section header, shown only on a
     * section's first row, and the row itself.
     */
    private class SectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only views built here come back as convertView, so the cast holds.
            LinearLayout section = (LinearLayout) convertView;
            if (section == null) {
                section = new LinearLayout(getContext());
                section.setOrientation(LinearLayout.VERTICAL);
            }
            View oldHeader = section.getChildCount() > 0 ? section.getChildAt(0) : null;
            View oldRow = section.getChildCount() > 1 ? section.getChildAt(1) : null;
            View header = mAdapter.getHeaderView(position, oldHeader, section);
            View row = mAdapter.getView(position, oldRow, section);
            // Children are replaced only when the wrapped adapter returned different views, so
            // reused views are not added again.
            if (header != oldHeader || row != oldRow) {
                section.removeAllViews();
                section.addView(header);
                section.addView(row);
            }
            // GONE rather than INVISIBLE, so rows that do not start a section take no header
            // space.
            header.setVisibility(isSectionStart(position) ? View.VISIBLE : View.GONE);
            return section;
        }
    }
}
