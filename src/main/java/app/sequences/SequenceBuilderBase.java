/*
 * Abstract type that adds no members to its superclass.
 */
package app.sequences;

public abstract class SequenceBuilderBase extends kotlin.sequences.a_2 {
}
