/*
 * A content provider that stores time boxes and camera events in two SQLite tables. A static
 * UriMatcher maps each supported URI to a MatchUri ordinal, and query, insert, update and delete
 * use that ordinal to pick a table. For URIs ending in a row id they replace the caller's
 * selection with an _id match. onCreate builds the database helper, publishes the contract URIs
 * and registers the matcher. The nested helper creates the schema, drops all data whenever the
 * version changes, and turns foreign keys on so that deleting a time box also deletes its events.
 */
package com.dortedex.lib.timeline;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.TimelineContract.EVENT;
import com.dortedex.lib.timeline.TimelineContract.TIMEBOX;

/**
 * Content provider that stores Timebox and CameraEvent UIElements.
 */
public class TimelineProvider extends ContentProvider {

	/**
	 * Appended to the package name to form the authority, which is also the string passed to
	 * setContractUris.
	 */
	private static final String AUTHORITY_SUFFIX = ".timeline";

	private final static String SORT_ORDER_ASCENDING = "ASC";

	/** Enumeration used to match supported URIs. */
	private enum MatchUri {
		/**
		 * The UriMatcher codes are these ordinals, and match() turns a code back into a constant
		 * with values()[code].
		 */
		TIME_BOX, TIME_BOX_ID, CAMERA_EVENT, CAMERA_EVENT_ID, CAMERA_EVENT_LIMIT_ONE
	}

	private CameraEventDatabaseHelper dbHelper;

	/**
	 * Static, so all provider instances share it; setupUriMatcher adds to it in each onCreate.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	@Override
	public boolean onCreate() {
		dbHelper = new CameraEventDatabaseHelper(getContext());
		// Must run before clients use the contract, because the contract URIs stay null until this
		// call.
		TimelineContract.setContractUris(getAuthority());
		setupUriMatcher();
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String tableName;
		String orderBy = sortOrder;
		String where = selection;
		String[] whereArgs = selectionArgs;
		String limit = null;

		// UriMatcher codes are the enum ordinals registered in setupUriMatcher; match() rejects
		// any other URI.
		switch (match(uri)) {
		case TIME_BOX:
			tableName = TIMEBOX.TABLE;
			if (TextUtils.isEmpty(sortOrder)) {
				// Without a sort order, rows come back in _id order, which with AUTOINCREMENT is
				// insertion order.
				orderBy = "_id" + " " + SORT_ORDER_ASCENDING;
			}
			break;
		case TIME_BOX_ID:
			tableName = TIMEBOX.TABLE;
			// For URIs ending in an id, the caller's selection and arguments are ignored and
			// replaced by an _id match.
			whereArgs = new String[] { uri.getLastPathSegment() };
			where = "_id" + " = ?";
			break;
		case CAMERA_EVENT:
			tableName = EVENT.TABLE;
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id" + " " + SORT_ORDER_ASCENDING;
			}
			break;
		case CAMERA_EVENT_ID:
			tableName = EVENT.TABLE;
			whereArgs = new String[] { uri.getLastPathSegment() };
			where = "_id" + " = ?";
			break;
		case CAMERA_EVENT_LIMIT_ONE:
			tableName = EVENT.TABLE;
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id" + " " + SORT_ORDER_ASCENDING;
			}
			// Returns only the first row in sort order; with no sort order given, that is the row
			// with the lowest _id.
			limit = "1";
			break;
		default:
			throw new IllegalStateException("Could not match URI.");
		}
		return db.query(tableName, projection, where, whereArgs, null, null,
				orderBy, limit);
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String tableName;

		// Only the table URIs are accepted here; id URIs and the limit-one URI throw.
		switch (match(uri)) {
		case TIME_BOX:
			tableName = TIMEBOX.TABLE;
			break;
		case CAMERA_EVENT:
			tableName = EVENT.TABLE;
			break;
		default:
			throw new IllegalStateException("Could not match URI.");
		}
		long id = db.insert(tableName, null, values);

		// SQLiteDatabase.insert returns -1 on failure, for example when a duplicate time box
		// breaks the unique key, and the caller then gets null.
		if (id == -1) {
			return null;
		}

		return Uri.withAppendedPath(uri, Long.toString(id));
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String tableName;

		String where = selection;
		String[] whereArgs = selectionArgs;

		// The limit-one URI is not accepted for updates.
		switch (match(uri)) {
		case TIME_BOX:
			tableName = TIMEBOX.TABLE;
			break;
		case TIME_BOX_ID:
			tableName = TIMEBOX.TABLE;
			where = "_id" + " = ?";
			whereArgs = new String[] { uri.getLastPathSegment() };
			break;
		case CAMERA_EVENT:
			tableName = EVENT.TABLE;
			break;
		case CAMERA_EVENT_ID:
			tableName = EVENT.TABLE;
			where = "_id" + " = ?";
			whereArgs = new String[] { uri.getLastPathSegment() };
			break;
		default:
			throw new IllegalStateException("Could not match URI.");
		}
		return db.update(tableName, values, where, whereArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Set in advance so that the camera event cases need no assignment of their own.
		String tableName = EVENT.TABLE;

		String where = selection;
		String[] whereArgs = selectionArgs;

		switch (match(uri)) {
		case TIME_BOX:
			tableName = TIMEBOX.TABLE;
			break;
		case TIME_BOX_ID:
			tableName = TIMEBOX.TABLE;
			where = "_id" + " = ?";
			whereArgs = new String[] { uri.getLastPathSegment() };
			break;
		case CAMERA_EVENT:
			break;
		case CAMERA_EVENT_ID:
			where = "_id" + " = ?";
			whereArgs = new String[] { uri.getLastPathSegment() };
			break;
		default:
			throw new IllegalStateException("Could not match URI.");
		}
		// A null selection deletes every row in the table. Deleting time boxes also removes their
		// events through ON DELETE CASCADE once foreign keys are on.
		return db.delete(tableName, where, whereArgs);
	}

	private static MatchUri match(Uri uri) {
		int code = uriMatcher.match(uri);
		if (code == UriMatcher.NO_MATCH) {
			throw new IllegalStateException("Could not match URI.");
		}
		// "#" in a registered pattern matches only a numeric segment, so .../ui_event/limit_one
		// reaches CAMERA_EVENT_LIMIT_ONE and not CAMERA_EVENT_ID.
		return MatchUri.values()[code];
	}

	/** Setup the UriMatcher. */
	private void setupUriMatcher() {
		uriMatcher.addURI(getAuthority(), TIMEBOX.TABLE,
				MatchUri.TIME_BOX.ordinal());
		uriMatcher.addURI(getAuthority(), TIMEBOX.TABLE + "/#",
				MatchUri.TIME_BOX_ID.ordinal());
		uriMatcher.addURI(getAuthority(), EVENT.TABLE,
				MatchUri.CAMERA_EVENT.ordinal());
		uriMatcher.addURI(getAuthority(), EVENT.TABLE + "/#",
				MatchUri.CAMERA_EVENT_ID.ordinal());
		uriMatcher.addURI(getAuthority(), EVENT.TABLE + "/" + EVENT.LIMIT_ONE,
				MatchUri.CAMERA_EVENT_LIMIT_ONE.ordinal());
	}

