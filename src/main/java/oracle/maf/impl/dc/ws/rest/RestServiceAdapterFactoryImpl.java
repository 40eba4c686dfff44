package oracle.maf.impl.dc.ws.rest;

import oracle.maf.api.dc.ws.rest.RestServiceAdapter;
import oracle.maf.api.dc.ws.rest.RestServiceAdapterFactory;

/**
 * The factory that {@link RestServiceAdapterFactory#newFactory()} loads: creates
 * {@link RestServiceAdapterImpl} instances.
 */
public class RestServiceAdapterFactoryImpl extends RestServiceAdapterFactory {
    /**
     * The request header that names the mobile platform the client runs on.
     */
    public static final String MOBILE_PLATFORM_HEADER = "X-Mobile-Platform";

    /**
     * The request header that names the type of the client.
     */
    public static final String CLIENT_TYPE_HEADER = "X-Client-Type";

    /**
     * Creates a new factory.
     */
    public RestServiceAdapterFactoryImpl() {
    }

    /**
     * Creates a new {@link RestServiceAdapterImpl}.
     *
     * @return A new {@link RestServiceAdapter} instance.
     */
    public RestServiceAdapter createRestServiceAdapter() {
        // Each call returns a new adapter with its own request properties and response state.
        return new RestServiceAdapterImpl();
    }

    /**
     * Creates a new {@link RestServiceAdapterImpl} whose request properties already hold the
     * mobile platform header (from the os.name and os.version system properties) and the client
     * type header.
     *
     * @return A new {@link RestServiceAdapter} instance with mobile and client type headers added.
     */
    public RestServiceAdapter createMcsRestServiceAdapter() {
        // Goes through createRestServiceAdapter, so an adapter from a subclass gets the headers
        // too.
        RestServiceAdapter adapter = createRestServiceAdapter();
        // Read at each call. An unset property appears as "null" in the value.
        adapter.addRequestProperty(MOBILE_PLATFORM_HEADER,
                                   System.getProperty("os.name") + " " + System.getProperty("os.version"));
        adapter.addRequestProperty(CLIENT_TYPE_HEADER, "Java");
        return adapter;
    }
}
