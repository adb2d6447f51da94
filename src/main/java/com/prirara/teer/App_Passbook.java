/*
 * Shows the user's account history as rows under a three-column header, with a spinner choosing
 * which of four server histories to load. Picking a filter calls manageHistory, which cancels
 * pending requests, clears the row container, relabels the header and calls the matching Volley_
 * method. Each of those sends a GET with the stored user ID and password, trims and parses the
 * reply as a JSON array, and inflates one passbook row per element into ntcontainer. The spinner's
 * starting position comes from the stored "passbook" value, so other screens can open a chosen
 * history directly.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class App_Passbook extends App_Helper {

    /**
     * Number of elements in the most recently parsed reply; each handler overwrites it before
     * sizing its row array and loop.
     */
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passbook);

        // The back button and the back key (onBackPressed) both route through goback, so they lead
        // to the same screen.
        findViewById(R.id.back).setOnClickListener((view) -> { goback(); });

        Spinner spin = findViewById(R.id.filter);
        // Every selection, including the one made by setSelection below, reloads the list for the
        // chosen position.
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                manageHistory(pos);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {  }
        });
        // The order here fixes positions 0 to 3, which manageHistory branches on; reordering
        // entries without changing those branches would pair labels with the wrong request and
        // headings.
        List categories = new ArrayList();
        categories.add("Buy History");
        categories.add("Bid History");
        categories.add("Win History");
        categories.add("Referral History");
        ArrayAdapter dataAdapter = new ArrayAdapter(this,R.layout.spinner_item_white, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(dataAdapter);

                // Restores the stored filter index, and the listener then loads that history.
                // App_Referral stores 3 here so its history button lands on Referral History.
                spin.setSelection(getSharedInt("passbook"));
    }

    void manageHistory(int pos) {
        // Cancels every queued request so that a reply still in flight for the previous filter is
        // not delivered and cannot append its rows after the container is cleared.
        mRequestQueue.cancelAll(request -> true);
        ((LinearLayout)findViewById(R.id.ntcontainer)).removeAllViewsInLayout();
        // The loading text stays visible and the container stays hidden until a handler parses a
        // reply; if nothing arrives, this message remains.
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        tv(R.id.loading).setText("Loading Transactions");
        findViewById(R.id.ntcontainer).setVisibility(View.GONE);

        // Each branch sets the column headings to match what its handler writes into each row's
        // cnt1, cnt2 and cnt3. Positions outside 0 to 3 only clear the screen and start no
        // request.
        if(pos == 0) {
            tv(R.id.cnt1).setText("Date / Time");
            tv(R.id.cnt2).setText("Amount");
            tv(R.id.cnt3).setText("Status");
            Volley_Buy();
        }

        if(pos == 1) {
            tv(R.id.cnt1).setText("Date / Time");
            tv(R.id.cnt2).setText("GameName");
            tv(R.id.cnt3).setText("Amount");
            Volley_Bid();
        }

        if(pos == 2) {
            tv(R.id.cnt1).setText("Date / Time");
            tv(R.id.cnt2).setText("GameName");
            tv(R.id.cnt3).setText("Winnings");
            Volley_Win();
        }

        if(pos == 3) {
            tv(R.id.cnt1).setText("Date / Time");
            tv(R.id.cnt2).setText("Username");
            tv(R.id.cnt3).setText("Referral");
            Volley_Referral();
        }
    }

    void Volley_Buy() {
        // The password is percent-encoded with Uri.encode so characters such as & or spaces do not
        // break the query string.
        String url = getShared(SERVER_URL) + "addHistory.php?a="+getShared("userID")+"&a_p="+Uri.encode(getShared("password"));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Set before parsing so that an empty array, or a reply that fails to parse,
                    // leaves this message in place instead of the loading prompt.
                    tv(R.id.loading).setText("No Transactions Found");

                    Log.e("Transactions",response);
                    // drop the last two characters of the response and close the array
                    String val = response.substring(0,response.length()-2)+"]";

                    // Worked example: a 20-character reply becomes its first 18 characters plus
                    // "]", 19 characters in all. A reply shorter than two characters makes
                    // substring throw, which the catch below logs.
                    JsonParser parser = new JsonParser();
                    // getAsJsonArray throws if the trimmed text is not a JSON array, so a reply in
                    // any other shape falls through to the catch and no rows appear.
                    JsonArray array = parser.parse(val).getAsJsonArray();
                    count = array.size();
                    // The font asset is loaded once per reply and shared by all three cells of
                    // every row.
                    Typeface tf = Typeface.createFromAsset(getAssets(), "font.ttf");

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout ll = findViewById(R.id.ntcontainer);
                    // The container is shown as soon as parsing succeeds, even when the array is
                    // empty.
                    findViewById(R.id.ntcontainer).setVisibility(View.VISIBLE);
                    View[] v = new View[count];

                    // Rows are appended in array order, so the server's ordering is the display
                    // order.
                    for (int i = 0; i < count; ++i) {
                        v[i] = inflater.inflate(R.layout.passbook, null);
                        JsonObject object = array.get(i).getAsJsonObject();

                        TextView cnt1 = v[i].findViewById(R.id.cnt1);
                        cnt1.setTypeface(tf);
                        TextView cnt2 = v[i].findViewById(R.id.cnt2);
                        cnt2.setTypeface(tf);
                        TextView cnt3 = v[i].findViewById(R.id.cnt3);
                        cnt3.setTypeface(tf);

                        // Splits the date string at its first space so the rest goes on a new
                        // line; for example "A B C" becomes "A<br>B C". With no space, the text is
                        // unchanged.
                        cnt1.setText(Html.fromHtml(object.get("CreateDate").getAsString().replaceFirst(" ","<br>")));
                        // Amount and AddedBy share the middle cell, one per line. If a key is
                        // missing, get returns null and the call throws, so the loop ends at this
                        // row.
                        cnt2.setText(Html.fromHtml(object.get("Amount").getAsString()+"<br>"+object.get("AddedBy").getAsString()));
                        // The Status value is passed through tr_status before display rather than
                        // shown as sent.
                        cnt3.setText(Html.fromHtml(tr_status(object.get("Status").getAsString())));


                        ll.addView(v[i]);
                        // Because the loading text is hidden inside the loop, it disappears only
                        // once at least one row exists.
                        tv(R.id.loading).setVisibility(View.GONE);

                    }

                } catch (Exception e) {
                    // Any exception stops the loop. Rows already added stay on screen, and the
                    // failure is only logged.
                    log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0]+" : "+e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only a toast appears; the loading text keeps its message
                // and the container stays hidden until a filter is picked again.
                sendToast("Network Error, Please Try Again");
            }
        });
        mRequestQueue.add(stringRequest);
    }

    void Volley_Bid() {
        // Same request and parsing flow as Volley_Buy, against playHistory.php, with bid_name and
        // Amount in the last two columns.
        String url = getShared(SERVER_URL) + "playHistory.php?a="+getShared("userID")+"&a_p="+Uri.encode(getShared("password"));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    tv(R.id.loading).setText("No Biddings Found");

                    Log.e("Transactions",response);
                    // drop the last two characters of the response and close the array
                    String val = response.substring(0,response.length()-2)+"]";

                    JsonParser parser = new JsonParser();
                    JsonArray array = parser.parse(val).getAsJsonArray();
                    count = array.size();
                    Typeface tf = Typeface.createFromAsset(getAssets(), "font.ttf");

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout ll = findViewById(R.id.ntcontainer);
                    findViewById(R.id.ntcontainer).setVisibility(View.VISIBLE);
                    View[] v = new View[count];

                    for (int i = 0; i < count; ++i) {
                        v[i] = inflater.inflate(R.layout.passbook, null);
                        JsonObject object = array.get(i).getAsJsonObject();

                        TextView cnt1 = v[i].findViewById(R.id.cnt1);
                        cnt1.setTypeface(tf);
                        TextView cnt2 = v[i].findViewById(R.id.cnt2);
                        cnt2.setTypeface(tf);
                        TextView cnt3 = v[i].findViewById(R.id.cnt3);
                        cnt3.setTypeface(tf);

                        cnt1.setText(Html.fromHtml(object.get("CreateDate").getAsString().replaceFirst(" ","<br>")));
                        // The bid_name value fills the column headed "GameName".
                        cnt2.setText(Html.fromHtml(object.get("bid_name").getAsString()));
                        cnt3.setText(Html.fromHtml(object.get("Amount").getAsString()));


                        ll.addView(v[i]);
                        tv(R.id.loading).setVisibility(View.GONE);

                    }

                } catch (Exception e) {
                    log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0]+" : "+e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendToast("Network Error, Please Try Again");
            }
        });
        mRequestQueue.add(stringRequest);
    }

    void Volley_Win() {
        // Same flow as Volley_Buy, against winHistory.php; the win's Amount fills the column
        // headed "Winnings".
        String url = getShared(SERVER_URL) + "winHistory.php?a="+getShared("userID")+"&a_p="+Uri.encode(getShared("password"));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    tv(R.id.loading).setText("No Winnings Found");

                    Log.e("Transactions",response);
                    // drop the last two characters of the response and close the array
                    String val = response.substring(0,response.length()-2)+"]";

                    JsonParser parser = new JsonParser();
                    JsonArray array = parser.parse(val).getAsJsonArray();
                    count = array.size();
                    Typeface tf = Typeface.createFromAsset(getAssets(), "font.ttf");

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout ll = findViewById(R.id.ntcontainer);
                    findViewById(R.id.ntcontainer).setVisibility(View.VISIBLE);
                    View[] v = new View[count];

                    for (int i = 0; i < count; ++i) {
                        v[i] = inflater.inflate(R.layout.passbook, null);
                        JsonObject object = array.get(i).getAsJsonObject();

                        TextView cnt1 = v[i].findViewById(R.id.cnt1);
                        cnt1.setTypeface(tf);
                        TextView cnt2 = v[i].findViewById(R.id.cnt2);
                        cnt2.setTypeface(tf);
                        TextView cnt3 = v[i].findViewById(R.id.cnt3);
                        cnt3.setTypeface(tf);

                        cnt1.setText(Html.fromHtml(object.get("CreateDate").getAsString().replaceFirst(" ","<br>")));
                        cnt2.setText(Html.fromHtml(object.get("GameName").getAsString()));
                        cnt3.setText(Html.fromHtml(object.get("Amount").getAsString()));

                        ll.addView(v[i]);
                        tv(R.id.loading).setVisibility(View.GONE);

                    }

                } catch (Exception e) {
                    log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0]+" : "+e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendToast("Network Error, Please Try Again");
            }
        });
        mRequestQueue.add(stringRequest);
    }

    void Volley_Referral() {
        // Same flow as Volley_Buy, against referralHistory.php, but each row carries separate date
        // and time fields.
        String url = getShared(SERVER_URL) + "referralHistory.php?a="+getShared("userID")+"&a_p="+Uri.encode(getShared("password"));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    tv(R.id.loading).setText("No Referrals Found");

                    Log.e("Transactions",response);
                    // drop the last two characters of the response and close the array
                    String val = response.substring(0,response.length()-2)+"]";

                    JsonParser parser = new JsonParser();
                    JsonArray array = parser.parse(val).getAsJsonArray();
                    count = array.size();
                    Typeface tf = Typeface.createFromAsset(getAssets(), "font.ttf");

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout ll = findViewById(R.id.ntcontainer);
                    findViewById(R.id.ntcontainer).setVisibility(View.VISIBLE);
                    View[] v = new View[count];

                    for (int i = 0; i < count; ++i) {
                        v[i] = inflater.inflate(R.layout.passbook, null);
                        JsonObject object = array.get(i).getAsJsonObject();

                        TextView cnt1 = v[i].findViewById(R.id.cnt1);
                        cnt1.setTypeface(tf);
                        TextView cnt2 = v[i].findViewById(R.id.cnt2);
                        cnt2.setTypeface(tf);
                        TextView cnt3 = v[i].findViewById(R.id.cnt3);
                        cnt3.setTypeface(tf);

                        // Date and time come from add_date and add_time, passed through indate and
                        // intime and joined with a line break, instead of splitting a single
                        // field.
                        cnt1.setText(Html.fromHtml(indate(object.get("add_date").getAsString())+"<br>"+intime(object.get("add_time").getAsString())));
                        cnt2.setText(Html.fromHtml(object.get("username").getAsString()));
                        cnt3.setText(Html.fromHtml(object.get("referral").getAsString()));


                        ll.addView(v[i]);
                        tv(R.id.loading).setVisibility(View.GONE);

                    }

                } catch (Exception e) {
                    log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0]+" : "+e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendToast("Network Error, Please Try Again");
            }
        });
        mRequestQueue.add(stringRequest);
    }

    void goback() {
        // Opens App_Home through startActivityFade rather than returning to whichever screen
        // opened this one.
        startActivityFade(App_Home.class);
    }

    @Override
    public void onBackPressed() { goback(); }
}
