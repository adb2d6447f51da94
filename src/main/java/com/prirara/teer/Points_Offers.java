/*
 * Shows the offers stored under the Offers shared value as rows, each showing the amount to pay,
 * the total coins received and the bonus percentage. Tapping an offer's buy button stores the pay
 * and receive amounts as buy_amt and buy_get and opens Points_QR_Offline. Back returns to
 * App_Home.
 */
package com.prirara.teer;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Points_Offers extends App_Helper {
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        findViewById(R.id.back).setOnClickListener(view -> goback());
        Volley_Offers();
    }

    /**
     * Parses the stored JSON array locally without a network call; any parse or number error is
     * logged and leaves any rows already added on screen.
     */
    void Volley_Offers() {
        try {
            tv(R.id.loading).setText("No Offers Found");
            com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
            com.google.gson.JsonArray array = parser.parse(getShared("Offers")).getAsJsonArray();
            count = array.size();
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout list = findViewById(R.id.ntcontainer);
            Typeface face = Typeface.createFromAsset(getAssets(), "font.ttf");
            View[] rows = new View[count];
            for (int i = 0; i < count; i++) {
                com.google.gson.JsonObject jsonObject = array.get(i).getAsJsonObject();
                rows[i] = inflater.inflate(R.layout.offers, null);
                ((TextView) rows[i].findViewById(R.id.cnt1)).setTypeface(face);
                TextView a = rows[i].findViewById(R.id.cnt2);
                a.setTypeface(face);
                TextView b = rows[i].findViewById(R.id.cnt3);
                b.setTypeface(face);
                TextView btn = rows[i].findViewById(R.id.buy);
                btn.setTypeface(face);
                // The bonus percentage is offeramt divided by offervalue, times 100; for example,
                // offeramt 50 and offervalue 200 give 25, and the row shows 250 with (+25%).
                float total = (float) Integer.parseInt(jsonObject.get("offeramt").getAsString()) / (float) Integer.parseInt(jsonObject.get("offervalue").getAsString());
                total *= 100;
                btn.setText("BUY @ " + jsonObject.get("offervalue").getAsString());
                a.setText(Html.fromHtml(jsonObject.get("offervalue").getAsString()));
                b.setText(Html.fromHtml((Integer.parseInt(jsonObject.get("offeramt").getAsString()) + Integer.parseInt(jsonObject.get("offervalue").getAsString()) + " <b><font color=#3CB371>(+" + fix(total) + "%)")));
                rows[i].findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            sendToast("Connecting...");
                            putShared("buy_amt", jsonObject.get("offervalue").getAsString());
                            // buy_get is the pay value plus the bonus, which matches the total
                            // shown in the row.
                            putShared("buy_get", (Integer.parseInt(jsonObject.get("offeramt").getAsString()) + Integer.parseInt(jsonObject.get("offervalue").getAsString())) + "");
                            sendToast("Complete Payment to get reward");
                            startActivityFade(Points_QR_Offline.class);
                        } catch (Exception e) {
                            Log.e("ERROR", e.toString());
                        }
                    }
                });
                list.addView(rows[i]);

            // Hidden once a row is added, so the No Offers Found text remains only when the array
            // is empty.
            tv(R.id.loading).setVisibility(View.GONE);
            }


        } catch (Throwable e) {
            Log.e("ERROR", e.toString());
        }
    }
    // Integer part of the value, without rounding
    String fix(float value){
        // For example, 33.333332 becomes "33.333332." and the split returns "33".
        String a= value+".";
        String b[]= a.split("\\.");
        return b[0];
    }
    /**
     * Both the back button and a back press return to App_Home.
     */
    void goback() {
        startActivityFade(App_Home.class);
    }
    @Override
    public void onBackPressed() {
        goback();
    }
}
