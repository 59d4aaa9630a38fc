/*
 * Prints the toString of the request attribute named by the converter's first pattern option; a
 * null attribute or a missing request prints an empty string.
 */
package com.jalrenor.logging.logback.request.pattern;

import ch.qos.logback.classic.spi.ILoggingEvent;

import com.jalrenor.logging.request.RequestDetails;

public class RequestAttributeConverter extends AbstractRequestDetailConverter {
    @Override
    public String convert(RequestDetails request, ILoggingEvent iLoggingEvent) {
        Object res = request.getAttribute(getFirstOption());
        return res == null ? null : res.toString();
    }
}
