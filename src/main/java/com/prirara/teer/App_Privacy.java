/*
 * Displays the privacy policy text kept in shared storage under "privacy", rendered as HTML, and
 * closes with a fade on either the back button or the back key.
 */
package com.prirara.teer;

import android.os.Bundle;
import android.text.Html;

public class App_Privacy extends App_Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        findViewById(R.id.back).setOnClickListener((view) -> { goback(); });

        tv(R.id.live).setText(Html.fromHtml("Privacy Policy"));
        // The stored value goes through Html.fromHtml, so any markup in it is rendered.
        tv(R.id.cntnt).setText(Html.fromHtml(getShared("privacy")));
    }

    void goback() {
        // This screen finishes itself, returning to whatever screen opened it, and replaces the
        // exit animation with a fade.
        finish();
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        goback();
    }
}
