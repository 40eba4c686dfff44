/*
 * Checks that an AuthenticationException built with major 1, minor 0 and a message returns both
 * codes, and that toString shows the codes but not the message.
 */
package oracle.maf.api.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AuthenticationExceptionTest
{
  @Test
  void keepsItsCodesAndShowsThemInToString()
  {
    AuthenticationException e = new AuthenticationException(1, 0, "denied");
    assertEquals(1, e.getMajor());
    assertEquals(0, e.getMinor());
    assertEquals("oracle.maf.api.authentication.AuthenticationException[1,0]", e.toString());
  }
}
