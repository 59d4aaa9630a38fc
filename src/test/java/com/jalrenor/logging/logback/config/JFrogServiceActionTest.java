/*
 * Checks how a jfrog.service element in a Logback XML file sets properties. Each test writes the
 * XML into a temporary folder, points logback.configurationFile at it and auto-configures a fresh
 * LoggerContext. The jf.product.home system property steers the product home. setSystemProperty
 * records each key's prior value, so the AfterEach hook can restore it and keep tests independent.
 * Values are read back through OptionHelper.propertyLookup, which sees the context's properties
 * and system properties alike.
 */
package com.jalrenor.logging.logback.config;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;
import ch.qos.logback.core.status.Status;
import ch.qos.logback.core.util.OptionHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Configures a fresh LoggerContext the way a service starts: Logback finds the configurator through
 * its services file and reads the XML named by logback.configurationFile.
 */
class JFrogServiceActionTest {
    @TempDir
    Path tempDir;

    /**
     * Keeps the first prior value of each key, or null when the key was unset. A second set of the
     * same key in one test does not hide the original value.
     */
    private final Map<String, String> savedProperties = new HashMap<>();
    /**
     * JUnit makes a new instance per test, so each test gets its own context, properties and
     * status list.
     */
    private final LoggerContext context = new LoggerContext();

    @AfterEach
    void restoreSystemProperties() {
        // A null prior value means the property was absent, so it is cleared rather than set to
        // null.
        savedProperties.forEach((key, value) -> {
            if (value == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, value);
            }
        });
    }

    private void setSystemProperty(String key, String value) {
        savedProperties.putIfAbsent(key, System.getProperty(key));
        System.setProperty(key, value);
    }

    /**
     * Wraps the elements in a configuration root and rewrites the same file on each call. The
     * property must be set before autoConfig, which reads the file it names.
     */
    private void configure(String elements) throws Exception {
        Path file = tempDir.resolve("logback.xml");
        Files.writeString(file, "<configuration>" + elements + "</configuration>");
        setSystemProperty("logback.configurationFile", file.toString());
        new ContextInitializer(context).autoConfig();
    }

    private void withoutHome() {
        // a home that does not exist, so JF_PRODUCT_HOME in the environment can't be taken instead
        setSystemProperty("jf.product.home", tempDir.resolve("missing").toString());
    }

    /**
     * Passing null as the second container leaves the context as the only container searched
     * before system properties.
     */
    private String property(String name) {
        return OptionHelper.propertyLookup(name, context, null);
    }

    /**
     * The test expects console JSON to be "true" from system.yaml's router.logging key,
     * multi-tenant to default to "false", and the log folder to be home/var/log. It also expects
     * the files-enabled flag to stay unset when a home exists.
     */
    @Test
    void homeFoundTakesAttributesThenSystemYamlThenDefaults() throws Exception {
        Path home = tempDir.resolve("home");
        Files.createDirectories(home.resolve("var/etc"));
        Files.writeString(home.resolve("var/etc/system.yaml"),
                "router:\n  logging:\n    enableJsonConsoleLogAppenders: true\n");
        setSystemProperty("jf.product.home", home.toString());

        configure("<jfrog.service name=\"router\" color=\"blue\"/>");

        assertEquals("router", property(JFrogServiceAction.SERVICE_NAME_PROP));
        assertEquals("blue", property(JFrogServiceAction.SERVICE_COLOR_PROP));
        assertEquals("true", property(JFrogServiceAction.LOG_CONSOLE_JSON_PROP));
        assertEquals("false", property(JFrogServiceAction.SERVICE_MULTI_TENANT_PROP));
        assertEquals(home.resolve("var/log").toAbsolutePath().toString(),
                property(JFrogServiceAction.LOG_DIR_PROP));
        // The files-enabled flag is set only in the no-home case, so here it must be absent.
        assertNull(property(JFrogServiceAction.LOG_FILES_ENABLED_PROP));
    }

    @Test
    void noHomeDisablesFilesAndLogsUnderTemporaryFolder() throws Exception {
        withoutHome();

        configure("<jfrog.service name=\"router\" console-json=\"true\"/>");

        // With no home, file logging is switched off and the log folder falls under
        // java.io.tmpdir/jfrog/router.
        assertEquals("false", property(JFrogServiceAction.LOG_FILES_ENABLED_PROP));
        String tempRoot = new File(System.getProperty("java.io.tmpdir"), "jfrog" + File.separator + "router")
                .getPath() + File.separator;
        String logDir = property(JFrogServiceAction.LOG_DIR_PROP);
        assertTrue(logDir.startsWith(tempRoot), logDir);
        assertEquals("true", property(JFrogServiceAction.LOG_CONSOLE_JSON_PROP));
    }

    /**
     * Values already present win over the element's attributes: the system property "green" beats
     * color "blue", and the context's log folder beats the computed one.
     */
    @Test
    void valuesDefinedBeforeTheElementAreKept() throws Exception {
        withoutHome();
        setSystemProperty(JFrogServiceAction.SERVICE_COLOR_PROP, "green");
        context.putProperty(JFrogServiceAction.LOG_DIR_PROP, "/custom/log");

        configure("<jfrog.service name=\"router\" color=\"blue\"/>");

        assertEquals("green", property(JFrogServiceAction.SERVICE_COLOR_PROP));
        assertEquals("/custom/log", property(JFrogServiceAction.LOG_DIR_PROP));
    }

    @Test
    void secondElementChangesNothing() throws Exception {
        withoutHome();

        // The second element would change the name, the color and multi-tenant; the asserts expect
        // the first element's values, with multi-tenant still "false".
        configure("<jfrog.service name=\"router\" color=\"blue\"/>"
                + "<jfrog.service name=\"other\" color=\"red\" multi-tenant=\"true\"/>");

        assertEquals("router", property(JFrogServiceAction.SERVICE_NAME_PROP));
        assertEquals("blue", property(JFrogServiceAction.SERVICE_COLOR_PROP));
        assertEquals("false", property(JFrogServiceAction.SERVICE_MULTI_TENANT_PROP));
    }

    @Test
    void missingNameReportsOneErrorAndNoException() throws Exception {
        withoutHome();

        configure("<jfrog.service color=\"blue\"/>");

        List<Status> statuses = context.getStatusManager().getCopyOfStatusList();
        // Only ERROR-level statuses are counted, since configuration also emits informational
        // ones.
        List<Status> errors = statuses.stream().filter(status -> status.getLevel() == Status.ERROR).toList();
        assertEquals(1, errors.size(), errors.toString());
        assertTrue(errors.get(0).getMessage().contains("'name'"), errors.get(0).getMessage());
        // This checks every status, not just errors, so a caught and reported exception would also
        // fail the test.
        assertTrue(statuses.stream().allMatch(status -> status.getThrowable() == null), statuses.toString());
        assertNull(property(JFrogServiceAction.SERVICE_NAME_PROP));
    }
}
