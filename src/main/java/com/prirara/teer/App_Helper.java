/*
 * Gives every screen one shared preferences store, a Volley queue and a main-thread timer handler.
 * The queue and handler are set up in onCreate and torn down in onDestroy. It also holds short
 * helpers for view look-ups, toasts, animated screen changes, sharing, date formats and
 * notifications. Preferences sit in a static field, so the static getShared and putShared work
 * only after some screen's onCreate (or a test) has assigned it. Subclasses must call
 * super.onCreate before sending any request, since mRequestQueue is created there. Answers that
 * change the balance store it under "Balance" before the screen restarts itself.
 */
package com.prirara.teer;

import android.app.DatePickerDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Base of every screen: preferences, view look-ups, navigation, sharing, dates and the calls
 * that several screens share.
 */
public class App_Helper extends AppCompatActivity {
    /** Preference key of the server's base URL (ends with "/"). */
    static String SERVER_URL = "server";
    /** Notification topics: low balance, and active players. */
    static String UA_LOWB = "low_balance", UA_ACTIVE = "active_users";

    /**
     * Static so that the static helpers and other classes can reach it without a screen; every
     * onCreate reassigns it to the same private "teer" file.
     */
    static SharedPreferences preferences;
    ViewStub viewStub;
    /**
     * Each screen gets its own queue, created in onCreate and stopped in onDestroy together with
     * the screen.
     */
    RequestQueue mRequestQueue;
    /** Runs the screen's repeating timers; they are removed when the screen is destroyed. */
    final Handler timers = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any getShared or putShared call, which all go through this field.
        preferences = getSharedPreferences("teer", MODE_PRIVATE);
        mRequestQueue = Volley.newRequestQueue(this);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable and message of this handler, so retry and
        // countdown callbacks cannot run after the screen is gone.
        timers.removeCallbacksAndMessages(null);
        mRequestQueue.stop();
        super.onDestroy();
    }

    static String getShared(String key) {
        // A missing key reads as the empty string, which callers test with isEmpty rather than
        // against null.
        return getShared(key, "");
    }

    static String getShared(String key, String def) {
        return preferences.getString(key, def);
    }

    static void putShared(String key, String value) {
        // apply writes to disk in the background, but getShared sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Every value is stored as text: "500" gives 500 and a missing key gives 0, while text that is
     * not a whole number throws NumberFormatException.
     */
    static int getSharedInt(String key) {
        String value = getShared(key);
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    EditText edt(int id) { return findViewById(id); }

    TextView tv(int id) { return findViewById(id); }

    TextView tv(View view) { return (TextView) view; }

    /**
     * Shows a hidden view as well as casting it, for labels that start invisible in the layout.
     */
    TextView vtv(View view) {
        view.setVisibility(View.VISIBLE);
        return (TextView) view;
    }

    CheckBox chk(int id) { return findViewById(id); }

    Spinner sp(int id) { return findViewById(id); }

    DrawerLayout dl(int id) { return findViewById(id); }

    void sendToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    void log(String msg) { log("LOG", msg); }

    /**
     * String.valueOf logs a null message, such as a null exception message, as the text "null".
     */
    void log(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    /**
     * Finishes this screen after opening cls, so Back does not return here; startActivityFadeNF
     * leaves this screen on the stack.
     */
    void startActivityFade(Class<?> cls) {
        startActivityFadeNF(cls);
        finish();
    }

    void startActivityFadeNF(Class<?> cls) {
        startActivity(new Intent(this, cls));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    void startActivityLeft(Class<?> cls) {
        startActivity(new Intent(this, cls));
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        finish();
    }

    /**
     * Same slide-in as startActivityLeft, but the old screen fades out instead of sliding right.
     */
    void startActivityRight(Class<?> cls) {
        startActivity(new Intent(this, cls));
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        finish();
    }

    void whatsAppShare(String msg) {
        // Opens a WhatsApp chat with the stored comp_whatsapp number prefixed by 91; Uri.encode
        // keeps spaces and & in the message from breaking the query.
        gotoUrl("https://wa.me/91" + getShared("comp_whatsapp") + "?text=" + Uri.encode(msg));
    }

    void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", text));
        sendToast("Copied Succesfully");
    }

    void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    void gotoUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    String genDate(String format) {
        // Formats the current moment in the default time zone; for example "HH:mm:ss" gives the
        // wall-clock time.
        return new SimpleDateFormat(format).format(new Date());
    }

    String ch0(String s) {
        // Pads a one-character value with a leading zero: "5" gives "05", while "12" stays as it
        // is.
        return s.length() < 2 ? "0" + s : s;
    }

    /** Re-formats a date or time, or gives it back as it is when it does not parse. */
    String reformat(String value, String from, String to) {
        // Any parse failure, including text that does not match from, lands in the catch. For
        // example intime("13:05:00") gives "01:05 PM" in an English locale, while "abc" comes back
        // unchanged.
        try {
            return new SimpleDateFormat(to).format(new SimpleDateFormat(from).parse(value));
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Server dates use yyyy-MM-dd and are shown as dd/MM/yyyy; outdate turns shown dates back
     * before they are sent.
     */
    String indate(String date) { return reformat(date, "yyyy-MM-dd", "dd/MM/yyyy"); }

    String outdate(String date) { return reformat(date, "dd/MM/yyyy", "yyyy-MM-dd"); }

    String intime(String time) { return reformat(time, "HH:mm:ss", "hh:mm a"); }

    /**
     * The picker opens on today. Its month is zero-based, as Calendar.set expects, so no
     * adjustment is needed before the chosen day is written into editText in the given format.
     */
    void date_dialog(EditText editText, String format) {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, (view, year, month, day) -> {
            calendar.set(year, month, day);
            editText.setText(new SimpleDateFormat(format).format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** The HTML of a buy row's status: "0" pending, "1" approved, "2" rejected. */
    String tr_status(String status) {
        // Any value other than "1" or "2" falls through to Pending.
        switch (status) {
            case "1": return "<font color=#3CB371>Approved</font>";
            case "2": return "<font color=#FF0000>Rejected</font>";
            default: return "<font color=#FFA500>Pending</font>";
        }
    }

    /**
     * Static so that any Context can post, not only a screen.
     */
    static void Send_Notification(Context context, String title, String body, Bitmap largeIcon) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating the "teer" channel again on later calls
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel("teer", "Updates", NotificationManager.IMPORTANCE_DEFAULT));
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "teer")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setContentText(body)
                .setLargeIcon(largeIcon).setAutoCancel(true);
        // The current time cut to an int serves as the id, so notifications posted at different
        // moments do not replace one another.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    void Volley_DELETEBID(String ids) {
        // ids goes into parameter b without encoding, so one id or several already joined can be
        // passed; only the password is URL-encoded.
        String url = getShared(SERVER_URL) + "deleteBid.php?a=" + getShared("userID") + "&b=" + ids + "&a_p=" + Uri.encode(getShared("password"));
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject object = new JSONObject(new JSONTokener(response));
                // A status of "true" means success; any other status carries the message to show.
                if (object.getString("status").equals("true")) {
                    // The server returns the balance after the deletion, and it is stored before
                    // the screen restarts.
                    putShared("Balance", object.getString("balance"));
                    sendToast("Deleted Succesfully");
                    // Restarting the same screen class reloads its list and balance from scratch.
                    startActivityFade(getClass());
                } else {
                    sendToast(object.getString("status"));
                }
            } catch (Exception e) {
                // A malformed answer is only logged, and the user sees nothing.
                log(e.getMessage());
            }
        }, error -> sendToast("Network Error, Please Try Again"));
        mRequestQueue.add(request);
    }

    List<BannersModel> stringToBannersModel(String json) {
        // The anonymous TypeToken subclass keeps the generic type List<BannersModel> for Gson,
        // which List.class would lose. The JSON array of image and link objects stored under
        // "banners" therefore becomes a list of BannersModel.
        return new Gson().fromJson(json, new TypeToken<List<BannersModel>>() { }.getType());
    }
}
