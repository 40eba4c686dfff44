package oracle.maf.impl.authentication;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.io.HttpConnection;

import oracle.maf.api.authentication.AuthenticationException;
import oracle.maf.api.authentication.AuthenticationHandler;
import oracle.maf.api.authentication.AuthenticationPlatform;
import oracle.maf.api.authentication.AuthenticationTimerOverride;
import oracle.maf.api.authentication.LoginCallback;
import oracle.maf.api.authentication.LogoutCallback;
import oracle.maf.api.dc.ws.rest.RestServiceAdapter;
import oracle.maf.api.dc.ws.rest.RestServiceAdapterFactory;

/**
 * The {@link AuthenticationPlatform} of one login connection of the connection settings. It logs in
 * with HTTP Basic authentication through the REST adapter, whose connection name is the credential
 * store key, and runs the idle and session timers of a logged-in user.
 */
public class AuthenticationPlatformImpl
  extends AuthenticationPlatform
{
  /**
   * The login setting that names the server's URL.
   */
  public static final String URL = "url";
  /**
   * The login setting that names the path of the login request.
   */
  public static final String LOGIN_PATH = "LoginPath";
  /**
   * The login setting that names the path of the logout request.
   */
  public static final String LOGOUT_PATH = "LogoutPath";
  /**
   * The login setting that names the authentication mechanism.
   */
  public static final String MECHANISM = "AuthenticationMechanism";
  /**
   * The login criteria key of the user name.
   */
  public static final String USERNAME = "username";
  /**
   * The login criteria key of the password.
   */
  public static final String PASSWORD = "password";

  /**
   * Creates the platform of a login connection.
   * @param credentialStoreKey The name of the login connection.
   * @param settings The connection settings, in which each setting of the connection starts with
   * its name and a dot.
   */
  public AuthenticationPlatformImpl(String credentialStoreKey, Properties settings)
  {
    _credentialStoreKey = credentialStoreKey;
    Map<String, String> loginProperties = new HashMap<>();
    // The dot is part of the prefix. For key Auth, Auth.LoginPath becomes LoginPath, while
    // AuthX.url is skipped.
    String prefix = credentialStoreKey + ".";
    for(String name : settings.stringPropertyNames())
    {
      if(name.startsWith(prefix))
      {
        loginProperties.put(name.substring(prefix.length()), settings.getProperty(name));
      }
    }
    // An unmodifiable snapshot: later changes to the settings don't reach this platform, and
    // callers of getLoginProperties can't change it.
    _loginProperties = Map.copyOf(loginProperties);
    // The timers read their timeouts from _loginProperties, so they are built after it. A timeout
    // that isn't a whole number makes this constructor throw NumberFormatException.
    _timers.put(IDLE_TIMER, new AuthenticationTimer(IDLE_TIMER));
    _timers.put(SESSION_TIMER, new AuthenticationTimer(SESSION_TIMER));
  }

  public void addLoginCallback(LoginCallback loginCallback)
  {
    _loginCallbacks.add(loginCallback);
  }

  public void addLogoutCallback(LogoutCallback logoutCallback)
  {
    _logoutCallbacks.add(logoutCallback);
  }

  public void removeLoginCallback(LoginCallback loginCallback)
  {
    _loginCallbacks.remove(loginCallback);
  }

  public void removeLogoutCallback
    (LogoutCallback logoutCallback)
  {
    _logoutCallbacks.remove(logoutCallback);
  }

  /**
   * Unless the status is NOT_AUTHENTICATED, every timer restarts from its full timeout.
   */
  public void loginComplete(String authUser, long authStatus)
  {
    _userName = authUser;
    _status = authStatus;
    if(authStatus != NOT_AUTHENTICATED)
    {
      for(AuthenticationTimer timer : _timers.values())
      {
        timer.start(timer.getTimeoutMillis());
      }
    }
    for(LoginCallback callback : _loginCallbacks)
    {
      callback.loginSuccessful(this, authStatus, 0, 0);
    }
  }

  /**
   * Failures also go to loginSuccessful, with status NOT_AUTHENTICATED. The minor code must parse
   * as an int; otherwise NumberFormatException is thrown after the state is cleared and before any
   * callback runs.
   */
  public void loginFailed(int majorCode, String minorCode)
  {
    _userName = null;
    _status = NOT_AUTHENTICATED;
    stopTimers();
    for(LoginCallback callback : _loginCallbacks)
    {
      callback.loginSuccessful(this, NOT_AUTHENTICATED, majorCode, Integer.parseInt(minorCode));
    }
  }

  public long getAuthenticationStatus()
  {
    return _status;
  }

  public String getAuthenticationMechanism()
  {
    return _loginProperties.get(MECHANISM);
  }

  public String getCredentialStoreKey()
  {
    return _credentialStoreKey;
  }

  public Map<String, String> getLoginProperties()
  {
    return _loginProperties;
  }

  public boolean isLogoutInProgress()
  {
    return _logoutInProgress;
  }

  public boolean isUserAuthenticated()
  {
    // The status is a bit set, and either access bit counts as authenticated.
    return (_status & (AUTHENTICATED_FOR_LOCAL_ACCESS | AUTHENTICATED_FOR_REMOTE_ACCESS)) != 0;
  }

  public boolean isUserAuthenticatedLocally()
  {
    return (_status & AUTHENTICATED_FOR_LOCAL_ACCESS) != 0;
  }

  public boolean isUserAuthenticatedRemotely()
  {
    return (_status & AUTHENTICATED_FOR_REMOTE_ACCESS) != 0;
  }

  public void login(Map<String, String> loginCriteria, AuthenticationHandler authHandler)
  {
    login(loginCriteria, null, authHandler);
  }

  /**
   * Logs in with the user name and password of the criteria, the next criteria adding to and
   * overriding the first. When either is missing, the handler is asked for more information. The
   * login server is sent a GET of its login path with HTTP Basic credentials; when it can't be
   * reached, the credentials of an earlier login give local access only.
   */
  public void login(Map<String, String> loginCriteria, Map<String, String> nextLoginCriteria, AuthenticationHandler authHandler)
  {
    Map<String, String> criteria = new HashMap<>();
    if(loginCriteria != null)
    {
      criteria.putAll(loginCriteria);
    }
    if(nextLoginCriteria != null)
    {
      criteria.putAll(nextLoginCriteria);
    }
    // An empty user name or password counts as missing, the same as an absent one.
    if(isMissing(criteria))
    {
      Map<String, String> moreInformation = new HashMap<>();
      try
      {
        // The handler sees the login settings as the challenge. A handler that throws
        // UnsupportedOperationException adds nothing, and the login fails below.
        authHandler.moreInformationRequested(this, getLoginProperties(), moreInformation);
      }
      catch(UnsupportedOperationException e)
      {
        // The criteria stay incomplete.
      }
      criteria.putAll(moreInformation);
      if(isMissing(criteria))
      {
        fail(authHandler, AuthenticationException.INVALID_USERNAME_PASSWORD, "A user name and a password are required");
        return;
      }
    }
    String user = criteria.get(USERNAME);
    // After the isMissing check both values are non-null, which List.of requires.
    List<String> credentials = List.of(user, criteria.get(PASSWORD));
    RestServiceAdapter adapter = newAdapter(LOGIN_PATH);
    // For user and pw the header is Basic dXNlcjpwdw==, the Base64 of "user:pw" in UTF-8.
    adapter.addRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
      (user + ":" + credentials.get(1)).getBytes(StandardCharsets.UTF_8)));
    try
    {
      adapter.send(null);
    }
    catch(IOException e)
    {
      // send throws for a reply of 400 or more and for an exchange that gets no reply. In the
      // second case the status stays 0.
      if(adapter.getResponseStatus() == HttpConnection.HTTP_UNAUTHORIZED)
      {
        fail(authHandler, AuthenticationException.INVALID_USERNAME_PASSWORD, e.getMessage());
      }
      else if(adapter.getResponseStatus() == 0 && credentials.equals(_sCredentials.get(_credentialStoreKey)))
      {
        // Only with no reply (status 0), and only when these credentials equal those of this
        // connection's last remote login in this process, is local access given.
        succeed(authHandler, user, AUTHENTICATED_FOR_LOCAL_ACCESS);
      }
      else
      {
        fail(authHandler, AuthenticationException.UNKNOWN_ERROR, e.getMessage());
      }
      return;
    }
    // Credentials are stored only after the server accepted them, so only verified credentials can
    // log in offline.
    _sCredentials.put(_credentialStoreKey, credentials);
    _cookies.clear();
    // send succeeded, so the url setting is present. Its host becomes the domain of any cookie
    // that names none.
    String host = URI.create(_loginProperties.get(URL)).getHost();
    // Never null: an absent header gives an empty string. Header names match ignoring case.
    String setCookie = adapter.getResponseHeader("Set-Cookie");
    if(!setCookie.isEmpty())
    {
      for(HttpCookie cookie : HttpCookie.parse(setCookie))
      {
        // Every stored cookie gets a domain, which getCookie relies on.
        if(cookie.getDomain() == null)
        {
          cookie.setDomain(host);
        }
        // A later cookie of the same name replaces the earlier one.
        _cookies.put(cookie.getName(), cookie);
      }
    }
    succeed(authHandler, user, AUTHENTICATED_FOR_LOCAL_ACCESS | AUTHENTICATED_FOR_REMOTE_ACCESS);
  }

  /**
   * Logs out: sends a GET of the logout path (a server that can't be reached doesn't stop the
   * logout), clears the status, the user and the cookies, stops the timers and calls
   * {@link #logoutComplete()}.
   */
  public void logout()
  {
    // True for the whole call, and reset in finally even when a callback throws.
    _logoutInProgress = true;
    try
    {
      try
      {
        // A new adapter for each request, since a send blanks the adapter's connection name.
        newAdapter(LOGOUT_PATH).send(null);
      }
      catch(IOException e)
      {
        // The user is logged out here even when the server can't be told.
      }
      _status = NOT_AUTHENTICATED;
      _userName = null;
      _cookies.clear();
      stopTimers();
      // Callbacks run after the state is cleared, so they see NOT_AUTHENTICATED.
      logoutComplete();
    }
    finally
    {
      _logoutInProgress = false;
    }
  }

  public void logoutComplete()
  {
    for(LogoutCallback callback : _logoutCallbacks)
    {
      callback.logout(this, 0, 0);
    }
  }

  public long getAuthenticationTimerTimeout(String sIdentifier)
  {
    AuthenticationTimer timer = timer(sIdentifier);
    // The timeout is in seconds. An unknown or null identifier gives TIMEOUT_UNDEFINED.
    return timer == null ? TIMEOUT_UNDEFINED : timer._timeout;
  }

  public void setAuthenticationTimerTimeout(String sIdentifier, long lTimeout)
  {
    AuthenticationTimer timer = timer(sIdentifier);
    if(timer != null)
    {
      // Takes effect at the timer's next start; an expiry already scheduled keeps its due time.
      timer._timeout = lTimeout;
    }
  }

  /**
   * Restarts a running or suspended timer, due after its timeout less offset milliseconds. For
   * example, 300 s with an offset of 60000 gives 240000 ms. A negative result fires at once.
   */
  public void realignAuthenticationTimer(String identifier, long offset)
  {
    AuthenticationTimer timer = timer(identifier);
    if(timer != null && timer.isActive())
    {
      timer.start(timer.getTimeoutMillis() - offset);
    }
  }

  public void suspendTimeout(String sTimerName)
  {
    AuthenticationTimer timer = timer(sTimerName);
    if(timer != null)
    {
      timer.suspend();
    }
  }

  public void resumeTimeout(String sTimerName)
  {
    AuthenticationTimer timer = timer(sTimerName);
    if(timer != null)
    {
      timer.resume();
    }
  }

  public void setAuthenticationTimerOverride
    (AuthenticationTimerOverride timerOverride)
  {
    _timerOverride = timerOverride;
  }

  /**
   * Gives the new status of an expired timer: the override's, when one is installed; else an
   * expired idle timer leaves the status {@link #AUTHENTICATED_BY_IDLE_TIMEOUT} and an expired
   * session timer logs out. A new status of {@link #NOT_AUTHENTICATED} logs out.
   */
  public void timerExpirationNotification(String identifier)
  {
    // Runs on the shared timer thread. The expired timer is stopped first, so it no longer counts
    // as active.
    AuthenticationTimer timer = timer(identifier);
    if(timer == null)
    {
      return;
    }
    timer.stop();
    // Read once, so a concurrent setAuthenticationTimerOverride can't change it between the check
    // and the call.
    AuthenticationTimerOverride timerOverride = _timerOverride;
    long status;
    if(timerOverride != null)
    {
      status = timerOverride.timerExpired(this, identifier);
    }
    else
    {
      status = IDLE_TIMER.equals(identifier) ? AUTHENTICATED_BY_IDLE_TIMEOUT : NOT_AUTHENTICATED;
    }
    if(status == NOT_AUTHENTICATED)
    {
      logout();
    }
    else
    {
      _status = status;
    }
  }

  /**
   * Returns the cookie of that name that the last login's reply set.
   * @return A {@link HttpCookie}, or null.
   */
  public Object getToken(String tokenId)
  {
    return _cookies.get(tokenId);
  }

  /**
   * Returns the value of the cookie of that name when its domain matches the domain given.
   */
  public String getCookie(String tokenId, String domain)
  {
    HttpCookie cookie = _cookies.get(tokenId);
    // Matches when the domains are equal ignoring case, or otherwise by the rules of
    // HttpCookie.domainMatches.
    if(cookie == null || !(cookie.getDomain().equalsIgnoreCase(domain) || HttpCookie.domainMatches(cookie.getDomain(), domain)))
    {
      return null;
    }
    return cookie.getValue();
  }

  public String getUserName()
  {
    return _userName;
  }

  private static boolean isMissing(Map<String, String> criteria)
  {
    String user = criteria.get(USERNAME);
    String password = criteria.get(PASSWORD);
    return user == null || user.isEmpty() || password == null || password.isEmpty();
  }

  private RestServiceAdapter newAdapter(String pathSetting)
  {
    RestServiceAdapter adapter = RestServiceAdapterFactory.newFactory().createRestServiceAdapter();
    adapter.setConnectionName(_credentialStoreKey);
    adapter.setRequestURI(_loginProperties.get(pathSetting));
    return adapter;
  }

  private void succeed(AuthenticationHandler authHandler, String user, long status)
  {
    // The state and callbacks are updated before the handler is told, so the handler sees the new
    // status.
    loginComplete(user, status);
    authHandler.success(this, status);
  }

  private void fail(AuthenticationHandler authHandler, int minor, String message)
  {
    // The major code is always AUTHENTICATION_ERROR; the minor code tells which failure it was.
    loginFailed(AuthenticationException.AUTHENTICATION_ERROR, String.valueOf(minor));
    authHandler.failed(this, new AuthenticationException(AuthenticationException.AUTHENTICATION_ERROR, minor, message));
  }

  private AuthenticationTimer timer(String identifier)
  {
    return identifier == null ? null : _timers.get(identifier);
  }

  private void stopTimers()
  {
    // _timers is filled only in the constructor, so iterating it needs no lock.
    for(AuthenticationTimer timer : _timers.values())
    {
      timer.stop();
    }
  }

  /**
   * One named timer: it runs while a user is logged in and calls timerExpirationNotification when
   * it runs out.
   */
  private final class AuthenticationTimer
  {
    /**
     * The setting named by the identifier holds the timeout in seconds, with spaces trimmed. With
     * no setting, the timer never runs.
     */
    AuthenticationTimer(String identifier)
    {
      _identifier = identifier;
      String timeout = _loginProperties.get(identifier);
      _timeout = timeout == null ? TIMEOUT_UNDEFINED : Long.parseLong(timeout.trim());
    }

    long getTimeoutMillis()
    {
      // Seconds to milliseconds: 300 gives 300000.
      return _timeout * 1000;
    }

    synchronized boolean isActive()
    {
      // Active while scheduled, or while suspended with time left.
      return _task != null || _remaining >= 0;
    }

    synchronized void start(long delay)
    {
      // Stopping first keeps at most one task per timer. With an undefined timeout, the timer ends
      // stopped.
      stop();
      if(_timeout == TIMEOUT_UNDEFINED)
      {
        return;
      }
      _task = new TimerTask()
      {
        public void run()
        {
          timerExpirationNotification(_identifier);
        }
      };
      // Timer.schedule rejects a negative delay, which a large realign offset produces, so the
      // delay is clamped to 0.
      _due = System.currentTimeMillis() + Math.max(0, delay);
      // One daemon thread runs the timers of every platform. A slow expiry delays the others, and
      // the thread doesn't keep the JVM alive.
      _sTimer.schedule(_task, Math.max(0, delay));
    }

    synchronized void stop()
    {
      if(_task != null)
      {
        _task.cancel();
        _task = null;
      }
      // Also drops a suspended remainder, so a stopped timer can't be resumed.
      _remaining = -1;
    }

    synchronized void suspend()
    {
      if(_task != null)
      {
        // Computed before stop(), which resets _remaining. An overdue timer keeps 0 and fires at
        // once on resume.
        long remaining = Math.max(0, _due - System.currentTimeMillis());
        stop();
        _remaining = remaining;
      }
    }

    synchronized void resume()
    {
      // Does nothing unless suspend() saved a remainder.
      if(_remaining >= 0)
      {
        start(_remaining);
      }
    }

    private final String _identifier;
    private volatile long _timeout;
    private TimerTask _task;
    private long _due;
    private long _remaining = -1;
  }

  /**
   * Static, so every platform of the same key in this JVM shares the last verified credentials.
   * They are kept in memory only.
   */
  private static final Map<String, List<String>> _sCredentials = new ConcurrentHashMap<>();
  private static final Timer _sTimer = new Timer("AuthenticationTimer", true);

  private final String _credentialStoreKey;
  private final Map<String, String> _loginProperties;
  private final Map<String, AuthenticationTimer> _timers = new HashMap<>();
  private final Map<String, HttpCookie> _cookies = new ConcurrentHashMap<>();
  private final List<LoginCallback> _loginCallbacks = new CopyOnWriteArrayList<>();
  private final List<LogoutCallback> _logoutCallbacks = new CopyOnWriteArrayList<>();
  private volatile long _status = NOT_AUTHENTICATED;
  private volatile String _userName;
  private volatile boolean _logoutInProgress;
  private volatile AuthenticationTimerOverride _timerOverride;
}
