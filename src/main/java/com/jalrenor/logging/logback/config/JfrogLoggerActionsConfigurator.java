/*
 * Hooks a parsing rule for jfrog.service elements into Logback's XML configuration without doing
 * any configuring itself. configure only subscribes this object to configuration events and lets
 * the next configurator run. listen then waits for the start of a configuration run and, when a
 * JoranConfigurator drives that run, adds the rule to its rule store before the file is
 * interpreted.
 */
package com.jalrenor.logging.logback.config;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.Configurator;
import ch.qos.logback.core.joran.spi.ElementSelector;
import ch.qos.logback.core.spi.ConfigurationEvent;
import ch.qos.logback.core.spi.ConfigurationEventListener;
import ch.qos.logback.core.spi.ContextAwareBase;

/**
 * Registers the {@link JFrogServiceAction} parsing rule to handle
 * JFrog specific configurations.
 */
public class JfrogLoggerActionsConfigurator extends ContextAwareBase
        implements Configurator, ConfigurationEventListener {
    @Override
    public ExecutionStatus configure(LoggerContext loggerContext) {
        loggerContext.addConfigurationEventListener(this);
        // Let the JoranConfigurator do the real job
        return ExecutionStatus.INVOKE_NEXT_IF_ANY;
    }

    @Override
    public void listen(ConfigurationEvent configurationEvent) {
        // Other event types, such as the end of configuration, are ignored.
        if (configurationEvent.getEventType() != ConfigurationEvent.EventType.CONFIGURATION_STARTED) {
            return;
        }
        if (configurationEvent.getData() instanceof JoranConfigurator) {
            JoranConfigurator configurator = (JoranConfigurator) configurationEvent.getData();
            // The selector matches a jfrog.service element at any nesting depth, and the action is
            // supplied through its constructor reference.
            configurator.getRuleStore().addRule(new ElementSelector("*/jfrog.service"), JFrogServiceAction::new);
            configurator.addInfo("Registered JFrog-specific parsing rules.");
        }
    }
}
