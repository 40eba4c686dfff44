package oracle.maf.api.authentication;

/**
 * The AuthenticationUtility exposes methods that will obtain information about the 
 * authentication capabilities of the runtime.
 */
public abstract class AuthenticationUtility 
{
  /**
   * Retrieves authentication information for the platform specified by the credential
   * store key.
   * @param credStoreKey The key associated with the authentication platform.
   * @return An {@link AuthenticationPlatform} instance that corresponds to the 
   * key.
   */
  public abstract AuthenticationPlatform lookupByCredentialStoreKey
    (final String credStoreKey);
  /**
   * Retrieves authentication information for the platform specified by the feature
   * identifier.
   * @param featureID The identifier associated with the authentication feature.
   * @return An {@link AuthenticationPlatform} instance that corresponds to the 
   * specified feature.
   */
  public abstract AuthenticationPlatform lookupByFeatureId
    (final String featureID);

  public static AuthenticationUtility getInstance()
  {
    // This check is done without the lock, so calls after creation skip synchronization. That is
    // correct only because _sInstance is volatile.
    if(_sInstance==null)
    {
      synchronized(AuthenticationUtility.class)
      {
        // Checked again under the lock so that two threads that both passed the first check create
        // only one instance.
        if(_sInstance==null)
        {
          try
          {
            _sInstance = 
                Thread.currentThread().getContextClassLoader().loadClass(IMPL_CLASS).asSubclass(AuthenticationUtility.class).newInstance();
          }
          catch (IllegalAccessException | InstantiationException | ClassNotFoundException e)
          {
            // Reflection failures surface unchecked. _sInstance stays null, so the next call tries
            // to load the class again.
            throw new RuntimeException(e);
          }
        }
      }
    }
    
    return _sInstance;
  }
  
  private static volatile AuthenticationUtility _sInstance;
  private static final String IMPL_CLASS = "oracle.maf.impl.authentication.AuthenticationUtilityImpl";
}
