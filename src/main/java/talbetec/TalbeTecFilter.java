package talbetec;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The classes shown in the viewer: one live set of qualified names per project.
 */
public class TalbeTecFilter {
    private static final HashMap<String, HashSet<String>> filters = new HashMap<>();

    public static synchronized HashSet<String> getFilter(String projectName) {
        return filters.computeIfAbsent(projectName, name -> new HashSet<>());
    }
}
