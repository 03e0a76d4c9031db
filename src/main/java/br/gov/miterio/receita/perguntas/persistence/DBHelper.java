/*
 * Opens the app's SQLite database through SQLiteAssetHelper, which copies a prebuilt database
 * packaged in the app's assets on first open.
 */
package br.gov.miterio.receita.perguntas.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DBHelper extends SQLiteAssetHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "perguntas";

    /**
     * Arguments go unchanged to the parent, so callers choose the database name and version.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

}
