/*
 * Lazily keeps the source elements whose predicate result equals sendWhen. The constructor fixes
 * sendWhen to false, so an element is kept when the predicate returns false, and each iterator()
 * call makes a fresh FilteringIterator.
 */
package app.sequences;

import java.util.Iterator;

import functional.UnaryFunction;

public final class FilteredSequence implements Sequence {
    public final Sequence source;

    public FilteredSequence(TransformingSequence transformingSequence, UnaryFunction function) {
        this.source = transformingSequence;
        this.sendWhen = false;
        this.predicate = function;
    }

    @Override
    public final Iterator iterator() {
        return new FilteringIterator(this);
    }

    public final UnaryFunction predicate;
    public final boolean sendWhen;
}
