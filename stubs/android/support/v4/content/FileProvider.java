/*
 * Stand-in for the support library's FileProvider, which Maven can't put on a class path (it is
 * served only as an AAR). It holds getUriForFile alone and is left out of the jar: an app that
 * uses the SDK brings the real one.
 */
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    /**
     * A content URI of the authority, with the file's path.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        // Unlike the real FileProvider, which maps the file onto a configured path name and throws
        // for files outside those roots, this puts the raw path into the URI unchecked.
        return new Uri.Builder().scheme("content").authority(authority).path(file.getPath()).build();
    }
}
