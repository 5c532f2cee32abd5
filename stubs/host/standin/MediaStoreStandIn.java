/*
 * Rows live only in memory for this provider instance, with ids counting up from 1 in insert
 * order.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks: keeps the
 * rows inserted with their values, deletes by a "column=?" selection, answers getType from a
 * row's MIME_TYPE and opens a row's DATA file, so RingtoneManager accepts its URIs.
 */
public class MediaStoreStandIn extends ContentProvider {
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String column = selection.substring(0, selection.indexOf('=')).trim();
        int deleted = 0;
        for (Iterator<ContentValues> it = rows.values().iterator(); it.hasNext(); ) {
            if (selectionArgs[0].equals(it.next().getAsString(column))) {
                it.remove();
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public synchronized String getType(Uri uri) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike the device's media store, which returns a cursor, this stub returns null for
        // every query.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
