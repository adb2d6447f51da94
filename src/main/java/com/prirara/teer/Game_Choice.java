/*
 * Shows the chosen game's name, offers two play screens, and once a second swaps the closing-time
 * label for a countdown that returns to the home screen when it reaches zero. The countdown reads
 * the end time as "HH:mm:ss" from shared storage under "endt". The "PlayEndTime" value is only
 * displayed and checked for "AM" to choose between a same-day difference and one that wraps past
 * midnight. The repeating task reschedules itself on the shared timers handler before doing its
 * work.
 */
package com.prirara.teer;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Game_Choice extends App_Helper {

    @Override
    protected void onCreate(Bundle sis) {
        super.onCreate(sis);
        setContentView(R.layout.activity_play_choice);
        findViewById(R.id.back).setOnClickListener(e -> goback());
        // Load Game Name
        tv(R.id.title).setText(Html.fromHtml(getShared("gamename")));
        TextView closes = tv(R.id.closes);
        closes.setText(Html.fromHtml("Closing Time : <b><font color=#3CB371>" + getShared("PlayEndTime")));

        // Timer
        timers.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rescheduling first means a ParseException below still leaves the next tick
                // queued.
                timers.postDelayed(this, 1000);
                try {
                    String playendtime = getShared("endt");
                    String currddatet = genDate("HH:mm:ss");
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                    Date date1 = format.parse(currddatet);
                    Date date2 = format.parse(playendtime);
                    Date date3 = format.parse("23:59:59");
                    Date date4 = format.parse("00:00:00");
                    if (!getShared("PlayEndTime").contains("AM")) {
                        // Same-day close: for example, an end of 18:00:00 at 17:30:15 gives
                        // 1,785,000 ms, shown as 0:29:45.
                        long difference = date2.getTime() - date1.getTime();
                        long diffSecond = difference / 1000 % 60;
                        long diffMinutes = difference / (60 * 1000) % 60;
                        long diffHours = difference / (60 * 60 * 1000) % 24;
                        // Once the time is up, this check repeats on every tick, and the screen
                        // only leaves while this window has focus.
                        if (difference <= 0) {
                            if (hasWindowFocus()) goback();
                        }
                        closes.setText(Html.fromHtml("Time Left : <b><font color=#3CB371>" + ch0(diffHours + "") + ":" + ch0(diffMinutes + "") + ":" + ch0(diffSecond + "")));
                    } else {
                        // AM 12 hr EXCEPTIONALLY: from noon on, the time left today plus the time after midnight; before noon, the time until closing
                        long difference1 = date3.getTime() - date1.getTime();
                        long difference2 = date2.getTime() - date4.getTime();
                        long differenceT = 0;
                        // For example, an end of 01:30:00 at 23:00:00 gives 3,599,000 + 5,400,000
                        // = 8,999,000 ms, shown as 2:29:59, one second short because the day is
                        // measured only to 23:59:59.
                        if (difference1 < 12 * 60 * 60 * 1000) differenceT = difference1 + difference2;
                        else differenceT = date2.getTime() - date1.getTime();
                        long diffSecond = differenceT / 1000 % 60;
                        long diffMinutes = differenceT / (60 * 1000) % 60;
                        long diffHours = differenceT / (60 * 60 * 1000) % 24;
                        if (differenceT <= 0) {
                            if (hasWindowFocus()) goback();
                        }
                        closes.setText(Html.fromHtml("Time Left : <b><font color=#3CB371>" + ch0(diffHours + "") + ":" + ch0(diffMinutes + "") + ":" + ch0(diffSecond + "")));
                    }
                } catch (ParseException e) {
                    // An unparsable stored time falls back to showing the plain closing time.
                    closes.setText(Html.fromHtml("Closing Time : <b><font color=#3CB371>" + getShared("PlayEndTime")));

                }
            }
        }, 1000);

        // Destination
        findViewById(R.id.play1).setOnClickListener(v -> startActivityFade(Game_Single.class));
        findViewById(R.id.play2).setOnClickListener(v -> startActivityFade(Game_Harup.class));
    }

    void goback() {
        startActivityFade(App_Home.class);
    }

    @Override
    public void onBackPressed() {
        goback();
    }
}
