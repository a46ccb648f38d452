/*
 * Each start builds a new MediaRecorder writing narrow-band AMR from the microphone to the fixed
 * path; stop ends and releases it, so every recording needs a fresh start.
 */
package com.zalvoza.com.doctor.tools;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records the microphone as AMR into one file.
 */
public class MyRecorder {

    private String m_FilePath;
    private MediaRecorder mediaRecorder;

    public MyRecorder(String filePath) {
        m_FilePath = filePath;
    }

    public void start() {
        // MediaRecorder needs source, format, encoder and output file set in this order before
        // prepare, or it throws IllegalStateException.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(m_FilePath);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed prepare the recorder is released and not started.
            mediaRecorder.release();
            return;
        }
        mediaRecorder.start();
    }

    public void stop() {
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // MediaRecorder throws here when the recording got no data (a very short press).
            e.printStackTrace();
        }
        mediaRecorder.release();
    }
}
