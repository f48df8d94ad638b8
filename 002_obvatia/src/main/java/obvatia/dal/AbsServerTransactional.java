package obvatia.dal;

import java.lang.annotation.Documented;
import java.lang.annotation.Inherited;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runs the methods of a class (or a method) in a transaction of the server itself (system user 0) rather than of the session
 * user; it always starts its own transaction (see TransactionHelper).
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface AbsServerTransactional {

	/** commit the transaction when the method ends normally */
	boolean doCommit() default false;
}
