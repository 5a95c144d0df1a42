/*
 * A database helper that creates two tables from string constants; the tests expect only the later
 * table, TAGS, with its column constant COL_TAG.
 */
package sample;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotesDb extends SQLiteOpenHelper {
	private static final String TABLE = "notes";
	private static final String COL_ID = "id";
	private static final String COL_TEXT = "text";
	private static final String CREATE = "create table " + TABLE + "(" + COL_ID + " integer, " + COL_TEXT + " text)";
	private static final String TAGS = "tags";
	private static final String COL_TAG = "tag";
	private static final String CREATE_TAGS = "create table " + TAGS + "(" + COL_TAG + " text)";

	public NotesDb(Context context) {
		super(context, "notes.db", null, 1);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE);
		// This second call is the one whose table is kept, so reordering these two calls changes
		// the expected table.
		db.execSQL(CREATE_TAGS);
	}
}
