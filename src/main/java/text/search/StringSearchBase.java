/*
 * Adds no members of its own; all of its behaviour comes from the superclass kotlin.text.a_2.
 */
package text.search;

public abstract class StringSearchBase extends kotlin.text.a_2 {
}
