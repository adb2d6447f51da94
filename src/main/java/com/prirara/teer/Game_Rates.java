/*
 * Lists the cached games, showing each game's name and its jodi rate in one inflated row.
 * Everything comes from the "gamesjson" shared preference, and no request is made. The label first
 * reads "No Games Found" and is hidden once a row is added, so an empty list leaves it showing. A
 * parse failure is logged and stops the list at that point.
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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Game_Rates extends App_Helper {

    /**
     * Number of games in the cached array, set in Volley_Gamerates.
     */
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_rates);

        findViewById(R.id.back).setOnClickListener(view -> { goback(); });

        Volley_Gamerates();
    }

    void Volley_Gamerates() {
        try {
            tv(R.id.loading).setText("No Games Found");

            JsonArray gamesjsonArray = new JsonParser().parse(getShared("gamesjson")).getAsJsonArray();
            count = gamesjsonArray.size();

            LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout linearLayoutContainer = findViewById(R.id.ntcontainer);

            Typeface face = Typeface.createFromAsset(getAssets(), "font.ttf");

            View[] view = new View[count];

            for (int i=0; i < count ; i++) {
                JsonObject jsonObject = gamesjsonArray.get(i).getAsJsonObject();

                view[i] = li.inflate(R.layout.gamerates, null);

                TextView cnt1 = view[i].findViewById(R.id.cnt1);
                cnt1.setTypeface(face);

                TextView cnt2 = view[i].findViewById(R.id.cnt2);
                cnt2.setTypeface(face);

                // Both values pass through Html.fromHtml, so any markup in the cached strings is
                // rendered, not shown as text.
                cnt1.setText(Html.fromHtml(jsonObject.get("Lottery_Name").getAsString()));
                cnt2.setText(Html.fromHtml(jsonObject.get("jodiRate").getAsString()));

                linearLayoutContainer.addView(view[i]);

                // Runs inside the loop, so the label is hidden only when there is at least one
                // game.
                tv(R.id.loading).setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            Log.e("ERROR", e.toString());
        }
    }

    void goback() {
        startActivityFade(App_Home.class); }

    @Override public void onBackPressed() {
        goback();
    }
}
