/*
 * Tests DoNotLogServerRequestUnless, which drops requests whose path matches its patterns unless
 * the status or duration reaches a threshold. shouldLog passes it proxies that answer only the
 * path or the status.
 */
package com.jalrenor.logging.request;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DoNotLogServerRequestUnlessTest {
    /**
     * 10 ms, well under the 100 ms duration threshold used below.
     */
    private static final Duration FAST = Duration.ofMillis(10);

    /**
     * Details that answer only the one getter the filter reads.
     */
    private static <T> T details(Class<T> type, Object value) {
        // The value comes back boxed: an int status becomes an Integer, which the proxied getter's
        // caller unboxes.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> value));
    }

    private static boolean shouldLog(DoNotLogServerRequestUnless filter, String path, int status, Duration duration) {
        return filter.shouldLogRequest(details(RequestDetails.class, path), details(ResponseDetails.class, status),
                duration);
    }

    @Test
    void pathOutsideThePatternsIsLogged() {
        DoNotLogServerRequestUnless filter = new DoNotLogServerRequestUnless().matches("/ping/**").minStatusToLog(500);

        // A non-matching path is logged even with status 200 and a fast response, because
        // thresholds apply only to matching paths.
        assertTrue(shouldLog(filter, "/api/orders", 200, FAST));
    }

    @Test
    void matchingPathIsDroppedBelowBothThresholdsAndKeptAtEither() {
        DoNotLogServerRequestUnless filter = new DoNotLogServerRequestUnless().matches("/ping/**")
                .minStatusToLog(500).minDurationToLog(Duration.ofMillis(100));

        // Both thresholds are inclusive and either one alone keeps the line. 499 and 99 ms are
        // dropped, while 500, or 100 ms, is logged.
        assertFalse(shouldLog(filter, "/ping/db", 499, Duration.ofMillis(99)));
        assertTrue(shouldLog(filter, "/ping/db", 500, FAST));
        assertTrue(shouldLog(filter, "/ping/db", 200, Duration.ofMillis(100)));
    }

    @Test
    void withNoThresholdEveryMatchingRequestIsDropped() {
        // With no threshold set, a matching path is dropped whatever its status or duration.
        // "/health" is matched as a second, exact pattern.
        DoNotLogServerRequestUnless filter = new DoNotLogServerRequestUnless().matches("/ping/**", "/health");

        assertFalse(shouldLog(filter, "/health", 503, Duration.ofMinutes(1)));
    }
}
