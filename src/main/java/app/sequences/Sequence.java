/*
 * Contract for anything that supplies an Iterator over its elements on request.
 */
package app.sequences;

import java.util.Iterator;

public interface Sequence {
    Iterator iterator();
}
