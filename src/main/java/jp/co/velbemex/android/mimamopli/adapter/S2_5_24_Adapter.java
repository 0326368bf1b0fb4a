/*
 * Binds one editable row per DateTimeLockModel: a checkbox labelled with the model's day name,
 * plus hour and minute fields for a start time and an end time. Tapping a time field opens a
 * 24-hour picker, and the picked time fills the fields. If the row is checked, the new time is
 * validated against the other time and saved through MimamoDb's date-time lock table. Unchecking a
 * row deletes its stored entry and resets it. The list given to the constructor is also handed to
 * the ArrayAdapter superclass, so both read and write the same list.
 */
package jp.co.velbemex.android.mimamopli.adapter;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Collection;
import java.util.List;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.DateTimeLockModel;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.Utils;

public class S2_5_24_Adapter extends ArrayAdapter<DateTimeLockModel> {
	/**
	 * Each picker is a single instance shared by every row. Each click rebuilds it, so its
	 * listener is bound to the clicked row's holder and model before it is shown.
	 */
	private TimePickerDialog startTimePickerDialog;
	private TimePickerDialog endTimePickerDialog;
	private Activity context;
	/**
	 * This is the same list passed to super. getCount, getItem and updateRowData use it directly,
	 * so entries appended through ArrayAdapter.add are visible here too.
	 */
	private List<DateTimeLockModel> dateTimeLockList;

	public S2_5_24_Adapter(Activity context, List<DateTimeLockModel> dateTimeLockList) {
		super(context, 0, dateTimeLockList);
		this.context = context;
		this.dateTimeLockList = dateTimeLockList;
	}

	@Override
	public void addAll(Collection<? extends DateTimeLockModel> collection) {
		// Each element goes through ArrayAdapter.add, which appends to the shared list. A single
		// notifyDataSetChanged then follows, once the whole batch is in.
		for (DateTimeLockModel object : collection) {
			add(object);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dateTimeLockList.size();
	}

	@Override
	public DateTimeLockModel getItem(int pos) {
		return dateTimeLockList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids are positions, so an id does not stay attached to a model if rows are inserted or
		// removed.
		return pos;
	}

	public void updateRowData(DateTimeLockModel model, int pos) {
		// Replaces the entry in place without notifying, so the new values appear only after the
		// caller redraws the list. The position must lie within the list, or List.set throws.
		dateTimeLockList.set(pos, model);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A layout is inflated only when no recycled view is offered. Its widgets are then cached
		// in a ViewHolder on the view's tag, so later binds skip findViewById.
		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(GeneralLayout.getLayout(R.array.layout_s2_5_24_item), null);
			holder = new ViewHolder();
			holder.chckBoxDayName = (CheckBox) convertView.findViewById(R.id.chckDayName);
			holder.startHoursEditText = (EditText) convertView.findViewById(R.id.startHoursEditText);
			holder.startMinutesEditText = (EditText) convertView.findViewById(R.id.startMinutesEditText);
			holder.endHoursEditText = (EditText) convertView.findViewById(R.id.endHoursEditText);
			holder.endMinutesEditText = (EditText) convertView.findViewById(R.id.endMinutesEditText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// get item from list data
		final DateTimeLockModel model = getItem(position);

		// The stored start and end strings are split into hour and minute parts, one for each of
		// the four fields.
		String startHour = Utils.getHourFromTimeStringHHmm(model.getStartTime());
		String startMinute = Utils.getMinuteFromTimeStringHHmm(model.getStartTime());
		String endHour = Utils.getHourFromTimeStringHHmm(model.getEndTime());
		String endMinute = Utils.getMinuteFromTimeStringHHmm(model.getEndTime());

		/**** Event Listener ********/
		final ViewHolder myViewHolder = holder;
		// Handles clicks only, so the setChecked below during binding does not fire it. Unchecking
		// deletes the stored row and resets the model and the fields to 00:00–23:59. Checking saves
		// whatever times the fields show.
		holder.chckBoxDayName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isChecked = myViewHolder.chckBoxDayName.isChecked();
				if (!isChecked) {
					// delete from database
					MimamoDb.getDateTimeLockTable().deleteDateTimeLock(model.getId());
					model.setChecked(false);
					// The reset values cover the full day, 00:00 to 23:59. These are the same
					// values the pickers fall back to when a field cannot be parsed.
					model.setStartTime(Utils.getTime2DigitFromInt(0) + ":" + Utils.getTime2DigitFromInt(0));
					model.setEndTime(Utils.getTime2DigitFromInt(23) + ":" + Utils.getTime2DigitFromInt(59));
					myViewHolder.startHoursEditText.setText(Utils.getTime2DigitFromInt(0));
					myViewHolder.startMinutesEditText.setText(Utils.getTime2DigitFromInt(0));
					myViewHolder.endHoursEditText.setText(Utils.getTime2DigitFromInt(23));
					myViewHolder.endMinutesEditText.setText(Utils.getTime2DigitFromInt(59));
				} else {
					// update database
					updateDatabase(myViewHolder, model, isChecked);
				}
			}
		});

