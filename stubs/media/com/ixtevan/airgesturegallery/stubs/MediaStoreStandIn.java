// Stand-in for the phone's media index (MediaStore.Images), a device service that Robolectric only
// fakes: its own provider refuses rows with _data. On the test class path only, never in the app.
package com.ixtevan.airgesturegallery.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Keeps one row a file (_data, datetaken) in SQLite and hands each query on to it, so that
 * selections and sort orders are really computed.
 */
public class MediaStoreStandIn extends ContentProvider {
	private static final String TABLE = "images";
	private SQLiteDatabase db;

	/** Puts the stand-in in place of Robolectric's fake and indexes every file under photos. */
	public static MediaStoreStandIn install(File photos) {
		MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		media.scan(photos);
		return media;
	}

	/** As the phone's media scanner: each file under the folder, recursively, one row. */
	public void scan(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			row.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
			insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		} else {
			for (File child : children) {
				scan(child);
			}
		}
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + TABLE + " (" + MediaStore.Images.Media.DATA + " TEXT, "
				+ MediaStore.Images.Media.DATE_TAKEN + " INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri is ignored and only _data and datetaken exist, while MediaStore parts volumes by
		// uri and has many more columns.
		return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insert(TABLE, null, values)));
	}

	@Override
	public String getType(Uri uri) {
		// Null for every uri; MediaStore names the MIME type of its items.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app deletes no media rows");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app updates no media rows");
	}
}
