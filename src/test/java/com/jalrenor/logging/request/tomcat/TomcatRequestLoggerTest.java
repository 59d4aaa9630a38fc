/*
 * Runs an embedded Tomcat with a servlet, a security filter, the MDC-capturing filter and the
 * TomcatRequestLogger valve, then sends real HTTP requests and compares the exact rendered log
 * lines. The server starts once for the class on a free port, and the line list is emptied before
 * each test. The valve's logger renders each event into the shared list through a PatternLayout
 * with custom conversion words. Filters run in mapping order, so the security filter wraps the
 * capturing filter, and its MDC.clear runs only after capturing has happened.
 */
package com.jalrenor.logging.request.tomcat;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;
import ch.qos.logback.core.pattern.DynamicConverter;

import com.jalrenor.logging.logback.request.pattern.BytesReceivedConverter;
import com.jalrenor.logging.logback.request.pattern.BytesSentConverter;
import com.jalrenor.logging.logback.request.pattern.RequestCookieConverter;
import com.jalrenor.logging.logback.request.pattern.RequestHeaderConverter;
import com.jalrenor.logging.logback.request.pattern.RequestMethodConverter;
import com.jalrenor.logging.logback.request.pattern.RequestParameterConverter;
import com.jalrenor.logging.logback.request.pattern.RequestPathAndQueryConverter;
import com.jalrenor.logging.logback.request.pattern.StatusCodeConverter;
import com.jalrenor.logging.logback.request.pattern.UserConverter;
import com.jalrenor.logging.request.servlet.MdcCapturingFilter;
import com.jalrenor.logging.request.servlet.RequestLogAttributeNames;

import jakarta.servlet.Filter;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.security.Principal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.MDC;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The valve, the MDC-capturing filter and the converters together in an embedded Tomcat, joined as
 * a host service joins them.
 */
class TomcatRequestLoggerTest {
    /**
     * Appends happen on Tomcat request threads while the test thread reads, so the list is a
     * concurrent copy-on-write list.
     */
    private static final List<String> lines = new CopyOnWriteArrayList<>();
    private static final HttpClient client = HttpClient.newHttpClient();
    private static Tomcat tomcat;
    private static int port;

