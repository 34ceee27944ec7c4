/*
 * Exercises the room list screen against the local chat server. The tests cover loading a
 * program's rooms and the rooted flag, retrying after a failed first load, and welcoming an
 * unknown device. They also cover closing when the server can't be reached, periodic refresh,
 * opening a room, listing who is online, admin-only room editing, the icon picker and the title
 * tap. ChatServerCase resets the shared Functions fields before each test, and its Timer_Int of 1
 * makes refresh ticks come quickly.
 */
package imageLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblania.sw.lib.ChatMain;
import com.oblania.sw.lib.Functions;
import com.oblania.sw.lib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class ImageListActivityTest extends ChatServerCase {
	@Test
	public void startListsTheProgramsRooms() throws Exception {
		setAndroidId(ID);
		// rootTable maps device ids to their rooted flag; a device it already knows gets no
		// welcome toast, and its flag comes back as 0.
		server.rootTable.put(ID, "0");
		ImageListActivity rooms = startRooms();

		// The chat post URL comes from the program info the server sends: port 8765 on loopback.
		assertEquals("http://127.0.0.1:8765/chat_process.php", Functions.sChate_process_php);
		assertEquals(2, rows(rooms.listView));
		assertRowsShow(rooms.listView);
		for (int i = 0; i < 2; i++) {
			Map<String, String> room = server.rooms.get(i);
			assertEquals(room.get("room_title"), text(row(rooms.listView, i), R.id.text));
			assertEquals(room.get("room_desc"), text(row(rooms.listView, i), R.id.details));
			assertEquals("0", text(row(rooms.listView, i), R.id.online));
		}
		// The server load label must hold a number; parseFloat throws on anything else, which
		// fails the test.
		Float.parseFloat(text(rooms.findViewById(R.id.tv_server_load), R.id.tv_server_load));
		assertEquals("0", Functions.is_device_rooted);
		assertFalse(ShadowToast.showedToast(app.getString(R.string.stWelcomeMessage)));
	}

	@Test
	public void roomsShowAfterAFailedFirstLoad() throws Exception {
		// Without ver_min the first load fails and leaves the list empty. Putting it back lets a
		// later timer tick fill the list, so the screen must keep retrying.
		String ver_min = server.settings.remove("ver_min");
		ImageListActivity rooms = launch(ImageListActivity.class, new Intent(app, ImageListActivity.class));
		// The timer running with no parse under way marks the failed load as handled.
		waitFor("the first load", () -> rooms.enableTimer && !rooms.isParsing);
		assertEquals(0, rows(rooms.listView));
		server.settings.put("ver_min", ver_min);

		waitFor("the rooms", () -> rows(rooms.listView) == 2);
	}

	@Test
	public void unknownDeviceIsAddedWithItsFlagAndWelcomed() throws Exception {
		ImageListActivity rooms = startRooms();

		// The server records the flag CheckRoot found, 0 or 1, under the device's android_id.
		assertEquals(Functions.is_device_rooted, server.rootTable.get(Functions.android_id));
		assertTrue(Functions.is_device_rooted.matches("[01]"));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.stWelcomeMessage)));
		assertEquals(2, rows(rooms.listView));
	}

	@Test
	public void standInNotRunningShowsCanNotConnectAndCloses() throws Exception {
		List<Runnable> background = new ArrayList<>();
		// Background tasks are queued instead of run, so the test chooses when each runs: the
		// program info while the server is up, the rooted check after it has stopped.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		ImageListActivity rooms = launch(ImageListActivity.class, new Intent(app, ImageListActivity.class));
		background.remove(0).run(); // the program info, from the running stand-in
		// The rooted-check task is queued only after the program info result has been handled on
		// the main looper, which waitFor idles.
		waitFor("the rooted check", () -> !background.isEmpty());
		server.stop();
		// Set to null so that @After doesn't stop it again.
		server = null;
		background.remove(0).run();

		waitFor("the message", () -> ShadowToast.showedToast(app.getString(R.string.lang_CanNot_Connect)));
		assertTrue(rooms.isFinishing());
	}

	@Test
	public void refreshShowsChangesOnTheNextTick() throws Exception {
		ImageListActivity rooms = startRooms();
		// Both changes are made on the server after loading. A message sent by Bob to app 12
		// counts him online in row 1. The new title and the count of 1 must show on a timer tick
		// without any user action.
		server.rooms.get(1).put("room_title", "Renamed");
		server.messages.add(Map.of("app_id", "12", "send_by", "Bob"));

		waitFor("the new title and count", () -> text(row(rooms.listView, 1), R.id.text).equals("Renamed")
				&& text(row(rooms.listView, 1), R.id.online).equals("1"));
	}

	@Test
	public void tappingARoomOpensItsChat() throws Exception {
		ImageListActivity rooms = startRooms();
		// Row 1 is app 12; the intent carries that id, and the room opened from it shows the row's
		// title.
		rooms.listView.performItemClick(row(rooms.listView, 1), 1, 1);

		Intent chat = shadowOf(rooms).getNextStartedActivity();
		assertEquals(ChatMain.class.getName(), chat.getComponent().getClassName());
		assertEquals("12", chat.getStringExtra("app_id"));
		ChatMain room = launch(ChatMain.class, chat);
		assertEquals(server.rooms.get(1).get("room_title"), text(room.getWindow().getDecorView(), R.id.chat_tv_title));
	}

	@Test
	public void tappingAnOnlineCountListsWhoIsThere() throws Exception {
		// Bob is in 11 and Eve in 12; only Bob must be listed for row 0, so row 0 is app 11.
		server.messages.add(Map.of("app_id", "11", "send_by", "Bob"));
		server.messages.add(Map.of("app_id", "12", "send_by", "Eve"));
		ImageListActivity rooms = startRooms();
		row(rooms.listView, 0).findViewById(R.id.online).performClick();

		Dialog names = namesDialog();
		assertEquals(server.rooms.get(0).get("room_title"), shadowOf(names).getTitle());
		// The text is compared after trim, so whitespace around the names doesn't count.
		assertEquals("Bob", text(names.getWindow().getDecorView(), R.id.simpleMessage_dlg_text).trim());
	}

	@Test
	public void onlyAnAdminEditsARoom() throws Exception {
		setAndroidId(ID);
		final ImageListActivity rooms = startRooms();
		AbsListView list = rooms.listView;
		// editAsAdmin also checks that a long press from a device that is no admin opens no
		// dialog.
		final Dialog edit = editAsAdmin(list, 0);
		Map<String, String> room = server.rooms.get(0);
		assertEquals(room.get("en_room_title"), text(edit.getWindow().getDecorView(), R.id.dlg_mdfy_room_edenRoomTitle));
		assertEquals(room.get("room_desc"), text(edit.getWindow().getDecorView(), R.id.dlg_mdfy_room_edRoomDesc));
		EditText link = (EditText) edit.findViewById(R.id.dlg_mdfy_room_edIconLink);
		assertEquals(room.get("room_pic"), link.getText().toString());
		// The preview loads room_pic in the background, so the drawable appears only after
		// polling.
		waitFor("the preview", () -> ((ImageView) edit.findViewById(R.id.editTdlg_mdfy_room_imgIcon)).getDrawable() != null);

		// Copy puts room_pic on the clipboard; paste writes the clipboard's text into the link
		// field.
		ClipboardManager clipboard = rooms.getSystemService(ClipboardManager.class);
		edit.findViewById(R.id.dlg_mdfy_room_btnIconLink_copy).performClick();
		assertEquals(room.get("room_pic"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		clipboard.setPrimaryClip(ClipData.newPlainText("link", "http://127.0.0.1:8765/other.png"));
		edit.findViewById(R.id.dlg_mdfy_room_btnIconLink_past).performClick();
		assertEquals("http://127.0.0.1:8765/other.png", link.getText().toString());

		((EditText) edit.findViewById(R.id.dlg_mdfy_room_edRoomTitle)).setText("Renamed");
		// After the save, the server's room holds both the new title and the pasted link.
		edit.findViewById(R.id.dlg_mdfy_room_btnOK).performClick();
		waitFor("the new title", () -> text(row(list, 0), R.id.text).equals("Renamed"));
		assertEquals("http://127.0.0.1:8765/other.png", room.get("room_pic"));
	}

	@Test
	public void aRoomSaveThatCantBeSentSaysSo() throws Exception {
		setAndroidId(ID);
		ImageListActivity rooms = startRooms();
		saveWithTheNetworkDown(editAsAdmin(rooms.listView, 0));
	}

	@Test
	public void iconDialogShowsTheServersIcons() throws Exception {
		ImageListActivity rooms = startRooms();
		// Called directly; the icons arrive from the server in the background.
		rooms.Show_dialog_select_room_icon();

		AbsListView grid = (AbsListView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		// The grid needs one cell per server icon; assertRowsShow then checks that every cell is
		// laid out.
		waitFor("the icons", () -> rows(grid) == server.icons.size());
		assertRowsShow(grid);
		for (int i = 0; i < server.icons.size(); i++)
			assertTrue(grid.getChildAt(i).findViewById(R.id.image).isShown());
	}

	@Test
	public void titleOpensTheProgramsForAdminsAndSuperUsersOnly() {
		setAndroidId(ID);
		// ChatServerCase clears both id lists, so ID is neither admin nor super user and the tap
		// starts nothing.
		assertNull(tapTitle());
		Functions.super_Android_id = new String[] { ID };
		assertEquals(ImageListActivity_progs.class.getName(), tapTitle().getComponent().getClassName());
		Functions.super_Android_id = new String[0];
		Functions.admin_Android_id = new String[] { ID };
		assertEquals(ImageListActivity_progs.class.getName(), tapTitle().getComponent().getClassName());
	}

	/**
	 * Each call launches a fresh screen, so getNextStartedActivity sees only the intent from this
	 * tap.
	 */
	private Intent tapTitle() {
		ImageListActivity rooms = launch(ImageListActivity.class, new Intent(app, ImageListActivity.class));
		rooms.findViewById(R.id.lbl).performClick();
		return shadowOf(rooms).getNextStartedActivity();
	}
}
