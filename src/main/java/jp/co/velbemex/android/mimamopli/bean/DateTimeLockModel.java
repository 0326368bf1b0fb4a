package jp.co.velbemex.android.mimamopli.bean;

/**
 * <b>Class Name: </b> DateTimeLockModel.java <br/>
 * <b>Function: </b> one row of the time lock schedule (S2_5_24): day id
 * ("Sun" ... "Sat", "All"), day label, start and end time "HH:mm" and whether
 * it is enabled
 */
public class DateTimeLockModel {

	// private variables
	private String id;
	private String nameDay;
	private String startTime;
	private String endTime;
	/**
	 * checked starts false, so a row built by either constructor is disabled until
	 * setChecked(true) is called.
	 */
	private boolean checked = false;

	// Empty constructor
	public DateTimeLockModel() {

	}

	// constructor
	public DateTimeLockModel(String id, String nameDay, String startTime, String endTime) {
		// Times are stored as given; nothing here checks the "HH:mm" form or that the start comes
		// before the end.
		this.id = id;
		this.nameDay = nameDay;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNameDay() {
		return nameDay;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