		// One listener serves all four time fields and is rebuilt on every bind, so it closes over
		// the model and holder currently shown in this recycled view. Start fields open the start
		// picker and end fields open the end picker, each built just before it is shown.
		View.OnClickListener editextClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.startHoursEditText:
					// hide soft keyboard
					MimamoApplication.showHideSoftKeyboard(myViewHolder.startHoursEditText, false);
					initStartTimePickerDialog(myViewHolder, model);
					showStartTimePickerDialog(myViewHolder);
					myViewHolder.startMinutesEditText.requestFocusFromTouch();
					break;
				case R.id.startMinutesEditText:
					MimamoApplication.showHideSoftKeyboard(myViewHolder.startMinutesEditText, false);
					initStartTimePickerDialog(myViewHolder, model);
					showStartTimePickerDialog(myViewHolder);
					myViewHolder.startMinutesEditText.requestFocusFromTouch();
					break;
				case R.id.endHoursEditText:
					MimamoApplication.showHideSoftKeyboard(myViewHolder.endHoursEditText, false);
					initEndTimePickerDialog(myViewHolder, model);
					showEndTimePickerDialog(myViewHolder);
					myViewHolder.endHoursEditText.requestFocusFromTouch();
					break;
				case R.id.endMinutesEditText:
					MimamoApplication.showHideSoftKeyboard(myViewHolder.endMinutesEditText, false);
					initEndTimePickerDialog(myViewHolder, model);
					showEndTimePickerDialog(myViewHolder);
					myViewHolder.endMinutesEditText.requestFocusFromTouch();
					break;
				}
			}
		};

		/*** Set value *****************************************/

		//check box
		holder.chckBoxDayName.setChecked(model.isChecked());

		// Day of week
		holder.chckBoxDayName.setText(model.getNameDay());

		// start time
		holder.startHoursEditText.setText(startHour);
		// Listeners are set again on each bind for the same reason. If they were set once at
		// inflation, a recycled row would keep writing to the model it was first drawn for.
		holder.startHoursEditText.setOnClickListener(editextClickListener);
		holder.startMinutesEditText.setText(startMinute);
		holder.startMinutesEditText.setOnClickListener(editextClickListener);

		// end time
		holder.endHoursEditText.setText(endHour);
		holder.endHoursEditText.setOnClickListener(editextClickListener);
		holder.endMinutesEditText.setText(endMinute);
		holder.endMinutesEditText.setOnClickListener(editextClickListener);

		return convertView;
	}

	/**
	 * Update database
	 * 
	 * @param holder
	 * @param model
	 * @param isChexboxChecked
	 */
	private void updateDatabase(ViewHolder holder, DateTimeLockModel model, boolean isChexboxChecked) {
		// Reads the on-screen values rather than the model. A newly checked row therefore saves
		// whatever the fields show, such as the 00:00 and 23:59 left by a reset. The trimmed texts
		// are joined with a colon into start and end strings.
		String startHour = holder.startHoursEditText.getText().toString().trim();
		String startMinute = holder.startMinutesEditText.getText().toString().trim();
		String endHour = holder.endHoursEditText.getText().toString().trim();
		String endMinute = holder.endMinutesEditText.getText().toString().trim();

		String startTime = startHour + ":" + startMinute;
		String endTime = endHour + ":" + endMinute;

		updateDatabase(model, isChexboxChecked, startTime, endTime);
	}

	/**
	 * Insert or update database
	 * 
	 * @param model
	 * @param isChexboxChecked
	 * @param startTime
	 * @param endTime
	 */
	private void updateDatabase(DateTimeLockModel model, boolean isChexboxChecked, String startTime, String endTime) {
		// The model is changed and persisted only when Utils.compareTwoTimeString accepts the
		// pair. insertOrUpdate then writes the whole model through the lock table.
		if (Utils.compareTwoTimeString(startTime, endTime)) {
			model.setChecked(isChexboxChecked);
			model.setStartTime(startTime);
			model.setEndTime(endTime);
			MimamoDb.getDateTimeLockTable().insertOrUpdate(model);
		} else {
			// A rejected window leaves the model as stored; redrawing puts its times back in the row.
			notifyDataSetChanged();
			MimamoApplication
					.alertMessage(context, context.getString(R.string.s2_5_24_error_start_time_must_be_less_than_end_time))
					.show();
		}
		MimamoDb.getDateTimeLockTable().testAll();
	}

	private void initStartTimePickerDialog(final ViewHolder viewHolder, final DateTimeLockModel model) {
		String endHour = viewHolder.endHoursEditText.getText().toString();
		String endMinute = viewHolder.endMinutesEditText.getText().toString();

		// The end time is read from the fields once, when the dialog is built. The listener
		// compares against that captured string.
		final String endTime = endHour + ":" + endMinute;
		// time-picker dialog
		TimePickerDialog.OnTimeSetListener startTimePickerListener =
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {

						String startHour = Utils.getTime2DigitFromInt(selectedHour);
						String startMinute = Utils.getTime2DigitFromInt(selectedMinute);
						String startTime = startHour + ":" + startMinute;

						// The fields are updated even for an unchecked row, but only a checked row
						// is saved. An unchecked row therefore shows the picked times until it is
						// redrawn from its unchanged model.
						viewHolder.startHoursEditText.setText(startHour);
						viewHolder.startMinutesEditText.setText(startMinute);
						// Update database
						if (viewHolder.chckBoxDayName.isChecked()) {
							updateDatabase(model, true, startTime, endTime);
						}

					}
				};

		// 0:00 is only the construction default, because showStartTimePickerDialog sets the real
		// time before showing. The final true selects 24-hour mode.
		startTimePickerDialog = new TimePickerDialog(context, startTimePickerListener, 0, 0, true);
	}

	private void showStartTimePickerDialog(final ViewHolder viewHolder) {

		int hour = 0;
		int minute = 0;
		// A field that fails to parse keeps its default. The hour is parsed first, so "07" with an
		// empty minute opens at 07:00, and an empty hour opens at 00:00.
		try {
			hour = Integer.parseInt(viewHolder.startHoursEditText.getText().toString());
			minute = Integer.parseInt(viewHolder.startMinutesEditText.getText().toString());
		} catch (NumberFormatException e) {

		}

		startTimePickerDialog.updateTime(hour, minute);
		startTimePickerDialog.show();
	}

	private void initEndTimePickerDialog(final ViewHolder viewHolder, final DateTimeLockModel model) {
		String startHour = viewHolder.startHoursEditText.getText().toString();
		String startMinute = viewHolder.startMinutesEditText.getText().toString();

		final String startTime = startHour + ":" + startMinute;

		TimePickerDialog.OnTimeSetListener endTimePickerListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
				String endHour = Utils.getTime2DigitFromInt(selectedHour);
				String endMinute = Utils.getTime2DigitFromInt(selectedMinute);
				String endTime = endHour + ":" + endMinute;

				viewHolder.endHoursEditText.setText(endHour);
				viewHolder.endMinutesEditText.setText(endMinute);
				if (viewHolder.chckBoxDayName.isChecked()) {
					// Saves using the start time captured when this dialog was built, paired with
					// the newly picked end time.
					updateDatabase(model, true, startTime, endTime);
				}
			}
		};
		endTimePickerDialog = new TimePickerDialog(context, endTimePickerListener, 23, 59, true);
	}

	private void showEndTimePickerDialog(final ViewHolder viewHolder) {

		// Defaults to 23:59 when the end fields cannot be parsed, the same end-of-day value that a
		// reset writes.
		int hour = 23;
		int minute = 59;
		try {
			hour = Integer.parseInt(viewHolder.endHoursEditText.getText().toString());
			minute = Integer.parseInt(viewHolder.endMinutesEditText.getText().toString());
		} catch (NumberFormatException e) {

		}

		endTimePickerDialog.updateTime(hour, minute);
		endTimePickerDialog.show();
	}

	/**
	 * Holds the widgets of one row. It is created once per inflated view and reused whenever that
	 * view is recycled.
	 */
	class ViewHolder {
		CheckBox chckBoxDayName;
		EditText startHoursEditText;
		EditText startMinutesEditText;
		EditText endHoursEditText;
		EditText endMinutesEditText;
	}

}
