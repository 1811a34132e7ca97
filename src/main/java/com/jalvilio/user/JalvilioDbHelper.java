/*
 * An SQLiteOpenHelper for the "jalvilio.xlite" database at schema version 2, which has one t_user
 * table. An upgrade from an older version drops and recreates that table, so the stored user rows
 * are lost.
 */
package com.jalvilio.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class JalvilioDbHelper extends SQLiteOpenHelper{
	
	private static JalvilioDbHelper instance;

	public JalvilioDbHelper(Context context) {
		super(context, "jalvilio.xlite", null, 2);
	}
	
	/**
	 * Synchronizing on the class makes concurrent first calls create a single instance. Later
	 * calls ignore their context argument.
	 */
	public static JalvilioDbHelper getInstance(Context context){
		synchronized (JalvilioDbHelper.class) {
			if (instance==null) {
				instance = new JalvilioDbHelper(context);
			}
			return instance;
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS t_user(d_id  integer," +
				"d_nickname text," +
				"d_avatar text , " +
				"d_introduction text , d_listen_count text , d_followers_count text , " +
				"d_is_vip integer , d_is_lecturer integer, " +
				"d_liveroom_id integer, d_address text, d_telephone text, d_role text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS"+" t_user");
		onCreate(db);
	}

}
