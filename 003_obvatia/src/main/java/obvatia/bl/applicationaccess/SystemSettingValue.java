package obvatia.bl.applicationaccess;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a form that receives the value of a system setting of the current plant when
 * the form is built (see JABSPresentationObjectGeneric.injectSystemSettingValues).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SystemSettingValue {

	/** the code of the system setting */
	String settingCode();

	/** true when a failed lookup shows its message to the user, false when it stays silent */
	boolean showErrorGettingValue() default true;
}
