/*
 * Prints the response header named by the first pattern option; a null value or a missing response
 * prints an empty string.
 */
package com.jalrenor.logging.logback.request.pattern;

import ch.qos.logback.classic.spi.ILoggingEvent;

import com.jalrenor.logging.request.ResponseDetails;

public class ResponseHeaderConverter extends AbstractResponseDetailConverter {
    @Override
    public String convert(ResponseDetails response, ILoggingEvent iLoggingEvent) {
        return response.getHeader(getFirstOption());
    }
}
