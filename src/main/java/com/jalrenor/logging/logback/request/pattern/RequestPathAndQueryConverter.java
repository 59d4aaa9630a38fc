/*
 * Prints the request path, adding "?" and the query string when that is non-empty, e.g.
 * "/api/items" and "a=1" give "/api/items?a=1"; a null or empty query prints the path alone.
 */
package com.jalrenor.logging.logback.request.pattern;

import ch.qos.logback.classic.spi.ILoggingEvent;

import com.jalrenor.logging.request.RequestDetails;

public class RequestPathAndQueryConverter extends AbstractRequestDetailConverter {
    @Override
    public String convert(RequestDetails request, ILoggingEvent iLoggingEvent) {
        String queryString = request.getQueryString();
        if (queryString == null || queryString.isEmpty()) {
            return request.getPath();
        }
        return request.getPath() + "?" + queryString;
    }
}
