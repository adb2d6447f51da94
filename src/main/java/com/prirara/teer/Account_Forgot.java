/*
 * Recovers a saved account password by phone number. Volley_Find looks the number up on the
 * server, parks the returned password and phone in shared prefs under temporary keys, then calls
 * sendOTP. sendOTP makes a six-digit code on the device, stores it and sends it through
 * SendOTP.php. verifyCode compares the typed code with the stored one, and on a match moves the
 * parked values to the real "password" and "Phone" keys and shows the password. A one-second
 * handler loop drives the resend countdown, which starts only once sentotp is set.
 */
package com.prirara.teer;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.security.SecureRandom;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Account_Forgot extends App_Helper {
	/**
	 * Seconds left before resend is allowed; it counts down only after sentotp is set, and 0 is
	 * the state in which the resend label accepts clicks.
	 */
	int timeout=60;
	boolean sentotp=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		findViewById(R.id.back).setOnClickListener(view->goback());
		
		edt(R.id.number).setText(getShared("Phone"));
		// run() reschedules itself before doing any work, so the tick keeps firing every second;
		// from 60 the label reads 59, 58 … 0 and then "Resend OTP".
		timers.postDelayed(new Runnable(){
				public void run() {
					timers.postDelayed(this, 1000);
					if(sentotp) {
						if( timeout>0) {
							timeout--;
							tv(R.id.resend).setText(timeout+"");
						}else {
							timeout=0;
							tv(R.id.resend).setText("Resend OTP");
						}
						
					}
		  }
		}, 1000);
		findViewById(R.id.sendotp).setOnClickListener(View->{
				// Only input of exactly ten characters goes on to the server lookup; no code is
				// generated until that lookup reports "true".
				if(edt(R.id.number).getText().toString().length()==10) {		
					sendToast("Finding...");
					Volley_Find(edt(R.id.number).getText().toString());
				}else
					sendToast("Invalid Number");
			});
		tv(R.id.resend).setOnClickListener(View->{
				// Resend works only once the countdown has reached zero, then replays the send
				// button; the whole lookup runs again and sendOTP sets timeout back to 60.
				if(timeout==0) {
					timeout+=60;
					sendToast("Resending OTP...");
					findViewById(R.id.sendotp).performClick();
				}
			});
		findViewById(R.id.verify).setOnClickListener(View->{
			String OTP=edt(R.id.otp).getText().toString();
			// Only the length is checked here; the actual match against the stored code happens in
			// verifyCode.
			if(OTP.length()==6) {
				verifyCode(OTP);
			}else
				sendToast("Enter 6 Digit Code");
		});	
	}
	void sendOTP() {
		timeout=60;
		sentotp=true;
		// nextInt(999999) gives 0 to 999998, zero-padded to six digits, so 42 becomes "000042"; it
		// is stored before the request so verifyCode can compare even if sending fails.
		String code=String.format("%06d", new SecureRandom().nextInt(999999));
		putShared("OTP", code);
		String URLs=getShared(SERVER_URL)+"SendOTP.php?a="+edt(R.id.number).getText().toString()+"&b="+code;
		StringRequest stringRequest = new StringRequest( Request.Method.GET,URLs, response -> {
				try {
					sendToast("OTP Sent Succesfully");
				}catch (Exception e) { }
			}, error -> sendToast("Network Error, Please Try Again"));
	 	mRequestQueue.add(stringRequest);
	}
	void verifyCode(String code) {
		try {
			// Any exception during the check lands in the catch, which sends the screen back to
			// the phone-entry part.
			String OTP=getShared("OTP");
			if(OTP.equals(code)) {
				// Promotes the values Volley_Find parked under the T-prefixed keys, so the login
				// screen pre-fills them.
				putShared("password", getShared("Tpassword"));
				putShared("Phone", getShared("TPhone"));
				findViewById(R.id.verifypart).setVisibility(View.GONE);
				findViewById(R.id.passwordpart).setVisibility(View.VISIBLE);
				tv(R.id.heading).setText("Your password is");
				tv(R.id.password).setText(getShared("password"));
				findViewById(R.id.copy).setOnClickListener(view->copyText(getShared("password")));
			}else {
				sendToast("Invalid OTP");
			}
		}catch (Exception e) {				
			log(e.getMessage());
			tv(R.id.heading).setText("Enter Registered Phone Number");
			findViewById(R.id.verifypart).setVisibility(View.GONE);
			findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
			sendToast(e.getMessage());
		}
	}
	void Volley_Find(final String phone) {
		String URLs=getShared(SERVER_URL)+"findUser.php?a="+phone;
	    StringRequest sr = new StringRequest(Request.Method.GET,URLs, response -> {
			try {
				JSONObject user = new JSONObject(new JSONTokener(response));                    
				String status= user.get("status").toString();
				// Status is compared as the text "true"; any other status text is shown as a
				// toast, and JSON errors are only logged.
				if(status.equals("true")) {
					sendToast("Sending OTP...");
					findViewById(R.id.sendpart).setVisibility(View.GONE);
					findViewById(R.id.verifypart).setVisibility(View.VISIBLE);
					tv(R.id.heading).setText("Enter code received on "+edt(R.id.number).getText().toString());
					// Kept under separate keys so the real "password" and "Phone" entries stay
					// unchanged until the code is verified.
					putShared("Tpassword", user.get("Password").toString());
					putShared("TPhone", user.get("PhoneNo").toString());
					sendOTP();
				}else {
					sendToast(status);
				}
			}catch (Exception e) {
				Log.e("VOLLEY_HOME", "Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
			}
		}, error -> {sendToast("Network Error, Please Try Again");} );
	    mRequestQueue.add(sr);
	}
	void goback() {
		// The back button and the back key both return to the login screen with a left transition.
		startActivityLeft(Account_Login_Register.class);
	}
	@Override
	public void onBackPressed() {
		goback();
	}
}
