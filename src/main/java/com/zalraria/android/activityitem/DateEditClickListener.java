/*
 * Opens a date picker when its view is clicked, preset to the date already shown in the TextView
 * or to today. The picked date is written back into the TextView as yyyy/MM/dd. The shared
 * dateSetCallback field does the write-back and clears mDateDialog once a date is set.
 */
package com.zalraria.android.activityitem;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class DateEditClickListener implements View.OnClickListener {

	private TextView mDateTv;
	private Context context;
	private DatePickerDialog mDateDialog = null;

	// date action
	private DatePickerDialog.OnDateSetListener dateSetCallback = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
			// monthOfYear is zero-based, as Calendar expects, so it is passed unchanged; the time
			// of day stays at now, but only the date is formatted.
			mycalendar.set(year, monthOfYear, dayOfMonth);

			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
			mDateTv.setText(df.format(mycalendar.getTime()));
			mDateDialog = null;
		}
	};

	public DateEditClickListener(TextView mDateTv, Context context) {
		super();
		this.mDateTv = mDateTv;
		this.context = context;
	}

	@Override
	public void onClick(View v) {

		Date dt = new Date();

		if (StringUtils.isNotEmpty(mDateTv.getText().toString())) {
			// Strips separators and reinserts dashes, e.g. "2014/03/05" becomes "20140305" and
			// then "2014-03-05". Text that does not parse is ignored by the empty catch, and dt
			// stays at today.
			String tmp = mDateTv.getText().toString().trim().replace("/", "")
					.replace("-", "");
			tmp = StringUtils.left(tmp, 4) + "-"
					+ StringUtils.mid(tmp, 4, 2) + "-"
					+ StringUtils.right(tmp, 2);
			SimpleDateFormat formatDate;
			try {
				formatDate = new SimpleDateFormat("yyyy-MM-dd");
				dt = formatDate.parse(tmp);
			} catch (ParseException e) {
			}

		}
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		mycalendar.setTime(dt);

		// Calendar.MONTH is zero-based, which matches what DatePickerDialog expects.
		mDateDialog = new DatePickerDialog(context, dateSetCallback,
				mycalendar.get(Calendar.YEAR),
				mycalendar.get(Calendar.MONTH),
				mycalendar.get(Calendar.DAY_OF_MONTH));
		mDateDialog.setTitle("开始日期");
		mDateDialog.show();
	}

}
