/*
 * Accepts connections on a named Android local socket and turns each client's byte stream into
 * whole video frames, queued in frames. The Receiver thread loops on accept(), and each new client
 * stops and replaces the previous Tableware, so one connection is read at a time. Tableware reads
 * chunks and feeds each byte to a VideoFrame state machine that finds a length header followed by
 * a 00 00 00 01 start code. Each completed frame is pushed into the shared deque under lock.
 * initMediaCodec separately creates or reconfigures a decoder that renders to a Surface, and
 * start() must launch the thread so the accept loop runs.
 */
package com.valdetra.carlink.carplay

import android.media.MediaCodec
import android.media.MediaFormat
import android.net.LocalServerSocket
import android.net.LocalSocket
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.valdetra.carlink.CarLink
import log.Logger
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.LinkedBlockingDeque

open class Receiver(sockName: String) : Thread() {
    private var serverSocket: LocalServerSocket? = null
    private var running: Boolean = false
    var tableware: Tableware? = null;

    /**
     * Bounded to 10000 frames, so the reader's put blocks when it is full; each array is sized
     * exactly to one frame.
     */
    val frames = LinkedBlockingDeque<ByteArray>(10000)

    var codec: MediaCodec? = null
    /**
     * Set only after start() succeeds; the creation branch of initMediaCodec skips start() when
     * this is already true.
     */
    var codecStarted = false

    /**
     * Serializes clear and put on frames, so a new connection's clear never interleaves with a
     * reader's insert.
     */
    val lock = Object()

    init {
        // Binds the named socket at construction, so a bind failure throws from the constructor.
        serverSocket = LocalServerSocket(sockName)


        val logcatThread = HandlerThread("logcat-thread")
        logcatThread.start()
        val logcatHandler = Handler(logcatThread.looper)





    }

