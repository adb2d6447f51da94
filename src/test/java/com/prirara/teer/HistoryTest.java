/*
 * Runs the history screens against server: the results list for a date range and again after the
 * From date is moved, then the passbook's empty state and one row per tab once server calls add
 * data, then the network-error toast each screen shows after the server is stopped.
 */
package com.prirara.teer;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends AppTest {
    /**
     * Joins a row's three cells with "|" so that a whole row can be compared as one string.
     * Callers first wait until that row exists.
     */
    static String row(LinearLayout rows, int index) {
        View row = rows.getChildAt(index);
        return text(row, R.id.cnt1) + "|" + text(row, R.id.cnt2) + "|" + text(row, R.id.cnt3);
    }

    @Test
    public void resultsListFrAndSrPerDayAndFollowTheChosenDates() throws Exception {
        loadData();
        Intent intent = new Intent().putExtra("from", "2026-11-01").putExtra("to", "2026-11-30");
        Result_History results = Robolectric.buildActivity(Result_History.class, intent).setup().get();
        LinearLayout rows = results.findViewById(R.id.ntcontainer);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("02/11/2026|27|84", row(rows, 0));
        assertEquals("03/11/2026|XX|05", row(rows, 1));

        click(results, R.id.from);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 10 is November and this picks 3 November 2026.
        picker.updateDate(2026, 10, 3);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("03/11/2026", text(results, R.id.from));
        click(results, R.id.search);
        // Once From is the 3rd, the 2 November row drops out and one row is left.
        waitFor(() -> rows.getChildCount() == 1 && row(rows, 0).equals("03/11/2026|XX|05"));
    }

    @Test
    public void passbookListsEachKindOfHistory() throws Exception {
        loadData();
        App_Passbook empty = start(App_Passbook.class);
        waitFor(() -> text(empty, R.id.loading).equals("No Transactions Found"));

        // These calls add a deposit of 100 for 110 coins, a bid of 10 on 05, and a new user who
        // names 9000000001 as referrer. That gives each tab a new row.
        call("addPoints.php?a=1&b=100&c=110&d=UTR1");
        call("makeBidNew.php?a=1&b=1&d=&e=05&f=10");
        call("Register.php?a=Kiran&b=9000000003&c=kiran&d=pass123&e=9000000001");
        // These are the first row's tails for tabs 0 to 3 in order. The first cell is skipped
        // because rows added just now carry the current date or time.
        String[] expected = {"100\nUPI Ref UTR1|Pending", "Night FR|10", "Night FR|400", "kiran|0"};
        for (int tab = 0; tab < 4; tab++) {
            App_Helper.putShared("passbook", String.valueOf(tab));
            LinearLayout rows = start(App_Passbook.class).findViewById(R.id.ntcontainer);
            waitFor(() -> rows.getChildCount() > 0);
            String row = row(rows, 0);
            assertEquals(expected[tab], row.substring(row.indexOf('|') + 1));
        }
    }

    @Test
    public void passbookChartAndResultsReportANetworkErrorInsteadOfRetrying() throws Exception {
        logIn();
        App_Helper.putShared("gamesjson", "[{\"Lottery_Name\":\"Night FR\"}]");
        // Closing the server's socket makes every request below fail to connect.
        server.stop();
        start(App_Passbook.class);
        waitForToast("Network Error, Please Try Again");
        ShadowToast.reset();
        start(Game_History.class);
        waitForToast("Network Error, Please Try Again");
        ShadowToast.reset();
        Robolectric.buildActivity(Result_History.class, new Intent().putExtra("from", "2026-11-01").putExtra("to", "2026-11-30")).setup();
        waitForToast("Network Error, Please Try Again");
    }
}
