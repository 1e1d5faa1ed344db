/*
 * Tests ImageUtils.getPathFromUri against a content provider registered for the authority
 * media.test, with the shadow MIME map taught the mp4 and jpg extensions. A uri whose extension
 * maps to a video type is expected to come back as the file path the provider's cursor reports. An
 * image uri is expected to come back as the uri itself, in decoded form.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsPathTest {

    /** A media store answering each content uri with the file it names as its last segment. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The caller's projection becomes the column list, and the single row carries one
            // value, so the query only works for a one-column projection: MatrixCursor.addRow
            // rejects a row whose length differs from the column count. Selection, arguments and
            // sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment()});
            return cursor;
        }

        /**
         * Only query matters to these tests; the other overrides fill in the abstract methods that
         * ContentProvider requires and answer nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aVideoResolvesToItsFileAndAPictureKeepsItsUri() {
        Robolectric.buildContentProvider(Media.class).create("media.test");
        // The shadow MIME map is given exactly the two extensions that the test uris end with, so
        // the type lookup can tell video from image.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");

        assertEquals("/sdcard/DCIM/clip.mp4", ImageUtils.getPathFromUri(RuntimeEnvironment.getApplication(),
                Uri.parse("content://media.test/video/clip.mp4")));
        // The uri is parsed from my%20photo.jpg but compared against a string with a plain space,
        // so the expected result is the decoded uri string, not the provider's path.
        assertEquals("content://media.test/image/my photo.jpg", ImageUtils.getPathFromUri(RuntimeEnvironment.getApplication(),
                Uri.parse("content://media.test/image/my%20photo.jpg")));
    }
}
