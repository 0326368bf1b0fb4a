/*
 * Binds a list of exceptional contacts, each row showing the contact's name and a switch, with
 * section headers taken from the first letter of the name. One adapter serves either the incoming
 * or the outgoing case: the mode flag picks which of the contact's two flags the switch shows and
 * edits. A toggle updates the contact object held in the switch's tag, writes it to the
 * exceptional-contacts table and tells the owning activity to adjust its totals. Header letters
 * are Latin letters and digits kept as they are, hiragana and kanji mapped through ContactUtils,
 * with kanji mapped via the phonetic name, and '#' for anything else.
 */
package jp.co.velbemex.android.mimamopli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoExceptionalContact;
import jp.co.velbemex.android.mimamopli.custom.holdheader.HoldHeadersAdapter;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.screen.S2_5_23_Activity;
import jp.co.velbemex.android.mimamopli.util.ContactUtils;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.util.Utils;
import jp.co.velbemex.android.mimamopli.widget.Switch;

public class S2_5_23_Contact_Adapter  extends ArrayAdapter<MimamoExceptionalContact> implements HoldHeadersAdapter{

	private LayoutInflater inflater;
	private List<MimamoExceptionalContact> contactsList;
	private Locale locale;
	private int contactItemsLayout;
	private int headerLayout;
	private S2_5_23_Activity context;
	/**
	 * False makes every switch show and edit the incoming-call flag, and true makes it the
	 * outgoing-call flag.
	 */
	private boolean isProcessingOutgoingContacts;

	public S2_5_23_Contact_Adapter(S2_5_23_Activity context, int listSource, int headerSource, List<MimamoExceptionalContact> objects) {
		super(context, listSource, headerSource, objects);
		this.context = context;
		this.headerLayout = headerSource;
		this.contactItemsLayout= listSource;
		this.contactsList = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        locale = Locale.getDefault();
	}

	/**
	 * Rows already on screen keep the old mode until the list binds them again.
	 */
	public void setupForProcessOutgoingContacts(boolean isOutgoingContact) {
		this.isProcessingOutgoingContacts = isOutgoingContact;
	}

