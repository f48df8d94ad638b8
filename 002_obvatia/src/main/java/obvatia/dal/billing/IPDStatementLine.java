/*
 * Declares the StatementLine persistence contract, with one extra query from statement numbers to
 * Long values.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.StatementLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of StatementLine objects, implemented by PDStatementLine.
 */
public interface IPDStatementLine extends IPersistenceDelegate<StatementLine> {

	/**
	 * Takes a list, though the parameter is named statementNumber; both the list and the result
	 * hold Long values.
	 */
	public ArrayList<Long> getInvoicesToPrintForStatement(ArrayList<Long> statementNumber)
			throws ServerArchipelException;
}
