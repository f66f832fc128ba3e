/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.xml): what of a
 * document goes into its XML: the root element's name and the paths kept
 * (all when none is given).
 */
package so.kernel.core.xml;

import java.util.ArrayList;
import java.util.List;

public class Document2XMLSpec {
    private final String rootName;
    private final List<String> paths = new ArrayList<>();

    public Document2XMLSpec(String rootName) { this.rootName = rootName; }
    public String getRootName() { return rootName; }
    public Document2XMLSpec add(String path) { paths.add(path); return this; }
    public List<String> getPaths() { return paths; }
    /** Whether a field's path is kept. */
    public boolean keeps(String path) {
        if (paths.isEmpty()) return true;
        for (String p : paths) if (path.equals(p) || path.startsWith(p + ".")) return true;
        return false;
    }

    /** Whether a part's path is kept or holds kept paths. */
    public boolean reaches(String path) {
        if (keeps(path)) return true;
        for (String p : paths) if (p.startsWith(path + ".")) return true;
        return false;
    }
}
