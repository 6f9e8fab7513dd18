/*
 * Reads vehicle speed, engine RPM and fuel level from a Bluetooth OBD-II adapter and serves them
 * as sensor types 3, 4 and 6. When OBD is enabled in Settings and a device is set, the constructor
 * starts a dedicated looper thread and waits for its Handler. discoverSensorsImpl then creates an
 * RFCOMM socket, posts the link setup to that thread and blocks up to 15 seconds while the adapter
 * is configured and each value is probed. Values that were found are re-queried every second on
 * the same thread, and sendUpdateImpl reads the latest cached values under mDataLock;
 * unregisterSensorsImpl and shutdown close the link, and shutdown also stops the thread.
 */
package com.google.android.projection.sink.sensors;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.projection.sink.settings.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SimpleObdSensor extends SensorCollectorBase {
    /**
     * Divisor that sendUpdateImpl uses to turn km/h into m/s.
     */
    private static final float KPH_PER_MPS = 3.6f;
    private static final long OBD_REFRESH_PERIOD_MS = 1000;
    /**
     * 0x41, the header byte that starts a reply to a mode 01 request.
     */
    private static final int RESPONSE_TO_01 = 65;
    private static final UUID SELF_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String TAG = "SimpleObdSensor";
    private final String mDeviceName;
    private Handler mHandler;
    /**
     * Released by the looper thread once mHandler exists; the constructor waits on it.
     */
    private final CountDownLatch mHandlerInitLatch = new CountDownLatch(1);
    private boolean mHasFuelSensor;
    private boolean mHasRpmSensor;
    private boolean mHasSpeedSensor;
    private InputStream mInput;
    private OutputStream mOutput;
    private int mRpm;
    private int mSpeedKph;
    private BluetoothSocket mSocket;
    /**
     * Runs on the OBD thread; each AT command is followed by readResponse, so the next command is
     * sent only after the adapter's prompt and replies stay in step with requests.
     */
    private final Runnable mInitLink = new Runnable() {
        @Override
        public void run() {
            try {
                SimpleObdSensor.this.mSocket.connect();
                SimpleObdSensor.this.mInput = SimpleObdSensor.this.mSocket.getInputStream();
                SimpleObdSensor.this.mOutput = SimpleObdSensor.this.mSocket.getOutputStream();
                Log.d(SimpleObdSensor.TAG, "Connected to OBD");
                SimpleObdSensor.sendCommand(SimpleObdSensor.this.mOutput, "AT Z");
                SimpleObdSensor.readResponse(SimpleObdSensor.this.mInput);
                SimpleObdSensor.sendCommand(SimpleObdSensor.this.mOutput, "AT E0");
                SimpleObdSensor.readResponse(SimpleObdSensor.this.mInput);
                SimpleObdSensor.sendCommand(SimpleObdSensor.this.mOutput, "AT L0");
                SimpleObdSensor.readResponse(SimpleObdSensor.this.mInput);
                // Integer.toHexString(50) gives "32", so the command sent is "AT ST 32".
                SimpleObdSensor.sendCommand(SimpleObdSensor.this.mOutput, "AT ST " + Integer.toHexString(50));
                SimpleObdSensor.readResponse(SimpleObdSensor.this.mInput);
                SimpleObdSensor.sendCommand(SimpleObdSensor.this.mOutput, "AT SP 0");
                SimpleObdSensor.readResponse(SimpleObdSensor.this.mInput);
                // The three probes and the latch release happen under mDataLock, so
                // discoverSensorsImpl sees all three flags together; a probe that returns false
                // marks that value absent for the rest of the session.
                synchronized (SimpleObdSensor.this.mDataLock) {
                    SimpleObdSensor.this.mHasSpeedSensor = SimpleObdSensor.this.querySpeed();
                    SimpleObdSensor.this.mHasRpmSensor = SimpleObdSensor.this.queryRpm();
                    SimpleObdSensor.this.mHasFuelSensor = SimpleObdSensor.this.queryFuel();
                    Log.d(SimpleObdSensor.TAG, "Sensor discovery completed");
                    SimpleObdSensor.this.mDiscoveryLatch.countDown();
                }
                // Polling starts only after setup succeeds; on IOException the latch is never
                // released and discoverSensorsImpl times out with no types.
                SimpleObdSensor.this.mHandler.postDelayed(SimpleObdSensor.this.mRegularUpdate, OBD_REFRESH_PERIOD_MS);
            } catch (IOException e) {
                Log.e(SimpleObdSensor.TAG, "Can't connect", e);
            }
        }
    };
    private final boolean mEnabled;
    /**
     * NaN until the first successful fuel query; casting NaN to int in sendUpdateImpl would give 0
     * percent.
     */
    private float mFuelLevel = Float.NaN;
    /**
     * Re-queries only the values found during discovery; the query results are ignored, so a reply
     * that fails to parse leaves the previous value in place.
     */
    private final Runnable mRegularUpdate = new Runnable() {
        @Override
        public void run() {
            try {
                synchronized (SimpleObdSensor.this.mDataLock) {
                    if (SimpleObdSensor.this.mHasSpeedSensor) {
                        SimpleObdSensor.this.querySpeed();
                    }
                    if (SimpleObdSensor.this.mHasRpmSensor) {
                        SimpleObdSensor.this.queryRpm();
                    }
                    if (SimpleObdSensor.this.mHasFuelSensor) {
                        SimpleObdSensor.this.queryFuel();
                    }
                }
                // Rescheduling is skipped when a query throws, so one IOException ends polling for
                // the session.
                SimpleObdSensor.this.mHandler.postDelayed(this, OBD_REFRESH_PERIOD_MS);
            } catch (IOException e) {
                Log.e(SimpleObdSensor.TAG, "Disconnect.", e);
            }
        }
    };
    /**
     * Field initializers finish before the constructor body runs, so the thread is created here
     * but started only after mDataLock and both latches exist.
     */
    private final readthread mObdThread = new readthread("OBD connection");

    public SimpleObdSensor(Context context) {
        Settings settings = new Settings(context);
        this.mEnabled = settings.isObd2Enabled();
        this.mDeviceName = settings.getObd2Device();
        // With OBD disabled or no device name, no thread is started and mHandler stays null;
        // discoverSensorsImpl checks the same condition before posting.
        if (this.mEnabled && !TextUtils.isEmpty(this.mDeviceName)) {
            this.mObdThread.start();
            try {
                // Blocks until the new thread has created mHandler, so later posts never see null.
                this.mHandlerInitLatch.await();
            } catch (InterruptedException e) {
                Log.e(TAG, "Can't start OBD thread.", e);
                throw new RuntimeException(e);
            }
        }
    }

    private void disconnect() {
        // Closes each stream and the socket separately, ignoring close errors, and nulls them, so
        // a repeated call does nothing.
        if (this.mInput != null) {
            try {
                this.mInput.close();
            } catch (IOException e) {
            }
            this.mInput = null;
        }
        if (this.mOutput != null) {
            try {
                this.mOutput.close();
            } catch (IOException e) {
            }
            this.mOutput = null;
        }
        if (this.mSocket != null) {
            try {
                this.mSocket.close();
            } catch (IOException e) {
            }
            this.mSocket = null;
        }
    }

    /**
     * Turns a hex reply into bytes, e.g. "41 0D 3C" gives {0x41, 0x0D, 0x3C}. Replies containing
     * DATA, SEARCH or CONNECT give null, and "OK" gives an empty array. An odd digit count also
     * gives null.
     */
    private static byte[] parseResponse(String response) {
        int i = 0;
        String compact = response.replaceAll(" ", "");
        if (compact.contains("DATA")) {
            return null;
        }
        if (compact.contains("SEARCH")) {
            return null;
        }
        if (compact.contains("CONNECT")) {
            return null;
        }
        if (compact.equals("OK")) {
            return new byte[0];
        }
        int responseLength = compact.length();
        // An odd number of digits cannot split into byte pairs, so the reply is rejected.
        if (responseLength % 2 != 0) {
            return null;
        }
        byte[] cooked = new byte[(responseLength / 2)];
        while (i < responseLength) {
            // Each pair of hex digits forms one byte, with the first digit shifted left by 4; e.g.
            // "410D3C" gives 0x41 at i=0, 0x0D at i=2 and 0x3C at i=4.
            cooked[i / 2] = (byte) ((Character.digit(compact.charAt(i), 16) << 4) + Character.digit(compact.charAt(i + 1), 16));
            i += 2;
        }
        return cooked;
    }

    private boolean queryRpm() throws IOException {
        sendCommand(this.mOutput, "01 0C");
        byte[] cooked = parseResponse(readResponse(this.mInput));
        // Requires the 0x41 header, PID 0x0C (12) and two data bytes.
        if (cooked == null || cooked.length < 4 || cooked[0] != RESPONSE_TO_01 || cooked[1] != 12) {
            return false;
        }
        // Joins the two data bytes into 16 bits and divides by 4; e.g. "41 0C 1A F8" gives 0x1AF8
        // = 6904, so mRpm is 1726. Masking with 65535 removes the sign extension of cooked[2].
        this.mRpm = ((((cooked[2] << 8) | (cooked[3] & 255)) & 65535) >> 2) & 16383;
        return true;
    }

    private boolean queryFuel() throws IOException {
        sendCommand(this.mOutput, "01 2F");
        byte[] cooked = parseResponse(readResponse(this.mInput));
        if (cooked == null || cooked.length < 3 || cooked[0] != RESPONSE_TO_01 || cooked[1] != 47) {
            return false;
        }
        // The single data byte is scaled to a fraction from 0 to just under 1; e.g. 0x80 gives
        // 128/256 = 0.5.
        this.mFuelLevel = ((float) (cooked[2] & 255)) / 256.0f;
        return true;
    }

    private boolean querySpeed() throws IOException {
        sendCommand(this.mOutput, "01 0D");
        byte[] cooked = parseResponse(readResponse(this.mInput));
        if (cooked == null || cooked.length < 3 || cooked[0] != RESPONSE_TO_01 || cooked[1] != 13) {
            return false;
        }
        // Masking with 255 reads the byte as unsigned, so 0xC8 gives 200 km/h rather than -56.
        this.mSpeedKph = cooked[2] & 255;
        return true;
    }

    // Reads up to the '>' prompt and returns the last line of the reply.
    private static String readResponse(InputStream in) throws IOException {
        StringBuilder response = new StringBuilder();
        while (true) {
            // Reads one byte at a time; the adapter's '>' prompt marks the end of a reply.
            int read = in.read();
            if (read == -1) {
                throw new IOException("End of stream before prompt");
            }
            char c = (char) (byte) read;
            if (c == '>') {
                // Carriage returns become newlines and only the text after the last newline
                // (character 10) is kept; e.g. "SEARCHING..." followed by a carriage return and
                // "41 0D 3C" yields "41 0D 3C".
                String text = response.toString().trim().replaceAll("\r", "\n");
                return text.substring(text.lastIndexOf(10) + 1);
            }
            response.append(c);
        }
    }

    private static void sendCommand(OutputStream out, String command) throws IOException {
        // Each command ends with a carriage return and is flushed at once, so the adapter receives
        // it before readResponse starts waiting.
        out.write((command + "\r").getBytes());
        out.flush();
    }

    @Override
    public void discoverSensorsImpl(Set<Integer> result) {
        this.mSocket = null;
        if (this.mEnabled && !TextUtils.isEmpty(this.mDeviceName)) {
            try {
                // The device-name setting is passed to getRemoteDevice as the remote Bluetooth
                // address; the connection itself is made later on the OBD thread by mInitLink.
                this.mSocket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.mDeviceName).createRfcommSocketToServiceRecord(SELF_UUID);
                this.mHandler.post(this.mInitLink);
            } catch (IOException e) {
                Log.e(TAG, "Can't start bluetooth connection.", e);
            }
        }
        if (this.mSocket != null) {
            try {
                Log.d(TAG, "Waiting for sensors discovery...");
                // Blocks the caller for up to 15 seconds and adds nothing on timeout; the latch
                // counts down only once, so a later call does not wait again.
                if (!this.mDiscoveryLatch.await(15, TimeUnit.SECONDS)) {
                    Log.w(TAG, "Timed out while discovering OBD2 sensors.");
                    return;
                }
                synchronized (this.mDataLock) {
                    if (this.mHasSpeedSensor) {
                        // Types 3, 4 and 6 are the only ones sendUpdateImpl accepts.
                        result.add(Integer.valueOf(3));
                    }
                    if (this.mHasRpmSensor) {
                        result.add(Integer.valueOf(4));
                    }
                    if (this.mHasFuelSensor) {
                        result.add(Integer.valueOf(6));
                    }
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "Can't discover OBD sensors.", e);
            }
        }
    }

    @Override
    public boolean sendUpdateImpl(SensorSinkWrapper sink, int sensorType) {
        synchronized (this.mDataLock) {
            if (sensorType == 3) {
                // Reported in whole metres per second.
                sink.reportSpeedData((int) (this.mSpeedKph / KPH_PER_MPS));
            } else if (sensorType == 4) {
                sink.reportRpmData((double) this.mRpm);
            } else if (sensorType == 6) {
                // The fuel fraction becomes a whole percentage and low fuel is flagged at or below
                // 0.2; e.g. 0.5 gives 50 and false. The range is always sent as 0.
                sink.reportFuelData((int) (this.mFuelLevel * 100.0f), 0, this.mFuelLevel <= 0.2f);
            } else {
                // Discovery adds only types 3, 4 and 6, so any other type is treated as an error.
                throw new RuntimeException();
            }
        }
        return true;
    }

    @Override
    public void shutdown() {
        // Removes pending queries, quits the looper so readthread.run returns, then closes the
        // link from the calling thread.
        if (this.mEnabled && this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
            this.mHandler.getLooper().quit();
            disconnect();
        }
        super.shutdown();
    }

    @Override
    public void registerSensorsImpl() {
    }

    @Override
    public void unregisterSensorsImpl() {
        if (this.mHandler != null) {
            // Closing is posted instead of done here, so it runs on the OBD thread through the
            // same queue as the queries.
            this.mHandler.post(this.mDiconnect);
        }
    }

    // Runs the looper on which all OBD traffic is handled.
    private class readthread extends Thread {
        public readthread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // Looper.prepare must come before new Handler() so the handler binds to this thread;
            // Looper.loop then blocks until shutdown quits the looper.
            Looper.prepare();
            SimpleObdSensor.this.mHandler = new Handler();
            SimpleObdSensor.this.mHandlerInitLatch.countDown();
            Looper.loop();
        }
    }

    private final Runnable mDiconnect = new Runnable() {
        @Override
        public void run() {
            SimpleObdSensor.this.disconnect();
        }
    };
    /**
     * Released once by mInitLink after the sensors have been probed.
     */
    private final CountDownLatch mDiscoveryLatch = new CountDownLatch(1);
    /**
     * Guards the has-sensor flags and the cached mRpm, mSpeedKph and mFuelLevel, which the OBD
     * thread and sendUpdateImpl's caller share.
     */
    private final Object mDataLock = new Object();
}