	/** Returns the authority. */
	private String getAuthority() {
		return getContext().getPackageName() + AUTHORITY_SUFFIX;
	}

	/** Returns null; no MIME types are provided for content URIs. */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Class that opens/creates databases and creates/upgrades tables with
	 * columns defined in {@link TimelineContract}.
	 */
	private static final class CameraEventDatabaseHelper extends
			SQLiteOpenHelper {

		private static final String DB_NAME = "TimelineProviderDatabase";
		/**
		 * SQLiteOpenHelper calls onUpgrade whenever the stored version differs, and onUpgrade
		 * erases all rows.
		 */
		private static final int DB_VERSION = 5; // Must be increased when
													// database schema changes.

		private static final String SQL_CREATE_TIME_BOX_TABLE = "CREATE TABLE " + TIMEBOX.TABLE
				+ " ("
				+ "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ TIMEBOX.START_TIME + " LONG, "
				+ TIMEBOX.END_TIME + " LONG, " 
				+ TIMEBOX.SERIAL_NUMBER + " TEXT, "
				+ TIMEBOX.VIDEO_SOURCE + " INTEGER, "
				+ TIMEBOX.PARTIAL + " INTEGER, " 
				+ "UNIQUE (" + TIMEBOX.START_TIME + ", " + TIMEBOX.END_TIME
				+ ", " + TIMEBOX.SERIAL_NUMBER + ", " + TIMEBOX.VIDEO_SOURCE
				+ ")" 		
				+ ")";

		/**
		 * ON CONFLICT REPLACE makes an insert with the same start time, id and time box id replace
		 * the existing event. The foreign key ties each event to its time box row.
		 */
		private static final String SQL_CREATE_CAMERA_EVENT_TABLE = "CREATE TABLE " + EVENT.TABLE
				+ " ("
				+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ EVENT.TIMEBOX_ID + " INTEGER, " 
				+ EVENT.ID + " TEXT, "
				+ EVENT.ORIGINAL_START_TIME + " LONG, " 
				+ EVENT.ORIGINAL_END_TIME + " LONG, " 
				+ EVENT.START_TIME + " LONG, "
				+ EVENT.END_TIME + " LONG, " 
				+ EVENT.UI_TYPE + " TEXT, " 
				+ EVENT.METADATA + " TEXT, "
				+ EVENT.WIDTH + " INTEGER, "
				+ EVENT.HEIGHT + " INTEGER, "
				+ EVENT.FRAME_RATE + " INTEGER, "
				+ "UNIQUE (" + EVENT.START_TIME + ", " + EVENT.ID + ", " + EVENT.TIMEBOX_ID + ") ON CONFLICT REPLACE, "
				+ "FOREIGN KEY (" + EVENT.TIMEBOX_ID + ") REFERENCES " + TIMEBOX.TABLE + "(" + "_id" + ") ON UPDATE CASCADE ON DELETE CASCADE"
				+ " )";

		/**
		 * A unique index on the same four columns as the table's UNIQUE clause.
		 */
		private static final String SQL_CREATE_TIMEBOX_ALL_COLUMNS_INDEX = "CREATE UNIQUE INDEX "
				+ TIMEBOX.ALL_COLUMNS_INDEX
				+ " ON "
				+ TIMEBOX.TABLE	
				+ " ("
				+ TIMEBOX.START_TIME + ", "
				+ TIMEBOX.END_TIME + ", "
				+ TIMEBOX.SERIAL_NUMBER + ", "
				+ TIMEBOX.VIDEO_SOURCE
				+ ")";
	
		CameraEventDatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_TIME_BOX_TABLE);
			db.execSQL(SQL_CREATE_CAMERA_EVENT_TABLE);
			db.execSQL(SQL_CREATE_TIMEBOX_ALL_COLUMNS_INDEX);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			AxisLog.i("Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Drops both tables and the index, then rebuilds the schema from scratch, so no rows
			// survive an upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + TIMEBOX.TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + EVENT.TABLE);
			db.execSQL("DROP INDEX IF EXISTS " + TIMEBOX.ALL_COLUMNS_INDEX);
			onCreate(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			if (!db.isReadOnly()) {
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}
	}
}
