package obvatia.dal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runs a manager or service method in a database transaction (see TransactionHelper). A
 * transaction that the method starts itself is committed at the end when doCommit is set, and
 * rolled back when the method fails.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface AbsTransactional {

	/** commit the transaction that this method started, when it ends normally */
	boolean doCommit() default false;

	AbsPropagation propagation() default AbsPropagation.REQUIRED;

	/**
	 * exceptions that reach the caller as they are, without being passed to the exception handler
	 */
	Class<? extends Throwable>[] throwToCaller() default {};

	/** take the connection from the batch pool */
	boolean batchMode() default false;
}
