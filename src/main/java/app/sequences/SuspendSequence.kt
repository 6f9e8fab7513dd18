/*
 * Turns either a suspend block or a ready iterator into a Sequence, chosen by kind on each
 * iterator() call.
 */
package app.sequences

import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

/** Sequence: при kind == 0 строит итератор из suspend-блока, иначе отдаёт готовый итератор. */
class SuspendSequence(@JvmField val source: Any, @JvmField val kind: Int) : kotlin.sequences.Sequence<Any?> {
  override fun iterator(): Iterator<Any?> {
    return when (kind) {
      0 -> {
        val block = source as suspend SequenceScope<Any?>.() -> Unit
        val it = SequenceBuilderIterator<Any?>()
        // The iterator is both receiver scope and completion; the coroutine stays unstarted until
        // it is resumed.
        it.nextStep = block.createCoroutineUnintercepted(it, it)
        it
      }
      else -> source as Iterator<Any?>
    }
  }
}
