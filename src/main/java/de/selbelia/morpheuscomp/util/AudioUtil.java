/*
 * Finds the MIME type of a Uri and uses it to judge whether a picked Intent's data is audio. For
 * content-scheme Uris the type comes from the ContentResolver, and for any other scheme it comes
 * from the file extension. getAudioFileDuration reads a media file's duration through
 * MediaMetadataRetriever and scales it from milliseconds to nanoseconds.
 */
package de.selbelia.morpheuscomp.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

public class AudioUtil {

    public static boolean verifyThatDataIsAudio(Context c, Intent data) {
        String firstFiveCharsOfMimeType = "";
        if (AudioUtil.getMimeType(c, data.getData()) != null) {
            // Only the first five characters of the type are kept, so any "audio/..." type passes;
            // getMimeType is called again for each use rather than cached.
            firstFiveCharsOfMimeType = AudioUtil.getMimeType(c, data.getData()).substring(0,5);
            Log.i("ContentValues", AudioUtil.getMimeType(c, data.getData()));
        } else {
            Log.i("ContentValues", "data.getType() == null");
        }

        // When no type resolves, the prefix stays empty and the result is false.
        return firstFiveCharsOfMimeType.equals("audio");
    }

    public static String getMimeType(Context c, Uri uri) {
        String mimeType;

        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = c.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            // Lower-casing the extension lets "MP3" map the same way as "mp3".
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }

        return mimeType;
    }

    public static long getAudioFileDuration(Context c, Uri uri) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(c, uri);
        // Example: a 2500 ms track returns 2,500,000,000 ns.
        return Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000000L; //getting nanoseconds instead of milliseconds
    }
}
