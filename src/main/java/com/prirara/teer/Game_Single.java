/*
 * Builds a betting screen of 100 amount fields, one for each number from 0 to 99, and sends every
 * filled amount as a single bid request, returning to Game_Choice when it succeeds. A repeating
 * one-second task on timers refreshes the coin balance, the running total of entered amounts, the
 * visibility of the delete button and a countdown to the closing time, and it leaves the screen
 * once that countdown reaches zero. On start the screen also fetches the user's existing bids for
 * the game and lists them with checkboxes. The ids of checked bids collect in to_delete, which
 * feeds single or bulk deletion through Volley_DELETEBID.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Game_Single extends App_Helper {
    /**
     * Holds the inputs in index order, so index n is the amount for number n; getdata reads all
     * 100 slots, so onCreate must fill every one of them.
     */
    EditText[] numberInputs = new EditText[100];
    TextView[] numberLabels = new TextView[100];
    /**
     * One checkbox per fetched bid, in the same order as bidIds; it stays null until Volley_MYBIDS
     * responds, and until then bidIds is empty, so the select-all loops do nothing.
     */
    CheckBox[] chks;
    int count;

    /**
     * Parallel lists filled by Volley_MYBIDS; position i in each of them describes the same bid,
     * and the row listeners index them by that position.
     */
    ArrayList<String> bidIds = new ArrayList<>();
    ArrayList<String> bidNumbers = new ArrayList<>();
    ArrayList<String> bidAmounts = new ArrayList<>();
    ArrayList<String> bidTimes = new ArrayList<>();
    /**
     * Ids of the bids the user has checked; delete_checker shows the delete_all button from it,
     * and delete_all_bid sends its contents.
     */
    List<String> to_delete = new ArrayList<>();
    /**
     * Set to 1 the first time the countdown reaches zero, so goback starts only once even though
     * the timer keeps firing every second.
     */
    int close=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_single);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font.ttf");
        LayoutInflater layoutInflator=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout=findViewById(R.id.jodiinflator);
        // Starts at -1 because each assignment pre-increments it; 20 inflated rows of five fields
        // give indexes 0 to 99.
        int jodi_offest=-1;
        for(int i=0;i<20;i++) {
            View addView;
            addView = layoutInflator.inflate(R.layout.include_jodi, null);

            // A null transformation method shows the typed digits plainly. Each label is built
            // through ch0 from the field's own index, so the first field of the fourth row is
            // index 15.
            numberInputs[++jodi_offest]=addView.findViewById(R.id.e0);numberInputs[jodi_offest].setTransformationMethod(null);((TextView) addView.findViewById(R.id.t0)).setText(ch0(""+(jodi_offest)));((TextView) addView.findViewById(R.id.t0)).setTypeface(typeface);
            numberInputs[++jodi_offest]=addView.findViewById(R.id.e1);numberInputs[jodi_offest].setTransformationMethod(null);((TextView) addView.findViewById(R.id.t1)).setText(ch0(""+(jodi_offest)));((TextView) addView.findViewById(R.id.t1)).setTypeface(typeface);
            numberInputs[++jodi_offest]=addView.findViewById(R.id.e2);numberInputs[jodi_offest].setTransformationMethod(null);((TextView) addView.findViewById(R.id.t2)).setText(ch0(""+(jodi_offest)));((TextView) addView.findViewById(R.id.t2)).setTypeface(typeface);
            numberInputs[++jodi_offest]=addView.findViewById(R.id.e3);numberInputs[jodi_offest].setTransformationMethod(null);((TextView) addView.findViewById(R.id.t3)).setText(ch0(""+(jodi_offest)));((TextView) addView.findViewById(R.id.t3)).setTypeface(typeface);
            numberInputs[++jodi_offest]=addView.findViewById(R.id.e4);numberInputs[jodi_offest].setTransformationMethod(null);((TextView) addView.findViewById(R.id.t4)).setText(ch0(""+(jodi_offest)));((TextView) addView.findViewById(R.id.t4)).setTypeface(typeface);

            layout.addView(addView);
        }
        findViewById(R.id.back).setOnClickListener(view -> goback());
        TextView total = findViewById(R.id.total);
        TextView closes = findViewById(R.id.timeout);
        TextView bal = findViewById(R.id.balance);
        bal.setText(Html.fromHtml("Coins : <b>" + getShared("Balance")));

        closes.setText(Html.fromHtml("Closing Time : <b><font color=#3CB371>" + getShared("PlayEndTime", "00:00")));
        // The task re-posts itself before doing any work, so it keeps refreshing once a second for
        // as long as the handler runs it.
        timers.postDelayed(new Runnable() {
            @Override
            public void run() {
                timers.postDelayed(this, 1000);
                bal.setText(Html.fromHtml("Coins : <b>" + getShared("Balance")));
                delete_checker();

                String data = getdata();
                // Java's split drops trailing empty strings, so the array can be shorter than 100,
                // but position i still matches number i.
                String[] split = data.split(";");
                int t = 0;
                for (String s : split) {
                    // Only non-empty, non-negative amounts count toward the total; for example,
                    // entries 10, empty and 5 give 15.
                    if (!s.isEmpty() && Integer.parseInt(s) >= 0) {
                        t += Integer.parseInt(s);
                    }
                }
                total.setText(t + "");
                try {
                    // Both the current time from genDate and the stored end time are parsed as
                    // HH:mm:ss onto the same base date, so only the clock time matters in the
                    // differences below.
                    String playendtime = getShared("endt");
                    String myTime = genDate("HH:mm:ss");
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
                    Date d1 = null;
                    Date d2 = null;
                    Date d3 = null;
                    Date d4 = null;
                    d1 = df.parse(myTime);
                    d2 = df.parse(playendtime);
                    d3 = df.parse("23:59:59");
                    d4 = df.parse("00:00:00");
                    // When PlayEndTime has no AM, the close is treated as being later the same
                    // day, and the time left is simply the end time minus the current time.
                    if(!getShared("PlayEndTime","").contains("AM")){
                        long diff = (d2.getTime() -d1.getTime());
                        // Splits the milliseconds into clock parts; for example, a diff of
                        // 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds.
                        long diffSeconds = diff / 1000 % 60;
                        long diffMinutes = diff / (60 * 1000) % 60;
                        long diffHours = diff / (60 * 60 * 1000) % 24;
                        if (diff <= 0 && close == 0) {
                            close = 1;
                            goback();}
                        closes.setText(Html.fromHtml("Time Left : <b><font color=#3CB371>" + ch0(diffHours + "") + ":" + ch0(diffMinutes + "") + ":" + ch0(diffSeconds + "")));
                    }else{
                        // Closing time is in the AM: from noon on, count the time left today plus the time after midnight; before noon, the time until closing
                        long diff0 = d3.getTime() -d1.getTime();
                        // diff1 is the end time measured from midnight.
                        long diff1 = d2.getTime() -d4.getTime();
                        long diff;
                        // For example, with the time now 22:00:00 and the end at 01:30:00, diff0
                        // is 1:59:59, which is under twelve hours, so diff becomes 3:29:59.
                        if(diff0<12 * 60 * 60 * 1000){
                            diff = diff0+diff1;
                        }else{
                            diff=d2.getTime() -d1.getTime();
                        }
                        long diffSeconds = diff / 1000 % 60;
                        long diffMinutes = diff / (60 * 1000) % 60;
                        long diffHours = diff / (60 * 60 * 1000) % 24;
                        if (diff <= 0 && close == 0) {
                            close = 1;
                            goback();

                        }
                        closes.setText(Html.fromHtml("Time Left : <b><font color=#3CB371>" + ch0(diffHours + "") + ":" + ch0(diffMinutes + "") + ":" + ch0(diffSeconds + "")));
                    }
                } catch (ParseException e) {
                    // If either time cannot be parsed, the fixed closing-time text replaces the
                    // countdown for this tick.
                    closes.setText(Html.fromHtml("Closing Time : <b><font color=#3CB371>" + getShared("PlayEndTime", "00:00")));
                }

            }
        }, 1000);
        findViewById(R.id.submit).setOnClickListener(view -> {
            try {


                // Checks run in a set order: each filled amount must meet minBidAmount, the total
                // must be at least 1, and the balance must cover it. Any failure shows a toast or
                // a dialog and returns before a request is sent.
                String data = getdata();
            String[] split = data.split(";");
            for (int i = 0; i < split.length; i++) {
                if (!split[i].isEmpty() && Integer.parseInt(split[i]) < Integer.parseInt(getShared("minBidAmount", "1"))) {
                    Toast.makeText(getApplicationContext(), "Minimum Bid Amount Should be " + getShared("minBidAmount", "1") + " at " + ch0(i + ""), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            int t = 0;
            for (String s : split) {
                if (!s.isEmpty() && Integer.parseInt(s) >= 0) {
                    t += Integer.parseInt(s);
                }
            }
            if (t < 1) {
                Toast.makeText(getApplicationContext(), "No Numbers are Selected", Toast.LENGTH_SHORT).show();
                return;
            }
            if (Integer.parseInt(getShared("Balance", "0")) < t) {
                show_dialog_insuff();
                return;
            }
            // Builds two space-separated lists in matching order. a holds the ch0 labels of the
            // filled indexes and b their amounts, so amounts 10 at index 5 and 20 at index 42 give
            // a b of "10 20".
            String a = "";
            String b = "";
            for (int j = 0; j < split.length; j++) {
                if (!split[j].isEmpty() && Integer.parseInt(split[j]) >= 0) {
                    a += ch0(j + "") + " ";
                    b += Integer.parseInt(split[j]) + " ";
                    sendToast("Placing Bids...");
                }
            }
            findViewById(R.id.submit).setEnabled(false);
            // A total of at least 1 means at least one entry was appended, so both strings end in
            // a space, which substring removes.
            PlaceBid(a.substring(0, a.length() - 1), b.substring(0, b.length() - 1));

            }catch (Exception e){
                Log.e("ERROR", "LINE " + e.getStackTrace()[0]+" : "+e.getMessage());
            }
        });
        findViewById(R.id.delete_all).setOnClickListener(view -> {
            try {
                delete_all_bid();
            } catch (Exception e) {
                Log.e("ERROR", "LINE " + e.getStackTrace()[0]+" : "+e.getMessage());
            }
        });

        // Select-all checks or unchecks every listed row and adds or removes all of their ids from
        // to_delete; the contains check stops ids from being added twice.
        chk(R.id.chk).setOnClickListener(view -> {
            try {
                if (chk(R.id.chk).isChecked()) {
                    for (int j = 0; j < bidIds.size(); j++) {
                        if (!to_delete.contains(bidIds.get(j))) to_delete.add(bidIds.get(j));
                        chks[j].setChecked(true);
                    }
                } else {
                    for (int j = 0; j < bidIds.size(); j++) {
                        to_delete.remove(bidIds.get(j));
                        chks[j].setChecked(false);
                    }
                }
            } catch (Exception e) {
                Log.e("ERROR", "LINE " + e.getStackTrace()[0]+" : "+e.getMessage());
            }
        });

        Volley_MYBIDS();
    }


    void Volley_MYBIDS() {
        // Requests the user's jodi bids for the current game; only the password is URL-encoded,
        // and the other values are inserted as they are stored.
        String BID_URL = getShared(SERVER_URL) + "findBids.php?a=" + getShared("userID") + "&b=" + getShared("gameid") + "&c=jodi&d=&a_p=" + Uri.encode(getShared("password"));
        StringRequest request = new StringRequest(Request.Method.GET, BID_URL,
                response -> {
                    try {
                        tv(R.id.loading).setText("No Bids Placed");
                        Log.e("JSON",response);
                        // Drop the last two characters of the response and close the JSON array
                        response=response.substring(0,response.length()-2)+"]";
                        com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
                        com.google.gson.JsonArray array = parser.parse(response).getAsJsonArray();
                        // All four lists are appended in one loop, so their positions stay aligned
                        // with each other and with chks, which is sized by count.
                        count = array.size();
                        chks = new CheckBox[count];
                        for (int i = 0; i < count; i++) {
                            com.google.gson.JsonObject jsonObject = array.get(i).getAsJsonObject();
                            bidIds.add(jsonObject.get("id").getAsString());
                            bidNumbers.add(jsonObject.get("number").getAsString());
                            bidAmounts.add(jsonObject.get("amount").getAsString());
                            bidTimes.add(jsonObject.get("time").getAsString());
                        }
                        Typeface face = Typeface.createFromAsset(getAssets(), "font.ttf");
                        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        LinearLayout list = findViewById(R.id.ntcontainer);
                        try {
                            // The loading text already shows the empty message and is hidden only
                            // when a row is added, so it stays visible when there are no bids.
                            if (count == 0) {
                                tv(R.id.loading).setText("No Bids Placed");
                            }
                            View[] rows = new View[count];
                            for (int i = 0; i < count; i++) {
                                rows[i] = inflater.inflate(R.layout.mybids, null);
                                TextView a = rows[i].findViewById(R.id.cnt1);
                                a.setTypeface(face);
                                TextView b = rows[i].findViewById(R.id.cnt2);
                                b.setTypeface(face);
                                TextView c = rows[i].findViewById(R.id.cnt3);
                                c.setTypeface(face);
                                a.setText(Html.fromHtml(intime(bidTimes.get(i))));
                                b.setText(Html.fromHtml(bidNumbers.get(i)));
                                c.setText(Html.fromHtml(bidAmounts.get(i)));
                                chks[i] = rows[i].findViewById(R.id.chk);
                                // finalI captures the row index for the listeners, because inner
                                // classes and lambdas can only use effectively final locals.
                                int finalI = i;
                                chks[i].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {

                                            // Checking a row adds its id to to_delete, and
                                            // unchecking it removes one occurrence of that id.
                                            if (chks[finalI].isChecked()) {
                                                to_delete.add(bidIds.get(finalI)+"");
                                            } else {
                                                to_delete.remove(bidIds.get(finalI)+"");
                                            }

                                        } catch (Exception e) {
                                            Log.e("ERROR", "LINE " + e.getStackTrace()[0]+" : "+e.getMessage());
                                        }
                                    }
                                });
                                // Tapping l3 deletes only this bid after confirmation, whatever
                                // the state of the checkboxes.
                                rows[i].findViewById(R.id.l3).setOnClickListener(view -> {
                                    try {
                                        deletebid(bidIds.get(finalI));
                                    } catch (Exception e) {
                                        Toast.makeText(getApplicationContext(), "Transport Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                list.addView(rows[i]);
                            tv(R.id.loading).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            Log.e("ERROR4", "LINE " + e.getStackTrace()[0]+" : "+e.getMessage());
                        }
                    }
                    catch (Exception dd){
                        log("VOLLEY_ERROR","Error :LINE " + dd.getStackTrace()[0]+" : "+dd.getMessage());
                    }
                }
                , error -> {
            sendToast("Network Error, Please Try Again");
        }
        );
        mRequestQueue.add(request);
    }

    /**
     * Sends the bid only when the numbers string is shorter than 60 characters; otherwise it
     * re-enables submit and asks the user to enter fewer numbers. The same amounts string is sent
     * as f, g and h.
     */
    void PlaceBid(String numbers, String amounts) {
        int userId = getSharedInt("userID");
        int gameId = getSharedInt("gameid");
        if(numbers.length()<60) {
            findViewById(R.id.submit).setEnabled(false);
            String SUB_BID_URL = getShared(SERVER_URL) + "makeBidNew.php?a=" + userId + "&b=" + gameId + "&c=jodi&d=&e=" + numbers + "&f=" + amounts + "&g=" + amounts + "&h=" + amounts + "&a_p=" + Uri.encode(getShared("password"));
            StringRequest request = new StringRequest(Request.Method.GET, SUB_BID_URL,
                    response -> {
                        try {
                            // Submit is re-enabled as soon as any response arrives, before the
                            // status is read.
                            findViewById(R.id.submit).setEnabled(true);
                            JSONObject obj = new JSONObject(new JSONTokener(response));
                            // On a status of true, the server's balance is stored so the next
                            // timer tick displays it, and the screen then moves to Game_Choice.
                            if (obj.get("status").toString().equals("true")) {
                                putShared("Balance", obj.get("balance").toString());
                                Send_Notification(getApplicationContext(), "Bids Placed Succesfully", "Keep using our app to check whether yours number got in or not.", null);
                                sendToast("Bid Placed Succesfully");
                                startActivityFade(Game_Choice.class);
                            } else {
                                sendToast("Error Placing Bids, Please Contact Us");
                            }
                        } catch (Exception e) {
                            log(e.getMessage());
                        }
                    }
                    , error -> {
                findViewById(R.id.submit).setEnabled(true);
                sendToast("Network Error, Please Try Again");
            }
            );
            mRequestQueue.add(request);
        }else{
            findViewById(R.id.submit).setEnabled(true);
            sendToast("Please dont fill excess numbers at once, Please do it one by one");
        }
    }

    /**
     * After confirmation, joins to_delete into one space-separated id string and trims the final
     * space; delete_checker shows this button only while to_delete has entries.
     */
    void delete_all_bid() {
        new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog)
                .setTitle("Delete Selected Bids")
                .setMessage("Do you want to delete selected bids, You cannot restore it later.")
                .setCancelable(true)
                .setPositiveButton("Delete Selected", (dialog, which) -> {
                    String i = "";
                    for (int a = 0; a < to_delete.size(); a++) {
                        i += to_delete.get(a) + " ";
                    }
                    sendToast("Deleting...");
                    Volley_DELETEBID(i.substring(0, i.length() - 1));
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                })
                .show();
    }

    /**
     * Confirms and deletes a single bid by id, the same way the bulk path does.
     */
    void deletebid(String i) {
        new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog)
                .setTitle("Delete Bid")
                .setMessage("Do you want to delete selected bid, You cannot restore it later.")
                .setCancelable(true)
                .setPositiveButton("Delete", (dialog, which) -> Volley_DELETEBID(i))
                .setNegativeButton("Cancel", (dialog, which) -> {
                })
                .show();
    }

    void show_dialog_insuff() {
        new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog)
                .setTitle("Insufficient Points")
                .setMessage("You donot have enough points to place a bid.")
                .setCancelable(true)
                .setPositiveButton("Recharge", (dialog, which) -> startActivityFade(Points_QR_Offline.class))
                .setNegativeButton("Cancel", (dialog, which) -> {
                })
                .show();
    }

    /**
     * Concatenates all 100 fields in index order, each followed by ';'; if only field 2 holds 50,
     * the result is ";;50;" followed by 97 more ';'.
     */
    String getdata() {
        String data = "";
        for (int i = 0; i < 100; i++) {
            data += numberInputs[i].getText().toString() + ";";
        }
        return data;
    }

    /**
     * Called on every timer tick, so the button follows checkbox changes within about a second.
     */
    void delete_checker() {
        if (!to_delete.isEmpty()) {
            findViewById(R.id.delete_all).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.delete_all).setVisibility(View.GONE);
        }
    }

    void goback() {
        startActivityFade(Game_Choice.class);
    }
    /**
     * A back press leaves through goback, just like the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        goback();
    }
}
