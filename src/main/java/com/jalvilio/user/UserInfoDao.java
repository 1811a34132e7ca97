/*
 * Stores the signed-in user both in the t_user table and in a static currentUser cache. saveUser
 * empties the table before inserting, so after a successful save only the new row remains.
 * queryUser returns the cache or reads the lowest-d_id row and caches it, and clearUsers empties
 * both the table and the cache. Each method opens and closes its own database handle, and it
 * prints exceptions instead of throwing them.
 */
package com.jalvilio.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvilio.model.UserInfo;
import com.jalvilio.util.LogUtils;

public class UserInfoDao {
	JalvilioDbHelper dbHelper;
	private Context context;
	/**
	 * Shared by every instance of the class. A null value makes the next queryUser read from the
	 * database.
	 */
	public static UserInfo currentUser;
	public UserInfoDao(Context context){
		dbHelper = JalvilioDbHelper.getInstance(context);
		this.context = context;
	}
	
	/**
	 * Copies each UserInfo field into its column and stores the two flags as 1 or 0. It returns
	 * true only when insert gives a positive row id; insert gives -1 on failure.
	 */
	private boolean insertUser(UserInfo user){
		currentUser = user;
		boolean retBln= false;
		SQLiteDatabase database=null;
		try {
			database = dbHelper.getWritableDatabase();
			if (database.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("d_nickname", user.getNickname());
				values.put("d_id", user.getId());
				values.put("d_avatar", user.getAvatar());
				values.put("d_introduction", user.getIntroduction());
				values.put("d_listen_count", user.getListen_count());
				values.put("d_followers_count",user.getFollowers_count());
				values.put("d_is_vip", user.is_vip() ? 1 : 0);
				values.put("d_is_lecturer", user.is_lecturer() ? 1 : 0);
				values.put("d_liveroom_id", user.getLiveroom_id());
				values.put("d_address", user.getAddress());
				values.put("d_telephone", user.getTelephone());
				values.put("d_role", user.getRole());
				if(database.insert("t_user", "d_id", values)>0){
					retBln = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null)
				database.close();
		}
		return retBln;
	}

	
	public UserInfo queryUser(){
		Cursor cursor =null;
		SQLiteDatabase database=null;
		// A cache hit returns before any database handle is opened.
		if (currentUser!=null) {
			return currentUser;
		}
		try {
			if (dbHelper==null) {
				dbHelper= JalvilioDbHelper.getInstance(context);
			}
			database = dbHelper.getReadableDatabase();
			if (database.isOpen()) {
				// Sorting by d_id ascending means that if several rows exist, the one with the
				// lowest id is returned.
				cursor = database.query("t_user", null, null, null, null,null, "d_id asc");
				if (cursor.getCount()==0) {
					return null;
				}
				cursor.moveToFirst();
				UserInfo user = new UserInfo();
				user.setId(cursor.getInt(cursor.getColumnIndex("d_id")));
				user.setAvatar(cursor.getString(cursor.getColumnIndex("d_avatar")));
				user.setNickname(cursor.getString(cursor.getColumnIndex("d_nickname")));
				user.setFollowers_count(cursor.getString(cursor.getColumnIndex("d_followers_count")));
				user.setIntroduction(cursor.getString(cursor.getColumnIndex("d_introduction")));
				user.setListen_count(cursor.getString(cursor.getColumnIndex("d_listen_count")));
				// Only the value 1 maps to true, mirroring how insertUser writes the flags as 1 or
				// 0.
				user.setIs_vip(cursor.getInt(cursor.getColumnIndex("d_is_vip"))==1);
				user.setIs_lecturer(cursor.getInt(cursor.getColumnIndex("d_is_lecturer"))==1);
				user.setLiveroom_id(cursor.getInt(cursor.getColumnIndex("d_liveroom_id")));
				user.setAddress(cursor.getString(cursor.getColumnIndex("d_address")));
				user.setTelephone(cursor.getString(cursor.getColumnIndex("d_telephone")));
				user.setRole(cursor.getString(cursor.getColumnIndex("d_role")));	
				LogUtils.logError(user.toString());
				currentUser= user;
				return currentUser;
			} else {
				LogUtils.logError("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs on every path, including the early null return for an empty table, so the
			// cursor and database are always released.
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return null;
	}
	
	public boolean saveUser(UserInfo user) {
		currentUser = user;
		boolean flag = false;
		try {
			if (dbHelper == null) {
				dbHelper = JalvilioDbHelper.getInstance(context);
			}
			// The order matters for the cache. The earlier assignment sets currentUser to the
			// user, clearUsers sets it to null, and insertUser sets it back to the user. Clearing
			// first also leaves just one user row.
			clearUsers();
			flag = insertUser(user);
			LogUtils.logError("update", flag+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 删除用户表所有对象
	 */
	public boolean clearUsers() {
		// Always returns true, even when the delete throws, so callers cannot learn from the
		// result whether rows were removed.
		SQLiteDatabase database=null;
		currentUser = null;
		try {
			if (dbHelper == null) {
				dbHelper = JalvilioDbHelper.getInstance(context);
			}
	
			database = dbHelper.getWritableDatabase();
			if (database.isOpen()) {
				database.delete("t_user", null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return true;
	}
}
