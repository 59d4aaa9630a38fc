/*
 * Base for pattern converters that print a field of a ResponseDetails object passed as the second
 * argument of a logging call. convert extracts it from the event's argument array and delegates to
 * the subclass's two-argument convert. It prints defaultValue when no response is found or the
 * subclass returns null.
 */
package com.jalrenor.logging.logback.request.pattern;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.pattern.DynamicConverter;

import com.jalrenor.logging.request.ResponseDetails;

import lombok.Getter;
import lombok.Setter;

/**
 * Base Converter that retrieves {@link ResponseDetails} from the
 * log event
 */
@Getter
@Setter
public abstract class AbstractResponseDetailConverter extends DynamicConverter<ILoggingEvent> {
    /**
     * Empty by default; subclasses may pass a different fallback through the constructor.
     */
    protected String defaultValue;

    protected AbstractResponseDetailConverter() {
        this("");
    }

    protected AbstractResponseDetailConverter(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public ResponseDetails getResponseDetails(ILoggingEvent iLoggingEvent) {
        Object[] arguments = iLoggingEvent.getArgumentArray();
        // Requires at least two arguments, e.g. log.info("{} {}", request, response); a response
        // at position 0 is not found.
        if (arguments != null && arguments.length > 1 && arguments[1] instanceof ResponseDetails) {
            return (ResponseDetails) arguments[1];
        }
        return null;
    }

    @Override
    public String convert(ILoggingEvent iLoggingEvent) {
        ResponseDetails response = getResponseDetails(iLoggingEvent);
        if (response == null) {
            return defaultValue;
        }
        String result = convert(response, iLoggingEvent);
        return result == null ? defaultValue : result;
    }

    public abstract String convert(ResponseDetails response, ILoggingEvent iLoggingEvent);
}
