/*
 * Bridges the serial device file to a byte stream. A background thread reads the device and
 * rebuilds newline-delimited frames with Pack. parseBtInfo then dispatches each frame on its
 * two-character prefix: it records the peer address, reports connects and disconnects to the
 * BluetoothExplorer, and hex-decodes data frames into the shared rfbuf. Callers of read, or of the
 * stream from getInputStream, block on rfbuf's monitor until parseBtInfo notifies. Outgoing bytes
 * go through write, which hex-encodes them into command lines. The constructor opens the device,
 * starts the reader and, one second later, sends a query from the main looper; stop ends the
 * reader loop and closes both streams.
 */
package com.google.android.projection.sink.embedded.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExtBluetooth {
    static final String TAG = "AHU.ExBT";
    public static final String BTFILE = "/dev/auto_serial";

    /**
     * Command prefixes written to the device; writechar adds the line ending. Only send_ph_info,
     * via the delayed runnable, and send_rf_aa, via write, are sent by this class.
     */
    static final String send_bt_name = "AT#MM";
    static final String send_bt_mac = "AT#VE";
    static final String send_ph_info = "AT#QI";
    static final String send_ph_discon = "AT#CD";
    static final String send_rf_send = "AT#SG";
    static final String send_rf_con = "AT#SP";
    static final String send_rf_discon = "AT#SH";
    static final String send_rf_aa = "AT#ZA";
    static final String send_ver = "AT#QV";

    /**
     * Two-character frame prefixes. parseBtInfo acts on rec_ph_mac, rec_rf_aaconed,
     * rec_rf_disconed and rec_rf_aa and ignores every other prefix.
     */
    static final String rec_bt_name = "MM";
    static final String rec_bt_mac = "DB";
    static final String rec_ver = "BV";
    static final String rec_ph_name = "SA";
    static final String rec_ph_mac = "JH";
    static final String rec_ph_UUID = "UU";
    static final String rec_ph_UUIDs = "US";
    static final String rec_ph_UUIDe = "UE";
    static final String rec_ph_disconed = "IA";
    static final String rec_ph_connected = "IB";

    static final String rec_rf_disconed = "SS";
    static final String rec_rf_rec = "SI";
    static final String rec_rf_coned = "SV";
    static final String rec_rf_aa = "ZB";
    static final String rec_rf_aaconed = "AA";

    static final String rec_ph_p0 = "P0";
    static final String rec_ph_p1 = "P1";
    static final String rec_ph_p2 = "P2";
    static final String rec_ph_p3 = "P3";

    static final int HEAD_LEN = 2;
    FileInputStream input;
    FileOutputStream output;
    /**
     * Cleared by stop; the reader thread tests it only before each blocking read.
     */
    volatile boolean read_serial = true;
    Handler mH = null;

    BluetoothExplorer mExplorer;
    /**
     * Compared against the resolved device on an "AA" frame and set to null on "SS". A read that
     * wakes while it is null returns -1.
     */
    volatile BluetoothDevice btDevice = null;
    /**
     * Replaced only by a 12-character "JH" payload; getRemoteDevice resolves whatever value this
     * holds.
     */
    String btaddr = "11:22:33:44:55:66";
    int state = 0;
    final int BUFF_SIZE = 1024;
    /**
     * Unread bytes sit in rfbuf from rfpos for rfbuf_cnt bytes. All three fields are touched only
     * while holding rfbuf's monitor, and the same monitor carries the wait/notify between the
     * reader thread and read.
     */
    final byte[] rfbuf = new byte[BUFF_SIZE];
    int rfbuf_cnt = 0;
    int rfpos = 0;

    // Frames from the serial device are delimited by a two-byte header and a two-byte tail
    public class Pack {
        byte[] header = new byte[]{10, 10};
        byte[] tail = new byte[]{10, 10};
        /**
         * Only the size() of these maps is used, as the count of delimiter bytes matched so far.
         */
        @SuppressLint("UseSparseArrays")
        SparseArray<Boolean> checkTail = new SparseArray<>();
        SparseArray<Boolean> checkHeader = new SparseArray<>();
        public byte[] data = new byte[512];
        Integer loaded = 0;

        public Integer len;
        public Byte type;

        public void clear() {
            checkHeader.clear();
            checkTail.clear();
            len = null;
            loaded = 0;
            type = null;
        }

        /**
         * Feeds one byte and returns true once a full frame is loaded. For 10,10,'J','H',10,10 the
         * header matches first, 'J' and 'H' fill data with loaded=2, and the last two 10s complete
         * the tail. Callers must clear() after true, because another call would index tail past
         * its end.
         */
        public boolean loading(byte character) {
            if (checkHeader.size() == header.length) {
                if ((tail[checkTail.size()] & 0xff) == (character & 0xff)) {
                    // A delimiter right after the header, before any payload, restarts header
                    // matching, so runs of 10 between frames are absorbed.
                    if (loaded == 0) {
                        checkHeader.clear();
                        return loading(character);
                    }
                    checkTail.put(checkTail.size(), true);
                    if (checkTail.size() == tail.length) {
                        return true;
                    }
                } else {
                    if (checkTail.size() == 0) {
                        // A payload longer than 512 bytes discards the whole frame; matching
                        // resumes with the next byte as a possible header.
                        if (loaded >= data.length) {
                            clear();
                            return false;
                        }
                        data[loaded++] = character;
                    } else if (checkTail.size() > 0) {
                        // One tail byte followed by a non-delimiter aborts the frame, and that
                        // byte is rescanned as a header start.
                        clear();
                        return loading(character);
                    }
                }
            }
            else {
                if ((header[checkHeader.size()] & 0xff) == (character & 0xff)) {
                    checkHeader.put(checkHeader.size(), true);
                } else {
                    if (checkHeader.size() > 0) {
                        // A partial header match is dropped and the same byte is retried as the
                        // first header byte.
                        checkHeader.clear();
                        return loading(character);
                    }
                }
            }
            return false;
        }
    }

    public ExtBluetooth(BluetoothExplorer explorer) {
        mExplorer = explorer;
        try {
            input = new FileInputStream(BTFILE);
            output = new FileOutputStream(BTFILE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // If either open failed, the early return above skips both the reader thread and the
        // delayed query.
        startRead();

        mH = new Handler(Looper.getMainLooper());
        // Posts the startRead field, not the method of the same name, to send send_ph_info on the
        // main thread after 1000 ms.
        mH.postDelayed(startRead, 1000);
    }

    final Runnable startRead = new Runnable(){

        @Override
        public void run() {
            writechar(send_ph_info);
        }};

    public class InputS extends InputStream {
        @Override
        public int read() {
            return 0;
        }

        @Override
        public int read(byte[] rfb, int pos, int count) {
            byte tmpbuffer[] = new byte[count];
            // Blocks in the outer read until data arrives. A -1 result skips the copy loop and is
            // passed back unchanged.
            int number_read = ExtBluetooth.this.read(tmpbuffer, count);

            for (int i = 0; i < number_read; i++) {
                rfb[pos + i] = tmpbuffer[i];
            }

            return number_read;
        }
    }

    public class OutputS extends OutputStream {
        @Override
        public void write(int c) {
        }

        @Override
        public void write(byte[] b) {
            ExtBluetooth.this.write(b, b.length);
        }
    }

    Pack pack = new Pack();

    private void startRead() {
        new Thread() {
            @Override
            public void run() {
                // An IOException is logged and the loop keeps reading while read_serial stays
                // true.
                while (read_serial) {
                    byte[] data = new byte[128];
                    try {
                        int len = input.read(data);
                        if (len > 0) {
                            StringBuffer s1 = new StringBuffer();
                            for (int i = 0; i < len; i++) {
                                s1.append(String.format("%02X ", data[i]));
                            }
                            Log.e(TAG, "----------------->> 00 msg: " + s1);
                            for (int i = 0; i < len; i++) {
                                if (pack.loading(data[i])) {
                                    // Builds the frame from the first loaded bytes using the
                                    // platform default charset. The clear() that follows is
                                    // required before the next byte is fed.
                                    String msg = new String(pack.data, 0, pack.loaded);
                                    Log.e(TAG, "----------------->> msg: " + msg);
                                    parseBtInfo(msg);
                                    pack.clear();
                                }
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private int writechar(String buf) {
        Log.i(TAG, ">>>" + buf);
        // Appends the line ending and writes and flushes the bytes. Failures are only logged; the
        // method always returns 0.
        buf += "\n\r";
        byte[] bb = buf.getBytes();
        try {
            output.write(bb);
            output.flush();
        } catch (IOException e1) {
            Log.i(TAG, Log.getStackTraceString(e1));
        }
        return 0;
    }

    public InputStream getInputStream() {
        return new InputS();
    }

    public OutputStream getOutputStream() {
        return new OutputS();
    }

    private static char[] hex = "0123456789ABCDEF".toCharArray();
    public static String getHexString(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < len; j++) {
            byte byte0 = b[j];
            // Masking after the shift gives negative bytes two digits; (byte)0xAF yields "AF".
            sb.append(hex[(byte0 >> 4) & 0x0f]);
            sb.append(hex[byte0 & 0x0f]);
        }
        return sb.toString();
    }

    public int write(final byte[] buf, final int count) {
        String s = getHexString(buf,count);
        // Sends 100 hex characters (50 bytes) per command. For 60 bytes, the 120 hex characters go
        // out as one full chunk plus a command carrying the last 20. When the length is a multiple
        // of 100, the final command carries only the prefix. Returns 1 regardless.
        int len = 100;
        for (int i=0; i<s.length()/len; i++) {
            String ss =  send_rf_aa + s.substring(i*len, (i+1)*len);
            writechar(ss);
        }
        String ss =  send_rf_aa+ s.substring(s.length() - s.length() % len);
        writechar(ss);
        return 1;
    }

    /**
     * Writes on a new thread so the caller does not wait on the device.
     */
    private void asyncWrite(final String buf) {
        new Thread() {
            @Override
            public void run() {
                writechar(buf);
            }
        }.start();
    }

    public BluetoothDevice getRemoteDevice() {
        BluetoothAdapter bl = BluetoothAdapter.getDefaultAdapter();
        return bl.getRemoteDevice(btaddr);
    }

    public void stop() {
        // Resets the flag before closing, so the reader thread exits at its next loop check.
        read_serial = false;
        try {
            input.close();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean parseBtInfo(String getinfo) {
        if (getinfo == null) {
            return true;
        }

        Log.e(TAG, "getinfo " + getinfo);
        // Frames under two characters return false; all others return true whether or not the
        // prefix is handled.
        if(getinfo.length()<2)
            return false;
        String head=getinfo.substring(0, 2);
        String msg=getinfo.substring(2);

        switch (head){
            case rec_ph_mac:
                StringBuilder hexBuilder = new StringBuilder(msg);
                if(msg.length() == 12){
                    // Inserts from the highest offset down so the lower offsets stay valid:
                    // "0123456789AB" becomes "01:23:45:67:89:AB".
                    hexBuilder.insert(10, ':');
                    hexBuilder.insert(8, ':');
                    hexBuilder.insert(6, ':');
                    hexBuilder.insert(4, ':');
                    hexBuilder.insert(2, ':');

                    btaddr = hexBuilder.toString();
                    Log.i(TAG, "bt connected device " + btaddr);
                }
                break;
            case rec_rf_aaconed:
                if (mExplorer != null) {
                    BluetoothDevice device = getRemoteDevice();
                    Log.e(TAG, "000 =====>> rec_rf_aaconed   btDevice: " + btDevice + " new device: " + device);
                    // Reports a connection only when the resolved device differs from btDevice.
                    if (!device.equals(btDevice)) {
                        mExplorer.exBtConnected(device);
                        Log.e(TAG, " ===========>>>  android auto connected device " + btaddr);
                    }
                }
                break;
            case rec_rf_disconed:
                Log.e(TAG, "000 =====>> rec_rf_disconed   RDA DEVICE DISCONECTED!!");
                if (btDevice != null) {
                    mExplorer.removeExBluetoothDevice(btDevice);
                }
                btDevice = null;
                synchronized (rfbuf) {
                    try {
                        // Empties the buffer and wakes a blocked read, which then sees btDevice
                        // null and returns -1.
                        rfbuf_cnt = 0;
                        rfbuf.notify();
                    } catch (Exception e) {
                    }
                }
                break;
            case rec_rf_aa:
                // Payload is hex-encoded; decode it into the receive buffer
                synchronized (rfbuf) {
                    int m = msg.length();
                    // Compacts unread bytes to the front before appending. "0A1B" adds 0x0A and
                    // 0x1B; a trailing odd character is skipped, and bytes beyond 1024 are
                    // dropped.
                    System.arraycopy(rfbuf, rfpos, rfbuf, 0, rfbuf_cnt);
                    rfpos = 0;
                    for (int i = 0; i < m - 1 && rfbuf_cnt < BUFF_SIZE; i += 2) {
                        rfbuf[rfbuf_cnt++] = (byte) ((Character.digit((msg.charAt(i)), 16) << 4)
                                + (Character.digit((msg.charAt(i + 1)), 16)));
                    }
                    rfbuf.notify();
                }
                break;
        }
        return true;
    }

    public int read(byte[] buf, int buf_len) {
        synchronized (rfbuf) {
            // The loop guards against waking with nothing buffered. An interrupt re-sets the
            // thread's flag and returns -1.
            while (rfbuf_cnt == 0) {
                try {
                    rfbuf.wait();
                } catch (InterruptedException e) {
                    Log.i(TAG, Log.getStackTraceString(e));
                    Thread.currentThread().interrupt();
                    return -1;
                }
                if (btDevice == null) {
                    return -1;
                }
            }
            int len = 0;
            if (rfbuf_cnt > 0) {
                // Partial reads are allowed: with 10 bytes buffered and buf_len 4, it returns 4,
                // leaving rfpos 4 and rfbuf_cnt 6. rfpos returns to 0 once the buffer is drained.
                len = Math.min(buf_len, rfbuf_cnt);
                System.arraycopy(rfbuf, rfpos, buf, 0, len);
                rfbuf_cnt -= len;
                rfpos += len;
                if (rfbuf_cnt == 0) {
                    rfpos = 0;
                }
            }
            return len;
        }
    }

}
