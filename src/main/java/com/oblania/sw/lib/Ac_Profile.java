/*
 * Shows a profile form with text fields and two spinners, a close icon that asks for confirmation,
 * and a save icon that sends data to the chat server. Saving shows a progress dialog and runs
 * UpdateUserProfile, which posts the name field's text as a form-encoded request on a background
 * thread. Back on the UI thread, it closes the dialog and shows a success or failure toast. The
 * device's Android ID and Functions.app_id are read once in onCreate and sent with each post.
 */
package com.oblania.sw.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Ac_Profile extends Activity {
	EditText ed_name, ed_age, ed_ht, ed_wt, ed_work, ed_About, ed_tel, ed_email;
	Spinner ed_sex, ed_From;
	String android_id, app_id;
	final Context context = this;
	ImageView ivCloseProfile, ivSaveProfile;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cl_profile);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_age = (EditText) findViewById(R.id.ed_age);
		ed_ht = (EditText) findViewById(R.id.ed_ht);
		ed_wt = (EditText) findViewById(R.id.ed_wt);
		ed_work = (EditText) findViewById(R.id.ed_work);
		ed_About = (EditText) findViewById(R.id.ed_About);
		ed_tel = (EditText) findViewById(R.id.ed_tel);
		ed_email = (EditText) findViewById(R.id.ed_email);
		ed_sex = (Spinner) findViewById(R.id.ed_sex);
		ed_From = (Spinner) findViewById(R.id.ed_From);
		// Read once here; postData runs on another thread but only reads this field.
		android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		app_id = Functions.app_id;

		// Built once and reused for every save. It is not cancelable, so it stays up until
		// onPostExecute dismisses it.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.lang_Loading_data) + "...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);

		// خروج
		ivCloseProfile = (ImageView) findViewById(R.id.ivCloseProfile);
		ivCloseProfile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ShowMessageString();
			}
		});

		// حفظ
		ivSaveProfile = (ImageView) findViewById(R.id.ivSaveProfile);
		
		ivSaveProfile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pDialog.show();
				// Only the name field's text is passed; it arrives as params[0] in doInBackground.
				new UpdateUserProfile().execute(ed_name.getText().toString());

			}
		});

	}

	/**
	 * Asks before closing: Yes finishes the activity, and No closes the dialog with nothing else
	 * done.
	 */
	void ShowMessageString() {
		// setup the alert builder
		AlertDialog.Builder CanCloseDld = new AlertDialog.Builder(context);
		CanCloseDld.setTitle(getResources().getString(R.string.stMSGTypeAlert));
		CanCloseDld.setMessage(getResources().getString(R.string.stCanCloseProfile));
		CanCloseDld.setPositiveButton(getResources().getString(R.string.lang_YES), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		CanCloseDld.setNegativeButton(getResources().getString(R.string.lang_NO), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		// create and show the alert dialog
		CanCloseDld.show();
	}

	private class UpdateUserProfile extends AsyncTask<String, Integer, Double> {
		/**
		 * Set by postData on the background thread and read in onPostExecute, which runs after
		 * doInBackground returns, to choose the toast text.
		 */
		boolean failed = false;

		@Override
		protected Double doInBackground(String... params) {
			// The Double result carries nothing; success or failure is reported through failed
			// instead.
			postData(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Double result) {
			pDialog.dismiss();
			Toast.makeText(getApplicationContext(), getResources().getString(failed ? R.string.lang_CanNot_Connect
					: R.string.lang_msg_sent), Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		/**
		 * Sends req=addmsg with app_id, android_id and the message as a UTF-8 form body to
		 * Functions.sChate_process_php; the response is not read.
		 */
		public void postData(String elMSG) {
			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Functions.sChate_process_php);

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("req", "addmsg"));
				nameValuePairs.add(new BasicNameValuePair("app_id", app_id));
				nameValuePairs.add(new BasicNameValuePair("android_id", android_id));
				nameValuePairs.add(new BasicNameValuePair("msg", elMSG));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				// Execute HTTP Post Request
				httpclient.execute(httppost);

			} catch (ClientProtocolException e) {
				// Any protocol or I/O error only marks the task as failed; the exception is not
				// rethrown.
				failed = true;
			} catch (IOException e) {
				failed = true;
			} finally {
				// Shuts the client's connections down whether or not the post succeeded, since
				// each call creates a new client.
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

}
