/*
 * Extends ListAdapter so that each row position can also supply a header view and a numeric header
 * id.
 */
package jp.co.velbemex.android.mimamopli.custom.holdheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface HoldHeadersAdapter extends ListAdapter {
    public View getHeaderView(int position, View convertView, ViewGroup parent);

    public long getHeaderId(int position);
}
