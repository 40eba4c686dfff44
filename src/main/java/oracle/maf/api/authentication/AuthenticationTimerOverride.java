package oracle.maf.api.authentication;

/**
 * Installed through AuthenticationPlatform.setAuthenticationTimerOverride to be told at once when
 * a named timer expires.
 */
public abstract class AuthenticationTimerOverride 
{
  /**
   * Called when an authentication timer has expired.
   * @param sourcePlatform The platform providing authentication support.
   * @param identifier The identifier of the timer that has expired.
   */
  public abstract long timerExpired
    (AuthenticationPlatform sourcePlatform, String identifier);
}
