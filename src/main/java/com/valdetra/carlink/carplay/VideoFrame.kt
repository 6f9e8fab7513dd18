/*
 * Holds one connection's parse state: a 2 MB frame buffer, a 2 MB header buffer and cursors;
 * reset() rewinds every cursor but leaves the bytes in both buffers untouched.
 */
package com.valdetra.carlink.carplay

import android.util.SparseArray

class VideoFrame {
    val data by lazy { ByteArray(2 * 1024 * 1024) } //帧缓冲区
    val recycles by lazy { ByteArray(2 * 1024 * 1024) } //帧头检测缓冲区
    private val checkedHeader by lazy { SparseArray<Boolean>() }

    var inPayload = false
    var headerPos = 0
    var writeIndex = 0
    val startCode = byteArrayOf(0, 0, 0, 1)
    var startCodeLen = 0
    var length = 0
    var scanPos = 0;

    init {
        reset()
    }

    fun reset() {
        inPayload = false
        checkedHeader.clear()
        startCodeLen = 0
        writeIndex = 0
        headerPos = 0
        scanPos = 0;
        length = 0
    }
}
