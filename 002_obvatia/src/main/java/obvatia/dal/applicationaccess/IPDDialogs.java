/*
 * Extends the generic persistence contract for Dialogs with licensed selections, predefined-report
 * and combo-box lists, code and description lookups, and a bulk deactivation by an ID list. Some
 * lists are typed to Dialogs and others are untyped ArrayLists, so callers must know which to
 * cast.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * Data access of Dialogs objects, implemented by PDDialogs.
 */
public interface IPDDialogs extends IPersistenceDelegate<Dialogs> {

	public ArrayList getCollectionLicensed(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getCollectionLicensedForPlant(SelectionCriteria sc, long plantID) throws ServerArchipelException;

	public void setDialogsToInactive(ArrayList idList) throws ServerArchipelException;

	public ArrayList<Dialogs> getAllDialogsPredefinedReport() throws ServerArchipelException;

	public ArrayList getAllPredefinedReportForDialog(long dialogID) throws ServerArchipelException;

	public String getDescriptionType() throws ServerArchipelException;

	public ArrayList<Dialogs> getDialogsForComboBox(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The web combo-box list is selected by an int type. getAllWebDialogsForComboBox below takes
	 * no filter and returns an untyped list.
	 */
	public ArrayList<Dialogs> getWebDialogsForComboBox(int type) throws ServerArchipelException;

	public ArrayList getAllWebDialogsForComboBox() throws ServerArchipelException;

	/**
	 * This is the only method here that receives a java.sql.Connection from the caller, together
	 * with a language code and a dialog ID.
	 */
	public String getDialogDescription(Connection con, String langCode, long dialogID) throws ServerArchipelException;

	/**
	 * getDialogForCode and getDialogCode map in opposite directions: one goes from a code to a
	 * Dialogs object, the other from a dialog ID to its code.
	 */
	public Dialogs getDialogForCode(String code) throws ServerArchipelException;

	public String getDialogCode(long dialogID) throws ServerArchipelException;

	/**
	 * This method returns void, declares no checked exception, and takes the Dialogs object it
	 * works on.
	 */
	public void loadInfoFromLicense(Dialogs dialog);
}
