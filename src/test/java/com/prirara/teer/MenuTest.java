/*
 * Walks the home menu: each entry must start its screen, and results open from the 1st of a month.
 * Support and video links leave the app as intents carrying a link, while the privacy, how-to,
 * rates and referral screens show loaded data and act on taps.
 */
package com.prirara.teer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Test;

public class MenuTest extends AppTest {
    @Test
    public void eachMenuEntryOpensItsScreen() throws Exception {
        App_Home home = loadData();
        // Each menu view id is paired with the activity it must start. They are tapped in order on
        // the same home.
        Object[][] entries = {{R.id.menu_passbook, App_Passbook.class}, {R.id.menu_chart, Game_History.class},
                {R.id.menu_rates, Game_Rates.class}, {R.id.menu_deposit, Points_Offers.class},
                {R.id.menu_referral, App_Referral.class}, {R.id.menu_profile, Account_Profile.class}};
        for (Object[] entry : entries) {
            click(home, (int) entry[0]);
            opened((Class<?>) entry[1]);
        }
        click(home, R.id.menu_results);
        // The results entry passes a yyyy-MM-dd from date on the 1st, the same extra form
        // HistoryTest builds by hand.
        assertTrue(opened(Result_History.class).getStringExtra("from").endsWith("-01"));
        click(home, R.id.menu_support);
        assertTrue(nextIntent().getData().toString().startsWith("https://wa.me/919000000000?text="));

        // A fresh home sits under privacy, so back must finish privacy alone.
        home = start(App_Home.class);
        click(home, R.id.menu_privacy);
        App_Privacy privacy = next(App_Privacy.class);
        assertEquals("Your data stays with us.", text(privacy, R.id.cntnt));
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void howToPlayListsTheVideosAndOpensOne() throws Exception {
        App_Home home = loadData();
        click(home, R.id.menu_howto);
        App_HowtoPlay how = next(App_HowtoPlay.class);
        assertEquals("Pick a game and place a bid.", text(how, R.id.cntnt));
        LinearLayout rows = how.findViewById(R.id.ntcontainer);
        assertEquals(2, rows.getChildCount());
        assertEquals("Adding points", text(rows.getChildAt(1), R.id.title));
        // Each row's play button opens that video's link as the intent data. Row 1 is the second
        // video.
        click(rows.getChildAt(1).findViewById(R.id.play));
        assertEquals("https://example.com/add", nextIntent().getData().toString());
    }

    @Test
    public void gameRatesShowOneRowPerGame() throws Exception {
        loadData();
        LinearLayout rows = start(Game_Rates.class).findViewById(R.id.ntcontainer);
        assertEquals(2, rows.getChildCount());
        assertEquals("Night SR", text(rows.getChildAt(1), R.id.cnt1));
        assertEquals("90", text(rows.getChildAt(1), R.id.cnt2));
    }

    @Test
    public void referralShowsTheCodeCopiesSharesAndOpensMyReferrals() throws Exception {
        loadData();
        Activity refer = start(App_Referral.class);
        // The code shown is the phone number; StubServer.register likewise sets ownrefcode to the
        // phone.
        assertEquals("9000000001", text(refer, R.id.mycode));
        assertEquals("0", text(refer, R.id.earned));
        click(refer, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) refer.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("9000000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(refer, R.id.invite);
        // Invite goes through a chooser, which carries the share intent in EXTRA_INTENT.
        Intent share = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Refer code *9000000001*"));
        click(refer, R.id.myreferrals);
        App_Passbook passbook = next(App_Passbook.class);
        // My referrals opens App_Passbook, which shows the referral empty message here.
        waitFor(() -> text(passbook, R.id.loading).equals("No Referrals Found"));
    }
}
