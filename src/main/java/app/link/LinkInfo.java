/*
 * Immutable value that describes one link event: a link type, a state type, a value and two
 * optional strings. equals and hashCode cover all five fields, and two null strings count as
 * equal, so events with the same fields match.
 */
package app.link;

import kotlin.jvm.internal.Intrinsics;

public final class LinkInfo {
    public final int linkType;
    public final int stateType;
    public final int value;
    public final String name;
    public final String msg;

    /**
     * 创建连接事件信息。
     */
    public LinkInfo(int linkType, int stateType, int value, String name, String msg, int mask) {
        // Each set mask bit replaces its argument with a default: bit 1 sets linkType to 0, bit 2
        // sets stateType to -1, bit 4 sets value to -1, bit 8 sets name to "", and bit 16 sets msg
        // to "". For example, mask 24 keeps the three ints and empties both strings.
        linkType = (mask & 1) != 0 ? 0 : linkType;
        stateType = (mask & 2) != 0 ? -1 : stateType;
        value = (mask & 4) != 0 ? -1 : value;
        name = (mask & 8) != 0 ? "" : name;
        msg = (mask & 16) != 0 ? "" : msg;

        this.linkType = linkType;
        this.stateType = stateType;
        this.value = value;
        this.name = name;
        this.msg = msg;
    }

    public LinkInfo(int linkType, int stateType, int value) {
        // Passes mask 24, so name and msg become "" rather than null.
        this(linkType, stateType, value, null, null, 24);
    }

    /**
     * 比较连接信息。
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LinkInfo)) {
            return false;
        }
        LinkInfo linkInfo = (LinkInfo) obj;
        if (this.linkType != linkInfo.linkType) {
            return false;
        }
        if (this.stateType != linkInfo.stateType) {
            return false;
        }
        if (this.value != linkInfo.value) {
            return false;
        }

        if (!Intrinsics.areEqual(this.name, linkInfo.name)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.msg, linkInfo.msg)) {
            return false;
        }

        return true;
    }

    /**
     * 计算哈希。
     */
    @Override
    public final int hashCode() {
        // Computes a 31-multiplier hash over linkType, stateType, value, name and msg in that
        // order, using 0 for a null string. Overflow wraps silently.
        return ((this.msg != null ? this.msg.hashCode() : 0) + (((this.name != null ? this.name.hashCode() : 0) + (((((this.linkType * 31) + this.stateType) * 31) + this.value) * 31)) * 31));
    }

    /**
     * 格式化输出字符串。
     */
    @Override
    public final String toString() {
        return "[linkType: " + this.linkType + "] [stateType: " + this.stateType + "] [value: " + this.value + "] [name: " + this.name + "] [msg: " + this.msg + "]";
    }
}
