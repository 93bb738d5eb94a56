/*
 * Deletes three fixed temporary audio files named through FileUtils.getRecordFile, ignoring each
 * delete result, so a file that is missing is passed over.
 */
package app.record;

import app.net.FileUtils;

/**
 * Removes the recorder's temporary audio files.
 */
public class VideoAudioComplexLogic {

    public static void deleteTempFile() {
        FileUtils.getRecordFile("record_temp.aac").delete();
        FileUtils.getRecordFile("record_change_temp.aac").delete();
        FileUtils.getRecordFile("record_complex_temp.mp3").delete();
    }
}
