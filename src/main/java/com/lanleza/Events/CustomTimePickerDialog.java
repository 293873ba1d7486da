/*
 * Time picker dialog that keeps the chosen time inside a window set by SetStartEndTime. A time
 * before the start snaps up to the start, and a time after the end snaps down to the end.
 */
package com.lanleza.Events;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class CustomTimePickerDialog extends TimePickerDialog {

	private int minMinutes = 0;
	private int maxMinutes = 24 * 60 - 1;

	public CustomTimePickerDialog(Context context, int theme,
			OnTimeSetListener callBack, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, theme, callBack, hourOfDay, minute, is24HourView);
	}

	public void SetStartEndTime(Date Start, Date End) {
		Calendar c = Calendar.getInstance();
		c.setTime(Start);
		// Only the hour and minute count, so a window of 09:30 to 17:15 becomes 570 to 1035
		// minutes.
		minMinutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		c.setTime(End);
		maxMinutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		int selected = hourOfDay * 60 + minute;
		// Clamps into the window, e.g. 08:00 (480) with a minimum of 570 becomes 09:30; only an
		// unclamped time reaches the base handler.
		int allowed = Math.max(minMinutes, Math.min(selected, maxMinutes));
		if (allowed != selected) {
			updateTime(allowed / 60, allowed % 60);
			return;
		}
		super.onTimeChanged(view, hourOfDay, minute);
	}
}
