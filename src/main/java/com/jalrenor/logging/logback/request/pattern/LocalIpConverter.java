package com.jalrenor.logging.logback.request.pattern;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.pattern.DynamicConverter;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class LocalIpConverter extends DynamicConverter<ILoggingEvent> {
    /**
     * Resolved once when the converter is built, not for each event; stays loopback if the local
     * host cannot be resolved.
     */
    String localAddress = "127.0.0.1";

    public LocalIpConverter() {
        try {
            localAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            // keep the loopback default
        }
    }

    @Override
    public String convert(ILoggingEvent iLoggingEvent) {
        return localAddress;
    }
}
