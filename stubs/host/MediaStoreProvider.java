/*
 * Plain stand-in for the system's media store, which Robolectric lacks. Tests set it up as the
 * host's provider of the "media" authority (Robolectric.setupContentProvider); it is never declared
 * in the app's manifest. It keeps each inserted row and writes each image to a file of its own.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MediaStoreProvider extends ContentProvider {
    private final Map<Long, ContentValues> rows = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId.getAndIncrement();
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        file(id).delete();
        return rows.remove(id) == null ? 0 : 1;
    }

    /** The row of an item's URI, with the columns it holds. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return new MatrixCursor(new String[0]);
        }
        String[] columns = row.keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        MatrixCursor.RowBuilder builder = cursor.newRow();
        for (String column : columns) {
            builder.add(row.get(column));
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (!rows.containsKey(id)) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file(id), ParcelFileDescriptor.parseMode(mode));
    }

    private File file(long id) {
        File dir = new File(getContext().getFilesDir(), "media");
        dir.mkdirs();
        return new File(dir, id + ".jpg");
    }
}
