/*
 * Shows the user's referral code, referral percentage and referral earnings from shared storage,
 * and offers copy, invite and history actions. Copy and invite both put the code on the clipboard;
 * invite also shares a message built from stored values. The history button stores the passbook
 * filter index before opening App_Passbook.
 */
package com.prirara.teer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

public class App_Referral extends App_Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_earn);


        // The percent value defaults to "0" when nothing is stored, giving "get 0% of his first
        // deposit amount."
        tv(R.id.percent).setText("Refer your friends and get "+getShared("percent","0")+
                "% of his first deposit amount.");

        tv(R.id.mycode).setText(getShared("ownrefcode"));
        tv(R.id.earned).setText(getShared("stats_referral","0"));

        findViewById(R.id.back).setOnClickListener((view) -> { goback(); });

        // Any exception while copying is swallowed, so on failure no toast appears and nothing
        // else happens.
        findViewById(R.id.copy).setOnClickListener((view) -> {
            try { ClipboardManager clipboard = (ClipboardManager) getSystemService(Context
                    .CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", getShared("ownrefcode"));
                clipboard.setPrimaryClip(clip);
                sendToast("Referral Code Copied Succesfully");
            } catch (Exception e) { }
        });

        // Copies the code first and then shares the message; unlike the copy button, this path has
        // no try block.
        findViewById(R.id.invite).setOnClickListener((view) -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", getShared("ownrefcode"));
            clipboard.setPrimaryClip(clip);
            sendToast("Referral Code Copied Succesfully");

            // The message embeds the stored coinsregister, ownrefcode, appUrl and comp_whatsapp
            // values as they are, without checking that they are set.
            shareText("\ud83d\ude80Get *\u20b9"+getShared("coinsregister")+"* for Joining *LAXMI TEER* with my Refer code *"+getShared("ownrefcode")+"* !!! \ud83d\ude80\n\n"
                    +"Download the app: "+getShared("appUrl")+"\n\n"
                    +"Recharge with minimum *\u20b9100* and start winning.\n\n"
                    +"You will get upto *50%* extra coins on recharge and withdraw charges is *ZERO*.\n\n"
                    +"If you have any doubts contact their official whatsapp number: https://wa.me/91"+ getShared("comp_whatsapp"));
        });

        findViewById(R.id.myreferrals).setOnClickListener((view) -> {
            // This must be stored before the activity starts, because App_Passbook reads it in
            // onCreate to select index 3, Referral History.
            putShared("passbook", "3");
            startActivityFade(App_Passbook.class);
        });
    }

    void goback() {
        startActivityFade(App_Home.class);
    }

    @Override
    public void onBackPressed() { goback(); }
}
