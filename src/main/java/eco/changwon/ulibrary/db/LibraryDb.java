/*
 * Keeps the app's library list, the user's chosen libraries, the signed-in user's record and the
 * menu table in one SQLite file, and reads and writes them for callers. Every public method opens
 * a writable handle into the shared database field and closes it in a finally block, so callers
 * never pair open and close themselves. A close in one call also ends a handle that another call
 * still holds. Writers that replace a table first call a clear method, which opens and closes on
 * its own, and only then reopen. User name and number pass through UserNoCipher on the way in and
 * out.
 */
package eco.changwon.ulibrary.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.common.AppUtil;
import eco.changwon.ulibrary.activity.lib.model.LibRecord;
import eco.changwon.ulibrary.api.LibraryResponseParser;
import eco.changwon.ulibrary.crypto.UserNoCipher;
import eco.changwon.ulibrary.model.ContactRecord;

import java.util.ArrayList;

public class LibraryDb extends SQLiteOpenHelper {
	
	/**
	 * Name of the SQLite file. UserCardDb uses a different file, so user data is spread over two
	 * databases.
	 */
	private static String dbName = "libInfo";
	/**
	 * Raising this past the stored version makes the helper run onUpgrade, which empties
	 * MENU_INFO_TBL.
	 */
	private static final Integer dbVersion = 4;
	/**
	 * One handle shared by all methods. Each open reassigns it, so it always refers to the handle
	 * from the latest call.
	 */
	private SQLiteDatabase database;
	/**
	 * Used to load menus, read the device id and build UserCardDb.
	 */
	private Context context = null;

	public LibraryDb(Context context) {
		super(context, dbName, null, dbVersion);
		this.context  = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// All columns are TEXT, including coordinates and the sort number. No table has a unique
		// constraint, so duplicate codes can appear if a writer skips its clear step.
		db.execSQL("CREATE TABLE if not exists LIB_INFO_TBL" + 
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT, LIB_CODE TEXT,  LIB_NAME TEXT,  LIBRARY_SORT_NO TEXT,  LIBRARYLATITUDE TEXT, LIBRARYLONGITUDE TEXT, URL_NOTICE TEXT, URL_DIGITAL TEXT );");
		db.execSQL("CREATE TABLE if not exists USER_LIB_INFO"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, LIB_CODE TEXT );");
		db.execSQL("CREATE TABLE if not exists USER_INFO_TBL" + 
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT, LIB_ID TEXT,  LIB_USER_NAME TEXT,  LIB_USER_NO TEXT,  CERTIFY_YN TEXT,  EBOOK_USER_ID TEXT,  EBOOK_USER_PW TEXT );");
		db.execSQL("CREATE TABLE if not exists MENU_INFO_TBL" +
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT, MENU_ID TEXT,  MENU_NAME TEXT,  MENU_ICON_NAME TEXT,  MENU_ICON_NAME_QUICK TEXT,  MENU_USER_FAVORITE TEXT,  MENU_DESCRIPTION TEXT,  MENU_USE_PARENTS TEXT  );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// With either branch the menu rows are gone after an upgrade. initMenuIfEmpty refills them
		// from LibraryResponseParser.loadMenus on its next call.
		if (newVersion == 2) {
			db.execSQL("DELETE FROM MENU_INFO_TBL");
		}
		
		if (oldVersion < 5) {
			db.execSQL("DELETE FROM MENU_INFO_TBL");
		}
	}
	
