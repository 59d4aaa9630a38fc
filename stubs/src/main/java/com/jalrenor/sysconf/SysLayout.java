/*
 * Stand-in for the maker's system-configuration library, which no registry serves: only the members
 * the logging library calls.
 */
package com.jalrenor.sysconf;

import java.io.File;

public class SysLayout {
    private final File home;

    public SysLayout(File home, String serviceName) {
        this.home = home;
    }

    /**
     * The product's log folder, <home>/var/log.
     */
    public File getProductLog() {
        return new File(home, "var" + File.separator + "log");
    }
}
