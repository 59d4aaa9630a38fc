package com.jalrenor.logging.request;

import java.time.Duration;

public interface ResponseDetails {

    /**
     * Boxed, so callers comparing it should expect unboxing.
     */
    Integer getStatus();

    // the length is passed in from elsewhere instead of being read from the content-length header
    Long getContentLength();

    String getHeader(String name);

    Duration getElapsedTime();
}
