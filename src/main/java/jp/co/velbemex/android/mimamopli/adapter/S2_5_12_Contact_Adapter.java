/*
 * Feeds a contact list with sticky section headers through HoldHeadersAdapter. getView draws each
 * contact's name, getHeaderView draws the section label, and getHeaderId groups rows under it.
 * Both header methods get the label from getFirstCharOfContacName, so rows with the same label
 * share a header. Latin letters and digits become their upper-case self, hiragana and kanji are
 * mapped through ContactUtils (kanji by way of the phonetic name), and anything else goes under
 * '#'. As in the call-log adapter, one row chosen with set_postition is drawn in red.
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
import java.util.Locale;

import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoContact;
import jp.co.velbemex.android.mimamopli.custom.holdheader.HoldHeadersAdapter;
import jp.co.velbemex.android.mimamopli.util.ContactUtils;
import jp.co.velbemex.android.mimamopli.util.Utils;

/**
 * S2.5.12.Contact_Adapter Adapter cua danh sach danh ba
 */
public class S2_5_12_Contact_Adapter extends ArrayAdapter<MimamoContact>
        implements
        HoldHeadersAdapter {

    /**
     * Selected row index, where -1 means none.
     */
    private int _postition = -1;
    private Context _context;
    private int sourceHeader;
    private int sourceDetaiList;
    private List<MimamoContact> values;
    private LayoutInflater inflater;
    /**
     * Captured at construction and used to upper-case first characters, so a later change of the
     * default locale is not picked up.
     */
    private Locale locale;

    public int get_postition() {
        return _postition;
    }

    public void set_postition(int _postition) {
        this._postition = _postition;
    }

    public S2_5_12_Contact_Adapter(Context context,
            int listSource,
            int headerSource,
            List<MimamoContact> objects) {
        super(context, listSource, headerSource, objects);
        this._context = context;
        this.sourceHeader = headerSource;
        this.sourceDetaiList = listSource;
        this.values = objects;
        inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        locale = Locale.getDefault();
    }

    class ViewHolder {
        // Item cho danh sach
        LinearLayout lnLayout;
        TextView text;
    }

    class HeaderViewHolder {
        // Item cho danh sach
        TextView text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Child views are found only on a fresh inflate, and recycled rows read their holder back
        // from the tag.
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
        // A null name shows the fixed placeholder text, so a recycled row never keeps an earlier
        // contact's name.
        if (values.get(position).getDisplayName() != null) {
            holder.text.setText(values.get(position).getDisplayName());
        } else {
            holder.text.setText("Unknow");
        }

        if (_postition != -1 && _postition == position) {
            // selected row is drawn in red
            holder.text.setTextColor(Color.rgb(255, 0, 0));
        } else {
            // Resetting the colour on every bind keeps recycled rows from staying red.
            holder.text.setTextColor(Color.rgb(69, 69, 69));
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        // Header views are inflated from the header layout and keep a HeaderViewHolder in their
        // tag.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(sourceHeader,
                    parent, false);

            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        String strHeaderId = values.get(position).getDisplayName();
        String contactPhoneticName = values.get(position).getPhoneticName();
        // A null or empty name is shown under '#'.
        if (strHeaderId != null && !strHeaderId.isEmpty()) {
            holder.text.setText(getFirstCharOfContacName(strHeaderId,
                    contactPhoneticName));
        } else {
            holder.text.setText("#");
        }

        return convertView;
    }

    /**
     * Lấy chữ cái đầu tiên của tên
     */
    private String getFirstCharOfContacName(String contactName,
            String contactPhoneticName) {
        // Upper-cases the whole name with the captured locale and keeps its first char, so
        // 'tanaka' gives 'T'. The callers only pass a non-empty name.
        char firstChar = contactName.toUpperCase(locale).subSequence(0, 1)
                .charAt(0);
        String stringFirstChar = Character.toString(firstChar);
        // A digit or Latin letter is its own header label.
        if (Utils.isLatinCharacter(firstChar) || Character.isDigit(firstChar)) {
            // is Latin character
            stringFirstChar = Character.toString(firstChar);
        } else {
            if (Utils.isJapaneseHIRAGANACharacter(firstChar)) {
                // ki tu jahan HIRAGANA
                stringFirstChar = ContactUtils
                        .getJapaneseAphabetFirstChartter(stringFirstChar);
            } else if (Utils.isJapaneseKANJICharacter(firstChar)) {
                // ki tu jahan KANJI
                if (!contactPhoneticName.isEmpty()) {
                    char firstPhonticChar = contactPhoneticName
                            .toUpperCase(locale)
                            .subSequence(0, 1)
                            .charAt(0);
                    String strFirstPhonticChar = Character
                            .toString(firstPhonticChar);
                    stringFirstChar = ContactUtils
                            .getJapaneseAphabetFirstChartter(strFirstPhonticChar);
                } else {
                    stringFirstChar = "#";
                }
            } else {
                stringFirstChar = "#";
            }
        }
        return stringFirstChar;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the character code of the label's first char, so rows with the same
        // label share an id. A name starting with 'a' gets label 'A' and id 65.
        if (values.size() > 0) {
            String strHeaderId = values.get(position).getDisplayName();
            String strPhoneticHeaderId = values.get(position)
                    .getPhoneticName();
            if (strHeaderId != null && !strHeaderId.isEmpty()) {
                strHeaderId = getFirstCharOfContacName(strHeaderId,
                        strPhoneticHeaderId);
                long headerId = strHeaderId.charAt(0);
                return headerId;
            }
        }
        // An empty list, or a null or empty name, gives id 0.
        return 0;
    }
}
