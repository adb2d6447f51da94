/*
 * Runs login and registration in one activity by swapping layouts. loginPart and registerPart each
 * call setContentView and rebind their listeners, and loginvisible records which one is showing so
 * the back key either exits or returns to login. Login sends a Volley request to Login.php; on
 * "true" it saves the user fields to prefs, sets Logged and starts the splash screen. Registration
 * validates input into the instance fields, then a worker thread sends an OkHttp request to
 * Register.php; on success it stores phone and password and chains into Volley_Login. The FCM
 * token is fetched once at creation and saved to prefs.
 */
package com.prirara.teer;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Account_Login_Register extends App_Helper {
	/**
	 * Recreated by each part with its own message; both flows dismiss it in their callbacks, and
	 * onPause dismisses it too.
	 */
	ProgressDialog progressDialog;
	boolean loginvisible=true;
	/**
	 * Set by the register click handler before the worker thread starts; the job reads them later
	 * on that thread, so they must be filled first.
	 */
	String fullName, password, confirmPassword, phone, referralCode,username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						// A failed token fetch leaves any previously saved token in place.
						if (!task.isSuccessful()) {
							return;
						}
						putShared("user_fcm_token",task.getResult());
					}
				});
		loginPart();
	}
	void loginPart(){
		loginvisible=true;
		setContentView(R.layout.activity_login);
		// Pre-filled from prefs, which registration, the forgot flow and a successful login all
		// write.
		edt(R.id.col1).setText(getShared("Phone"));
		edt(R.id.col2).setText(getShared("password"));
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Validating...");
		progressDialog.setCancelable(true);
		findViewById(R.id.register).setOnClickListener(view -> registerPart());
		findViewById(R.id.forgot).setOnClickListener(view->startActivityRight(Account_Forgot.class));
		findViewById(R.id.wup).setOnClickListener(View->whatsAppShare("Help me in login"));
		findViewById(R.id.login).setOnClickListener( view -> {
			try {
				String phone= edt(R.id.col1).getText().toString();
				String password= edt(R.id.col2).getText().toString();
				// Rejects only empty input or input with '@' or a space; any length passes here,
				// unlike registration's ten-character rule.
				if (phone.isEmpty() || phone.contains("@") || phone.contains(" ")) {
					edt(R.id.col1).setError("Please Enter Phone");edt(R.id.col1).requestFocus();return;
				}else if(password.isEmpty()){
					edt(R.id.col2).setError("Please Enter Password");edt(R.id.col2).requestFocus();return;
				}
				// The dialog is dismissed in Volley_Login's response and error handlers.
				progressDialog.show();
				Volley_Login(phone,password);
			}catch (Exception e) { Log.e("ERROR",e.toString());}
		});
	}
	void registerPart(){
		loginvisible=false;
		setContentView(R.layout.activity_register);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Creating Account...");
		progressDialog.setCancelable(true);
		findViewById(R.id.login).setOnClickListener(view->loginPart());
		findViewById(R.id.cnt2).setOnClickListener(view->startActivityFadeNF(App_Privacy.class));
		findViewById(R.id.wup).setOnClickListener(View->whatsAppShare("Help me in login"));
		findViewById(R.id.back).setOnClickListener(view->loginPart());
		// Runs off the UI thread. OkHttp's enqueue is asynchronous, so each callback posts back
		// with runOnUiThread before touching views or the dialog.
		Runnable job = () -> {
			try {
				OkHttpClient client = new OkHttpClient();
				// Every value is passed through Uri.encode; confirmPassword is sent, which by this
				// point equals password because validation checked it.
				String URLs=getShared(SERVER_URL)+"Register.php?a="+Uri.encode(fullName)+"&b="+Uri.encode(phone)+"&c="+Uri.encode(username)+"&d="+Uri.encode(confirmPassword)+"&e="+Uri.encode(referralCode);
				client.newCall(new Request.Builder().url(URLs).build()).enqueue(new Callback() {		
				@Override
				public void onFailure(Call call, IOException e) {Log.e("ERROR",e.getMessage()); runOnUiThread(() -> {progressDialog.dismiss(); sendToast("Network Error, Please Try Again");});}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
			if (response.isSuccessful()) {
				String jsonString = response.body().string();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							progressDialog.dismiss();
							Log.e("JSON",jsonString);
							JSONObject jsonObj = new JSONObject(new JSONTokener(jsonString)); // convert String to JSON Object
							String status=jsonObj.get("status").toString();
							if(status.equals("true")){
								// Stores what the user typed; the chained Volley_Login then
								// overwrites these keys with the server's values on success.
								App_Helper.putShared("Phone",phone);
								App_Helper.putShared("password",password);
								sendToast("Account Created Succesfully");
								App_Helper.Send_Notification(getApplicationContext(),"Hello "+fullName+",","You have successfully registered to Arrow Play",null);
								Volley_Login(phone,password);
							}else {
								sendToast(jsonObj.get("status").toString());
					}
				   }catch (Exception e) {Log.e("ERROR","LINE "+e.getStackTrace()[0]+" : "+e.getMessage()); }
			        }
		            });
	               } else onFailure(call, new IOException(response.message()));
		          }
		        });	
		    }catch (Throwable e) { Log.e("ERROR", e.toString()); }
		};
		findViewById(R.id.register).setOnClickListener(view -> {
			try {
				fullName = edt(R.id.col1).getText().toString();
				username = edt(R.id.col2).getText().toString();
				phone = edt(R.id.col3).getText().toString();
				password= edt(R.id.col4).getText().toString();
				confirmPassword = edt(R.id.col5).getText().toString();
				// The default code is kept unless the field holds exactly ten characters; for
				// example, a five-character entry is ignored and the default is sent.
				referralCode = "555555";
				if (edt(R.id.col6).getText().toString().length() == 10) {referralCode = edt(R.id.col6).getText().toString();}
				if (fullName.isEmpty()) {edt(R.id.col1).setError("Please Enter Valid Name");edt(R.id.col1).requestFocus();return;
				}else if (username.isEmpty() || username.contains("@") || username.contains(" ")) {edt(R.id.col2).setError("Please Enter Valid Username");edt(R.id.col2).requestFocus();return;
				}else if (phone.length() != 10) { edt(R.id.col3).setError("Please Enter Valid Phone Number");edt(R.id.col3).requestFocus();return;
				}else if (password.length() <= 5) {edt(R.id.col4).setError("Please Enter Strong Password");edt(R.id.col4).requestFocus();return;
				}else if (!confirmPassword.equals(password)) {edt(R.id.col5).setError("Passwords Do Not Match");edt(R.id.col5).requestFocus();return;
				}else if (referralCode.length() <6) {noreferral();return;
				}else if (!chk(R.id.checkBox).isChecked()) {sendToast("Please read and accept our terms and privacy policy");return;
				}else if (phone.equals(referralCode)) { edt(R.id.col6).requestFocus();edt(R.id.col6).setError("Referral Cannot Be Yourself");return;
				}else {
				progressDialog.show(); Thread worker = new Thread(job); try {worker.start(); }catch (Exception e) {worker.run();} // worker.run(); needs to be called if any exception occurs in worker.start();
				}
			}catch (Exception e){Log.e("ERROR",e.getMessage());}
		});
	}
	void Volley_Login(final String phone, final String password) {
		String URLs=getShared(SERVER_URL)+"Login.php?a="+Uri.encode(phone)+"&b="+Uri.encode(password);
		StringRequest sr = new StringRequest(com.android.volley.Request.Method.GET,URLs, response -> {
			try {
				progressDialog.dismiss();
				JSONObject object = new JSONObject(new JSONTokener(response));
				// getString throws if a key is missing; the catch only logs, and the dialog was
				// already dismissed at the top of the handler.
				if(object.getString("status").equals("true")) {
					putShared("userID",object.getString("User_id"));
					putShared("Username",object.getString("User_Name"));
					putShared("password",object.getString("Password"));
					putShared("Phone",object.getString("PhoneNo"));
					putShared("ownrefcode",object.getString("ownrefcode"));
					putShared("Name",object.getString("Name"));
					sendToast("Welcome Back, "+object.getString("User_Name"));
					putShared("Logged","true");
					startActivityFade(App_Splash.class);
				}else {
					sendToast(object.getString("status"));
				}
			}catch (Exception e) {
				Log.e("VOLLEY_HOME", "Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
			}	
		}, error -> {progressDialog.dismiss(); sendToast("Network Error, Please Try Again");});
		mRequestQueue.add(sr);
	}
	/**
	 * "Enter" fills the referral field with the default code; "Cancel" only closes the dialog.
	 */
	void noreferral() {
		new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog)
				.setTitle("Referral Code")
				.setMessage("If you dont have referral code, You can enter admin referral code : 555555")
				.setCancelable(true)
				.setPositiveButton("Cancel", (di, i) -> {
				}).setNegativeButton("Enter", (di, i) -> {edt(R.id.col6).setText("555555");})
				.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing on pause keeps the dialog from staying up after the activity leaves the
		// screen.
		progressDialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		// From login, finishAffinity closes this task's activities; from register, back returns to
		// the login layout instead.
		if(loginvisible)
		finishAffinity();
		else loginPart();
	}
}
