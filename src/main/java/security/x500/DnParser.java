/*
 * Parses the RFC 2253 form of a principal's name character by character, with pos as a cursor
 * shared by all methods. readAttributeType skips spaces, records typeStart and typeEnd, steps past
 * '=' and the following spaces, and leaves pos at the start of the value. readEscapedChar expects
 * pos on a backslash and leaves pos on the last character it consumed. readHexPair reads two
 * digits without moving pos. Malformed input raises IllegalStateException.
 */
package security.x500;

import javax.security.auth.x500.X500Principal;

public final class DnParser {
    public final String dn;
    public final int length;
    public char[] chars;
    public int pos;
    public int typeEnd;
    public int typeStart;
    public int mark;

    public DnParser(X500Principal principal) {
        this.dn = principal.getName("RFC2253");
        this.length = this.dn.length();
        this.chars = this.dn.toCharArray();
    }

    /**
     * Needs two characters at posAfterSlash and returns 0 to 255, with each digit
     * case-insensitive. For example, "c3" gives (12 << 4) + 3 = 195.
     */
    public final int readHexPair(int posAfterSlash) {
        if (posAfterSlash + 1 >= this.length) {
            throw new IllegalStateException("Malformed DN: " + this.dn);
        }
        int pos0_value;
        char pos0_char = this.chars[posAfterSlash];
        if (pos0_char >= '0' && pos0_char <= '9') {
            pos0_value = pos0_char - '0';
        } else if (pos0_char >= 'a' && pos0_char <= 'f') {
            pos0_value = 10 + (pos0_char - 'a');
        } else if (pos0_char < 'A' || pos0_char > 'F') {
            throw new IllegalStateException("Malformed DN: " + this.dn);
        } else {
            pos0_value = 10 + (pos0_char - 'A');
        }
        char pos1_char = this.chars[posAfterSlash + 1];
        int pos1_value;
        if (pos1_char >= '0' && pos1_char <= '9') {
            pos1_value = pos1_char - '0';
        } else if (pos1_char >= 'a' && pos1_char <= 'f') {
            pos1_value = 10 + (pos1_char - 'a');
        } else if (pos1_char < 'A' || pos1_char > 'F') {
            throw new IllegalStateException("Malformed DN: " + this.dn);
        } else {
            pos1_value = 10 + (pos1_char - 'A');
        }

        return (pos0_value << 4) + pos1_value;
    }

    /**
     * Steps from the backslash onto the escaped character. A backslash at the very end throws.
     */
    public final char readEscapedChar() {
        ++pos;
        if (pos == this.length) {
            throw new IllegalStateException("Unexpected end of DN: " + this.dn);
        }
        char ch = this.chars[pos];
        switch (ch) {
            case ' ':
            case '%':
            case '\\':
            case '"':
            case '#':
            case '*':
            case '+':
            case ',':
            case ';':
            case '<':
            case '=':
            case '>':
            case '_':
                // These special characters stand for themselves.
                return ch;
            default:
                // Hex-escaped byte, possibly the lead byte of a multi-byte UTF-8 sequence
                int pos0 = readHexPair(pos);
                ++pos;
                if (pos0 < 128) {
                    return (char) pos0;
                }
                // Values 128 to 191 are continuation bytes and 248 and above are not valid lead
                // bytes, so both give '?'. Lead bytes 192 to 223 take one continuation, 224 to 239
                // take two, and 240 to 247 take three.
                if (pos0 < 192 || pos0 > 247) {
                    return '?';
                }
                int count;
                int utf8Char;
                if (pos0 <= 223) {
                    utf8Char = pos0 & 0x1f;
                    count = 1;
                } else if (pos0 <= 239) {
                    utf8Char = pos0 & 0x0f;
                    count = 2;
                } else {
                    utf8Char = pos0 & 0x07;
                    count = 3;
                }
                // Each continuation must directly follow as another backslash and hex pair with
                // its top bits set to 10. For "\c3\a9", 0xC3 gives 3, then (3 << 6) + (0xA9 &
                // 0x3f) = 192 + 41 = 233, which is 'é'.
                for (int i = 0; i < count; ++i) {
                    ++pos;
                    if (pos == this.length || this.chars[pos] != '\\') {
                        return '?';
                    }
                    ++pos;
                    int pos1 = readHexPair(pos);
                    ++pos;
                    if ((pos1 & 0xC0) != 128) {
                        return '?';
                    }
                    utf8Char = (utf8Char << 6) + (pos1 & 0x3f);
                }
                return (char) utf8Char;
        }
    }

    /**
     * Returns null when only spaces remain.
     */
    public final String readAttributeType() {
        while (pos < length && chars[pos] == ' ') {
            ++pos;
        }
        if (pos == length) {
            return null;
        }
        typeStart = pos;
        ++pos;
        // The first character is taken by the step above, and the type ends at '=' or a space.
        while (pos < length && chars[pos] != '=' && chars[pos] != ' ') {
            ++pos;
        }
        if (pos >= length) {
            throw new IllegalStateException("Unexpected end of DN: " + dn);
        }
        typeEnd = pos;
        // Spaces between the type and '=' are allowed, but something other than '=' after them
        // throws.
        if (chars[pos] == ' ') {
            while (pos < length && chars[pos] != '=' && chars[pos] == ' ') {
                ++pos;
            }
            if (chars[pos] != '=' || pos == length) {
                throw new IllegalStateException("Unexpected end of DN: " + dn);
            }
        }
        // Moves past '=' and the value's leading spaces, so pos ends at the value's first
        // character.
        ++pos;
        while (pos < length && chars[pos] == ' ') {
            ++pos;
        }
        // Strip an "OID." prefix from the attribute type
        if (typeEnd - typeStart > 4 && chars[typeStart + 3] == '.') {
            if ((chars[typeStart] == 'O' || chars[typeStart] == 'o')
                    && (chars[typeStart + 1] == 'I' || chars[typeStart + 1] == 'i')
                    && (chars[typeStart + 2] == 'D' || chars[typeStart + 2] == 'd')) {
                typeStart += 4;
            }
        }
        return new String(chars, typeStart, typeEnd - typeStart);
    }

}
