/*
 * Checks the abbreviation table's helpers on an in-memory database. Inserting a short form again
 * replaces its full form, and replace_record moves an entry to a new short form. delete_item and
 * empty_table remove rows.
 */
package com.oblania.sw.lib;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class sqlhelperTest {

	@Test
	public void abbreviationsKeepOneRowPerShortForm() {
		// create(null) gives an in-memory database, and the helper's static handle must point at
		// it before sqlhelper is constructed.
		sqlhelper.mydatabase = SQLiteDatabase.create(null);
		// The instance itself is not kept; the constructor is called only for its effect on the
		// table.
		new sqlhelper();
		sqlhelper.insert_record(pair("brb", "be right back"));
		sqlhelper.insert_record(pair("brb", "be right back soon"));
		// The apostrophe checks that a value containing a quote is stored as given.
		sqlhelper.insert_record(pair("on", "O'Neil"));
		assertEquals("be right back soon", full("brb"));
		assertEquals("O'Neil", full("on"));

		// replace_record takes the new pair and the old short form: brb is gone, and brb2 holds
		// its text.
		sqlhelper.replace_record(pair("brb2", "be right back soon"), "brb");
		assertEquals(null, full("brb"));
		assertEquals("be right back soon", full("brb2"));

		// Replacing brb2 with a short form that already exists, on, must leave a single row for on
		// holding the new text; full fails on two.
		sqlhelper.replace_record(pair("on", "on time"), "brb2");
		assertEquals("on time", full("on"));
		sqlhelper.delete_item("on");
		assertEquals(null, full("on"));
		sqlhelper.empty_table();
		assertEquals(null, full("brb2"));
	}

	private static short_pair pair(String short_form, String full_form) {
		short_pair pair = new short_pair();
		pair.short_form = short_form;
		pair.full_form = full_form;
		return pair;
	}

	// The full form stored for the short form, null where there is none; fails on more than one
	private static String full(String short_form) {
		// try-with-resources closes the cursor, and the ? parameter binds the short form instead
		// of pasting it into the SQL.
		try (Cursor rows = sqlhelper.mydatabase.rawQuery(
				"SELECT full_form FROM " + sqlhelper.tbl_schat_short + " WHERE short_form = ?", new String[] { short_form })) {
			if (rows.getCount() > 1)
				throw new AssertionError(rows.getCount() + " rows for " + short_form);
			return rows.moveToFirst() ? rows.getString(0) : null;
		}
	}
}
