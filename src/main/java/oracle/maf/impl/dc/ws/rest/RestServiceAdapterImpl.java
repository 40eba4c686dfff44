/*
 * Sends HTTP requests for a named connection and records what comes back. sendReceive resolves the
 * connection name through the shared settings (NAME.url, loaded once from connections.properties)
 * and appends the request URI. connect and getHttpConnection then open a Java ME HttpConnection,
 * apply the request properties, write any POST or PUT body and retry failed exchanges. Status,
 * message, headers and content type land in instance fields, which the getters return until the
 * next request. Callers set the connection name before every send because sendReceive blanks it;
 * send and sendRequest only wrap sendReceive's bytes.
 */
package oracle.maf.impl.dc.ws.rest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import oracle.maf.api.dc.ws.rest.RestServiceAdapter;

/**
 * The {@link RestServiceAdapter} that {@link RestServiceAdapterFactoryImpl} creates. Each request
 * goes over a Java ME {@link HttpConnection} opened with {@link Connector} to the endpoint of the
 * named connection in the connection settings.
 */
public class RestServiceAdapterImpl implements RestServiceAdapter {
    /**
     * Logs the analytics line at INFO and connection close failures at FINE.
     */
    private static final Logger LOGGER = Logger.getLogger(RestServiceAdapterImpl.class.getName());
    private static final String SETTINGS_RESOURCE = "connections.properties";
    /**
     * Read only by getHttpStatusMessage; a code not listed here, such as 418, gives null.
     */
    private static final Map<Integer, String> STATUS_MESSAGES = Map.ofEntries(
            Map.entry(200, "OK"), Map.entry(201, "Created"), Map.entry(202, "Accepted"),
            Map.entry(203, "Non-Authoritative Information"), Map.entry(204, "No Content"),
            Map.entry(205, "Reset Content"), Map.entry(206, "Partial Content"),
            Map.entry(300, "Multiple Choices"), Map.entry(301, "Moved Permanently"), Map.entry(302, "Found"),
            Map.entry(303, "See Other"), Map.entry(304, "Not Modified"), Map.entry(305, "Use Proxy"),
            Map.entry(400, "Bad Request"), Map.entry(401, "Unauthorized"), Map.entry(402, "Payment Required"),
            Map.entry(403, "Forbidden"), Map.entry(404, "Not Found"), Map.entry(405, "Method Not Allowed"),
            Map.entry(406, "Not Acceptable"), Map.entry(407, "Proxy Authentication Required"),
            Map.entry(408, "Request Timeout"), Map.entry(409, "Conflict"), Map.entry(410, "Gone"),
            Map.entry(411, "Length Required"), Map.entry(412, "Precondition Failed"),
            Map.entry(413, "Request Entity Too Large"), Map.entry(414, "Request-URI Too Large"),
            Map.entry(415, "Unsupported Media Type"), Map.entry(500, "Internal Server Error"),
            Map.entry(501, "Not Implemented"), Map.entry(502, "Bad Gateway"), Map.entry(503, "Service Unavailable"),
            Map.entry(504, "Gateway Timeout"), Map.entry(505, "HTTP Version Not Supported"));

    /**
     * Null until the first getConnectionSettings call, then shared by every adapter for the life
     * of the class.
     */
    private static Properties connectionSettings;

    /**
     * Insertion order is kept, so headers are set on the connection in the order they were added;
     * adding a name again replaces its value.
     */
    private final Map<String, String> requestProperties = new LinkedHashMap<>();
    /**
     * Keys are case-insensitive, so getResponseHeader("set-cookie") finds a Set-Cookie header.
     */
    private final Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private String requestMethod = REQUEST_TYPE_GET;
    /**
     * Counts total attempts: 0 or 1 means one try, and 3 means up to three.
     */
    private int retryLimit;
    private String connectionName;
    private String requestURI;
    private boolean generateAnalyticsEvents;
    /**
     * Reset to 0 at the start of each send and left at 0 when no status came back; the login code
     * reads that 0 as an unreachable server.
     */
    private int responseStatus;
    private String responseMessage;
    private String responseContentType;

    /**
     * Returns the connection settings, read once from connections.properties on the class path. The
     * URL of a connection NAME is the setting NAME.url.
     *
     * @return The connection settings.
     */
    public static synchronized Properties getConnectionSettings() {
        // A missing resource leaves the settings empty, so every connection name is unknown.
        if (connectionSettings == null) {
            Properties settings = new Properties();
            try (InputStream in = RestServiceAdapterImpl.class.getClassLoader().getResourceAsStream(SETTINGS_RESOURCE)) {
                if (in != null) {
                    settings.load(in);
                }
            } catch (IOException e) {
                // Wrapped because the method declares no checked exceptions.
                throw new UncheckedIOException(e);
            }
            connectionSettings = settings;
        }
        return connectionSettings;
    }

    public void addRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    public void clearRequestProperties() {
        requestProperties.clear();
    }

    public void removeRequestProperty(String name) {
        requestProperties.remove(name);
    }

    /**
     * Returns the live map, so changes to it alter the headers of later requests.
     */
    public Map<String, String> getRequestProperties() {
        return requestProperties;
    }

