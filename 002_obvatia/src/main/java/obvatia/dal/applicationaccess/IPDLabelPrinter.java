/*
 * Generic delegate for LabelPrinter with lookups by layout and workstation, by single ID, by
 * criteria and by plant.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of LabelPrinter objects, implemented by PDLabelPrinter.
 */
public interface IPDLabelPrinter extends IPersistenceDelegate<LabelPrinter> {

	/**
	 * Resolving the printer needs both a label layout ID and a workstation ID.
	 */
	public LabelPrinter getConfiguredLabelPrinter(long labelLayoutID, long workStationID) throws ServerArchipelException;

	/**
	 * Takes a single long ID and returns one printer.
	 */
	public LabelPrinter getCurrentLabelPrinter(long id) throws ServerArchipelException;

	/**
	 * Answers only yes or no for the SelectionCriteria, without returning any printers.
	 */
	public boolean isAnyLabelPrinterDefined(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList for one plant, so elements need a cast.
	 */
	public ArrayList getAllLabelPrintersForPlant(long plantID) throws ServerArchipelException;
}
