/*
 * Shows and edits the profile and bank fields cached in shared prefs, then sends them to
 * updateBank.php. Both submit buttons call the same submitdetails, which saves every field locally
 * and into instance fields before Volley_BankDetails builds the request from them, so that order
 * must hold. The previous password is captured first and sent as a_p alongside the new one.
 */
package com.prirara.teer;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Account_Profile extends App_Helper {
	/**
	 * Ten fields in fixed order, each matching the prefs key loaded into it in onCreate.
	 */
	EditText col0 , col1 , col2 , col3 , col4 , col5 , col6 , col7 , col8 , col9;
	String name,username,phone,password,accno,accholder,bankname,ifsc,upi,gpay,oldpassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);
		findViewById(R.id.back).setOnClickListener(View->goback());
		
		col0=findViewById(R.id.col0); col0.setText(getShared("Name"));
		col1=findViewById(R.id.col1); col1.setText(getShared("Username"));
		col2=findViewById(R.id.col2); col2.setText(getShared("Phone"));
		col3=findViewById(R.id.col3); col3.setText(getShared("password"));
		col4=findViewById(R.id.col4); col4.setText(getShared("accno"));
		col5=findViewById(R.id.col5); col5.setText(getShared("accholder"));
		col6=findViewById(R.id.col6); col6.setText(getShared("bankname"));
		col7=findViewById(R.id.col7); col7.setText(getShared("ifsc"));
		col8=findViewById(R.id.col8); col8.setText(getShared("upi"));
		col9=findViewById(R.id.col9); col9.setText(getShared("gpay"));
		findViewById(R.id.submit1).setOnClickListener(View->{sendToast("Updating Profile...");submitdetails();});
		findViewById(R.id.submit2).setOnClickListener(View->{sendToast("Updating Bank Details...");submitdetails();});
	}
	void submitdetails() {
		// Must be read before the next lines overwrite "password"; afterwards prefs hold only the
		// new value.
		oldpassword=getShared("password");
		// Prefs are updated before the server replies, so a failed request still leaves the edited
		// values stored on the device.
		putShared("Name",name=col0.getText().toString());
		putShared("Username",username=col1.getText().toString());
		putShared("Phone",phone= col2.getText().toString());
		putShared("password",password= col3.getText().toString());
		putShared("accno",accno=col4.getText().toString());
		putShared("accholder",accholder= col5.getText().toString());
		putShared("bankname",bankname= col6.getText().toString());
		putShared("ifsc",ifsc= col7.getText().toString());
		putShared("upi",upi= col8.getText().toString());
		putShared("gpay",gpay= col9.getText().toString());
		Volley_BankDetails();
	}
	void Volley_BankDetails(){
			// userID is appended as it is, while every other value passes through Uri.encode.
			final String URLs=getShared(SERVER_URL)+"updateBank.php?a="+getShared("userID")+"&ab="+Uri.encode(name)+"&bb="+Uri.encode(username)+"&b="+Uri.encode(phone)+"&h="+Uri.encode(password)+"&c="+Uri.encode(accno)+"&d="+Uri.encode(accholder)+"&e="+Uri.encode(bankname)+"&f="+Uri.encode(ifsc)+"&g="+Uri.encode(upi)+"&i="+Uri.encode(gpay)+"&a_p="+Uri.encode(oldpassword);
			StringRequest stringRequest = new StringRequest(Request.Method.GET,URLs, response -> {
				try {
					JSONObject  jsonObject = new JSONObject( new JSONTokener(response));
					String status=	jsonObject.get("status").toString();
					// Only "true" navigates home; any other status text is shown as a toast, and
					// parse errors are only logged.
					if(status.equals("true")) {
						goback();
						sendToast("Details Confirmed Succesfully");
					}
					else {sendToast(jsonObject.get("status").toString());}
				}catch (Throwable f){	Log.e("ERROR",f.toString());}     						
			}, error -> sendToast("Network Error, Please Try Again"));
			mRequestQueue.add(stringRequest);
	}
	void goback() {
		// The back button and the back key both return to the home screen with a fade.
		startActivityFade(App_Home.class);
	}
	@Override
	public void onBackPressed() {
		goback();
	}
}
