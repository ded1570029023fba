package ca.elvano.fccmobilecustomer.localstore.datasources;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ca.elvano.fccmobilecustomer.localstore.DBHelper;

/**
 * Base of the local data sources: opens the app database (fcc.db) for reading and writing, which
 * creates or upgrades its tables through DBHelper.
 */
public abstract class DataSource {

    protected SQLiteDatabase database;

    public DataSource(Context context) {
        database = new DBHelper(context).getWritableDatabase();
    }
}
