package com.jalrenor.logging.request.servlet;

import java.security.Principal;

import org.slf4j.MDC;

/**
 * Attribute names that are used to pass around data necessary for logging requests.
 *
 */
public final class RequestLogAttributeNames {
    /**
     * Holds constants only and is never instantiated.
     */
    private RequestLogAttributeNames() {
    }

    /**
     * Name of attribute with request MDC context map.
     */
    public static final String MDC_CONTEXT = MDC.class.getName();

    /**
     * Name of attribute with request's principal.
     */
    public static final String PRINCIPAL = Principal.class.getName();

    /**
     * Name of attribute with request's remote user.
     */
    public static final String REMOTE_USER = "JF_REQUEST_REMOTE_USER";
}
