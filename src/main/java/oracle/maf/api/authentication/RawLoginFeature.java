package oracle.maf.api.authentication;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates an authentication feature. Unless the authentication feature
 * IAuthentication interface then the feature will not be automatically
 * initialized as per IAuthentication.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RawLoginFeature
{
}
