/*
 * Runs the platform registered under feature id "secured" against a loopback HttpServer on port
 * 18432. Its /login accepts only Basic alice:secret and then sets SESSION=abc123. The platform and
 * its login callback are static and shared by every test, so status, user name and cookies carry
 * over from one test to the next. A new server is started before each test and stopped after it,
 * and the timer override is cleared at the same time. The Handler records what the platform
 * reports, and the tests read it straight after login returns, so they rely on the handler having
 * been called by then.
 */
package oracle.maf.impl.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Map;

import oracle.maf.api.authentication.AuthenticationException;
import oracle.maf.api.authentication.AuthenticationHandler;
import oracle.maf.api.authentication.AuthenticationPlatform;
import oracle.maf.api.authentication.AuthenticationTimerOverride;
import oracle.maf.api.authentication.AuthenticationUtility;
import oracle.maf.api.authentication.LogoutCallback;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AuthenticationPlatformImplTest
{
  /**
   * This is the exact Authorization header that /login compares against; any other user or
   * password gets 401.
   */
  private static final String GOOD = "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes());
  private static AuthenticationPlatform _platform;
  /**
   * Holds the last login callback as "status major minor". It is volatile so that a write from
   * whichever thread runs the callback is seen by the test thread.
   */
  private static volatile String _lastLoginCallback;
  private HttpServer _server;

  /**
   * Records what the platform tells the handler; moreInformationRequested answers with _answer.
   */
  private static final class Handler
    extends AuthenticationHandler
  {
    public void success(AuthenticationPlatform sourcePlatform, long authenticationStatus)
    {
      _result = "success " + authenticationStatus;
    }

    public void failed(AuthenticationPlatform sourcePlatform, AuthenticationException exception)
    {
      _result = "failed " + exception.getMajor() + " " + exception.getMinor();
    }

    public void moreInformationRequested(AuthenticationPlatform sourcePlatform,
      Map<String, String> unmodifiableChallengeArgs, Map<String, String> moreInformation)
    {
      // Without an answer the handler refuses the challenge by throwing. The second login in
      // missingPasswordIsAskedOfTheHandler relies on that refusal ending in failed 0 1.
      if(_answer == null)
      {
        throw new UnsupportedOperationException();
      }
      // Kept so the test can check which login path the platform put in the challenge.
      _challenge = unmodifiableChallengeArgs;
      moreInformation.put("password", _answer);
    }

    private String _result, _answer;
    private Map<String, String> _challenge;
  }

  @BeforeAll
  static void lookUp()
  {
    _platform = AuthenticationUtility.getInstance().lookupByFeatureId("secured");
    // Registered once for the whole class, so each test sees the callback from its own latest
    // login.
    _platform.addLoginCallback((platform, status, major, minor) -> _lastLoginCallback = status + " " + major + " " + minor);
  }

  @BeforeEach
  void startServer() throws IOException
  {
    // The port is the one that AuthServer.url names in the tests' connections.properties.
    _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18432), 0);
    _server.createContext("/login", exchange -> {
      boolean good = GOOD.equals(exchange.getRequestHeaders().getFirst("Authorization"));
      if(good)
      {
        exchange.getResponseHeaders().add("Set-Cookie", "SESSION=abc123; Path=/");
      }
      // A length of -1 sends no response body; only the status and the cookie matter.
      exchange.sendResponseHeaders(good ? 200 : 401, -1);
      exchange.close();
    });
    _server.createContext("/logout", exchange -> {
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    _server.start();
  }

  @AfterEach
  void stopServer()
  {
    _server.stop(0);
    // Clearing the override keeps one test's timer result from deciding another test's status.
    _platform.setAuthenticationTimerOverride(null);
  }

  private static Handler login(String user, String password)
  {
    Handler handler = new Handler();
    _platform.login(Map.of("username", user, "password", password), handler);
    return handler;
  }

  private static void awaitStatus(long status) throws InterruptedException
  {
    // Timer expiry is asynchronous, so this polls up to 100 times at 50 ms, about five seconds.
    // The final assert then reports the last status seen.
    for(int i = 0; i < 100 && status != _platform.getAuthenticationStatus(); i++)
    {
      Thread.sleep(50);
    }
    assertEquals(status, _platform.getAuthenticationStatus());
  }

  @Test
  void loginWithGoodCredentialsAuthenticatesAndKeepsTheCookie()
  {
    // Status 3 comes with both local and remote authentication; status 1 in the unreachable-server
    // test comes with local only.
    assertEquals("success 3", login("alice", "secret")._result);
    assertEquals("3 0 0", _lastLoginCallback);
    assertTrue(_platform.isUserAuthenticated());
    assertTrue(_platform.isUserAuthenticatedLocally());
    assertTrue(_platform.isUserAuthenticatedRemotely());
    assertEquals("alice", _platform.getUserName());
    assertEquals("abc123", ((HttpCookie) _platform.getToken("SESSION")).getValue());
    // The cookie is returned only for the host it was set from, so another domain gets null.
    assertEquals("abc123", _platform.getCookie("SESSION", "localhost"));
    assertNull(_platform.getCookie("SESSION", "elsewhere.example"));
  }

  @Test
  void wrongPasswordFailsWithInvalidUserNamePassword()
  {
    assertEquals("failed 0 1", login("alice", "wrong")._result);
    assertEquals("0 0 1", _lastLoginCallback);
    assertFalse(_platform.isUserAuthenticated());
  }

  @Test
  void missingPasswordIsAskedOfTheHandler()
  {
    Handler handler = new Handler();
    handler._answer = "secret";
    // An empty password makes the platform ask the handler, which fills in "secret".
    _platform.login(Map.of("username", "alice", "password", ""), handler);
    assertEquals("success 3", handler._result);
    assertEquals("/login", handler._challenge.get("LoginPath"));

    assertEquals("failed 0 1", login("alice", "")._result);
  }

  @Test
  void unreachableServerGivesLocalAccessOnlyWithKeptCredentials()
  {
    login("alice", "secret");
    // After a good login the server is stopped. The same credentials still succeed with local-only
    // status 1, while a different password fails with UNKNOWN_ERROR.
    _server.stop(0);

    assertEquals("success 1", login("alice", "secret")._result);
    assertTrue(_platform.isUserAuthenticatedLocally());
    assertFalse(_platform.isUserAuthenticatedRemotely());
    assertEquals("failed 0 " + AuthenticationException.UNKNOWN_ERROR, login("alice", "other")._result);
  }

  @Test
  void logoutClearsTheStatusAndTellsItsCallbacks()
  {
    login("alice", "secret");
    String[] told = new String[1];
    // The callback captures isLogoutInProgress while it runs; it is true then and false once
    // logout returns.
    LogoutCallback callback = (platform, major, minor) -> told[0] = platform.isLogoutInProgress() + " " + major + " " + minor;
    _platform.addLogoutCallback(callback);
    _platform.logout();
    // Removed so that later logouts in other tests do not write into told.
    _platform.removeLogoutCallback(callback);

    assertEquals("true 0 0", told[0]);
    assertFalse(_platform.isLogoutInProgress());
    assertEquals(AuthenticationPlatform.NOT_AUTHENTICATED, _platform.getAuthenticationStatus());
    assertNull(_platform.getUserName());
    assertNull(_platform.getToken("SESSION"));
  }

  @Test
  void expiredIdleTimerLeavesIdleTimeoutStatusOrTheOverridesStatus() throws InterruptedException
  {
    long idle = _platform.getAuthenticationTimerTimeout(AuthenticationPlatform.IDLE_TIMER);
    login("alice", "secret");
    // Realigning the idle timer by its timeout times 1000 makes it expire here. With no override,
    // the platform then sets AUTHENTICATED_BY_IDLE_TIMEOUT.
    _platform.realignAuthenticationTimer(AuthenticationPlatform.IDLE_TIMER, idle * 1000);
    awaitStatus(AuthenticationPlatform.AUTHENTICATED_BY_IDLE_TIMEOUT);

    login("alice", "secret");
    // The status this override returns replaces the idle-timeout status once the timer expires.
    _platform.setAuthenticationTimerOverride(new AuthenticationTimerOverride()
    {
      public long timerExpired(AuthenticationPlatform sourcePlatform, String identifier)
      {
        return AuthenticationPlatform.AUTHENTICATED_FOR_LOCAL_ACCESS;
      }
    });
    _platform.realignAuthenticationTimer(AuthenticationPlatform.IDLE_TIMER, idle * 1000);
    awaitStatus(AuthenticationPlatform.AUTHENTICATED_FOR_LOCAL_ACCESS);
  }
}
