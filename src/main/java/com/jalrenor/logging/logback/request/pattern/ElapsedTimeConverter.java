/*
 * Prints the response's elapsed time in whole milliseconds via toMillis; a null time or a missing
 * response prints the empty default.
 */
package com.jalrenor.logging.logback.request.pattern;

import ch.qos.logback.classic.spi.ILoggingEvent;

import com.jalrenor.logging.request.ResponseDetails;

public class ElapsedTimeConverter extends AbstractResponseDetailConverter {
    @Override
    public String convert(ResponseDetails response, ILoggingEvent iLoggingEvent) {
        return response.getElapsedTime() == null ?
                null :
                Long.toString(response.getElapsedTime().toMillis());
    }
}
