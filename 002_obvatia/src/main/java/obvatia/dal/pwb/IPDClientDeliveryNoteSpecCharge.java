/*
 * Extends IPDPOChild for ClientDeliveryNoteSpecCharge with a deletion keyed by one delivery note
 * ID, an invoicing query and a bulk update of a list of lines. Each method declares
 * ServerArchipelException.
 */
package obvatia.dal.pwb;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ClientDeliveryNoteSpecCharge objects, implemented by PDClientDeliveryNoteSpecCharge.
 */
public interface IPDClientDeliveryNoteSpecCharge extends IPDPOChild<ClientDeliveryNoteSpecCharge> {

	public void deleteAll(long clientDeliveryNoteID) throws ServerArchipelException;

	/**
	 * The list parameter and the result are both raw ArrayList. The int sits last, after the
	 * boolean.
	 */
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, ArrayList cDeliveryNotes, boolean tgForecastGen, int invoiceTO)
			throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList of lines and returns nothing.
	 */
	public void setLinesToInvoiced(ArrayList clDelNoteSpChLines) throws ServerArchipelException;
}
