/*
 * Stateless singleton sequence: every iterator() call returns the same shared NoElementsIterator
 * instance.
 */
package app.sequences;

import java.util.Iterator;

import runtime.NoElementsIterator;

public final class EmptySequence implements Sequence {
    public static final EmptySequence INSTANCE = new EmptySequence();

    @Override
    public final Iterator iterator() {
        return NoElementsIterator.INSTANCE;
    }
}
