package com.oblania.sw.lib;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * All static. mydatabase must be opened before any call, including the constructor.
 */
public class sqlhelper {
	public static SQLiteDatabase mydatabase;
	public static String Database = "schat";
	public static String tbl_schat_short = "schat_short";
	
	public sqlhelper(){
		Create_Table_if_not_exit();
	}

	public static void Create_Table_if_not_exit(){
	
		// The table has no key; insert_record keeps one row per short_form.
		mydatabase.execSQL("CREATE TABLE IF NOT EXISTS " + tbl_schat_short +" (short_form VARCHAR,full_form VARCHAR);");
	}

	public static void empty_table(){
		mydatabase.execSQL("delete from "+ tbl_schat_short);
	}

	public static void delete_item(String short_form){
		String SQL = "delete from "+ tbl_schat_short +" where short_form = "+ qut_it(short_form);
		mydatabase.execSQL(SQL);
		Log.d("delete data",SQL);
	}

	// Quotes a value as an SQL string literal, doubling embedded quotes
	public static String qut_it(String aField){
		// O'Neil becomes 'O''Neil'. A null value becomes the text 'null'.
		return( "'" + String.valueOf(aField).replace("'", "''") + "'");
	}
	

	public static String insert_new_record_string(short_pair u){
		return( "INSERT INTO " + tbl_schat_short + " (short_form ,full_form) "
				+" VALUES("+ qut_it(u.short_form)+","+ qut_it(u.full_form)+");" );
	}

	public static void insert_record(short_pair u){
		// Deletes first so at most one row exists per short_form.
		delete_item(u.short_form);
		mydatabase.execSQL(insert_new_record_string(u));
		Log.d("database","insert-"+u.short_form+"="+u.full_form);
	}

	public static void replace_record(short_pair u,String or_short){
		// Removes the rows under the old and the new short form, so renaming leaves no stale
		// entry for or_short and one row for the new short form.
		delete_item(or_short);
		delete_item(u.short_form);
		mydatabase.execSQL(insert_new_record_string(u));
		Log.d("database","insert-"+u.short_form+"="+u.full_form);
	}

}
