/*
 * Times each request passing through the Tomcat valve pipeline and, after the rest of the pipeline
 * finishes, writes one info entry to the request log unless a filter rejects it. Before logging,
 * it temporarily installs the MDC context and principal stored as request attributes, so the entry
 * carries the request's own context. It then puts back this thread's original values. Filters run
 * in list order, and the first one returning false stops evaluation.
 */
package com.jalrenor.logging.request.tomcat;

import com.jalrenor.logging.request.RequestDetails;
import com.jalrenor.logging.request.ResponseDetails;
import com.jalrenor.logging.request.ServerRequestLoggingFilter;
import com.jalrenor.logging.request.servlet.RequestLogAttributeNames;
import com.jalrenor.logging.request.servlet.ServletRequestDetails;
import com.jalrenor.logging.request.servlet.ServletResponseDetails;

import jakarta.servlet.ServletException;

import java.io.IOException;
import java.security.Principal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

import lombok.Getter;
import lombok.Setter;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * A valve that keeps track of all requests that pass through the tomcat and allows to customize how each request
 * will be represented in the log. To do that simply implement {@link ServerRequestLoggingFilter} and pass it
 * to the constructor.
 *
 */
public class TomcatRequestLogger extends ValveBase {

    @Getter
    @Setter
    protected Logger requestLog = LoggerFactory.getLogger("SERVICE_REQUEST_LOG");

    @Getter
    protected final List<ServerRequestLoggingFilter> filters;

    @Getter
    @Setter
    private LongSupplier timeProvider = System::currentTimeMillis;

    /**
     * The list is copied, so later changes to the caller's list do not affect this valve, though
     * the getter exposes the internal copy.
     */
    public TomcatRequestLogger(List<ServerRequestLoggingFilter> filters) {
        this.filters = new ArrayList<>(filters);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Request request, Response response) throws IOException, ServletException {
        // Example: a start reading of 1000 and an end reading of 1250 give a duration of 250 ms.
        // Replacing timeProvider lets the clock be controlled.
        long timeStart = timeProvider.getAsLong();
        try {
            getNext().invoke(request, response);
        } finally {
            // Logging runs in finally, so requests that throw are logged too. The current MDC is
            // saved first so it can be restored after logRequest.
            Map<String, String> original = MDC.getCopyOfContextMap();
            // The pattern match skips a missing or non-map attribute, leaving the thread's MDC
            // unchanged.
            if (request.getAttribute(RequestLogAttributeNames.MDC_CONTEXT) instanceof Map<?, ?> capture) {
                MDC.setContextMap((Map<String, String>) capture);
            }
            Principal originalPrincipal = request.getPrincipal();
            if (request.getAttribute(RequestLogAttributeNames.PRINCIPAL) instanceof Principal userPrincipal) {
                request.setUserPrincipal(userPrincipal);
            }
            logRequest(request, response, Duration.ofMillis(timeProvider.getAsLong() - timeStart));
            MDC.setContextMap(original);
            request.setUserPrincipal(originalPrincipal);
        }
    }

    protected void logRequest(Request request, Response response, Duration duration) {
        RequestDetails requestDetails = new ServletRequestDetails(request);
        ResponseDetails responseDetails =
                new ServletResponseDetails(response, duration, response.getContentWritten());
        for (ServerRequestLoggingFilter filter : filters) {
            if (!filter.shouldLogRequest(requestDetails, responseDetails, duration)) {
                return;
            }
        }
        requestLog.atInfo()
                .addArgument(requestDetails)
                .addArgument(responseDetails)
                .log();
    }
}