    @BeforeAll
    static void startTomcat(@TempDir Path baseDir) throws LifecycleException {
        tomcat = new Tomcat();
        tomcat.setBaseDir(baseDir.toString());
        // Port 0 lets the system pick a free port; the real one is read back after start.
        tomcat.setPort(0);
        // Creates the default connector, which Tomcat needs in order to listen.
        tomcat.getConnector();
        Context context = tomcat.addContext("", null);
        Tomcat.addServlet(context, "hello", new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                // A fixed trace id makes every expected line end in trace-1, even though the MDC
                // is cleared before the valve logs.
                MDC.put("traceId", "trace-1");
                // Each request must carry a status parameter, which becomes the response status.
                response.setStatus(Integer.parseInt(request.getParameter("status")));
                // The body is five bytes, which gives the 5 in the sent column of every expected
                // line.
                response.getWriter().write("hello");
            }
        });
        context.addServletMappingDecoded("/*", "hello");
        // outside the capturing filter, as a security filter would be
        addFilter(context, "security", (request, response, chain) -> {
            HttpServletRequest httpRequest = (HttpServletRequest) request;
            String user = httpRequest.getHeader("X-User");
            String serviceUser = httpRequest.getHeader("X-Service-User");
            // X-Service-User goes into the attribute that ServletRequestDetails.getRemoteUser
            // prefers over the container's user.
            if (serviceUser != null) {
                request.setAttribute(RequestLogAttributeNames.REMOTE_USER, serviceUser);
            }
            try {
                // The request is wrapped only when X-User is present. The wrapper replaces
                // getUserPrincipal alone, and the principal's getName returns the header value.
                chain.doFilter(user == null ? request : new HttpServletRequestWrapper(httpRequest) {
                    @Override
                    public Principal getUserPrincipal() {
                        return () -> user;
                    }
                }, response);
            } finally {
                // the thread's MDC is gone before the valve logs; only the capture keeps it
                MDC.clear();
            }
        });
        // Mapped after the security filter, so it runs inside it.
        addFilter(context, "mdcCapturing", new MdcCapturingFilter());

        // This filter logs every request unless it carries an X-No-Log header.
        TomcatRequestLogger valve = new TomcatRequestLogger(
                List.of((request, response, duration) -> request.getHeader("X-No-Log") == null));
        // The custom words are registered in renderingLogger, and %X{traceId} is Logback's
        // standard MDC word.
        valve.setRequestLog(renderingLogger(
                "%requestMethod %pathAndQuery %status %received %sent %requestHeader{X-Trace} %cookie{session} "
                        + "%param{name} %X{traceId} %user"));
        tomcat.getHost().getPipeline().addValve(valve);
        tomcat.start();
        port = tomcat.getConnector().getLocalPort();
    }

    private static void addFilter(Context context, String name, Filter filter) {
        FilterDef filterDef = new FilterDef();
        filterDef.setFilterName(name);
        filterDef.setFilter(filter);
        context.addFilterDef(filterDef);
        FilterMap filterMap = new FilterMap();
        filterMap.setFilterName(name);
        filterMap.addURLPattern("/*");
        context.addFilterMap(filterMap);
    }

    /**
     * Renders each event as it is logged, while the request and the MDC it carries are live.
     */
    private static Logger renderingLogger(String pattern) {
        LoggerContext loggerContext = new LoggerContext();
        // Sharing SLF4J's MDC adapter lets %X read the same MDC map that the servlet and filters
        // write.
        loggerContext.setMDCAdapter(MDC.getMDCAdapter());
        PatternLayout layout = new PatternLayout();
        layout.setContext(loggerContext);
        layout.setPattern(pattern);
        Map<String, Supplier<DynamicConverter>> words = Map.of(
                "requestMethod", RequestMethodConverter::new,
                "pathAndQuery", RequestPathAndQueryConverter::new,
                "status", StatusCodeConverter::new,
                "received", BytesReceivedConverter::new,
                "sent", BytesSentConverter::new,
                "requestHeader", RequestHeaderConverter::new,
                "cookie", RequestCookieConverter::new,
                "param", RequestParameterConverter::new,
                "user", UserConverter::new);
        // The words are registered for this layout only, and before start, because start parses
        // the pattern.
        layout.getInstanceConverterMap().putAll(words);
        layout.start();
        AppenderBase<ILoggingEvent> appender = new AppenderBase<>() {
            @Override
            protected void append(ILoggingEvent event) {
                lines.add(layout.doLayout(event));
            }
        };
        appender.setContext(loggerContext);
        appender.start();
        // The valve uses this logger in place of its own, so its events reach this appender.
        Logger logger = loggerContext.getLogger("SERVICE_REQUEST_LOG");
        logger.addAppender(appender);
        return logger;
    }

    @AfterAll
    static void stopTomcat() throws LifecycleException {
        // stop releases the connector and the running components, and destroy then frees the
        // server for good.
        tomcat.stop();
        tomcat.destroy();
    }

    @BeforeEach
    void clearLines() {

        lines.clear();
    }

    private void send(HttpRequest.Builder request) throws Exception {
        // The response body is discarded, because only the log lines are checked.
        client.send(request.build(), HttpResponse.BodyHandlers.discarding());
    }

    private HttpRequest.Builder request(String pathAndQuery) {
        return HttpRequest.newBuilder(URI.create("http://localhost:" + port + pathAndQuery));
    }

    @Test
    void logsOneLineWithRequestResponseMdcAndPrincipal() throws Exception {
        send(request("/orders/7?status=201&name=box")
                .header("X-Trace", "t-9")
                .header("Cookie", "session=s-1")
                .header("X-User", "alice")
                .header("Content-Type", "text/plain")
                .POST(HttpRequest.BodyPublishers.ofString("12345")));

        // Worked example: body "12345" gives 5 received, "hello" gives 5 sent, then come t-9 from
        // the header, s-1 from the cookie, box from the parameter, trace-1 from the MDC and alice
        // from the principal.
        assertEquals(List.of("POST /orders/7?status=201&name=box 201 5 5 t-9 s-1 box trace-1 alice"), lines);
    }

    @Test
    void remoteUserAttributeIsTheUserAndAnonymousWithoutOne() throws Exception {
        send(request("/a?status=200").header("X-User", "alice").header("X-Service-User", "robot"));
        send(request("/b?status=404"));

        // A GET has no body, so 0 bytes are received. The empty header, cookie and parameter
        // fields leave four spaces between 5 and trace-1. robot beats alice, and a request with no
        // user prints anonymous.
        assertEquals(List.of("GET /a?status=200 200 0 5    trace-1 robot",
                "GET /b?status=404 404 0 5    trace-1 anonymous"), lines);
    }

    @Test
    void filterThatSaysNoLogsNoLine() throws Exception {
        send(request("/skipped?status=200").header("X-No-Log", "yes"));
        send(request("/kept?status=200"));

        // The request with X-No-Log produces no line, so only /kept appears.
        assertEquals(List.of("GET /kept?status=200 200 0 5    trace-1 anonymous"), lines);
    }
}