	@Override
	public View getView(final  int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			// In both branches the switch is tagged with the contact at this position, so the
			// listener always edits the contact the row now shows.
			convertView = inflater.inflate(contactItemsLayout, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.contactName = (TextView) convertView.findViewById(R.id.contactName);
			viewHolder.switchButton = (Switch) convertView.findViewById(R.id.switchLock);

			convertView.setTag(viewHolder);
			viewHolder.switchButton.setTag(contactsList.get(position));
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.switchButton.setTag(contactsList.get(position));
		}

		// A null name shows fixed placeholder text.
		if(contactsList.get(position).getName()!=null){
			viewHolder.contactName.setText(contactsList.get(position).getName());
		}else{
			viewHolder.contactName.setText("Unknow");
		}

		// Detach the listener while restoring the state of a recycled row
		viewHolder.switchButton.setOnCheckedChangeListener(null);
		// Shows the outgoing or incoming flag of this contact according to the current mode.
		viewHolder.switchButton.setChecked(isProcessingOutgoingContacts? contactsList.get(position).isEnableOutgoingCall() : contactsList.get(position).isEnableIncomingCall());
		viewHolder.switchButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The contact is read from the tag at toggle time. Its flag for the current mode
				// is changed in memory, the whole contact is written to the table, and the
				// activity adjusts the total for that mode.
				final MimamoExceptionalContact mimamoExceptionalContact = (MimamoExceptionalContact) viewHolder.switchButton.getTag();
				if (isProcessingOutgoingContacts) {
					mimamoExceptionalContact.setEnableOutgoingCall(isChecked);
				} else {
					mimamoExceptionalContact.setEnableIncomingCall(isChecked);
				}
				if (isChecked) {
					updateSettingOn(mimamoExceptionalContact);
				} else {
					updateSettingOff(mimamoExceptionalContact);
				}
				context.updateTotalExcptionalContacts(isProcessingOutgoingContacts, isChecked);
			}
		});

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder headerViewHolder;
		if(convertView==null){
			headerViewHolder = new HeaderViewHolder();
			convertView = inflater.inflate(headerLayout, parent,false);
			headerViewHolder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(headerViewHolder);
		}else {
			headerViewHolder = (HeaderViewHolder) convertView.getTag();

		}
		// A null or empty name gets the '#' header without calling the letter lookup, which needs
		// at least one character.
		String contactName = contactsList.get(position).getName();
		String contactPhoneticName =contactsList.get(position).getPhoneticName();
		if(contactName!=null && !contactName.isEmpty()){
			headerViewHolder.text.setText(getFirstCharOfContacName(contactName, contactPhoneticName));
		}else{
			headerViewHolder.text.setText("#");
		}

		return convertView;

	}

	/**
	 * Upper-cases the name in the locale captured at construction and takes its first character.
	 * Latin letters and digits, as Utils judges them, are returned as they are, for example
	 * "alice" gives "A". Hiragana is mapped by ContactUtils. Kanji is mapped from the first
	 * character of the phonetic name, which must not be null, or gives '#' when that name is
	 * empty. Any other character gives '#'. The name must be non-empty.
	 */
	private String getFirstCharOfContacName(String contactName,String contactPhoneticName){
		String stringFirstChar  = "";
		char firstChar = contactName.toUpperCase(locale).subSequence(0, 1).charAt(0);
		stringFirstChar =Character.toString(firstChar);
		if(Utils.isLatinCharacter(firstChar) || Character.isDigit(firstChar))
		{
			//Get the first character, and transform the word to upper case.
		}
		else
		{
			if (Utils.isJapaneseHIRAGANACharacter(firstChar))
			{
				//Japanese hira-gana
				stringFirstChar = ContactUtils.getJapaneseAphabetFirstChartter(stringFirstChar);
			}
			else if (Utils.isJapaneseKANJICharacter(firstChar))
			{
				//Specific handle for Japanese Kanji character
				if(!contactPhoneticName.isEmpty()){
					char firstPhonticChar = contactPhoneticName.toUpperCase(locale).subSequence(0, 1).charAt(0);
					String strFirstPhonticChar = Character.toString(firstPhonticChar);
					stringFirstChar = ContactUtils.getJapaneseAphabetFirstChartter(strFirstPhonticChar);

				}else{
					stringFirstChar = "#";
				}
			}else{
				//Another character will be set for category "#"
				stringFirstChar = "#";
			}
		}
		return stringFirstChar;
	}

	@Override
	public long getHeaderId(int position) {

		long headerId = 0;
		if(contactsList.size()> 0){
			String strHeaderId = contactsList.get(position).getName();
			String strPhoneticHeaderId = contactsList.get(position).getPhoneticName();
			if(strHeaderId!=null&& !strHeaderId.isEmpty()){
				headerId = getFirstCharOfContacName(strHeaderId, strPhoneticHeaderId).charAt(0);
			}else{
				headerId = 0;
			}
		}
		return headerId;
	}

	class HeaderViewHolder{
		TextView text;
	}
	class ViewHolder{
		TextView contactName;
		Switch switchButton;
	}


	/**
	 * The off and on paths make the same table update. The flag that differs was already set on
	 * the contact before the call.
	 */
	private void updateSettingOff(MimamoExceptionalContact mimamoExceptionalContact){
		MimamoDb.getTableExceptionalContacts().updateContactWhiteList(mimamoExceptionalContact);
	}

	private void updateSettingOn(MimamoExceptionalContact mimamoExceptionalContact){
		MimamoDb.getTableExceptionalContacts().updateContactWhiteList(mimamoExceptionalContact);
	}
	
	/**
	 * Logs every stored exceptional contact with its name, number and both flags, between BEGIN
	 * and END lines tagged "OK".
	 */
	private void writeLogTest(String testName){
		List<MimamoExceptionalContact> testList = MimamoDb.getTableExceptionalContacts().getAllExceptionalContacs();
		MimamoLog.i("OK", "BEGIN - "+testName);
		for(MimamoExceptionalContact test : testList){
			MimamoLog.i("OK", "\n"+test.getName()+":"+test.getPhoneNumber()+ " Incoming: " + (test.isEnableIncomingCall()?"TRUE":"FALSE")+ " Outgoing: " + (test.isEnableOutgoingCall()?"TRUE":"FALSE"));
		}
		MimamoLog.i("OK", "END - "+testName);
	}
}
