/*
 * Formats media durations and file sizes for display and reads a media file's duration through
 * MediaMetadataRetriever; failures are logged and give "" or 0.
 */
package com.app.nobrokerhood.utilities;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.text.DecimalFormat;

public class MediaFormatUtils {

    public static String formatDuration(long duration) {
        String formattedDuration = "";
        try {
            // Hours are computed but left out of the text, so 3,725,000 ms (1 h 2 min 5 s) formats
            // as "02:05".
            long hours = duration / (60 * 60 * 1000);
            int minutes = (int) (duration % (60 * 60 * 1000)) / (60 * 1000);
            int seconds = (int) ((duration % (60 * 60 * 1000)) % (60 * 1000)) / (1000);
            String minutesString = (minutes >= 10) ? "" + minutes : "0" + minutes;
            String secondsString = (seconds >= 10) ? "" + seconds : "0" + seconds;
            formattedDuration = minutesString + ":" + secondsString;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return formattedDuration;
    }

    public static long getMediaDurationMs(Context context, String filePath) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, Uri.parse(filePath));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration makes parseLong(null) throw, which is caught below and yields 0.
            return Long.parseLong(time);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return 0;
    }

    public static String formatFileSize(long size) {
        String hrSize = "0";
        if (size > 0) {
            String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            // The number of 1024 steps is floor(log1024(size)); e.g. 1,536,000 gives 2, and
            // 1,536,000 / 1,048,576 ≈ 1.46 formats as "1.5 MB". A size of zero or less gives "0"
            // with no unit.
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            hrSize = new DecimalFormat("#,##0.#")
                    .format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
        return hrSize;
    }

}
