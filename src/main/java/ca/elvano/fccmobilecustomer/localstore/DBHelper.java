/*
 * Creates and versions the local SQLite file that holds the field office and team member tables,
 * through SQLiteOpenHelper.
 */
package ca.elvano.fccmobilecustomer.localstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ca.elvano.fccmobilecustomer.localstore.tables.FieldOfficeTable;
import ca.elvano.fccmobilecustomer.localstore.tables.TeamMemberTable;

public class DBHelper extends SQLiteOpenHelper {
	private final static String DATABASE_NAME = "fcc.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops both tables along
	 * with their rows.
	 */
	private final static int DATABASE_VERSION = 3;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		// SQLiteOpenHelper calls this only when the database file does not exist yet.
		database.execSQL(FieldOfficeTable.getCreateTableQuery());
		database.execSQL(TeamMemberTable.getCreateTableQuery());
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(DBHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		
		database.execSQL("DROP TABLE IF EXISTS " + FieldOfficeTable.TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + TeamMemberTable.TABLE_NAME);

		// Rebuilding through onCreate keeps the upgraded schema identical to that of a new
		// install.
		onCreate(database);
	}
}
