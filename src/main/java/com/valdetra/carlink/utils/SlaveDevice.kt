package com.valdetra.carlink.utils

class SlaveDevice(index:String,mac:String) {

    var connected = false
    var inCallingState = false

    var active = false

    // HFP states that count as being in a call
    val callingStates by lazy {

        arrayOf(6,
            5,
            4)
    }

    var index = index
    var mac = mac
    var name :String? = null
    var hfpState = 1
        set(value) {
            // inCallingState is recomputed only when the state changes; the initial 1 is not a
            // calling state, so the false default already matches.
            if (field != value) {
                field = value
                inCallingState = field in callingStates
            }
        }
    var a2dpState = 1

    override fun equals(other: Any?): Boolean {
        return if (other is SlaveDevice){
            // Devices are equal by mac alone, whatever their index or name.
            other.mac == mac
        }else{
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        // equals compares only the mac, so the hash must depend only on it
        return mac.hashCode()
    }

    override fun toString(): String {
        return "SlaveDevice:[ index: $index; mac: $mac; name: $name hfpState: $hfpState a2dpState: $a2dpState]"
    }
}
