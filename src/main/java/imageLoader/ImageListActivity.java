/*
 * Shows the list of chat rooms fetched from a server, keeps it refreshed on a timer, and lets
 * admins edit a room's titles, description and icon. Startup runs a chain of background tasks:
 * get_prog_info resolves the program id and server endpoint, then Check_Is_Device_Rooted asks the
 * server for the device's status. When it answers "-", the device is registered first; only then
 * is the timer enabled and JSONParse fills the room lists. Afterwards each tick runs updateOnline,
 * which refills the same lists in place. Settings and ids live in static Functions fields shared
 * with other screens, while room data lives in parallel ArrayLists that must stay aligned by index
 * because adapters and click handlers read them by list position.
 */
package imageLoader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.oblania.sw.lib.ChatMain;
import com.oblania.sw.lib.Functions;
import com.oblania.sw.lib.JSONParser;
import com.oblania.sw.lib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageListActivity extends AbsListViewBaseActivity {

	/**
	 * Formatted point totals last read from the server; JSONParse stores the bare grouped numbers,
	 * while updateOnline prefixes a localized label.
	 */
	String Points_Gold, Points_Silver;
	LinearLayout ac_image_pointsLayer;
	TextView tv_Points_gold, tv_Points_silver, tv_server_load;

	// ============ get icon
	JSONArray iconsJSON = null;
	/**
	 * icon_links and icon_ids are filled together by get_icon_from_JSON, so index i in one matches
	 * index i in the other; ImageAdapter reads only icon_links.
	 */
	ArrayList<String> icon_links = new ArrayList<String>();
	ArrayList<String> icon_ids = new ArrayList<String>();

	final Context context = this;
	/**
	 * Starts true, is set true by each fetch's onPreExecute and false at the end of its
	 * onPostExecute; the timer skips ticks while it is true.
	 */
	boolean isParsing = true;
	/**
	 * prog_info holds the array returned by get_prog_info, of which only the first element is
	 * read.
	 */
	JSONArray chatroomsJSON = null, prog_info = null;

	private AdView mAdView;

	TextView lbl;
	ProgressBar pb;
	/**
	 * Counts timer ticks skipped while a fetch is still running; after two skipped ticks the timer
	 * starts a new fetch anyway.
	 */
	int getJSONTry = 0;
	/**
	 * Stays false until the device check chain finishes, so timer ticks before then do nothing.
	 */
	boolean enableTimer = false;
	Timer timer;
	/**
	 * False means the room list has not been loaded for the current program, so the timer calls
	 * JSONParse or get_prog_info; true switches the timer to updateOnline.
	 */
	boolean isLoaded = false;
	boolean isViewSET = false;

	/**
	 * One adapter instance; JSONParse attaches it and updateOnline only notifies it, because both
	 * refill the same lists it reads.
	 */
	ItemAdapter ia = new ItemAdapter();

	/**
	 * Shared image options: onCreate builds rounded ones for the room list, and
	 * Show_dialog_select_room_icon replaces them with RGB_565 ones for the grid.
	 */
	DisplayImageOptions options;

	/**
	 * onlines holds each room's online-count HTML in room order.
	 */
	ArrayList<String> onlines = new ArrayList<String>(),
			onlinesTag = new ArrayList<String>();

	/**
	 * Parallel room lists, where index i describes the same room in each. JSONParse and
	 * updateOnline clear all of them and append in one loop; the adapter, click handlers and edit
	 * dialog read them by list position.
	 */
	ArrayList<String> myroom_pics = new ArrayList<String>(),
			myenTitles = new ArrayList<String>(),
			myTitles = new ArrayList<String>(),
			myDesc = new ArrayList<String>(),
			myApp_ids = new ArrayList<String>(),
			myonlinecount = new ArrayList<String>();

	/**
	 * Replaced in onCreate by the same list object as myroom_pics, so ItemAdapter's count and
	 * image URLs follow that list without copying.
	 */
	ArrayList<String> imageUrls = new ArrayList<String>();
	/**
	 * Groups digits by thousands with no decimals, e.g. 1234567 becomes "1,234,567".
	 */
	DecimalFormat df = new DecimalFormat("#,###,##0");
	int inst_showtimes = 0;
	boolean inst_isShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_list);
		// Several static Functions fields set from here on are read by the background tasks as
		// request parameters, so they must be set before the first fetch below.
		Functions.uid = Functions.getUniquePsuedoID();

		ac_image_pointsLayer = (LinearLayout) findViewById(R.id.ac_image_pointsLayer);
		ac_image_pointsLayer.setVisibility(View.GONE);

		tv_Points_gold = (TextView) findViewById(R.id.tv_Points_gold);
		tv_Points_silver = (TextView) findViewById(R.id.tv_Points_silver);
		tv_server_load = (TextView) findViewById(R.id.tv_server_load);

		Functions.AdvOn = true;
		Functions.server_controler = getResources().getString(
				R.string.server_controler);
		Functions.android_id = Functions.GetAndroid_Id(getBaseContext(), false);
		// Takes the three characters at indexes 1 to 3 of the Android id, so an id "a1b2c3" gives
		// "user1b2"; the id must have at least four characters or substring throws.
		Functions.User_Name_android = "user"
				+ Functions.android_id.substring(1, 4);
		// A saved user name wins; the generated one is only the default when none is stored.
		Functions.User_Name = Functions.getINIValue_string("user_name",
				Functions.User_Name_android, context);
		// Keeps a title already set elsewhere; only an empty one falls back to the app name.
		if (Functions.prog_title.isEmpty())
			Functions.prog_title = getResources().getString(R.string.app_name);

		Functions.app_ver = getResources().getInteger(R.integer.app_ver);
		Functions.cmd_cls = getResources().getString(R.string.lang_cmd_cls);
		Functions.cmd_rules = getResources().getString(R.string.lang_cmd_rules);

		Functions.mResources = getResources();

		// Each way the interstitial can end resets inst_isShown, which lets onPause finish the
		// activity again.
		Functions.mInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				inst_isShown = false;
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				inst_isShown = false;
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				inst_isShown = false;
			}
		});

		// Marking the ad as shown before show() matters: showing it pauses this activity, and
		// onPause only stops the timer and finishes when inst_isShown is false.
		if (Functions.mInterstitial.isLoaded()) {
			inst_isShown = true;
			Functions.mInterstitial.show();
		}

		// ==== Google Advertisement
		mAdView = (AdView) findViewById(R.id.adView);
		// AdvOn was set true just above, so the banner branch runs here; JSONParse may later
		// change the flag from the server's advon value.
		if (Functions.AdvOn) {
			mAdView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} else
			mAdView.setVisibility(View.GONE);

		imageUrls = myroom_pics;
		// Rounded corners with radius 20 for room pictures, cached in memory and on disk, with
		// stub, empty and error drawables for the three not-yet-loaded states.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				// resource or drawable
				.showImageForEmptyUri(R.drawable.ic_empty)
				// resource or drawable
				.showImageOnFail(R.drawable.ic_error) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();

		listView = (ListView) findViewById(android.R.id.list);
		// Only admins get the edit dialog, filled from the parallel lists at the pressed position;
		// returning true consumes the press either way, so no normal click follows.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (Functions.user_is_admin()) {
					Show_dialog_modify_room(myApp_ids.get(position),
							myenTitles.get(position), myTitles.get(position),
							myDesc.get(position), myroom_pics.get(position));
				}
				return true;
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startImagePagerActivity(position);

				// Opens the chat screen for the tapped room, passing its id and title, then
				// finishes so this list is not left beneath the chat screen.
				Intent in = new Intent(getApplicationContext(),
						ChatMain.class);
				in.putExtra("app_id", myApp_ids.get(position));
				in.putExtra("Chat_room_Title", myTitles.get(position));
				startActivity(in);

				finish();

			}

		});

		lbl = (TextView) findViewById(R.id.lbl);
		lbl.setText(Functions.prog_title);

		// The title label becomes a link to the program list only for super users or admins;
		// others get no click handler.
		if (Functions.user_is_super_or_admin())
			lbl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(getApplicationContext(),
							ImageListActivity_progs.class);
					startActivity(in);
				}
			});

		// Start download
		Functions.prog_info_is_loaded = false;
		// prog_info_is_loaded is reset first so the timer falls back to get_prog_info until this
		// task succeeds.
		new get_prog_info().execute();
		timer = new Timer();
		// Runs with no initial delay at a fixed period of Timer_Int seconds, read once here, so
		// later changes to Timer_Int by JSONParse do not reschedule it. Each tick moves to the UI
		// thread so it reads and writes the same fields as the tasks' onPostExecute without racing
		// them.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (enableTimer) {
							// Example: if a fetch stays running, ticks one and two raise
							// getJSONTry to 1 and 2, and tick three sees 2, resets it and starts
							// another fetch even though isParsing is still true.
							if (!isParsing || (getJSONTry >= 2)) {
								getJSONTry = 0;
								// Before the first room list load the timer retries JSONParse if
								// program info arrived, or get_prog_info if not; after a load it
								// only refreshes through updateOnline.
								if (!isLoaded)
									if (Functions.prog_info_is_loaded)
										new JSONParse().execute();
									else
										new get_prog_info().execute();
								else
									new updateOnline().execute();
							} else
								getJSONTry++;
						}
					}
				});
			}
		}, 0, Functions.Timer_Int * 1000);

	}

	@Override
	public void onBackPressed() {
		// Clearing the static set makes room pictures fade in again the next time the list is
		// shown.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen while no interstitial is up stops the timer for good and finishes the
		// activity, so returning rebuilds it through onCreate; while the ad is showing, the timer
		// keeps running.
		if (!inst_isShown) {
			timer.cancel();
			timer.purge();
			mAdView.pause();
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdView.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdView.destroy();
	}

	/**
	 * Msg is rendered as HTML and its links become clickable; ShowAllOnline uses this to display
	 * the server's reply.
	 */
	public void ShowCustomMessage(String Msg, String Title) {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.simple_message);
		dialog.setTitle(Title);
		TextView simpleMessage_dlg_text = (TextView) dialog
				.findViewById(R.id.simpleMessage_dlg_text);
		simpleMessage_dlg_text.setText(Html.fromHtml(Msg));
		simpleMessage_dlg_text.setMovementMethod(LinkMovementMethod
				.getInstance());
		Button simpleMessage_dialogButtonOK = (Button) dialog
				.findViewById(R.id.simpleMessage_dialogButtonOK);
		// if click on OK
		simpleMessage_dialogButtonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * aRoom_ID is final because the OK handler sends it along with the edited fields; the room id
	 * itself is shown but cannot be edited.
	 */
	public void Show_dialog_modify_room(final String aRoom_ID,
			String aenTitle, String aTitle, String aDesc, String aroom_pic) {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_modify_room);
		dialog.setTitle(getResources().getString(R.string.lang_modify_room));
		TextView dlg_mdfy_room_tvTitle = (TextView) dialog
				.findViewById(R.id.dlg_mdfy_room_tvTitle);
		dlg_mdfy_room_tvTitle.setText(aTitle + "-" + aRoom_ID);
		final EditText dlg_mdfy_room_edenRoomTitle = (EditText) dialog
				.findViewById(R.id.dlg_mdfy_room_edenRoomTitle);
		dlg_mdfy_room_edenRoomTitle.setText(aenTitle);

		final EditText dlg_mdfy_room_edRoomTitle = (EditText) dialog
				.findViewById(R.id.dlg_mdfy_room_edRoomTitle);
		dlg_mdfy_room_edRoomTitle.setText(aTitle);

		final EditText dlg_mdfy_room_edRoomDesc = (EditText) dialog
				.findViewById(R.id.dlg_mdfy_room_edRoomDesc);
		dlg_mdfy_room_edRoomDesc.setText(aDesc);

		final EditText dlg_mdfy_room_edIconLink = (EditText) dialog
				.findViewById(R.id.dlg_mdfy_room_edIconLink);
		dlg_mdfy_room_edIconLink.setText(aroom_pic);

		final ImageView editTdlg_mdfy_room_imgIcon = (ImageView) dialog
				.findViewById(R.id.editTdlg_mdfy_room_imgIcon);

		Button dlg_mdfy_room_btnIconLink_copy = (Button) dialog
				.findViewById(R.id.dlg_mdfy_room_btnIconLink_copy);
		Button dlg_mdfy_room_btnIconLink_past = (Button) dialog
				.findViewById(R.id.dlg_mdfy_room_btnIconLink_past);

		// Loads the icon at the given link into the preview image
		class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
			private final ImageView imageView;

			ImageDownloader(ImageView imageView) {
				this.imageView = imageView;
			}

			@Override
			protected Bitmap doInBackground(String... urls) {
				try {
					InputStream in = new URL(urls[0]).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					return bitmap;
				} catch (Exception e) {
					Log.e("ImageDownloader", e.toString());
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null)
					imageView.setImageBitmap(result);
			}
		}

		// Shows the current icon as soon as the dialog opens.
		new ImageDownloader(editTdlg_mdfy_room_imgIcon)
				.execute(aroom_pic);
		dlg_mdfy_room_edIconLink.addTextChangedListener(new TextWatcher() {
			// Every edit of the link starts a new download so the preview follows the typed text;
			// separate downloads may finish in any order.
			public void afterTextChanged(Editable s) {
				new ImageDownloader(editTdlg_mdfy_room_imgIcon)
						.execute(dlg_mdfy_room_edIconLink.getText().toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count is the number of characters inserted by this change, so a paste of more
				// than two characters starts a download here in addition to the one
				// afterTextChanged starts.
				if (count > 2) {
					new ImageDownloader(editTdlg_mdfy_room_imgIcon)
							.execute(dlg_mdfy_room_edIconLink.getText()
									.toString());
				}
			}
		});
		// Tapping the preview opens an external icon site in the browser.
		editTdlg_mdfy_room_imgIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://www.iconarchive.com/";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		dlg_mdfy_room_btnIconLink_copy.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// Trimmed text is copied only when non-empty, using the pre-API 11 text clipboard
				// or the ClipData one depending on SDK level; the confirmation message is shown in
				// both cases.
				String text = dlg_mdfy_room_edIconLink.getText().toString()
						.trim();
				if (text.length() > 0)
					if (android.os.Build.VERSION.SDK_INT < 11) {
						android.text.ClipboardManager clipboardMgr = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						clipboardMgr.setText(text);
					} else {
						android.content.ClipboardManager clipboardMgr = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("Copied text",
								text);
						clipboardMgr.setPrimaryClip(clip);
					}
				Functions.showmessage(getResources().getString(R.string.lang_Copy),
						getApplicationContext());
			}
		});

		dlg_mdfy_room_btnIconLink_past.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// Nothing happens when the clipboard is empty or its first item has no text;
				// otherwise setting the link field also fires the watcher, which reloads the
				// preview.
				android.content.ClipboardManager myClipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = myClipboard.getPrimaryClip();
				if (clip == null || clip.getItemCount() == 0)
					return;
				ClipData.Item item = clip.getItemAt(0);
				if (item.getText() == null)
					return;

				// Gets the contents of the clipboard as a single string.
				String text = item.getText().toString();
				dlg_mdfy_room_edIconLink.setText(text);
				Functions.showmessage(getResources().getString(R.string.lang_Paste),
						getApplicationContext());
			}

		});

		Button dlg_mdfy_room_btnCancel = (Button) dialog
				.findViewById(R.id.dlg_mdfy_room_btnCancel);
		dlg_mdfy_room_btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button dlg_mdfy_room_btnOK = (Button) dialog
				.findViewById(R.id.dlg_mdfy_room_btnOK);
		dlg_mdfy_room_btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the fields at press time, so typed and pasted edits are included, and
				// dismisses without waiting for the server; ChangeRoomDetails reports the outcome
				// afterwards.
				String aenTitle = dlg_mdfy_room_edenRoomTitle.getText()
						.toString();
				String aTitle = dlg_mdfy_room_edRoomTitle.getText().toString();
				String aDesc = dlg_mdfy_room_edRoomDesc.getText().toString();
				String aroom_pic = dlg_mdfy_room_edIconLink.getText()
						.toString();
				new ChangeRoomDetails().execute(aRoom_ID, aenTitle, aTitle,
						aDesc, aroom_pic);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * listView and options are shared with the room list, so after this call both refer to the
	 * grid and its RGB_565 options. The grid gets its adapter only when get_icon_from_JSON
	 * finishes.
	 */
	public void Show_dialog_select_room_icon() {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.ac_image_grid);
		dialog.setTitle(getResources().getString(R.string.lang_modify_room));

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				// resource or drawable
				.showImageForEmptyUri(R.drawable.ic_empty)
				// resource or drawable
				.showImageOnFail(R.drawable.ic_error) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		listView = (GridView) dialog.findViewById(R.id.gridview);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startImagePagerActivity(position);
			}
		});
		new get_icon_from_JSON().execute();
		dialog.show();
	}

	private void startImagePagerActivity(int position) {

	}

	/**
	 * Registers this device's id and root status with the server, then enables the timer and loads
	 * rooms whatever the post returned. Started by Check_Is_Device_Rooted when the server reports
	 * the device as not yet recorded.
	 */
	private class Add_Device_To_Root_Table extends
			AsyncTask<String, Integer, Double> {
		private ProgressDialog pDialog;
		String r = "-";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ImageListActivity.this);
			pDialog.setMessage(getResources().getString(R.string.lang_Loading_data) + "...");
			pDialog.setIndeterminate(false);
			// Non-cancelable, so the user waits for the registration before the room list is
			// requested.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Double doInBackground(String... params) {
			postData(params[0]);
			return null;
		}

		protected void onPostExecute(Double result) {
			pDialog.dismiss();
			enableTimer = true;

			new JSONParse().execute();
		}

		protected void onProgressUpdate(Integer... progress) {
			pb.setProgress(progress[0]);
		}

		/**
		 * Connection timeout 8 s, read timeout 15 s. If the post throws, is stays null and the
		 * read below fails into its catch, leaving r at "-".
		 */
		public void postData(String elURL) {
			// Create a new HttpClient and Post Header
			InputStream is = null;

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 8000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			HttpClient httpclient = new DefaultHttpClient(params);
			HttpPost httppost = new HttpPost(Functions.sChate_process_php);

			String line = null;

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("req",
						"add_device_to_root_table"));
				nameValuePairs.add(new BasicNameValuePair("android_id",
						Functions.android_id));
				nameValuePairs.add(new BasicNameValuePair("is_rooted",
						Functions.is_device_rooted));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			// convert response to string
			try {
				// Reads line by line and appends a newline after each, so a one-line reply "x"
				// becomes "x\n"; callers that compare it trim first.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				r = sb.toString();
			} catch (Exception e) {
				Log.e("Buffer Error", "Error converting result " + e.toString());
			}
		}
	}

	/**
	 * Sends an admin's edits for one room; params are room id, English title, title, description
	 * and icon link in that order, matching postData's parameters.
	 */
	private class ChangeRoomDetails extends AsyncTask<String, Integer, Double> {
		/**
		 * Set when the post throws, choosing the cannot-connect message over the success message
		 * in onPostExecute.
		 */
		boolean failed = false;

		@Override
		protected Double doInBackground(String... params) {
			postData(params[0], params[1], params[2], params[3], params[4]);
			return null;
		}

		protected void onPostExecute(Double result) {
			pb.setVisibility(View.GONE);
			Functions.showmessage(getResources().getString(failed ? R.string.lang_CanNot_Connect
					: R.string.lang_msg_RoomDetails_Changed), getApplicationContext());
		}

		protected void onProgressUpdate(Integer... progress) {
			pb.setProgress(progress[0]);
		}

		public void postData(String aRoom_ID, String aenTitle, String aTitle,
				String aDesc, String aroom_pic) {
			// Create a new HttpClient and Post Header
			HttpParams params = new BasicHttpParams();
			// Connection timeout 15 s, read timeout 9 s; the connection manager is shut down in
			// finally whether or not the post succeeded.
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 9000);

			HttpClient httpclient = new DefaultHttpClient(params);
			HttpPost httppost = new HttpPost(Functions.sChate_process_php);

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("req",
						"ChangeRoomDetails"));
				nameValuePairs.add(new BasicNameValuePair("room_id", aRoom_ID));
				nameValuePairs
						.add(new BasicNameValuePair("en_room_title", aenTitle));
				nameValuePairs.add(new BasicNameValuePair("room_title", aTitle));
				nameValuePairs.add(new BasicNameValuePair("room_desc", aDesc));
				nameValuePairs.add(new BasicNameValuePair("room_pic", aroom_pic));

				nameValuePairs.add(new BasicNameValuePair("req_by_android_id",
						Functions.android_id));
				nameValuePairs.add(new BasicNameValuePair("app_ver",
						"" + Functions.app_ver));
				nameValuePairs.add(new BasicNameValuePair("req_by_user_name",
						Functions.User_Name));
				nameValuePairs
						.add(new BasicNameValuePair("prog_id", Functions.prog_id));
				nameValuePairs.add(new BasicNameValuePair("uid", Functions.uid));
				nameValuePairs.add(new BasicNameValuePair("is_device_rooted",
						Functions.is_device_rooted));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				// Only a thrown exception counts as failure; neither the response status nor its
				// body is read, so any reply counts as success.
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

	/**
	 * Asks the server for this device's recorded root status and decides the next step of startup
	 * from the reply.
	 */
	private class Check_Is_Device_Rooted extends
			AsyncTask<String, Integer, Double> {
		private ProgressDialog pDialog;
		/**
		 * "!" means no reply was read; postData replaces it only when the response stream was read
		 * through.
		 */
		String r = "!";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ImageListActivity.this);
			pDialog.setMessage(getResources().getString(R.string.lang_Loading_data) + "...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Double doInBackground(String... params) {
			postData(params[0]);
			return null;
		}

		protected void onPostExecute(Double result) {
			pDialog.dismiss();
			// r is compared before trimming, so only the untouched default matches: a read reply
			// ends with a newline, and an empty reply sets r to an empty string, which takes the
			// else branch. With no reply the activity closes.
			if (r.equalsIgnoreCase("!")) {
				Functions.showmessage(getResources().getString(R.string.lang_CanNot_Connect), getApplicationContext());
				r = "0";
				finish();
			} else {
				Functions.is_device_rooted = r.trim();
				// "-" means the device is not yet recorded: the local root check runs, the device
				// is registered, and Add_Device_To_Root_Table then enables the timer. Any other
				// value goes straight to the room list.
				if (Functions.is_device_rooted.equalsIgnoreCase("-")) {
					Functions.CheckRoot();
					new Add_Device_To_Root_Table().execute("");
					Functions.showmessage(getResources().getString(R.string.stWelcomeMessage),
							getApplicationContext());
				} else {
					enableTimer = true;
					new JSONParse().execute();
				}

			}
		}

		protected void onProgressUpdate(Integer... progress) {
			pb.setProgress(progress[0]);
		}

		/**
		 * Same request shape, timeouts and line reading as Add_Device_To_Root_Table.postData,
		 * sending only the Android id.
		 */
		public void postData(String elURL) {
			// Create a new HttpClient and Post Header
			InputStream is = null;

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 8000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			HttpClient httpclient = new DefaultHttpClient(params);
			HttpPost httppost = new HttpPost(Functions.sChate_process_php);

			String line = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("req",
						"is_device_rooted"));
				nameValuePairs.add(new BasicNameValuePair("android_id",
						Functions.android_id));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			// convert response to string
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				r = sb.toString();
			} catch (Exception e) {
				Log.e("Buffer Error", "Error converting result " + e.toString());
			}
		}
	}

	/**
	 * Backs the icon grid from icon_links; getItem returns null, so callers must work with the
	 * position.
	 */
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return icon_links.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// Inflates and caches the views only for a new cell; recycled cells reuse the holder
			// stored in the tag.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_grid_image,
						parent, false);
				holder = new ViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.progressBar = (ProgressBar) view
						.findViewById(R.id.progress);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Copied into a final local so the loader callbacks can reach this cell's progress
			// bar.
			final ViewHolder viewHolder = holder;
			imageLoader.displayImage(icon_links.get(position), holder.imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							viewHolder.progressBar.setProgress(0);
							viewHolder.progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							viewHolder.progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							viewHolder.progressBar.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view,
								int current, int total) {
							// Percent received, e.g. 512 of 2048 gives Math.round(25.0) = 25.
							viewHolder.progressBar.setProgress(Math
									.round(100.0f * current / total));
						}
					});

			return view;
		}

		class ViewHolder {
			ImageView imageView;
			ProgressBar progressBar;
		}
	}

	/**
	 * Rows of the room list; getView reads the parallel room lists at the same position, so each
	 * must hold at least getCount entries.
	 */
	class ItemAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			// imageUrls is myroom_pics, so this is the number of rooms.
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			public TextView text, details;
			public TextView online;
			public ImageView image;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_list_image,
						parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.details = (TextView) view.findViewById(R.id.details);
				holder.online = (TextView) view.findViewById(R.id.online);
				holder.image = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.text.setText(myTitles.get(position));
			holder.details.setText(myDesc.get(position));
			// The online text is HTML from the server, rendered with markup.
			holder.online.setText(Html.fromHtml(onlines.get(position)));
			// Tapping the online count stores the room's id and title in Functions, where
			// ShowAllOnline reads them.
			holder.online.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Functions.app_id = myApp_ids.get(position);
					Functions.app_title = myTitles.get(position);
					new ShowAllOnline().execute("");

				}
			});
			// Returns false so long presses on the count are not consumed.
			holder.online.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					return false;
				}
			});

			holder.details.setTextColor(Color.BLUE);
			// animateFirstListener fades a picture in only the first time its URL finishes
			// loading.
			imageLoader.displayImage(imageUrls.get(position), holder.image, options,
					animateFirstListener);
			return view;
		}
	}

	/**
	 * Fades each image URI in only on its first successful load; the list is static and
	 * synchronized because loader callbacks from any adapter or activity instance share it.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI is recorded only when a bitmap arrives, so failed loads animate again on
				// their next success.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Full room list load: besides the rooms it reads points, server load, version limits, store
	 * and website links and a feature flag into Functions, then attaches the adapter.
	 */
	private class JSONParse extends
			AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isParsing = true;
			// pb is looked up on each run because other tasks use it too.
			pb = (ProgressBar) findViewById(R.id.progressBar1);
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jParser = new JSONParser();

			// Getting JSON from URL
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs
					.add(new BasicNameValuePair("req", "getChatRoomsAsJSON"));
			nameValuePairs.add(new BasicNameValuePair("prog_id",
					Functions.prog_id));
			nameValuePairs.add(new BasicNameValuePair("android_id",
					Functions.android_id));
			nameValuePairs.add(new BasicNameValuePair("is_device_rooted",
					Functions.is_device_rooted));
			nameValuePairs.add(new BasicNameValuePair("android_id_changed",
					Functions.android_id_changed));
			nameValuePairs.add(new BasicNameValuePair("app_id", "0"));
			nameValuePairs.add(new BasicNameValuePair("app_ver", ""
					+ Functions.app_ver));
			nameValuePairs
					.add(new BasicNameValuePair("user_name", Functions.User_Name));
			nameValuePairs.add(new BasicNameValuePair("uid", Functions.uid));

			// Posts to the endpoint that get_prog_info built, so this task must run after that one
			// succeeded.
			JSONObject json = jParser.getJSONFromUrl(
					Functions.sChate_process_php, nameValuePairs);

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			pb.setVisibility(View.GONE);
			try {
				// Every list is cleared first so a refresh replaces rooms instead of appending; if
				// parsing fails midway they stay partly filled.
				myroom_pics.clear();
				myTitles.clear();
				myenTitles.clear();
				myDesc.clear();
				myApp_ids.clear();
				myonlinecount.clear();
				onlines.clear();
				// gold and silver arrive as strings of whole numbers and are regrouped by df.
				Points_Gold = df.format(Integer
						.parseInt(json.getString("gold")));
				Points_Silver = df.format(Integer.parseInt(json
						.getString("silver")));
				Functions.server_cu_usage = json.getString("server_cu_usage");
				try {
					// A load above 5 turns the text red; a non-numeric value keeps the previous
					// color.
					if (Float.parseFloat(Functions.server_cu_usage) > 5)
						tv_server_load.setTextColor(getResources().getColor(
								R.color.Red));
					else
						tv_server_load.setTextColor(getResources().getColor(
								R.color.white));
				} catch (NumberFormatException e) {
				}

				Functions.ver_min = json.getInt("ver_min");
				Functions.ver_alert = json.getInt("ver_alert");
				Functions.play_store_url = json.getString("play_store_url");
				Functions.prog_website = json.getString("prog_website");

				Functions.enable_quran = json.getString("enable_quran").trim()
						.equalsIgnoreCase("1");
				tv_Points_gold.setText(Points_Gold);
				tv_Points_silver.setText(Points_Silver);
				tv_server_load.setText(Html.fromHtml(Functions.server_cu_usage));
				// ================== get chat rooms
				chatroomsJSON = json.getJSONArray("chatrooms");

				for (int i = 0; i < chatroomsJSON.length(); i++) {
					JSONObject c = chatroomsJSON.getJSONObject(i);
					String cr_Image = c.getString("room_pic");
					String cr_title = c.getString("room_title");
					String cr_entitle = c.getString("en_room_title");
					String cr_desc = c.getString("room_desc");
					String cr_app_id = c.getString("room_id");
					String cr_onlinecount = c.getString("onlinecount");
					// Timer_Int and AdvOn are overwritten for each room, so the last room's values
					// remain; an empty array leaves both unchanged.
					int cr_app_timer_int = c.getInt("app_timer_int");
					// FOR ADV
					int cr_AdvOn = c.getInt("advon");
					Functions.AdvOn = (cr_AdvOn == 1);
					myroom_pics.add(cr_Image);
					myTitles.add(cr_title);
					myenTitles.add(cr_entitle);
					myDesc.add(cr_desc);
					myApp_ids.add(cr_app_id);
					onlines.add(cr_onlinecount);
					// myonlinecount gets the same string as onlines at the same index.
					myonlinecount.add(onlines.get(i));
					Functions.Timer_Int = cr_app_timer_int;
				}
				((ListView) listView).setAdapter(ia);
				// Set only when the whole reply parsed, which switches the timer to updateOnline.
				isLoaded = true;
			} catch (JSONException e) {
				e.printStackTrace();
				pb.setVisibility(View.GONE);
				// Cleared in both paths so the timer can start the next fetch.
				isParsing = false;

			}
			isParsing = false;
		}
	}

	/**
	 * Refresh run by the timer after the first load: same request without is_device_rooted,
	 * refilling the same lists; version, link and ad settings stay as JSONParse left them.
	 */
	private class updateOnline extends
			AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isParsing = true;
			pb = (ProgressBar) findViewById(R.id.progressBar1);
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jParser = new JSONParser();

			// Getting JSON from URL
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs
					.add(new BasicNameValuePair("req", "getChatRoomsAsJSON"));
			nameValuePairs.add(new BasicNameValuePair("prog_id",
					Functions.prog_id));
			nameValuePairs.add(new BasicNameValuePair("android_id",
					Functions.android_id));
			nameValuePairs.add(new BasicNameValuePair("android_id_changed",
					Functions.android_id_changed));
			nameValuePairs.add(new BasicNameValuePair("app_id", "0"));
			nameValuePairs.add(new BasicNameValuePair("app_ver", ""
					+ Functions.app_ver));
			nameValuePairs
					.add(new BasicNameValuePair("user_name", Functions.User_Name));
			nameValuePairs.add(new BasicNameValuePair("uid", Functions.uid));

			JSONObject json = jParser.getJSONFromUrl(
					Functions.sChate_process_php, nameValuePairs);

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			pb.setVisibility(View.GONE);
			try {
				myroom_pics.clear();
				myTitles.clear();
				myenTitles.clear();
				myDesc.clear();
				myApp_ids.clear();
				myonlinecount.clear();
				onlines.clear();
				// Unlike JSONParse, the totals get the localized label and a colon prefixed before
				// the grouped number.
				Points_Gold = getResources().getString(R.string.lang_Gold) + ": "
						+ df.format(Integer.parseInt(json.getString("gold")));
				Points_Silver = getResources().getString(R.string.lang_Silver) + ": "
						+ df.format(Integer.parseInt(json
								.getString("silver")));
				Functions.server_cu_usage = json.getString("server_cu_usage");

				tv_Points_gold.setText(Points_Gold);
				tv_Points_silver.setText(Points_Silver);
				tv_server_load.setText(Html
						.fromHtml(Functions.server_cu_usage));
				// ================== get chat rooms
				chatroomsJSON = json.getJSONArray("chatrooms");

				for (int i = 0; i < chatroomsJSON.length(); i++) {
					JSONObject c = chatroomsJSON.getJSONObject(i);
					String cr_Image = c.getString("room_pic");
					String cr_title = c.getString("room_title");
					String cr_entitle = c.getString("en_room_title");
					String cr_desc = c.getString("room_desc");
					String cr_app_id = c.getString("room_id");
					String cr_onlinecount = c.getString("onlinecount");
					int cr_app_timer_int = c.getInt("app_timer_int");

					myroom_pics.add(cr_Image);
					myTitles.add(cr_title);
					myenTitles.add(cr_entitle);
					myDesc.add(cr_desc);
					myApp_ids.add(cr_app_id);
					onlines.add(cr_onlinecount);
					myonlinecount.add(onlines.get(i));
					Functions.Timer_Int = cr_app_timer_int;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				pb.setVisibility(View.GONE);
				isParsing = false;

			}
			// Notifies after success and failure alike, so the list redraws with whatever the
			// lists now hold.
			ia.notifyDataSetChanged();
			isParsing = false;
		}
	}

	/**
	 * Fetches the online users of the room chosen in ItemAdapter, through Functions.app_id, and
	 * shows the server's reply in a message dialog titled with that room.
	 */
	private class ShowAllOnline extends
			AsyncTask<String, Integer, Double> {
		private ProgressDialog pDialog;
		/**
		 * Shown as the message when no reply is read.
		 */
		String r = "Netowrk error";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ImageListActivity.this);
			pDialog.setMessage(getResources().getString(R.string.lang_Loading_data) + "...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Double doInBackground(String... params) {
			postData(params[0]);
			return null;
		}

		protected void onPostExecute(Double result) {
			pDialog.dismiss();
			String Title = Functions.app_title;
			ShowCustomMessage(r, Title);
		}

		protected void onProgressUpdate(Integer... progress) {
			pb.setProgress(progress[0]);
		}

		public void postData(String elURL) {
			// Create a new HttpClient and Post Header
			InputStream is = null;

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 8000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			HttpClient httpclient = new DefaultHttpClient(params);
			HttpPost httppost = new HttpPost(Functions.sChate_process_php);

			String line = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("req", "GetOnline"));
				nameValuePairs.add(new BasicNameValuePair("app_id",
						Functions.app_id));
				nameValuePairs.add(new BasicNameValuePair("android_id",
						Functions.android_id));
				// Admins ask for the extra block and link data; everyone else sends false for
				// both.
				if (Functions.user_is_admin()) {
					nameValuePairs
							.add(new BasicNameValuePair("isWithBlock", "true"));
					nameValuePairs
							.add(new BasicNameValuePair("isWithLink", "true"));
				} else {
					nameValuePairs
							.add(new BasicNameValuePair("isWithBlock", "false"));
					nameValuePairs
							.add(new BasicNameValuePair("isWithLink", "false"));
				}
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			// convert response to string
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				r = sb.toString();
			} catch (Exception e) {
				Log.e("Buffer Error", "Error converting result " + e.toString());
			} finally {
				// The connection manager is shut down whether or not the reply was read.
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Loads page 5 of up to 100 icons from the icons server into the icon lists and attaches a new
	 * ImageAdapter to the grid.
	 */
	private class get_icon_from_JSON extends
			AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("link", "starting json");
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jParser = new JSONParser();

			// Getting JSON from URL
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs
					.add(new BasicNameValuePair("req", "get_icons_as_json"));
			nameValuePairs.add(new BasicNameValuePair("page_no", "5"));
			nameValuePairs.add(new BasicNameValuePair("limit", "100"));

			String serverURL = getResources().getString(R.string.icons_server);
			JSONObject json = jParser.getJSONFromUrl(serverURL,
					nameValuePairs);

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			Log.d("link", "post execute");
			try {
				icon_ids.clear();
				icon_links.clear();
				Log.d("link", json.toString());

				iconsJSON = json.getJSONArray("icons");

				for (int i = 0; i < iconsJSON.length(); i++) {
					JSONObject c = iconsJSON.getJSONObject(i);
					String icon_id = c.getString("icon_id");
					String icon_link = c.getString("icon_link");
					Log.d("link", icon_link);
					icon_ids.add(icon_id);
					icon_links.add(icon_link);
				}
				((GridView) listView).setAdapter(new ImageAdapter());
				// Also sets the room list's isLoaded flag, which moves the timer to updateOnline.
				isLoaded = true;
			} catch (JSONException e) {
				e.printStackTrace();
				isParsing = false;

			}
			isParsing = false;
		}
	}

	/**
	 * First step of startup: asks the controller server, by package name, for this app's program
	 * id and server URL.
	 */
	private class get_prog_info extends
			AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isParsing = true;
			pb = (ProgressBar) findViewById(R.id.progressBar1);
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jParser = new JSONParser();

			// Getting JSON from URL
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String PACKAGE_NAME = getApplicationContext().getPackageName();
			nameValuePairs
					.add(new BasicNameValuePair("req", "get_prog_info_as_json"));
			nameValuePairs.add(new BasicNameValuePair("package_name",
					PACKAGE_NAME));
			nameValuePairs.add(new BasicNameValuePair("android_id",
					Functions.android_id));
			nameValuePairs.add(new BasicNameValuePair("is_device_rooted",
					Functions.is_device_rooted));
			nameValuePairs.add(new BasicNameValuePair("android_id_changed",
					Functions.android_id_changed));

			JSONObject json = jParser.getJSONFromUrl(
					Functions.server_controler, nameValuePairs);

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			pb.setVisibility(View.GONE);
			try {

				prog_info = json.getJSONArray("prog_info");

				// Only the first entry of prog_info is used.
				int i = 0;
				JSONObject c = prog_info.getJSONObject(i);
				// When the program was changed by an admin, a reply naming the server already in
				// use leaves prog_id and serverURL as they are; otherwise both are taken from the
				// reply.
				if (Functions.prog_change_by_admin) {
					if (!Functions.serverURL.equalsIgnoreCase(c
							.getString("server_url"))) {
						Functions.prog_id = c.getString("prog_id");
						Functions.serverURL = c.getString("server_url");
					}
				} else {
					Functions.prog_id = c.getString("prog_id");
					Functions.serverURL = c.getString("server_url");
				}
				// Every later request in this class posts to this URL, so it must be set before
				// Check_Is_Device_Rooted runs.
				Functions.sChate_process_php = Functions.serverURL
						+ getResources().getString(R.string.sChate_process_php);
				Functions.prog_info_is_loaded = true;

				new Check_Is_Device_Rooted().execute("");
				// Makes the timer's next successful path JSONParse for the newly resolved program.
				isLoaded = false;
			} catch (JSONException e) {
				e.printStackTrace();
				pb.setVisibility(View.GONE);
				isParsing = false;

			}
			isParsing = false;
		}
	}

}
