/*
 * Signals an authentication failure carrying a major and a minor code, fixed at construction, plus
 * a cause.
 */
package oracle.maf.api.authentication;

public class AuthenticationException 
  extends Exception
{
  public static final int AUTHENTICATION_ERROR = 0;
  public static final int UNKNOWN_ERROR = 0;
  public static final int INVALID_USERNAME_PASSWORD = 1;
  private static final long serialVersionUID = -6137171100297189812L;
  
  private final int _major, _minor;

  public AuthenticationException(int major, int minor, Throwable throwable)
  {
    super(throwable);
    _major = major;
    _minor = minor;
  }
  
  public AuthenticationException(int major, int minor, String message)
  {
    // The message becomes a Throwable cause, so getMessage yields that cause's toString rather
    // than the bare message.
    this(major, minor, new Throwable(message));
  }
  
  public int getMajor()
  {
    return _major;
  }
  
  public int getMinor()
  {
    return _minor;
  }
  
  public String toString()
  {
    // Shows the codes only, not the message: major 1 and minor 0 give the class name followed by
    // "[1,0]".
    return new StringBuilder(getClass().getName())
      .append("[")
      .append(_major)
      .append(",")
      .append(_minor)
      .append("]")
      .toString();
  }
}
