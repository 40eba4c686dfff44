package oracle.maf.api.dc.ws.rest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.microedition.io.HttpConnection;

/**
 * A RESTful service adapter that enables clients to interact with
 * RESTful services.
 * <p>
 * Contract for a REST call over a Java ME HttpConnection. Request headers, method, URI and retry
 * limit are kept as properties, and the response status, message, headers and content type are
 * read back through this interface.
 * <p>
 * The REQUEST_TYPE constants are
 * HTTP method names, fit to pass to setRequestMethod.
 */
public interface RestServiceAdapter {

    /**
     * A constant value representing the GET request type to be passed into the "{@link #setRequestMethod(String)}" method. The enumerated case includes setting the required
     * HTTP headers for the GET request.
     */
    public static final String REQUEST_TYPE_GET = "GET";

    /**
     * A constant value representing the POST request type to be passed into the "{@link #setRequestMethod(String)}" method. The enumerated case includes setting the required
     * HTTP headers for the POST request.
     */
    public static final String REQUEST_TYPE_POST = "POST";

    /**
     * A constant value representing the PUT request type to be passed into the "{@link #setRequestMethod(String)}" method. The enumerated case includes setting the required
     * HTTP headers for the PUT request.
     */
    public static final String REQUEST_TYPE_PUT = "PUT";
    
    /**
     * A constant value representing the DELETE request type to be passed into the "{@link #setRequestMethod(String)}" method. The enumerated case includes setting the required
     * HTTP headers for the DELETE request.
     */
    public static final String REQUEST_TYPE_DELETE = "DELETE";

    /**
     * Sets a header for the client connection. Depending on the request method, common headers to
     * add to the request include:
     * <ul>
     * <li>&quot;Accept&quot;</li>
     * <li>&quot;If-Match&quot;</li>
     * <li>&quot;If-None-Match&quot;</li>
     * <li>&quot;If-Modified-Since&quot;</li>
     * </ul>
     * <p>
     *
     * @param name  The name of the header to set.
     * @param value The value of the header to set.
     */
    public void addRequestProperty(String name, String value);

    /**
     * Removes all the request properties in the service adapter.
     */
    public void clearRequestProperties();

    /**
     * Removes the request Property matching the name
     *
     * @param name name of the property
     */
    void removeRequestProperty(String name);


    /**
     * Returns a map of request properties and their names/values
     *
     * @return map of the request properties
     */
    Map<String, String> getRequestProperties();
    
    /**
     * Returns the response header corresponding to the specified name.
     * @param name The header name.
     * @return The value of the header or the empty string if the header is not set in the response.
     */
    String getResponseHeader(String name);
    
    /**
     * Returns a Map of all response header names and corresponding values.
     * @return A Map of all response header names and corresponding values.
     */
   Map<String, String> getResponseHeaders();

    /**
     * Sets the request type. This has to be called to set the REQUEST TYPE before calling SEND.
     *
     * @param type The service type used by the adapter in the request. You can pass in the REQUEST_TYPE_GET and REQUEST_TYPE_POST constants for GET or POST requests.
     * @see #REQUEST_TYPE_GET
     * @see #REQUEST_TYPE_POST
     */
    public void setRequestMethod(String type);

    /**
     * Gets the request type.
     *
     * @return The request type, typically GET or POST.
     * @see #REQUEST_TYPE_GET
     * @see #REQUEST_TYPE_POST
     */
    public String getRequestMethod();

    /**
     * Returns the maximum number of times the RestServiceAdapter attempts to connect prior to failing.
     * @return The retry limit.
     */
    int getRetryLimit();

    /**
     * Sets the maximum number of times the RestServiceAdapter should attempt to connect prior to failing.
     * @param limit The retry limit.
     */
    void setRetryLimit(int limit);

    /**
     * Gets the name of the connection used by the service adapter.
     *
     * @return The name of the connection.
     */
    public String getConnectionName();

    /**
     * Sets the name of the connection to be used to invoke the RESTful service.
     * <p>
     * Set the connection to change the service endpoint dynamically to use the endpoint identified by the connection that is set. Typically the connection is used to change the service
     * endpoint between internal and external environments.
     * <p>
     * <em>Important:</em> After you send a request and receive a response, the connection is set to blank. You must set the connection each time you use the service connection.
     *
     * @param name The name of the connection.
     */
    public void setConnectionName(String name);

    /**
     * Sends the HTTP request to the RESTful service. Specify the request type to use for the HTTP request: GET or POST. Declare the request type using setRequestMethod.
     * <p>
     * The three send variants take the same JSON string argument and differ only in the form of
     * the response they return: text, raw bytes or a stream.
     * <p>
     * For a POST request, parameters are sent as a HTTP header.
     *
     * @param params A comma-separated list of parameters to pass into request.
     *               <p>
     *               <i>Handling Binary Data:</i>
     *               </p>
     *               <p>
     *               When sending binary data, encode it into text using a web-safe Base64 encoding algorithm (see RFC 2045). Send the encoded text in the
     *               <code>params</code> parameter of the {@link #sendReceive(String) sendReceive(String params)} method. Any data passed into this parameter must be a String object.
     *               </p>
     *
     * @return The response of the HTTP request.
     *         <p>
     *         <i>Handling Binary Data:</i>
     *         </p>
     *         <p>
     *         When the returned String contains binary data, it is the developer's responsibility to determine what kind of object to instantiate using the data. The sending web
     *         service determines whether the returned UTF-8 String contains binary data by evaluating the following criteria:
     *         </p>
     *         <ul>
     *         <li>
     *         The HTTP response header is set to &quot;binary&quot;.
     *         </li>
     *         <li>
     *         The HTTP response header does not contain a content type.
     *         </li>
     *         </ul>
     *         <p>
     *         If you encoded the binary data that was sent to the web service, the web service should decode the data and pass the byte array to the developer for handling in the
     *         following ways:
     *         </p>
     *         <ul>
     *         <li>
     *         You can create a UTF-8 String containing the decoded data.
     *         </li>
     *         <li>
     *         If you want to use a platform-specific decoding algorithm, you can create a UTF-8 String containing the encoded data.
     *         </li>
     *         </ul>
     *         <p>
     *         If the response is successful, the web service returns an HTTP code of 200. An unsuccessful response returns all error codes greater than 400.
     *         </p>
     */
    public String send(String params) throws IOException;

