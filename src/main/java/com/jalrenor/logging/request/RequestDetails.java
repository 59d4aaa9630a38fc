/*
 * Read-only view of an incoming request, handed to each ServerRequestLoggingFilter and to the
 * request log as a log argument.
 */
package com.jalrenor.logging.request;

public interface RequestDetails {

    String getProtocol();

    String getMethod();

    String getServerName();

    String getRequestUrl();

    String getPath();

    String getQueryString();

    String getHeader(String name);

	String getParameter(String name);

    Object getAttribute(String name);

    String getCookie(String name);

    Long getContentLength();

    String getRemoteAddress();

    String getRemoteUser();
}
