/*
 * Stores the user's library card (number, name, display flag, barcode and QR images) in its own
 * SQLite file and reads it back as a LibCover. Each method opens a writable handle into the
 * database field and closes it in finally, so openDatabase must run before closeDatabase. The card
 * number is encrypted with UserNoCipher on insert and decrypted on read. LibraryDb.clearUserInfo
 * calls clearCards.
 */
package eco.changwon.ulibrary.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;

import app.common.AppUtil;
import eco.changwon.ulibrary.activity.lib.model.LibCover;
import eco.changwon.ulibrary.crypto.UserNoCipher;

public class UserCardDb extends SQLiteOpenHelper {

	private static String dbName = "userLibCard";
	private static final Integer dbVersion = 1;
	
	private SQLiteDatabase database;

	
	public UserCardDb (Context context) {
		super(context, dbName, null, dbVersion);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Images are kept as raw bytes in BLOB columns and decoded only when read.
		db.execSQL("CREATE TABLE if not exists lib_user_cards_tbl" +
				" (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"default_yn TEXT," +
				"user_name TEXT," +
				"lib_user_no TEXT," +
				"user_no_show_yn TEXT," +
				"barcode_card_image BLOB," +
				"qr_card_image BLOB" +
				");");
	}

	/**
	 * At version 1 there is nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * There is no null check, so database must already have been set by openDatabase.
	 */
	public void closeDatabase() {
		database.close();
	}
	
	/**
	 * Reads only the first card row. Errors inside the row read are swallowed, so any fields set
	 * before the failure stay on the returned card.
	 */
	public LibCover getCard (Activity mActivity) {
		LibCover card = null;
		try {
			openDatabase();
			String sqlQuery = "select " +
					"default_yn, lib_user_no, user_name, barcode_card_image, qr_card_image, user_no_show_yn " +
					"from lib_user_cards_tbl";
			Cursor c = database.rawQuery(sqlQuery, null);
			
			if (c != null) {
				try {
					c.moveToFirst();
					card = new LibCover();
					String encUserNo = c.getString(c.getColumnIndex("lib_user_no"));
					
					String userNo = UserNoCipher.decrypt(AppUtil.getDeviceId(mActivity), encUserNo);
					card.setDefaultYn(c.getString(c.getColumnIndex("default_yn")));
					card.setUserNo(userNo);
					card.setUserName(c.getString(c.getColumnIndex("user_name")));
					card.setUserNoShowType(c.getString(c.getColumnIndex("user_no_show_yn")));
					
					// The barcode keeps both its bytes and the decoded bitmap; the QR image keeps
					// only the bitmap.
					byte[] barcodeBmpBytes = c.getBlob(c.getColumnIndex("barcode_card_image"));
					if (barcodeBmpBytes != null) {
						card.setBarcodeImage(BitmapFactory.decodeByteArray(barcodeBmpBytes, 0, barcodeBmpBytes.length));
						card.setBarcodeBytes(barcodeBmpBytes);
					}
					byte[] qrBmpBytes = c.getBlob(c.getColumnIndex("qr_card_image"));
					if (qrBmpBytes != null) {
						card.setQrImage(BitmapFactory.decodeByteArray(qrBmpBytes, 0, qrBmpBytes.length));
					}
				} catch (Exception e ) {
				} finally {
					c.close();
				}
			}
		} catch (Exception e) {
			
		} finally {
			closeDatabase();
		}
		return card;
	}
	
	/**
	 * Adds a row without removing existing ones, while getCard reads only the first row. Only the
	 * number is encrypted; the name and images are stored as given.
	 */
	public void insertCard (Activity mActivity, String userName, String userNo, String isDefault, String userNoShowYn, byte[] barcodeImageBytes, byte[] qrImageBytes) {
		openDatabase();
		try {
			String encUserNo = UserNoCipher.encrypt(AppUtil.getDeviceId(mActivity), userNo);
			
			ContentValues insVal = new ContentValues();
			insVal.put("default_yn", isDefault);
			insVal.put("user_name", userName);
			insVal.put("lib_user_no", encUserNo);
			insVal.put("user_no_show_yn", userNoShowYn);
			insVal.put("barcode_card_image", barcodeImageBytes);
			insVal.put("qr_card_image", qrImageBytes);
			
			database.insert("lib_user_cards_tbl", null, insVal);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}
	
	public void clearCards () {
		try {
			openDatabase();
			database.delete("lib_user_cards_tbl", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}
	
	public void openDatabase() {
		database = getWritableDatabase();
	}
}
