package oracle.maf.api.dc.ws.rest;

/**
 * Factory object for all RESTful service adapters.
 */
public abstract class RestServiceAdapterFactory {
    private static final String IMPL_CLASS = "oracle.maf.impl.dc.ws.rest.RestServiceAdapterFactoryImpl";

    /**
     * Creates a new instance. typically used by subclasses.
     */
    protected RestServiceAdapterFactory() {
    }

    /**
     * Creates a new {@link RestServiceAdapter} object.
     *
     * @return A new {@link RestServiceAdapter} instance.
     */
    public abstract RestServiceAdapter createRestServiceAdapter();

    /**
     * Creates a new {@link RestServiceAdapter} instance that adds mobile and client type headers to request.
     *
     * @return A new {@link RestServiceAdapter} instance with mobile and client type headers added.
     */
    public abstract RestServiceAdapter createMcsRestServiceAdapter();

    /**
     * Returns a new RestServiceAdapterFactory instance.
     *
     * @return A new {@link RestServiceAdapterFactory} instance.
     */
    public static RestServiceAdapterFactory newFactory() {
        RestServiceAdapterFactory factory = null;
        
        try {
            // The implementation is loaded by name through the current thread's context class
            // loader, so it must be visible there. asSubclass throws ClassCastException if the
            // class does not extend this factory.
            Class<? extends RestServiceAdapterFactory> implClass = Thread.currentThread().getContextClassLoader().loadClass(IMPL_CLASS).
                    asSubclass(RestServiceAdapterFactory.class);
            // Nothing is cached: every call builds a new factory instance.
            factory = implClass.newInstance();
        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException ex) {
            // Reflection failures are rethrown unchecked, so callers need no checked-exception
            // handling.
            throw new RuntimeException(ex);
        }
        
        return factory;
    }
}
