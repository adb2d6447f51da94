/*
 * Lets the user bet on a whole "House" or "End" digit for a game; each entry expands into the ten
 * two-digit numbers that share that digit. Twenty input boxes (ten House, then ten End) are read
 * by getdata, which a one-second timer calls to refresh the cost total and an HTML preview,
 * alongside the balance and a closing countdown. Submitting validates the same data, expands it
 * into space-separated number, amount and type lists, and hands them to PlaceBid, which sends a
 * GET request and returns to Game_Choice on success. Volley_MYBIDS loads existing bids at start,
 * groups them into the same twenty slots and lists them with a per-slot delete.
 */
package com.prirara.teer;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Game_Harup extends App_Helper {
    /**
     * Set to 1 the first time the countdown reaches zero, so goback is started only once even
     * though the timer keeps firing.
     */
    int close = 0;

    /**
     * Slots 0–9 of the twenty-slot scheme: the hae entry for digit d holds the House amount for
     * d0..d9.
     */
    EditText[] hae = new EditText[10];
    /**
     * Slots 10–19: the hbe entry for digit d holds the End amount for 0d..9d.
     */
    EditText[] hbe = new EditText[10];
    /**
     * Per-slot totals, ids and last time of bids already placed, indexed the same way as the input
     * boxes (0–9 House, 10–19 End); Volley_MYBIDS resets them before each load.
     */
    int[] harup_total = new int[20];
    String[] harup_ids = new String[20];
    String[] harup_time = new String[20];

    TextView total2, selctn;

    @Override
    protected void onCreate(Bundle sis) {
        super.onCreate(sis);
        setContentView(R.layout.activity_play_harup);
        findViewById(R.id.back).setOnClickListener(v -> goback());

        TextView closes = findViewById(R.id.timeout);
        total2 = findViewById(R.id.total2);
        selctn = findViewById(R.id.selectn);
        final TextView bal = findViewById(R.id.balance);
        bal.setText(Html.fromHtml("Coins : <b>" + getShared("Balance")));
        closes.setText(Html.fromHtml("Closing Time : <b><font color=#3CB371>" + getShared("PlayEndTime")));

        // Timer
        timers.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Besides the countdown, every tick re-reads the balance and calls getdata so the
                // total and preview follow the user's typing without text listeners.
                timers.postDelayed(this, 1000);
                bal.setText(Html.fromHtml("Coins : <b>" + getShared("Balance")));
                getdata();
                try {
                    String playendtime = getShared("endt");
                    String currddatet = genDate("HH:mm:ss");
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                    Date date1 = format.parse(currddatet);
                    Date date2 = format.parse(playendtime);
                    Date date3 = format.parse("23:59:59");
                    Date date4 = format.parse("00:00:00");
                    if (!getShared("PlayEndTime", "").contains("AM")) {
                        long difference = date2.getTime() - date1.getTime();
                        long diffSecond = difference / 1000 % 60;
                        long diffMinutes = difference / (60 * 1000) % 60;
                        long diffHours = difference / (60 * 60 * 1000) % 24;
                        if (difference <= 0 && close == 0) {
                            close = 1;
                            goback();
                        }
                        closes.setText(Html.fromHtml("Time Left : <b><font color=#3CB371>" + ch0(diffHours + "") + ":" + ch0(diffMinutes + "") + ":" + ch0(diffSecond + "")));
                    } else {
                        // AM 12 hr EXCEPTIONALLY: from noon on, the time left today plus the time after midnight; before noon, the time until closing
                        long difference1 = date3.getTime() - date1.getTime();
                        long difference2 = date2.getTime() - date4.getTime();
                        long differenceT = 0;
                        // Same wrap rule as Game_Choice: for example, an end of 00:30:00 at
                        // 22:00:00 gives 7,199,000 + 1,800,000 = 8,999,000 ms, shown as 2:29:59.
                        if (difference1 < 12 * 60 * 60 * 1000) differenceT = difference1 + difference2;
                        else differenceT = date2.getTime() - date1.getTime();
                        long diffSecond = differenceT / 1000 % 60;
                        long diffMinutes = differenceT / (60 * 1000) % 60;
                        long diffHours = differenceT / (60 * 60 * 1000) % 24;
                        if (differenceT <= 0 && close == 0) {
                            close = 1;
                            goback();
                        }
                        closes.setText(Html.fromHtml("Time Left : <b><font color=#3CB371>" + ch0(diffHours + "") + ":" + ch0(diffMinutes + "") + ":" + ch0(diffSecond + "")));
                    }
                } catch (ParseException e) {
                    closes.setText(Html.fromHtml("Closing Time : <b><font color=#3CB371>" + getShared("PlayEndTime", "00:00")));
                }
            }
        }, 1000);

        hae[0] = findViewById(R.id.ha0);
        hae[1] = findViewById(R.id.ha1);
        hae[2] = findViewById(R.id.ha2);
        hae[3] = findViewById(R.id.ha3);
        hae[4] = findViewById(R.id.ha4);
        hae[5] = findViewById(R.id.ha5);
        hae[6] = findViewById(R.id.ha6);
        hae[7] = findViewById(R.id.ha7);
        hae[8] = findViewById(R.id.ha8);
        hae[9] = findViewById(R.id.ha9);
        hbe[0] = findViewById(R.id.hb0);
        hbe[1] = findViewById(R.id.hb1);
        hbe[2] = findViewById(R.id.hb2);
        hbe[3] = findViewById(R.id.hb3);
        hbe[4] = findViewById(R.id.hb4);
        hbe[5] = findViewById(R.id.hb5);
        hbe[6] = findViewById(R.id.hb6);
        hbe[7] = findViewById(R.id.hb7);
        hbe[8] = findViewById(R.id.hb8);

        hbe[9] = findViewById(R.id.hb9);
        // Every failure path here ends in the catch: getdata returning "ERROR1" or "ERROR2" leaves
        // one non-numeric element that makes parseInt throw, while a getdata failure returns "",
        // which falls through to the "at least one column" toast.
        findViewById(R.id.submit2).setOnClickListener(v -> {
            try {
                // String.split drops trailing empty strings, so the array can be shorter than 20,
                // but each remaining element keeps its slot index, because only trailing empties
                // are dropped.
                String amounts[] = getdata().split(";");
                // Each filled box must reach "minBidAmount" (default 1); the first one below it
                // stops the submit with a toast.
                for (int i = 0; i < amounts.length; i++) {
                    if (!amounts[i].isEmpty())
                        if (Integer.parseInt(amounts[i]) < Integer.parseInt(getShared("minBidAmount", "1"))) {
                            Toast.makeText(getApplicationContext(), "Minimum Bid Amount Should be " + getShared("minBidAmount", "1") + " at " + ch0("" + (i)), Toast.LENGTH_SHORT).show();
                            return;
                        }
                }
                int total = 0;
                for (String x : amounts) {
                    if (!x.isEmpty())
                        if (Integer.parseInt(x) >= 0)
                            total += Integer.parseInt(x);
                }
                if (total < 1) {
                    Toast.makeText(getApplicationContext(), "Please input amount in atleast one of the column", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each amount covers ten numbers, so the cost is total × 10; for example, 5 on
                // House 3 plus 2 on End 7 needs a balance of 70.
                if (Integer.parseInt(getShared("Balance", "0")) < (total * 10)) {
                    show_dialog_insuff();
                } else {
                    Toast.makeText(getApplicationContext(), "Placing Bids...", Toast.LENGTH_LONG).show();

                    String bidOn = "";
                    String commission = "";
                    String bidType = "";
                    // Builds three parallel space-separated lists, one entry per two-digit number;
                    // for example, House 3 at 5 adds "30".."39" with ten "5" and ten "House", and
                    // End 7 at 2 adds "07".."97" with ten "2" and ten "End".
                    for (int i = 0; i < amounts.length; i++) {
                        if (!amounts[i].isEmpty() && Integer.parseInt(amounts[i]) >= 0) {
                            if (i < 10) {
                                for (int j = 0; j < 10; j++) {
                                    // i & j
                                    String temp = "" + i + j;
                                    bidOn += temp + " ";
                                    commission += Integer.parseInt(amounts[i]) + " ";
                                    bidType += "House ";
                                }
                            } else {
                                for (int j = 0; j < 10; j++) {
                                    // j & i mod 10
                                    String temp = "" + j + i % 10;
                                    bidOn += temp + " ";
                                    commission += Integer.parseInt(amounts[i]) + " ";
                                    bidType += "End ";
                                }
                            }
                        }
                    }
                    // Disabled before the request so a second tap cannot send the same bids twice;
                    // PlaceBid enables it again on every outcome.
                    findViewById(R.id.submit2).setEnabled(false);
                    // substring drops the trailing space from each list; the loop above always
                    // adds at least one entry because total ≥ 1 here.
                    PlaceBid(bidOn.substring(0, bidOn.length() - 1), commission.substring(0, commission.length() - 1), bidType.substring(0, bidType.length() - 1));
                }
            } catch (Exception e) {
                sendToast("Please dont fill excess numbers at once, Please do it one by one");
            }
        });
        Volley_MYBIDS();
    }

    /**
     * Requests this user's bids for the current game, aggregates them per slot, and adds one row
     * per slot with a positive total to the "ntcontainer" layout.
     */
    void Volley_MYBIDS() {
        findViewById(R.id.chk).setVisibility(View.GONE);
        Arrays.fill(harup_total, 0);
        Arrays.fill(harup_ids, "");
        Arrays.fill(harup_time, "");
        String url = getShared(SERVER_URL) + "findBids2.php?a=" + getShared("userID") + "&b=" + getShared("gameid") + "&c=jodi&d=&a_p=" + Uri.encode(getShared("password"));
        StringRequest rq = new StringRequest(Request.Method.GET, url, s -> {
            try {
                tv(R.id.loading).setText("No Games Played");
                // Replaces the last two characters of the response with "]" before parsing it as a
                // JSON array; a shorter or differently shaped response throws and is only logged
                // below.
                s = (s.substring(0, s.length() - 2) + "]");
                JsonParser parser = new JsonParser();
                JsonArray arr = parser.parse(s).getAsJsonArray();
                for (int i = 0; i < arr.size(); i++) {
                    JsonObject o = arr.get(i).getAsJsonObject();
                    if (o.get("subtype").getAsString().equals("House")) {
                        // House bids go to slot "0" + first digit, so number "47" lands in slot 4.
                        int idx = Integer.parseInt("0" + o.get("number").getAsString().substring(0, 1));
                        harup_total[idx] += Integer.parseInt(o.get("amount").getAsString());
                        harup_ids[idx] += o.get("id").getAsString() + " ";
                        // Only the last bid's time per slot is kept for display.
                        harup_time[idx] = o.get("time").getAsString();
                    } else {
                        // End bids go to slot "1" + last digit, so number "47" lands in slot 17.
                        int idx = Integer.parseInt("1" + o.get("number").getAsString().substring(1));
                        harup_total[idx] += Integer.parseInt(o.get("amount").getAsString());
                        harup_ids[idx] += o.get("id").getAsString() + " ";
                        harup_time[idx] = o.get("time").getAsString();
                    }
                }
                Typeface typeface = Typeface.createFromAsset(this.getAssets(), "font.ttf");
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout ll = findViewById(R.id.ntcontainer);
                try {
                    View[] vw = new View[20];
                    for (int i = 0; i < 20; i++) {
                        // Slots with no placed bids get no row; the "No Games Played" label is
                        // hidden as soon as one row is added.
                        if (harup_total[i] > 0) {
                            vw[i] = inflater.inflate(R.layout.mybids, null);
                            TextView textView1 = vw[i].findViewById(R.id.cnt1);
                            textView1.setTypeface(typeface);
                            TextView textView2 = vw[i].findViewById(R.id.cnt2);
                            textView2.setTypeface(typeface);
                            TextView textView3 = vw[i].findViewById(R.id.cnt3);
                            textView3.setTypeface(typeface);
                            textView1.setText(Html.fromHtml(intime(harup_time[i])));
                            textView2.setText(i < 10 ? (i + "  House") : ((i - 10) + "  End"));
                            textView3.setText(Html.fromHtml("" + harup_total[i]));
                            vw[i].findViewById(R.id.chk).setVisibility(View.GONE);
                            final int finalI = i;
                            vw[i].findViewById(R.id.l3).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Passes every id in the slot, space-separated, so one
                                        // delete removes all ten numbers of that House or End bid.
                                        deletebid(harup_ids[finalI]);
                                    } catch (Exception e) {
                                        Toast.makeText(getApplicationContext(), "Transport Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            ll.addView(vw[i]);
                            tv(R.id.loading).setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    Log.e("ERROR4", "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                }
            } catch (Throwable t) {
                Log.e("ERROR5", t.toString());
            }
        }, e -> sendToast("Network Error, Please Try Again"));
        mRequestQueue.add(rq);
    }

    /**
     * Sends the expanded lists as query parameters; the same amount list fills the f, g and h
     * parameters.
     */
    void PlaceBid(String bidOn, String commission, String bidType) {
        int userId = getSharedInt("userID");
        int gameId = getSharedInt("gameid");
        // Each number adds three characters ("30 "), so one group is 29 characters, three groups
        // 89 and four 119, which limits a single submit to three House/End groups.
        if (bidOn.length() < 90) {
            findViewById(R.id.submit2).setEnabled(false);
            String url = getShared(SERVER_URL) + "makeBidNew2.php?a=" + userId + "&b=" + gameId + "&c=jodi&d=" + bidType + "&e=" + bidOn + "&f=" + commission + "&g=" + commission + "&h=" + commission + "&a_p=" + Uri.encode(getShared("password"));
            StringRequest request = new StringRequest(Request.Method.GET, url, s -> {
                try {
                    findViewById(R.id.submit2).setEnabled(true);
                    JSONObject json = new JSONObject(new JSONTokener(s));
                    // Only a "status" of "true" counts as success; the returned balance is stored
                    // so the timer and later checks use it.
                    if (json.get("status").toString().equals("true")) {
                        putShared("Balance", json.get("balance").toString());
                        startActivityFade(Game_Choice.class);
                        Send_Notification(getApplicationContext(), "Bids Placed Succesfully", "Keep using our app to check whether yours number got in or not.", null);
                        sendToast("Bid Placed Succesfully");
                    } else {
                        sendToast("Error Placing Bids, Please Contact Us");
                    }
                } catch (Exception e) {
                    // A malformed reply is only logged, with no toast, but the submit button was
                    // already enabled again above.
                    log(e.getMessage());
                }
            }, e -> {
                log(e.getMessage());
                findViewById(R.id.submit2).setEnabled(true);
                sendToast("Network Error, Please Try Again");
            });
            mRequestQueue.add(request);
        } else {
            findViewById(R.id.submit2).setEnabled(true);
            sendToast("Please dont fill excess numbers at once, Please do it one by one");
        }
    }


    /**
     * Joins all twenty box values, empty ones included, as "a;b;...;" (House first, then End),
     * updates the total and preview, and returns that string, or "ERROR1" or "ERROR2" when the
     * House or End box limit is exceeded, or "" on any failure.
     */
    String getdata() {
        try {
            StringBuilder sb = new StringBuilder();
            int total = 0;
            int housingboxes = 0;
            int endingboxes = 0;
            for (int i = 0; i < 10; i++) {
                sb.append(hae[i].getText().toString()).append(";");
                if (!hae[i].getText().toString().isEmpty()) {
                    total += Integer.parseInt(hae[i].getText().toString());
                    housingboxes++;
                }
            }
            for (int i = 0; i < 10; i++) {
                sb.append(hbe[i].getText().toString()).append(";");
                if (!hbe[i].getText().toString().isEmpty()) {
                    total += Integer.parseInt(hbe[i].getText().toString());
                    endingboxes++;
                }
            }
            // Appending "0" to the text displays total × 10 (for example, 7 shows as "70") without
            // multiplying, matching the ten-numbers-per-box cost.
            total2.setText(total + "0");
            // The limits come from shared "housingboxes" and "endingboxes" with default 0, so an
            // unset limit rejects any filled box.
            if (Integer.parseInt(getShared("housingboxes", "0")) < housingboxes)
                return "ERROR1";
            if (Integer.parseInt(getShared("endingboxes", "0")) < endingboxes)
                return "ERROR2";
            String data = sb.toString();
            String amounts[] = data.split(";");
            String bidOn = "";
            for (int i = 0; i < amounts.length; i++) {
                if (!amounts[i].isEmpty())
                    if (Integer.parseInt(amounts[i]) >= 0) {
                        if (i < 10) {
                            bidOn += ("<b>" + i + " Housing : </b>(Subtotal - <font color=#3CB371>₹" + Integer.parseInt(amounts[i]) * 10 + "</font>)<br>");
                            for (int j = 0; j < 10; j++) {
                                String temp = "" + i + j;
                                bidOn += temp + "-<font color=#3CB371>₹" + amounts[i] + "</font>, ";
                            }
                        } else {
                            bidOn += ("<b>" + (i % 10) + " Ending : </b>(Subtotal - <font color=#3CB371>₹" + Integer.parseInt(amounts[i]) * 10 + "</font>)<br>");
                            for (int j = 0; j < 10; j++) {
                                String temp = "" + j + i % 10;
                                bidOn += temp + "-<font color=#3CB371>₹" + amounts[i] + "</font>, ";
                            }
                        }
                        bidOn += ("<br><br>");
                    }
            }
            // Cuts the last two characters of the preview; if no box is filled, bidOn is empty,
            // substring throws, and the catch returns "".
            selctn.setText(Html.fromHtml(bidOn.substring(0, bidOn.length() - 2)));
            return data;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Asks for confirmation before calling Volley_DELETEBID with the slot's id list; Cancel does
     * nothing.
     */
    void deletebid(final String bidId) {
        new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog).setTitle("Delete Bid").setMessage("Do you want to delete selected bid, You cannot restore it later.").setCancelable(true).setPositiveButton("Delete", (di, i) -> Volley_DELETEBID(bidId)).setNegativeButton("Cancel", (di, i) -> {
        }).show();
    }

    /**
     * Shown when the balance is below total × 10; Recharge opens Points_QR_Offline.
     */
    void show_dialog_insuff() {
        new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog).setTitle("Insufficient Points").setMessage("You donot have enough points to place a bid.").setCancelable(true).setPositiveButton("Recharge", (di, i) -> startActivityFade(Points_QR_Offline.class)).setNegativeButton("Cancel", (di, i) -> {
        }).show();
    }

    /**
     * Both the back arrow and the system back button go to Game_Choice.
     */
    void goback() {
        startActivityFade(Game_Choice.class);
    }

    @Override
    public void onBackPressed() {
        goback();
    }
}
