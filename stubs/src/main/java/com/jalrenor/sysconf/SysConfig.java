/*
 * Stand-in for the maker's system-configuration library, which no registry serves: only the members
 * the logging library calls, reading the environment and <home>/var/etc/system.yaml.
 */
package com.jalrenor.sysconf;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class SysConfig {
    private final Path homeDir;
    private final Map<String, String> envVars;
    private final Object settings;

    private SysConfig(Path homeDir, Map<String, String> envVars) {
        this.homeDir = homeDir;
        this.envVars = envVars;
        this.settings = readSettings(homeDir.resolve(Paths.get("var", "etc", "system.yaml")));
    }

    /**
     * The product's home folder from the jf.product.home system property, else JF_PRODUCT_HOME.
     */
    public static File detectAbsoluteHomeDir() {
        String home = System.getProperty("jf.product.home", System.getenv("JF_PRODUCT_HOME"));
        if (home == null || home.isEmpty()) {
            throw new IllegalStateException("Neither jf.product.home nor JF_PRODUCT_HOME is set");
        }
        File dir = new File(home).getAbsoluteFile();
        if (!dir.isDirectory()) {
            throw new IllegalStateException("Home folder does not exist: " + dir);
        }
        return dir;
    }

    private static Object readSettings(Path file) {
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            return new Yaml().load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Path getHomeDir() {
        return homeDir;
    }

    /**
     * JF_ plus the key upper-cased with dots as underscores, else the key as a dotted path into
     * system.yaml, else the default.
     */
    public String get(String key, String defaultValue) {
        String env = envVars.get("JF_" + key.toUpperCase(Locale.ROOT).replace('.', '_'));
        if (env != null) {
            return env;
        }
        Object node = settings;
        for (String part : key.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) {
                return defaultValue;
            }
            node = map.get(part);
        }
        return node == null ? defaultValue : node.toString();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return Boolean.parseBoolean(get(key, Boolean.toString(defaultValue)));
    }

    public static class Builder {
        private String home;
        private Map<String, String> mockEnvVars;

        public Builder withHome(String home) {
            this.home = home;
            return this;
        }

        /**
         * Environment variables used in place of the process environment; null keeps the process one.
         */
        public Builder withMockEnvVars(Map<String, String> mockEnvVars) {
            this.mockEnvVars = mockEnvVars;
            return this;
        }

        public SysConfig build() {
            return new SysConfig(Paths.get(home).toAbsolutePath(),
                    mockEnvVars == null ? System.getenv() : mockEnvVars);
        }
    }
}
