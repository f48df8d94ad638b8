package obvatia.swing;

import obvatia.bl.applicationaccess.Menu;
import obvatia.bl.applicationaccess.MenuItem;

/**
 * The main frame as the menu bar and side bar see it: each menu command calls one of these
 * actions.
 */
public interface PullDownMenuIC {

	void actionClientDashBoard();

	void actionContactManager();

	void actionDashBoard();

	void actionDepartmentDashBoard();

	void actionExtendedWearerSearch();

	void actionGetFocusOnSearchSideField();

	void actionPlantDepartment();

	void actionServiceRegistration();

	void businessUnit_action();

	void closeExternalDialogs();

	/** @return false when the open form could not be closed (e.g. the user kept its changes) */
	boolean emptyRightPanel();

	void fileChangePassword_action();

	void fileExit_action();

	void fileExport_action();

	void fileLanguage_action();

	void fileLogin_action();

	void fileProcessOfflineScans_action();

	void filePrint_action();

	void helpABSHomePage();

	void helpAboutABS();

	void helpContext();

	void helpDiagnostics();

	void helpGeneral();

	void helpLicenseInfo();

	void helpSystemInformation();

	void refreshSideBarForNewLook();

	void viewAnimatedSidebar();

	void viewRefreshGrid();

	void viewSave();

	void viewShowAsGrid();

	void viewShowBigIcons();

	void viewShowCounter();

	void viewShowFieldHelp();

	void viewShowMemoryUsage();

	void viewShowSidebar();

	void viewShowSmallIcons1line();

	void viewShowToolbar();

	void viewUserInstruction();

	/** Opens the form of the menu item. */
	void menuItem_action(MenuItem menuItem);

	/** Shows the menu groups of another workspot. */
	void workspot_action(Menu menu);

	void showSideBarWizard(boolean show);
}
