package app.sequences

import functional.UnaryFunction
import functional.ValueProvider

/** Итератор последовательности-генератора: первое значение берётся из source, каждое следующее — из transformer, пока не вернётся null. */
class GeneratorSequenceIterator(@JvmField val generator: TransformingSequence) : Iterator<Any?> {
  /**
   * Holds the last produced value; computeNext feeds it to the transformer, so a null value always
   * ends the sequence.
   */
  @JvmField var nextValue: Any? = null
  // -2: ещё не начато, -1: нужно вычислить следующее, 0: конец, 1: значение готово
  @JvmField var nextState = -2

  override fun hasNext(): Boolean {
    // Computes only while nextState is negative, so repeated hasNext calls don't advance the
    // sequence.
    if (nextState < 0) computeNext()
    return nextState == 1
  }

  override fun next(): Any? {
    if (nextState < 0) computeNext()
    if (nextState == 0) throw NoSuchElementException()
    val r = nextValue
    nextState = -1
    return r
  }

  fun computeNext() {
    nextValue = if (nextState == -2) {
      (generator.source as ValueProvider<Any?>).invoke()
    } else {
      (generator.transformer as UnaryFunction<Any, Any?>).invoke(nextValue!!)
    }
    nextState = if (nextValue == null) 0 else 1
  }
}