    /**
     * Sends the specified URL request and returns the response as an array of bytes. The web service sends the parameters as an HTTP header. The request type is specified using the
     * setRequestMethod method.
     *
     * <p>
     * <i>Handling Binary Data:</i>
     * </p>
     * <p>
     * If the UTF-8 String returned in the <code>sendReceive</code> response contains binary data, it is the developer's responsibility to determine what kind of object to create using the data. Use
     * the following criteria to evaluate the response from the sending web service:
     * </p>
     * <ul>
     * <li>Determine the type of data that was sent, so the data can be decoded using the correct algorithm (BIN, UTF-8, JSON).</li>
     * <li>Examine the HTTP Content type of the response: null, empty, or not set.</li>
     * <li>Verify that the response being returned by the web service contains a response byte.</li>
     * </ul>
     * <p>
     * If you encoded the binary data that was sent to the web service, the web service should decode the data and pass the byte array to the developer for handling in the following
     * ways:
     * </p>
     * <ul>
     * <li>You can create a UTF-8 String containing the decoded data.</li>
     * <li>If you want to use a platform-specific decoding algorithm, you can create a UTF-8 String containing the encoded data.</li>
     * </ul>
     *
     * @param params A comma-separated list of parameters to pass into request.
     *               <p>
     *               <i>Handling Binary Data:</i>
     *               </p>
     *               <p>
     *               When sending binary data, encode it into text using a web-safe Base64 encoding algorithm (see RFC 2045). Data passed into the params parameter must be a String
     *               object.
     *               </p>
     *
     */
    public byte[] sendReceive(String params) throws IOException;

    /**
     * Returns a InputStream that can be directly read.
     * For POST request it sends parameters
     * as HTTP header post the request and returns the response.
     *
     * For other web service types the parameters are currently ignored.
     *
     *  These are some examples:
     *   X-Auth-Token: &lt;token&gt;
     *   Query Params :currentPage=1&pageSize=1
     *
     * @param params The parameters to pass to the receiving servlet.
     * @return A <code>InputStream</code> from the connection.
     */
    public InputStream sendRequest(String params) throws IOException;

    /**
     * Returns a platform specific Http connection for the URL and Request type.
     *
     * @param urlStr     The URL to be connected to.
     * @param httpMethod The HTTP method (POST, PUT, GET, DELETE) to be used for the request.
     * @return The corresponding platform specific http connection for the URL.
     */
    public HttpConnection getHttpConnection(String urlStr, String httpMethod, Object param) throws IOException;

    /**
     * Returns a OutputStream that can be directly written to.
     * <p>
     * Under the Java ME HttpConnection contract, a connection's method and headers can only be set
     * before any of its streams is opened.
     *
     * @param connection The http connection object to return the OutputStream for.
     * @return The OutputStream of the connection.
     */
    public OutputStream getOutputStream(HttpConnection connection) throws IOException;


    /**
     * Returns a InputStream that can be directly read.
     *
     * @param connection The connection to return the stream for.
     * @return The <code>InputStream</code> of the connection.
     */
    public InputStream getInputStream(HttpConnection connection) throws IOException;


    /**
     * Closes the connection.
     *
     * @param connection The connection to close.
     */
    public void close(HttpConnection connection);

    /**
     * Returns the URL string of the connection identified by named connectionName.
     *
     * @param connectionName The name of the connection to be used to invoke the RESTful service.
     * @return The connection URL string.
     */
    public String getConnectionEndPoint(String connectionName);
    
    /**
     * Returns the HTTP response status.
     * @return The HTTP response status.
     */
      int getResponseStatus();
      
    /**
     * Returns the message for the specified HTTP response status.
     * @return The message for the HTTP response status.
     */
      String getHttpStatusMessage (int status);
      
    /**
     * Returns the response message. If HTTP response status is 200, then the response message is null.
     * @return The response message for failed HTTP requests.
     */
      String getResponseMessage();



    /**
     * Returns The content type of response. For example, ("Content-Type": "application/json").
     */
      String getResponseContentType();


    /**
     * Sets the request URI.
     * @param requestURI The request URI.
     */
    void setRequestURI(String requestURI);
    
    /**
     * Returns the URI of the last request.
     *
     * @return The exact request URI.
     */
    public String getRequestURI();

    /**
     * Sets a flag setting for whether or not analytics events for REST API calls will be generated.
     * @param shouldGenerateAnalytics True to enable analytics and false to disable analytics.
     */
      void setGenerateAnalyticsEvents(boolean shouldGenerateAnalytics);

      /**
     * Returns a flag for whether or analytics events for REST API calls is enabled.
     * @return A flag for whether or analytics events for REST API calls is enabled.
     */
      boolean isGenerateAnalyticsEvents();
  
}
