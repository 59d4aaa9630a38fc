/*
 * Prints the response content length. A null or negative length returns null, which the base class
 * replaces with the "0" default, so that case and a missing response both print "0".
 */
package com.jalrenor.logging.logback.request.pattern;

import ch.qos.logback.classic.spi.ILoggingEvent;

import com.jalrenor.logging.request.ResponseDetails;

public class BytesSentConverter extends AbstractResponseDetailConverter {
    public BytesSentConverter() {
        super("0");
    }

    @Override
    public String convert(ResponseDetails response, ILoggingEvent iLoggingEvent) {
        return (response.getContentLength() == null || response.getContentLength() < 0) ?
                null :
                response.getContentLength().toString();
    }
}
