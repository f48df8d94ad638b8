/*
 * Provides a digit-only customer number field with a search dialog, and turns its many filter
 * settings into the SelectionCriteria used by every server search here. A typed number flows from
 * selectEnteredItem through getPersistentObjectForCode, which builds criteria, queries the
 * customer manager and hands the result to setPersistentObject for display, background colouring
 * and the instructions screen. The static saveCust, saveCustObj and defaultCustomerNumber are
 * shared by all instances, so a lookup in one field changes what getSelectedCustomer and
 * selectDefaultValue see in another. Filters must be set before a search runs; setters that push a
 * restriction to the search dialog do so only once one exists, and actionsAfterCreatingDlg replays
 * them after creation.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.forms.MainFrame;
import obvatia.models.customer.CustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.InstructionsScreenDialog;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSMenuBar;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Frame;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

public class JABSCustomerSearchField extends JABSExclusiveSearchField
{
	/**
	 * Bundle for every user-facing text here; it is transient, and the two title fields below read
	 * the same key from it while the instance is initialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
	String strTitle = res.getString("titleSearch_Customer");
	String fdTitle = res.getString("titleSearch_Customer");

	private boolean filterForFutureActive = false;
	private boolean filterForProcessedBU = false;
	private boolean filterForInvoicedBU = false;
	private boolean filterForDefaultBU = false;

	private boolean filterForProcessedOrDefaultBU = false;
	private boolean filterForProcessedOrDefaultBUAndPlantDepartment = false;
	private boolean filterForProcessedOrDefaultBUviaSR = false;
	private boolean filterForProcessedOrDefaultPlantIDFromBU = false;
	private boolean filterForInvoicedOrDefaultBU = false;
	/**
	 * Plant ID sent as DPplant_id; it is read only while filterForProcessedOrDefaultPlantIDFromBU
	 * is true, so the -1 default never reaches the criteria by itself.
	 */
	private long filterForProcessedOrDefaultPlantIDFromBU_ID = -1;

	private boolean filterForExistsCustomerActivitiesDefinedinORDeliverBusinessUnit = false;
	private boolean filterCustomerActivitiesInternalProcessingCurrentBU = false;
	private boolean filterForExistsInSortBatchContents = false;

	private boolean filterForIsLinkedToWebUser = false;

	private boolean filterForProcessedOrInvoicedBUOrDefaultandNotExistsCustomerActivities = false;
	/**
	 * Zero means off; any other value, negative included, adds the EXIST_CA condition because the
	 * check is != 0 rather than > 0.
	 */
	private long filterForExistCustomerActivProcessorInvoiceBUorDefaultBUorDefaultInvBU_ID = 0;

	/**
	 * Same != 0 rule: any non-zero value is sent as ExistsContractCustomer.
	 */
	private long filterForContractCustomer = 0;
	private boolean rememberLastCustomer = true;
	private boolean firstRemember = true;
	/**
	 * Static, so the last remembered number is shared by every customer search field;
	 * selectDefaultValue and selectFocusValue put it back into the editor.
	 */
	private static String defaultCustomerNumber = "";

	private boolean searchForDebtor = false;
	private boolean searchForNotExisting = false;

	private boolean searchForQualityGrade = false;

	private Boolean filterForConsolidatedInvoice = null;
	private boolean filterForBUOfCurrentUserGroup = false;
	private boolean filterForBU_orPBU_orI_OfCurrentUserGroup = false;
	private boolean filterForBU_orPBU_OfCurrentUserGroup = false;
	private boolean filterForBU_orIBU_OfCurrentUserGroup = false;

	private boolean filterForNotDebtors = false;
	private Boolean filterForPWB = null;

	private long filterBU_ID = 0;
	private long filterCustActivitiesInternalProcessBU_ID = 0;
	private long filterCustActivitiesInternalProcessBU_ID_StandAlone = 0;
	private long filterCustActivitiesInternalOrProcessBU_ID = 0;
	private long filterCustActivitiesProcessingBU_ID = 0;
	private long filterDefaultBUOrCustActivitiesProcessingBU_ID = 0;
	private long filterDefaultBUOrCustActivitiesProcessingBUOrInternalBU_ID = 0;
	private long filterPlant_ID = 0;

	private boolean filterForMasterAccount = false;
	/**
	 * -1 turns the filter off; 0 and above add a customerRelated condition, and the values 4 and 5
	 * add one more condition each in createSelectionCriteriaFromFilters.
	 */
	private int filterForCustomerRelated = -1;
	/**
	 * Independent of filterForCustomerRelated; with both set, two customerRelated conditions with
	 * different operator codes are added.
	 */
	private int filterForCustomerRelatedLower = -1;

	/**
	 * -1 is off, so 0 is a valid invoice frequency ID that does add a condition.
	 */
	private long filterForInvoiceFrequencyID = -1;

	private boolean filterForActiveFlag = false;
	private Boolean filterforUSEWEARERGARMENTSBUDGET = null;
	private boolean filterForEDIFAKTOIO = false;
	private boolean filterForGarmentCustomers = false;
	private String filterForRemitIdentification = null;
	private String filterForMasterAgreement = null;
	private String filterForReferenceNoPayByOrBillToCust = null;

	private boolean filterForBUAndNotExistsCustomerActivities = false;

	/**
	 * Ranking and cluster use > 0 as the on test, so 0 and -1 both leave them off.
	 */
	private long filterForCustomerRanking = -1;
	private long filterForCluster = -1;
	private boolean filterForRegularOrInternalCustomersOnly = false;

	/**
	 * No initializer, so both start at 0, and only values above 0 add a condition.
	 */
	private long filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId;
	private long filterForDefaultOrProcessingOrInvoicingBusinessUnitId;

	private long filterForDeliveryDayID = -1;

	private long filterForPackingDayID = -1;

	/**
	 * -999 is the off value: any greater value, including -1 and 0, is sent as
	 * filterForORDeliveryBU, unlike the processing BU below whose off value is -1.
	 */
	private long filterForORDeliveryBU = -999;
	private long filterForORProcessingBU = -1;
	
	private String filterForNationalAccount = null;
	private String filterForChain = null;
	private long filterForBelongsToMA = -1;
	private long filterForBelongsToDebtor = -1;
	private boolean filterForExistInvoiceHeaderForBusinessUnitID = false;

	private boolean filterForGuaranteedMinimumDelivery = false;
	private Customer previousCustomer;	// Used for showing nstruction screen
	/**
	 * Hash of the criteria values from the last successful getPersistentObjectForCode lookup;
	 * compared there before a new server query.
	 */
	private int previousCustomerCriteriaHashCode;
	private InstructionsScreenDialog dlg;
	private boolean showInstructions;
	private boolean changeBackgroundColorOnInactive;
	private boolean calledFromMainFrame = false;
	private boolean showUserInfo;
	private boolean showInactiveBackgroungColor;
	private boolean manualDisplayInfo;
	private boolean supressInstructionsPopUp = false;
	/**
	 * While below 0, inactive colouring applies to any inactive customer; the retry in
	 * getPersistentObjectForCode compares it with a number parsed from a digits-only string, which
	 * is never negative, so the -2 default never triggers that retry.
	 */
	private long onlyAllowThisInactiveCustomer = -2;
	/**
	 * Static ID of the last customer loaded or looked up, shared across instances; -1 until one is
	 * stored, and getSelectedCustomer compares the held customer's ID with it to decide whether
	 * saveCustObj can be reused.
	 */
	private static long saveCust = -1;
	private boolean showInactiveWarnings = false;
	/**
	 * Holds the result of getPersistentObjectForRemitIdent only between its query and dialog
	 * creation; actionsAfterCreatingDlg fills the table only while it holds more than one row.
	 */
	private ArrayList defaultCollection = null;
	private boolean colorInactiveIfDisabled;
	/**
	 * ID of the last customer passed to verifyCustomerInactive, so typing the same customer again
	 * does not repeat the warning.
	 */
	private long previousVerifiedCustomer = -1;
	private Date dateForCheckIfActive = null;
	private Date dateMinForCheckIfActive = null;
	private Date dateMaxForCheckIfActive = null;
	private int customerMode;
	private boolean filterForLockerMainCustomer;
	private int filterBonusPaidTo;
	private boolean hasBUSINESSINTELLIGENCE;
	private boolean hasBDE;
	private boolean isAMM;
	private static Customer saveCustObj = null;
	private boolean customerRagReason = false;
	private boolean isCustomerInstructionScreenDisplayed = false;
	private long filterForRelatedPLPCProductID = -1;
	private long filterForRelatedPLPCSizeID = -1;
	private boolean filterForPLPCCustomerRelated = false;
	
	private boolean filterForReferenceWeighingSoilOrClean = false;

	/**
	 * Starts empty and is passed to every server query here; each setAllowedGarmentInsurances
	 * overload replaces it with a new list.
	 */
	private ArrayList<Integer> allowedGarmentInsurances = new ArrayList<Integer>();
	/**
	 * ID of the last customer set while instructions are shown; a customer with this ID never
	 * reopens the instructions screen, even after resetPreviousCustomer.
	 */
	private long previousCustIDforInstructions = -1;
	
	/**
	 * Fixes the field to nine digit-only characters and applies initial filter states;
	 * setFilterForActive is passed the inherited filterForActive value, so the override also
	 * pushes it to the dialog and records it in callingDialogFilters when possible.
	 */
	public JABSCustomerSearchField()
	{
		super();

		setErrorMessageNotFound(res.getString("msgErrorMessageNotFound"));
		setTitle(strTitle);
		setFaddingLabelText(fdTitle);
		setNoOfChars(9); // Default for customers - people
		setAllowOnlyDigits(true);
		setFilterForBusinessUnit(false);
		setFilterForActive(filterForActive);
		setFilterForFutureActive(false);
		setInnerFaddingLabelText(res.getString("msgFound"));
		setBusinessUnitIDFilter(0);
		setSearchForDebtor(false);
		setSupressInstructionsPopUp(false);
		setColorInactiveIfDisabled(false);

		// The map may already exist from the superclass; a missing one is created only here, after
		// setFilterForActive above has already run, which is why that method checks the map for
		// null.
		if (callingDialogFilters == null)
			callingDialogFilters = new HashMap();

	}

	public void setCalledFromMainFrame(boolean calledFromMainFrame)
	{
		this.calledFromMainFrame = calledFromMainFrame;
	}

	/**
	 * firstRemember follows the flag, so switching remembering on re-arms selectDefaultValue until
	 * the next non-zero customer is set on this field, and switching it off makes
	 * selectDefaultValue return at once.
	 */
	public void setRememberLastCustomer(boolean rememberLastCustomer)
	{
		this.rememberLastCustomer = rememberLastCustomer;
		firstRemember = rememberLastCustomer;
	}

	public void selectDefaultValue()
	{
		// Acts only until setPersistentObject has remembered a customer on this field. Example:
		// another field stored "156", so this new field shows 156 selected; once this field is set
		// to customer 212, firstRemember becomes false and later calls do nothing.
		if (!firstRemember)
			return;

		// Store last customer number into the field if none selected
		setDisplayedCode(defaultCustomerNumber);

		((ABSSearchControlEditor) (editor)).setItem(this);

		// With no remembered number the editor just gets focus for typing; otherwise the text is
		// selected so that typing replaces the suggested number.
		if ( (defaultCustomerNumber == null) || ("".equals(defaultCustomerNumber))) {
			((JABSStringTextField) getEditor().getEditorComponent()).
					requestFocus();
		}
		else {
			((ABSSearchControlEditor) (editor)).selectAll();
		}
	}

	/**
	 * Unlike selectDefaultValue this ignores firstRemember and always restores the shared number
	 * and requests focus.
	 */
	public void selectFocusValue()
	{
		setDisplayedCode(defaultCustomerNumber);

		((ABSSearchControlEditor) (editor)).setItem(this);

		((JABSStringTextField) getEditor().getEditorComponent()).
				requestFocus();
	}

	/**
	 * Returns the static value, so it reflects the last customer remembered by any instance, not
	 * just this one.
	 */
	public static String getLastCustomerNumber()
	{
		return defaultCustomerNumber;
	}

	/**
	 * The dialog gets the new value only if it already exists; a dialog created later receives it
	 * from actionsAfterCreatingDlg, which pushes it only when true.
	 */
	public void setSearchForDebtor(boolean searchForDebtor)
	{
		this.searchForDebtor = searchForDebtor;
		if (dialog != null)
			((JABSCustomerSearchDialog) dialog).restrictForSearchDebtor(
					searchForDebtor);
	}

	public boolean isSearchForDebtor()
	{
		return searchForDebtor;
	}

	public void setSearchForNotExisting(boolean searchForNotExisting)
	{
		// Sent to server queries as the not-existing flag, except where the criteria hold an
		// active_YN condition with value "Y", in which case false is sent instead.
		this.searchForNotExisting = searchForNotExisting;

	}

	public boolean isSearchForNotExisting()
	{
		return searchForNotExisting;
	}

	public boolean showUserInfo()
	{
		return showUserInfo;
	}

	/*
	 * @see JABSSearchField#setPersistentObject(PersistentObject)
	 */
	public void setPersistentObject(PersistentObject po)
	{
		setPersistentObject(po, null, false);
	}

	/**
	 * Passing true for forceload reloads the customer from the server even when its ID equals the
	 * shared saveCust.
	 */
	public void setPersistentObject(PersistentObject po, boolean forceload)
	{
		setPersistentObject(po, null, forceload);
	}

	/**
	 * PO could be set from a list of POs bound to the list; for POs in verifyList
	 * the instructions/user info should not show.
	 *
	 * @param po PersistentObject
	 * @param verifyList ArrayList
	 */
	public void setPersistentObject(PersistentObject po, ArrayList verifyList)
	{
		setPersistentObject(po, verifyList, false);
	}

	/*
	 * @see JABSSearchField#setPersistentObject(PersistentObject)
	 */
	public void setPersistentObject(PersistentObject po, ArrayList verifyList, boolean forceload)
	{
		// The displayed-instructions marker is reset when a different object arrives or none was
		// held, so a new customer can show the instructions screen while setting the same customer
		// again keeps it suppressed.
		if (this.po == null || (po != null && !po.equals(this.po)))
			isCustomerInstructionScreenDisplayed = false;
		this.po = po;
		
		// Reload happens only on the returnToField action command or when forced, and unless
		// forced only when the ID differs from saveCust; the customer is reloaded by number, so
		// numbers of 0 or below skip it, and a failed load goes to ExceptionHandler leaving
		// this.po as passed.
		if (getActionCommand() == "returnToField" || forceload)
		{
			Customer cust = (Customer) po;
			if ((cust != null) && ( (cust.getID() != saveCust) || forceload))
			{
				saveCust = cust.getID();
				saveCustObj = cust;
				if (cust.getNumber() > 0)
				{
					try
					{
						this.po = ProxyAppServer.getInstance().getCustomerMgr().loadCustForSearchField(cust.
								getNumber(), searchForNotExisting);
					}
					catch (Exception ex)
					{
						ExceptionHandler.handle(ex);
					}

				}
			}
		}

		// Both flags are recomputed on every call; setEnabled reads them later to choose the
		// background colour.
		showUserInfo = false;
		showInactiveBackgroungColor = false;

		// Registers this field and customer globally in ABSSettings whenever instructions are on,
		// even before the screen is set up.
		if (showInstructions)
		{
			ABSSettings.setCurrentSearchField(searchField);
			ABSSettings.setCurrentCustomer( (Customer) po);
		}

		// Number 0 displays as empty text. Example: customer 156 shows "156"; a customer with
		// number 0 shows "" but keeps its name as description, while null clears both.
		setDisplayedCode(po == null || ( (Customer) po).getNumber() == 0 ?
										 "" : Long.toString( ( (Customer) po).
															getNumber()));
		setDisplayedDescription(po == null ? null : ( (Customer) po).getName());

		// Only non-zero numbers are remembered, so clearing the field keeps the previous shared
		// default; setting customer 156 stores "156" and switches off selectDefaultValue for this
		// field.
		if (rememberLastCustomer && po != null && ((Customer)po).getNumber() != 0)
		{
			firstRemember = false;
			defaultCustomerNumber = Long.toString( ( (Customer) po).
										  getNumber());
		}

		// Colour and menu item are reset before the instructions logic, so a previous customer's
		// user-info colour and menu state do not carry over.
		setDefaultColor(searchField.isEnabled());
		setMenuItemEnabled(false);

		// Example: customer A is set, the screen is set up and A becomes previous; A set again is
		// skipped because it equals previousCustomer; B is shown; a customer in verifyList is
		// still recorded as previous below but its screen is not set up.
		if (showInstructions && dlg != null)
		{
			// Do not show the instrq's screen if custom is in previous customer instructions or verify Arralist.
			if (po != null && !isSupressInstructionsPopUp() &&
				(previousCustomer == null || !po.equals(previousCustomer)) &&
				(po.getID() != previousCustIDforInstructions))
			{
				if (!isCustomerInstructionScreenDisplayed)
				{
					boolean poNotInVerifyList = (verifyList == null ||
												 !verifyList.contains(po));
					// Mode 2 together with a non-grid view from the main frame is the only
					// combination that blocks the screen here.
					boolean isModifyMode = getMode() != 2;
					// We do not want to set up the instruction screen if the search
					// field is set the modify mode and we call a PO from the full grid view
					// (mode = MODIFY) which goes to searchfield uncontrolled change.
					boolean gridViewOrNotFromMainFrame = Boolean.valueOf(ABSSettings.
							 isShowAsGrid()).booleanValue() || !calledFromMainFrame;

					if (poNotInVerifyList && (isModifyMode || gridViewOrNotFromMainFrame))
						setupInstructionScreen(po);
				}
			}
			// User info overrides the normal colour, enables the menu item and registers the field
			// and customer; showUserInfo true then blocks the inactive colouring below.
			if (po != null && dlg.isUserInfo( (Customer) po))
			{
				showUserInfo = true;
				setEditorBackgroundColor(ABSSettings.COLOR_USERINFO);
				ABSSettings.setCurrentSearchField(searchField);
				ABSSettings.setCurrentCustomer( (Customer) po);
				setMenuItemEnabled(true);
			}
			if (po != null)
			{
				// Used for showing nstruction screen
				previousCustomer = (Customer) po;
				// previousCustomer and its ID are updated for every non-null customer while
				// instructions are on, even when the screen was not set up;
				// getPersistentObjectForCode also uses previousCustomer for its shortcut.
				previousCustIDforInstructions = previousCustomer.getID();
			}
		}

		// Inactive colouring needs a customer, no user info, the option on, an enabled field, a
		// customer displayed as inactive, and either no single-customer restriction or this exact
		// number. Example: onlyAllowThisInactiveCustomer 156 with inactive customer 212 gives no
		// colour; inactive 156 is coloured.
		if (po != null && !showUserInfo && changeBackgroundColorOnInactive &&
			this.isEnabled() && ((Customer)po).isDisplayInactive() &&
			(onlyAllowThisInactiveCustomer < 0 ||
			 ( (Customer) po).getNumber() == onlyAllowThisInactiveCustomer))
		{
			showInactiveBackgroungColor = true;

			if (this.isEnabled())
				setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);
			else
				setDefaultColor(this.isEnabled());

		}
		// Disabled fields follow the separate colorInactiveIfDisabled option, independent of
		// changeBackgroundColorOnInactive.
		if (!this.isEnabled() && this.isColorInactiveIfDisabled() && po != null && ((Customer)po).isDisplayInactive())
		{
			setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);
		}

		( (ABSSearchControlEditor) (editor)).setItemFocusLost();
	}

	/**
	 *
	 * @param po PersistentObject
	 */
	private void setupInstructionScreen(PersistentObject po)
	{
		// The manual flag is passed before the customer, and the marker set below stops
		// setPersistentObject from setting up the screen again for the same object.
		dlg.setManualDisplayInfo(manualDisplayInfo);
		dlg.setCustomer( (Customer) po);
		isCustomerInstructionScreenDisplayed = true;

	}

	public void setManualDisplayInfo(boolean b)
	{
		manualDisplayInfo = b;
	}

	/**
	 * For manual display from dialog or other places.
	 * @param po PersistentObject
	 * @param bManualInfoDisplay boolean
	 */
	public void showManualInfo(PersistentObject po, boolean bManualInfoDisplay)
	{
		// Same screen logic as setPersistentObject without the previous-customer, verify list and
		// mode checks; the marker is reset for a new object just as there.
		if (this.po == null || (po != null && !po.equals(this.po)))
			isCustomerInstructionScreenDisplayed = false;
		
		this.po = po;
		this.manualDisplayInfo = bManualInfoDisplay;

		setDefaultColor(searchField.isEnabled());

		setMenuItemEnabled(false);

		if (showInstructions && dlg != null)
		{
			// bManualInfoDisplay true forces the screen even when it was already set up for this
			// object; manualDisplayInfo is cleared after one use, so a later automatic display is
			// not treated as manual.
			if (po != null && (!isCustomerInstructionScreenDisplayed ||
							   bManualInfoDisplay))
			{
				dlg.setManualDisplayInfo(manualDisplayInfo);
				dlg.setCustomer( (Customer) po);
				manualDisplayInfo = false;
				isCustomerInstructionScreenDisplayed = true;
			}
			if (po != null && dlg.isUserInfo( (Customer) po))
			{
				showUserInfo = true;
				setEditorBackgroundColor(ABSSettings.COLOR_USERINFO);
				setMenuItemEnabled(true);
				ABSSettings.setCurrentSearchField(searchField);
				ABSSettings.setCurrentCustomer( (Customer) po);

			}
		}
	}

	public void setMenuItemEnabled(boolean b)
	{
		try
		{
			// No-op when instructions are off; exceptions from the shared menu bar are ignored so
			// colouring code that calls this keeps running.
			if (!showInstructions)
				return;

			if (JABSMenuBar.getInstance() != null)
				JABSMenuBar.getInstance().enableUserInstruction(b);
		}

		catch (Exception e)
		{}
	}

	public boolean isMenuItemEnabled()
	{
		// Reports the shared menu bar state rather than anything stored in this field, and false
		// when the menu bar is missing or throws.
		boolean b = false;
		try
		{
			if (JABSMenuBar.getInstance() != null)
				b = JABSMenuBar.getInstance().isEnableUserInstruction();
		}

		catch (Exception e)
		{}
		return b;
	}

	public void setDefaultColor(boolean b)
	{
		// b is the enabled state: false picks the inherited disabled background, true the normal
		// one.
		if (!b)
			setEditorBackgroundColor(bgColorDisabled);
		else
			setEditorBackgroundColor(bgColor);

	}

	public void setEnabled(boolean b)
	{
		// Priority after the default colour: user-info colour first, then the inactive colour when
		// enabled, then the inactive colour when disabled with colorInactiveIfDisabled; each
		// branch returns, so only one applies.
		super.setEnabled(b);

		setDefaultColor(b);

		if (showUserInfo)
		{
			setEditorBackgroundColor(ABSSettings.COLOR_USERINFO);

			// invokeLater applies the colour again after events already queued; at that point
			// getSelectedCustomer may load from the server when the held customer's ID differs
			// from saveCust, and a null result falls back to the normal background.
			SwingUtilities.invokeLater( (new Runnable()
			{
				public void run()
				{
					setEditorBackgroundColor(getSelectedCustomer() != null ?
											 ABSSettings.COLOR_USERINFO : bgColor);
				}
			}));
			setMenuItemEnabled(true);
			return;
		}

		if (this.isEnabled() && showInactiveBackgroungColor)
		{
			setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);

			// The task checks isEnabled again when it runs, since the field may have been disabled
			// in between.
			SwingUtilities.invokeLater( (new Runnable()
			{
				public void run()
				{
					if (isEnabled())
						setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);
				}
			}));
			return;

		}
		if (!this.isEnabled() && this.isColorInactiveIfDisabled() && po != null && ((Customer)po).isDisplayInactive())
		{
			setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);

			// The whole condition is checked again inside the task because po and the enabled
			// state can change before it runs.
			SwingUtilities.invokeLater( (new Runnable()
			{
				public void run()
				{
					if (!isEnabled() && isColorInactiveIfDisabled() && po != null && ((Customer)po).isDisplayInactive())
						setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);
				}
			}));
			return;
		}

	}

	private TableColumnModel getDefaultColumns()
	{
		// Six columns for model indexes 0 to 5 with widths 100, 180, 80, 100, 60 and 100, used
		// whenever no saved grid layout exists or the saved one fails to load.
		DefaultTableColumnModel tcmDefault = new javax.swing.table.
				DefaultTableColumnModel();
		tcmDefault.addColumn(new javax.swing.table.TableColumn(0, 100));
		tcmDefault.addColumn(new javax.swing.table.TableColumn(1, 180));
		tcmDefault.addColumn(new javax.swing.table.TableColumn(2, 80));
		tcmDefault.addColumn(new javax.swing.table.TableColumn(3, 100));
		tcmDefault.addColumn(new javax.swing.table.TableColumn(4, 60));
		tcmDefault.addColumn(new javax.swing.table.TableColumn(5, 100));
		return tcmDefault;
	}

	public void installDefaultforDialog()
	{

		// A saved layout from the dialog is built for the model's column count; if that throws,
		// defaults are used and the saved layout is deleted so the failing one is not tried again.
		if (tblSearchResultsModel != null)
		{
			tblSearchResults.setModel(tblSearchResultsModel);
			tableSorter = (ABSTableSorter) tblSearchResults.getModel();

			if (dialog.getGridInfo() == null)
			{
				tableColumnModel = getDefaultColumns();
				tblSearchResults.setColumnModel(tableColumnModel);
			}
			else
			{
				try
				{
					tableColumnModel = dialog.getGridInfo().
									   getTableColumnModel(
											   tblSearchResultsModel.
											   getColumnCount());
					tblSearchResults.setColumnModel(tableColumnModel);
				}
				catch (Exception e)
				{
					tableColumnModel = getDefaultColumns();
					tblSearchResults.setColumnModel(tableColumnModel);
					dialog.deleteSavedGridInfo();
				}
			}
		}
		// The table is then rebuilt from the model and current column model, and tableSorter is
		// read again from the new table's model.
		tblSearchResults = new obvatia.swing.JABSTable(tblSearchResultsModel,
				tableColumnModel);
		tableSorter = (ABSTableSorter) tblSearchResults.getModel();
	}

	public void addRowsInListModel()
	{
		try
		{
			// Entry order must match getPropertyNameForListIndex: entry 2, the zip code label,
			// maps to deliveryaddress.zipCode, and entry 6, the name label, maps to name.
			columnSelectionModel.removeAllElements();
			columnSelectionModel.addElement(res.getString("lblSearch_name"));
			columnSelectionModel.addElement(res.getString("lblNumber_Text"));
			columnSelectionModel.addElement(res.getString("lblZipcode"));
			columnSelectionModel.addElement(res.getString("lblCity"));
			columnSelectionModel.addElement(res.getString("lblPhone"));
			columnSelectionModel.addElement(res.getString("Delivery_address"));
			columnSelectionModel.addElement(res.getString("lblName_Text"));

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void initTableModel()
	{
		tblSearchResultsModel = new CustomerTableModel();
	}

	/**
	 * @param selectionCriteriaRow int
	 * @return String
	 */
	public String getPropertyNameForListIndex(int selectionCriteriaRow)
	{

		// Maps the criteria list index from addRowsInListModel to a property name; any index
		// outside 0 to 6, for example 7, throws IllegalArgumentException with the message text
		// followed by the index.
		switch (selectionCriteriaRow)
		{
			case 0:
				return "searchname";
			case 1:
				return "customernumber";
			case 2:
				return "deliveryaddress.zipCode";
			case 3:
				return "deliveryaddress.city";
			case 4:
				return "phoneno";
			case 5:
				return "deliveryaddress.street";
			case 6:
				return "name";
			default:
				throw new IllegalArgumentException(res.getString(
						"msgCustomer_search_field") +
												   selectionCriteriaRow);
		}
	}

	protected boolean searchJustForDebtors()
	{
		// True when this field demands debtors or the user chose debtors in the dialog; with no
		// dialog only the field's setting counts.
		return this.searchForDebtor ||
				(this.dialog != null &&
				 ( (JABSCustomerSearchDialog) this.dialog).
				 userSelectedToSearchForDebtor());
	}

	/**
	 * @param sc SelectionCriteria
	 * @throws Exception
	 */
	public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc) throws
			Exception
	{

		/* remember selected criteria */
		if (this.dialog != null)
		{
			this.dialog.setCurrentSelectionCriteria(sc);
		}

		SelectionCriteria.ConditionObject co = sc.getConditionForField("active_YN");

		// Queries through getCustomerSRCData with the callback object. Example: if sc holds
		// active_YN with value "Y", the not-existing flag sent is false even when
		// searchForNotExisting is true; the result is stored through
		// setDataArrayNoRemoteDataContainer.
		ArrayList collection = ProxyAppServer.getInstance().getCustomerMgr().getCustomerSRCData(pl,
			sc, this.searchJustForDebtors(),
			co != null && co.value != null && co.value.equals("Y") ? false : this.searchForNotExisting, null, allowedGarmentInsurances);

		this.setDataArrayNoRemoteDataContainer(collection);
	}

	public SelectionCriteria createSelectionCriteriaFromFilters(boolean calledDirectly)
	{
		// Applies the active-date filters as well; the two-argument form lets a caller skip them.
		return createSelectionCriteriaFromFilters(calledDirectly, true);
	}

	public SelectionCriteria createSelectionCriteriaFromFilters(boolean calledDirectly, boolean filterActive)
	{
		Date today = new Date(System.currentTimeMillis());
		SelectionCriteria sc;
		// The result starts from makeCopy() of the additional criteria when set, otherwise a fresh
		// SelectionCriteria, and each enabled filter below adds one or more conditions to it.
		if (this.getAdditionalSelectionCriteria() == null)
			sc = new SelectionCriteria();
		else
			sc = (SelectionCriteria) this.getAdditionalSelectionCriteria().
				 makeCopy();

		// Check if filtered on active flag and date active and date inactive
		if (filterActive) {
			// With calledDirectly false the dialog is cast and asked for the user's choices here
			// and below, so callers without a dialog must pass true; filterActive false skips only
			// this active block, which the inactive-customer retry relies on.
			if (isFilterForActive())
			{
				// The full active filter adds three conditions: the active flag and dateactive and
				// dateinactive compared with today.
				sc.addCondition("active_YN", 1, "Y",
								9);
				sc.addCondition("dateactive", 5, today,
								9);
				sc.addCondition("dateinactive", 4,
								today, 9);
			}
			else
			{
				// Without the full filter, the active flag alone comes from filterForActiveFlag or
				// the user's dialog choice, and the future-active condition below is only
				// considered on this path.
				if (filterForActiveFlag ||
						 (!calledDirectly &&
						  ( (JABSCustomerSearchDialog) this.dialog).
						  userSelectedToSearchForActive()))
				{
					sc.addCondition("active_YN", 1, "Y",
									9);
				}

				// Check if filtered on future active
				if (isFilterForFutureActive())
				{
					sc.addCondition("CUSTOMERFUTUREACTIVE", 1, today,
							9);
				}
			}
		}

		// Check if filtered on BU/processedBU/InvoicedBU/DefaultBU
		if (isFilterForProcessedDefaultPlantIDFromBU())
		{
			// Uses the plant ID stored by setFilterForProcessedDefaultPlantIDFromBU, captured when
			// that setter ran rather than read now.
			sc.addCondition("DPplant_id",
							1,
							new Long(filterForProcessedOrDefaultPlantIDFromBU_ID),
							9);
		}
		if (isFilterForProcessedOrDefaultBUAndPlantDepartment())
		{
			sc.addCondition("DPbusinessunit_idAndPlantDepartment",
							1,
							new Long(ABSSettings.getCurrentBusinessUnit().
									 getID()),
							9);
		}

		if (isFilterForInactive())
		{
			sc.addCondition("inactive",
							1,
							"Y",
							9);

		}
		if (this.isFilterForExistsCustomerActivitiesDefinedinORDeliverBusinessUnit()) {
			sc.addCondition("CAPBUinORDBUforBUbusinessunit_id",
							1,
							new Long(ABSSettings.getCurrentBusinessUnit().getID()),
							9);

		}
		if
						(this.filterForExistCustomerActivProcessorInvoiceBUorDefaultBUorDefaultInvBU_ID != 0)
		{
			// Sent whenever the ID is non-zero, independently of the business unit group below.
			sc.addCondition("EXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU",
							1,
							new
							Long(this.filterForExistCustomerActivProcessorInvoiceBUorDefaultBUorDefaultInvBU_ID),
							9);

		}

		if (isFilterCustomerActivitiesInternalProcessingCurrentBU())
		{
			sc.addCondition("CAinternalprocesssingbu_id",
							1,
							new Long(ABSSettings.getCurrentBusinessUnit().getID()),
							9);
		}
		if (this.filterCustActivitiesInternalProcessBU_ID != 0)
		{
			sc.addCondition("CAinternalProcesssBU_id",
							1,
							new
							Long(this.filterCustActivitiesInternalProcessBU_ID),
							9);
		}

		if (this.filterCustActivitiesInternalProcessBU_ID_StandAlone != 0)
		{
			sc.addCondition("CAinternalProcesssBU_id_StandAlone",
							1,
							new
							Long(this.filterCustActivitiesInternalProcessBU_ID_StandAlone),
							9);
		}

		if (this.filterCustActivitiesInternalOrProcessBU_ID != 0)
		{
			sc.addCondition("CAinternalOrProcesssBU_id",
							1,
							new
							Long(this.filterCustActivitiesInternalOrProcessBU_ID),
							9);
		}

		if (this.filterForContractCustomer != 0)
		{
			sc.addCondition("ExistsContractCustomer",
							1,
							new
							Long(this.filterForContractCustomer),
							9);
		}
		if (this.filterCustActivitiesProcessingBU_ID != 0)
		{
			sc.addCondition("processedbu_id",
							1,
							new
							Long(this.filterCustActivitiesProcessingBU_ID),
							9);
		}
		if (this.filterDefaultBUOrCustActivitiesProcessingBU_ID != 0)
		{
			sc.addCondition("DPbusinessunit_id",
							1,
							new
							Long(this.filterDefaultBUOrCustActivitiesProcessingBU_ID),
							9);
		}
		if (this.filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId >
			0)
		{
			sc.addCondition("BUSSINESSUNIT_ID_CUST_Def_or_Proc_or_Inv_or_Intern",
							1,
							new
							Long(this.filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId),
							9);
		}
		if (this.filterForDefaultOrProcessingOrInvoicingBusinessUnitId >
			0)
		{
			sc.addCondition("BUSSINESSUNIT_ID_CUST_Def_or_Proc_or_Inv",
							1,
							new
							Long(this.filterForDefaultOrProcessingOrInvoicingBusinessUnitId),
							9);
		}

		if (this.filterDefaultBUOrCustActivitiesProcessingBUOrInternalBU_ID != 0)
		{
			sc.addCondition("BUSSINESSUNIT_ID_DorPorInternal",
							1,
							new
							Long(this.filterDefaultBUOrCustActivitiesProcessingBUOrInternalBU_ID),
							9);
		}
		if (this.isFilterForExistsInSortBatchContents())
		{
			sc.addCondition("ExistsInSortBatchContents",
							1,
							new Boolean(true),
							9);
		}

		if (this.isFilterForIsLinkedToWebUser())
		{
			sc.addCondition("IsLinkedToWebUser",
							1,
							new Boolean(true),
							9);
		}
		if (this.isFilterForGuaranteedMinimumDelivery())
		{
			sc.addCondition("GUARANTEEDMINIMUMDELIVERY",
							1,
							new Boolean(true),
							9);
		}
		// Precedence: this condition excludes the businessunit_id filter and the whole processed,
		// invoiced and default group. With neither of the first two set, the else group can add
		// several conditions at once, for example the SR condition plus DPbusinessunit_id plus
		// DIbusinessunit_id.
		if (isFilterForProcessedOrInvoicedBUOrDefaultandNotExistsCustomerActivities())
		{
			sc.addCondition("CPInotCAbusinessunit_id",
							1,
							new Long(ABSSettings.getCurrentBusinessUnit().getID()),
							9);
		}
		// only if not filterForProcessedOrInvoicedBUOrDefaultandNotExistsCustomerActivities
		else if (isFilterForBusinessUnit())
		{
			sc.addCondition("businessunit_id",
							1,
							new Long(ABSSettings.getCurrentBusinessUnit().getID()),
							9);
		}

		else
		{
			// The SR condition is independent of the other flags in this group and can be added
			// alongside them.
			if (isFilterForProcessedOrDefaultBUviaSR())
			{
				sc.addCondition("DPbusinessunit_id_sr",
								1,
								new Long(ABSSettings.getCurrentBusinessUnit().
										 getID()),
								9);
			}
			// The processed-or-default flag wins over the processed flag; a non-zero filterBU_ID
			// replaces the current unit. Example: filterBU_ID 7 gives DPbusinessunit_id 7, while 0
			// gives the current unit's ID.
			if (isFilterForProcessedOrDefaultBU())
			{
				if (filterBU_ID != 0)
				{

					sc.addCondition("DPbusinessunit_id",
									1,
									new Long(filterBU_ID),
									9);
				}
				else
				{
					sc.addCondition("DPbusinessunit_id",
									1,
									new Long(ABSSettings.getCurrentBusinessUnit().
											 getID()),
									9);
				}
			}
			else if (isFilterForProcessedBU())
			{
				sc.addCondition("processedbu_id",
								1,
								new Long(ABSSettings.getCurrentBusinessUnit().
										 getID()),
								9);
			}
			// Both invoiced and default flags together produce a single DIbusinessunit_id
			// condition; setFilterForInvoicedOrDefaultBU sets both. The default-only branch tests
			// filterBU_ID > 0, so a negative value such as -3 is sent in DIbusinessunit_id but
			// replaced by the current unit in defaultbu_id.
			if (isFilterForInvoicedBU() && isFilterForDefaultBU())
			{
				if (filterBU_ID != 0)
				{

					sc.addCondition("DIbusinessunit_id",
									1,
									new Long(filterBU_ID),
									9);
				}
				else
				{
					sc.addCondition("DIbusinessunit_id",
									1,
									new Long(ABSSettings.getCurrentBusinessUnit().
											 getID()),
									9);
				}
			}
			else
			{
				if (isFilterForInvoicedBU())
				{
					sc.addCondition("invoicedbu_id",
									1,
									new Long(ABSSettings.getCurrentBusinessUnit().
											 getID()),
									9);
				}

				if (isFilterForDefaultBU())
				{
					if (filterBU_ID > 0)
					{
						sc.addCondition("defaultbu_id",
										1,
										new Long(filterBU_ID),
										9);
					}
					else
					{
						sc.addCondition("defaultbu_id",
										1,
										new Long(ABSSettings.getCurrentBusinessUnit().
												 getID()),
										9);
					}
				}
			}
		}

		// The three user-group conditions carry a null value; no business unit ID is supplied from
		// this side.
		if (this.filterForBU_orPBU_orI_OfCurrentUserGroup)
		{
			sc.addCondition("userGroupForFilterBU_orPBU_orI",
							1,
							null,
							9);
		}

		if (this.filterForBU_orPBU_OfCurrentUserGroup)
		{
			sc.addCondition("userGroupForFilterBU_orPBU",
							1,
							null,
							9);
		}
		if (this.isFilterForBU_orIBU_OfCurrentUserGroup())
		{
			sc.addCondition("userGroupForFilterBU_orIBU",
							1,
							null,
							9);
		}

		// Check if filtered on ConsolidatedInvoice
		if (this.filterForConsolidatedInvoice != null)
		{
			// A null Boolean means no filter; TRUE is sent as "Y" and FALSE as "N".
			sc.addCondition("consolidatedinvoice",
							1,
							this.filterForConsolidatedInvoice.booleanValue() ?
							"Y" : "N",
							9);
		}

		// Check if filtered for BUs of current User Group
		if (this.filterForBUOfCurrentUserGroup)
		{
			sc.addCondition("userGroupForFilterBU",
							1,
							null,
							9);
		}

		// Check if filtered on PWB
		if (this.filterForPWB != null)
		{
			// The field's value takes precedence; the dialog's choice is used only when the field
			// is null, the call is not direct, and the dialog returns non-null.
			sc.addCondition("filterForPWB",
							1,
							this.filterForPWB,
							9);
		}
		else if (!calledDirectly &&
				 ( (JABSCustomerSearchDialog) this.dialog).
				 userSelectedToRestrictOnPWB() != null)
		{
			sc.addCondition("filterForPWB",
							1,
							( (JABSCustomerSearchDialog) this.dialog).
							userSelectedToRestrictOnPWB(),
							9);
		}

		// Check if filtered (Restrict on Debtor)
		if (this.filterForNotDebtors)
		{
			// Uses operator code 2 with a null value, unlike the code 1 conditions around it.
			sc.addCondition("filterForNotDebtors",
							2,
							null,
							9);
		}

		// Check if filtered (Master Account)
		if (this.filterForMasterAccount ||
			(!calledDirectly &&
			 ( (JABSCustomerSearchDialog) this.dialog).
			 userSelectedToSearchForMasterAccount()))
		{
			// Either the field or the user's dialog choice adds the condition, with the fixed
			// value 2.
			sc.addCondition("masteraccount",
							1,
							new Integer(2),
							9);
		}

		// Check if filtered (customer related)
		if (this.filterForCustomerRelated > -1)
		{
			// Example: value 4 with BDE, business intelligence or AMM adds customerRelated 4 plus
			// COMMONCUSTOMER_ID; 4 without any of them adds only customerRelated; 5 adds
			// OTHERCUSTOMER_ID as well. The module flags are set in actionsAfterCreatingDlg, so
			// they are false until a dialog has been prepared.
			sc.addCondition("customerRelated",
							1,
							new Integer(filterForCustomerRelated),
							9);

			// With BDE, business intelligence or for AMM we use common customers
			if (filterForCustomerRelated == 4 && (hasBDE || hasBUSINESSINTELLIGENCE || isAMM))
				sc.addCondition("COMMONCUSTOMER_ID",
								2,
								null,
								9);
			else if (filterForCustomerRelated == 5)
				sc.addCondition("OTHERCUSTOMER_ID",
								2,
								null,
								9);
		}

		// Check if filtered (customer related, upper limit)
		if (this.filterForCustomerRelatedLower > -1)
		{
			sc.addCondition("customerRelated",
							5,
							new Integer(filterForCustomerRelatedLower),
							9);
		}

		// Check if filtered on customer's invoice frequency
		if (this.filterForInvoiceFrequencyID > -1)
		{
			sc.addCondition("invoicefrequency",
							1,
							new Long(filterForInvoiceFrequencyID),
							9);
		}

		// Check if filtered on usewearergarmentsbudget
		if (this.filterforUSEWEARERGARMENTSBUDGET != null)
		{
			sc.addCondition("useWearerGarmentsBudget",
							1,
							this.filterforUSEWEARERGARMENTSBUDGET.booleanValue() ?
							"Y" : "N",
							9);
		}
		// Check if filtered on garment customers
		if (this.filterForGarmentCustomers ||
			(!calledDirectly &&
			 ( (JABSCustomerSearchDialog) this.dialog).
			 userSelectedToRestrictOnGarmentCustomers()))
		{
			// The garment condition is sent with an empty string value; the field or the dialog
			// choice enables it.
			sc.addCondition("selectgarmentcustomers",
							1,
							"",
							9);
		}
		if (this.filterForEDIFAKTOIO)
		{
			sc.addCondition("filterForEDIFAKTOIO",
							1,
							Boolean.TRUE,
							9);
		}
		// Check if filtered on remit identification
		if (this.filterForRemitIdentification != null)
		{
			sc.addCondition("filterForRemitIdentification",
							1,
							filterForRemitIdentification,
							9);
		}
		// Check if filtered on MasterAgreement
		if (this.filterForMasterAgreement != null)
		{
			sc.addCondition("filterForMasterAgreement",
							1,
							filterForMasterAgreement,
							9);
		}
		// Check if filtered on reference number of pay-by or bill-to customer
		if (this.filterForReferenceNoPayByOrBillToCust != null)
		{
			sc.addCondition("filterForReferenceNoPayByOrBillToCust",
							1,
							filterForReferenceNoPayByOrBillToCust,
							9);
		}

		if (isFilterForBUAndNotExistsCustomerActivities()) {
			sc.addCondition("BUSSINESSUNIT_ID_AndNotCA",
							1,
							new Long(ABSSettings.getCurrentBusinessUnit().
									 getID()),
							9);
		}
		// Check if filtered on DefaultPlantID
		if (filterPlant_ID != 0)
		{
			// Only a non-zero plant ID adds DefaultPlant_id.
			sc.addCondition("DefaultPlant_id",
							1,
							new Long(filterPlant_ID),
							9);
		}
		if (this.filterForCustomerRanking > 0)
		{
			sc.addCondition("CUSTOMERRANKING_ID",
							1,
							new Long(filterForCustomerRanking),
							9);
		}
		if (this.filterForCluster > 0) {
			sc.addCondition("cluster_id",
							1,
							new Long(filterForCluster),
							9);
		}
		// Check if filtered on filterForRegularOrInternalCustomersOnly
		if (isFilterForRegularOrInternalCustomersOnly()) {
			sc.addCondition("filterForRegularOrInternalCustomersOnly",
							1,
							Boolean.TRUE,
							9);
		}

		// Check if filter is set to search for active on a specific date
		if (isFilterForActiveOnSpecificDate())
		{
			// Mirrors the today pair of the active block with the chosen date; it is added even
			// when the active block already added its own pair.
			sc.addCondition("dateactive", 5,
							dateForCheckIfActive,
							9);
			sc.addCondition("dateinactive", 4,
							dateForCheckIfActive,
							9);
		}
		// Check if filter is set to search for active inside date range
		if (isFilterForActiveInsideDateRange())
		{
			// Range end is compared against dateactive and range start against dateinactive; both
			// ends must be set, per isFilterForActiveInsideDateRange.
			sc.addCondition("dateactive", 5,
							dateMaxForCheckIfActive,
							9);
			sc.addCondition("dateinactive", 4,
							dateMinForCheckIfActive,
							9);
		}

		// Check if filtered on quality grade
		if (searchForQualityGrade)
		{
			sc.addCondition("QUALITYGRADE",
							1,
							Boolean.TRUE,
							9);
		}

		if (this.customerRagReason)
		{
			sc.addCondition("customerRagReason",
							1,
							Boolean.TRUE,
							9);
		}

		if (this.isFilterForLockerMainCustomer())
		{
			sc.addCondition("MAIN_LOCKER_CUSTOMER_TYPE",
							1,
							new Integer(2),
							9);
		}
		
		// Check if filtered on BonusPaidTo
		if (this.filterBonusPaidTo > 0)
		{
			// Only values above 0 are sent, so the default 0 is off.
			sc.addCondition("BONUSPAIDTO",
							1,
							new Integer(filterBonusPaidTo),
							9);
		}
		
		if (this.filterForDeliveryDayID > -1) {
			// Delivery and packing day IDs use -1 as off, so 0 is a valid ID that adds a
			// condition.
			sc.addCondition("filterForDeliveryDayID",
							1,
							new Long(filterForDeliveryDayID),
							9);
		}

		if (this.filterForPackingDayID > -1) {
			sc.addCondition("filterForPackingDayID",
							1,
							new Long(filterForPackingDayID),
							9);
		}
		
		if (this.filterForORDeliveryBU > -999) {
			sc.addCondition("filterForORDeliveryBU",
							1,
							new Long(filterForORDeliveryBU),
							9);
		}

		if (this.filterForORProcessingBU > -1) {
			sc.addCondition("filterForORProcessingBU",
							1,
							new Long(filterForORProcessingBU),
							9);
		}

		// Check if filtered on NationalAccount
		if (this.filterForNationalAccount != null)
		{
			sc.addCondition("filterForNationalAccount",
							1,
							filterForNationalAccount,
							9);
		}
		// Check if filtered on Chain
		if (this.filterForChain != null)
		{
			sc.addCondition("filterForChain",
							1,
							filterForChain,
							9);
		}
		if (this.filterForBelongsToMA > -1) {
			sc.addCondition("filterForBelongsToMA",
							1,
							new Long(filterForBelongsToMA),
							9);
		}

		if (this.filterForBelongsToDebtor > -1) {
			sc.addCondition("filterForBelongsToDebtor",
							1,
							new Long(filterForBelongsToDebtor),
							9);
		}
		
		if (this.filterForRelatedPLPCProductID > -1) {
			// Product and size IDs are independent; removeFilterForRelatedPLPC resets both
			// together with the boolean flag below.
			sc.addCondition("filterForRelatedPLPCProductID",
							1,
							new Long(filterForRelatedPLPCProductID),
							9);
		}
		
		if (this.filterForRelatedPLPCSizeID > -1) {
			sc.addCondition("filterForRelatedPLPCSizeID",
							1,
							new Long(filterForRelatedPLPCSizeID),
							9);
		}
		
		if (this.filterForPLPCCustomerRelated) {
			sc.addCondition("filterForPLPCCustomerRelated",
							1,
							Boolean.TRUE,
							9);	
		}
		 
		
		if (filterForReferenceWeighingSoilOrClean) {
			sc.addCondition("filterForReferenceWeighingSoilAndClean",
							1,
							Boolean.TRUE,
							9);
		}
		
		return sc;
	}


	/******************************************************************************
	 *  JABSSearchField methods & related, might be redefined if do something else then!!!
	 ******************************************************************************/

	/**
	 * Returns po with specific customerNumber, if no such is found returns null
	 * @param custNumber String - Customer number
	 * @return PersistentObject - defined PO
	 */
  public PersistentObject getPersistentObjectForCode(String custNumber)
  {
	// A blank entry or "?" returns null without any search.
	if ("?".equals(custNumber.trim()) ||
		"".equals(custNumber.trim()))
	  return null;

	String[] onlyNumberArr = null;
	// Customers may be shown with their BU number, e.g. 156|002,
	// so we need to trim the BU part.
	try
	{
		// Customers may be typed with a suffix. Example: "156|002" splits to "156"; text without a
		// bar stays whole after trimming.
		onlyNumberArr = custNumber.split("\\|");
		custNumber = onlyNumberArr[0].trim();
	} catch (Exception e) {
	}

	// check if contains only digits!
	char[] source = custNumber.toCharArray();
	// Example: "15a6" fails at the third character, shows an error naming the entry, returns focus
	// to the editor and yields null without querying.
	for (int i = 0; i < custNumber.length(); i++)
	{
	  if (!Character.isDigit(source[i]))
	  {
		javax.swing.JOptionPane.showMessageDialog(
			this, res.getString("msgCustomerDigit") + " " + custNumber,
			res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
		( (JABSTextField) getEditor().getEditorComponent()).grabFocus();
		return null;
	  }
	}

	Collection collection = null;

	// use selection criteria
	SelectionCriteria sc = this.createSelectionCriteriaFromFilters(true);

	// The number condition is added after all filters, so a number outside the current filters
	// finds nothing.
	sc.addCondition("customernumber", 1, custNumber,
					9);

	SelectionCriteria.ConditionObject co = sc.getConditionForField("active_YN");

	// This short cut returns the last customer when its number equals the typed one and the
	// criteria value hash equals the one stored on the last successful lookup. The hash includes
	// the "customernumber" condition just added, so typing a different number misses the cache.
	if (previousCustomer != null && previousCustomer.getID() > 0 &&
		custNumber.equals(Long.toString(previousCustomer.getNumber())) &&
		previousCustomerCriteriaHashCode == sc.getConditionsValueHashCode())
	{
		// Returns the remembered object without a server query; previousCustomer is only updated
		// in setPersistentObject while the instructions screen is in use, and
		// resetPreviousCustomer turns this shortcut off until it is set again.
		return previousCustomer;
	}

	try
	{
		collection = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomersForSearchField(null, sc,
			this.searchForDebtor, co != null &&
			co.value != null && co.value.equals("Y") ? false : this.searchForNotExisting, "", allowedGarmentInsurances);
	}

	catch (ServerArchipelException sae)
	{
	  if (sae instanceof WarningException)
	  {
		// Retry path for the one allowed inactive customer: only when the full active filter is on
		// and the typed number equals onlyAllowThisInactiveCustomer. Example: value 156, typed
		// "156", the first query raises a warning, and the retry with the active block skipped
		// returns customer 156.
		if (isFilterForActive() && onlyAllowThisInactiveCustomer == Long.
			parseLong(custNumber))
		{
			SelectionCriteria sc2 = this.createSelectionCriteriaFromFilters(true, false);

			sc2.addCondition("customernumber", 1, custNumber,
							9);

			co = sc2.getConditionForField("active_YN");

		  try
		  {
			  collection = ProxyAppServer.getInstance().getCustomerMgr().
				  getAllCustomersForSearchField(null, sc2, this.searchForDebtor,
				  co != null && co.value != null && co.value.equals("Y") ?
				  false : this.searchForNotExisting, "", allowedGarmentInsurances);

		   }

		   // Reasons that data pool is not accessible
		   catch (Exception ex)
		   {
			ExceptionHandler.handle(ex);
			return null;
		   }

			// An empty retry result returns null without a message and without restoring focus.
			if (collection == null || collection.size() < 1)
				return null;

			Customer cust = (Customer) collection.iterator().next();
		  
			// The stored hash comes from the original criteria, not from the retry criteria, so
			// typing the same number with unchanged filters matches the shortcut check above.
			previousCustomerCriteriaHashCode = sc.getConditionsValueHashCode();

		  if(showInactiveWarnings && cust.getID() != previousVerifiedCustomer)
		  {
			  verifyCustomerInactive(cust);
		  }

		  saveCust = cust.getID();
		  saveCustObj = cust;

		  return cust;
		}
		else if (calledFromMainFrame)
		{
		  // Message choice: for the main frame an error owned by MainFrame, or by no frame when it
		  // cannot be obtained; with the user-group filter an error with its own text; otherwise a
		  // warning owned by this field. All paths then refocus the editor and return null.
		  Frame parentFrame = null;
		  try
		  {
			  parentFrame = obvatia.forms.MainFrame.getInstance();
		  }
		  catch (NullPointerException e)
		  {}

		  javax.swing.JOptionPane.showMessageDialog(
			  parentFrame, res.getString("msgCustomer") + " " + custNumber +
			  " " + res.getString("msgReasonsNotFound") + sae.getMessage(),
			  res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
		}
		else if (this.isFilterForBU_orPBU_orI_OfCurrentUserGroup())
        {
	        JOptionPane.showMessageDialog(this, res.getString("msgCustomer") + " " + custNumber +
                  " " + res.getString("msgReasonsNotFound") + " " + res.getString("msgBUNotInBUPerUserGroup"),
                  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        }
		else
		{
		  javax.swing.JOptionPane.showMessageDialog(
			  this, res.getString("msgCustomer") + " " + custNumber +
			  " " + res.getString("msgReasonsNotFound") + sae.getMessage(),
			  res.getString("msgWarning"), javax.swing.JOptionPane.WARNING_MESSAGE);

		}
	  }
	  else
	  {
		// Exceptions that are not warnings go to ExceptionHandler without a lookup message.
		ExceptionHandler.handle(sae);
	  }

	  ( (JABSTextField) getEditor().getEditorComponent()).grabFocus();
	  return null;
	}

	// Reasons that data pool is not accessible
	catch (Exception ex)
	{
	  // Other failures are passed to ExceptionHandler and return null, without refocusing the
	  // editor.
	  ExceptionHandler.handle(ex);
	  return null;
	}

	if (collection == null || collection.size() < 1)
	  return null;

	// Only the first element is used when several customers match.
	Customer cust = (Customer) collection.iterator().next();
		// Stored after a successful query so the next identical lookup can use the shortcut above.
		previousCustomerCriteriaHashCode = sc.getConditionsValueHashCode();

	//added verification for inactive customer

	if(showInactiveWarnings && cust.getID() != previousVerifiedCustomer)
	{
		verifyCustomerInactive(cust);
	}

	  saveCust = cust.getID();
	// When the held object is this same customer and its default business unit ID is negative, the
	// looked-up customer's default business unit ID is copied into it.
	if(po != null && po.getID() == cust.getID() && ((Customer)po).getDefaultBU() != null && ((Customer)po).getDefaultBU().getID() < 0)
		((Customer)po).getDefaultBU().setID(cust.getDefaultBU().getID());
	  saveCustObj = cust;

	return cust;
  }

  public Customer getSelectedCustomer()
  {
	  // Number 0 does not count as a usable number in this form.
	  return getSelectedCustomer(false);
  }
  
   public Customer getSelectedCustomer(boolean allowCustomerNumberZero)
  {
	  try
	{
	  Customer cust = (Customer) po;
	  // Fast path: when the held customer's ID equals the shared saveCust, the shared saveCustObj
	  // is returned when present, otherwise the held object, with no server call.
	  if (cust != null && saveCust == cust.getID())
	  {

		  if (saveCustObj != null)
			return saveCustObj;

		  return cust;
	  }

	  // Reload by number when it is positive, or zero when allowCustomerNumberZero is true.
	  // Example: with the flag, number 0 is reloaded; without it, number 0 skips this step.
	  if (cust != null && (cust.getNumber() > 0 || allowCustomerNumberZero && cust.getNumber() >= 0))
		cust = ProxyAppServer.getInstance().getCustomerMgr().loadCustForSearchField(cust.getNumber(), searchForNotExisting);


		// Only if po does not have number but it has id.
		if(cust != null && ((!allowCustomerNumberZero && cust.getNumber() <= 0) || allowCustomerNumberZero && cust.getNumber() < 0) && saveCust != -1)
		{
			// Fallback when the result still has no usable number: load by the shared saveCust ID,
			// provided one was ever stored.
			cust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(saveCust, Customer.class);
		}

		if (cust != null)
			po = cust;

		   // The result becomes the held object and the shared last customer; any exception in
		   // this block is ignored and the method returns whatever po holds then.
		   saveCust = cust.getID();
		  saveCustObj = cust;
	}
	catch (Exception e)
	{}
	  return (Customer) po;
  }

  /**
   *
   * @return JABSSearchDialog
   */
	public JABSSearchDialog createDialog()
	{
	  // The field is disabled before the dialog is built, with the owner frame found by
	  // createDummyFrame.
	  this.setEnabled(false);
	  JFrame df = this.createDummyFrame();

	  JABSSearchDialog dialog = new JABSCustomerSearchDialog(this, df);

	  return dialog;
	}




	public JFrame createDummyFrame()
	{
		// Walks up the parent chain to the first Frame. Example: a field inside a panel inside a
		// JFrame returns that JFrame; if no JFrame is found, MainFrame's instance is used.
		Component parent = this.getParent();

		while (parent != null)
		{
			if (parent instanceof Frame)
				break;

			parent = parent.getParent();
		}
		return (parent instanceof JFrame) ? (JFrame) parent : MainFrame.getInstance();
	}

	public JABSSearchDialog createDialogAndFillTable(ArrayList dataModel)
	{
		this.setEnabled(false);
		JFrame df = this.createDummyFrame();

		JABSSearchDialog dialog = new JABSCustomerSearchDialog(this, df);

		return dialog;
	}

	/**
	 * 0 means no explicit unit, so the business unit conditions use the current unit;
	 * removeBusinessUnitIDFilter resets to 0.
	 */
	public void setBusinessUnitIDFilter(long filterBUID)
	{
		filterBU_ID = filterBUID;
	}

	public long getBusinessUnitIDFilter()
	{
		return filterBU_ID;
	}

	public void setFilterForFutureActive(boolean filterForFutureActive)
	{
		this.filterForFutureActive = filterForFutureActive;
	}

	public boolean isFilterForFutureActive()
	{
		return filterForFutureActive;
	}

	public void setFilterForProcessedBU(boolean filterForProcessedBU)
	{
		this.filterForProcessedBU = filterForProcessedBU;
	}

	public boolean isFilterForProcessedBU()
	{
		return filterForProcessedBU;
	}

	public void setFilterForInvoicedBU(boolean filterForInvoicedBU)
	{
		this.filterForInvoicedBU = filterForInvoicedBU;
	}

	public boolean isFilterForInvoicedBU()
	{
		return filterForInvoicedBU;
	}

	public void setFilterForDefaultBU(boolean filterForDefaultBU)
	{
		this.filterForDefaultBU = filterForDefaultBU;
	}

	public boolean isFilterForDefaultBU()
	{
		return filterForDefaultBU;
	}

	public void setFilterForProcessedOrDefaultBUviaSR(boolean filterForProcessedOrDefaultBUviaSR)
	{
		this.filterForProcessedOrDefaultBUviaSR = filterForProcessedOrDefaultBUviaSR;
	}

	public void setFilterForProcessedOrDefaultBU(boolean filterForProcessedOrDefaultBU)
	{
		this.filterForProcessedOrDefaultBU = filterForProcessedOrDefaultBU;
	}

  public void setFilterForProcessedDefaultPlantIDFromBU(boolean filterForProcessedOrDefaultPlantIDFromBU)
  {
    // Reads the current business unit's plant ID when called, even when the flag is set to false,
    // so it needs a current unit with a plant.
    this.filterForProcessedOrDefaultPlantIDFromBU = filterForProcessedOrDefaultPlantIDFromBU;
    this.filterForProcessedOrDefaultPlantIDFromBU_ID = ABSSettings.getCurrentBusinessUnit().getPlant().getID();
  }

  public void setFilterForProcessedDefaultPlantIDFromBU(long filterForProcessedOrDefaultPlantIDFromBU_ID)
  {
    // Turns the plant filter on with an explicit plant ID instead of the current unit's plant.
    this.filterForProcessedOrDefaultPlantIDFromBU = true;
    this.filterForProcessedOrDefaultPlantIDFromBU_ID = filterForProcessedOrDefaultPlantIDFromBU_ID;
  }

  public boolean isFilterForProcessedDefaultPlantIDFromBU()
  {
    return filterForProcessedOrDefaultPlantIDFromBU;
  }

	public boolean isFilterForProcessedOrDefaultBU()
	{
		return filterForProcessedOrDefaultBU;
	}

	public boolean isFilterForProcessedOrDefaultBUviaSR()
	{
		return filterForProcessedOrDefaultBUviaSR;
	}

    // Also sets the invoiced BU and default BU filters
	public void setFilterForInvoicedOrDefaultBU(boolean filterForInvoicedOrDefaultBU)
	{
		this.filterForInvoicedOrDefaultBU = filterForInvoicedOrDefaultBU;
		this.filterForInvoicedBU = filterForInvoicedOrDefaultBU;
		this.filterForDefaultBU = filterForInvoicedOrDefaultBU;
	}

	/**
	 * Sets only the combined flag, leaving the invoiced and default flags that drive the criteria
	 * unchanged.
	 */
	public void setFilterForInvoicedOrDefaultBU2(boolean filterForInvoicedOrDefaultBU)
	{
		this.filterForInvoicedOrDefaultBU = filterForInvoicedOrDefaultBU;
	}

	public boolean isFilterForInvoicedOrDefaultBU()
	{
		return filterForInvoicedOrDefaultBU;
	}

	public void setFilterForProcessedOrInvoicedBUOrDefaultandNotExistsCustomerActivities(boolean filterForBU)
	{
		this.filterForProcessedOrInvoicedBUOrDefaultandNotExistsCustomerActivities
				= filterForBU;
	}

	public void setFilterForExistCustomerActivProcessorInvoiceBUorDefaultBUorDefaultInvBU_ID(
			long buID)
	{
		this.filterForExistCustomerActivProcessorInvoiceBUorDefaultBUorDefaultInvBU_ID
				= buID;
	}

	public boolean isFilterForProcessedOrInvoicedBUOrDefaultandNotExistsCustomerActivities()
	{
		return filterForProcessedOrInvoicedBUOrDefaultandNotExistsCustomerActivities;
	}

	public void setFilterForIsLinkedToWebUser(boolean filterForLinkedToWebUser)
	{
		// set the business unit filter as well.
		this.setFilterForBusinessUnit(filterForLinkedToWebUser);
		this.filterForIsLinkedToWebUser = filterForLinkedToWebUser;
	}

	public boolean isFilterForIsLinkedToWebUser()
	{
		return filterForIsLinkedToWebUser;
	}

	public void setFilterForExistsCustomerActivitiesDefinedinORDeliverBusinessUnit(
			boolean filterForBU)
	{
		this.filterForExistsCustomerActivitiesDefinedinORDeliverBusinessUnit
				= filterForBU;

	}

	public boolean isFilterForExistsCustomerActivitiesDefinedinORDeliverBusinessUnit()
	{
		return filterForExistsCustomerActivitiesDefinedinORDeliverBusinessUnit;
	}

	public void setFilterCustomerActivitiesInternalProcessingCurrentBU(boolean
			filterFlag)
	{
		filterCustomerActivitiesInternalProcessingCurrentBU = filterFlag;
	}

	public boolean isFilterCustomerActivitiesInternalProcessingCurrentBU()
	{
		return filterCustomerActivitiesInternalProcessingCurrentBU;
	}

	public void setFilterForExistsInSortBatchContents(boolean
			filterForSortBatchContents)
	{
		this.filterForExistsInSortBatchContents = filterForSortBatchContents;
	}

	public boolean isFilterForExistsInSortBatchContents()
	{
		return filterForExistsInSortBatchContents;
	}

	public void setFilterContractCustomer(long contractCustomer)
	{
		this.filterForContractCustomer = contractCustomer;
	}

	public void setFilterForConsolidatedInvoice(boolean consInvoice)
	{
		// Wraps the value so the criteria send "Y" or "N"; removeFilterForConsolidatedInvoice sets
		// it back to null to turn the filter off.
		this.filterForConsolidatedInvoice = new Boolean(consInvoice);
	}

	public boolean isFilterForBUOfCurrentUserGroup()
	{
		return filterForBUOfCurrentUserGroup;
	}

	public void setFilterForBUOfCurrentUserGroup(boolean filterForBUOfCurrentUserGroup)
	{
		this.filterForBUOfCurrentUserGroup = filterForBUOfCurrentUserGroup;
	}

	public void removeFilterForConsolidatedInvoice()
	{
		this.filterForConsolidatedInvoice = null;
	}

	public void removeBusinessUnitIDFilter()
	{
		this.filterBU_ID = 0;
	}

	public static String getDefaultCustomerNumber()
	{
		return defaultCustomerNumber;
	}

	public static void setDefaultCustomerNumber(String customerNumber)
	{
		defaultCustomerNumber = customerNumber;
	}

	public void setFilterForPWB(Boolean filterForPWB)
	{
		this.filterForPWB = filterForPWB;
		// The dialog gets the value only when it exists; actionsAfterCreatingDlg pushes it after
		// creation.
		if (this.dialog != null)
			((JABSCustomerSearchDialog) this.dialog).restrictForPWB(this.filterForPWB);
	}

	public Boolean isFilterForPWB()
	{
		return this.filterForPWB;
	}

	public void setFilterForNotDebtors(boolean filterForNotDebtors)
	{
		this.filterForNotDebtors = filterForNotDebtors;
		if (this.dialog != null)
			((JABSCustomerSearchDialog) this.dialog).restrictForNotDebtors(this.filterForNotDebtors);
	}

	public boolean isFilterForNotDebtors()
	{
		return this.filterForNotDebtors;
	}

	/**
	 * setFilterForActive
	 *
	 * @param filterForActive boolean
	 */
	public void setFilterForActive(boolean filterForActive)
	{
		super.setFilterForActive(filterForActive);

		// Only the first value is recorded: once the key exists, later calls leave it. Example: a
		// first call with false is kept even if true is set afterwards.
		if (callingDialogFilters != null && callingDialogFilters.get("filterForActive") == null)
			callingDialogFilters.put("filterForActive", filterForActive);

		// The dialog shows active as restricted when either this filter or filterForActiveFlag is
		// on.
		if (this.dialog != null)
		{
			((JABSCustomerSearchDialog) this.dialog).
					restrictForActive(filterForActive || filterForActiveFlag);
		}
	}

	/**
	 * setFilterForInactive
	 *
	 * @param filterForInactive boolean
	 */
	public void setFilterForInactive(boolean filterForInactive)
	{
		super.setFilterForInactive(filterForInactive);

		if (this.dialog != null)
		{
			  ( (JABSCustomerSearchDialog) this.dialog).
					  restrictForInactive(filterForInactive);
		}
	}

	public void setFilterForMasterAccount(boolean filterForMasterAccount)
	{
		this.filterForMasterAccount = filterForMasterAccount;
		if (this.dialog != null)
			( (JABSCustomerSearchDialog) this.dialog).restrictForMasterAccount(
					this.filterForMasterAccount);
	}

	public boolean isFilterForMasterAccount()
	{
		return filterForMasterAccount;
	}

	public void setFilterForCustomerRelated(int filterForCustomerRelated)
	{
		this.filterForCustomerRelated = filterForCustomerRelated;
	}

	public int getFilterForCustomerRelated()
	{
		return filterForCustomerRelated;
	}

	public void setFilterForInvoiceFrequency(long filterForInvoiceFrequencyID)
	{
	  this.filterForInvoiceFrequencyID = filterForInvoiceFrequencyID;
	}

	public void setFilterForActiveFlag(boolean filterForActiveFlag)
	{
		this.filterForActiveFlag = filterForActiveFlag;

		// Same first-value-only recording as in setFilterForActive, under its own key.
		if (callingDialogFilters != null && callingDialogFilters.get("filterForActiveFlag") == null)
			callingDialogFilters.put("filterForActiveFlag", filterForActiveFlag);

		if (this.dialog != null)
		{
			( (JABSCustomerSearchDialog) this.dialog).
					restrictForActive(filterForActive || filterForActiveFlag);
		}
	}

	public void setFilterForUSEWEARERGARMENTSBUDGET(Boolean filterforUSEWEARERGARMENTSBUDGET)
	{
		this.filterforUSEWEARERGARMENTSBUDGET = filterforUSEWEARERGARMENTSBUDGET;
	}

	public void setFilterForEDIFAKTOIO(boolean filterForEDIFAKTOIO)
	{
		this.filterForEDIFAKTOIO = filterForEDIFAKTOIO;
	}

	public void setFilterForRemitIdentification(String filterForRemitIdentification)
	{
		this.filterForRemitIdentification = filterForRemitIdentification;
	}

	public void setFilterForMasterAgreement(String filterForMasterAgreement)
	{
		this.filterForMasterAgreement = filterForMasterAgreement;
	}

	public void setFilterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId(long filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId)
	{
		this.filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId
				= filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId;
	}

	public void setFilterForDefaultOrProcessingOrInvoicingBusinessUnitId(long filterForDefaultOrProcessingOrInvoicingBusinessUnitId)
	{
		this.filterForDefaultOrProcessingOrInvoicingBusinessUnitId
				= filterForDefaultOrProcessingOrInvoicingBusinessUnitId;
	}

	public void setFilterForReferenceNoPayByOrBillToCust(String filterForReferenceNoPayByOrBillToCust)
	{
		this.filterForReferenceNoPayByOrBillToCust =
				filterForReferenceNoPayByOrBillToCust;
	}

	public void setFilterForGarmentCustomers(boolean filterForGarmentCustomers)
	{
		this.filterForGarmentCustomers = filterForGarmentCustomers;
	}
	public boolean isFilterForGarmentCustomers()
	{
		return filterForGarmentCustomers;
	}

	public void setShowInstructions(boolean showInstructions, String dialogName)
	{
		Frame parentFrame = null;
		// The main frame may be unavailable; the dialog is then created with a null owner, and
		// this form always makes it modal.
		try
		{
			parentFrame = MainFrame.getInstance();
		}
		catch (NullPointerException e)
		{}

		setShowInstructions(showInstructions, parentFrame, true, dialogName);
	}

	public void setShowInstructions(boolean showInstructions, Frame parentFrame, String dialogName)
	{
		setShowInstructions(showInstructions, parentFrame, false, dialogName);
	}

	public void setShowInstructions(boolean showInstructions, Frame parentFrame, boolean modal, String dialogName)
	{
		// The instructions dialog is created only once; switching off disposes it but keeps the
		// reference, so switching on again reuses that object.
		this.showInstructions = showInstructions;

		if (this.showInstructions)
		{
			if (this.dlg == null)
				this.dlg = InstructionsScreenDialog.createInstructionsScreen(parentFrame, modal, dialogName);
		}
		else if (dlg != null)
			dlg.dispose();

	}

	public void bringToFrontInstructionsScreenDialog()
	{
		if (this.dlg != null)
			this.dlg.toFront();
	}

	public boolean hasUserInfo()
	{
		// False when no customer is held or no instructions dialog exists.
		if (this.po != null && this.dlg != null)
			return this.dlg.isUserInfo((Customer) this.po);
		else
			return false;
	}

	public void setShowInstructions(boolean   showInstructions, JDialog dialog,
									boolean modal, String dialogName)
	{
		this.showInstructions = showInstructions;

		if (this.showInstructions)
		{
			// Unlike the frame variants, this recreates the instructions dialog when its owner
			// dialog differs from the one passed.
			if (this.dlg == null || this.dlg.getDialog() != dialog)
				this.dlg = InstructionsScreenDialog.
						createInstructionsScreen(dialog, modal, dialogName);
		}
		else if (dlg != null)
			dlg.dispose();

	}

	public boolean isShowInstruction()
	{
		return showInstructions;
	}

	public void actionDestroy()
	{
		this.actionDestroy(false);
	}

	public void actionDestroy(boolean jpoPool)
	{
		// Disables the shared menu item before the superclass teardown, then disposes the
		// instructions dialog.
		setMenuItemEnabled(false);
		super.actionDestroy(jpoPool);

		if (dlg != null)
		{
			dlg.dispose();
		}
	}

	/**
	 * Function is called from editor - actionCommand
	 * for caluclation of selected po from obtainSelectedObject and then calculated
	 * PersistentObject should be set by use of setPersistentObject(po);
	 */
	public void selectEnteredItem()
	{
		String str = (String) this.editor.getItem();
		// Example: typed "156" is looked up and set; text equal to getNotNullText, ignoring case,
		// is left alone. A failed lookup passes null, which clears the field.
		if (str != null && !str.equalsIgnoreCase(this.getNotNullText()))
			this.setPersistentObject(this.getPersistentObjectForCode(str));
	}

	public void resetPreviousCustomer()
	{
		// Only previousCustomer is cleared; previousCustIDforInstructions keeps its value, so the
		// same customer still does not reopen the instructions screen.
		this.previousCustomer = null;
	}

	public void actionsAfterCreatingDlg()
	{
		// Each module check has its own try, so a failure in one still lets the others set their
		// flags; these flags feed the customer-related criteria.
		try
		{
			this.hasBDE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().
							   getCode(),
							   "BDE");
		}
		catch (Exception e)
		{
			 ExceptionHandler.handle(e);
		}

		try{
			this.hasBUSINESSINTELLIGENCE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().
			                   getCode(),
			                   "BUSINESSINTELLIGENCE");
		}catch(Exception e){
			 ExceptionHandler.handle(e);
		}

		try
		{
			isAMM = CustomerCode.AMM.getCode().
					equalsIgnoreCase(ProxyAppServer.getInstance().
									 getCompanyShortName());
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}

		// Replays field settings into the dialog. The later restrictForActive call with active or
		// flag replaces the earlier one, and the garment filter pushes PWB FALSE after the field's
		// own PWB value.
		if (searchForDebtor) {
			( (JABSCustomerSearchDialog) this.dialog).restrictForSearchDebtor(
			    this.searchForDebtor);
		}
		( (JABSCustomerSearchDialog) this.dialog).restrictForPWB(this.filterForPWB);

		if (this.filterForNotDebtors) {
			( (JABSCustomerSearchDialog) this.dialog).restrictForNotDebtors(
				this.filterForNotDebtors);
		}
		( (JABSCustomerSearchDialog) this.dialog).restrictForActive(filterForActive);

	    ( (JABSCustomerSearchDialog) this.dialog).restrictForInactive(filterForInactive);

		if (this.filterForMasterAccount)
			( (JABSCustomerSearchDialog) this.dialog).restrictForMasterAccount(
					this.filterForMasterAccount);

		( (JABSCustomerSearchDialog) this.dialog).restrictForActive(filterForActive || filterForActiveFlag);

		/* filter for garment customers */
		if (this.filterForGarmentCustomers)
			( (JABSCustomerSearchDialog) this.dialog).restrictForPWB(Boolean.FALSE);

		// Pre-fill only when more than one customer was found by getPersistentObjectForRemitIdent;
		// the query runs again with the current filters rather than reusing defaultCollection.
		if (this.defaultCollection != null && defaultCollection.size() > 1)
		{

			SelectionCriteria sc = createSelectionCriteriaFromFilters(true);

			try
			{
				this.addRowsInTableModelForCondition(null, dialog.encapsulateIndexes(sc));
				Collection collection = this.dialog.getDataArray_NoRemoteDataContainer();
				// The rows are enlarged to fit the model before being set on it.
				this.tblSearchResultsModel.setDataArray(this.dialog.enlargeCollectionToFitModel(this.dialog.getRowsListDefaultModel((ArrayList) collection)));

				// When no row is selected, the first one is selected and the dialog's OK action
				// enabled; exceptions are only printed.
				if (tblSearchResults.getSelectedRow() == -1)
				{
					tblSearchResults.setRowSelectionInterval(0, 0);
					( (JABSCustomerSearchDialog) this.dialog).activeOk(true);
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns min po value, in case false returns max po.
	 *
	 * @param min boolean
	 * @return PersistentObject
	 */
	public PersistentObject getMinMaxValue(boolean min)
	{
		// use selection criteria
		SelectionCriteria sc = createSelectionCriteriaFromFilters(true);

		// Asks for one record ordered by customer number. Example: min true orders ascending and
		// returns the lowest number under the current filters, false the highest.
		sc.addCondition("justFirstRecord", 1, true,
						9);
		sc.addCondition("orderByColumnName", 1, "customernumber",
						9);
		sc.addCondition("orderType", 1, min ? "ASC" : "DESC",
						9);

		// Same active_YN rule for the not-existing flag as the other queries; any exception
		// returns null without ExceptionHandler.
		SelectionCriteria.ConditionObject co = sc.getConditionForField("active_YN");
		Collection collection = null;
		try
		{
			collection = ProxyAppServer.getInstance().getCustomerMgr().
						 getAllCustomersForSearchField(null, sc, this.searchForDebtor,
						 co != null && co.value != null && co.value.equals("Y")
						 ? false : this.searchForNotExisting, "", allowedGarmentInsurances);
		}
		catch (Exception ex)
		{
			return null;
		}

		if (collection == null || collection.size() < 1)
			return null;

		// The result becomes the shared last customer, but is not set as the held object.
		saveCust = ((Customer) collection.iterator().next()).getID();
		saveCustObj = (Customer) collection.iterator().next();

		return (Customer) collection.iterator().next();

	}

	/**
	 * The criteria come only from the current filters, for example one set through
	 * setFilterForRemitIdentification; remitIdentif itself appears only in the not-found message.
	 */
	public boolean getPersistentObjectForRemitIdent(String remitIdentif)
	{

		/* use selection criteria. */
		SelectionCriteria sc = createSelectionCriteriaFromFilters(true);

		try
		{
			// Always sends true for debtor search and false for not-existing, regardless of this
			// field's settings.
			defaultCollection = ProxyAppServer.getInstance().
							 getCustomerMgr().getAllCustomersForSearchField(null, sc, true, false, "", allowedGarmentInsurances);
		}
		// Reasons that data pool is not accessible
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}

		// A failed query leaves defaultCollection as it was, so a previous result may still be
		// tested here.
		if ( (defaultCollection == null) || (defaultCollection.size() < 1))
		{
			javax.swing.JOptionPane.
					showMessageDialog(
							this,
							res.getString("msgReference") + " " + remitIdentif +
							" " +
							res.getString(
									"msgReasonNotFoundInDataBase"), "Warning",
							javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else
		{
			// Exactly one match is set directly; several matches open the dialog, and
			// defaultCollection is cleared only after createDialog returns.
			if (defaultCollection.size() == 1)
			{
				this.setPersistentObject( (Customer) defaultCollection.get(0));
				return true;
			}
			else
			{
				dialog = createDialog();
				defaultCollection = null;
			}
		}
		return true;
	}

	public void setFilterForBU_orPBU_orI_OfCurrentUserGroup(boolean filterForBU_orPBU_orI_OfCurrentUserGroup)
	{
		this.filterForBU_orPBU_orI_OfCurrentUserGroup = filterForBU_orPBU_orI_OfCurrentUserGroup;
	}

	public boolean isFilterForBU_orPBU_orI_OfCurrentUserGroup()
	{
		return this.filterForBU_orPBU_orI_OfCurrentUserGroup;
	}  
	
	public void setFilterForBU_orPBU_OfCurrentUserGroup(boolean filterForBU_orPBU_OfCurrentUserGroup)
	{
		this.filterForBU_orPBU_OfCurrentUserGroup = filterForBU_orPBU_OfCurrentUserGroup;
	}

	public boolean isFilterForBU_orPBU_OfCurrentUserGroup()
	{
		return this.filterForBU_orPBU_OfCurrentUserGroup;
	}
	
	public boolean isFilterForBU_orIBU_OfCurrentUserGroup() {
		return filterForBU_orIBU_OfCurrentUserGroup;
	}

	public void setFilterForBU_orIBU_OfCurrentUserGroup(
			boolean filterForBU_orIBU_OfCurrentUserGroup) {
		this.filterForBU_orIBU_OfCurrentUserGroup = filterForBU_orIBU_OfCurrentUserGroup;
	}
	
	/**
	 * @return the filterForBUAndNotExistsCustomerActivities
	 */
	public boolean isFilterForBUAndNotExistsCustomerActivities() {
		return filterForBUAndNotExistsCustomerActivities;
	}

	/**
	 * @param filterForBUAndNotExistsCustomerActivities the filterForBUAndNotExistsCustomerActivities to set
	 */
	public void setFilterForBUAndNotExistsCustomerActivities(
			boolean filterForBUAndNotExistsCustomerActivities) {
		this.filterForBUAndNotExistsCustomerActivities = filterForBUAndNotExistsCustomerActivities;
	}

	public void setFilterPlant(long filterPlant_ID) {
		this.filterPlant_ID = filterPlant_ID;
	}

	public void setFilterCustActivitiesInternalProcessBU(long filterCustActivitiesInternalProcessBU_ID) {
		this.filterCustActivitiesInternalProcessBU_ID = filterCustActivitiesInternalProcessBU_ID;
	}

	public void setFilterCustActivitiesInternalProcessBU_StandAlone(long filterCustActivitiesInternalProcessBU_ID_StandAlone) {
		this.filterCustActivitiesInternalProcessBU_ID_StandAlone = filterCustActivitiesInternalProcessBU_ID_StandAlone;
	}

	public void setFilterCustActivitiesProcessingBU(long filterCustActivitiesProcessingBU_ID) {
		this.filterCustActivitiesProcessingBU_ID = filterCustActivitiesProcessingBU_ID;
	}

	public void setFilterDefaultBUOrCustActivitiesProcessingBU(long
			filterDefaultBUOrCustActivitiesProcessingBU_ID) {
		this.filterDefaultBUOrCustActivitiesProcessingBU_ID =
				filterDefaultBUOrCustActivitiesProcessingBU_ID;
	}

	public void removeFilterDefaultBUOrCustActivitiesProcessingBU() {
		this.filterDefaultBUOrCustActivitiesProcessingBU_ID
				= 0;
	}

	public void setFilterDefaultBUOrCustActivitiesProcessingBUOrInternalBU_ID(long businessUnitId) {
		this.filterDefaultBUOrCustActivitiesProcessingBUOrInternalBU_ID =
				businessUnitId;
	}

	public boolean isSupressInstructionsPopUp() {
		return this.supressInstructionsPopUp;
	}

	public void setSupressInstructionsPopUp(boolean supressInstructionsPopUp)
	{
		this.supressInstructionsPopUp = supressInstructionsPopUp;
	}

	public void setChangeBackgroundColorOnInactive(boolean changeBackgroundColorOnInactive)
	{
		this.changeBackgroundColorOnInactive = changeBackgroundColorOnInactive;
	}

	/**
	 * @return the changeBackgroundColorOnInactive
	 */
	public boolean isChangeBackgroundColorOnInactive()
	{
		return changeBackgroundColorOnInactive;
	}

	public long getOnlyAllowThisInactiveCustomer() {
		return onlyAllowThisInactiveCustomer;
	}

	public void setOnlyAllowThisInactiveCustomer(long onlyAllowThisInactiveCustomer)
	{
		this.onlyAllowThisInactiveCustomer = onlyAllowThisInactiveCustomer;
	}

	public boolean isShowInactiveBackgroungColor()
	{
		return showInactiveBackgroungColor;
	}

	private void verifyCustomerInactive(Customer customer)
	{
		// Records the ID first, so the same customer is not checked again on the next identical
		// entry.
		previousVerifiedCustomer = customer.getID();
		if(!customer.isActive())
		{
			JOptionPane.showMessageDialog(this,
			res.getString("msgCustInactive"), res.getString("msgWarning"),
			JOptionPane.WARNING_MESSAGE);
		}
		else
		{
			Date today = new Date(System.currentTimeMillis());
			// Active customers are checked on the inactive date. Example: an inactive date earlier
			// than or equal to today gives the past warning; a later date gives the future warning
			// unless it is not before the maximum date, which gives none.
			int active = ABSUtil.compareSQLDates(customer.getDateInactive(), today);
			if(active == -1 || active == 0)
			{
				JOptionPane.showMessageDialog(this,
				res.getString("msgCustomerInactivePast") + " " + ABSUtil.getDefaultDateFormat().format(customer.getDateInactive()) + " .",
				res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
			}
			else if(active == 1)
			{
				if(ABSUtil.compareSQLDates(customer.getDateInactive(), ABSUtil.getABSMaxDate()) == -1)
				{
					JOptionPane.showMessageDialog(this,
					res.getString("msgCustomerInactiveFuture") + " " + ABSUtil.getDefaultDateFormat().format(customer.getDateInactive()) + " .",
					res.getString("msgWarning") , JOptionPane.WARNING_MESSAGE);
				}
			}
		}
	}

	public boolean isFilterForExistInvoiceHeaderForBusinessUnitID()
	{
		return filterForExistInvoiceHeaderForBusinessUnitID;
	}

	public void setFilterForExistInvoiceHeaderForBusinessUnitID(boolean
			filterForExistInvoiceHeaderForBusinessUnitID)
	{
		this.filterForExistInvoiceHeaderForBusinessUnitID =
				filterForExistInvoiceHeaderForBusinessUnitID;
	}

	public boolean isFilterForGuaranteedMinimumDelivery()
	{
		return filterForGuaranteedMinimumDelivery;
	}

	public void setFilterForGuaranteedMinimumDelivery(boolean filterForGuaranteedMinimumDelivery)
	{
		this.filterForGuaranteedMinimumDelivery = filterForGuaranteedMinimumDelivery;
	}

	public void setShowInactiveWarnings(boolean showInactiveWarnings)
	{
		this.showInactiveWarnings = showInactiveWarnings;
	}

	public boolean isShowInactiveWarnings()
	{
		return showInactiveWarnings;
	}

	public void setColorInactiveIfDisabled(boolean colorInactiveIfDisabled)
	{
		this.colorInactiveIfDisabled = colorInactiveIfDisabled;
	}

	public boolean isColorInactiveIfDisabled()
	{
		return this.colorInactiveIfDisabled;
	}

	public void setFilterForCustomerRanking(long filterForCustomerRanking) {
		this.filterForCustomerRanking = filterForCustomerRanking;
	}

	public long getFilterForCustomerRanking() {
		return filterForCustomerRanking;
	}

	public void setFilterForProcessedOrDefaultBUAndPlantDepartment(boolean filterForProcessedOrDefaultBUAndPlantDepartment) {
		this.filterForProcessedOrDefaultBUAndPlantDepartment = filterForProcessedOrDefaultBUAndPlantDepartment;
	}

	public boolean isFilterForProcessedOrDefaultBUAndPlantDepartment() {
		return filterForProcessedOrDefaultBUAndPlantDepartment;
	}

	public void setFilterForCluster(long clusterID) {
		this.filterForCluster = clusterID;
	}

	public long getFilterForCluster() {
		return this.filterForCluster;
	}

	public void setFilterForRegularOrInternalCustomersOnly(boolean filterForRegularOrInternalCustomersOnly) {
		this.filterForRegularOrInternalCustomersOnly = filterForRegularOrInternalCustomersOnly;
	}

	public boolean isFilterForRegularOrInternalCustomersOnly() {
		return this.filterForRegularOrInternalCustomersOnly;
	}

	public void setFilterForActiveOnSpecificDate(Date dateForCheckIfActive)
	{
		this.dateForCheckIfActive = dateForCheckIfActive;
		// Passing null removes the filter and tells the dialog active is no longer restricted.
		if (dialog != null)
			((JABSCustomerSearchDialog) dialog).restrictForActive(dateForCheckIfActive != null);
	}

	public boolean isFilterForActiveOnSpecificDate()
	{
		return this.dateForCheckIfActive != null;
	}

	public void setFilterForActiveInsideDateRange(Date dateMinForCheckIfActive, Date dateMaxForCheckIfActive)
	{
		// Both ends must be non-null for the range filter to apply; setting one alone leaves it
		// off.
		this.dateMinForCheckIfActive = dateMinForCheckIfActive;
		this.dateMaxForCheckIfActive = dateMaxForCheckIfActive;
		if (dialog != null)
			((JABSCustomerSearchDialog) dialog).restrictForActive(dateMinForCheckIfActive != null && dateMaxForCheckIfActive != null);
	}

	public boolean isFilterForActiveInsideDateRange()
	{
		return this.dateMinForCheckIfActive != null && this.dateMaxForCheckIfActive != null;
	}

	public void setSearchForQualityGrade(boolean searchForQualityGrade)
	{
		this.searchForQualityGrade = searchForQualityGrade;
	}

	public boolean isSearchForQualityGrade()
	{
		return searchForQualityGrade;
	}

	public void setCustomerMode(int presentationMode)
	{
		customerMode = presentationMode;
	}

	public int getCustomerMode()
	{
		return customerMode;
	}

	public void setFilterForLockerMainCustomer(boolean filterForLockerMainCustomer)
	{
		this.filterForLockerMainCustomer =filterForLockerMainCustomer;
	}

	public boolean isFilterForLockerMainCustomer()
	{
		return this.filterForLockerMainCustomer;
	}

	public void setFilterCustActivitiesInternalOrProcessBU_ID(long
			filterCustActivitiesInternalOrProcessBU_ID)
	{
		this.filterCustActivitiesInternalOrProcessBU_ID =
				filterCustActivitiesInternalOrProcessBU_ID;
	}

	public long getFilterCustActivitiesInternalOrProcessBU_ID()
	{
		return this.filterCustActivitiesInternalOrProcessBU_ID;
	}

	public void setFilterBonusPaidTo(int filterBonusPaidTo) {
		this.filterBonusPaidTo = filterBonusPaidTo;
	}

	public int getFilterBonusPaidTo() {
		return this.filterBonusPaidTo;
	}

	public void setFilterForDeliveryDayID(long filterForDeliveryDayID) {
		this.filterForDeliveryDayID = filterForDeliveryDayID;
	}

	public long getFilterForDeliveryDayID() {
		return filterForDeliveryDayID;
	}

	public void setFilterForPackingDayID(long filterForPackingDayID) {
		this.filterForPackingDayID = filterForPackingDayID;
	}

	public long getFilterForPackingDayID() {
		return filterForPackingDayID;
	}

	public void setFilterForORDeliveryBU(long filterForORDeliveryBU) {
		this.filterForORDeliveryBU = filterForORDeliveryBU;
	}

	public long getFilterForORDeliveryBU() {
		return filterForORDeliveryBU;
	}

	public void setFilterForORProcessingBU(long filterForORProcessingBU) {
		this.filterForORProcessingBU = filterForORProcessingBU;
	}

	public long getFilterForORProcessingBU() {
		return filterForORProcessingBU;
	}

	public void setFilterForNationalAccount(String filterForNationalAccount) {
		this.filterForNationalAccount = filterForNationalAccount;
	}

	public String getFilterForNationalAccount() {
		return filterForNationalAccount;
	}

	public void setFilterForChain(String filterForChain) {
		this.filterForChain = filterForChain;
	}

	public String getFilterForChain() {
		return filterForChain;
	}

	public void setFilterForBelongsToMA(long filterForBelongsToMA) {
		this.filterForBelongsToMA = filterForBelongsToMA;
	}

	public long getFilterForBelongsToMA() {
		return filterForBelongsToMA;
	}

	public void setFilterForBelongsToDebtor(long filterForBelongsToDebtor) {
		this.filterForBelongsToDebtor = filterForBelongsToDebtor;
	}

	public long getFilterForBelongsToDebtor() {
		return this.filterForBelongsToDebtor;
	}

	public void setCustomerRagReason(boolean customerRagReason) {
		this.customerRagReason = customerRagReason;
	}

	public boolean isCustomerRagReason()
	{
		return this.customerRagReason;
	}


	public int getFilterForCustomerRelatedLower() {
		return this.filterForCustomerRelatedLower;

	}

	public void setFilterForCustomerRelatedLower(int filterForCustomerRelatedLower) {
		this.filterForCustomerRelatedLower = filterForCustomerRelatedLower;
	}
	
	public void removeFilterForCustomerRelated() {
		this.filterForCustomerRelated = -1;
	}
	
	public void removeFilterForCustomerRelatedLower() {
		this.filterForCustomerRelatedLower = -1;
	}

	public long getFilterForRelatedPLPCProductID() {
		return filterForRelatedPLPCProductID;
	}

	public void setFilterForRelatedPLPCProductID(long filterForRelatedPLPCProductID) {
		this.filterForRelatedPLPCProductID = filterForRelatedPLPCProductID;
	}

	public long getFilterForRelatedPLPCSizeID() {
		return filterForRelatedPLPCSizeID;
	}

	public void setFilterForRelatedPLPCSizeID(long filterForRelatedPLPCSizeID) {
		this.filterForRelatedPLPCSizeID = filterForRelatedPLPCSizeID;
	}
	
	public void removeFilterForRelatedPLPC() {
		// Resets the boolean flag and both IDs, turning off all three related conditions.
		setFilterForPLPCCustomerRelated(false);
		this.filterForRelatedPLPCProductID = -1;
		this.filterForRelatedPLPCSizeID = -1;		
	}

	public boolean isFilterForPLPCCustomerRelated() {
		return filterForPLPCCustomerRelated;
	}

	public void setFilterForPLPCCustomerRelated(boolean filterForPLPCCustomerRelated) {
		this.filterForPLPCCustomerRelated = filterForPLPCCustomerRelated;
	}

	public boolean isFilterForReferenceWeighingSoilOrClean() {
		return filterForReferenceWeighingSoilOrClean;
	}

	public void setFilterForReferenceWeighingSoilOrClean(
			boolean filterForReferenceWeighingSoilOrClean) {
		this.filterForReferenceWeighingSoilOrClean = filterForReferenceWeighingSoilOrClean;
	}

	public void setAllowedGarmentInsurances(int garmInsure1)
	{
		// Always starts a new list, so each overload replaces rather than appends. Example: (3, 7,
		// 9) calls (3, 7), which calls (3) to make [3], then adds 7 and 9 to give [3, 7, 9].
		allowedGarmentInsurances = new ArrayList<Integer>();
		allowedGarmentInsurances.add(garmInsure1);
	}

	public void setAllowedGarmentInsurances(int garmInsure1, int garmInsure2)
	{
		setAllowedGarmentInsurances(garmInsure1);
		allowedGarmentInsurances.add(garmInsure2);
	}

	public void setAllowedGarmentInsurances(int garmInsure1, int garmInsure2, int garmInsure3)
	{
		setAllowedGarmentInsurances(garmInsure1, garmInsure2);
		allowedGarmentInsurances.add(garmInsure3);
	}

	public void setAllowedGarmentInsurances(int garmInsure1, int garmInsure2, int garmInsure3, int garmInsure4)
	{
		setAllowedGarmentInsurances(garmInsure1, garmInsure2, garmInsure3);
		allowedGarmentInsurances.add(garmInsure4);
	}

	public void setAllowedGarmentInsurances(int garmInsure1, int garmInsure2, int garmInsure3, int garmInsure4, int garmInsure5)
	{
		setAllowedGarmentInsurances(garmInsure1, garmInsure2, garmInsure3, garmInsure4);
		allowedGarmentInsurances.add(garmInsure5);
	}

	public void setAllowedGarmentInsurances(int garmInsure1, int garmInsure2, int garmInsure3, int garmInsure4, int garmInsure5, int garmInsure6)
	{
		setAllowedGarmentInsurances(garmInsure1, garmInsure2, garmInsure3, garmInsure4, garmInsure5);
		allowedGarmentInsurances.add(garmInsure6);
	}

	public void setAllowedGarmentInsurances(int garmInsure1, int garmInsure2, int garmInsure3, int garmInsure4, int garmInsure5, int garmInsure6, int garmInsure7)
	{
		setAllowedGarmentInsurances(garmInsure1, garmInsure2, garmInsure3, garmInsure4, garmInsure5, garmInsure6);
		allowedGarmentInsurances.add(garmInsure7);
	}

	public void setAllowedGarmentInsurances(int garmInsure1, int garmInsure2, int garmInsure3, int garmInsure4, int garmInsure5, int garmInsure6, int garmInsure7, int garmInsure8)
	{
		setAllowedGarmentInsurances(garmInsure1, garmInsure2, garmInsure3, garmInsure4, garmInsure5, garmInsure6, garmInsure7);
		allowedGarmentInsurances.add(garmInsure8);
	}

	public ArrayList getAllowedGarmentInsurances()
	{
		// Returns the list itself, so changes by the caller affect later queries.
		return allowedGarmentInsurances;
	}	 
	  
}
