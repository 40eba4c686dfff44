package oracle.maf.api.authentication;

/**
 * Notifies a receiver of when a login operation has completed.
 */
public interface LoginCallback 
{
  /**
   * Notifies the receiver that a login operation has completed.
   * @param authPlatform The authentication platform on which the login was attempted.
   * @param authStatus The authentication status of the platform (0 indicates logout, greater values indicate
   * successful login).
   * @param major The major code.
   * @param minor The minor code.
   */
  public void loginSuccessful(AuthenticationPlatform authPlatform, long authStatus, int major, int minor);
}
