package de.selbelia.morpheus.util.recorder;

import android.util.Log;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins recorded MP4 segments into one session file.
 */
public class Mp4ParserWrapper {
    private static final String TAG = "Mp4ParserWrapper";

    /**
     * Appends the audio of segmentFile to resultFile. While resultFile is missing or empty, the
     * segment is copied into it. segmentFile stays as it is. Errors are logged, not thrown.
     */
    public static void append(File resultFile, File segmentFile) {
        try {
            if (!resultFile.exists() || resultFile.length() == 0) {
                copy(segmentFile, resultFile);
                return;
            }
            List<Track> audioTracks = new ArrayList<>();
            for (String file : new String[]{resultFile.getAbsolutePath(), segmentFile.getAbsolutePath()}) {
                for (Track track : MovieCreator.build(file).getTracks()) {
                    if (track.getHandler().equals("soun")) {
                        audioTracks.add(track);
                    }
                }
            }
            Movie appended = new Movie();
            appended.addTrack(new AppendTrack(audioTracks.toArray(new Track[0])));
            // Written beside the result first, because the tracks still read from the result file.
            File appendedFile = new File(resultFile.getAbsolutePath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(appendedFile)) {
                new DefaultMp4Builder().build(appended).writeContainer(out.getChannel());
            }
            for (Track track : audioTracks) {
                track.close();
            }
            if (!appendedFile.renameTo(resultFile)) {
                throw new IOException("Unable to replace " + resultFile);
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to append " + segmentFile + " to " + resultFile, e);
        }
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        }
    }
}
