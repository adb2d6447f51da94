/*
 * Runs at launch and makes sure a server URL is stored. It then copies every field of the getData
 * answer into the preferences and picks the next screen from the stored Logged and verified
 * values. A failed request is retried every five seconds through the timers handler, which
 * onDestroy clears.
 */
package com.prirara.teer;

import android.net.Uri;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

/** Launcher: loads the settings and the user's data from the server, then routes. */
public class App_Splash extends App_Helper {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a first launch takes the built-in URL; a URL already stored, such as the tests'
        // stub server, is kept.
        if (getShared(SERVER_URL).isEmpty()) putShared(SERVER_URL, getString(R.string.server_url));
        putShared("dialogopen", "false");
        Volley_GetData();
    }

    void Volley_GetData() {
        String url = getShared(SERVER_URL) + "getData.php?a=" + getShared("userID") + "&a_p=" + Uri.encode(getShared("password"));
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject object = new JSONObject(new JSONTokener(response));
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Values are stored as their toString text, so numbers and nested arrays such
                    // as banners become strings that later screens parse.
                    putShared(key, object.get(key).toString());
                }
                // Logged must be exactly "true"; a missing verified key counts as verified, since
                // only "false" leads to Account_Verify.
                if (!getShared("Logged").equals("true")) startActivityFade(Account_Login_Register.class);
                else if (getShared("verified").equals("false")) startActivityFade(Account_Verify.class);
                else startActivityFade(App_Home.class);
            } catch (Exception e) {
                log(e.getMessage());
            }
        }, error -> timers.postDelayed(this::Volley_GetData, 5000));
        mRequestQueue.add(request);
    }
}
