package com.jalrenor.logging.request;

import java.time.Duration;

/**
 * Customize log entries for server requests. Note that multiple implementations can be put into a list and they
 * will be evaluated sequentially, and as soon as one implementation returns false the request will not be logged.
 *
 */
@FunctionalInterface
public interface ServerRequestLoggingFilter {

    /**
     *
     * @param request server request details
     * @param response server response details
     * @param duration how long did the server take to process the request
     * @return true to log this request, false to skip
     */
    boolean shouldLogRequest(RequestDetails request, ResponseDetails response, Duration duration);
}
