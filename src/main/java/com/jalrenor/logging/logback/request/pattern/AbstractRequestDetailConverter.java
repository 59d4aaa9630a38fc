/*
 * Base for pattern converters that print a field of a RequestDetails object passed as the first
 * argument of a logging call. convert pulls that argument out of the event and hands it to the
 * subclass's two-argument convert. A missing request or a null subclass result prints defaultValue
 * instead. Lombok generates the getter and setter for defaultValue.
 */
package com.jalrenor.logging.logback.request.pattern;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.pattern.DynamicConverter;

import com.jalrenor.logging.request.RequestDetails;

import lombok.Getter;
import lombok.Setter;

/**
 * Base Converter that retrieves {@link RequestDetails} from the
 * log event
 */
@Getter
@Setter
public abstract class AbstractRequestDetailConverter extends DynamicConverter<ILoggingEvent> {
    /**
     * Printed when the event carries no request details or the subclass returns null; empty unless
     * a subclass passes another value.
     */
    protected String defaultValue;

    protected AbstractRequestDetailConverter() {
        this("");
    }

    protected AbstractRequestDetailConverter(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public RequestDetails getRequestDetails(ILoggingEvent iLoggingEvent) {
        Object[] arguments = iLoggingEvent.getArgumentArray();
        // Only position 0 is checked, e.g. log.info("{}", requestDetails); a request placed at any
        // other position is not found.
        if (arguments != null && arguments.length > 0 && arguments[0] instanceof RequestDetails) {
            return (RequestDetails) arguments[0];
        }
        return null;
    }

    @Override
    public String convert(ILoggingEvent iLoggingEvent) {
        RequestDetails request = getRequestDetails(iLoggingEvent);
        if (request == null) {
            return defaultValue;
        }
        // Only reached with a non-null request, so subclasses need no null check on it.
        String result = convert(request, iLoggingEvent);
        return result == null ? defaultValue : result;
    }

    public abstract String convert(RequestDetails request, ILoggingEvent iLoggingEvent);
}
