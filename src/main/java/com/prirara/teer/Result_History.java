/*
 * Shows past draw results for one game over a chosen date range. onCreate builds the game list
 * from the cached "gamesjson" array, folding FR and SR variants into one base name, and loads it
 * into the spinner. Picking an item or pressing search calls manageHistory, which clears the list
 * and calls Volley_Results. The response rows are grouped by CreateDate into an FR column and a
 * second column, with one passbook row inflated per date.
 */
package com.prirara.teer;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class Result_History extends App_Helper {
	/**
	 * Shared counter: onCreate sets it to the cached games array size, and each response then
	 * overwrites it with the number of response rows.
	 */
	int count;
	/**
	 * Base game names in first-seen order; spinner positions index straight into this array.
	 */
	String[] games_array;

	@Override
	protected void onCreate(Bundle bnd) {
		super.onCreate(bnd);
		setContentView(R.layout.activity_result_history);
		Spinner spin = findViewById(R.id.filter);
		findViewById(R.id.back).setOnClickListener((c) -> goback());
		// Both date fields use dd/MM/yyyy for display; Volley_Results passes them through outdate
		// before sending.
		findViewById(R.id.from).setOnClickListener((c) -> date_dialog(edt(R.id.from), "dd/MM/yyyy"));
		findViewById(R.id.to).setOnClickListener((c) -> date_dialog(edt(R.id.to), "dd/MM/yyyy"));
		findViewById(R.id.search).setOnClickListener((c) -> manageHistory(spin.getSelectedItemPosition()));

		// Optional "from" and "to" extras prefill the date fields after conversion by indate.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			edt(R.id.from).setText(indate(b.getString("from")));
			edt(R.id.to).setText(indate(b.getString("to")));

		}
		// Any selection, including the spinner's initial one once the adapter is set, starts a
		// fresh search.
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				manageHistory(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		String json = getShared("gamesjson", "[]");
		StringBuilder str = new StringBuilder();
		ArrayList<String> checked = new ArrayList<String>();
		JsonParser parser = new JsonParser();
		JsonArray jArray;
		JsonObject jobj;
		jArray = parser.parse(json).getAsJsonArray();
		count = jArray.size();
		// Collect distinct game names with the FR/SR suffixes stripped
		for (int i = 0; i < count; i++) {
			jobj = jArray.get(i).getAsJsonObject();
			// Strips both suffixes but keeps spaces, so names "X FR" and "X SR" both map to "X "
			// and are added once.
			if (!checked.contains(jobj.get("Lottery_Name").getAsString().toUpperCase().replace("SR", "")
					.replace("FR", ""))) {
				checked.add(jobj.get("Lottery_Name").getAsString().toUpperCase().replace("FR", "").replace("SR", ""));
				str.append(jobj.get("Lottery_Name").getAsString().toUpperCase().replace("FR", "").replace("SR", "")
						+ ";");
			}
		}
		// Trailing empty text after the last ";" is dropped by split; with an empty cache the
		// array holds a single empty string.
		games_array = str.toString().split(";");
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item_white, games_array);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);

	}

	void manageHistory(int pos) {
		((LinearLayout) findViewById(R.id.ntcontainer)).removeAllViewsInLayout();
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		tv(R.id.loading).setText("Loading Results");
		findViewById(R.id.ntcontainer).setVisibility(View.GONE);

		Volley_Results(games_array[pos]);
	}

	void Volley_Results(String GameName) {
		// Only the game name and password are URL-encoded; the other values go into the query as
		// they are.
		String url = getShared(SERVER_URL) + "resultslot.php?a=" + getShared("userID") + "&b="
				+ outdate(edt(R.id.from).getText().toString()) + "&c=" + outdate(edt(R.id.to).getText().toString())
				+ "&d=" + Uri.encode(GameName) + "&a_p=" + Uri.encode(getShared("password"));
		StringRequest postRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					log(response);
					tv(R.id.loading).setText("No Results Found");
					// Drop everything after the last comma and close the array
					response = response.substring(0, response.lastIndexOf(",")) + "]";
					JsonParser parser = new JsonParser();
					JsonArray jArray = parser.parse(response).getAsJsonArray();
					count = jArray.size();
					JsonObject jobj;
					// Parallel lists: index i of date_cached lines up with value1 and value2, and
					// "XX" stays where no value arrives.
					ArrayList<String> date_cached = new ArrayList<>();
					ArrayList<String> value1 = new ArrayList<String>();
					ArrayList<String> value2 = new ArrayList<String>();
					try {
						for (int i = 0; i < count; i++) {
							jobj = jArray.get(i).getAsJsonObject();
							if (!date_cached.contains(jobj.get("CreateDate").getAsString())) {
								// GameName is already uppercase from onCreate, so this is a prefix
								// match on the upper-cased row name.
								if (jobj.get("GameName").getAsString().toUpperCase().startsWith(GameName)) {
									date_cached.add(jobj.get("CreateDate").getAsString());
									value1.add("XX");
									value2.add("XX");
								}
							}
						}
					} catch (Exception ex) {
						log("VOLLEY_ERROR", "Error :LINE " + ex.getStackTrace()[0] + " : " + ex.getMessage());
					}
					try {
						for (int i = 0; i < count; i++) {
							jobj = jArray.get(i).getAsJsonObject();
							if (date_cached.contains(jobj.get("CreateDate").getAsString()))
								if (jobj.get("GameName").getAsString().toUpperCase().startsWith(GameName)) {
									// Names containing FR fill the first column and all others the
									// second. A later row for the same date and column overwrites
									// an earlier one.
									if (jobj.get("GameName").getAsString().toUpperCase().contains("FR"))
										value1.set(date_cached.indexOf(jobj.get("CreateDate").getAsString()),
												jobj.get("Value").getAsString());
									else
										value2.set(date_cached.indexOf(jobj.get("CreateDate").getAsString()),
												jobj.get("Value").getAsString());

								}
						}
					} catch (Exception ex) {
						log("VOLLEY_ERROR", "Error :LINE " + ex.getStackTrace()[0] + " : " + ex.getMessage());
					}
					try {
						Typeface tf = Typeface.createFromAsset(getAssets(), "font.ttf");

						LayoutInflater inflater = (LayoutInflater) getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
						LinearLayout list = findViewById(R.id.ntcontainer);
						findViewById(R.id.ntcontainer).setVisibility(View.VISIBLE);
						// Sized by all response rows, which is never fewer than the number of
						// distinct dates, so rows[i] stays in range.
						View rows[] = new View[count];
						for (int i = 0; i < date_cached.size(); i++) {
							rows[i] = inflater.inflate(R.layout.passbook, null);

							TextView tx1 = rows[i].findViewById(R.id.cnt1);
							tx1.setTypeface(tf);
							TextView tx2 = rows[i].findViewById(R.id.cnt2);
							tx2.setTypeface(tf);
							TextView tx3 = rows[i].findViewById(R.id.cnt3);
							tx3.setTypeface(tf);
							tx1.setText(Html.fromHtml(indate(date_cached.get(i))));
							tx2.setText(Html.fromHtml(value1.get(i)));
							tx3.setText(Html.fromHtml(value2.get(i)));
							list.addView(rows[i]);
							tv(R.id.loading).setVisibility(View.GONE);
						}
					} catch (Exception ex) {
						log("VOLLEY_ERROR", "Error :LINE " + ex.getStackTrace()[0] + " : " + ex.getMessage());
					}
				} catch (Exception ex) {
					log("VOLLEY_ERROR", "Error :LINE " + ex.getStackTrace()[0] + " : " + ex.getMessage());
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the loading text keeps saying "Loading Results" and the list stays
				// hidden.
				sendToast("Network Error, Please Try Again");
			}
		});
		mRequestQueue.add(postRequest);
	}

	void goback() {
		// Shared by the on-screen back button and the system back key.
		startActivityFade(App_Home.class);
	}

	@Override
	public void onBackPressed() {
		goback();
	}

}
