package imageLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.oblania.sw.lib.Functions;
import com.oblania.sw.lib.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ChatServer;

/** Runs each test against a fresh chat server stand-in at the address the app's strings name. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatServerCase {
	protected static final String ID = "a1b2c3d4e5f6";
	protected final Context app = RuntimeEnvironment.getApplication();
	protected ChatServer server;
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		Functions.admin_Android_id = new String[0];
		Functions.super_Android_id = new String[0];
		Functions.prog_change_by_admin = false;
		Functions.prog_title = "";
		Functions.serverURL = "";
		Functions.Timer_Int = 1;
		server = new ChatServer(Uri.parse(app.getString(R.string.server_controler)).getPort());
	}

	@After
	public void stopAll() throws InterruptedException {
		for (ActivityController<?> controller : started)
			controller.pause();
		// The posts under way end first: one that the stand-in's stop cuts off can wait for ever
		CountDownLatch posted = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(posted::countDown);
		posted.await(60, TimeUnit.SECONDS);
		if (server != null)
			server.stop();
	}

	protected void setAndroidId(String id) {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	protected <T extends Activity> T launch(Class<T> activity, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
		started.add(controller);
		return controller.get();
	}

	protected ImageListActivity startRooms() throws InterruptedException {
		final ImageListActivity rooms = launch(ImageListActivity.class, new Intent(app, ImageListActivity.class));
		waitFor("the rooms", () -> rows(rooms.listView) > 0);
		return rooms;
	}

	// Long-presses a row first as a device that is no admin (no dialog), then as admin ID; the edit dialog
	protected static Dialog editAsAdmin(AbsListView list, int position) {
		Dialog before = ShadowDialog.getLatestDialog();
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		assertSame(before, ShadowDialog.getLatestDialog());
		Functions.admin_Android_id = new String[] { ID };
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		assertNotSame(before, ShadowDialog.getLatestDialog());
		return ShadowDialog.getLatestDialog();
	}

	// Saves the edit dialog with the network down: the screen says it can't connect, not that it changed
	protected void saveWithTheNetworkDown(Dialog edit) throws Exception {
		networkDown();
		edit.findViewById(R.id.dlg_mdfy_room_btnOK).performClick();

		waitFor("the message", () -> ShadowToast.showedToast(app.getString(R.string.lang_CanNot_Connect)));
		assertFalse(ShadowToast.showedToast(app.getString(R.string.lang_msg_RoomDetails_Changed)));
	}

	// The dialog of names that tapping an online count opens, once it shows
	protected static Dialog namesDialog() throws InterruptedException {
		waitFor("the names", () -> ShadowDialog.getLatestDialog().findViewById(R.id.simpleMessage_dlg_text) != null);
		return ShadowDialog.getLatestDialog();
	}

	// Points the chat posts at a loopback port where nothing listens, as when the network is down
	protected static void networkDown() throws IOException {
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Functions.sChate_process_php = "http://127.0.0.1:" + closed.getLocalPort() + "/chat_process.php";
		}
	}

	protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		fail("waited 15 s for " + what);
	}

	// Clicks a button of the latest alert dialog; its handler runs on the main looper
	public static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// After a frame, every row of the list's adapter is laid out on the screen
	protected static void assertRowsShow(AbsListView list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(list.getHeight() > 0);
		assertEquals(rows(list), list.getChildCount());
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static View row(AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static int rows(AbsListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}
}
