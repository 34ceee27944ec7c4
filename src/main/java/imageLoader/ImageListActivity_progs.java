/*
 * Shows the chat programs fetched from the server as an image list with online counts, adds banner
 * and interstitial ads, and lets admins edit entries. Start-up runs Check_Is_Device_Rooted. Unless
 * it reads no reply and finishes, it either registers the device through Add_Device_To_Root_Table
 * or goes straight on, and both paths set enableTimer and start a first JSONParse. A fixed-rate
 * Timer then posts to the UI thread, rerunning JSONParse until isLoaded is set and updateOnline
 * after that, while isParsing and getJSONTry hold back overlapping requests. Both parsers refill
 * the parallel lists that ItemAdapter reads by row position. Selections are passed to other
 * screens and tasks through static Functions fields.
 */
package imageLoader;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.oblania.sw.lib.Functions;
import com.oblania.sw.lib.JSONParser;
import com.oblania.sw.lib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listView and imageLoader fields used below are inherited from AbsListViewBaseActivity.
 */
public class ImageListActivity_progs extends AbsListViewBaseActivity {
	LinearLayout ac_image_pointsLayer;

	TextView tv_Points_gold;
	TextView tv_Points_silver;
	DisplayImageOptions options;
	final Context context = this;
	/**
	 * Set by each parser's onPreExecute and cleared in its onPostExecute; the timer reads it to
	 * hold off new requests while one is pending.
	 */
	boolean isParsing = true;
	JSONArray chatprogsJSON = null;
	/**
	 * Counts timer ticks skipped while isParsing is set; after two skipped ticks the third one
	 * starts a new request anyway and the count goes back to 0.
	 */
	int getJSONTry = 0;
	/**
	 * Timer ticks do nothing until Check_Is_Device_Rooted or Add_Device_To_Root_Table sets this at
	 * the end of start-up.
	 */
	boolean enableTimer = false;
	/**
	 * Set once JSONParse has attached the adapter; from then on the timer runs updateOnline
	 * instead of JSONParse.
	 */
	boolean isLoaded = false;
	boolean isViewSET = false;
	/**
	 * One adapter instance is reused across refreshes; it reads the lists below directly, so it
	 * sees every refill.
	 */
	ItemAdapter ia = new ItemAdapter();
	/**
	 * onlines and the myprog_* lists are parallel: index i in each belongs to the i-th element of
	 * the server's chatprog array, and both parsers clear and refill them together.
	 */
	ArrayList<String> onlines = new ArrayList<String>();
	ArrayList<String> onlinesTag = new ArrayList<String>();
	ArrayList<String> myprog_pics = new ArrayList<String>();
	ArrayList<String> myprog_titles = new ArrayList<String>();
	ArrayList<String> myprog_title_ars = new ArrayList<String>();
	ArrayList<String> myprog_descs = new ArrayList<String>();
	ArrayList<String> myprog_ids = new ArrayList<String>();
	ArrayList<String> mypplonlines = new ArrayList<String>();
	/**
	 * Assigned to myprog_pics in onCreate, so both names refer to one list and getCount follows
	 * its size.
	 */
	ArrayList<String> imageUrls = new ArrayList<String>();
	/**
	 * Groups digits with the default locale's separator and keeps at least one digit, so 1500000
	 * formats as 1,500,000 and 0 as 0.
	 */
	DecimalFormat df = new DecimalFormat("#,###,##0");