	/**
	 * Counts the menu rows and seeds the table only when the count is zero. If the count query
	 * throws, count stays 0 and the table is seeded anyway.
	 */
	public void initMenuIfEmpty () {
		openDatabase();
		int count = 0;
		try {
			String sqlQuery = "select count(MENU_ID) as COUNT from MENU_INFO_TBL";
			Cursor c = database.rawQuery(sqlQuery, null);
			if (c != null) {
				c.moveToFirst();
				count = c.getInt(c.getColumnIndex("COUNT"));
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The count handle is closed before fillMenuTable runs, because fillMenuTable opens
			// its own.
			closeDatabase();
		}
		if (count == 0) {
			fillMenuTable();
		}
	}
	
	private void fillMenuTable () {
		ArrayList<ContactRecord> menus = LibraryResponseParser.loadMenus(context);
		// When nothing is loaded it returns without inserting. The table stays empty and the next
		// initMenuIfEmpty tries again.
		if (menus == null || menus.size() == 0) {
			closeDatabase();
			return;
		}
		try {
			openDatabase();
			for (int i=0; i < menus.size(); i++) {
				ContactRecord menu = menus.get(i);
				// Entries without a name are skipped.
				if (menu.getMenuName() == null) {
					continue;
				}
				// MENU_DESCRIPTION is not set here, so seeded rows hold null in that column.
				ContentValues insVal = new ContentValues();
				insVal.put("MENU_ID", menu.getMenuId());
				insVal.put("MENU_NAME", menu.getMenuName());
				insVal.put("MENU_ICON_NAME", menu.getMenuIconName());
				insVal.put("MENU_ICON_NAME_QUICK", menu.getMenuIconNameQuick());
				insVal.put("MENU_USE_PARENTS", menu.getMenuUseParents());
				insVal.put("MENU_USER_FAVORITE", menu.getMenuFavorite());
				database.insert("MENU_INFO_TBL", null, insVal);
			}
		} catch (Exception e) {
			
		} finally {
			// An insert error ends the loop silently, leaving only the menus inserted so far.
			closeDatabase();
		}
	}
	
	public void openDatabase() {
		database = getWritableDatabase();
	}
	
	/**
	 * Errors on close are swallowed so that a finally block cannot replace the method's result
	 * with an exception.
	 */
	public void closeDatabase() {
		try {
			if (database != null) {
				database.close();
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public synchronized void close() {
		// Releases the held handle before the helper's own close.
		if (database != null) {
			database.close();
		}
		super.close();
	}
	
	public void clearLibraries () {
		try {
			openDatabase();
			database.delete("LIB_INFO_TBL", null, null);
		} catch (Exception e) {
			
		} finally {
			closeDatabase();
		}
	}
	
	/**
	 * Replaces the whole library table. A null or empty list returns before clearing, so the old
	 * rows remain. Otherwise clearLibraries runs first and every record with both a name and a
	 * code is inserted.
	 */
	public void saveLibraries (ArrayList<LibRecord> libs) {
		try {
			if (libs == null || libs.size() == 0) {
				return;
			}
			clearLibraries();
			openDatabase();
			
			for (int i=0; i < libs.size(); i++) {
				LibRecord lib = libs.get(i);
				if (lib.getLibName() == null || lib.getLibCode() == null) {
					continue;
				}
				ContentValues insVal = new ContentValues();
				insVal.put("LIB_NAME", lib.getLibName());
				// The code is trimmed so that lookups in getLibraryDetail and hasLibrary and the
				// join in getLibraryList can match, e.g. " 1234 " is stored as "1234".
				insVal.put("LIB_CODE", lib.getLibCode().trim());
				insVal.put("LIBRARY_SORT_NO", lib.getSortNo());
				insVal.put("LIBRARYLATITUDE", lib.getLatitude());
				insVal.put("LIBRARYLONGITUDE", lib.getLongitude());
				insVal.put("URL_NOTICE", lib.getUrlNotice());
				insVal.put("URL_DIGITAL", lib.getReadingRoomUrl());
				database.insert("LIB_INFO_TBL", null, insVal);
			}
			
		} catch (Exception e){
			
		} finally {
			closeDatabase();
		}
	}
	
	/**
	 * Resets every menu to N, then marks each listed id Y. With rows A, B and C and a list of A
	 * and C, the result is A=Y, B=N, C=Y. An empty list returns before the reset, so existing
	 * favorites are left unchanged.
	 */
	public void saveFavorites (ArrayList<ContactRecord> menus) {
		try {
			if (menus == null || menus.size() == 0) {
				return;
			}
			openDatabase();
			
			ContentValues insVal = new ContentValues();
			insVal.put("MENU_USER_FAVORITE", "N");
			database.update("MENU_INFO_TBL", insVal, null, null);
			
			for (int i = 0; i < menus.size(); i++) {
				ContactRecord menu = menus.get(i);
				if (menu.getMenuId() == null || menu.getMenuId().trim().length() == 0) {
					continue;
				}
				insVal = new ContentValues();
				insVal.put("MENU_USER_FAVORITE", "Y");
				database.update("MENU_INFO_TBL", insVal, "MENU_ID=?", new String[] { menu.getMenuId() });
			}
		} catch (Exception e) {
			
		} finally {
			closeDatabase();
		}
	}
	
	/**
	 * The sort argument picks the query. Rows come back with code, name and coordinates only. An
	 * error returns whatever was read before it, which may be an empty list.
	 */
	public ArrayList<LibRecord> getLibraryList(int sort) {
		ArrayList<LibRecord> libs = new ArrayList<LibRecord>();
		openDatabase();
		try {
			String query = "";
			switch (sort) {
			case 0: // libraries registered by the user
				// The join keeps only libraries present in both tables. LIBRARY_SORT_NO is TEXT,
				// so rows are ordered by string, e.g. "10" comes before "9".
				query = "select a.LIB_NAME, a.LIB_CODE, a.LIBRARYLATITUDE, a.LIBRARYLONGITUDE from LIB_INFO_TBL a, USER_LIB_INFO b where a.LIB_CODE=b.LIB_CODE order by LIBRARY_SORT_NO";
				break;
			case 1: // leaves the query empty
				break;
			case 2: // default
				query = "select LIB_NAME, LIB_CODE, LIBRARYLATITUDE, LIBRARYLONGITUDE from LIB_INFO_TBL order by LIBRARY_SORT_NO";
				break;
			}
			Cursor c = database.rawQuery(query, null);
			if (c != null) {
				for (int i=0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					LibRecord lib = new LibRecord();
					lib.setLibCode(c.getString(c.getColumnIndex("LIB_CODE")));
					lib.setLibName(c.getString(c.getColumnIndex("LIB_NAME")));
					lib.setLatitude(c.getString(c.getColumnIndex("LIBRARYLATITUDE")));
					lib.setLongitude(c.getString(c.getColumnIndex("LIBRARYLONGITUDE")));
					libs.add(lib);
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return libs;
	}
	
	/**
	 * Unlike getLibrary, this also fills the notice and digital URLs.
	 */
	public LibRecord getLibraryDetail (String libCode) {
		LibRecord lib = null;
		openDatabase();
		try {
			String query = "select LIB_NAME, LIB_CODE, LIBRARYLATITUDE, LIBRARYLONGITUDE, URL_NOTICE, URL_DIGITAL from LIB_INFO_TBL where LIB_CODE=?";
			// With no match, moveToFirst fails and null is returned.
			Cursor c = database.rawQuery(query, new String[] { String.valueOf(libCode) });
			if (c != null && c.moveToFirst()) {
				lib = new LibRecord();
				lib.setLibCode(c.getString(c.getColumnIndex("LIB_CODE")));
				lib.setLibName(c.getString(c.getColumnIndex("LIB_NAME")));
				lib.setLatitude(c.getString(c.getColumnIndex("LIBRARYLATITUDE")));
				lib.setLongitude(c.getString(c.getColumnIndex("LIBRARYLONGITUDE")));
				lib.setUrlNotice(c.getString(c.getColumnIndex("URL_NOTICE")));
				lib.setUrlDigital(c.getString(c.getColumnIndex("URL_DIGITAL")));
			}
			if (c != null) c.close();
		} catch (Exception e) {
			
		} finally {
			closeDatabase();
		}
		return lib;
	}
	
	/**
	 * Replaces USER_LIB_INFO with the given codes and skips null or blank ones. Each code is
	 * stored as given, without the trim that saveLibraries applies. A null or empty list returns
	 * before clearing.
	 */
	public void saveUserLibs(ArrayList<LibRecord> libs) {
		try {
			if (libs == null || libs.size() == 0) {
				return;
			}
			clearUserLibs();
			openDatabase();
			
			for (int i=0; i < libs.size(); i++) {
				if (libs.get(i).getLibCode() == null || libs.get(i).getLibCode().trim().length() == 0) {
					continue;
				}
				ContentValues insVal = new ContentValues();
				insVal.put("LIB_CODE", libs.get(i).getLibCode());
				database.insert("USER_LIB_INFO", null, insVal);
			}
			
		} catch (Exception e) {
			
		} finally {
			closeDatabase();
		}
	}
	
	public void clearUserLibs () {
		try {
			openDatabase();
			database.delete("USER_LIB_INFO", null, null);
		} catch (Exception e) {
		} finally {
			closeDatabase();
		}
	}
	
	/**
	 * A count query always yields one row, so moveToFirst succeeds. A result of 0 means the code
	 * is not among the user's libraries.
	 */
	public int countUserLib (String libCode) {
		int count = 0;
		try {
			openDatabase();
			String query = "select count(_id) as count from USER_LIB_INFO where LIB_CODE=?";
			Cursor c = database.rawQuery(query, new String[] { String.valueOf(libCode) });
			if (c != null) {
				c.moveToFirst();
				count  = c.getInt(c.getColumnIndex("count"));
				c.close();
			}
		} catch (Exception e) {
			
		} finally {
			closeDatabase();
		}
		return count;
	}
	
	/**
	 * Builds the filter from whichever arguments are set. isParent is used only when non-blank;
	 * isFavorite is used whenever it is non-null, even if empty. With "Y" and "N" the SQL ends in
	 * "where MENU_USE_PARENTS=? and MENU_USER_FAVORITE=?" with args [Y, N]. With both null, every
	 * menu is returned.
	 */
	public ArrayList<ContactRecord> getMenus (String isParent, String isFavorite) {
		ArrayList<ContactRecord> menus = new ArrayList<ContactRecord>();
		openDatabase();
		try {
			String query = "select MENU_ID, MENU_NAME, MENU_ICON_NAME, MENU_ICON_NAME_QUICK, MENU_USER_FAVORITE, MENU_USE_PARENTS, MENU_DESCRIPTION from MENU_INFO_TBL";
			String where = "";
			ArrayList<String> args = new ArrayList<String>();
			if (isParent != null && isParent.trim().length() != 0) {
				where = " where MENU_USE_PARENTS=? ";
				args.add(isParent);
			}
			if (isFavorite != null) {
				if (where.trim().length() == 0) {
					where += " where MENU_USER_FAVORITE=? ";
				} else {
					where += " and MENU_USER_FAVORITE=? ";
				}
				args.add(isFavorite);
			}
			query += where;
			// Bind arguments follow the same order in which the placeholders were appended.
			Cursor c = database.rawQuery(query, args.toArray(new String[0]));
			if (c != null) {
				for (int i=0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					ContactRecord menu = new ContactRecord();
					menu.setMenuId(c.getString(c.getColumnIndex("MENU_ID")));
					menu.setMenuName(c.getString(c.getColumnIndex("MENU_NAME")));
					menu.setMenuIconName(c.getString(c.getColumnIndex("MENU_ICON_NAME")));				// Normal Menu Icon
					menu.setMenuIconNameQuick(c.getString(c.getColumnIndex("MENU_ICON_NAME_QUICK")));			// Main Quick Menu Icon
					menu.setMenuFavorite(c.getString(c.getColumnIndex("MENU_USER_FAVORITE")));
					menu.setMenuUseParents(c.getString(c.getColumnIndex("MENU_USE_PARENTS")));
					menu.setMenuDescription(c.getString(c.getColumnIndex("MENU_DESCRIPTION")));
					menus.add(menu);
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return menus;
	}
	
	/**
	 * Returns the first row for the code without the URL columns; getLibraryDetail also returns
	 * those.
	 */
	public LibRecord getLibrary (String libCode) {
		openDatabase();
		LibRecord lib = null;
		try {
			String qry = "select LIB_NAME, LIB_CODE, LIBRARYLATITUDE, LIBRARYLONGITUDE from LIB_INFO_TBL where LIB_CODE=?";
			Cursor c = database.rawQuery(qry, new String[] { String.valueOf(libCode) });
			if (c != null) {
				c.moveToFirst();
				lib = new LibRecord();
				lib.setLibCode(c.getString(c.getColumnIndex("LIB_CODE")));
				lib.setLibName(c.getString(c.getColumnIndex("LIB_NAME")));
				lib.setLatitude(c.getString(c.getColumnIndex("LIBRARYLATITUDE")));
				lib.setLongitude(c.getString(c.getColumnIndex("LIBRARYLONGITUDE")));
				c.close();
			}
			
		} catch (Exception e) {
			
		} finally {
			closeDatabase();
		}
		
		return lib;
	}
	
	/**
	 * Empties the user table here, then the card table in the separate UserCardDb file, so both
	 * are cleared together.
	 */
	public void clearUserInfo () {
		try {
			openDatabase();
			database.delete("USER_INFO_TBL", null, null);
		} catch (Exception e) {
			
		} finally {
			closeDatabase();
		}
		UserCardDb cardDb = new UserCardDb(context);
		cardDb.clearCards();
	}
	
	/**
	 * Keeps at most one user row. clearUserInfo first removes the old row and the cards, then one
	 * row is inserted with the certify flag stored as given.
	 */
	public void saveUserInfo (Activity mActivity, String userName, String userNo, String libId, String eBookId, String ePassword, String certifyYn) {
		try {
			clearUserInfo();
			openDatabase();
			// getUserName and getUserNo reverse these values with UserNoCipher.decrypt.
			String encUserName = UserNoCipher.encrypt(AppUtil.getDeviceId(mActivity), userName);
			String encUserNo = UserNoCipher.encrypt(AppUtil.getDeviceId(mActivity), userNo);
			String encePassword = UserNoCipher.encrypt(AppUtil.getDeviceId(mActivity), ePassword);
			
			ContentValues insVal = new ContentValues();
			insVal.put("LIB_USER_NAME", encUserName);
			insVal.put("LIB_USER_NO", encUserNo);
			insVal.put("CERTIFY_YN", certifyYn);
			database.insert("USER_INFO_TBL", null, insVal);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}
	
	/**
	 * Reads the first row. With no row the read throws, the catch leaves userName null, and null
	 * is returned without decrypting.
	 */
	public String getUserName () {
		String userName = null;
		openDatabase();
		try {
			String query = "select LIB_USER_NAME from USER_INFO_TBL";
			Cursor c = database.rawQuery(query, null);
			if (c != null) {
				c.moveToFirst();
				userName = c.getString(c.getColumnIndex("LIB_USER_NAME"));
				c.close();
			}
			
		} catch (Exception e) {
			
		} finally {
			closeDatabase();
		}
		if (userName == null) {
			return userName;
		}
		try {
			userName = UserNoCipher.decrypt(AppUtil.getDeviceId(context), userName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userName;
	}
	
	/**
	 * Follows the same flow as getUserName, for the number column.
	 */
	public String getUserNo () {
		String userNo = null;
		openDatabase();
		try {
			String query = "select LIB_USER_NO from USER_INFO_TBL";
			Cursor c = database.rawQuery(query, null);
			if (c != null) {
				c.moveToFirst();
				userNo = c.getString(c.getColumnIndex("LIB_USER_NO"));
				c.close();
			}
			
		} catch (Exception e) {
			
		} finally {
			closeDatabase();
		}
		if (userNo == null) {
			return userNo;
		}
		try {
			userNo = UserNoCipher.decrypt(AppUtil.getDeviceId(context), userNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userNo;
	}
	
	/**
	 * Returns true when at least one library row has the code. Any error yields false.
	 */
	public boolean hasLibrary(String libCode) {
		boolean hasRecord = false;
		openDatabase();
		try {
			String query = "select count(*) as count from LIB_INFO_TBL where LIB_CODE=?";
			Cursor c = database.rawQuery(query, new String[] { String.valueOf(libCode) });
			int count = 0;
			if (c != null) {
				c.moveToFirst();
				int COUNT_NUM = c.getColumnIndex("count");
				count = c.getInt(COUNT_NUM);
				c.close();
			}
			if (count > 0) {
				hasRecord = true;
			}
		} catch (Exception e) {
		
		} finally {
			closeDatabase();
		}
		return hasRecord;
	}
	
	/**
	 * Removes every USER_LIB_INFO row with exactly this code.
	 */
	public void deleteUserLib (String libCode) {
		try {
			openDatabase();
			database.delete("USER_LIB_INFO", "LIB_CODE=?", new String[] { String.valueOf(libCode) });
		} catch (Exception e) {
			
		} finally {
			closeDatabase();
		}
	}
	
	/**
	 * Returns only the first stored code, or null when there is none or the read fails.
	 */
	public String getUserLibCode() {
		String libCode = null;
		try {
			openDatabase();
			String query = "select LIB_CODE from USER_LIB_INFO";
			Cursor c = database.rawQuery(query, null);
			if (c != null) {
				c.moveToFirst();
				libCode = c.getString(c.getColumnIndex("LIB_CODE"));
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return libCode;
	}
	
	/**
	 * Returns the flag unencrypted, as saveUserInfo stored it, or null when no user is saved.
	 */
	public String getCertifyYn() {
		String certifyYn = null;
		openDatabase();
		try {
			String query = "select CERTIFY_YN from USER_INFO_TBL";
			Cursor c = database.rawQuery(query, null);
			if (c != null) {
				c.moveToFirst();
				certifyYn = c.getString(c.getColumnIndex("CERTIFY_YN"));
				c.close();
			}
		} catch (Exception e) {
			
		} finally {
			closeDatabase();
		}
		return certifyYn;
	}
	
}
