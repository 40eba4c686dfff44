package oracle.maf.api.authentication;

/**
 * Registered through AuthenticationPlatform.addLogoutCallback and removed with
 * removeLogoutCallback.
 */
public interface LogoutCallback
{
  /**
   * Notifies the receiver that a logout operation has completed.
   * @param authPlatform The authentication platform that was logged out.
   * @param major The major code.
   * @param minor The minor code.
   */
  public void logout(AuthenticationPlatform authPlatform, int major, int minor);
}
