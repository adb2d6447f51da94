/*
 * Shows how much the user bet on each two-digit number and each house or end digit, for one chosen
 * date and one chosen game. onCreate builds a ten-row grid whose cells are indexed by the
 * two-digit number, then calls Volley_Games. Volley_Games fills the game spinner from cached JSON
 * and hooks up the date field; Volley_History then fetches that date's bids into five parallel
 * lists. fill_chart rebuilds every total from zero using those lists and the game name in
 * place_to_view, so switching games redraws without a new request, while changing the date fetches
 * again.
 */
package com.prirara.teer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;

public class Game_History extends App_Helper {

    ProgressDialog progressDialog;

    /**
     * jodihds holds the number labels and jodicnts the amount cells, both indexed by the number
     * itself (0 to 99); in the harup arrays, indexes 0 to 9 are single digits and index 10 is the
     * column total.
     */
    TextView[]  jodihds = new TextView[100],
                jodicnts = new TextView[100],
                harup_a_cnts = new TextView[11],
                harup_b_cnts = new TextView[11];

    /**
     * jodi_total sums amounts per number, jodis_total per leading digit, and harupa_total /
     * harupb_total per digit with the grand total at index 10; fill_chart zeroes all four before
     * each recount.
     */
    int[]   jodi_total = new int[100],
            jodis_total = new int[10],
            harupa_total = new int[11],
            harupb_total = new int[11];

    TextView[] digitLabels = new TextView[10];
    TextView[] digitTotalViews = new TextView[10];
    /**
     * Upper-cased name of the game picked in the spinner; fill_chart counts only bids whose name
     * equals it exactly.
     */
    String place_to_view = "";

