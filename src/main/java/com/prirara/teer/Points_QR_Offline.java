/*
 * Shows the stored offer amount, its coin count and the payee's UPI id, and lets the user send a
 * deposit request after paying. Submit checks that the amount and the reference are filled in,
 * then calls addPoints. Success and Back both open App_Home and finish this screen.
 */
package com.prirara.teer;

import android.net.Uri;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;
import org.json.JSONTokener;

/** Deposit: pay the amount by QR to the payee, then send the payment's reference. */
public class Points_QR_Offline extends App_Helper {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_offline);
        findViewById(R.id.back).setOnClickListener(view -> goback());
        edt(R.id.amount).setText(getShared("buy_amt"));
        tv(R.id.coins).setText(getShared("buy_get"));
        tv(R.id.upi).setText(getShared("pay_upi"));
        findViewById(R.id.submit).setOnClickListener(view -> {
            String amount = edt(R.id.amount).getText().toString();
            String reference = edt(R.id.reference).getText().toString();
            if (amount.isEmpty()) {
                edt(R.id.amount).setError("Please Enter Amount");
            } else if (reference.isEmpty()) {
                edt(R.id.reference).setError("Please Enter Payment Reference");
            } else {
                // If the amount is still the offered buy_amt, the coins are the offered buy_get;
                // an edited amount is credited one coin per unit. For example, an offer of 100 for
                // 110 edited to 200 sends 200 and 200.
                Volley_AddPoints(amount, amount.equals(getShared("buy_amt")) ? getShared("buy_get") : amount, reference);
            }
        });
    }

    void Volley_AddPoints(String amount, String coins, String reference) {
        // amount and coins are sent as typed, while the free-text reference and the password go
        // through Uri.encode so that spaces or & cannot break the query.
        String url = getShared(SERVER_URL) + "addPoints.php?a=" + getShared("userID") + "&b=" + amount + "&c=" + coins + "&d=" + Uri.encode(reference) + "&a_p=" + Uri.encode(getShared("password"));
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject object = new JSONObject(new JSONTokener(response));
                if (object.getString("status").equals("true")) {
                    sendToast("Payment Request Sent Succesfully");
                    // Only a status of "true" leaves the screen; any other status is shown and the
                    // form stays filled for another try.
                    goback();
                } else {
                    sendToast(object.getString("status"));
                }
            } catch (Exception e) {
                log(e.getMessage());
            }
        }, error -> sendToast("Network Error, Please Try Again"));
        mRequestQueue.add(request);
    }

    void goback() {
        startActivityFade(App_Home.class);
    }

    /**
     * Back goes through goback, so it always lands on App_Home instead of the screen beneath.
     */
    @Override
    public void onBackPressed() {
        goback();
    }
}
