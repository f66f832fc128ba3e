/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client.cache): the
 * client's local cache folder (Client.cache.folder, else a folder in the
 * temporary directory).
 */
package so.kernel.client.cache;

import java.io.File;

public final class LocalCache {
    private LocalCache() { }

    public static File getCacheFileForRead(String name) {
        String base = un.globalConfig.util.GlobalConfigUtilities.getProperty("Client.cache.folder", System.getProperty("java.io.tmpdir") + File.separator + "LocalCache");
        File f = new File(base, name == null ? "" : name);
        f.getParentFile().mkdirs();
        return f;
    }
}
