/*
 * Holds the content URIs and column names shared by the timeline provider and its clients. The
 * provider calls setContractUris once with its authority, which builds the base URI and derives
 * each table's URIs from it. Until then getContentUri returns null.
 */
package com.dortedex.lib.timeline;

import android.net.Uri;

/**
 * The contract between the timeline provider and its clients. Contains
 * definitions for the supported URIs and columns.
 */
public class TimelineContract {

	/**
	 * Non-null once set, so later calls to setContractUris are ignored even if they pass a
	 * different name.
	 */
	private static String authority = null;

	public static void setContractUris(String packageName) {
		if (authority == null) {
			// The provider passes its full authority (package name plus ".timeline") here, so the
			// URIs built below match the ones its UriMatcher registers.
			authority = packageName;
			Uri base = Uri.parse("content://" + authority);
			TIMEBOX.setContentUri(base);
			EVENT.setContentUris(base);
		}
	}

	/** Time box table. */
	public static class TIMEBOX {

		private static Uri CONTENT_URI;

		public static final String TABLE = "time_box";
		public static final String START_TIME = "start_time";
		public static final String END_TIME = "end_time";
		public static final String SERIAL_NUMBER = "serial_number";
		public static final String VIDEO_SOURCE = "video_source";
		public static final String PARTIAL = "partial";
		/**
		 * Names the unique index on the four key columns; it is not a column.
		 */
		public static final String ALL_COLUMNS_INDEX = "timebox_all_columns_index";

		public static Uri getContentUri() {
			return CONTENT_URI;
		}

		private static void setContentUri(Uri base) {
			CONTENT_URI = Uri.withAppendedPath(base, TABLE);
		}
	}

	/** Camera event table. */
	public static class EVENT {

		private static Uri CONTENT_URI;
		private static Uri CONTENT_URI_LIMIT_ONE;

		public static final String TABLE = "ui_event";
		public static final String LIMIT_ONE = "limit_one";

		public static final String TIMEBOX_ID = "timebox_id";
		/**
		 * A text column separate from the row's own "_id" key.
		 */
		public static final String ID = "id";
		public static final String ORIGINAL_START_TIME = "original_start_time";
		public static final String ORIGINAL_END_TIME = "original_end_time";
		public static final String START_TIME = "start_time";
		public static final String END_TIME = "end_time";
		public static final String UI_TYPE = "ui_type";
		public static final String METADATA = "metadata";
		public static final String WIDTH = "width";
		public static final String HEIGHT = "height";
		public static final String FRAME_RATE = "frame_rate";

		public static Uri getContentUri() {
			return CONTENT_URI;
		}

		public static Uri getContentUriLimitOne() {
			return CONTENT_URI_LIMIT_ONE;
		}

		private static void setContentUris(Uri base) {
			CONTENT_URI = Uri.withAppendedPath(base, TABLE);
			// The provider matches this URI to a query that returns at most one event row.
			CONTENT_URI_LIMIT_ONE = Uri.withAppendedPath(CONTENT_URI,
					LIMIT_ONE);
		}
	}
}
