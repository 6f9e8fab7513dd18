/*
 * Walks a FilteredSequence's source one element ahead. When nothing is buffered, hasNext and next
 * both call computeNext, which skips elements until one passes the filter or the source runs out.
 */
package app.sequences;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilteringIterator implements Iterator {
    public final Iterator iterator;
    public final FilteredSequence parent;

    public FilteringIterator(FilteredSequence filteredSequence) {
        this.parent = filteredSequence;
        this.iterator = filteredSequence.source.iterator();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public Object nextItem;
    // -1: not yet computed, 0: exhausted, 1: nextItem holds the next element
    public int state = -1;

    public final void computeNext() {
        Iterator it = this.iterator;
        while (it.hasNext()) {
            Object next = it.next();
            FilteredSequence filteredSequence = this.parent;
            // The predicate must return a Boolean, since any other result fails the cast. With
            // sendWhen false, predicate results true then false keep only the second element.
            if (((Boolean) filteredSequence.predicate.invoke(next)).booleanValue() == filteredSequence.sendWhen) {
                this.nextItem = next;
                this.state = 1;
                return;
            }
        }
        this.state = 0;
    }

    @Override
    public final boolean hasNext() {
        if (this.state == -1) {
            computeNext();
        }
        return this.state == 1;
    }

    @Override
    public final Object next() {
        if (this.state == -1) {
            computeNext();
        }
        if (this.state != 0) {
            Object obj = this.nextItem;
            this.nextItem = null;
            // Clearing the buffer and resetting to -1 makes the following call look ahead again.
            // Repeated hasNext calls without next never advance the source.
            this.state = -1;
            return obj;
        }
        throw new NoSuchElementException();
    }
}
