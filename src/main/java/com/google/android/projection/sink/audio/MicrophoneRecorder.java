/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on a background thread and pushes fixed-size
 * frames to an AudioSource, throttled by acknowledgements. The protocol side calls
 * microphoneRequestCallback to start or pause capture. Each call to start builds a fresh semaphore
 * sized by the allowed number of unacked frames and wakes the thread, and ackCallback hands
 * permits back. setGalAudioSource must be called before the first stream request, because the
 * thread sends to that field. stop ends the thread and drops its reference.
 */
package com.google.android.projection.sink.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.google.android.projection.protocol.AudioSource;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** Sends voice data to GAL for input */
public class MicrophoneRecorder implements AudioSource.AudioSourceListener {

  private static final String TAG = "AHU.AUDIO_MIC";
  /**
   * Lower bound for BUFFER_SIZE, which is the size of every frame read and sent; 8192 bytes at
   * 16000 samples/s × 2 bytes is 256 ms of audio.
   */
  private static final int CAPTURE_BUFFER_SIZE = 8 * 1024;

  private int mSessionId;
  private AudioSourceThread mAudioThread;
  private AudioSource mGalAudioSource;
  /**
   * Permits for frames that may still be sent without an ack; replaced on every stream request,
   * which discards any permits left over.
   */
  private Semaphore mUnackedFrames;

  private static final int SAMPLING_RATE = 16000;
  private static final int NUMBER_OF_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
  private static final int NUMBER_OF_BITS = AudioFormat.ENCODING_PCM_16BIT;
  // Four times the minimum buffer, but never less than the capture size.
  private static final int BUFFER_SIZE =
      Math.max(
          AudioRecord.getMinBufferSize(SAMPLING_RATE, NUMBER_OF_CHANNELS, NUMBER_OF_BITS) * 4,
          CAPTURE_BUFFER_SIZE);

  public MicrophoneRecorder() {
    mAudioThread = new AudioSourceThread();
    mSessionId = 0;
  }

  /**
   * Hard-coded to match ENCODING_PCM_16BIT and CHANNEL_IN_MONO, so these getters must change
   * together with those constants.
   */
  public int getNumberOfBits() {
    return 16;
  }

  public int getNumberOfChannels() {
    return 1;
  }

  public int getSamplingRate() {
    return SAMPLING_RATE;
  }

  public void setGalAudioSource(AudioSource audioSource) {
    mGalAudioSource = audioSource;
  }

  @Override
  public int microphoneRequestCallback(
      boolean streamRequested, boolean focus, boolean doAck, int maxUnacked) {
    if (streamRequested) {
      mUnackedFrames = new Semaphore(maxUnacked);
      // Thread.start may be called only once per Thread, so it is started on the first request and
      // merely resumed afterwards.
      if (!mAudioThread.isAlive()) {
        mAudioThread.start();
      }
      mAudioThread.onResume();
    } else {
      mAudioThread.onPause();
    }
    // Returns the value before incrementing, so the first request gets 0 and the next gets 1,
    // whether it started or paused the stream.
    return mSessionId++;
  }

  public void stop() {
    if (mAudioThread != null) {
      mAudioThread.shutdown();
      mAudioThread = null;
    }
  }

  @Override
  public void ackCallback(int sessionId, int numUnackedSamples) {
    // Each acked count becomes that many permits for the sending loop; the session id is not
    // checked.
    mUnackedFrames.release(numUnackedSamples);
  }

  /**
   * Starts paused. Each pass of run opens a recorder when resumed, reads and sends frames while
   * resumed, releases the recorder once paused, and then waits on mPauseLock until resumed or
   * finished.
   */
  public class AudioSourceThread extends Thread {

    private final Object mPauseLock;
    private volatile boolean mPaused;
    private volatile boolean mFinished;

    private static final long JOIN_TIMEOUT = 1000;
    /**
     * After 500 ms without an ack the next frame is sent anyway, so capture never stalls on a
     * missing ack.
     */
    private static final long ACK_TIMEOUT = 500;

    public AudioSourceThread() {
      mPauseLock = new Object();
      mPaused = true;
      mFinished = false;
    }

    public void onPause() {
      synchronized (mPauseLock) {
        mPaused = true;
      }
    }

    public void onResume() {
      synchronized (mPauseLock) {
        mPaused = false;
        mPauseLock.notifyAll();
      }
    }

    @Override
    public void run() {
      AudioRecord reader = null;
      int sentFrames = 0;
      while (!mFinished) {
        if (!mPaused && reader == null) {
          Log.i(TAG, "start recording");
          // The recorder's internal buffer is four times the frame size.
          reader =
              new AudioRecord(
                  MediaRecorder.AudioSource.MIC,
                  SAMPLING_RATE,
                  NUMBER_OF_CHANNELS,
                  NUMBER_OF_BITS,
                  BUFFER_SIZE * 4);
          reader.startRecording();
          sentFrames = 0;
        }

        while (!mPaused && reader != null) {
          byte[] buffer = new byte[BUFFER_SIZE];
          int bytesRead;
          int bytesToRead = BUFFER_SIZE;
          // Short reads advance the offset until the frame is full; for example, 3000 of 8192
          // bytes makes the next read start at offset 3000 and ask for 5192.
          while (bytesToRead > 0 && !isInterrupted()) {
            if ((bytesRead = reader.read(buffer, BUFFER_SIZE - bytesToRead, bytesToRead)) >= 0) {
              bytesToRead -= bytesRead;
            } else {
              // A negative count is an AudioRecord error code; the recorder is released and the
              // exception ends the thread.
              reader.release();
              throw new RuntimeException(
                  "Error reading from AudioRecord " + bytesRead + " while trying to read " + (BUFFER_SIZE - bytesToRead));
            }
          }
          // Send the frame read from the audio source
          if (mFinished) {
            break;
          }
          mGalAudioSource.send(0, buffer);
          ++sentFrames;
          // Wait for an ACK before the next frame
          if (mFinished) {
            break;
          }
          try {
            // Blocks until an ack frees a permit or the timeout passes.
            if (!mUnackedFrames.tryAcquire(ACK_TIMEOUT, TimeUnit.MILLISECONDS)) {
              Log.w(TAG, "mic ACK timeout, move on");
            }
          } catch (InterruptedException ie) {
            Log.e(TAG, "Dropping audio frame.");
            // Only shutdown interrupts this thread, and it has already set mPaused, so the
            // recorder is released just below.
            break;
          }
        }
        if (mPaused && reader != null) {
          Log.i(TAG, "stopping, sent frames " + sentFrames);
          reader.stop();
          reader.release();
          reader = null;
        }
        // Wait
        synchronized (mPauseLock) {
          // The loop re-checks the flags after each wakeup; onResume and shutdown both notify.
          while (mPaused && !mFinished) {
            try {
              mPauseLock.wait();
            } catch (InterruptedException ie) {
              break;
            }
          }
        }
      }
      Log.d(TAG, "Reached end of AudioThread");
    }

    /**
     * Sets both flags, interrupts any blocking read, acquire or wait, notifies the pause lock,
     * then waits at most JOIN_TIMEOUT (1 s) for run to end.
     */
    public void shutdown() {
      mFinished = true;
      mPaused = true;
      interrupt();
      synchronized (mPauseLock) {
        mPauseLock.notifyAll();
      }
      try {
        join(JOIN_TIMEOUT);
      } catch (InterruptedException ie) {
      }
    }
  }
}
