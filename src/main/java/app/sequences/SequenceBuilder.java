/*
 * Supplies yieldAll for sequence builders: it hands a whole sequence's iterator to the builder
 * state and suspends, unless that sequence is empty.
 */
package app.sequences;

import java.util.Iterator;

import core.VoidValue;
import coroutine.SuspendFrame;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import runtime.Checks;

public abstract class SequenceBuilder {
    public final Object yieldAll(Sequence sequence, SuspendFrame frame) {
        Iterator it = sequence.iterator();
        SequenceBuilderState sequenceBuilderState = (SequenceBuilderState) this;
        VoidValue done = VoidValue.INSTANCE;
        // An empty sequence returns the done value at once, without suspending or touching the
        // state.
        if (!it.hasNext()) {
            return done;
        }
        sequenceBuilderState.iterator = it;
        sequenceBuilderState.label = 2;
        sequenceBuilderState.continuation = frame;
        Object obj = CoroutineSingletons.COROUTINE_SUSPENDED;
        Checks.checkArgumentNotNull(frame, "frame");
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return done;
    }
}
