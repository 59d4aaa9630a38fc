/*
 * Prints the request content length, e.g. 512 as "512"; a null or negative length prints "0", and
 * an event without request details prints the empty default.
 */
package com.jalrenor.logging.logback.request.pattern;

import ch.qos.logback.classic.spi.ILoggingEvent;

import com.jalrenor.logging.request.RequestDetails;

public class BytesReceivedConverter extends AbstractRequestDetailConverter {
    @Override
    public String convert(RequestDetails request, ILoggingEvent iLoggingEvent) {
        return (request.getContentLength() == null || request.getContentLength() < 0) ?
                "0" :
                Long.toString(request.getContentLength());
    }
}
