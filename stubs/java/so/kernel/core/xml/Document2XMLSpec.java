/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.xml): what of a
 * document goes into its XML: the root element's name and the paths kept
 * (all when none is given), but the paths left out of them.
 */
package so.kernel.core.xml;

import java.util.ArrayList;
import java.util.List;

public class Document2XMLSpec {
    private final String rootName;
    private final List<String> paths = new ArrayList<>();
    private final List<String> left = new ArrayList<>();

    public Document2XMLSpec(String rootName) { this.rootName = rootName; }
    public String getRootName() { return rootName; }
    public Document2XMLSpec add(String path) { paths.add(path); return this; }
    public List<String> getPaths() { return paths; }
    /** Leaves a path (of a kept part) out. */
    public Document2XMLSpec leave(String path) { left.add(path); return this; }
    /** Whether a field's path is kept. */
    public boolean keeps(String path) {
        for (String p : left) if (path.equals(p) || path.startsWith(p + ".")) return false;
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
