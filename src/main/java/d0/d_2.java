package d0;

/**
 * A supertype of the reflection interfaces here (c, e_2); it adds no members.
 */
public interface d_2 {
}
