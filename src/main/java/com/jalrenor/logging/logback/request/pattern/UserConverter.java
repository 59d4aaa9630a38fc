/*
 * Prints the request's remote user. The "anonymous" default is printed both when that user is null
 * and when the event carries no request details.
 */
package com.jalrenor.logging.logback.request.pattern;

import ch.qos.logback.classic.spi.ILoggingEvent;

import com.jalrenor.logging.request.RequestDetails;

public class UserConverter extends AbstractRequestDetailConverter {
    public UserConverter() {
        super("anonymous");
    }

    @Override
    public String convert(RequestDetails request, ILoggingEvent iLoggingEvent) {
        return request.getRemoteUser();
    }
}
