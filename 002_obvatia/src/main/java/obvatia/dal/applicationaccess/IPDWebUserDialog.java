/*
 * Adds operations linking web users to web menu dialogs to the child persistence delegate for
 * WebUserDialog. They cover adding a dialog to users, deleting one link by user and dialog ID,
 * licence checks and listings, and loading or updating a single WebUserDialog. Listings come back
 * as raw lists, as typed lists of WebMenuGroup, or as DTOs per dialog.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.bl.applicationaccess.WebUserDialog;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.IPDPOChild;
import obvatia.dto.customer.DTOWebUserPerDialog;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of WebUserDialog objects.
 */
public interface IPDWebUserDialog extends IPDPOChild<WebUserDialog> {

	/**
	 * Takes an id, a web menu dialog ID and an allWebUsers flag in a single call.
	 */
	public void addDialogToWebUsers(long id, long wmdID, boolean allWebUsers) throws ServerArchipelException;

	public void deleteWebUserDialog(long webUserID, long webMenuDialogID) throws ServerArchipelException;

	/**
	 * Takes a whole WEBUser rather than an ID, as getAllLicensedWebDialogs does.
	 */
	public boolean existsNotLicensedDialogsForPlant(WEBUser webUser) throws ServerArchipelException;

	public ArrayList getAllLicensedWebDialogs(WEBUser webUser) throws ServerArchipelException;

	/**
	 * Keyed by web user ID like getWebMenuDialogs, but returns a raw ArrayList rather than a list
	 * of WebMenuGroup.
	 */
	public ArrayList getAllWebDialogs(long webUserID) throws ServerArchipelException;

	/**
	 * Takes no arguments and returns a List of WebMenuGroup.
	 */
	public List<WebMenuGroup> getAllWebDialogsForDevelopemnt() throws ServerArchipelException;

	public ArrayList<WebMenuGroup> getWebMenuDialogs(long webUserID) throws ServerArchipelException;

	/**
	 * Returns DTOs for one web menu dialog, narrowed by the onlyActive flag.
	 */
	public ArrayList<DTOWebUserPerDialog> getWebUsersPerWebDialog(long webMenuDialogID, boolean onlyActive) throws ServerArchipelException;

	/**
	 * Takes a WebUserDialog and returns one, so callers should use the returned object rather than
	 * assume the argument was filled in.
	 */
	public WebUserDialog loadWebUserDialog(WebUserDialog wud) throws ServerArchipelException;

	public void updateWebUserDialog(WebUserDialog wud) throws ServerArchipelException;
}
