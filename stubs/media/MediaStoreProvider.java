/*
 * Stand-in for the device's media store: a ContentProvider for the authority "media" that keeps
 * the external files table (_data, media_type, datetaken) in an in-memory SQLite database and
 * answers queries with the projection, selection and sort order it is given.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "files";
    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE " + TABLE + " (_data TEXT, media_type INTEGER, datetaken INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDatabase.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(mDatabase.insert(TABLE, null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * delete and update change nothing and return 0 here, unlike the real media store.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
