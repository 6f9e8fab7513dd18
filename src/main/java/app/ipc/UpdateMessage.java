/*
 * Carries one update from a remote module as posted on EventBus by ModuleCallback: the module
 * code, the update code and the int, float and string payloads.
 */
package app.ipc;

import java.util.Arrays;
import java.util.Objects;

public final class UpdateMessage {
    public final int module;
    public final Integer updateCode;
    public final int[] ints;
    public final float[] flts;
    public final String[] strs;

    public UpdateMessage(int module, Integer updateCode, int[] ints, float[] flts, String[] strs) {
        this.module = module;
        this.updateCode = updateCode;
        this.ints = ints;
        this.flts = flts;
        this.strs = strs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UpdateMessage)) {
            return false;
        }
        UpdateMessage message = (UpdateMessage) other;
        if (module != message.module) {
            return false;
        }
        if (!Objects.equals(updateCode, message.updateCode)) {
            return false;
        }
        // Objects.equals compares arrays by reference. Two messages holding separate arrays with
        // equal contents are therefore not equal, yet hashCode, which hashes contents, gives them
        // the same hash.
        if (!Objects.equals(ints, message.ints)) {
            return false;
        }
        if (!Objects.equals(flts, message.flts)) {
            return false;
        }
        if (!Objects.equals(strs, message.strs)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each field is added and then multiplied by 31. For module 2 with every other field null,
        // the result runs 62, 1922, 59582, 1847042.
        int result = module * 31;
        result = (result + (updateCode == null ? 0 : updateCode.hashCode())) * 31;
        result = (result + (ints == null ? 0 : Arrays.hashCode(ints))) * 31;
        result = (result + (flts == null ? 0 : Arrays.hashCode(flts))) * 31;
        return result + (strs != null ? Arrays.hashCode(strs) : 0);
    }

    @Override
    public final String toString() {
        // Arrays.toString prints a null array as "null".
        return "Message(module=" + module + ", updateCode=" + updateCode + ", ints=" + Arrays.toString(ints)
                + ", flts=" + Arrays.toString(flts) + ", strs=" + Arrays.toString(strs) + ")";
    }
}
