/*
 * Prints the request's remote address, or an empty string when it is null or no request details
 * are attached.
 */
package com.jalrenor.logging.logback.request.pattern;

import ch.qos.logback.classic.spi.ILoggingEvent;

import com.jalrenor.logging.request.RequestDetails;

public class RemoteIpConverter extends AbstractRequestDetailConverter {
    @Override
    public String convert(RequestDetails request, ILoggingEvent iLoggingEvent) {
        return request.getRemoteAddress();
    }
}
