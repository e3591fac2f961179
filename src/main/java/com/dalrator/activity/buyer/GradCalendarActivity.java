/*
 * Shows a range calendar from today to one year ahead, with today preselected. On each selection
 * it returns the first and last selected dates as yyyy-MM-dd strings under "begin" and "end" with
 * RESULT_OK, then closes.
 */
package com.dalrator.activity.buyer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrator.views.timesquare.CalendarPickerView;
import com.bdcluster.biniu.buyer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GradCalendarActivity extends Activity {

    private static final String TAG = "GradCalendarActivity";
    private CalendarPickerView calendar;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gradcalendar);

        final Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);

        initviews(nextYear);

        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            
            @Override
            public void onDateSelected(Date date) {
                // The result is sent on the first selection callback. list.get(0) and the last
                // element are the same date when only one day is selected.
                final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");  
                List<Date> list=calendar.getSelectedDates();
                Intent intent=new Intent(); 
                intent.putExtra("begin", df.format(list.get(0)));
                intent.putExtra("end", df.format(list.get(list.size()-1)));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    private void initviews(Calendar nextYear) {
        calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
        calendar.init(new Date(), nextYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.RANGE).withSelectedDate(new Date());
    }

}
