package oracle.maf.impl.authentication;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.maf.api.authentication.AuthenticationPlatform;
import oracle.maf.api.authentication.AuthenticationUtility;
import oracle.maf.impl.dc.ws.rest.RestServiceAdapterImpl;

/**
 * The {@link AuthenticationUtility} that {@link AuthenticationUtility#getInstance()} loads. It keeps one
 * {@link AuthenticationPlatformImpl} for each login connection of the connection settings, so a
 * platform's state lasts from one look-up to the next.
 */
public class AuthenticationUtilityImpl
  extends AuthenticationUtility
{
  /**
   * The setting prefix that maps a feature identifier to the credential store key of its login
   * connection, as in feature.&lt;id&gt;=&lt;credential store key&gt;.
   */
  public static final String FEATURE_PREFIX = "feature.";

  /**
   * Creates the utility.
   */
  public AuthenticationUtilityImpl()
  {
  }

  /**
   * Returns the platform of the login connection named by the key: one that has an
   * {@link AuthenticationPlatformImpl#MECHANISM} setting.
   * @param credStoreKey The name of the login connection.
   * @return The platform, the same on every call, or null for an unknown key.
   */
  public synchronized AuthenticationPlatform lookupByCredentialStoreKey
    (final String credStoreKey)
  {
    Properties settings = RestServiceAdapterImpl.getConnectionSettings();
    // A key counts as a login connection only when it has a key.AuthenticationMechanism setting.
    if(settings.getProperty(credStoreKey + "." + AuthenticationPlatformImpl.MECHANISM) == null)
    {
      return null;
    }
    // One platform per key for the life of this utility, built from the settings at the first
    // look-up. The synchronized method guards the plain HashMap.
    return _platforms.computeIfAbsent(credStoreKey, key -> new AuthenticationPlatformImpl(key, settings));
  }

  /**
   * Returns the platform of the login connection that the setting feature.&lt;featureID&gt; names.
   * @param featureID The identifier of the feature.
   * @return The platform, or null for an unknown feature.
   */
  public AuthenticationPlatform lookupByFeatureId
    (final String featureID)
  {
    // An unknown feature gives null without touching the map.
    String credStoreKey = RestServiceAdapterImpl.getConnectionSettings().getProperty(FEATURE_PREFIX + featureID);
    return credStoreKey == null ? null : lookupByCredentialStoreKey(credStoreKey);
  }

  private final Map<String, AuthenticationPlatformImpl> _platforms = new HashMap<>();
}
