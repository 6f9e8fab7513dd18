/*
 * Process-wide, insertion-ordered static map from string keys to KeepAliveConnection instances.
 */
package app.ipc;

import java.util.LinkedHashMap;

public abstract class ModuleRegistry {
    public static final LinkedHashMap<String, KeepAliveConnection> registry = new LinkedHashMap<>();
}
