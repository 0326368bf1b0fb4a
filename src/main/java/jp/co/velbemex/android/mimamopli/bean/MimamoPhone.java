package jp.co.velbemex.android.mimamopli.bean;

/**
 * <b>Class Name: </b> MimamoPhone.java <br/>
 * <b>Function: </b> one phone number of a contact and its
 * ContactsContract.CommonDataKinds.Phone.TYPE
 */
public class MimamoPhone {

	// private variables
	private String number;
	private int type;

	// constructor
	public MimamoPhone(String number, int type) {
		this.number = number;
		// type is stored as given; it is not checked against the Phone.TYPE constants.
		this.type = type;
	}

	// getting phone number
	public String getNumber() {
		return number;
	}

	// getting phone type
	public int getType() {
		return type;
	}
}
