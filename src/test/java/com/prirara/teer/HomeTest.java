/*
 * Checks the home screen built from a preset game list: how games pair into rows and what each
 * round shows, the low-balance deposit offer and its topic subscription, and that closed screens
 * leave nothing scheduled on the main looper.
 */
package com.prirara.teer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class HomeTest extends AppTest {
    /**
     * Active codes 1, 2 and 5 give an open round, a finished round whose result is 42, and a round
     * not yet open. The assertions expect Noon FR and Noon SR to share one row titled "Noon", and
     * Eve FR to have a row of its own.
     */
    static final String GAMES = "[{\"Lottery_Id\":\"7\",\"Lottery_Name\":\"Noon FR\",\"BettingTimeF\":\"10:00 AM\",\"BettingTimeT\":\"01:00 PM\","
            + "\"ResultTime\":\"01:15 PM\",\"time\":\"13:00:00\",\"startt\":\"10:00:00\",\"endt\":\"13:00:00\",\"active\":\"1\",\"Result\":\"XX\"},"
            + "{\"Lottery_Id\":\"8\",\"Lottery_Name\":\"Noon SR\",\"BettingTimeF\":\"10:00 AM\",\"BettingTimeT\":\"02:00 PM\","
            + "\"ResultTime\":\"02:15 PM\",\"time\":\"14:00:00\",\"startt\":\"10:00:00\",\"endt\":\"14:00:00\",\"active\":\"2\",\"Result\":\"42\"},"
            + "{\"Lottery_Id\":\"9\",\"Lottery_Name\":\"Eve FR\",\"BettingTimeF\":\"05:00 PM\",\"BettingTimeT\":\"06:00 PM\","
            + "\"ResultTime\":\"06:15 PM\",\"time\":\"18:00:00\",\"startt\":\"17:00:00\",\"endt\":\"18:00:00\",\"active\":\"5\",\"Result\":\"XX\"}]";

    @Test
    public void homeShowsOneRowPerGameAndPlaysTheOpenRound() throws Exception {
        logIn();
        App_Helper.putShared("gamesjson", GAMES);
        App_Home home = start(App_Home.class);
        LinearLayout rows = home.findViewById(R.id.linearLayout);
        assertEquals(2, rows.getChildCount());
        View row = rows.getChildAt(0);
        assertEquals("Noon", text(row, R.id.gamename));
        assertEquals("PLAY NOW", text(row, R.id.play));
        assertEquals("42", text(row, R.id.play2));
        assertEquals("Result : 02:15 PM", text(row, R.id.resulttime2));
        assertEquals("500", text(home, R.id.balance));
        View onlyFirstRound = rows.getChildAt(1);
        // A game with no partner fills the row's second-slot views, gametime2 and play2.
        assertEquals("05:00 PM - 06:00 PM", text(onlyFirstRound, R.id.gametime2));
        assertEquals("OPENS SOON", text(onlyFirstRound, R.id.play2));

        // Playing the open round stores its id and its upper-cased full name, then moves on to
        // Game_Choice.
        row.findViewById(R.id.play).performClick();
        assertEquals("7", App_Helper.getShared("gameid"));
        assertEquals("NOON FR", App_Helper.getShared("gamename"));
        next(Game_Choice.class);
    }

    @Test
    public void lowBalanceOffersADepositOnceAndPicksTheLowBalanceTopic() throws Exception {
        logIn();
        // With balance 40 and dialogopen "false", this start is expected to subscribe to the
        // UA_LOWB topic and show the deposit dialog checked below.
        App_Helper.putShared("Balance", "40");
        App_Helper.putShared("dialogopen", "false");
        App_Helper.putShared("gamesjson", GAMES);
        start(App_Home.class);
        // The FirebaseMessaging stub only logs "subscribe <topic>" under its own tag, so the log
        // is where the subscription can be seen.
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").stream().anyMatch(l -> l.msg.equals("subscribe " + App_Helper.UA_LOWB)));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        next(Points_QR_Offline.class);

        // Clears the recorded dialogs so the check sees only this second start, which must offer
        // no deposit.
        ShadowDialog.reset();
        start(App_Home.class);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void screensStopTheirTimersWhenClosed() throws Exception {
        logIn();
        App_Helper.putShared("banners", "[]");
        App_Helper.putShared("gamesjson", GAMES);
        ActivityController<Game_Single> single = Robolectric.buildActivity(Game_Single.class).setup();
        ActivityController<Game_Harup> harup = Robolectric.buildActivity(Game_Harup.class).setup();
        // Waiting for both empty-list messages makes sure each screen's first load has finished
        // before the screens are destroyed.
        waitFor(() -> text(single.get(), R.id.loading).equals("No Bids Placed") && text(harup.get(), R.id.loading).equals("No Games Played"));
        List<ActivityController<?>> screens = Arrays.asList(single, harup, Robolectric.buildActivity(App_Home.class).setup(),
                Robolectric.buildActivity(Account_Verify.class).setup(), Robolectric.buildActivity(Account_Forgot.class).setup(),
                Robolectric.buildActivity(Game_Choice.class).setup());
        for (ActivityController<?> screen : screens) screen.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // idle runs all work that is due. A next scheduled time of zero is what the looper reports
        // when nothing is left, so no timer kept repeating after destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
