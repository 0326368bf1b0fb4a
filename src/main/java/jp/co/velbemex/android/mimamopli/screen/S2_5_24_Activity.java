/*
 * Lets the user choose between one lock time range for all days and separate ranges per weekday,
 * and stores the choice in the date-time lock table and the TIME_ON_FOR_ALL_DAY application flag.
 * onCreate wires the views, then getLastestSetting checks one of two radio buttons, and their
 * checked-change listeners do the real work of switching the visible panel and rewriting the
 * database. All-day mode deletes every stored row and saves a single "All" row from the static
 * start and end strings, which the two TimePickerDialog callbacks update. Every-day mode resets
 * those strings to 00:00 and 23:59, keeps an "All" row with its flag off, and fills the weekday
 * list adapter.
 */
package jp.co.velbemex.android.mimamopli.screen;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.adapter.S2_5_24_Adapter;
import jp.co.velbemex.android.mimamopli.bean.DateTimeLockModel;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.Utils;

public class S2_5_24_Activity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	private LinearLayout linearLayoutSettingForAllDay;
	private ListView listViewAllDaysOfWeek;
	private EditText editTextAllDayStartHour;
	private EditText editTextAllDayStartMinute;
	private EditText editTextAllDayEndHour;
	private EditText editTextAllDayEndMinute;
	private RadioButton radioBtnForAllDay;
	private RadioButton radioBtnForEveryDay;

	private TimePickerDialog startTimePickerDialog;
	private TimePickerDialog endTimePickerDialog;

	// StartTime 00:00
	private static String startHour;
	private static String startMinute;
	/**
	 * startTime and endTime are the joined "hour:minute" strings that
	 * updateDatabaseForSettingAllDay compares and saves; like their hour and minute parts they are
	 * static, so every instance of this screen shares them, and onCreate resets them through
	 * updateDefaultStringTime.
	 */
	private static String startTime;
	// EndTime 23:59
	private static String endHour;
	private static String endMinute;
	private static String endTime;

	/**
	 * Stays null until every-day mode is first selected; the every-day listener uses that to
	 * choose between building it from stored rows and refilling it with defaults.
	 */
	private S2_5_24_Adapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_24));
		initTopBar();
		// Must run before getLastestSetting, because checking the all-day button there saves
		// whatever the static strings hold at that moment.
		updateDefaultStringTime();

		linearLayoutSettingForAllDay = (LinearLayout)findViewById(R.id.linearLayoutSettingForAllDay);
		editTextAllDayStartHour = (EditText)findViewById(R.id.editTextAllDayStartHour);
		editTextAllDayStartHour.setOnFocusChangeListener(this);
		editTextAllDayStartMinute = (EditText)findViewById(R.id.editTextAllDayStartMinute);
		editTextAllDayStartMinute.setOnFocusChangeListener(this);
		editTextAllDayEndHour = (EditText)findViewById(R.id.editTextAllDayEndHour);
		editTextAllDayEndHour.setOnFocusChangeListener(this);
		editTextAllDayEndMinute = (EditText)findViewById(R.id.editTextAllDayEndMinute);
		editTextAllDayEndMinute.setOnFocusChangeListener(this);
		radioBtnForAllDay = (RadioButton)findViewById(R.id.radioBtnForAllDay);
		// Selecting all day wipes every stored row, weekday rows included, before
		// updateDatabaseForSettingAllDay writes the single "All" row from the current static
		// range.
		radioBtnForAllDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					showViewSettingTimeForAllDay();

					// delete db every day setting
					MimamoDb.getDateTimeLockTable().deleteAllData();

					updateDatabaseForSettingAllDay();
				}
			}
		});
		// The click listener is added alongside the checked-change listener so that onClick can
		// uncheck the other button.
		radioBtnForAllDay.setOnClickListener(this);
		listViewAllDaysOfWeek = (ListView)findViewById(R.id.listViewAllDaysOfWeek);
		radioBtnForEveryDay = (RadioButton)findViewById(R.id.radioBtnForEveryDay);
		// Selecting every day resets the all-day fields and the "All" row to 00:00-23:59 with the
		// flag off, then clears the TIME_ON_FOR_ALL_DAY flag before the list is filled.
		radioBtnForEveryDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// set default data for all day
					resetDefaultDataForAllDaySettingTime();

					showViewSettingTimeForEveryDay();

					MimamoApplication.putc("TIME_ON_FOR_ALL_DAY", false);
					// An existing adapter means the user is coming back from all-day mode, whose
					// listener deleted all weekday rows, so the list is refilled with defaults; on
					// first use the adapter is built from the stored rows merged into the
					// defaults.
					if(adapter != null){
						// reset from On to Off
						adapter.clear();
						List<DateTimeLockModel> listModel = getDefaultDateModelList();
						adapter.addAll(listModel);
					}else{
						List<DateTimeLockModel> listModel = getUpdateModelList();
						adapter = null;
						adapter = new S2_5_24_Adapter(S2_5_24_Activity.this, listModel);
						listViewAllDaysOfWeek.setAdapter(adapter);
					}
				}
			}
		});
		radioBtnForEveryDay.setOnClickListener(this);

		initStartTimePickerDialog();
		initEndTimePickerDialog();

		// Runs last, after every view, listener and dialog exists, since checking a radio button
		// here fires the listeners above.
		getLastestSetting();
	}

	@Override
	public void destroyActivity() {
		// Empties the adapter and drops the reference before the layout is cleared.
		if(adapter != null){
			adapter.clear();
			adapter = null;
		}

		GeneralLayout.clearActivity(this, R.id.s2_5_24_main_layout);
	}

	/**
	 * Init Top Bar
	 */
	private void initTopBar(){
		getTopActionbar().getMimamoAbsSimple().setVisibility(View.VISIBLE);
		getTopActionbar().getMimamoTitleSimple().setText(R.string.s2_5_24_screen_title);
		getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
		getTopActionbar().getMimamoMenuSimple().setVisibility(View.GONE);
	}

	/**
	 * Update default String time
	 * 0 -> 00:00 start time
	 * 23 -> 23:59 end time
	 */
	private void updateDefaultStringTime(){
		startHour = Utils.getTime2DigitFromInt(0);
		startMinute = Utils.getTime2DigitFromInt(0);
		startTime = startHour + ":" + startMinute;

		endHour = Utils.getTime2DigitFromInt(23);
		endMinute = Utils.getTime2DigitFromInt(59);
		endTime = endHour + ":" + endMinute;
	}

	/**
	 * Update Settings for all day in database
	 */
	private void updateDatabaseForSettingAllDay(){
		// When the pair is rejected, only the alert with the start-before-end message is shown;
		// neither the "All" row nor the flag is written.
		if(Utils.compareTwoTimeString(startTime, endTime)){
			MimamoDb.getDateTimeLockTable().insertOrUpdate("All", startTime, endTime, true);
			MimamoApplication.putc("TIME_ON_FOR_ALL_DAY", true);
		}else{
			MimamoApplication.alertMessage(S2_5_24_Activity.this,
					getString(R.string.s2_5_24_error_start_time_must_be_less_than_end_time)).show();
		}
	}

	/**
	 * Init Start TimePickerDialog
	 */
	private void initStartTimePickerDialog(){
		TimePickerDialog.OnTimeSetListener startTimePickerListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
				// Stores the pick as two-digit strings in both the fields and the statics, then
				// saves at once; when the save is rejected the fields still show the picked time.
				startHour = Utils.getTime2DigitFromInt(selectedHour);
				startMinute = Utils.getTime2DigitFromInt(selectedMinute);

				editTextAllDayStartHour.setText(startHour);
				editTextAllDayStartMinute.setText(startMinute);

				startTime = startHour + ":" + startMinute;

				// update database
				updateDatabaseForSettingAllDay();

				// testing
				MimamoDb.getDateTimeLockTable().testAll();
			}
		};

		// Starts at 00:00 in 24-hour view; showStartTimePickerDialog overwrites the time from the
		// fields before each show.
		startTimePickerDialog = new TimePickerDialog(this, startTimePickerListener, 0, 0, true);
	}

	/**
	 * Show Start TimePickerDialog
	 */
	private void showStartTimePickerDialog(){
		int hour = 0;
		int minute = 0;
		// Each value keeps its default unless it parses, so fields "07" and "" open the picker at
		// 07:00, since the minute parse throws after the hour was set.
		try{
			hour = Integer.parseInt(editTextAllDayStartHour.getText().toString());
			minute = Integer.parseInt(editTextAllDayStartMinute.getText().toString());
		}catch (NumberFormatException e) {}

		startTimePickerDialog.updateTime(hour, minute);

		startTimePickerDialog.show();
	}

	/**
	 * Init End TimePickerDialog
	 */
	private void initEndTimePickerDialog(){
		TimePickerDialog.OnTimeSetListener endTimePickerListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
				endHour = Utils.getTime2DigitFromInt(selectedHour);
				endMinute = Utils.getTime2DigitFromInt(selectedMinute);

				editTextAllDayEndHour.setText(endHour);
				editTextAllDayEndMinute.setText(endMinute);

				endTime = endHour + ":" + endMinute;

				// update database
				updateDatabaseForSettingAllDay();

				// testing
				MimamoDb.getDateTimeLockTable().testAll();
			}
		};

		// Starts at 23:59 in 24-hour view; showEndTimePickerDialog overwrites the time from the
		// fields before each show.
		endTimePickerDialog = new TimePickerDialog(this, endTimePickerListener, 23, 59, true);
	}

	/**
	 * Show End TimePickerDialog
	 */
	private void showEndTimePickerDialog(){
		int hour = 23;
		int minute = 59;
		// As with the start picker, a parsed hour with an empty minute field, e.g. "18" and "",
		// opens the picker at 18:59.
		try{
			hour = Integer.parseInt(editTextAllDayEndHour.getText().toString());
			minute = Integer.parseInt(editTextAllDayEndMinute.getText().toString());
		}catch (NumberFormatException e) {}

		endTimePickerDialog.updateTime(hour, minute);

		endTimePickerDialog.show();
	}

	/**
	 * Get Lastest Settings
	 */
	private void getLastestSetting(){
		// No stored row with the flag off selects "all day". That check fires the listener, which
		// saves 00:00-23:59. Every-day mode always keeps its "All" row (flag off), so it stays.
		if(!MimamoApplication.is("TIME_ON_FOR_ALL_DAY")
				&& MimamoDb.getDateTimeLockTable().getCount() == 0){
			radioBtnForAllDay.setChecked(true);
		}else if(MimamoApplication.is("TIME_ON_FOR_ALL_DAY")){
			// Start Time
			String startTimeAllDay = MimamoDb.getDateTimeLockTable().getCurrentlyStartTime("All");
			startHour = Utils.getHourFromTimeStringHHmm(startTimeAllDay);
			startMinute = Utils.getMinuteFromTimeStringHHmm(startTimeAllDay);

			editTextAllDayStartHour.setText(startHour);
			editTextAllDayStartMinute.setText(startMinute);
			startTime = startHour + ":" + startMinute;

			// End Time
			String endTimeAllDay = MimamoDb.getDateTimeLockTable().getCurrentlyEndTime("All");
			endHour = Utils.getHourFromTimeStringHHmm(endTimeAllDay);
			endMinute = Utils.getMinuteFromTimeStringHHmm(endTimeAllDay);

			editTextAllDayEndHour.setText(endHour);
			editTextAllDayEndMinute.setText(endMinute);
			endTime = endHour + ":" + endMinute;

			radioBtnForAllDay.setChecked(true);
		}else{
			// Checking every day here builds the adapter from the stored weekday rows, because
			// adapter is still null at this point.
			radioBtnForEveryDay.setChecked(true);
		}
	}

	/**
	 * Show View Setting Time For All Day
	 */
	private void showViewSettingTimeForAllDay(){
		listViewAllDaysOfWeek.setVisibility(View.GONE);
		linearLayoutSettingForAllDay.setVisibility(View.VISIBLE);
	}

	/**
	 * Show View Setting Time For Every Day
	 */
	private void showViewSettingTimeForEveryDay(){
		linearLayoutSettingForAllDay.setVisibility(View.GONE);
		listViewAllDaysOfWeek.setVisibility(View.VISIBLE);
	}

	/**
	 * Reset Default Data For All Day Setting Time
	 */
	private void resetDefaultDataForAllDaySettingTime(){
		// set default data, not use for all day
		updateDefaultStringTime();
		editTextAllDayStartHour.setText(startHour);
		editTextAllDayStartMinute.setText(startMinute);

		editTextAllDayEndHour.setText(endHour);
		editTextAllDayEndMinute.setText(endMinute);

		MimamoDb.getDateTimeLockTable().insertOrUpdate("All", startTime, endTime, false);
	}

	// OnClick===========================================
	@Override
	public void onClick(View v) {
		// A click on one radio button unchecks the other, keeping the two exclusive; the
		// checked-change listener of the clicked button does the saving.
		switch (v.getId()) {
		case R.id.radioBtnForAllDay:
			radioBtnForEveryDay.setChecked(false);
			break;
		case R.id.radioBtnForEveryDay:
			radioBtnForAllDay.setChecked(false);
			break;
		}
	}

	// OnFocusChange===========================================
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			// The hour cases have no break, so focusing an hour field also runs the minute case:
			// the keyboard is hidden for both fields, then the matching picker opens.
			switch (v.getId()) {
			case R.id.editTextAllDayStartHour:
				MimamoApplication.showHideSoftKeyboard(editTextAllDayStartHour, false);
			case R.id.editTextAllDayStartMinute:
				MimamoApplication.showHideSoftKeyboard(editTextAllDayStartMinute, false);
				showStartTimePickerDialog();
				break;
			case R.id.editTextAllDayEndHour:
				MimamoApplication.showHideSoftKeyboard(editTextAllDayEndHour, false);
			case R.id.editTextAllDayEndMinute:
				MimamoApplication.showHideSoftKeyboard(editTextAllDayEndMinute, false);
				showEndTimePickerDialog();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Get Default Model List
	 */
	private List<DateTimeLockModel> getDefaultDateModelList(){
		// Each call returns seven new models, Sun to Sat, all with the same 00:00 to 23:59 range,
		// so callers may change them freely.
		String startTime = Utils.getTime2DigitFromInt(0) + ":" + Utils.getTime2DigitFromInt(0);
		String endTime = Utils.getTime2DigitFromInt(23) + ":" + Utils.getTime2DigitFromInt(59);

		List<DateTimeLockModel> list = new ArrayList<DateTimeLockModel>();

		DateTimeLockModel model = new DateTimeLockModel("Sun", getString(R.string.string_sunday), startTime, endTime);
		list.add(model);

		DateTimeLockModel model1 = new DateTimeLockModel("Mon", getString(R.string.string_monday), startTime, endTime);
		list.add(model1);

		DateTimeLockModel model2 = new DateTimeLockModel("Tues", getString(R.string.string_tuesday), startTime, endTime);
		list.add(model2);

		DateTimeLockModel model3 = new DateTimeLockModel("Weds", getString(R.string.string_wednesday), startTime, endTime);
		list.add(model3);

		DateTimeLockModel model4 = new DateTimeLockModel("Thurs", getString(R.string.string_thursday), startTime, endTime);
		list.add(model4);

		DateTimeLockModel model5 = new DateTimeLockModel("Fri", getString(R.string.string_friday), startTime, endTime);
		list.add(model5);

		DateTimeLockModel model6 = new DateTimeLockModel("Sat", getString(R.string.string_saturday), startTime, endTime);
		list.add(model6);

		return list;
	}

	/**
	 * Get Update Model List
	 */
	private List<DateTimeLockModel> getUpdateModelList(){
		// Merges by id: a saved row with id "Mon" and 08:00-17:00 replaces Monday's range and
		// checked state, days without a saved row keep 00:00-23:59, and saved rows matching no
		// weekday, such as "All", are dropped; the order is always Sun to Sat.
		List<DateTimeLockModel> list = new ArrayList<DateTimeLockModel>();
		List<DateTimeLockModel> defaultList = getDefaultDateModelList();
		List<DateTimeLockModel> currentSettingList = MimamoDb.getDateTimeLockTable().getAllDateTimeLockSetting();

		for(DateTimeLockModel model : defaultList){
			for(DateTimeLockModel savedModel : currentSettingList){
				if(model.getId().equals(savedModel.getId())){
					model.setStartTime(savedModel.getStartTime());
					model.setEndTime(savedModel.getEndTime());
					model.setChecked(savedModel.isChecked());
					break;
				}
			}
			list.add(model);
		}

		// Clearing defaultList does not remove the models, which are already held by list.
		defaultList.clear();
		currentSettingList.clear();

		return list;
	}
}