    /**
     * With an existing codec it drains, stops, resets and reconfigures that instance; with none it
     * creates a decoder for mimeType. If reconfiguring throws, the codec is released and nulled
     * and the method calls itself, which then takes the creation path, whose errors reach the
     * caller. fps is only logged.
     */
    fun initMediaCodec(mimeType : String, videoWidth : Int, videoHeight : Int, fps : Int, surface : Surface?) {
        if(codec != null) {
            Logger.log("HDL", "initMediaCodec ============>>> configure")
            try {
                val bufferInfo = MediaCodec.BufferInfo();
                // Renders and releases every output buffer ready within 1000 µs; any negative
                // index, including the format-change and try-again codes, ends the drain.
                while (true) {
                    val outBufferIndex = codec!!.dequeueOutputBuffer(bufferInfo, 1000);
                    if (outBufferIndex >= 0) {
                        codec?.releaseOutputBuffer(outBufferIndex, true);
                        Logger.log("HDL", "initMediaCodec ============>>> dequeueOutputBuffer "+ outBufferIndex);
                    } else {
                        break;
                    }
                }
            } catch ( e: Exception ) {
            }
            try {
                Logger.log("HDL", "initMediaCodec ============>>> stop 0")
                // If flush or stop throws, finally still resets, so configure below starts from
                // the uninitialized state.
                codec?.flush()
                codec?.stop()
                Logger.log("HDL", "initMediaCodec ============>>> stop 1")
            } catch (e: Exception) {
            } finally {
                Logger.log("HDL", "initMediaCodec ============>>> reset 0")
                try {
                    codec?.reset()
                } catch (e: Exception) {
                }
                Logger.log("HDL", "initMediaCodec ============>>> reset 1")
            }
            Logger.log("HDL", "initMediaCodec ============>>>  000 type : "+mimeType+"  width : "+videoWidth+"  height : "+videoHeight+" fps : "+fps)

            var m = MediaFormat.createVideoFormat(mimeType, videoWidth, videoHeight)
            try {
                codec?.configure(m, surface, null, 0)
                codec?.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT)
                codec?.start()
                Logger.log("HDL", "initMediaCodec ============>>>00 mediaCodec?.start()")
                codecStarted = true
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    codec?.stop()
                }catch ( e: Exception ){
                } finally {
                    codec?.release()
                }
                codec = null
                codecStarted = false
                Logger.log("HDL", "initMediaCodec ============>>>  005 mediaCodec ERROR!!")

                // codec is null here, so this call takes the else branch and cannot recurse again.
                initMediaCodec(mimeType, videoWidth, videoHeight, fps, surface)
            }


        } else {
            codec = MediaCodec.createDecoderByType(mimeType)
            codec?.reset()
            var m = MediaFormat.createVideoFormat(mimeType, videoWidth, videoHeight)
            codec?.configure(m, surface, null, 0)
            codec?.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT)
            Logger.log("HDL", "initMediaCodec ============>>> init and configure")
            // On the retry from the catch above, codecStarted was just set false, so start() runs.
            if(!codecStarted) {
                codec?.let {
                    it.start()
                    Logger.log("HDL", "initMediaCodec ============>>>01 mediaCodec?.start()")
                    codecStarted = true
                }
            }
        }
    }

    /**
     * Synchronized on the Receiver, so a second concurrent caller finds tableware already null
     * instead of stopping it twice.
     */
    @Synchronized
    fun releaseTableware() {
        try {
            // joinStop signals and closes but does not wait for the reader thread to finish.
            tableware?.joinStop()
        }catch ( e: Exception ){}
        tableware = null
    }

    override fun run() {
        while (running && !isInterrupted) {
            Logger.log("HDL", "localServerSocket accept()  Waitting!! ---- ")
            try {
                val socket = serverSocket?.accept()
                Logger.log("HDL", "localServerSocket accept()  last tableware : " + tableware + "  mediaCodec: " + codec+"  codecStarted : "+codecStarted);
                Logger.log("HDL", "===============>>>>  localServerSocket accept new localSocket！！")
                // The old reader is stopped first, and the new Tableware's init clears frames, so
                // frames queued by the previous connection are dropped.
                releaseTableware()
                tableware = Tableware(socket!!).also {
                    it.start()
                }

                Logger.log("HDL", "localServerSocket accept()  new tableware : " + tableware);
                if (isInterrupted) {
                    Logger.log("HDL", "===============>>>>  Receiver exit！！")
                    break
                }
            } catch (e: Exception) {
                // Accept or construction errors are printed and the loop tries again.
                e.printStackTrace()
            }
        }
        releaseTableware()
    }


    /**
     * running must be true before the thread starts, or run's loop condition fails at once and the
     * thread ends.
     */
    override fun start() {
        running = true
        super.start()
    }

    /**
     * Reader for one client; as an inner class it shares frames and lock, and its running flag is
     * separate from the Receiver's.
     */
    inner class Tableware(private val socket: LocalSocket) : Thread() {
        var running = true
        private val bufferSize = 1024 * 1024


        var dumpStream: FileOutputStream? = null;
        /**
         * One parse state per connection, so a new client's header search starts from zero.
         */
        val videoFrame by lazy { VideoFrame() }
        init {
            synchronized(lock) {
                frames.clear()
            }
            // Dumping happens only when this directory exists; the file is truncated per
            // connection and gets each completed frame.
            val f = File("/sdcard/cprecord")
            //判断文件夹是否存在
            if (f.exists() && f.isDirectory) {
                //如果文件夹存在
                dumpStream = FileOutputStream("/sdcard/cprecord/receiver.h264")
            }

        }

        /**
         * Closing the stream and socket unblocks a pending read, and interrupt breaks a put
         * blocked on a full queue; run leaves at its next flag check.
         */
        fun joinStop(){
            Logger.log("HDL", "Tableware joinStop  ------- 0")
            running = false
            try {
                socket.inputStream.close()
            }catch ( e: Exception ){
                e.printStackTrace()
            }
            try {
                socket.close()
            }catch ( e: Exception ){
                e.printStackTrace()
            }
            try {
                interrupt()
            }catch ( e: Exception ){
                e.printStackTrace()
            }
            Logger.log("HDL", "Tableware joinStop  ------- 6")
        }

        override fun run() {
            val input = socket.inputStream.buffered()
            Logger.log("HDL", "Tableware: $name  ------- run() isRunning: $running  isInterrupted: $isInterrupted")
            while (running && !isInterrupted) {
                // 读包到字节数组
                var packet = ByteArray(bufferSize)
                // Read errors, including those caused by joinStop closing the socket, become -1
                // and go to the sleep branch.
                val len = try { input.read(packet) } catch ( e: Exception ) { -1 }
                Logger.log("Data", "Tableware: $name  ------- read data len: $len")
                if (len >= 0) {
                    packet = packet.copyOfRange(0, len)
                    if (running && !isInterrupted) {
                        packet.forEach { byte ->
                            val currentFrame = with(videoFrame) {
                                // Payload mode: the frame is complete once writeIndex reaches
                                // length, which counts the start code written at the front.
                                if (inPayload) {
                                    this.data[writeIndex++] = byte
                                    if (length > 0 && writeIndex == length) {
                                        true
                                    } else {
                                        false
                                    }
                                } else {
                                    // Header buffer filled without a valid header: start over at
                                    // position 0.
                                    if (headerPos >= recycles.size) {
                                        reset()
                                    }
                                    this.recycles[headerPos++] = byte

                                    // 开始检测
                                    if (headerPos >= 0x08) {
                                        // Finds the first 00 00 00 01 at or after scanPos across
                                        // recycles, or -1; scanPos advances one per byte, moving
                                        // the search start forward.
                                        val p = run firstByte@{
                                            for (i in scanPos until recycles.size - 3) {
                                                if (recycles[i + 0] == 0x00.toByte() && recycles[i + 1] == 0x00.toByte() && recycles[i + 2] == 0x00.toByte() && recycles[i + 3] == 0x01.toByte()) {
                                                    startCodeLen = 4
                                                    return@firstByte i
                                                }
                                            }
                                            -1
                                        }

                                        scanPos++

                                        if (p > 0) {
                                            // A match at index 1 to 3 leaves no room for the
                                            // 4-byte length; startCodeLen drops to 3, code 210 is
                                            // reported over IPC and scanning continues.
                                            if (startCodeLen == 4 && (p - startCodeLen) < 0) {
                                                startCodeLen--
                                                // 起始码长度异常
                                                CarLink.me.getService()?.ipc?.update(210, intArrayOf(4), null);
                                            }
                                            else {
                                                val b3 = p - 4
                                                // Little-endian length from the four bytes before
                                                // the start code: 10 00 00 00 then 00 00 00 01 at p
                                                // = 4 gives 16, i.e. the 4-byte start code plus 12
                                                // payload bytes.
                                                val frameLength =
                                                    recycles[b3 + 3].toInt() and 0xff shl 24 or
                                                            (recycles[b3 + 2].toInt() and 0xff shl 16) or
                                                            (recycles[b3 + 1].toInt() and 0xff shl 8) or
                                                            (recycles[b3].toInt() and 0xff)

                                                // Rejects lengths with no payload, negatives from a
                                                // top byte of 0x80 or more, and frames larger than
                                                // the 2 MB data buffer.
                                                if (frameLength <= startCodeLen || frameLength > data.size) {
                                                    reset()
                                                } else {
                                                    inPayload = true
                                                    this.length = frameLength

                                                    // Writes the last startCodeLen bytes of 00 00 00 01
                                                    // to the front of data, so each emitted frame begins
                                                    // with a start code.
                                                    startCode.copyInto(data, 0, startCode.size - startCodeLen, startCode.size)
                                                    writeIndex = startCodeLen
                                                }
                                            }
                                        }
                                    }
                                    false
                                }
                            }
                            if (currentFrame) {
                                val data = with(videoFrame) {
                                    // copyOf trims to exactly the frame, and reset runs before
                                    // queuing, so the next byte begins a new header.
                                    this.data.copyOf(length).also {
                                        reset()
                                    }
                                }
                                synchronized(lock) {
                                    // joinStop interrupts a put that waits on a full queue.
                                    try { frames.put(data) } catch (e: InterruptedException) { return }
                                }
                                dumpStream?.let {
                                    it.write(data)
                                    it.flush();
                                }
                            } else if (videoFrame.startCodeLen == -1) {
                                videoFrame.apply {
                                    if (startCodeLen == -1) startCodeLen = 0
                                }
                            }
                        }
                    }
                } else {
                    // Reached on end of stream or a read error, retrying every 200 ms; an
                    // interrupt during the sleep clears the flag, so exit then relies on running
                    // being false.
                    if (running && !isInterrupted) {
                        try {
                            Thread.sleep(200)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                }
                if (!running || isInterrupted) {
                    // 关流
                    try {
                        // Also closes on this thread, since the loop can end by interrupt alone.
                        input.close()
                        socket.close()
                    }catch (e: Exception){}
                    break
                }


            }

        }
    }
}
