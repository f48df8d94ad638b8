package obvatia.bl.applicationaccess;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a boolean field of a form that receives whether the licence of the current plant holds
 * the given module (see JABSPresentationObjectGeneric.injectLicenseModulesAvailablity).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LicenseModuleAvailable {

	/** the code of the licence module */
	String moduleCode();
}