    /**
     * Gives an empty string, not null, for an absent header.
     */
    public String getResponseHeader(String name) {
        return responseHeaders.getOrDefault(name, "");
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setRequestMethod(String type) {
        requestMethod = type;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int limit) {
        retryLimit = limit;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String name) {
        connectionName = name;
    }

    /**
     * Decodes the body as UTF-8 whatever the response content type says.
     */
    public String send(String params) throws IOException {
        return new String(sendReceive(params), StandardCharsets.UTF_8);
    }

    /**
     * Sends the request to the endpoint of the connection name followed by the request URI, trying
     * again, up to the retry limit, an exchange that fails before a status comes back. The status,
     * message, headers and content type of the response are recorded; a status of 400 or more ends
     * in an {@link IOException}. The connection name is blank afterwards.
     */
    public byte[] sendReceive(String params) throws IOException {
        String name = connectionName;
        // Blanked before the look-up, so the name must be set again even after a failed send.
        connectionName = "";
        String endPoint = getConnectionEndPoint(name);
        if (endPoint == null) {
            throw new IOException("Unknown connection: " + name);
        }
        // The endpoint and URI are joined as they stand, with no slash added between them; a null
        // URI sends to the endpoint alone.
        String url = endPoint + (requestURI == null ? "" : requestURI);
        long start = System.currentTimeMillis();
        responseStatus = 0;
        HttpConnection connection = null;
        try {
            connection = connect(url, params);
            responseStatus = connection.getResponseCode();
            // The message is fetched only for a status other than 200 and is null after a 200.
            responseMessage = responseStatus == HttpConnection.HTTP_OK ? null : connection.getResponseMessage();
            responseHeaders.clear();
            String key;
            // Header keys are indexed from 0 until the connection returns a null key.
            for (int i = 0; (key = connection.getHeaderFieldKey(i)) != null; i++) {
                responseHeaders.put(key, connection.getHeaderField(i));
            }
            responseContentType = connection.getType();
            // Thrown after the status and headers are stored, so a caller's catch block can still
            // read them, as the login does with 401.
            if (responseStatus >= 400) {
                throw new IOException("HTTP " + responseStatus + " " + responseMessage);
            }
            // The stream is closed before the finally block closes the connection.
            try (InputStream in = getInputStream(connection)) {
                return in.readAllBytes();
            }
        } finally {
            if (connection != null) {
                close(connection);
            }
            // Logged on success and failure alike, with the status (0 if none) and the elapsed
            // milliseconds.
            if (generateAnalyticsEvents) {
                LOGGER.info(requestMethod + " " + url + " " + responseStatus + " "
                            + (System.currentTimeMillis() - start) + " ms");
            }
        }
    }

    private HttpConnection connect(String url, String params) throws IOException {
        // Only IOExceptions are retried, because an error status is a normal return here. With a
        // limit of 3, attempts 1 and 2 fail and loop, and attempt 3 rethrows.
        for (int attempt = 1; ; attempt++) {
            HttpConnection connection = null;
            try {
                connection = getHttpConnection(url, requestMethod, params);
                // Forces the exchange, so a transport failure is raised inside the retry loop
                // rather than later.
                connection.getResponseCode();
                return connection;
            } catch (IOException e) {
                if (connection != null) {
                    close(connection);
                }
                if (attempt >= retryLimit) {
                    throw e;
                }
            }
        }
    }

    public InputStream sendRequest(String params) throws IOException {
        return new ByteArrayInputStream(sendReceive(params));
    }

    /**
     * Opens a connection to the URL, sets the method and every request property, then writes the
     * parameter as UTF-8 text when it is not null and the method is POST or PUT.
     */
    public HttpConnection getHttpConnection(String urlStr, String httpMethod, Object param) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(urlStr, Connector.READ_WRITE);
        connection.setRequestMethod(httpMethod);
        for (Map.Entry<String, String> property : requestProperties.entrySet()) {
            connection.setRequestProperty(property.getKey(), property.getValue());
        }
        // With any other method the body is not written; a param that is not a String is sent as
        // its toString text.
        if (param != null && (REQUEST_TYPE_POST.equals(httpMethod) || REQUEST_TYPE_PUT.equals(httpMethod))) {
            // The output stream is closed before the response is read.
            try (OutputStream out = getOutputStream(connection)) {
                out.write(param.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    public OutputStream getOutputStream(HttpConnection connection) throws IOException {
        return connection.openOutputStream();
    }

    public InputStream getInputStream(HttpConnection connection) throws IOException {
        return connection.openInputStream();
    }

    public void close(HttpConnection connection) {
        try {
            // A failed close is only logged, so it doesn't replace the result or exception of the
            // send.
            connection.close();
        } catch (IOException e) {
            LOGGER.fine("Closing the connection failed: " + e);
        }
    }

    public String getConnectionEndPoint(String connectionName) {
        // Null when NAME.url is missing; a null name looks up null.url.
        return getConnectionSettings().getProperty(connectionName + ".url");
    }

    public int getResponseStatus() {
        return responseStatus;
    }

    public String getHttpStatusMessage(int status) {
        return STATUS_MESSAGES.get(status);
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getResponseContentType() {
        return responseContentType;
    }

    public void setRequestURI(String requestURI) {
        this.requestURI = requestURI;
    }

    public String getRequestURI() {
        return requestURI;
    }

    public void setGenerateAnalyticsEvents(boolean shouldGenerateAnalytics) {
        generateAnalyticsEvents = shouldGenerateAnalytics;
    }

    public boolean isGenerateAnalyticsEvents() {
        return generateAnalyticsEvents;
    }
}
