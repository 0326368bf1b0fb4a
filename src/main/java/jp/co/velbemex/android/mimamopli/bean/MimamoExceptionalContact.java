package jp.co.velbemex.android.mimamopli.bean;

/**
 * Both call flags default to false, and id defaults to 0 until it is set.
 */
public class MimamoExceptionalContact {

	//private variables
	private int id;
	private String contactName;
	private String phoneNumber;
	private boolean isEnableOutgoingCall;
	private boolean isEnableIncomingCall;
	private String phoneticName = "";
	// Empty constructor
	public MimamoExceptionalContact(){
		
	}
	// constructor
	public MimamoExceptionalContact(int id, String name, String _phone_number){
		this.id = id;
		this.contactName = name;
		this.phoneNumber = _phone_number;
	}
	
	// constructor
	public MimamoExceptionalContact(String name, String _phone_number){
		this.contactName = name;
		this.phoneNumber = _phone_number;
	}
	
	// getting ID
	public int getID(){
		return this.id;
	}
	
	// setting id
	public void setID(int id){
		this.id = id;
	}
	
	// getting name
	public String getName(){
		return this.contactName;
	}
	
	// setting name
	public void setName(String name){
		this.contactName = name;
	}
	
	// getting phone number
	public String getPhoneNumber(){
		return this.phoneNumber;
	}
	
	// setting phone number
	public void setPhoneNumber(String phone_number){
		this.phoneNumber = phone_number;
	}
	
	// getting whether outgoing calls are enabled
	public boolean isEnableOutgoingCall() {
		return isEnableOutgoingCall;
	}
	
	// setting whether outgoing calls are enabled
	public void setEnableOutgoingCall(boolean isEnableOutgoingCall) {
		this.isEnableOutgoingCall = isEnableOutgoingCall;
	}
	
	// getting whether incoming calls are enabled
	public boolean isEnableIncomingCall() {
		return isEnableIncomingCall;
	}
	
	// setting whether incoming calls are enabled
	public void setEnableIncomingCall(boolean isEnableIncomingCall) {
		this.isEnableIncomingCall = isEnableIncomingCall;
	}

	public String getPhoneticName() {
		// Never returns null, unlike the name and number getters, which can return null after the
		// empty constructor.
		if(phoneticName == null) return "";
		return phoneticName;
	}

	public void setPhoneticName(String phoneticName) {
		this.phoneticName = phoneticName;
	}


}
