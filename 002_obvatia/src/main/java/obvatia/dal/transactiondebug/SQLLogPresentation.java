package obvatia.dal.transactiondebug;

/**
 * An entry of the transaction debug report: its toString is one line of the report.
 */
public interface SQLLogPresentation {

	/** @return whether the entry is printed in the report */
	boolean shouldBeDisplayed();
}
