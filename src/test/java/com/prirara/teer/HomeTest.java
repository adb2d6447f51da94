package com.prirara.teer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class HomeTest extends AppTest {
    static final String GAMES = "[{\"Lottery_Id\":\"7\",\"Lottery_Name\":\"Noon FR\",\"BettingTimeF\":\"10:00 AM\",\"BettingTimeT\":\"01:00 PM\","
            + "\"ResultTime\":\"01:15 PM\",\"time\":\"13:00:00\",\"startt\":\"10:00:00\",\"endt\":\"13:00:00\",\"active\":\"1\",\"Result\":\"XX\"},"
            + "{\"Lottery_Id\":\"8\",\"Lottery_Name\":\"Noon SR\",\"BettingTimeF\":\"10:00 AM\",\"BettingTimeT\":\"02:00 PM\","
            + "\"ResultTime\":\"02:15 PM\",\"time\":\"14:00:00\",\"startt\":\"10:00:00\",\"endt\":\"14:00:00\",\"active\":\"2\",\"Result\":\"42\"}]";

    @Test
    public void homeShowsOneRowPerGameAndPlaysTheOpenRound() throws Exception {
        logIn();
        App_Helper.putShared("gamesjson", GAMES);
        App_Home home = start(App_Home.class);
        LinearLayout rows = home.findViewById(R.id.linearLayout);
        assertEquals(1, rows.getChildCount());
        View row = rows.getChildAt(0);
        assertEquals("Noon", text(row, R.id.gamename));
        assertEquals("PLAY NOW", text(row, R.id.play));
        assertEquals("42", text(row, R.id.play2));
        assertEquals("Result : 02:15 PM", text(row, R.id.resulttime2));
        assertEquals("500", text(home, R.id.balance));

        row.findViewById(R.id.play).performClick();
        assertEquals("7", App_Helper.getShared("gameid"));
        assertEquals("NOON FR", App_Helper.getShared("gamename"));
        next(Game_Choice.class);
    }

    @Test
    public void lowBalanceOffersADepositOnceAndPicksTheLowBalanceTopic() throws Exception {
        logIn();
        App_Helper.putShared("Balance", "40");
        App_Helper.putShared("dialogopen", "false");
        App_Helper.putShared("gamesjson", GAMES);
        start(App_Home.class);
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").stream().anyMatch(l -> l.msg.equals("subscribe " + App_Helper.UA_LOWB)));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        next(Points_QR_Offline.class);

        ShadowDialog.reset();
        start(App_Home.class);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
