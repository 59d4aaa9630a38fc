/*
 * Turns a jfrog.service element in a Logback configuration file into context properties that later
 * appender definitions can reference. begin stores the element's name, color, console-json and
 * multi-tenant attributes in fields, and end builds a SysConfig, registers it as a context object
 * and derives the properties from the attributes, that configuration and fixed defaults. A
 * property that already resolves through OptionHelper.propertyLookup, which also checks system
 * properties and environment variables, is never overwritten. Once a SysConfig is registered in
 * the context, later elements change nothing.
 */
package com.jalrenor.logging.logback.config;

import ch.qos.logback.core.Context;
import ch.qos.logback.core.joran.action.Action;
import ch.qos.logback.core.joran.spi.SaxEventInterpretationContext;
import ch.qos.logback.core.util.OptionHelper;

import com.jalrenor.sysconf.SysConfig;
import com.jalrenor.sysconf.SysLayout;

import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;

import org.xml.sax.Attributes;

/**
 * Inserts important properties that can be used in the appender definitions:
 * <ul>
 *     <li>${@code jfrog.service.name}</li>
 *     <li>${@code log.service.color}</li>
 *     <li>${@code log.service.multi-tenant}</li>
 *     <li>${@code log.console.json}</li>
 *     <li>${@code log.dir}</li>
 *     <li>${@code log.files.enabled}</li>
 * </ul>
 */
public class JFrogServiceAction extends Action {
    public static final String SERVICE_NAME_PROP = "jfrog.service.name";
    public static final String SERVICE_MULTI_TENANT_PROP = "log.service.multi-tenant";
    public static final String SERVICE_COLOR_PROP = "log.service.color";
    public static final String LOG_CONSOLE_JSON_PROP = "log.console.json";
    public static final String LOG_DIR_PROP = "log.dir";
    public static final String LOG_FILES_ENABLED_PROP = "log.files.enabled";

    /**
     * These four fields are set by begin from the element attributes and read by end; an absent
     * attribute leaves the field null.
     */
    private String serviceName;
    private String serviceColor;
    private String isMultiTenantService;
    private String useJsonConsoleLog;

    @Override
    public void begin(SaxEventInterpretationContext iContext, String name, Attributes attributes) {
        // Read the attributes of the <jfrog.service> element
        serviceName = attributes.getValue("name");
        // Without a name nothing is stored and end() does nothing, so this error is the one reported.
        if (OptionHelper.isNullOrEmpty(serviceName)) {
            addError("The 'name' attribute is missing in the <jfrog.service> element " + atLine(iContext));
            return;
        }
        // Optional attributes that are absent come back as null, which the configIfNotDefined
        // calls treat as unset.
        serviceColor = attributes.getValue("color");
        useJsonConsoleLog = attributes.getValue("console-json");
        isMultiTenantService = attributes.getValue("multi-tenant");
    }

    @Override
    public void end(SaxEventInterpretationContext iContext, String name) {
        if (OptionHelper.isNullOrEmpty(serviceName)) {
            return;
        }
        Context context = iContext.getContext();

        // SysConfig is already instantiated
        if (context.getObject(SysConfig.class.getName()) != null) {
            // Returning here also skips property injection, so the attributes of any later
            // jfrog.service element in the same context are ignored.
            return;
        }
        // Initialize the SysConfig
        SysConfig config = createConfiguration();
        // Register
        context.putObject(SysConfig.class.getName(), config);
        // Runs after registration with the same config object, so its home directory is the one
        // that feeds log.dir.
        injectPropertiesFromServiceConfiguration(context, config);
    }

