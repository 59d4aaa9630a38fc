/*
 * Decides whether a finished request should be logged. Requests whose path matches none of the
 * configured patterns pass through untouched, while matching ones are logged only if the response
 * status or the elapsed time reaches its configured threshold. With no patterns every request
 * counts as matching, and with neither threshold set a matching request is never logged.
 */
package com.jalrenor.logging.request;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.springframework.http.server.PathContainer;
import org.springframework.web.util.pattern.PathPattern;
import org.springframework.web.util.pattern.PathPatternParser;

/**
 * Do not log server request unless it's of some status or taken more than some amount of time. If the filter pattern
 * is specified, filter only paths that match that pattern.
 *
 */
public class DoNotLogServerRequestUnless implements ServerRequestLoggingFilter {
    @Getter
    @Accessors(fluent = true)
    private final List<PathPattern> patterns = new ArrayList<>();

    @Getter
    @Setter
    @Accessors(fluent = true, chain = true)
    private Integer minStatusToLog;

    @Getter
    @Setter
    @Accessors(fluent = true, chain = true)
    private Duration minDurationToLog;

    /**
     * Patterns accumulate across calls and are parsed with Spring's default parser. A malformed
     * pattern throws from parse, and any later patterns in the same call are not added.
     */
    public DoNotLogServerRequestUnless matches(String... patterns) {
        for (String pattern : patterns) {
            this.patterns.add(PathPatternParser.defaultInstance.parse(pattern));
        }
        return this;
    }

    public boolean isRelevant(RequestDetails request) {
        if (patterns.isEmpty()) {
            return true;
        }
        PathContainer path = PathContainer.parsePath(request.getPath());
        for (PathPattern pattern : patterns) {
            if (pattern.matches(path)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldLogRequest(RequestDetails request, ResponseDetails response, Duration duration) {
        if (!isRelevant(request)) {
            // irrelevant to this filter, move on
            return true;
        }
        // Example: with minStatusToLog 500, a 503 response is logged, while a 404 falls through to
        // the duration check.
        if (minStatusToLog != null && response.getStatus() >= minStatusToLog) {
            return true;
        }
        // The comparison is inclusive, so a request taking exactly minDurationToLog is logged.
        if (minDurationToLog != null && duration.compareTo(minDurationToLog) >= 0) {
            return true;
        }
        return false;
    }
}
