package com.zalvoza.com.doctor.tools;

import android.widget.ImageButton;

import com.zalvoza.com.doctor.Utils.CompressPicture;

/**
 * Records a voice message to CompressPicture.getSavePath() + "/" + name + ".amr", the file the
 * consultation screen uploads.
 */
public class RecordManager {

    private MyRecorder recorder;

    /**
     * @param volumeView the record dialog's microphone image; it stays as the layout shows it
     */
    public RecordManager(String fileNameNoExt, ImageButton volumeView) {
        recorder = new MyRecorder(CompressPicture.getSavePath() + "/" + fileNameNoExt + ".amr");
    }

    public void startRecord() {
        recorder.start();
    }

    public void stopRecord() {
        recorder.stop();
    }
}
