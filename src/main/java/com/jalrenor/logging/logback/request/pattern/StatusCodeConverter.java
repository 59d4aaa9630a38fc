/*
 * Prints the response status via toString, e.g. 404 as "404"; a null status or a missing response
 * prints an empty string.
 */
package com.jalrenor.logging.logback.request.pattern;

import ch.qos.logback.classic.spi.ILoggingEvent;

import com.jalrenor.logging.request.ResponseDetails;

public class StatusCodeConverter extends AbstractResponseDetailConverter {
    @Override
    public String convert(ResponseDetails response, ILoggingEvent iLoggingEvent) {
        return response.getStatus() == null ? null : response.getStatus().toString();
    }
}
