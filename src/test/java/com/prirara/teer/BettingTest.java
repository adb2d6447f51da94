/*
 * Covers the betting screens against the stub server: the round screen's countdown and close,
 * single-number bids, and house and end bids on Game_Harup. It also covers their listing and
 * deletion and the chart of the day's bids. Most tests begin with choose, which logs user 1 in
 * with 500, loads the data and taps play on App_Home's first round. Balances are checked after
 * each server answer, so the expected numbers are 500 minus the bids placed plus what deletions
 * return.
 */
package com.prirara.teer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.TimeZone;

public class BettingTest extends AppTest {
    /** Loads the data, and plays the open round from the home screen. */
    Game_Choice choose() throws InterruptedException {
        App_Home home = loadData();
        // The first child of the home list is the open round; its play button opens Game_Choice.
        click(((LinearLayout) home.findViewById(R.id.linearLayout)).getChildAt(0).findViewById(R.id.play));
        return next(Game_Choice.class);
    }

    static void confirm() {
        click(alert().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static String row(LinearLayout rows, int index) {
        View row = rows.getChildAt(index);
        return text(row, R.id.cnt2) + "|" + text(row, R.id.cnt3);
    }

    @Test
    public void choiceCountsDownOpensBothGamesAndGoesHomePastTheClose() throws Exception {
        Game_Choice choice = choose();
        assertEquals("NIGHT FR", text(choice, R.id.title));
        // One tick lets the one-second countdown write its first Time Left text.
        tick();
        assertTrue(text(choice, R.id.closes).startsWith("Time Left : "));
        click(choice, R.id.play1);
        opened(Game_Single.class);
        click(choice, R.id.play2);
        opened(Game_Harup.class);

        // An end time of midnight with a play end of 1 PM puts the close in the past, so a new
        // Game_Choice must open App_Home after one tick.
        App_Helper.putShared("endt", "00:00:00");
        App_Helper.putShared("PlayEndTime", "01:00 PM");
        Robolectric.buildActivity(Game_Choice.class).setup().windowFocusChanged(true);
        tick();
        next(App_Home.class);
    }

    @Test
    public void gamesClosingInTheMorningCloseOnTime() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Picks a zone whose local clock reads about 06 now. At 20 UTC, (6 - 20 + 24) % 24 = 10,
        // so UTC+10. At 14 UTC the result is 16, which is over 14, so it becomes -8.
        int offset = (6 - LocalTime.now(ZoneOffset.UTC).getHour() + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
        try {
            logIn();
            // With the play end at 06:00 AM and the end time one minute ago, all three screens
            // must treat the round as closed.
            App_Helper.putShared("PlayEndTime", "06:00 AM");
            App_Helper.putShared("endt", LocalTime.now().minusMinutes(1).format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            Robolectric.buildActivity(Game_Choice.class).setup().windowFocusChanged(true);
            start(Game_Single.class);
            start(Game_Harup.class);
            // One tick fires every screen's timer: Game_Choice opens App_Home and both game
            // screens open Game_Choice. The order is not fixed, so the three names are sorted
            // before comparing.
            tick();
            String[] opened = new String[3];
            for (int i = 0; i < 3; i++) opened[i] = nextIntent().getComponent().getShortClassName();
            Arrays.sort(opened);
            assertEquals("[.App_Home, .Game_Choice, .Game_Choice]", Arrays.toString(opened));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void singleBidsAreTotalledPlacedNotifiedListedAndDeleted() throws Exception {
        choose();
        Game_Single single = start(Game_Single.class);
        // Inputs 5 and 27 stand for the numbers 05 and 27, as the listed rows show later.
        single.numberInputs[5].setText("10");
        single.numberInputs[27].setText("20");
        // A tick lets the screen refresh its total: 10 + 20 = 30.
        tick();
        assertEquals("30", text(single, R.id.total));
        click(single, R.id.submit);
        next(Game_Choice.class);
        // 500 - 30 = 470 once the bids are placed.
        assertEquals("470", App_Helper.getShared("Balance"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Bids Placed Succesfully", notification.extras.getString(Notification.EXTRA_TITLE));

        Game_Single listed = start(Game_Single.class);
        LinearLayout rows = listed.findViewById(R.id.ntcontainer);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("05|10", row(rows, 0));
        // The row's l3 deletes that bid after the confirm dialog; the 10 on 05 comes back, giving
        // 480, and the screen restarts itself.
        click(rows.getChildAt(0).findViewById(R.id.l3));
        confirm();
        Game_Single afterOne = next(Game_Single.class);
        assertEquals("480", App_Helper.getShared("Balance"));

        LinearLayout left = afterOne.findViewById(R.id.ntcontainer);
        waitFor(() -> left.getChildCount() == 1);
        assertEquals("27|20", row(left, 0));
        // Ticking the row and then toggling the header box twice leaves delete_all hidden. One
        // more toggle shows it, and deleting all returns the last 20, back to 500 with no bids
        // stored.
        click(left.getChildAt(0).findViewById(R.id.chk));
        click(afterOne, R.id.chk);
        click(afterOne, R.id.chk);
        tick();
        assertEquals(View.GONE, afterOne.findViewById(R.id.delete_all).getVisibility());
        click(afterOne, R.id.chk);
        tick();
        click(afterOne, R.id.delete_all);
        confirm();
        next(Game_Single.class);
        assertEquals("500", App_Helper.getShared("Balance"));
        assertEquals(0, server.data.getAsJsonArray("bids").size());
    }

    @Test
    public void singleRefusesNoNumberASmallAmountAndTooLargeATotal() throws Exception {
        choose();
        Game_Single single = start(Game_Single.class);
        click(single, R.id.submit);
        assertEquals("No Numbers are Selected", ShadowToast.getTextOfLatestToast());
        // 4 is below minBidAmount 5, and the message names the input by its two-digit number.
        single.numberInputs[3].setText("4");
        click(single, R.id.submit);
        assertEquals("Minimum Bid Amount Should be 5 at 03", ShadowToast.getTextOfLatestToast());
        // 600 is more than the balance of 500, which an alert reports instead of a toast; nothing
        // reaches the server.
        single.numberInputs[3].setText("600");
        click(single, R.id.submit);
        assertEquals("You donot have enough points to place a bid.", alertMessage());
        assertEquals(0, server.data.getAsJsonArray("bids").size());
    }

    @Test
    public void tooManyNumbersOrAFailedBidLeaveSubmitOn() throws Exception {
        choose();
        Game_Single single = start(Game_Single.class);
        Game_Harup harup = start(Game_Harup.class);
        waitFor(() -> text(single, R.id.loading).equals("No Bids Placed") && text(harup, R.id.loading).equals("No Games Played"));
        String excess = "Please dont fill excess numbers at once, Please do it one by one";
        // Twenty-one filled numbers, and four filled harup boxes, are too many for one submit, and
        // in both cases the button stays enabled.
        for (int i = 0; i < 21; i++) single.numberInputs[i].setText("5");
        click(single, R.id.submit);
        assertEquals(excess, ShadowToast.getTextOfLatestToast());
        assertTrue(single.findViewById(R.id.submit).isEnabled());
        int[] boxes = {R.id.ha0, R.id.ha1, R.id.ha2, R.id.ha3};
        for (int box : boxes) set(harup, box, "5");
        click(harup, R.id.submit2);
        assertEquals(excess, ShadowToast.getTextOfLatestToast());
        assertTrue(harup.findViewById(R.id.submit2).isEnabled());

        // With the server down, one valid bid on each screen fails with the network toast. The
        // buttons come back on only when that failure arrives from Volley's thread, hence waitFor.
        server.stop();
        for (int i = 1; i < 21; i++) single.numberInputs[i].setText("");
        click(single, R.id.submit);
        waitFor(() -> single.findViewById(R.id.submit).isEnabled());
        for (int i = 1; i < boxes.length; i++) set(harup, boxes[i], "");
        click(harup, R.id.submit2);
        waitFor(() -> harup.findViewById(R.id.submit2).isEnabled());
        assertTrue(ShadowToast.showedToast("Network Error, Please Try Again"));
    }

    @Test
    public void harupBidsTenNumbersPerDigitListsThemAndDeletesARow() throws Exception {
        choose();
        Game_Harup harup = start(Game_Harup.class);
        set(harup, R.id.ha3, "10");
        set(harup, R.id.hb7, "5");
        // ha3 is house digit 3 and hb7 is end digit 7, each turned into ten bids. So 10 × 10 + 5 ×
        // 10 = 150 leaves 350, with 20 bids stored.
        click(harup, R.id.submit2);
        next(Game_Choice.class);
        assertEquals("350", App_Helper.getShared("Balance"));
        assertEquals(20, server.data.getAsJsonArray("bids").size());

        Game_Harup listed = start(Game_Harup.class);
        LinearLayout rows = listed.findViewById(R.id.ntcontainer);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("3  House|100", row(rows, 0));
        assertEquals("7  End|50", row(rows, 1));
        // Deleting the house row removes its ten bids and returns 100: 450, with 10 bids left.
        click(rows.getChildAt(0).findViewById(R.id.l3));
        confirm();
        next(Game_Harup.class);
        assertEquals("450", App_Helper.getShared("Balance"));
        assertEquals(10, server.data.getAsJsonArray("bids").size());
    }

    @Test
    public void bidChartTotalsTheChosenGameOfTheDay() throws Exception {
        loadData();
        // Places bids by direct calls for user 1: single 05 for 10 and 27 for 20, then end bids on
        // 04 and 14 for 5 each.
        call("makeBidNew.php?a=1&b=1&d=&e=05%2027&f=10%2020");
        call("makeBidNew2.php?a=1&b=1&d=End%20End&e=04%2014&f=5%205");
        Game_History chart = start(Game_History.class);
        // The chart fills after its request answers, so the test waits for the total: 40 = 30
        // single + 10 end.
        waitFor(() -> text(chart, R.id.tp).equals("40"));
        assertEquals("30", text(chart, R.id.tj));
        assertEquals("10", text(chart, R.id.th));
        LinearLayout jodi = chart.findViewById(R.id.jodiinflator);
        // Row 2 of the jodi grid holds 27, so its c7 cell and its l2 value are both 20.
        assertEquals("20", text(jodi.getChildAt(2), R.id.c7));
        assertEquals("20", text(jodi.getChildAt(2), R.id.l2));
        assertEquals("10", text(chart, R.id.b4));
        assertEquals("10", text(chart, R.id.b10));

        ((Spinner) chart.findViewById(R.id.filter)).setSelection(1);
        // The second filter entry has no bids, so the totals drop to 0; 100 ms of looper time lets
        // the selection handler run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("0", text(chart, R.id.tp));
        assertEquals("0", text(jodi.getChildAt(2), R.id.c7));
    }
}
