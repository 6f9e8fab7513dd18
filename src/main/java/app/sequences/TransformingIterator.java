/*
 * Maps a TransformingSequence lazily: each next pulls one source element through the parent's
 * transformer. hasNext only asks the source, so there is no lookahead or caching.
 */
package app.sequences;

import java.util.Iterator;

public final class TransformingIterator implements Iterator {
    public final Iterator iterator;
    public final TransformingSequence parent;

    public TransformingIterator(TransformingSequence transformingSequence) {
        this.parent = transformingSequence;
        // The cast holds because only kind 1, whose source is a Sequence, creates this iterator.
        this.iterator = ((Sequence) transformingSequence.source).iterator();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final Object next() {
        return this.parent.transformer.invoke(this.iterator.next());
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }
}
