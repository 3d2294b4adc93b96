/*
 * Date picker screen that starts at the Date passed as the "date" extra, or at today, and on
 * confirm returns the picked day as a Date in the result's "date" extra with RESULT_OK.
 */
package cn.talvetec.zhaobu.a.global.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import cn.talvetec.zhaobu.R;

/**
 * 选择日期：传入和返回的都是 date（java.util.Date）
 */
public class CalendarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        // When no "date" extra is given, the calendar keeps the current date and time.
        final Calendar calendar = Calendar.getInstance();
        Date date = (Date) getIntent().getSerializableExtra("date");
        if (date != null) {
            calendar.setTime(date);
        }

        final DatePicker _datePicker = findViewById(R.id._datePicker);
        // Calendar and DatePicker both number months from 0, so the month passes across unchanged.
        _datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Leaving through the back button sets no result, so the caller sees RESULT_CANCELED.
        findViewById(R.id.nav_left).setOnClickListener(v -> finish());
        findViewById(R.id._confirm).setOnClickListener(v -> {
            // set(year, month, day) leaves the time of day untouched, so the returned Date keeps
            // the hour and minute of the input date, or of the moment the screen opened.
            calendar.set(_datePicker.getYear(), _datePicker.getMonth(), _datePicker.getDayOfMonth());
            Intent intent = new Intent();
            intent.putExtra("date", calendar.getTime());
            setResult(RESULT_OK, intent);
            finish();
        });
    }
}