	private AdView mAdView;
	int inst_showtimes = 0;
	/**
	 * True while the shared interstitial is on screen; onPause checks it so that the pause caused
	 * by showing the ad does not finish this activity.
	 */
	boolean inst_isShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_list);
		ac_image_pointsLayer = (LinearLayout) findViewById(R.id.ac_image_pointsLayer);
		ac_image_pointsLayer.setVisibility(View.GONE);
		tv_Points_gold = (TextView) findViewById(R.id.tv_Points_gold);
		tv_Points_silver = (TextView) findViewById(R.id.tv_Points_silver);

		// These static Functions fields are filled before any request is made, because the
		// background tasks read android_id and app_ver from them.
		Functions.AdvOn = true;
		Functions.android_id = Functions.GetAndroid_Id(getBaseContext(), false);
		Functions.app_ver = getResources().getInteger(R.integer.app_ver);
		Functions.cmd_cls = getResources().getString(R.string.lang_cmd_cls);
		Functions.cmd_rules = getResources().getString(R.string.lang_cmd_rules);
		Functions.mResources = getResources();
		// Each way the interstitial can end (closed, left the app, failed to load) clears
		// inst_isShown, so a later onPause finishes the activity again.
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
		// The interstitial is shown only if it has already loaded; the flag is set before show()
		// so that the onPause triggered by the ad's own screen sees it.
		if (Functions.mInterstitial.isLoaded()) {
			inst_isShown = true;
			Functions.mInterstitial.show();
		}
		// Create an ad.
		mAdView = (AdView) findViewById(R.id.adView);
		// JSONParse later overwrites Functions.AdvOn from the server's advon field, which affects
		// only later reads of the flag.
		if (Functions.AdvOn) {
			mAdView.setVisibility(View.VISIBLE);
			mAdView.loadAd(new AdRequest.Builder().build());
		} else {
			mAdView.setVisibility(View.GONE);

		}

		imageUrls = myprog_pics;

		// Stub, empty and error drawables cover the loading, blank URL and failure cases; images
		// are cached in memory and on disk, follow EXIF orientation and are drawn with rounded
		// corners of radius 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();

		listView = (ListView) findViewById(android.R.id.list);
		// Long-press opens the edit dialog only for admins, but it returns true for everyone, so
		// the press is consumed and no normal click follows.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long id) {
				if (Functions.user_is_admin()) {
					// Argument order matters: the English title list goes to aenTitle and the
					// title_ar list to aTitle, matching the dialog's fields.
					Show_dialog_modify_prog(myprog_ids.get(position),
							myprog_titles.get(position),
							myprog_title_ars.get(position),
							myprog_descs.get(position),
							myprog_pics.get(position));
				}
				return true;
			}

		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selection is handed over through static Functions fields rather than Intent
				// extras, and this screen then finishes, so back does not return to it.
				Functions.prog_id = myprog_ids.get(position);
				Functions.prog_title = myprog_title_ars.get(position);
				Intent i = new Intent(getApplicationContext(),
						ImageListActivity.class);
				Functions.prog_change_by_admin = true;
				startActivity(i);
				finish();

			}
		});

		// Start-up chain begins here; the list is first requested only after this task's reply, in
		// its onPostExecute.
		new Check_Is_Device_Rooted().execute("");

		lbl = (TextView) findViewById(R.id.lbl);
		lbl.setText(getResources().getString(R.string.lang_all_progs));
		// Tapping the header registers the device again, which also sets enableTimer and starts
		// another full JSONParse.
		lbl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new Add_Device_To_Root_Table().execute("");
			}
		});

		timer = new Timer();

		// Timer runs on its own thread, so each tick posts to the UI thread, where
		// AsyncTask.execute and the shared flags are used. The period is read from
		// Functions.Timer_Int once, here, so later values written by the parsers do not change it,
		// and a value of zero or less makes scheduleAtFixedRate throw IllegalArgumentException.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						// Load the full list until it is loaded, then only refresh it
						if (enableTimer) {
							// Example: with a request pending, ticks one and two only raise
							// getJSONTry to 1 and 2; tick three resets it to 0 and starts a new
							// request even if the old one has not returned. With nothing pending,
							// every tick starts a request.
							if (isParsing && (getJSONTry < 2)) {
								getJSONTry++;
							} else {
								getJSONTry = 0;
								if (!isLoaded) {
									new JSONParse().execute();
								} else {
									new updateOnline().execute();
								}
							}
						}
					}
				});
			}
		}, 0, Functions.Timer_Int * 1000);

	}

	/**
	 * Rows come from the parallel lists by position; getCount uses imageUrls, so getView indexes
	 * every other list with positions up to that list's size.
	 */
	class ItemAdapter extends BaseAdapter {

		/**
		 * One listener per adapter, but the record of URLs that have already faded in lives in a
		 * static list shared by all of them.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		private class ViewHolder {
			public TextView text;
			public TextView details;
			public TextView online;
			public ImageView image;
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; rows are looked up in the parallel lists by position,
			// not through an item object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			// Holder pattern: child views are looked up once per inflated row and reused from the
			// tag when the row is recycled.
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

			holder.text.setText(myprog_title_ars.get(position));
			// Visibility is set in both branches because a recycled row may still carry the
			// previous row's state.
			if (myprog_descs.get(position).equalsIgnoreCase("")) {
				holder.details.setVisibility(View.GONE);
			} else {
				holder.details.setVisibility(View.VISIBLE);
				holder.details.setText(myprog_descs.get(position));
			}
			holder.online.setText(onlines.get(position));
			// A new listener is set on every bind so it captures the current position, not the one
			// the recycled view was first built for.
			holder.online.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// ShowAllOnline_in_prog reads these static fields for its request and its
					// dialog title, so they are set before it starts.
					Functions.prog_id = myprog_ids.get(position);
					Functions.app_title = myprog_title_ars.get(position);
					new ShowAllOnline_in_prog().execute("");
				}

			});

			holder.online.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			holder.details.setTextColor(Color.BLUE);

			// Loading is asynchronous; the stub shows until the image arrives, and the listener
			// then decides whether to fade it in.
			imageLoader.displayImage(imageUrls.get(position), holder.image,
					options, animateFirstListener);

			return view;
		}
	}

	/**
	 * Fades an image in over 500 ms only the first time its URL completes; later binds of the same
	 * URL appear at once.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it outlives adapter and activity instances until onBackPressed clears it; the
		 * synchronized wrapper guards concurrent access.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is neither animated nor recorded, so a later successful load of the
			// same URL still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Clearing here means the next visit fades every image in again.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	private void startImagePagerActivity(int position) {

	}

	Timer timer;
	TextView lbl;
	ProgressBar pb;
	String prog_id;

	@Override
	protected void onPause() {
		super.onPause();

		// Unless the interstitial caused this pause, leaving the screen stops the refresh timer
		// and finishes the activity; a Timer cannot be scheduled again after cancel().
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
		// Pairs with mAdView.pause() in onPause.
		mAdView.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the banner's resources when the activity goes away.
		mAdView.destroy();
	}

	String Points_Gold;
	String Points_Silver;

	/**
	 * Full load: fetches gold and silver points plus the program list, refills all parallel lists,
	 * attaches the adapter and sets isLoaded.
	 */
	private class JSONParse extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isParsing = true;
			// The progress bar is looked up here, and pb is then shared with the other tasks'
			// callbacks.
			pb = (ProgressBar) findViewById(R.id.progressBar1);
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			// Runs on a background thread; only the request happens here, and all list and view
			// changes wait for onPostExecute on the UI thread.
			JSONParser jParser = new JSONParser();

			// Getting JSON from URL
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("req",
					"getChatProgsAsJSON"));
			// Also sends is_device_rooted, which updateOnline leaves out.
			nameValuePairs.add(new BasicNameValuePair("prog_id", prog_id));
			nameValuePairs.add(new BasicNameValuePair("android_id",
					Functions.android_id));
			nameValuePairs.add(new BasicNameValuePair("is_device_rooted",
					Functions.is_device_rooted));
			nameValuePairs.add(new BasicNameValuePair("android_id_changed",
					Functions.android_id_changed));

			// getting JSON string from URL
			JSONObject json = jParser.getJSONFromUrl(Functions.sChate_process_php,
					nameValuePairs);
			return json;

		}

		@Override
		protected void onPostExecute(JSONObject json) {
			pb.setVisibility(View.GONE);
			try {
				// All lists are cleared before parsing, so indexes restart at 0 and stay aligned
				// with each other.
				myprog_pics.clear();
				myprog_title_ars.clear();
				myprog_titles.clear();
				myprog_descs.clear();
				myprog_ids.clear();
				mypplonlines.clear();
				onlines.clear();
				// Points arrive as strings; they are parsed to int and grouped, so "2500" shows as
				// 2,500.
				Points_Gold = df.format(Integer.parseInt(json.getString("gold")));
				Points_Silver = df.format(Integer
						.parseInt(json.getString("silver")));
				tv_Points_gold.setText(Points_Gold);
				tv_Points_silver.setText(Points_Silver);
				chatprogsJSON = json.getJSONArray("chatprog");
				// Each element overwrites Functions.AdvOn and Functions.Timer_Int, so the last
				// element's values win; timers of 10, 20 and 30 leave Timer_Int at 30. An empty
				// array leaves both unchanged and the list empty.
				for (int i = 0; i < chatprogsJSON.length(); i++) {

					JSONObject c = chatprogsJSON.getJSONObject(i);
					String cr_Image = c.getString("prog_pic");
					String cr_title = c.getString("prog_title_ar");
					String cr_entitle = c.getString("prog_title");
					String cr_desc = c.getString("prog_desc");
					String cr_id = c.getString("prog_id");
					String cr_onlinecount = c.getString("pplonline");
					int cr_app_timer_int = c.getInt("app_timer_int");
					Functions.AdvOn = (c.getInt("advon") == 1);
					myprog_pics.add(cr_Image);
					myprog_title_ars.add(cr_title);
					myprog_titles.add(cr_entitle);
					myprog_descs.add(cr_desc);
					myprog_ids.add(cr_id);
					onlines.add(cr_onlinecount);

					// onlines.get(i) is the value just added, since both lists were emptied before
					// the loop.
					mypplonlines.add(onlines.get(i));

					Functions.Timer_Int = cr_app_timer_int;
				}
				// The list shows nothing until the first full load parses; a JSONException before
				// this line leaves isLoaded false, so the timer keeps running JSONParse.
				listView.setAdapter(ia);
				isLoaded = true;
			} catch (JSONException e) {
				e.printStackTrace();
				pb.setVisibility(View.GONE);
				isParsing = false;
			}
			// Runs even after a JSONException, so the list redraws from whatever entries were
			// added before the error.
			ia.notifyDataSetChanged();
			isParsing = false;
		}
	}

	/**
	 * Periodic refresh once isLoaded is set: the same request minus is_device_rooted and the same
	 * list refill, but the points get localized labels and the adapter is not attached again.
	 */
	private class updateOnline extends AsyncTask<String, String, JSONObject> {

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
			nameValuePairs.add(new BasicNameValuePair("req",
					"getChatProgsAsJSON"));
			nameValuePairs.add(new BasicNameValuePair("prog_id", prog_id));
			nameValuePairs.add(new BasicNameValuePair("android_id",
					Functions.android_id));
			nameValuePairs.add(new BasicNameValuePair("android_id_changed",
					Functions.android_id_changed));

			// getting JSON string from URL
			JSONObject json = jParser.getJSONFromUrl(Functions.sChate_process_php,
					nameValuePairs);
			return json;

		}

		@Override
		protected void onPostExecute(JSONObject json) {
			pb.setVisibility(View.GONE);
			try {
				myprog_pics.clear();
				myprog_title_ars.clear();
				myprog_titles.clear();
				myprog_descs.clear();
				myprog_ids.clear();
				mypplonlines.clear();
				onlines.clear();
				// Unlike JSONParse, the points are prefixed with the lang_Gold or lang_Silver
				// resource text and ": ", followed by the grouped number such as 2,500.
				Points_Gold = getResources().getString(R.string.lang_Gold)
						+ ": "
						+ df.format(Integer.parseInt(json.getString("gold")));
				Points_Silver = getResources().getString(R.string.lang_Silver)
						+ ": "
						+ df.format(Integer.parseInt(json.getString("silver")));
				tv_Points_gold.setText(Points_Gold);
				tv_Points_silver.setText(Points_Silver);
				chatprogsJSON = json.getJSONArray("chatprog");
				// Only Functions.Timer_Int is updated from each element here, not AdvOn, and the
				// last element still wins.
				for (int i = 0; i < chatprogsJSON.length(); i++) {

					JSONObject c = chatprogsJSON.getJSONObject(i);
					String cr_Image = c.getString("prog_pic");
					String cr_title = c.getString("prog_title_ar");
					String cr_entitle = c.getString("prog_title");
					String cr_desc = c.getString("prog_desc");
					String cr_id = c.getString("prog_id");
					String cr_onlinecount = c.getString("pplonline");
					int cr_app_timer_int = c.getInt("app_timer_int");
					myprog_pics.add(cr_Image);
					myprog_title_ars.add(cr_title);
					myprog_titles.add(cr_entitle);
					myprog_descs.add(cr_desc);
					myprog_ids.add(cr_id);
					onlines.add(cr_onlinecount);

					mypplonlines.add(onlines.get(i));

					Functions.Timer_Int = cr_app_timer_int;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				pb.setVisibility(View.GONE);
				isParsing = false;
			}
			// The adapter attached by JSONParse reads the refilled lists, so notifying it is
			// enough to redraw.
			ia.notifyDataSetChanged();
			isParsing = false;
		}
	}

	/**
	 * Posts an admin's edits for one program; the reply body is not read, so success only means
	 * the request finished without an exception.
	 */
	private class ChangeProgDetails extends AsyncTask<String, Integer, Double> {
		/**
		 * Written on the background thread in postData and read in onPostExecute, which AsyncTask
		 * runs after doInBackground returns.
		 */
		boolean failed = false;

		@Override
		protected Double doInBackground(String... params) {
			// Expects five params in the order id, title, title_ar, desc, pic, as
			// Show_dialog_modify_prog passes them.
			postData(params[0], params[1], params[2], params[3], params[4]);
			return null;
		}

		@Override
		protected void onPostExecute(Double result) {
			// Reports failure or the changed-details message; the list itself shows the change
			// only after a later timer refresh.
			pb.setVisibility(View.GONE);
			Functions.showmessage(getResources().getString(
					failed ? R.string.lang_CanNot_Connect : R.string.lang_msg_RoomDetails_Changed),
					getApplicationContext());
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pb.setProgress(progress[0]);
		}

		public void postData(String aprog_id, String aprog_title,
				String aprog_title_ar, String aprog_desc, String aprog_pic) {
			// Create a new HttpClient and Post Header

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 15000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 9000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			HttpPost httppost = new HttpPost(Functions.sChate_process_php);

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("req",
						"ChangeProgDetails"));

				nameValuePairs.add(new BasicNameValuePair("prog_id", aprog_id));
				nameValuePairs
						.add(new BasicNameValuePair("prog_title", aprog_title));
				nameValuePairs.add(new BasicNameValuePair("prog_title_ar",
						aprog_title_ar));
				nameValuePairs.add(new BasicNameValuePair("prog_desc", aprog_desc));
				nameValuePairs.add(new BasicNameValuePair("prog_pic", aprog_pic));

				nameValuePairs.add(new BasicNameValuePair("req_by_android_id",
						Functions.android_id));
				nameValuePairs.add(new BasicNameValuePair("app_ver", ""
						+ Functions.app_ver));
				nameValuePairs.add(new BasicNameValuePair("req_by_user_name",
						Functions.User_Name));

				nameValuePairs.add(new BasicNameValuePair("uid", Functions.uid));
				nameValuePairs.add(new BasicNameValuePair("is_device_rooted",
						Functions.is_device_rooted));
				// Form fields are URL-encoded as UTF-8, so non-ASCII titles and descriptions are
				// sent intact.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));

				// Execute HTTP Post Request
				httpclient.execute(httppost);

			} catch (ClientProtocolException e) {
				// Connection, timeout and protocol errors all end up here and only set failed.
				failed = true;
			} catch (IOException e) {
				failed = true;
			}
		}
	}

	/**
	 * Shows Msg as HTML in a dialog; LinkMovementMethod makes the links in it clickable.
	 */
	public void ShowCustomMessage(String Msg, String Title) {
		final Dialog dialog = new Dialog(context);

		dialog.setContentView(R.layout.simple_message);
		dialog.setTitle(Title);
		TextView simpleMessage_dlg_text = (TextView) dialog
				.findViewById(R.id.simpleMessage_dlg_text);
		simpleMessage_dlg_text.setText(Html.fromHtml(Msg));
		simpleMessage_dlg_text.setMovementMethod(LinkMovementMethod.getInstance());
		Button simpleMessage_dialogButtonOK = (Button) dialog
				.findViewById(R.id.simpleMessage_dialogButtonOK);
		// if button is clicked, close the custom dialog
		simpleMessage_dialogButtonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * The header shows the title, a hyphen and the id, so "Room" with id "7" reads "Room-7"; each
	 * edit field starts with the value passed in.
	 */
	public void Show_dialog_modify_prog(final String aRoom_ID,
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
		Button dlg_mdfy_room_btnCancel = (Button) dialog
				.findViewById(R.id.dlg_mdfy_room_btnCancel);
		// if button is clicked, close the custom dialog
		dlg_mdfy_room_btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button dlg_mdfy_room_btnOK = (Button) dialog
				.findViewById(R.id.dlg_mdfy_room_btnOK);
		// if button is clicked, send the changes and close the custom dialog
		dlg_mdfy_room_btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are read when OK is pressed and shadow the parameters, so the user's
				// edits are sent, not the values the dialog opened with.
				String aenTitle = dlg_mdfy_room_edenRoomTitle.getText()
						.toString();
				String aTitle = dlg_mdfy_room_edRoomTitle.getText().toString();
				String aDesc = dlg_mdfy_room_edRoomDesc.getText().toString();
				String aroom_pic = dlg_mdfy_room_edIconLink.getText().toString();

				// Order must match ChangeProgDetails.postData: id, English title, title_ar,
				// description, picture link.
				new ChangeProgDetails().execute(aRoom_ID, aenTitle, aTitle, aDesc,
						aroom_pic);

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Fetches the online users of the program in Functions.prog_id and shows the reply as HTML in
	 * a dialog titled with Functions.app_title.
	 */
	private class ShowAllOnline_in_prog extends
			AsyncTask<String, Integer, Double> {

		private ProgressDialog pDialog;
		/**
		 * Shown as it is when the request or the read fails, since r is replaced only after the
		 * whole body has been read.
		 */
		String r = "Netowrk error";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog before sending http request
			pDialog = new ProgressDialog(ImageListActivity_progs.this);
			pDialog.setMessage(getResources().getString(
					R.string.lang_Loading_data)
					+ "...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Double doInBackground(String... params) {
			postData(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Double result) {
			pDialog.dismiss();
			String Title = Functions.app_title;
			ShowCustomMessage(r, Title);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pb.setProgress(progress[0]);
		}

		public void postData(String elURL) {
			InputStream is = null;

			// create HttpParams object
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 8000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 15000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			HttpPost httppost = new HttpPost(Functions.sChate_process_php);

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("req",
						"GetOnline_in_prog"));
				nameValuePairs.add(new BasicNameValuePair("prog_id",
						Functions.prog_id));
				nameValuePairs.add(new BasicNameValuePair("android_id",
						Functions.android_id));

				// Admins ask for the block and link options; others send false for both.
				if (Functions.user_is_admin()) {
					nameValuePairs.add(new BasicNameValuePair("isWithBlock", "true"));
					nameValuePairs.add(new BasicNameValuePair("isWithLink", "true"));
				} else {
					nameValuePairs.add(new BasicNameValuePair("isWithBlock", "false"));
					nameValuePairs.add(new BasicNameValuePair("isWithLink", "false"));
				}

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				is = response.getEntity().getContent();

			} catch (ClientProtocolException e) {
				// the read below fails on the missing stream and is logged
			} catch (IOException e) {
				// the read below fails on the missing stream and is logged
			}
			// convert response to string

			try {
				// Reads line by line and adds a newline after each line, so r ends with a newline;
				// 8 is the reader's buffer size in chars.
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}

				is.close();
				r = sb.toString();

			} catch (Exception e) {
				Log.e("Buffer Error", "Error converting result " + e.toString());
			} finally {
				// The connection manager is shut down whether or not the read succeeded.
				httpclient.getConnectionManager().shutdown();
			}

		}

	}

	/**
	 * First step of start-up: asks the server about this device, and the reply decides whether to
	 * finish, to register the device, or to start the list.
	 */
	private class Check_Is_Device_Rooted extends
			AsyncTask<String, Integer, Double> {

		private ProgressDialog pDialog;
		/**
		 * Stays "!" if no body could be read, which onPostExecute treats as no connection.
		 */
		String r = "!";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog before sending http request
			pDialog = new ProgressDialog(ImageListActivity_progs.this);
			pDialog.setMessage(getResources().getString(
					R.string.lang_Loading_data)
					+ "...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Double doInBackground(String... params) {
			postData(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Double result) {

			pDialog.dismiss();
			// With no reply the user is told the app cannot connect and the activity finishes, so
			// enableTimer stays false.
			if (r.equalsIgnoreCase("!")) {
				Functions.showmessage(getResources().getString(
						R.string.lang_CanNot_Connect), getApplicationContext());
				r = "0";
				finish();
			} else {
				// trim() removes the newline postData adds after each line, so a one-line reply of
				// "-" compares equal.
				Functions.is_device_rooted = r.trim();

				// A reply of "-" runs Functions.CheckRoot and registers the device, whose task
				// then sets enableTimer and starts JSONParse; any other reply does both here.
				if (Functions.is_device_rooted.equalsIgnoreCase("-")) {
					Functions.CheckRoot();
					new Add_Device_To_Root_Table().execute("");
					Functions.showmessage(getResources().getString(
							R.string.stWelcomeMessage), getApplicationContext());
				} else {
					enableTimer = true;
					new JSONParse().execute();
				}
			}

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pb.setProgress(progress[0]);
		}

		public void postData(String elURL) {
			InputStream is = null;

			// create HttpParams object
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 8000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 15000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			HttpPost httppost = new HttpPost(Functions.sChate_process_php);

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("req",
						"is_device_rooted"));
				nameValuePairs.add(new BasicNameValuePair("android_id",
						Functions.android_id));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				is = response.getEntity().getContent();

			} catch (ClientProtocolException e) {
				// the read below fails on the missing stream and is logged
			} catch (IOException e) {
				// the read below fails on the missing stream and is logged
			}
			// convert response to string

			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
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
	 * Registers the device with the current Functions.is_device_rooted value; whatever the reply,
	 * onPostExecute sets enableTimer and starts a full JSONParse.
	 */
	private class Add_Device_To_Root_Table extends
			AsyncTask<String, Integer, Double> {
		private ProgressDialog pDialog;
		String r = "-";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog before sending http request
			pDialog = new ProgressDialog(ImageListActivity_progs.this);
			pDialog.setMessage(getResources().getString(
					R.string.lang_Loading_data)
					+ "...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Double doInBackground(String... params) {
			postData(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Double result) {
			pDialog.dismiss();

			// Runs after start-up and after each header tap, so every run starts a new full load.
			enableTimer = true;
			new JSONParse().execute();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pb.setProgress(progress[0]);
		}

		public void postData(String elURL) {

			InputStream is = null;
			// create HttpParams object
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 8000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 15000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(Functions.sChate_process_php);

			try {

				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("req",
						"add_device_to_root_table"));
				nameValuePairs.add(new BasicNameValuePair("android_id",
						Functions.android_id));
				nameValuePairs.add(new BasicNameValuePair("is_rooted",
						Functions.is_device_rooted));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				is = response.getEntity().getContent();

			} catch (ClientProtocolException e) {
				// the read below fails on the missing stream and is logged
			} catch (IOException e) {
				// the read below fails on the missing stream and is logged
			}
			// convert response to string

			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;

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

}
