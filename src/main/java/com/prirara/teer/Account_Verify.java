/*
 * Verifies a phone number by one-time code. Send OTP swaps the send panel for the verify panel,
 * makes a six-digit code, saves it under OTP and asks the server to deliver it. A once-a-second
 * task on timers then counts timeout down and finally offers resend and a contact link. Verify
 * checks the typed code against the saved one, then asks the server to record the number. A true
 * status saves the phone and opens the splash screen a second later.
 */
package com.prirara.teer;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.security.SecureRandom;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Account_Verify extends App_Helper
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifyphone);
		
		// show the stored phone number
		edt(R.id.number).setText(getShared("Phone"));

		findViewById(R.id.back).setOnClickListener(v -> startActivityLeft(Account_Login_Register.class));

		// resend countdown, ticking every second once an OTP was sent
		final int delay=1000; //milliseconds
		timers.postDelayed(new Runnable()
		{
			public void run(){
				// Reposting first keeps the tick going every second whichever branch runs below.
				timers.postDelayed(this, delay);
				// Nothing counts down before the first send; sendOTP replaces the starting 20 with
				// 60.
				if(sentotp)
				if(timeout>0){
					timeout--;
					tv(R.id.resend).setText(timeout+"");
				}else{
					timeout=0;
					tv(R.id.resend).setText("Resend OTP");
					findViewById(R.id.contactus).setVisibility(View.VISIBLE);
				}
			}
		}, 1000);

		findViewById(R.id.sendotp).setOnClickListener(v->{
			if(edt(R.id.number).getText().toString().length()==10)
			{
				sendToast("Sending OTP...");
				findViewById(R.id.sendpart).setVisibility(View.GONE);
				findViewById(R.id.verifypart).setVisibility(View.VISIBLE);
				tv(R.id.info).setText("Enter code received on " + edt(R.id.number).getText().toString());
				sendOTP();
			}else{
				sendToast("Invalid Number");
			}
		});

		// Resend otp
		tv(R.id.resend).setOnClickListener(v->{
			// Resend works only once the countdown reaches zero. It reuses the send button's
			// length check and flow, which sets timeout back to 60.
			if(timeout==0) {
				sendToast("Resending OTP...");
				findViewById(R.id.sendotp).performClick();
			}
		});

		// Verify Otp
		findViewById(R.id.verify).setOnClickListener(v->{
			String code = edt(R.id.otp).getText().toString();
			if(code.length()==6)
				verifyCode(code);
			else
				sendToast("Enter 6 Digit Code");
		});

		findViewById(R.id.contactus).setOnClickListener(v->whatsAppShare("Hi, I am having trouble in verifying phone."));
	}

	int timeout=20;
	boolean sentotp = false;
	
	// send otp
	void sendOTP()
	{
		timeout=60;
		sentotp = true;
		// The code is zero-padded to six digits, so 4821 becomes 004821 and passes the verify
		// button's six-character check.
		String otp = String.format("%06d", new SecureRandom().nextInt(999999));
		putShared("OTP",otp);

		String urlget = getShared(SERVER_URL) + "SendOTP.php?a="+edt(R.id.number).getText().toString()+"&b="+otp;
		StringRequest request = new StringRequest(Request.Method.GET, urlget, response -> {
			try {
				sendToast("OTP Sent Succesfully");
			} catch (Exception e) {
			}
		},error -> sendToast("Network Error, Please Try Again"));
		mRequestQueue.add(request);
	}
	
	// verify otp
	void verifyCode(final String code)
	{
		try {
			// The typed code is checked against the saved copy, not by the server. Any exception
			// here returns the user to the send panel with its message.
			if (getShared("OTP").equals(code)) {
				sendToast("Verifying...");
				verifyphone();
			} else {
				sendToast("Invalid OTP");
			}
		} catch (Exception e){
			log(e.getMessage());
			tv(R.id.heading).setText("Enter Registered Phone Number");
			findViewById(R.id.verifypart).setVisibility(View.GONE);
			findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
			sendToast(e.getMessage());
		}
	}

	void verifyphone()
	{
		// The saved OTP goes back with the number and userID.
		String url = getShared(SERVER_URL)+"verifyphone.php?a="+edt(R.id.number).getText().toString()+"&b="+getShared("userID")+"&c="+getShared("OTP");
		StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
			try
			{
				JSONObject loginObject = new JSONObject(new JSONTokener(response));
				// Status is compared as text. Other values, or a response that is not JSON, are
				// ignored silently.
				if (loginObject.get("status").toString().equals("true")) {
					putShared("Phone", edt(R.id.number).getText().toString());
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							startActivityFade(App_Splash.class);
						}
					}, 1000);
				}
				else if(loginObject.get("status").toString().equals("Number exists, Please enter another number"))
				{
					// The server's status text is shown as is, and both panels and button labels
					// are reset for a new number.
					sendToast(loginObject.get("status").toString());
					findViewById(R.id.verifypart).setVisibility(View.GONE);
					findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
					tv(R.id.sendotp).setText("Send OTP");
					tv(R.id.verify).setText("Verify");
					edt(R.id.col1).setText("");
					findViewById(R.id.verifypart).setVisibility(View.GONE);
					findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
				}
			} catch (Exception e)
			{
			}
		},error -> sendToast("Network Error, Please Try Again"));
		mRequestQueue.add(request);
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the login/register screen is also started with the left
		// transition.
		super.onBackPressed();
		startActivityLeft(Account_Login_Register.class);
	}
}
