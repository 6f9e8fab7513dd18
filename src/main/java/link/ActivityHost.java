package link;

/**
 * The activity that hosts the link screens (MainActivity).
 */
public interface ActivityHost {
}
