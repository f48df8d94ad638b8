/*
 * Declares persistence for PlantInvoiceFrequency objects, where a plant and an int document type
 * together pick out frequencies for removal, lookup and combo-box lists.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of PlantInvoiceFrequency objects, implemented by PDPlantInvoiceFrequency.
 */
public interface IPDPlantInvoiceFrequency extends IPersistenceDelegate<PlantInvoiceFrequency> {

	/**
	 * The link to remove is identified by plant, invoice frequency and document type together, not
	 * by a single object ID.
	 */
	public void removePlantInvoiceFrequency(long plantID, long invoiceFrequencyID, int documenttype)
			throws ServerArchipelException;

	/**
	 * Keyed by plant ID alone, unlike the removal and monthly lookup, which also take a document
	 * type.
	 */
	public ArrayList getInvoiceFrequenciesForBDE(long plant_ID) throws ServerArchipelException;

	public ArrayList getInfoForComboBox(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Uses the same plant and document type pair as the removal method and returns one
	 * InvoiceFrequency rather than a list.
	 */
	public InvoiceFrequency getMonthlyInvoiceFrequencyForStatementGenerationProcess(long plantID, int documentType)
			throws ServerArchipelException;
}