    /**
     * Parallel lists, one entry per fetched bid at the same index in each; Volley_History replaces
     * them with empty lists before every request.
     */
    ArrayList<String>   bidNames = new ArrayList<>(),
                        bidTypes = new ArrayList<>(),
                        bidSubtypes = new ArrayList<>(),
                        bidNumbers = new ArrayList<>(),
                        bidAmounts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_history);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);

        findViewById(R.id.back).setOnClickListener(v -> goback());
        findViewById(R.id.from).setOnClickListener(v -> date_dialog(edt(R.id.from), "dd/MM/yyyy"));

        // This runs before the TextWatcher is attached in Volley_Games, so it does not start a
        // fetch; the first fetch is the explicit call at the end of Volley_Games.
        edt(R.id.from).setText(genDate("dd/MM/yyyy"));

        //Harup A
        harup_a_cnts[0] = findViewById(R.id.a0);
        harup_a_cnts[1] = findViewById(R.id.a1);
        harup_a_cnts[2] = findViewById(R.id.a2);
        harup_a_cnts[3] = findViewById(R.id.a3);
        harup_a_cnts[4] = findViewById(R.id.a4);
        harup_a_cnts[5] = findViewById(R.id.a5);
        harup_a_cnts[6] = findViewById(R.id.a6);
        harup_a_cnts[7] = findViewById(R.id.a7);
        harup_a_cnts[8] = findViewById(R.id.a8);
        harup_a_cnts[9] = findViewById(R.id.a9);
        harup_a_cnts[10] = findViewById(R.id.a10);
        //Harup B

        harup_b_cnts[0] = findViewById(R.id.b0);
        harup_b_cnts[1] = findViewById(R.id.b1);
        harup_b_cnts[2] = findViewById(R.id.b2);
        harup_b_cnts[3] = findViewById(R.id.b3);
        harup_b_cnts[4] = findViewById(R.id.b4);
        harup_b_cnts[5] = findViewById(R.id.b5);
        harup_b_cnts[6] = findViewById(R.id.b6);
        harup_b_cnts[7] = findViewById(R.id.b7);
        harup_b_cnts[8] = findViewById(R.id.b8);
        harup_b_cnts[9] = findViewById(R.id.b9);
        harup_b_cnts[10] = findViewById(R.id.b10);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font.ttf");

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout jodiContainer = findViewById(R.id.jodiinflator);

        // Row i covers the numbers i0 to i9, so concatenating the row and column digits gives the
        // array index, e.g. row 3 column 7 parses "37" to 37, and row 0 column 5 parses "05" to 5.
        for (int i = 0; i < 10; i++) {

            View view = li.inflate(R.layout.bids_row, null);

            //Digits
            digitLabels[i] = view.findViewById(R.id.l1);
            digitLabels[i].setTypeface(typeface);
            digitLabels[i].setText("" + i);

            // Holds the row total, that is the sum of all plain jodi bids whose number starts with
            // digit i.
            digitTotalViews[i] = view.findViewById(R.id.l2);
            digitTotalViews[i].setTypeface(typeface);

            //Jodis
            jodihds[Integer.parseInt(i + "0")] = view.findViewById(R.id.h0);
            jodihds[Integer.parseInt(i + "0")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "0")].setText(i + "0");

            jodihds[Integer.parseInt(i + "1")] = view.findViewById(R.id.h1);
            jodihds[Integer.parseInt(i + "1")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "1")].setText(i + "1");

            jodihds[Integer.parseInt(i + "2")] = view.findViewById(R.id.h2);
            jodihds[Integer.parseInt(i + "2")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "2")].setText(i + "2");

            jodihds[Integer.parseInt(i + "3")] = view.findViewById(R.id.h3);
            jodihds[Integer.parseInt(i + "3")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "3")].setText(i + "3");

            jodihds[Integer.parseInt(i + "4")] = view.findViewById(R.id.h4);
            jodihds[Integer.parseInt(i + "4")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "4")].setText(i + "4");

            jodihds[Integer.parseInt(i + "5")] = view.findViewById(R.id.h5);
            jodihds[Integer.parseInt(i + "5")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "5")].setText(i + "5");

            jodihds[Integer.parseInt(i + "6")] = view.findViewById(R.id.h6);
            jodihds[Integer.parseInt(i + "6")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "6")].setText(i + "6");

            jodihds[Integer.parseInt(i + "7")] = view.findViewById(R.id.h7);
            jodihds[Integer.parseInt(i + "7")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "7")].setText(i + "7");

            jodihds[Integer.parseInt(i + "8")] = view.findViewById(R.id.h8);
            jodihds[Integer.parseInt(i + "8")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "8")].setText(i + "8");

            jodihds[Integer.parseInt(i + "9")] = view.findViewById(R.id.h9);
            jodihds[Integer.parseInt(i + "9")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "9")].setText(i + "9");

            //Jodi counts
            jodicnts[Integer.parseInt(i + "0")] = view.findViewById(R.id.c0);
            jodicnts[Integer.parseInt(i + "0")].setTypeface(typeface);

            jodicnts[Integer.parseInt(i + "1")] = view.findViewById(R.id.c1);
            jodicnts[Integer.parseInt(i + "1")].setTypeface(typeface);

            jodicnts[Integer.parseInt(i + "2")] = view.findViewById(R.id.c2);
            jodicnts[Integer.parseInt(i + "2")].setTypeface(typeface);

            jodicnts[Integer.parseInt(i + "3")] = view.findViewById(R.id.c3);
            jodicnts[Integer.parseInt(i + "3")].setTypeface(typeface);

            jodicnts[Integer.parseInt(i + "4")] = view.findViewById(R.id.c4);
            jodicnts[Integer.parseInt(i + "4")].setTypeface(typeface);

            jodicnts[Integer.parseInt(i + "5")] = view.findViewById(R.id.c5);
            jodicnts[Integer.parseInt(i + "5")].setTypeface(typeface);

            jodicnts[Integer.parseInt(i + "6")] = view.findViewById(R.id.c6);
            jodicnts[Integer.parseInt(i + "6")].setTypeface(typeface);

            jodicnts[Integer.parseInt(i + "7")] = view.findViewById(R.id.c7);
            jodicnts[Integer.parseInt(i + "7")].setTypeface(typeface);

            jodicnts[Integer.parseInt(i + "8")] = view.findViewById(R.id.c8);
            jodicnts[Integer.parseInt(i + "8")].setTypeface(typeface);

            jodicnts[Integer.parseInt(i + "9")] = view.findViewById(R.id.c9);
            jodicnts[Integer.parseInt(i + "9")].setTypeface(typeface);

            jodiContainer.addView(view);
        }
        // Must run after the grid is built, because Volley_History and fill_chart write into every
        // cell without null checks.
        Volley_Games();
    }

    /**
     * Names are joined with ";" and split again into the spinner's item array; an empty cached
     * list "[]" gives a single empty entry, because splitting an empty string returns one empty
     * string.
     */
    void Volley_Games() {
        String gamesjson = getShared("gamesjson", "[]");

        StringBuilder Games = new StringBuilder();

        JsonArray gamesjsonArray = new JsonParser().parse(gamesjson).getAsJsonArray();
        int count = gamesjsonArray.size();

        for (int i=0; i < count ; i++) {
            JsonObject jsonObject = gamesjsonArray.get(i).getAsJsonObject();
            // Upper-cased here because bid names are upper-cased in Volley_History too, and
            // fill_chart compares them with equals.
            Games.append(jsonObject.get("Lottery_Name").getAsString().toUpperCase() + ";");
        }

        String[] games_array = Games.toString().split(";");

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_center, games_array);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp(R.id.filter).setAdapter(spinnerAdapter);
        sp(R.id.filter).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Only re-filters bids that were already fetched; no network request is made.
            @Override public void onItemSelected(AdapterView <?> adapterView, View view, int i, long l) {
                place_to_view = games_array[i];
                fill_chart();
            }
            @Override public void onNothingSelected(AdapterView <?> adapterView) { }
        });

        // Every edit to the date field, including one made by the date dialog, triggers a new
        // fetch.
        tv(R.id.from).addTextChangedListener(new TextWatcher(){
            @Override public void afterTextChanged(Editable s) {
                try {
                    Volley_History();
                } catch (Exception e) {
                    Volley_History();
                }
            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }});

        Volley_History();
    }

    /**
     * Clears the displayed counts and the bid lists first, so the old date's numbers are gone
     * while the request is in flight.
     */
    void Volley_History() {

        for (int i = 0; i < 100; i++) {
            jodicnts[i].setText("0");
        }

        for (int i = 0; i < 11; i++) {
            harup_a_cnts[i].setText("0");
            harup_b_cnts[i].setText("0");
        }

        for (int i = 0; i < 10; i++) {
            digitTotalViews[i].setText("0");
        }

        tv(R.id.tj).setText("0");
        tv(R.id.th).setText("0");
        tv(R.id.tp).setText("0");

        bidNames = new ArrayList<>();
        bidTypes = new ArrayList<>();
        bidSubtypes = new ArrayList<>();
        bidNumbers = new ArrayList<>();
        bidAmounts = new ArrayList<>();
        // Cancels every queued request, so a response for an earlier date cannot arrive after a
        // later one and overwrite its chart.
        mRequestQueue.cancelAll(request -> true);

        // The same formatted date is passed as both b and c, so the request covers a single day;
        // the password is URI-encoded so that special characters survive in the query string.
        String url = getShared(SERVER_URL) + "playHistory2.php?a=" + getShared("userID") + "&b=" + outdate(edt(R.id.from).getText().toString()) + "&c=" + outdate(edt(R.id.from).getText().toString()) +
                "&a_p=" + Uri.encode(getShared("password"));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("JSON", response);

                    // Drops the last two characters of the body and closes it with "]" before
                    // parsing as a JSON array; a body that is too short or malformed throws and is
                    // only logged.
                    response = response.substring(0, response.length() - 2) + "]";
                    JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();

                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();

                        bidNames.add(jsonObject.get("bid_name").getAsString().toUpperCase());
                        bidTypes.add(jsonObject.get("bid_type").getAsString());
                        bidSubtypes.add(jsonObject.get("bid_subtype").getAsString());
                        bidNumbers.add(jsonObject.get("number").getAsString());
                        bidAmounts.add(jsonObject.get("amount").getAsString());
                    }

                    // Draws the chart only after every bid has been added, using whatever game is
                    // currently selected.
                    fill_chart();

                } catch (Throwable e) {
                    Log.e("ERROR", e.toString());
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sendToast("Network Error, Please Try Again");
                    }
                });

        mRequestQueue.add(stringRequest);
    }

    /**
     * Recomputes everything from the bid lists each time, so it can be called any number of times
     * without amounts piling up.
     */
    void fill_chart() {
        progressDialog.dismiss();

        Arrays.fill(jodi_total, 0);
        Arrays.fill(jodis_total, 0);
        Arrays.fill(harupa_total, 0);
        Arrays.fill(harupb_total, 0);

        for (int i = 0; i < 100; i++) {
            jodicnts[i].setText("0");
        }

        for (int i = 0; i < 11; i++) {
            harup_a_cnts[i].setText("0");
            harup_b_cnts[i].setText("0");
        }

        for (int i = 0; i < 10; i++) {
            digitTotalViews[i].setText("0");
        }

        int j_tot = 0;
        int h_tot = 0;

        for (int i = 0; i < bidTypes.size(); i++) {

            String bidType = bidTypes.get(i);
            String bidSubtype = bidSubtypes.get(i);
            String bidName = bidNames.get(i);
            String bidNumber = bidNumbers.get(i);
            String bidAmount = bidAmounts.get(i);

            if (place_to_view.equals(bidName)) {

                // An empty subtype marks a plain jodi bid, e.g. number "37" amount "20" adds 20 to
                // cell 37, to the jodi total, and to row total 3.
                if (bidType.equals("jodi") && bidSubtype.equals("")) {
                    try {
                        // A number outside 0 to 99 or a non-numeric amount throws, and that bid is
                        // skipped by the empty catch.
                        jodi_total[Integer.parseInt(bidNumber)] = jodi_total[Integer.parseInt(bidNumber)] + Integer.parseInt(bidAmount);
                        j_tot = j_tot + Integer.parseInt(bidAmount);

                        jodicnts[Integer.parseInt(bidNumber)].setText(Html.fromHtml("<b><font color=#439dff>" + (jodi_total[Integer.parseInt(bidNumber)])));

                    } catch (Exception ignored) {
                    }

                    // Finds the row by the number's first character; a number like "37" matches
                    // only j = 3.
                    for (int j = 0; j < 10; j++) {
                        try {
                            if (bidNumber.startsWith(j + "")) {
                                jodis_total[j] = jodis_total[j] + Integer.parseInt(bidAmount);
                                digitTotalViews[j].setText(Html.fromHtml("<b><font color=#439dff>" + jodis_total[j]));
                            }
                        } catch (Exception ignored) {
                            // The only throwing step is parsing the amount, which would fail the
                            // same way for every j, so the loop stops.
                            break;
                        }
                    }

                } else if (bidType.equals("jodi")) {

                    // House bids are counted by the number's first digit, e.g. "4x" adds its
                    // amount to harupa_total[4] and to index 10.
                    if (bidSubtype.equals("House")) {
                        int startHarupA = Integer.parseInt(bidNumber.substring(0, 1));
                        try {
                            harupa_total[startHarupA] = harupa_total[startHarupA] + Integer.parseInt(bidAmount);
                            h_tot = h_tot + Integer.parseInt(bidAmount);

                            //This adds up as Harup A Complete Total
                            harupa_total[10] = harupa_total[10] + Integer.parseInt(bidAmount);

                            //This displays the total for the current digit
                            harup_a_cnts[startHarupA].setText(Html.fromHtml("<b><font color=#439dff>" + (harupa_total[startHarupA])));

                            //This displays the current Harup A Total
                            harup_a_cnts[10].setText(Html.fromHtml("<b><font color=#439dff>" + harupa_total[10]));

                        } catch (Exception ignored) {
                        }

                    } else if (bidSubtype.equals("End")) {
                        // End bids are counted by everything after the first character, e.g. "57"
                        // goes to index 7.
                        int startHarupB = Integer.parseInt(bidNumber.substring(1));
                        try {
                            harupb_total[startHarupB] = harupb_total[startHarupB] + Integer.parseInt(bidAmount);
                            h_tot = h_tot + Integer.parseInt(bidAmount);

                            //This adds up as Harup B Complete Total
                            harupb_total[10] = harupb_total[10] + Integer.parseInt(bidAmount);

                            //This Shows up the Current Harup B Bid Amount
                            harup_b_cnts[startHarupB].setText(Html.fromHtml("<b><font color=#439dff>" + (harupb_total[startHarupB])));

                            //This displays the total Harup B amount in last Index
                            harup_b_cnts[10].setText(Html.fromHtml("<b><font color=#439dff>" + harupb_total[10]));

                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            // Written after each bid, whether it matched or not; with no bids at all these labels
            // keep the "0" set in Volley_History.
            tv(R.id.tj).setText(j_tot + "");
            tv(R.id.th).setText(h_tot + "");
            tv(R.id.tp).setText((j_tot + h_tot) + "");
        }
    }

    /**
     * Goes back by starting the home screen with a fade, instead of just finishing this activity.
     */
    void goback() {
        startActivityFade(App_Home.class);
    }

    @Override public void onBackPressed() {
        goback();
    }
}
