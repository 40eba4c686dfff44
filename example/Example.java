/*
 * The library's example: logs in, calls the REST service, reads a chunked body and logs out,
 * against the stand-in server (java stubs/ServiceStub.java 8080 alice:secret).
 * Run it as: java -cp <the library and its dependencies> example/Example.java <user> <password>
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import oracle.maf.api.authentication.AuthenticationException;
import oracle.maf.api.authentication.AuthenticationHandler;
import oracle.maf.api.authentication.AuthenticationPlatform;
import oracle.maf.api.authentication.AuthenticationUtility;
import oracle.maf.api.dc.ws.rest.RestServiceAdapter;
import oracle.maf.api.dc.ws.rest.RestServiceAdapterFactory;
import oracle.maf.api.util.ChunkedInputStream;

public class Example {
    public static void main(String[] args) throws IOException {
        // Missing arguments throw ArrayIndexOutOfBoundsException before anything is sent.
        String user = args[0];
        String password = args[1];

        // The setting feature.secured names the login connection, and each look-up of it returns
        // the same platform.
        AuthenticationPlatform platform = AuthenticationUtility.getInstance().lookupByFeatureId("secured");
        // Runs after each login attempt and before the handler: codes 0,0 on success, or
        // NOT_AUTHENTICATED with the failure's codes otherwise.
        platform.addLoginCallback((source, status, major, minor) ->
                System.out.println("Login callback: status " + status + ", codes " + major + "," + minor));
        platform.addLogoutCallback((source, major, minor) ->
                System.out.println("Logout callback: codes " + major + "," + minor));
        // The password is left out of the criteria, so the platform asks the handler for it.
        platform.login(Map.of("username", user), new AuthenticationHandler() {
            public void success(AuthenticationPlatform source, long status) {
                System.out.println("Login succeeded: status " + status);
            }

            public void failed(AuthenticationPlatform source, AuthenticationException exception) {
                System.out.println("Login failed: codes " + exception.getMajor() + "," + exception.getMinor());
            }

            // The challenge holds the platform's login settings. Entries put into moreInformation
            // are merged into the criteria, and an empty user name or password still fails the
            // login.
            public void moreInformationRequested(AuthenticationPlatform source, Map<String, String> challenge,
                                                 Map<String, String> moreInformation) {
                moreInformation.put("password", password);
            }
        });
        // Null unless a login that reached the server set a SESSION cookie whose domain matches
        // localhost; a cookie with no domain takes the host of the login URL.
        System.out.println("Status " + platform.getAuthenticationStatus() + ", user " + platform.getUserName()
                + ", session cookie " + platform.getCookie("SESSION", "localhost"));

        RestServiceAdapterFactory factory = RestServiceAdapterFactory.newFactory();
        RestServiceAdapter adapter = factory.createRestServiceAdapter();
        send(adapter, RestServiceAdapter.REQUEST_TYPE_GET, null);
        send(adapter, RestServiceAdapter.REQUEST_TYPE_POST, "{\"item\":\"book\"}");
        // Starts with the X-Mobile-Platform and X-Client-Type headers, which show up in the
        // printed request properties.
        send(factory.createMcsRestServiceAdapter(), RestServiceAdapter.REQUEST_TYPE_GET, null);

        // HTTP chunked transfer coding: the hex sizes 6 and 5 carry "chunks" and " read", and the
        // zero-size chunk ends the body.
        byte[] chunked = "6\r\nchunks\r\n5\r\n read\r\n0\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        try (ChunkedInputStream in = new ChunkedInputStream(new ByteArrayInputStream(chunked))) {
            System.out.println("Chunked body: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // Logs out even when the LogoutPath request fails, then runs the logout callback with
        // codes 0,0.
        platform.logout();
        System.out.println("Status after logout " + platform.getAuthenticationStatus());
    }

    private static void send(RestServiceAdapter adapter, String method, String body) throws IOException {
        // Needed before every request, since sendReceive blanks the connection name;
        // RestServer.url must be set or send throws.
        adapter.setConnectionName("RestServer");
        adapter.setRequestURI("/items");
        adapter.setRequestMethod(method);
        // A status of 400 or more throws IOException, which ends main.
        String reply = adapter.send(body);
        System.out.println(method + " " + adapter.getRequestProperties() + ": status " + adapter.getResponseStatus()
                + ", " + adapter.getResponseContentType() + ", body: " + reply.replace("\n", " | "));
    }
}
