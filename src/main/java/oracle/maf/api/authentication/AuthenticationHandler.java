package oracle.maf.api.authentication;

import java.util.Map;

/**
 * Handles authentication information.
 */
public abstract class AuthenticationHandler
{
  /**
   * Called when a user has attempted to authenticate and has successfully done so.
   * @param sourcePlatform The platform that the authentication was received.
   * @param authenticationStatus The authentication status of the user.
   */
  public abstract void success(AuthenticationPlatform sourcePlatform, long authenticationStatus);
  /**
   * Called when a user has attempted to authenticate and has been denied access.
   * @param sourcePlatform The platform that authentication was received from.
   * @param exception The failure reason.
   */
  public abstract void failed(AuthenticationPlatform sourcePlatform, AuthenticationException exception);
  
  /**
   * Called when more information is required from a user.
   * @param sourcePlatform The platform that requested the information.
   * @param unmodifiableChallengeArgs A map containing information about how to challenge the user for more
   * information.
   * @param moreInformation A map into which the user of the interface should place more information that
   * have been obtained from the user.
   */
  public abstract void moreInformationRequested(
    AuthenticationPlatform sourcePlatform, 
    Map<String, String> unmodifiableChallengeArgs, 
    Map<String, String> moreInformation
  ) throws UnsupportedOperationException;
}
