/*
 * Holds an input char sequence, two indexes and a p_2 function for iteration. Each iterator() call
 * builds a fresh RangeIterator from this object, so the sequence can be iterated more than once.
 */
package text.search;

import java.util.Iterator;

import functional.p_2;

public final class SplitRangeSequence
implements e0.g_2 {
    public final CharSequence input;
    public final int startIndex;
    public final int endIndex;
    public final p_2 matcher;

    public SplitRangeSequence(CharSequence charSequence, int n, int n2, p_2 binaryFunction) {
        t.b_2.g((Object)charSequence, (String)"input");
        this.input = charSequence;
        this.startIndex = n;
        this.endIndex = n2;
        this.matcher = binaryFunction;
    }

    @Override
    public final Iterator iterator() {
        return new RangeIterator(this);
    }
}
