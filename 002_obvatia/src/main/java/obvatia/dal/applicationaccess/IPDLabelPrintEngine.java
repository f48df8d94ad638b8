/*
 * Generic delegate for LabelPrintEngine plus a plant-scoped count and a criteria-based list.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LabelPrintEngine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of LabelPrintEngine objects.
 */
public interface IPDLabelPrintEngine extends IPersistenceDelegate<LabelPrintEngine> {

	/**
	 * Returns an int count for the given plant ID.
	 */
	public int countSparkPrinterEngines(long plantID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so callers cast its elements; the boolean hasSpark is passed
	 * alongside the SelectionCriteria.
	 */
	public ArrayList getLabelPrinterEngines(SelectionCriteria sc, boolean hasSpark) throws ServerArchipelException;
}
