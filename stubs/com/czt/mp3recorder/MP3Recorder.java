/*
 * Stand-in for the MP3 recorder library's MP3Recorder, a device: there is no microphone, so it
 * records silence. While recording, a background thread appends silent MPEG-1 Layer III frames
 * (128 kbps, 44.1 kHz, mono: 417/418 bytes, 1152 samples, about 38.28 frames a second) to the
 * file as the time passes, so the file is a valid MP3 whose size and length follow the time
 * recorded.
 */
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    private static final int SAMPLE_RATE = 44100;
    private static final int SAMPLES_PER_FRAME = 1152;
    private static final int FRAME_BYTES = 417;
    /** 144 * 128000 % 44100: what a frame of 417 bytes falls short, in 1/44100 byte. */
    private static final int PAD_REMAINDER = 42300;

    private final File file;
    private volatile boolean recording = false;
    private Thread writer;
    private FileOutputStream out;
    private long startNanos;
    private long framesWritten;
    private int padAccumulator;

    public MP3Recorder(File file) {
        this.file = file;
    }

    /** Opens (truncates) the file and begins recording. */
    public void start() throws IOException {
        if (recording) {
            return;
        }
        out = new FileOutputStream(file);
        framesWritten = 0;
        padAccumulator = 0;
        startNanos = System.nanoTime();
        recording = true;
        writer = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    while (recording) {
                        writeUpToNow();
                        Thread.sleep(50);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    recording = false;
                } catch (InterruptedException e) {
                    // stop() is finishing the file
                }
            }
        });
        writer.start();
    }

    /** Writes the frames for the time up to now and closes the file. */
    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            writer.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            writeUpToNow();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    private synchronized void writeUpToNow() throws IOException {
        long elapsedNanos = System.nanoTime() - startNanos;
        long due = elapsedNanos * SAMPLE_RATE / SAMPLES_PER_FRAME / 1000000000L;
        while (framesWritten < due) {
            out.write(silentFrame());
            framesWritten++;
        }
        out.flush();
    }

    private byte[] silentFrame() {
        boolean padded = false;
        padAccumulator += PAD_REMAINDER;
        if (padAccumulator >= SAMPLE_RATE) {
            padAccumulator -= SAMPLE_RATE;
            padded = true;
        }
        byte[] frame = new byte[padded ? FRAME_BYTES + 1 : FRAME_BYTES];
        // sync, MPEG-1, Layer III, no CRC
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        // 128 kbps, 44.1 kHz, padding bit
        frame[2] = (byte) (padded ? 0x92 : 0x90);
        // mono; the 17 bytes of side info and the main data stay zero: no audio, silence
        frame[3] = (byte) 0xC0;
        return frame;
    }
}
