package obvatia.dal;

/**
 * How a method annotated with AbsTransactional uses the transaction of its caller.
 */
public enum AbsPropagation {
	/** joins the current transaction, or starts one when there is none */
	REQUIRED,
	/** always starts its own transaction; the caller's one waits */
	REQUIRES_NEW,
	/** joins the current transaction, or runs without one */
	SUPPORTS,
	/** joins the current transaction within a savepoint (undone alone on failure), or starts one */
	NESTED
}
