package com.jalrenor.logging.request.servlet;

import jakarta.annotation.Nonnull;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.security.Principal;
import java.util.Map;

import org.slf4j.MDC;
import org.springframework.web.filter.OncePerRequestFilter;

public class MdcCapturingFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(@Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response,
            @Nonnull FilterChain filterChain) throws ServletException, IOException {
        // Capture runs in finally so the MDC and principal are recorded even when the chain
        // throws.
        try {
            // call the rest of the chain to populate MDC context or principal object
            filterChain.doFilter(request, response);
        } finally {
            // Taken after the chain, when downstream code has filled the MDC, because the valve
            // logs after this thread's context may be cleared.
            Map<String, String> capture = MDC.getCopyOfContextMap();
            request.setAttribute(RequestLogAttributeNames.MDC_CONTEXT, capture);
            Principal userPrincipal = request.getUserPrincipal();
            // only if principal is not null _and_ no principal attribute was set yet, capture the current one
            if (userPrincipal != null && request.getAttribute(RequestLogAttributeNames.PRINCIPAL) == null) {
                request.setAttribute(RequestLogAttributeNames.PRINCIPAL, userPrincipal);
            }
        }
    }
}
