package oracle.maf.api.authentication;

import java.util.Map;

/**
 * Authentication platforms.
 */
public abstract class AuthenticationPlatform 
{
  /**
   * The key that will return the 'idle timer'
   */
  public static final String IDLE_TIMER = "IdleTimer";
  /**
   * The key that will return the 'session timer'
   */
  public static final String SESSION_TIMER = "SessionTimer";
  /**
   * The authentication status value that indicates that the user is not authenticated.
   */
  public static final long NOT_AUTHENTICATED = 0;
  /**
   * The authentication status value that indicates that the user in authenticated locally.
   */
  public static final long AUTHENTICATED_FOR_LOCAL_ACCESS = 1;
  /**
   * The authentication status value that indicates that the user is authenticated remotely.
   */
  public static final long AUTHENTICATED_FOR_REMOTE_ACCESS = 2;
  /**
   * The authentication status value that indicates that the user was authenticated, but that this authentication
   * has timed out.
   */
  public static final long AUTHENTICATED_BY_IDLE_TIMEOUT = 4;
  /**
   * The timeout value that indicates that no timeout has been specified.
   */
  public static final long TIMEOUT_UNDEFINED = -1;

  /**
   * Adds a {@link LoginCallback} instance to the set of instances that will be notified when an authentication
   * request has been completed.
   * @param loginCallback The {@link LoginCallback} instance to add.
   */
  public abstract void addLoginCallback(LoginCallback loginCallback);
  /**
   * Adds a {@link LogoutCallback} instance to the set to be notified when a logout operation has completed.
   * @param logoutCallback The {@link LogoutCallback} instance to add.
   */
  public abstract void addLogoutCallback(LogoutCallback logoutCallback);
  /**
   * Notifies the receiver that a login operation has been completed. The only time this operation will be
   * performed externally will be if the user has authenticated with one authentication service, but is then
   * provided with a delegate service through which authentication can persist.
   * @param authUser The username logged in with.
   * @param authStatus The authentication status.
   */
  public abstract void loginComplete(String authUser, long authStatus);
  /**
   * Notifies the receiver that a login operation has failed. The only time this operation will be
   * performed externally will be if the user has authenticated with one authentication service, but is then
   * provided with a delegate service through which authentication can persist.
   * @param majorCode The failure code major data.
   * @param minorCode The failure code minor data.
   */
  public abstract void loginFailed(int majorCode, String minorCode);
  /**
   * Retrieves the current authentication status. 
   * @return The current authentication status.
   */
  public abstract long getAuthenticationStatus();
  /**
   * Returns the authentication mechanism that is used by this instance.
   * @return The authentication mechanism that is used by this instance.
   */
  public abstract String getAuthenticationMechanism();
  /**
   * Returns the timeout value for a named timer.
   * @param sIdentifier The identifier of the timer: must be non-null.
   * @return The timeout value for a named timer.
   */
  public abstract long getAuthenticationTimerTimeout(String sIdentifier);
  /**
   * Returns the key that should be used to fetch information from a credential 
   * store.
   * @return The key that should be used to fetch information from a credential 
   * store.
   */
  public abstract String getCredentialStoreKey();
  /**
   * Retrieves run-time information about how the login process works.
   * @return An unmodifiable map containing information about how to authenticate
   * with the platform.
   */
  public abstract Map<String, String> getLoginProperties();
  /**
   * Indicates whether a logout operation is self-initiated.
   * @return A value indicating whether a logout operation is self-initiated.
   */
  public abstract boolean isLogoutInProgress();
  /**
   * Indicates whether or not a user is authenticated.
   * @return A value indicating whether or not the user is authenticated.
   */
  public abstract boolean isUserAuthenticated();
  /**
   * Indicates whether or not a user is authenticated locally.
   * @return A value indicating whether or not the user is authenticated locally.
   */
  public abstract boolean isUserAuthenticatedLocally();
  /**
   * Indicates whether or not a user is authenticated remotely.
   * @return A value indicating whether or not the user is 
   * authenticated remotely.
   */
  public abstract boolean isUserAuthenticatedRemotely();
  /**
   * Logs in with the supplied user credentials.
   * @param loginCriteria The login credentials.
   * @param authHandler An instance of the {@link AuthenticationHandler} that will operate callback methods for authentication
   * operations.
   */
  public abstract void login(Map<String, String> loginCriteria, AuthenticationHandler authHandler);
  /**
   * Checks the status of the current authentication attempt. If a login attempt is not currently occurring, a 
   * call to this method is functionally equivalent to invoking login(loginCriteria, null, authHandler). If an
   * authentication attempt is in progress, the additional values in nextLoginCriteria will augment the
   * properties that are included with the original authentication request.
   * @param loginCriteria The properties from the original criteria.
   * @param nextLoginCriteria Any additional login criteria.
   * @param authHandler The authentication handler.
   */
  public abstract void login(Map<String, String> loginCriteria, Map<String, String> nextLoginCriteria, AuthenticationHandler authHandler);
  /**
   * Logs the current user out.
   */
  public abstract void logout();
  /**
   * Notifies the receiver that a logout operation has been completed.
   */
  public abstract void logoutComplete();
  /**
   * Identifies the time at which a button was last pressed.
   * @param identifier The identifier to clear.
   * @param offset A time, in milliseconds, before the current
   * UTC time when the button was last pressed.
   */
  public abstract void realignAuthenticationTimer(String identifier, long offset);
  /**
   * Removes the specified {@link LoginCallback} from the set of objects
   * that will be called when a login operation has completed.
   * @param loginCallback The {@link LoginCallback} instance to remove.
   */
  public abstract void removeLoginCallback(LoginCallback loginCallback);
  /**
   * Removes the specified {@link LogoutCallback} from the set of objects
   * to be notified when a logout operation has completed.
   * @param logoutCallback The {@link LogoutCallback} instance to remove.
   */
  public abstract void removeLogoutCallback
    (LogoutCallback logoutCallback);
  /**
   * Resumes a named timer.
   * @param sTimerName The name of the timer to resume.
   */
  public abstract void resumeTimeout(String sTimerName);
  /**
   * Sets a timer/timeout override instance, which will allow immediate notification
   * when a timer has expired. This method can only be used by the platform implemented
   * by this library, and will have no effect if invoked by other instances.
   * @param timerOverride The {@link AuthenticationTimerOverride} instance to use.
   */
  public abstract void setAuthenticationTimerOverride
    (AuthenticationTimerOverride timerOverride);
  /**
   * Sets the timeout for a named timer. If an invalid timer is provided (such as 
   * null), the method will return without having any effect.
   * @param sIdentifier The identifier of the timeout that should be set.
   * @param lTimeout The timeout value to set.
   */
  public abstract void setAuthenticationTimerTimeout(String sIdentifier, long lTimeout);
  /**
   * Suspends a named timer. If an invalid timer is provided (such as 
   * null), the method will return without having any effect.
   * @param sTimerName The name of the timer to suspend.
   */
  public abstract void suspendTimeout(String sTimerName);
  /**
   * Notifies an authentication scheme that an authentication timer has expired.
   * @param identifier The identifier of the timer that has expired.
   */
  public abstract void timerExpirationNotification(String identifier);
  
  /**
   * The result is typed as Object, so callers must cast it to whatever type the implementation
   * stores under tokenId.
   */
  public abstract Object getToken(String tokenId);
  
  /**
   * Takes a domain alongside the token identifier, so one tokenId can be looked up against
   * different domains.
   */
  public abstract String getCookie(String tokenId, String domain);
  
  public abstract String getUserName();
}
