/*
 * Holds chat helpers: a static dialog that lets the user change the display name, and a task that
 * posts a chat message to the server. The name dialog writes Functions.User_Name and saves it
 * under user_name. The send task posts that name with the device and app fields from Functions,
 * then updates ChatMain's progress bar and sent icon on the UI thread. Both depend on static state
 * in Functions and ChatMain being set up first.
 */
package com.oblania.sw.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.view.View;

import github.ankushsachdeva.emojicon.EmojiconEditText;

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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class class_col extends Activity{
	
	// base : قاعدة
	public static String getRecString(int recid){
		// Needs Functions.mResources to be set first, because this method is static and has no
		// context of its own.
		return(Functions.mResources.getString(recid));
	}	

	// تغيير الأسم
	public static void Change_User_Name_dlg(final Context context){
		
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(getRecString(R.string.lang_User_Name));
		alert.setMessage(getRecString(R.string.lang_enter_name) + ":");

		// Set an EditText view to get user input 
		final EmojiconEditText input = new EmojiconEditText(context);
		input.setEmojiconSize(32);
		input.setTextSize(22);
		InputFilter[] fArray = new InputFilter[1];
		// Caps typed input at ChatMain.maxUserName characters.
		fArray[0] = new InputFilter.LengthFilter(ChatMain.maxUserName);
		input.setFilters(fArray);
		// Prefills only a name the user chose. When User_Name equals User_Name_android, ignoring
		// case, the field starts empty.
		if (!Functions.User_Name_android.equalsIgnoreCase(Functions.User_Name))  {
			input.setText(Functions.User_Name);
		}
		input.selectAll();



		alert.setView(input);

		alert.setPositiveButton(getRecString(R.string.lang_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Trims the text and strips line breaks, so "  ab\n" is saved as "ab"; an empty
				// result is saved as well.
				Functions.User_Name = input.getText().toString().trim().replaceAll( "[\n\r]", "" );
				Functions.setINIValue_string("user_name", Functions.User_Name, context);
				Functions.showmessage(getRecString(R.string.lang_user_name_changed)+ ": " +Functions.User_Name,context);
			}
		});

		alert.setNegativeButton(getRecString(R.string.lang_Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		alert.show();
	}
	
	// إرسال الرسالة إلى الخادم
	// تنفيذ الأمر
	class SendMessageToServer extends AsyncTask<String, Integer, Double> {
		boolean failed = false;

		@Override
		protected Double doInBackground(String... params) {
			postData(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Double result) {
			// hide progress BAR
			ChatMain.pb.setVisibility(View.GONE);
			// On failure the sent icon and its animation are skipped; the progress bar is hidden
			// in both cases.
			if (failed) {
				Functions.showmessage(getResources().getString(R.string.lang_CanNot_Connect), class_col.this);
				return;
			}
			ChatMain.img_msgsent.setVisibility(View.VISIBLE);
			// start animation for msgsent
			ChatMain.img_msgsent.startAnimation(ChatMain.img_sent_ani);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			ChatMain.pb.setProgress(progress[0]);
		}

		// إرسال وإستقبال البيانات للخادم
		public void postData(String elMSG) {

			HttpParams params = new BasicHttpParams();
			// Waits up to 15 s to connect and 9 s for data; a timeout throws an IOException, which
			// marks the task as failed.
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 9000);

			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient(params);
			HttpPost httppost = new HttpPost(Functions.sChate_process_php);

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("req", "addmsg"));
				nameValuePairs.add(new BasicNameValuePair("app_id", Functions.app_id));
				nameValuePairs.add(new BasicNameValuePair("android_id", Functions.android_id));
				nameValuePairs.add(new BasicNameValuePair("msg", elMSG));
				// Sends the current display name with each message, so a name change applies to
				// later sends.
				nameValuePairs.add(new BasicNameValuePair("send_by", Functions.User_Name));

				nameValuePairs.add(new BasicNameValuePair("uid", Functions.uid));
				nameValuePairs.add(new BasicNameValuePair("prog_id", Functions.prog_id));
				nameValuePairs.add(new BasicNameValuePair("is_device_rooted", Functions.is_device_rooted));
				nameValuePairs.add(new BasicNameValuePair("android_id_changed", Functions.android_id_changed));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				// Execute HTTP Post Request
				httpclient.execute(httppost);

			} catch (ClientProtocolException e) {
				failed = true;
			} catch (IOException e) {
				failed = true;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
	
}
