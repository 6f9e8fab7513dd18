/*
 * One class covers two lazy sequences, chosen by constructor. Kind 0 pairs a ValueProvider with
 * getNextValue and iterates through GeneratorSequenceIterator, while kind 1 maps a source sequence
 * through TransformingIterator.
 */
package app.sequences;

import java.util.Iterator;

import functional.UnaryFunction;
import functional.ValueProvider;
import runtime.Checks;

public final class TransformingSequence implements Sequence {
    // 0: generator sequence, 1: transforming sequence
    public final int kind;
    /**
     * Typed Object so that it can hold either a ValueProvider for kind 0 or a Sequence for kind 1.
     */
    public final Object source;
    public final UnaryFunction transformer;

    public TransformingSequence(ValueProvider valueProvider, UnaryFunction getNextValue) {
        this.kind = 0;
        // Only the function is null-checked; the source is stored as given.
        Checks.checkArgumentNotNull(getNextValue, "getNextValue");
        this.source = valueProvider;
        this.transformer = getNextValue;
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                return new GeneratorSequenceIterator(this);
            default:
                return new TransformingIterator(this);
        }
    }

    public TransformingSequence(Sequence source, UnaryFunction transformer) {
        this.kind = 1;
        Checks.checkArgumentNotNull(transformer, "transformer");
        this.source = source;
        this.transformer = transformer;
    }
}
