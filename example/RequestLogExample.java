import com.jalrenor.logging.request.DoNotLogServerRequestUnless;
import com.jalrenor.logging.request.servlet.MdcCapturingFilter;
import com.jalrenor.logging.request.tomcat.TomcatRequestLogger;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.slf4j.MDC;

/**
 * Does the host service's part: an embedded Tomcat with the request-logging valve and the
 * MDC-capturing filter. Run it as the README says; the argument is the port, 8080 by default.
 */
public class RequestLogExample {
    public static void main(String[] args) throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
        tomcat.setPort(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        // Creates the default connector on the port set above. Without this call the embedded
        // Tomcat starts with no HTTP listener.
        tomcat.getConnector();

        Context context = tomcat.addContext("", null);
        Tomcat.addServlet(context, "hello", new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                // the valve logs after the chain, so only the filter's capture keeps this value
                MDC.put("traceId", UUID.randomUUID().toString().substring(0, 8));
                String status = request.getParameter("status");
                // Lets a caller pick the status. For example, /ping/x?status=500 is logged and
                // /ping/x?status=200 is not. A status that is not a number throws
                // NumberFormatException.
                response.setStatus(status == null ? 200 : Integer.parseInt(status));
                response.setContentType("text/plain");
                response.getWriter().println("hello");
            }
        });
        context.addServletMappingDecoded("/*", "hello");

        FilterDef filterDef = new FilterDef();
        filterDef.setFilterName("mdcCapturing");
        filterDef.setFilter(new MdcCapturingFilter());
        context.addFilterDef(filterDef);
        FilterMap filterMap = new FilterMap();
        filterMap.setFilterName("mdcCapturing");
        filterMap.addURLPattern("/*");
        // Mapped to every path so each request's MDC is captured for the valve, which logs after
        // the chain has returned.
        context.addFilterMap(filterMap);

        // health checks are logged only when they fail
        tomcat.getHost().getPipeline().addValve(new TomcatRequestLogger(List.of(
                new DoNotLogServerRequestUnless().matches("/ping/**").minStatusToLog(500))));

        tomcat.start();
        // Blocks the main thread until the server is shut down.
        tomcat.getServer().await();
    }
}
