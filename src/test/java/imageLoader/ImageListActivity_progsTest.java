package imageLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.oblania.sw.lib.Functions;
import com.oblania.sw.lib.R;

import java.util.Map;

import org.junit.Test;

public class ImageListActivity_progsTest extends ChatServerCase {
	private ImageListActivity_progs startProgs() throws InterruptedException {
		startRooms();
		Functions.Timer_Int = 1;
		final ImageListActivity_progs progs = launch(ImageListActivity_progs.class,
				new Intent(app, ImageListActivity_progs.class));
		waitFor("the programs", () -> rows(progs.listView) == server.progs.size());
		return progs;
	}

	@Test
	public void openListsEveryProgram() throws Exception {
		server.messages.add(Map.of("app_id", "11", "send_by", "Bob"));
		server.messages.add(Map.of("app_id", "12", "send_by", "Eve"));
		ImageListActivity_progs progs = startProgs();

		assertEquals(Functions.is_device_rooted, server.rootTable.get(Functions.android_id));
		assertRowsShow(progs.listView);
		View first = row(progs.listView, 0), second = row(progs.listView, 1);
		assertEquals(server.progs.get(0).get("prog_title_ar"), text(first, R.id.text));
		assertEquals(server.progs.get(0).get("prog_desc"), text(first, R.id.details));
		assertEquals("2", text(first, R.id.online));
		assertEquals(View.GONE, second.findViewById(R.id.details).getVisibility());
		assertEquals("0", text(second, R.id.online));
	}

	@Test
	public void tappingAProgramListsItsRooms() throws Exception {
		ImageListActivity_progs progs = startProgs();
		progs.listView.performItemClick(row(progs.listView, 1), 1, 1);

		assertEquals("2", Functions.prog_id);
		assertEquals(server.progs.get(1).get("prog_title_ar"), Functions.prog_title);
		assertTrue(Functions.prog_change_by_admin);
		Intent next = shadowOf(progs).getNextStartedActivity();
		final ImageListActivity rooms = launch(ImageListActivity.class, next);
		waitFor("the program's rooms", () -> rows(rooms.listView) > 0);
		assertEquals(1, rows(rooms.listView));
		assertEquals(server.rooms.get(2).get("room_title"), text(row(rooms.listView, 0), R.id.text));
	}

	@Test
	public void onlyAnAdminEditsAProgram() throws Exception {
		setAndroidId(ID);
		ImageListActivity_progs progs = startProgs();
		AbsListView list = progs.listView;
		View edit = editAsAdmin(list, 1).getWindow().getDecorView();
		Map<String, String> prog = server.progs.get(1);
		assertEquals(prog.get("prog_title"), text(edit, R.id.dlg_mdfy_room_edenRoomTitle));
		assertEquals(prog.get("prog_title_ar"), text(edit, R.id.dlg_mdfy_room_edRoomTitle));
		assertEquals(prog.get("prog_pic"), text(edit, R.id.dlg_mdfy_room_edIconLink));
		((EditText) edit.findViewById(R.id.dlg_mdfy_room_edRoomTitle)).setText("Renamed");
		edit.findViewById(R.id.dlg_mdfy_room_btnOK).performClick();

		waitFor("the new title", () -> text(row(list, 1), R.id.text).equals("Renamed"));
		assertEquals(server.progs.get(0).get("prog_title_ar"), text(row(list, 0), R.id.text));
	}

	@Test
	public void aProgramSaveThatCantBeSentSaysSo() throws Exception {
		setAndroidId(ID);
		ImageListActivity_progs progs = startProgs();
		saveWithTheNetworkDown(editAsAdmin(progs.listView, 1));
	}

	@Test
	public void tappingAnOnlineCountListsWhoIsInTheProgram() throws Exception {
		server.messages.add(Map.of("app_id", "11", "send_by", "Bob"));
		server.messages.add(Map.of("app_id", "21", "send_by", "Eve"));
		ImageListActivity_progs progs = startProgs();
		row(progs.listView, 1).findViewById(R.id.online).performClick();

		Dialog names = namesDialog();
		assertEquals(server.progs.get(1).get("prog_title_ar"), shadowOf(names).getTitle());
		assertEquals("Eve", text(names.getWindow().getDecorView(), R.id.simpleMessage_dlg_text).trim());
	}

	@Test
	public void tappingTheTitleAddsTheDeviceAgain() throws Exception {
		ImageListActivity_progs progs = startProgs();
		server.rootTable.clear();
		server.progs.get(0).put("prog_title_ar", "Reloaded");
		progs.findViewById(R.id.lbl).performClick();

		waitFor("the device in the root table", () -> Functions.is_device_rooted.equals(server.rootTable.get(Functions.android_id)));
		waitFor("the list", () -> text(row(progs.listView, 0), R.id.text).equals("Reloaded"));
	}

	@Test
	public void refreshShowsChangesOnTheNextTick() throws Exception {
		ImageListActivity_progs progs = startProgs();
		server.messages.add(Map.of("app_id", "21", "send_by", "Eve"));

		waitFor("the new count", () -> text(row(progs.listView, 1), R.id.online).equals("1"));
	}
}
