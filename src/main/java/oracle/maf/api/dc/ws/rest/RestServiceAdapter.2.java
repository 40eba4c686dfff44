package oracle.maf.api.dc.ws.rest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.microedition.io.HttpConnection;

/**
 * Contract for a REST call over a Java ME HttpConnection. Request headers, method, URI and retry
 * limit are kept as properties, and the response status, message, headers and content type are
 * read back through this interface.
 */
public interface RestServiceAdapter {
    /**
     * HTTP method names, fit to pass to setRequestMethod.
     */
    public static final String REQUEST_TYPE_GET = "GET";
    
    
    public static final String REQUEST_TYPE_POST = "POST";
    
    
    public static final String REQUEST_TYPE_PUT = "PUT";
    
    
    public static final String REQUEST_TYPE_DELETE = "DELETE";
    
    /** Adds an HTTP header property.
     * @param String requestPropertyName The header property name
     * @param String requestPropertyValue The header property value
     */
    public void addRequestProperty(String requestPropertyName, 
                                   String requestPropertyValue);
    
    /** Removes all header properties.
     */
    public void clearRequestProperties();
    
    /** Removes the header property with the given name.
     * @param String requestPropertyName The header property name
     */
    public void removeRequestProperty(String requestPropertyName);
    
    /** Returns a <String, String> Map containing header property key value pairs.
     */
    public Map<String,String> getRequestProperties();
    
    /** Returns the value of the response header with the given name.
     * @param String headerName The header property name
     * @return String containing the value of the response header
    */
    public String getResponseHeader(String headerName);
    
    /** Returns a <String, String> Map containing response header key value pairs.
     */
    public Map<String,String> getResponseHeaders();
    
    /** Sets the request method.
     * @param String requestMethod The request method
     */
    public void setRequestMethod(String requestMethod);
    
    /** Gets the request method property name.
     * @return The request method property name value
     */
    public String getRequestMethod();

    public int getRetryLimit();

    public void setRetryLimit(int retryLimit);

    public String getConnectionName();

    public void setConnectionName(String connectionName);

    /**
     * The three send variants take the same JSON string argument and differ only in the form of
     * the response they return: text, raw bytes or a stream.
     */
    public String send(String json) throws IOException;

    public byte[] sendReceive(String json) throws IOException;

    public InputStream sendRequest(String json) throws IOException;

    public HttpConnection getHttpConnection(String requestURI, String method, Object body) throws IOException;

    /**
     * Under the Java ME HttpConnection contract, a connection's method and headers can only be set
     * before any of its streams is opened.
     */
    public OutputStream getOutputStream(HttpConnection con) throws IOException;

    public InputStream getInputStream(HttpConnection con) throws IOException;

    public void close(HttpConnection con);

    public String getConnectionEndPoint(String connectionName);

    /** Gets the response status code.
     * @return The response status code
     */
    public int getResponseStatus();

    public String getHttpStatusMessage(int responseCode);

    public String getResponseMessage();

    public String getResponseContentType();

    public void setRequestURI(String requestURI);

    public String getRequestURI();

    public void setGenerateAnalyticsEvents(boolean  generateAnalyticsEvents);

    public boolean isGenerateAnalyticsEvents();
}
