/*
 * Interface that combines d_2 and a_2 without adding members.
 */
package d0;

public interface c extends d_2, a_2 {
}
