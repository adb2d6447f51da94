/*
 * Builds the home screen inside the drawer layout: it wires the side menu, shows the cached user
 * name, balance and complaint number, runs a rotating banner pager, and lists the day's games from
 * the "gamesjson" shared value. Pla_Filler parses that JSON into parallel per-entry lists, folds
 * FR and SR entries into one row per game name, and gives each row two buttons whose look and
 * click action follow the entry's "active" value. Demo accounts get a reduced screen where both
 * buttons only show results. Other accounts get a balance refresh every second, a low-balance
 * dialog and a notification topic chosen by balance. Starting a game writes the chosen entry's
 * fields to shared storage before opening Game_Choice.
 */
package com.prirara.teer;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class App_Home extends App_Helper {
    /**
     * count first holds the number of JSON entries and is then reassigned to the number of game
     * groups. bannerCurrent is the index of the banner on screen, kept in step by both the
     * auto-advance timer and the page listener.
     */
    int count, bannerCurrent = 0, bannersCount;
    /**
     * Parallel lists filled by Pla_Filler: index i in every list describes JSON entry i. The
     * grouping indices in frid and srid point into these lists.
     */
    ArrayList<String> lotteryIds = new ArrayList<>();
    ArrayList<String> lotteryNames = new ArrayList<>();
    ArrayList<String> bettingStartTimes = new ArrayList<>();
    ArrayList<String> bettingEndTimes = new ArrayList<>();
    ArrayList<String> resultTimes = new ArrayList<>();
    ArrayList<String> times = new ArrayList<>();
    ArrayList<String> activeStates = new ArrayList<>();

    /**
     * Same parallel indexing as the lists above, read from the "endt", "startt" and "Result" keys.
     */
    ArrayList<String> endTimes = new ArrayList<>();
    ArrayList<String> startTimes = new ArrayList<>();
    ArrayList<String> results = new ArrayList<>();

    /**
     * Parallel per game group. frid and srid hold the entry index of the FR and SR variant as a
     * string, and stay at the group's first entry when that variant is absent.
     */
    ArrayList<String> gamenames = new ArrayList<>();
    ArrayList<String> frid = new ArrayList<>();
    ArrayList<String> srid = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        // The drawer layout is shared, and the home content is inflated into its stub before any
        // home view is looked up.
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_home_content);
        viewStub.inflate();

        findViewById(R.id.top_ic1).setOnClickListener(view -> dl(R.id.drawer_layout).openDrawer(Gravity.START));
        findViewById(R.id.menu_passbook).setOnClickListener(view -> startActivityFade(App_Passbook.class));
        findViewById(R.id.menu_chart).setOnClickListener(view -> startActivityFade(Game_History.class));
        findViewById(R.id.menu_results).setOnClickListener(view -> {
            // The results screen gets a range from the first day of the current month through
            // today.
            startActivity(new Intent(this, Result_History.class).putExtra("from", genDate("yyyy-MM-01")).putExtra("to", genDate("yyyy-MM-dd")));
            finish();
        });
        findViewById(R.id.menu_rates).setOnClickListener(view -> startActivityFade(Game_Rates.class));
        findViewById(R.id.menu_deposit).setOnClickListener(view -> startActivityFade(Points_Offers.class));
        findViewById(R.id.menu_referral).setOnClickListener(view -> startActivityFade(App_Referral.class));
        findViewById(R.id.menu_profile).setOnClickListener(view -> startActivityFade(Account_Profile.class));
        findViewById(R.id.menu_howto).setOnClickListener(view -> startActivityFadeNF(App_HowtoPlay.class));
        findViewById(R.id.menu_privacy).setOnClickListener(view -> startActivityFadeNF(App_Privacy.class));
        findViewById(R.id.menu_support).setOnClickListener(view -> whatsAppShare("Hi, I need help."));

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 5);

        // Demo accounts are matched by user name prefix. They lose the toolbar, bottom bar,
        // banners and side menu, and they skip the balance timer, the low-balance checks and the
        // topic subscription below.
        if (getShared("Username").startsWith("Demo_Account")) {
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            findViewById(R.id.bottombar).setVisibility(View.GONE);
            findViewById(R.id.banners).setVisibility(View.GONE);
            findViewById(R.id.sidemenu).setVisibility(View.GONE);
        } else {
            // After a 5 second delay, the runnable reposts itself every second and re-reads the
            // cached "Balance", so balance changes written elsewhere appear here. Because it
            // reposts before doing its work, it keeps running as long as the timers handler runs
            // it.
            timers.postDelayed(new Runnable() {
                public void run() {
                    timers.postDelayed(this, 1000);
                    tv(R.id.balance).setText(Html.fromHtml(getShared("Balance", "0")));
                }
            }, 5000);

            // The dialog opens only while "dialogopen" is exactly "false" and the balance is
            // non-empty and below 100. The flag is set to "true" first, so later launches of this
            // screen do not show it again until something resets the flag.
            if (getSharedInt("Balance") < 100 && !(getShared("Balance", "").isEmpty()) && (getShared("dialogopen").equals("false"))) {
                putShared("dialogopen", "true");
                show_dialog_lowbalance();
            }

            // Topic choice uses the same balance test. For example, a balance of 40 subscribes to
            // UA_LOWB and leaves UA_ACTIVE, while 250, or an empty balance, does the opposite. One
            // topic is always dropped as the other is joined.
            if (getSharedInt("Balance") < 100 && !(getShared("Balance", "").isEmpty())) {
                FirebaseMessaging.getInstance().subscribeToTopic(UA_LOWB);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(UA_ACTIVE);
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic(UA_ACTIVE);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(UA_LOWB);
            }

            // With no stored userID, every activity in the task is finished.
            if (getShared("userID").isEmpty()) finishAffinity();
        }

        SwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing relaunches this screen so that every list and view is rebuilt from
                // shared storage.
                startActivityFade(App_Home.class);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        tv(R.id.username).setText(Html.fromHtml(getShared("Username") + "<br><small>" + getShared("Phone")));
        tv(R.id.balance).setText(Html.fromHtml(getShared("Balance", "0")));
        tv(R.id.complaint).setText("Complaint Number : " + getShared("cmp_number", "0"));
        putShared("passbook", "0");

        try {
            // The banner timer below advances only while "videoplay" is "false". Resetting it here
            // restarts rotation whenever the screen is rebuilt.
            putShared("videoplay", "false");
            List<BannersModel> bannersModel = stringToBannersModel(getShared("banners"));
            ViewPager bannerViewpager = findViewById(R.id.bannerViewpager);
            LinearLayout linearLayout = findViewById(R.id.bannerDotsLL);
            linearLayout.removeAllViews();

            BannerAdapter bannerviewPagerAdapter = new BannerAdapter(App_Home.this, bannersModel);
            bannerViewpager.setAdapter(bannerviewPagerAdapter);
            bannersCount = bannerviewPagerAdapter.getCount();
            // There is one dot per banner, and all start inactive. With zero banners, the later
            // bannerDots[0] access throws, and the outer catch skips the page listener.
            final ImageView[] bannerDots = new ImageView[bannersCount];
            for (int i = 0; i < bannersCount; i++) {
                bannerDots[i] = new ImageView(App_Home.this);
                bannerDots[i].setImageDrawable(ContextCompat.getDrawable(App_Home.this, R.drawable.inactive_dot));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(8, 0, 8, 0);
                linearLayout.addView(bannerDots[i], params);
            }
            timers.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Every 10 seconds the pager moves to the next banner and wraps to 0 after the
                    // last one. For example, with 3 banners the order is 1, 2, 0, 1. All dots are
                    // then reset and the current one is marked active. Any failure inside is
                    // ignored so the loop keeps going.
                    timers.postDelayed(this, 10000);
                    try {
                        if (getShared("videoplay").equals("false")) {
                            bannerCurrent++;
                            if (bannerCurrent == bannersCount)
                                bannerCurrent = 0;
                            bannerViewpager.setCurrentItem(bannerCurrent, true);
                            for (int i = 0; i < bannersCount; i++) {
                                bannerDots[i].setImageDrawable(ContextCompat.getDrawable(App_Home.this, R.drawable.inactive_dot));
                            }
                            bannerDots[bannerCurrent].setImageDrawable(ContextCompat.getDrawable(App_Home.this, R.drawable.active_dot));
                        }
                    } catch (Exception ignored) {
                    }
                }
            }, 10000);
            bannerDots[0].setImageDrawable(ContextCompat.getDrawable(App_Home.this, R.drawable.active_dot));

            bannerViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < bannersCount; i++) {
                        bannerDots[i].setImageDrawable(ContextCompat.getDrawable(App_Home.this, R.drawable.inactive_dot));
                    }
                    bannerDots[position].setImageDrawable(ContextCompat.getDrawable(App_Home.this, R.drawable.active_dot));
                    // A manual swipe updates bannerCurrent, so the next timed advance continues
                    // from the page the user chose.
                    bannerCurrent = position;
                    if (bannerCurrent == bannersCount) bannerCurrent = 0;
                }
            });
        } catch (Exception ignored) {
        }

        // A stored appVersion above 50 forces the update path: the user sees a toast, appUrl opens
        // through a chooser, and this screen finishes.
        if (getSharedInt("appVersion") > 50) {
            sendToast("Please Update App to Latest Version.");
            Uri uri = Uri.parse(getShared("appUrl"));
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), ""));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
        Pla_Filler();
    }

    void Pla_Filler() {
        try {
            // Every field is read with get(...).getAsString(). A missing key in any entry throws,
            // and the catch at the end of this method ends the build with only the rows added so
            // far.
            JsonArray jsonArray = new JsonParser().parse(getShared("gamesjson")).getAsJsonArray();
            count = jsonArray.size();
            JsonObject jsonObject;
            for (int i = 0; i < count; i++) {
                jsonObject = jsonArray.get(i).getAsJsonObject();
                lotteryIds.add(jsonObject.get("Lottery_Id").getAsString());
                lotteryNames.add(jsonObject.get("Lottery_Name").getAsString());
                bettingStartTimes.add(jsonObject.get("BettingTimeF").getAsString());
                bettingEndTimes.add(jsonObject.get("BettingTimeT").getAsString());
                resultTimes.add(jsonObject.get("ResultTime").getAsString());
                times.add(jsonObject.get("time").getAsString());
                activeStates.add(jsonObject.get("active").getAsString());
                endTimes.add(jsonObject.get("endt").getAsString());
                startTimes.add(jsonObject.get("startt").getAsString());
                results.add(jsonObject.get("Result").getAsString());
            }

            // Group first-round (FR) and second-round (SR) entries under one game name
            String gamename;
            for (int i = 0; i < count; i++) {
                // Only these four exact suffixes are stripped, so the first pass creates one group
                // per base name. Each new group starts with both indices at its first entry.
                gamename = lotteryNames.get(i).replace(" FR", "").replace(" Fr", "").replace(" SR", "").replace(" Sr", "");
                if (!gamenames.contains(gamename)) {
                    gamenames.add(gamename);
                    frid.add(i + "");
                    srid.add(i + "");
                }
            }

            // The second pass overwrites the FR or SR slot with the matching entry's index. For
            // example, entries "Alpha FR"(0), "Alpha SR"(1) and "Beta"(2) give groups [Alpha,
            // Beta], frid [0, 2] and srid [1, 2], so both of Beta's buttons use entry 2. If two
            // entries match the same slot, the later one wins.
            for (int i = 0; i < count; i++) {
                gamename = lotteryNames.get(i).replace(" FR", "").replace(" Fr", "").replace(" SR", "").replace(" Sr", "");
                if (gamenames.contains(gamename)) {
                    int index = gamenames.indexOf(gamename);
                    if (lotteryNames.get(i).toUpperCase().contains(" FR")) {
                        frid.set(index, i + "");
                    } else if (lotteryNames.get(i).toUpperCase().contains(" SR")) {
                        srid.set(index, i + "");
                    }
                }
            }
            // From here on, count is the number of rows to draw, not the number of entries.
            count = gamenames.size();


            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout linearLayout = findViewById(R.id.linearLayout);
            View row;
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fontbold.ttf");
            Typeface typeface2 = Typeface.createFromAsset(getAssets(), "font.ttf");
            // An empty game list leaves the loading label showing this text. Otherwise the label
            // is hidden once the first row is added.
            if (count == 0) tv(R.id.loading).setText("Today Is Holiday");

            View[] rows = new View[count];
            for (int i = 0; i < count; i++) {
                row = inflater.inflate(R.layout.gamelists, null);
                rows[i] = row;
                TextView gn = row.findViewById(R.id.gamename);
                gn.setTypeface(typeface);
                TextView gt = row.findViewById(R.id.gametime);
                gt.setTypeface(typeface2);
                TextView rt = row.findViewById(R.id.resulttime);
                rt.setTypeface(typeface2);
                TextView gt2 = row.findViewById(R.id.gametime2);
                gt2.setTypeface(typeface2);
                TextView rt2 = row.findViewById(R.id.resulttime2);
                rt2.setTypeface(typeface2);
                TextView rb;
                TextView rb2;

                rb = row.findViewById(R.id.play);
                rb.setTypeface(typeface2);
                rb2 = row.findViewById(R.id.play2);
                rb2.setTypeface(typeface2);
                // These are indices into the entry lists. A group lacking a round falls back to
                // its first entry.
                int fr = Integer.parseInt(frid.get(i));
                int sr = Integer.parseInt(srid.get(i));

                gn.setText(Html.fromHtml(gamenames.get(i) + ""));
                gt.setText(Html.fromHtml(bettingStartTimes.get(fr) + " - " + bettingEndTimes.get(fr)));
                gt2.setText(Html.fromHtml(bettingStartTimes.get(sr) + " - " + bettingEndTimes.get(sr)));


                String msg = "";
                // The left button reflects the FR entry. Only "1" offers PLAY NOW, and only for
                // non-demo accounts. "3", "4" and "5" show a holiday or opening label and leave a
                // toast message for the click. Any other value shows the entry's result and result
                // time, and leaves an empty message, so clicking does nothing.
                if (!(activeStates.get(fr).equals("1")) || getShared("Username").startsWith("Demo_Account")) {
                    if (activeStates.get(fr).equals("3")) {
                        rb.setBackgroundTintList(ColorStateList.valueOf((getResources().getColor(R.color.Red))));
                        rb.setText(Html.fromHtml("<b>SUNDAY HOLIDAY"));
                        msg = "Bettings closed on Sunday, Please comeback tomorrow";
                    } else if (activeStates.get(fr).equals("4")) {
                        rb.setBackgroundTintList(ColorStateList.valueOf((getResources().getColor(R.color.Red))));
                        rb.setText(Html.fromHtml("<b>TODAY HOLIDAY"));
                        msg = "Today is Holiday, Please comeback tomorrow";
                    } else if (activeStates.get(fr).equals("5")) {
                        rb.setBackgroundTintList(ColorStateList.valueOf((getResources().getColor(R.color.Orange))));
                        rb.setText(Html.fromHtml("<b>OPENS SOON"));
                        msg = "Game Opens at " + bettingStartTimes.get(fr) + ", Please Wait";
                    } else {
                        rb.setText(results.get(fr));
                        rb.setBackgroundTintList(ColorStateList.valueOf((getResources().getColor(R.color.Blue))));
                        vtv(rt).setText("Result : " + resultTimes.get(fr));
                    }
                    // The lambda needs an effectively final copy of msg.
                    String finalMsg = msg;
                    rows[i].findViewById(R.id.play).setOnClickListener(v -> {
                        if (!finalMsg.equals("")) sendToast(finalMsg);
                    });
                } else {
                    rb.setText(Html.fromHtml("<b>PLAY NOW"));
                    rb.setBackgroundTintList(ColorStateList.valueOf((getResources().getColor(R.color.Green))));
                    // Before leaving, the FR entry's id, times and upper-cased name and times are
                    // stored in shared storage. Game_Choice is started after these writes, and
                    // this screen finishes.
                    rb.setOnClickListener(v -> {
                        try {
                            putShared("gameid", lotteryIds.get(fr));
                            putShared("PlayStartTime", bettingStartTimes.get(fr));
                            putShared("PlayEndTime", bettingEndTimes.get(fr));
                            putShared("gamename", lotteryNames.get(fr).toUpperCase());
                            putShared("endt", endTimes.get(fr).toUpperCase());
                            putShared("startt", startTimes.get(fr).toUpperCase());
                            startActivity(new Intent(getApplicationContext(), Game_Choice.class));
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Transport Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    });
                }

                String msg2 = "";
                // The right button uses the SR entry and follows the same rules as the left
                // button.
                if (!(activeStates.get(sr).equals("1")) || getShared("Username").startsWith("Demo_Account")) {
                    if (activeStates.get(sr).equals("3")) {
                        rb2.setBackgroundTintList(ColorStateList.valueOf((getResources().getColor(R.color.Red))));
                        rb2.setText(Html.fromHtml("<b>SUNDAY HOLIDAY"));
                        msg2 = "Bettings closed on Sunday, Please comeback tomorrow";
                    } else if (activeStates.get(sr).equals("4")) {
                        rb2.setBackgroundTintList(ColorStateList.valueOf((getResources().getColor(R.color.Red))));
                        rb2.setText(Html.fromHtml("<b>TODAY HOLIDAY"));
                        msg2 = "Today is Holiday, Please comeback tomorrow";
                    } else if (activeStates.get(sr).equals("5")) {
                        rb2.setBackgroundTintList(ColorStateList.valueOf((getResources().getColor(R.color.Orange))));
                        rb2.setText(Html.fromHtml("<b>OPENS SOON"));
                        msg2 = "Game Opens at " + bettingStartTimes.get(sr) + ", Please Wait";
                    } else {
                        rb2.setText(results.get(sr));
                        rb2.setBackgroundTintList(ColorStateList.valueOf((getResources().getColor(R.color.Blue))));
                        vtv(rt2).setText("Result : " + resultTimes.get(sr));
                    }
                    String finalMsg2 = msg2;
                    rows[i].findViewById(R.id.play2).setOnClickListener(v -> {
                        if (!finalMsg2.equals("")) sendToast(finalMsg2);
                    });
                } else {
                    rb2.setText(Html.fromHtml("<b>PLAY NOW"));
                    rb2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Green)));
                    rb2.setOnClickListener(v -> {
                        try {
                            putShared("gameid", lotteryIds.get(sr));
                            putShared("PlayStartTime", bettingStartTimes.get(sr));
                            putShared("PlayEndTime", bettingEndTimes.get(sr));
                            putShared("gamename", lotteryNames.get(sr).toUpperCase());
                            putShared("endt", endTimes.get(sr).toUpperCase());
                            putShared("startt", startTimes.get(sr).toUpperCase());
                            startActivity(new Intent(getApplicationContext(), Game_Choice.class));
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Transport Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    });
                }

                // For demo accounts, both buttons are overwritten to show results, whatever their
                // state. Their click listeners from the branches above stay in place.
                if (getShared("Username").startsWith("Demo_Account")) {
                    rb.setText(results.get(fr));
                    rb.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Blue)));
                    rb2.setText(results.get(sr));
                    rb2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Blue)));
                    vtv(rt).setText("Result : " + resultTimes.get(fr));
                    vtv(rt2).setText("Result : " + resultTimes.get(sr));
                }

                linearLayout.addView(rows[i]);
                tv(R.id.loading).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // On failure, the first stack frame and the message are logged. Rows already added
            // stay on screen.
            try {
                Log.e("ERROR", "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
            } catch (Exception logError) {
                Log.e("ERROR", "LINE " + logError.getStackTrace()[0] + " : " + logError.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        alert_quit();
    }

    void alert_quit() {
        new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog)
                .setTitle("Exit")
                .setMessage("Do you want to exit the application ?")
                .setCancelable(true)
                .setPositiveButton("Yes", (dialog, which) -> {
                    // The "quit" flag is stored before every activity in the task is finished.
                    putShared("quit", "true");
                    finishAffinity();
                })
                .show();
    }

    void show_dialog_lowbalance() {
        Dialog dialog;
        View yes, no;
        TextView txt;
        dialog = new Dialog(App_Home.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_lowbalance);
        // The window background is made transparent so that only the dialog layout's own drawing
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        txt = dialog.findViewById(R.id.message);
        // The layout's default message is replaced only for users whose "newuser" value is "Y".
        if (getShared("newuser").equals("Y"))
            tv(txt).setText(Html.fromHtml("Your balance is running low, Please recharge to continue placing bids.<br><br><b>WELCOME OFFER</b> : Now Deposit And Play @ Just 100"));
        yes = dialog.findViewById(R.id.yes);
        no = dialog.findViewById(R.id.no);
        yes.setOnClickListener(v -> {
            dialog.dismiss();
            startActivityFade(Points_QR_Offline.class);
        });
        no.setOnClickListener(v -> dialog.dismiss());
        // The window attributes are copied, widened to full screen width and applied after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }
}
