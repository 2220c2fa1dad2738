/*
 * Maps rows of the timeline provider's time box table to Java objects and reads and writes them
 * through the content resolver. Each row is keyed by start time, end time, serial number and video
 * source, the same four columns as UNIQUE_SELECTION and the table's unique constraint, so a lookup
 * by that key returns at most one row. The static get methods build objects from query cursors via
 * createTimeboxDb, while save and delete act on the instance's current field values. Every
 * database call here runs while holding the static LOCK, and TIMEBOX.getContentUri() stays null
 * until TimelineContract.setContractUris has run.
 */
package com.dortedex.lib.timeline;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.log.LogFormat;
import com.dortedex.lib.timeline.TimelineContract.TIMEBOX;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TimeboxDb {

	/**
	 * Four placeholders in the order start, end, serial number, video source; getCursor, update
	 * and delete fill their argument arrays in exactly that order.
	 */
	private static final String UNIQUE_SELECTION = TIMEBOX.START_TIME + "="
			+ " ? AND " + TIMEBOX.END_TIME + "=" + " ? AND "
			+ TIMEBOX.SERIAL_NUMBER + "=" + " ? AND " + TIMEBOX.VIDEO_SOURCE
			+ "=" + " ?";

	/**
	 * Static, so it serializes calls across all instances; this keeps save's lookup followed by
	 * insert or update from interleaving with another TimeboxDb call in the same process.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Marks an object whose row id is not yet known; the AUTOINCREMENT _id column counts up from
	 * 1, so a real id never equals it.
	 */
	private static final int INIT_VALUE = -999;

	private int id = INIT_VALUE;
	private long startTimeMillis, endTimeMillis;
	private String serialNumber;
	private int videoSource;
	private boolean partial;

	/**
	 * Copies the box's bounds and partial flag; id stays INIT_VALUE until save() sets it.
	 */
	public TimeboxDb(Timebox box, String serialNumber, int videoSource) {
		this.startTimeMillis = box.start;
		this.endTimeMillis = box.end;
		this.serialNumber = serialNumber;
		this.videoSource = videoSource;
		this.partial = box.isPartial();
	}

	/**
	 * Used only by createTimeboxDb, which passes the stored row's id.
	 */
	private TimeboxDb(int id, long startTimeMillis, long endTimeMillis,
			String serialNumber, int videoSource, boolean partial) {
		this.id = id;
		this.startTimeMillis = startTimeMillis;
		this.endTimeMillis = endTimeMillis;
		this.serialNumber = serialNumber;
		this.videoSource = videoSource;
		this.partial = partial;
	}

	/**
	 * Returns the time box that contains the given time, or null if there is
	 * none.
	 */
	public static TimeboxDb get(long time, String serialNumber, int videoSource) {
		// The range is half-open, start <= time < end: for a box from 1000 to 2000, times 1000 and
		// 1999 match but 2000 does not. The time is passed twice because getCursor binds its first
		// two arguments to the two placeholders.
		synchronized (LOCK) {
			TimeboxDb timeboxDb = null;
			Cursor cursor = getCursor(
					TIMEBOX.START_TIME + " <= ? AND " + TIMEBOX.END_TIME
							+ " > ? AND " + TIMEBOX.SERIAL_NUMBER + " = ? AND "
							+ TIMEBOX.VIDEO_SOURCE + " = ? ", time, time,
					serialNumber, videoSource);
			if (cursor != null && cursor.moveToFirst()) {
				// Two matching rows would mean overlapping boxes for the same serial number and
				// video source, which callers rely on never happening.
				if (1 < cursor.getCount()) {
					throw new IllegalStateException(
							"Timeboxes should be unique.");
				}
				timeboxDb = createTimeboxDb(cursor);
			}
			cursor.close();
			return timeboxDb;
		}
	}

	/**
	 * Queries each time separately. Times that fall in no box are skipped, two times inside the
	 * same box add that box twice, and the list order follows the set's iteration order.
	 */
	public static List<TimeboxDb> get(Set<Long> timeSet, String serialNumber,
			int videoSource) {
		List<TimeboxDb> list = new ArrayList<TimeboxDb>();
		for (long time : timeSet) {
			TimeboxDb box = TimeboxDb.get(time, serialNumber, videoSource);
			if (box != null) {
				list.add(box);
			}
		}
		return list;
	}

	/**
	 * Needs an exact match on all four key fields; unlike get(long, ...), a time inside the box is
	 * not enough.
	 */
	public static TimeboxDb get(Timebox box, String serialNumber, int videoSource) {
		synchronized (LOCK) {
			Cursor cursor = getCursor(UNIQUE_SELECTION, box.start, box.end,
					serialNumber, videoSource);

			if (!cursor.moveToFirst()) {
				AxisLog.d("Timebox not in content provider.");
				cursor.close();
				return null;
			}

			// createTimeboxDb closes the cursor, so no close is needed on this path.
			return createTimeboxDb(cursor);
		}
	}

	/**
	 * Upsert keyed on the four key fields. It returns false if the update touches a number of rows
	 * other than 1 or if the insert fails, and it sets id on success.
	 */
	public boolean save() {
		synchronized (LOCK) {
			ContentValues values = new ContentValues();
			values.put(TIMEBOX.START_TIME, startTimeMillis);
			values.put(TIMEBOX.END_TIME, endTimeMillis);
			values.put(TIMEBOX.SERIAL_NUMBER, serialNumber);
			values.put(TIMEBOX.VIDEO_SOURCE, videoSource);
			values.put(TIMEBOX.PARTIAL, partial ? 1 : 0);

			Cursor cursor = getCursor(UNIQUE_SELECTION, startTimeMillis,
					endTimeMillis, serialNumber, videoSource);
			boolean existInDatabase = cursor.moveToFirst();
			if (existInDatabase) {
				// Column 0 is _id, because the null projection returns the table's columns in
				// declaration order.
				id = cursor.getInt(0);
			}
			cursor.close();

			ContentResolver contentResolver = ContextInfo.getContext()
					.getContentResolver();

			if (existInDatabase) {
				// The key columns in values equal the selection, so in effect only the partial
				// flag changes.
				if (update(values, contentResolver) != 1) {
					AxisLog.e("Error updating Timebox in Content Provider.");
					return false;
				}
			} else {
				Uri addedTimeboxUri = contentResolver.insert(
						TIMEBOX.getContentUri(), values);
				if (addedTimeboxUri == null) {
					AxisLog.e("Failed to insert timebox to content provider.");
					return false;
				}
				// The provider returns the table URI with the new row id appended, for example
				// .../time_box/42 gives id 42.
				id = Integer.parseInt(addedTimeboxUri.getLastPathSegment());
			}
			return true;
		}
	}

	/**
	 * Matches on the current field values, not on id. If a setter has changed a key field since
	 * the object was loaded, this deletes a different row or none, and then returns false.
	 */
	public boolean delete() {
		synchronized (LOCK) {
			ContentResolver contentResolver = ContextInfo.getContext()
					.getContentResolver();
			if (contentResolver
					.delete(TIMEBOX.getContentUri(), UNIQUE_SELECTION,
							new String[] { Long.toString(startTimeMillis),
									Long.toString(endTimeMillis),
									serialNumber,
									Integer.toString(videoSource) }) != 1) {
				AxisLog.e("Failed to delete timebox from content provider.");
				return false;
			}
			return true;
		}
	}

	/**
	 * Deletes all time boxes ending at or after a certain time for a given
	 * serial number and video source.
	 */
	public static void deleteAll(long latestTimeMillis, String serialNumber,
			int videoSource) {
		synchronized (LOCK) {
			ContentResolver contentResolver = ContextInfo.getContext()
					.getContentResolver();
			// Example: with latestTimeMillis 5000, boxes ending at 5000 or 7000 are removed and a
			// box ending at 4999 is kept.
			int deleted = contentResolver.delete(TIMEBOX.getContentUri(),
					TIMEBOX.END_TIME + " >= ? AND " + TIMEBOX.SERIAL_NUMBER
							+ " = ? AND " + TIMEBOX.VIDEO_SOURCE + " = ? ",
					new String[] { Long.toString(latestTimeMillis),
							serialNumber, Integer.toString(videoSource) });
			AxisLog.d("Deleted " + deleted + " row(s) from time box database.");
		}
	}

	public static int deleteAll() {
		synchronized (LOCK) {
			// A null selection deletes every row for every serial number and source, and the row
			// count is returned.
			return ContextInfo.getContext().getContentResolver()
					.delete(TIMEBOX.getContentUri(), null, null);
		}
	}

	// /////////////////////////// Getters and setters ///////////////////////

	public int getId() {
		return id;
	}

	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	/**
	 * The key setters change which row save() and delete() will match; save() after such a change
	 * inserts a new row rather than moving the old one.
	 */
	public void setStartTimeMillis(long startTimeMillis) {
		this.startTimeMillis = startTimeMillis;
	}

	public long getEndTimeMillis() {
		return endTimeMillis;
	}

	public void setEndTimeMillis(long endTimeMillis) {
		this.endTimeMillis = endTimeMillis;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public int getVideoSource() {
		return videoSource;
	}

	public void setVideoSource(int videoSource) {
		this.videoSource = videoSource;
	}

	public boolean isPartial() {
		return partial;
	}

	public void setPartial(boolean partial) {
		this.partial = partial;
	}

	private static Cursor getCursor(String selection, long startTimeMillis,
			long endTimeMillis, String serialNumber, int videoSource) {
		// The null projection returns all columns, and the null sort order makes the provider
		// order by _id ascending. The selection decides what the four bound values mean.
		ContentResolver cr = ContextInfo.getContext().getContentResolver();
		String[] selectionArgs = { Long.toString(startTimeMillis),
				Long.toString(endTimeMillis), serialNumber,
				Integer.toString(videoSource) };
		Cursor cursor = cr.query(TIMEBOX.getContentUri(), null, selection,
				selectionArgs, null);
		return cursor;
	}

	private int update(ContentValues values, ContentResolver contentResolver) {
		// Binds the same four values as UNIQUE_SELECTION, so only the row with this object's
		// current key is updated.
		String[] updateSelectionArgs = { Long.toString(startTimeMillis),
				Long.toString(endTimeMillis), serialNumber,
				Integer.toString(videoSource) };
		int updated = contentResolver.update(TIMEBOX.getContentUri(), values,
				UNIQUE_SELECTION, updateSelectionArgs);
		return updated;
	}

	/**
	 * Reads the cursor's current row and then closes the cursor, so the caller must not use it
	 * afterwards.
	 */
	private static TimeboxDb createTimeboxDb(Cursor cursor) {
		// Note that the column indices can be hard coded here since the
		// projection is
		// set to null (get all columns).
		int timeboxId = cursor.getInt(0);
		long timeboxStartTimeMillis = cursor.getLong(cursor
				.getColumnIndex(TIMEBOX.START_TIME));
		long timeboxEndTimeMillis = cursor.getLong(cursor
				.getColumnIndex(TIMEBOX.END_TIME));
		String timeboxSerialNumber = cursor.getString(cursor
				.getColumnIndex(TIMEBOX.SERIAL_NUMBER));
		int timeboxVideoSource = cursor.getInt(cursor
				.getColumnIndex(TIMEBOX.VIDEO_SOURCE));
		// Any nonzero stored value counts as partial.
		boolean timeboxPartial = cursor.getInt(cursor
				.getColumnIndex(TIMEBOX.PARTIAL)) == 0 ? false : true;
		cursor.close();
		return new TimeboxDb(timeboxId, timeboxStartTimeMillis,
				timeboxEndTimeMillis, timeboxSerialNumber, timeboxVideoSource,
				timeboxPartial);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit value into an int the same way Long.hashCode does.
		result = prime * result + (int) (endTimeMillis ^ (endTimeMillis >>> 32));
		// Because id is part of equality, an unsaved object (id -999) never equals a loaded one
		// with the same fields.
		result = prime * result + id;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (partial ? 1231 : 1237);
		result = prime * result
				+ ((serialNumber == null) ? 0 : serialNumber.hashCode());
		result = prime * result
				+ (int) (startTimeMillis ^ (startTimeMillis >>> 32));
		result = prime * result + videoSource;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TimeboxDb other = (TimeboxDb) obj;
		if (endTimeMillis != other.endTimeMillis)
			return false;
		if (id != other.id)
			return false;
		if (partial != other.partial)
			return false;
		if (serialNumber == null) {
			if (other.serialNumber != null)
				return false;
		} else if (!serialNumber.equals(other.serialNumber))
			return false;
		if (startTimeMillis != other.startTimeMillis)
			return false;
		if (videoSource != other.videoSource)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// The partial flag is not printed, and the times go through LogFormat.millisToString.
		return "TimeboxDb [id=" + id + ", startTimeMillis="
				+ LogFormat.millisToString(startTimeMillis)
				+ ", endTimeMillis="
				+ LogFormat.millisToString(endTimeMillis) + ", serialNumber="
				+ serialNumber + ", videoSource=" + videoSource + "]";
	}
}
