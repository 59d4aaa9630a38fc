/*
 * Adapts a servlet response to ResponseDetails. Status and headers are read live from the wrapped
 * response, while elapsed time and content length are fixed values supplied when the object is
 * built.
 */
package com.jalrenor.logging.request.servlet;

import com.jalrenor.logging.request.ResponseDetails;

import jakarta.servlet.http.HttpServletResponse;

import java.time.Duration;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Lombok generates a constructor taking nativeResponse, duration and contentLength in declaration
 * order.
 */
@RequiredArgsConstructor
public class ServletResponseDetails implements ResponseDetails {

    @Getter
    private final HttpServletResponse nativeResponse;
    private final Duration duration;
    private final Long contentLength;

    @Override
    public Integer getStatus() {
        return nativeResponse.getStatus();
    }

    @Override
    public Long getContentLength() {
        return this.contentLength;
    }

    @Override
    public String getHeader(String name) {
        return nativeResponse.getHeader(name);
    }

    @Override
    public Duration getElapsedTime() {
        return duration;
    }

}
