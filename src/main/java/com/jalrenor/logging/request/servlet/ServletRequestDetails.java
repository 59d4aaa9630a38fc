/*
 * Adapts a servlet HttpServletRequest to the RequestDetails interface, so request-log code can
 * read request data without the servlet API. Most getters pass straight through to the wrapped
 * request. Cookie lookup and the remote user add their own logic.
 */
package com.jalrenor.logging.request.servlet;

import com.jalrenor.logging.request.RequestDetails;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ServletRequestDetails implements RequestDetails {

    /**
     * The wrapped request, reachable through the Lombok getter for callers that need
     * servlet-specific data; it is the only argument of the generated constructor.
     */
    @Getter
    private final HttpServletRequest nativeRequest;

    @Override
    public String getProtocol() {
        return nativeRequest.getProtocol();
    }

    @Override
    public String getMethod() {
        return nativeRequest.getMethod();
    }

    @Override
    public String getServerName() {
        return nativeRequest.getServerName();
    }

    @Override
    public String getRequestUrl() {
        // getRequestURL builds a new buffer on each call, with scheme, host, port and path but no
        // query string.
        return nativeRequest.getRequestURL().toString();
    }

    @Override
    public String getPath() {
        // The servlet URI is the path up to the query string, not decoded, and it includes the
        // context path.
        return nativeRequest.getRequestURI();
    }

    @Override
    public String getQueryString() {
        return nativeRequest.getQueryString();
    }

    @Override
    public String getHeader(String name) {
        return nativeRequest.getHeader(name);
    }

    @Override
    public String getParameter(String name) {
        return nativeRequest.getParameter(name);
    }

    @Override
    public Object getAttribute(String name) {
        return nativeRequest.getAttribute(name);
    }

    @Override
    public String getCookie(String name) {
        // getCookies gives null when the request carries no cookies, so the loop is guarded.
        Cookie[] cookies = nativeRequest.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // The name match is exact and case-sensitive, and the first match wins. For
                // example, with cookies a=1 and session=s-1, the name "session" returns "s-1".
                if (cookie.getName().equals(name)) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    /**
     * The primitive long is boxed, so this method never returns null.
     */
    @Override
    public Long getContentLength() {
        // -1 when unknown
        return nativeRequest.getContentLengthLong();
    }

    @Override
    public String getRemoteAddress() {
        return nativeRequest.getRemoteAddr();
    }

    @Override
    public String getRemoteUser() {
        // A service may name the user itself, e.g. when no principal is set
        Object remoteUser = nativeRequest.getAttribute(RequestLogAttributeNames.REMOTE_USER);
        // The attribute wins over the container's user, so a filter's X-Service-User value "robot"
        // beats the principal "alice". Any attribute object is rendered with toString.
        return remoteUser != null ? remoteUser.toString() : nativeRequest.getRemoteUser();
    }
}
