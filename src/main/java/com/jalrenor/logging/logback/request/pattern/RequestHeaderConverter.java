/*
 * Prints the request header named by the first pattern option, or an empty string when it is null
 * or no request is attached.
 */
package com.jalrenor.logging.logback.request.pattern;

import ch.qos.logback.classic.spi.ILoggingEvent;

import com.jalrenor.logging.request.RequestDetails;

public class RequestHeaderConverter extends AbstractRequestDetailConverter {
    @Override
    public String convert(RequestDetails request, ILoggingEvent iLoggingEvent) {
        return request.getHeader(getFirstOption());
    }
}
