/*
 * Declares queries for FormPrintConfiguration on top of the IPDPOChild contract, keyed either by
 * workstation ID or by a local print server code.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.dal.IPDPOChild;
import obvatia.dto.printserver.DTOListFormPrintConfiguration;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of FormPrintConfiguration objects, implemented by PDFormPrintConfiguration.
 */
public interface IPDFormPrintConfiguration extends IPDPOChild<FormPrintConfiguration> {

	/**
	 * Returns a single configuration, chosen by the workstation ID together with a dialog code.
	 */
	public FormPrintConfiguration getFormPrintConfigurationForWorkStation(long wsID, String dialogCode)
			throws ServerArchipelException;

	/**
	 * Returns the DTOListFormPrintConfiguration wrapper rather than an ArrayList, keyed only by
	 * workstation ID.
	 */
	public DTOListFormPrintConfiguration getListFormPrintConfigurationForWorkStation(long wsID)
			throws ServerArchipelException;

	/**
	 * Same return type as the previous method, but keyed by a String print server code instead of
	 * a workstation.
	 */
	public DTOListFormPrintConfiguration getListFormPrintConfiguration(String localPrintServerCode)
			throws ServerArchipelException;
}
