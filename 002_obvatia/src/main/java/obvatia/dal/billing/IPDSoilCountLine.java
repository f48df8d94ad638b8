/*
 * Declares child-object persistence for SoilCountLine, with two loadAll overloads, a cell-style
 * quantity update, a single-line lookup and a DeliveryScheme lookup.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of SoilCountLine objects, implemented by PDSoilCountLine.
 */
public interface IPDSoilCountLine extends IPDPOChild<SoilCountLine> {

	/**
	 * The short form takes only criteria and parent ID; the overload below adds customer,
	 * distribution point, date, washing process, cleanroom batch and three flags.
	 */
	public ArrayList loadAll(SelectionCriteria sc, long parentID) throws ServerArchipelException;

	/**
	 * Three booleans and several IDs ride on one call, so their order must match exactly since
	 * many share the type long.
	 */
	public ArrayList loadAll(SelectionCriteria sc, long parentID, boolean loadInfoForStrEvenReturn, long custID, long dipID, java.sql.Date date, boolean forInternalCalc, boolean calledFromCleanroomBatch, long washingProcessID, long cleanroomBatchID)
			throws ServerArchipelException;

	/**
	 * col and qty are ints that pick the value to change on the line given by slID; the updated
	 * SoilCountLine is returned.
	 */
	public SoilCountLine updateSoilCountLine(long slID, int col, int qty) throws ServerArchipelException;

	public SoilCountLine getLineForContactManager(long slID) throws ServerArchipelException;

	/**
	 * Looks up by date, distribution point, product, size and finishing method.
	 */
	public DeliveryScheme getDeliverySchemeForSoilCountLine(java.sql.Date date, long dipID, long prodID, long sizeID, long finMethID)
			throws ServerArchipelException;
}