    /**
     * When home detection throws, the fallback path has the form
     * tmpdir/jfrog/<serviceName>/<random UUID>, and the UUID keeps each call's directory distinct.
     * Only that fallback passes JF_SHARED_HOME_TEMP=true as a mock environment variable; otherwise
     * null is passed to the builder.
     */
    public SysConfig createConfiguration() {
        String homeDir;
        Map<String, String> mockEnvVars = null;
        try {
            homeDir = SysConfig.detectAbsoluteHomeDir().getAbsolutePath();
        } catch (Exception e) {
            // The JFrog home directory cannot be detected,
            // so a temporary directory is used instead
            homeDir = Paths
                    .get(System.getProperty("java.io.tmpdir"), "jfrog", serviceName, UUID.randomUUID().toString())
                    .toString();
            addInfo("Logger cannot detect JFrog home directory. " +
                    "Using temporary directory: " + homeDir);
            mockEnvVars = Map.of("JF_SHARED_HOME_TEMP", "true");
        }
        return new SysConfig.Builder().withHome(homeDir).withMockEnvVars(mockEnvVars).build();
    }

    /**
     * For multi-tenant and console JSON the order is: an already defined property, then the
     * element attribute, then the service-prefixed SysConfig key, then "false". Color has no
     * config fallback, so it stays undefined when the attribute is missing.
     */
    public void injectPropertiesFromServiceConfiguration(Context context, SysConfig config) {
        // jfrog.service.name
        if (notDefined(context, SERVICE_NAME_PROP)) {
            context.putProperty(SERVICE_NAME_PROP, serviceName);
        }

        // log.service.color
        configIfNotDefined(context, SERVICE_COLOR_PROP, serviceColor);

        // log.service.multi-tenant
        configIfNotDefined(context, SERVICE_MULTI_TENANT_PROP, isMultiTenantService,
                config, withServicePrefix("multiTenant.enabled"), "false");

        // log.console.json
        configIfNotDefined(context, LOG_CONSOLE_JSON_PROP, useJsonConsoleLog,
                config, withServicePrefix("logging.enableJsonConsoleLogAppenders"), "false");

        // Read from the SysConfig with false as default; when true and log.files.enabled is unset,
        // file logging is switched off. This method never sets log.files.enabled to true.
        boolean jfrogHomeMissing = config.getBoolean("shared.home.temp", false);
        // log.files.enabled
        if (notDefined(context, LOG_FILES_ENABLED_PROP) && jfrogHomeMissing) {
            context.putProperty(LOG_FILES_ENABLED_PROP, "false");
        }

        // log.dir
        if (notDefined(context, LOG_DIR_PROP)) {
            // Built from the config's home directory and the service name; the absolute path of
            // its product log location is stored.
            SysLayout layout = new SysLayout(config.getHomeDir().toFile(), serviceName);
            context.putProperty(LOG_DIR_PROP, layout.getProductLog().getAbsolutePath());
        }
    }

    /**
     * For example, with serviceName "svc", "multiTenant.enabled" becomes
     * "svc.multiTenant.enabled".
     */
    public String withServicePrefix(String name) {
        return serviceName + "." + name;
    }

    /**
     * A null or empty lookup result counts as undefined. The lookup checks the context's
     * properties, then system properties, then environment variables, so a -D option wins over the
     * element.
     */
    public static boolean notDefined(Context context, String name) {
        return OptionHelper.isNullOrEmpty(OptionHelper.propertyLookup(name, context, null));
    }

    /**
     * Returns true when the property is defined afterwards, either because it already was or
     * because the non-empty value was just stored; false means it is still undefined.
     */
    public boolean configIfNotDefined(Context context, String name, String value) {
        if (!notDefined(context, name)) {
            return true;
        }
        if (!OptionHelper.isNullOrEmpty(value)) {
            context.putProperty(name, value);
            return true;
        }
        return false;
    }

    /**
     * Asks the SysConfig for configPropName with defaultValue as fallback, but only when the
     * three-argument overload left the property undefined.
     */
    public void configIfNotDefined(Context context, String name, String value,
                                   SysConfig config, String configPropName, String defaultValue) {
        if (configIfNotDefined(context, name, value)) {
            return;
        }
        context.putProperty(name, config.get(configPropName, defaultValue));
    }
}
