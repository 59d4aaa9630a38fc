/*
 * Checks the fallbacks that the request pattern converters print when an event has no request
 * details, or when the request reports no content length. Events are built directly from the given
 * arguments, so a converter sees only what is passed.
 */
package com.jalrenor.logging.logback.request.pattern;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;

import com.jalrenor.logging.request.RequestDetails;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RequestDetailConvertersTest {
    /**
     * The varargs become the event's argument array, so event() with no arguments carries no
     * request details. The logger name SERVICE_REQUEST_LOG matches the request-log logger used by
     * the Tomcat test.
     */
    private static LoggingEvent event(Object... arguments) {
        LoggerContext context = new LoggerContext();
        return new LoggingEvent(RequestDetailConvertersTest.class.getName(), context.getLogger("SERVICE_REQUEST_LOG"),
                Level.INFO, null, null, arguments);
    }

    /**
     * A request whose only answer is its content length.
     */
    private static RequestDetails requestWithContentLength(Long contentLength) {
        // Every interface method answers with the same value, so only converters that call
        // getContentLength alone get a meaningful answer.
        return (RequestDetails) Proxy.newProxyInstance(RequestDetails.class.getClassLoader(),
                new Class<?>[] {RequestDetails.class}, (proxy, method, args) -> contentLength);
    }

    @Test
    void eventWithoutDetailsPrintsTheDefaults() {
        LoggingEvent event = event();

        // The expected defaults are an empty method and status, the user "anonymous" and "0" bytes
        // sent.
        assertEquals("", new RequestMethodConverter().convert(event));
        assertEquals("", new StatusCodeConverter().convert(event));
        assertEquals("anonymous", new UserConverter().convert(event));
        assertEquals("0", new BytesSentConverter().convert(event));
    }

    @Test
    void unknownContentLengthReceivesZeroBytes() {
        // Both an absent length (null) and the servlet's unknown marker (-1) must print "0", not
        // "-1" or an empty field.
        assertEquals("0", new BytesReceivedConverter().convert(event(requestWithContentLength(null))));
        assertEquals("0", new BytesReceivedConverter().convert(event(requestWithContentLength(-1L))));
    }
}
