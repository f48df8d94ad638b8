/*
 * Swing panel that lists invoice headers of one status code, loaded from the billing manager and
 * filtered by status, business unit and extra criteria. Its toolbar acts on those headers: view,
 * delete or cancel, credit, print, finalize, e-mail, fax, OIOUBL export, appendix printing, route
 * assignment, show-on-web flags and database scripts. The status code given at construction sets
 * the title, the visible buttons and the row validator, while isSettlementActive switches the
 * column layout, the labels and delete versus cancel. Selection changes drive refreshButtons,
 * which queries the server and caches scripts for the run-script button. Long jobs run on daemon
 * threads behind a progress window, and credit and delete gather every confirmation first and then
 * make one server call.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.models.billing.InvoiceHeaderWithoutMissingPricesTableModel;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSPrintInvoiceButton;
import obvatia.swing.button.JABSViewButton;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.IndexValidator;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class InvoiceHeaderTableForStatus extends JABSTablePanel implements ListSelectionListener, IPrintAppendixesControl
{
	/**
	 * Extra conditions merged into every populate call through concatWithSC;
	 * setExtraSelectionCriteria replaces the whole object.
	 */
	protected SelectionCriteria extraSC = new SelectionCriteria();
	private transient ABSResourceBundle res;
	/**
	 * Status code used for the status_code filter, the title and button visibility. Like every
	 * field initializer here, the empty string is assigned only after the superclass constructor
	 * returns, and the constructor body then stores the real value.
	 */
	protected String invoiceStatus = "";
	/**
	 * Route chooser created on the first assign-to-route request and reused afterwards;
	 * actionDestroy disposes it.
	 */
	protected JABSRouteControlChooser routeControlAssignement;
	protected JABSPrintInvoiceButton btnPrintInvoice;
	protected JABSViewButton btnView;
	protected JABSButton btnCreditInvoice;
	protected JABSButton btnAssignToRoute;
	protected JABSButton btnPrintAppendixes;
	protected AbstractAction actionPrintInvoice;
	protected AbstractAction actionCancelInvoice;
	protected AbstractAction actionViewInvoice;
	protected AbstractAction actionCreditInvoice;
	protected AbstractAction actionAssignToRoute;
	protected transient PrintAppendixesAction actionPrintAppendixes;
	protected boolean reprintInvoice;
	protected boolean isSettlementActive;
	/**
	 * Invoice stored by actionsBeforeDelete and consumed by deleteRecord. deleteRecord ignores its
	 * id argument and does nothing while this is null.
	 */
	protected InvoiceHeader ihToDelete;
	/**
	 * Three states: null means the user has not been asked yet. TRUE is kept until
	 * actionsAfterDelete resets it, while a No answer is reset to null at once.
	 */
	private Boolean splittedInvoicesShouldBeDeleted; // despre faptul daca trebuiesc sterse facturile splitate sau nu
	JABSButton btnEmailInvoice;
	JABSButton btnFaxInvoice;
	protected JABSButton btnMarkAll;
	protected JABSButton btnUnMarkAll;
	protected JABSButton btnShowOnWeb;
	protected JABSButton btnClosePeriod;
	
	
	/**
	 * Selection snapshot refilled by fillSelectedInvoicesArray and read by the e-mail, fax and
	 * appendix printing paths and by reselectRows.
	 */
	ArrayList selectedInvoices;
	ArrayList invoiceAppendixes = null;
	/**
	 * Appendixes picked in the appendix window. The list is reset before the window opens and read
	 * by refreshAfterSelectingAppendixes.
	 */
	ArrayList appendixes = null;
	/**
	 * Current appendix selection window; it is replaced on each open and destroyed together with
	 * the panel.
	 */
	AvailablePrintInvoiceAppendix frame;
	/** guards the base-class delete cleanup */
	private final Object myFlag = new Object();
	/**
	 * Indent prefix for progress messages: one tab before an appendix line, two before a no-data
	 * line.
	 */
	String TAB = "\t";
	/**
	 * When true and a status is set, populate restricts rows to the current business unit.
	 */
	protected boolean filterForInvoiceBU = true;
	/**
	 * Switches loading, printing and the detail dialog to their client-invoice variants.
	 */
	protected boolean forPWBClientInvoice;
	/**
	 * When true, openDialogFromExistingRow skips its own checks, and openDialog forces mode 3 with
	 * access level 1.
	 */
	private boolean modeView = false;
	protected JABSButton btnSavePaidAmount;
	protected boolean isEDITPAIDAMOUNT;
	protected boolean isUnderuseWeekly;
	protected boolean hasWeekStatistics;
	boolean isAllowInvoicePeriodCloseDateUserGroup;
	boolean isAllowInvoicePeriodCloseDateSS;
	boolean useExportToCSV;
	boolean useExportInvoicesSMG;
	private String dlgName;
	/**
	 * Finalized headers returned by the server, written by the finalize thread. printInvoices
	 * clears it before starting that thread.
	 */
	ArrayList returnData = null;
	private boolean calledFromDashBoard;
	/**
	 * Value of the SHOWINVOICESONWEB setting; 0, which is also used when the setting is missing,
	 * hides the web-marking buttons.
	 */
	protected int isShowOnWeb;
	private boolean endOfTheMonthSystemSetting;
	/**
	 * Triggers the consolidated-invoice question in actionShowOnWeb. It is a field, so its value
	 * carries over between calls.
	 */
	private boolean existsConsolidatedInvoiceChanged = false;
	private boolean isBNL;
	private boolean isAMM;
	JABSButton btnResendOIOUBL;
	protected boolean hasInvoiceScript;
	protected boolean hasAMMCustom;
	protected JABSButton btnRunScript;
	protected RunInvoiceScriptForm runScriptForm;
	/**
	 * Scripts found by existsDatabaseScript for the selected row's customer and handed to the
	 * run-script form.
	 */
	protected List<DatabaseScript> databaseScripts;

	public InvoiceHeaderTableForStatus(JABSPresentationObject parentDataEntryForm)
	{
		this(parentDataEntryForm, 119, "1");
	}

	public InvoiceHeaderTableForStatus(JABSPresentationObject parentDataEntryForm, int currentConfig, String invoiceStatus)
	{
		// Long form with master true, no own counter, sorting on the first column, no population
		// on open and fetching one page.
		this(parentDataEntryForm, invoiceStatus, true, currentConfig, false, true, false, true);
		// Starts the split-invoice delete answer as not asked.
		splittedInvoicesShouldBeDeleted = null;
		dlgName = getFormName();
	}

	public InvoiceHeaderTableForStatus(JABSPresentationObject parentDataEntryForm, String invoiceStatus)
	{
		this(parentDataEntryForm, 119, invoiceStatus);
	}

	public InvoiceHeaderTableForStatus(JABSPresentationObject parentDataEntryForm, String invoiceStatus, boolean master, int currentConfig, boolean ownCounter,
			boolean sortOnFirstColumn, boolean populateOnOpen, boolean fetchOnePage)
	{
		// The steps below dereference res, the toolbar buttons and isSettlementActive without null
		// checks, so these must be set by the time super returns. They are set by
		// createActionsAndButtons, getButtonsToolBarSpecial and loadSystemSettingsForTableModel
		// respectively.
		super(master, currentConfig, ownCounter, sortOnFirstColumn, populateOnOpen, fetchOnePage, false);
		// Multiple intervals let print, credit, e-mail, export and delete act on several invoices
		// at once.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.invoiceStatus = invoiceStatus;
		// The title depends on isSettlementActive as well as on the status code.
		setTitle(buildTitle());
		setParentPresentationObject(parentDataEntryForm);
		setVisibleButtons();
		setEnabledAddButton(false);
		// Both the user group permission and the ENDOFTHEMONTH setting must be on for the
		// close-period button to show with status "2".
		isAllowInvoicePeriodCloseDateUserGroup = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup()
				.isAllowInvoicePeriodCloseDate();
		isAllowInvoicePeriodCloseDateSS = ProxyAppServer.getInstance().getBooleanSettingValue("ENDOFTHEMONTH");
		// Hidden at start whenever it exists, which is only in settlement mode.
		if (btnAssignToRoute != null)
		{
			btnAssignToRoute.setVisible(false);
		}
		// invoiceStatus here is the constructor parameter, not the field. A null argument
		// therefore takes the non-"2" branches in this constructor, even though setVisibleButtons
		// has set the field to "2".
		if (invoiceStatus != null && invoiceStatus.equals("2"))
		{
			// Only status "2" gets the validator that rejects legacy-converted rows.
			table.setIndexValidator(new MySettledIndexValidator());
		}
		// Every selection change goes through valueChanged to refreshButtons, which calls the
		// server.
		getTable().getSelectionModel().addListSelectionListener(this);

		// check if Fax module is loaded
		boolean hasFaxLicense = false;
		try
		{
			hasFaxLicense = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FAXMODULE");
		}
		catch (Exception ex)
		{
			// A failure while checking the module hides the fax button instead of aborting
			// construction.
			hasFaxLicense = false;
		}
		btnFaxInvoice.setVisible(hasFaxLicense);

		// OIOUBL
		boolean hasEDIFAKTOIO = false;
		try
		{
			hasEDIFAKTOIO = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EDIFAKTOIO");
		}
		catch (Exception e)
		{
			hasEDIFAKTOIO = false;
		}
		boolean hasBDE = false;
		try
		{
			hasBDE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BDE");
		}
		catch (Exception ex)
		{
			hasBDE = false;
		}
		// Not visible if BDE is active
		btnResendOIOUBL.setVisible(hasEDIFAKTOIO && !hasBDE);
		
		// With status "2" the run-script button shows only when the INVOICESCRIPT module is
		// present outside settlement mode. Any other status hides the send, web, OIOUBL and script
		// buttons, overriding the choices made above.
		if(invoiceStatus != null && invoiceStatus.equals("2"))
			btnRunScript.setVisible(hasInvoiceScript && !isSettlementActive);
		else 
		{
			btnEmailInvoice.setVisible(false);
			btnFaxInvoice.setVisible(false);
			btnMarkAll.setVisible(false);
			btnUnMarkAll.setVisible(false);
			btnShowOnWeb.setVisible(false);
			btnResendOIOUBL.setVisible(false);
			btnRunScript.setVisible(false);
		}
		
		try
		{
			// A missing setting is logged and treated as 0, which hides the web buttons further
			// down.
			isShowOnWeb = ProxyAppServer.getInstance().getIntegerSettingValue("SHOWINVOICESONWEB");
		}
		catch (Exception e)
		{
			ExceptionHandler.addToLog("Not found systemsetting: SHOWINVOICESONWEB");
			isShowOnWeb = 0;
		}
		
		try
		{
			// Compares the database code with the BNL customer code, ignoring case. isBNL later
			// blocks crediting zero-amount invoices.
			isBNL = (CustomerCode.BNL.getCode()).equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		
		isAMM = false;
		try
		{
			isAMM = (CustomerCode.AMM.getCode()).equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}

		try
		{
			// Decides in creditInvoice whether restoring the cut-off is checked against the
			// business unit's period close date; a missing setting counts as false.
			endOfTheMonthSystemSetting = ProxyAppServer.getInstance().getBooleanSettingValue("ENDOFTHEMONTH");
		}
		catch (Exception e)
		{
			ExceptionHandler.addToLog("Not found systemsetting: ENDOFTHEMONTH");
			endOfTheMonthSystemSetting = false;
		}


		if (isShowOnWeb == 0)
		{
			btnMarkAll.setVisible(false);
			btnUnMarkAll.setVisible(false);
			btnShowOnWeb.setVisible(false);
		}

		// Show-on-web starts disabled; mark or unmark all enables it, and isShowOnWebChanged reads
		// that state.
		btnShowOnWeb.setEnabled(false);
		btnMarkAll.setEnabled(false);
		btnUnMarkAll.setEnabled(false);

		setOneFaddingLabel();
		lblCounter.setText("");

		restoreLastSelectionCriteriaFromDB();
		if (invoiceStatus != null && invoiceStatus.equals("2"))
		{
			btnClosePeriod.setVisible(isAllowInvoicePeriodCloseDateUserGroup && isAllowInvoicePeriodCloseDateSS);
		}
		else
		{
			btnClosePeriod.setVisible(false);
		}
	}

	@Override
	public boolean actionDestroy(boolean poolJPO)
	{
		// If the superclass refuses, the chooser, the appendix window and the script form stay
		// open and false is returned.
		if (!super.actionDestroy(poolJPO))
		{
			return false;
		}
		if (routeControlAssignement != null)
		{
			routeControlAssignement.dispose();
			routeControlAssignement = null;
		}
		if (frame != null)
		{
			frame.actionDestroy();
			frame = null;
		}
		if (runScriptForm != null)
		{
			runScriptForm.dispose();
			runScriptForm = null;
		}
		// Saves the grid layout only after the child windows are gone.
		storeDefaultGridInfo();
		return true;
	}

	public void setInvoiceStatus(String invoiceStatus)
	{
		this.invoiceStatus = invoiceStatus;
	}

	@Override
	protected void refreshToolbar()
	{
		super.refreshToolbar();
		// Full access means access level 0. Grid-wide buttons depend on whether any row is loaded;
		// the send and OIOUBL buttons depend on the current selection.
		boolean fullAccess = getAccessLevel() == 0;
		boolean gridFilled = tableModel.getRowCount() != 0;
		if (btnDelete != null)
		{
			btnDelete.setEnabled(fullAccess && gridFilled);
		}
		if (btnView != null)
		{
			btnView.setEnabled(fullAccess && gridFilled);
		}
		if (btnCreditInvoice != null)
		{
			btnCreditInvoice.setEnabled(fullAccess && gridFilled);
		}
		if (btnAssignToRoute != null)
		{
			btnAssignToRoute.setEnabled(fullAccess && gridFilled);
		}
		if (btnPrintAppendixes != null)
		{
			btnPrintAppendixes.setEnabled(gridFilled);
		}
		if (btnPrintInvoice != null)
		{
			btnPrintInvoice.setEnabled(gridFilled);
		}
		btnEmailInvoice.setEnabled(fullAccess && table.getSelectedRowCount() >= 1);
		btnFaxInvoice.setEnabled(fullAccess && table.getSelectedRowCount() >= 1);
		if (btnSavePaidAmount != null)
		{
			btnSavePaidAmount.setEnabled(fullAccess && gridFilled);
		}
		// OIOUBL
		btnResendOIOUBL.setEnabled(fullAccess && table.getSelectedRowCount() >= 1);
		
		// Running a script needs exactly one selected row; refreshButtons narrows this further to
		// customers that have scripts.
		btnRunScript.setEnabled(fullAccess && table.getSelectedRowCount() == 1);
	}

	public void refreshButtons()
	{
		// With no rows or no valid selection, the buttons keep the state that refreshToolbar set.
		if (tableModel.getRowCount() == 0)
		{
			return;
		}
		int row = table.getSelectedRow();
		int modelRow = table.convertViewRowToModelRow(row);
		if (modelRow == -1)
		{
			return;
		}
		// The first selected row drives the view, print and credit buttons.
		InvoiceHeader invoiceHeader = (InvoiceHeader) getTableModel().getObjectAt(modelRow);
		boolean invHasCreditedLines = false;
		try
		{
			// Makes one server call per selection change. If it fails, the error is shown and the
			// credit button is set as if the invoice had no credited lines.
			invHasCreditedLines = ProxyAppServer.getInstance().getBillingMgr().hasCreditedInvoiceLines(invoiceHeader.getID(), false);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex, res.getString("msgError2"));
		}
		// Legacy-converted invoices cannot be viewed or printed from here.
		btnView.setEnabled(!invoiceHeader.isConvertedFromLegacy());
		if (btnCreditInvoice != null)
		{
			// Credit needs full access, exactly one selected row and no credited lines.
			btnCreditInvoice.setEnabled(getAccessLevel() == 0 && table.getSelectedRowCount() == 1 && !invHasCreditedLines);
		}
		btnPrintAppendixes.setEnabled(table.getSelectedRowCount() >= 1);
		btnEmailInvoice.setEnabled(getAccessLevel() == 0 && table.getSelectedRowCount() >= 1);
		btnFaxInvoice.setEnabled(getAccessLevel() == 0 && table.getSelectedRowCount() >= 1);
		btnPrintInvoice.setEnabled(!invoiceHeader.isConvertedFromLegacy());

		// OIOUBL
		boolean OIOUBLEnabled = false;
		// OIOUBL resend is enabled as soon as any selected invoice has a non-zero payable amount
		// and an EDI contact, and the loop stops at the first match. Example: rows with amounts 0
		// and 50, where the second has a contact, enable the button.
		int[] selected = table.getSelectedRows();
		for (int i = 0; i < selected.length; i++)
		{
			row = table.convertViewRowToModelRow(selected[i]);
			invoiceHeader = (InvoiceHeader) tableModel.getObjectAt(row);
			if (invoiceHeader != null && invoiceHeader.getPayThisAmount() != 0.0 && invoiceHeader.getEDIContactPerson() != null)
			{
				OIOUBLEnabled = true;
				break;
			}
		}
		btnResendOIOUBL.setEnabled(getAccessLevel() == 0 && table.getSelectedRowCount() >= 1 && OIOUBLEnabled);
		// invoiceHeader now holds the matching row or the last selected one. Because of the &&
		// order, the script lookup, and with it the refresh of databaseScripts, happens only with
		// full access and exactly one selected row, so it concerns that single row.
		btnRunScript.setEnabled(getAccessLevel() == 0 && table.getSelectedRowCount() == 1 && existsDatabaseScript(invoiceHeader));
	}

	private boolean existsDatabaseScript(InvoiceHeader invoiceHeader)
	{
		// The delivery customer ID comes from the loaded Customer first, then from the DTO
		// customer, and is -1 if neither exists.
		long delToCustomerID = invoiceHeader.getCustomer() != null ? invoiceHeader.getCustomer().getID() : (invoiceHeader.getDTOCustomer() != null ? invoiceHeader.getDTOCustomer().getID() : -1);
		try
		{
			// Stores the result in databaseScripts, which actionRunScript passes on. After a
			// failure the previous list stays, and the return value reflects that list.
			databaseScripts = ProxyAppServer.getInstance().getBillingMgr().getDatabaseScriptsForInvoice(delToCustomerID);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex, ex.getMessage());
		}
		return databaseScripts != null && databaseScripts.size() > 0;
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Every selection event, adjusting or not, runs refreshButtons and its server lookups.
		refreshButtons();
	}

	private boolean testIfIsConvertedFromLegacy()
	{
		// Returns false when there are no rows or no valid selection; otherwise reports whether
		// the first selected row was converted from legacy.
		if (tableModel.getRowCount() == 0)
		{
			return false;
		}
		int row = table.getSelectedRow();
		int modelRow = table.convertViewRowToModelRow(row);
		if (modelRow == -1)
		{
			return false;
		}
		InvoiceHeader invoiceHeader = (InvoiceHeader) getTableModel().getObjectAt(modelRow);
		if (invoiceHeader.isConvertedFromLegacy())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	protected void setVisibleButtons()
	{
		// A null status is normalized here, so the equals checks below and later populate calls
		// see "2".
		if (invoiceStatus == null)
		{
			invoiceStatus = "2"; // final
		}
		if (btnAdd != null)
		{
			// Add, modify and delete are offered only for status "1"; view is offered only for "2"
			// and "3".
			btnAdd.setVisible(invoiceStatus.equals("1"));
		}
		if (btnModify != null)
		{
			btnModify.setVisible(invoiceStatus.equals("1"));
		}
		if (btnView != null)
		{
			btnView.setVisible(invoiceStatus.equals("2") || invoiceStatus.equals("3"));
		}
		if (btnDelete != null)
		{
			btnDelete.setVisible(invoiceStatus.equals("1"));
		}
		if (btnShowColumns != null)
		{
			btnShowColumns.setVisible(true);
		}
		if (btnPrintInvoice != null)
		{
			// Print is offered for statuses "1" and "2" unless the first selected row is
			// legacy-converted. With no rows or no selection that test yields false.
			btnPrintInvoice.setVisible(!testIfIsConvertedFromLegacy() && (invoiceStatus.equals("1") || invoiceStatus.equals("2")));
			if (invoiceStatus.equals("2"))
			{
				// Status "2" and status "1" use different resource keys for the print label.
				btnPrintInvoice.setText(res.getString("btnPrintInvoice_Text"));
				reprintInvoice = false;
			}
			else if (invoiceStatus.equals("1"))
			{
				btnPrintInvoice.setText(res.getString("btnPrintInvoice_Text1"));
				reprintInvoice = true;
			}
		}
		if (btnCreditInvoice != null)
		{
			// Credit and assign-to-route start hidden for every status here.
			btnCreditInvoice.setVisible(false);
		}
		if (btnAssignToRoute != null)
		{
			btnAssignToRoute.setVisible(false);
		}
	}

	private String buildTitle()
	{
		// Maps "1", "2" and "3" to title keys, using the unsettled/settled keys in settlement mode
		// and the test/final keys otherwise. Any other status, or null, gives an empty title.
		if (invoiceStatus == null)
		{
			return "";
		}
		if (invoiceStatus.equals("1"))
		{
			return isSettlementActive ? res.getString("Unsettled_Invoices") : res.getString("Test_Invoices");
		}
		else if (invoiceStatus.equals("2"))
		{
			return isSettlementActive ? res.getString("Settled_Invoices") : res.getString("Final_Invoices");
		}
		else if (invoiceStatus.equals("3"))
		{
			return res.getString("Cancelled_Invoices");
		}
		return "";
	}

	public String getInvoiceStatus()
	{
		return invoiceStatus;
	}

	public void setCalledFromDashBoard(boolean calledFromDashBoard)
	{
		this.calledFromDashBoard = calledFromDashBoard;
	}

	public boolean isCalledFromDashBoard()
	{
		return calledFromDashBoard;
	}

	protected class ViewInvoiceAction extends AbstractAction
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				// Acts on the first selected row. An invalid selection does nothing, a
				// legacy-converted invoice gets an error message, and otherwise the dialog opens
				// in mode 3.
				int row = table.getSelectedRow();
				int modelRow = table.convertViewRowToModelRow(row);
				if (modelRow == -1)
					return;
				InvoiceHeader invoiceHeader = (InvoiceHeader) getTableModel().getObjectAt(modelRow);
				if (invoiceHeader.isConvertedFromLegacy())
				{
					JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgConverted"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				openDialogFromExistingRow(3);
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
			}
		}
	}

	@Override
	protected void openDialogFromExistingRow(int mode) throws Exception
	{
		// In view mode the base implementation opens mode 3 whatever mode was asked for, skipping
		// the checks below.
		if (modeView)
		{
			super.openDialogFromExistingRow(3);
		}
		else
		{
			int row = table.getSelectedRow();
			// Needs a selected row and a non-empty model; otherwise a warning is shown.
			if (row >= 0 && tableModel.getRowCount() > 0)
			{
				// Stops any cell edit first. If that changed the selection, the remembered row is
				// selected again so the dialog opens on it.
				cancelEditing();
				if (table.getSelectedRow() != row)
				{
					table.setRowSelectionInterval(row, row);
				}
				if (mode == 2)
				{
					int modelRow = table.convertViewRowToModelRow(row);
					if (modelRow == -1)
						return;
					InvoiceHeader invoiceHeader = (InvoiceHeader) getTableModel().getObjectAt(modelRow);
					// For mode 2, a header whose route control or DTO route control has pocket PC
					// status 1 is refused with a warning.
					if ((invoiceHeader.getRouteControl() != null && invoiceHeader.getRouteControl().getPocketPCStatus() == 1)
							|| (invoiceHeader.getDTORouteControl() != null && invoiceHeader.getDTORouteControl().getPocketPCStatus() == 1))
					{
						JOptionPane.showMessageDialog(this, res.getString("msgInvoiceExported_NoModify"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
						return;
					}
				}
				openDialog(mode);
			}
			else
			{
				JOptionPane.showMessageDialog(this, res.getString("msgThere_is_no_row"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	protected void printInvoices()
	{
		int[] selected = table.getSelectedRows();
		// With nothing selected, a warning is shown and nothing is printed.
		if (selected.length == 0)
		{
			JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgThere_is_no_row"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// language of the selected customer first, then the form language, then the plant language
		Language language = null;
		try
		{
			// For companies other than SMG, the customer panels of the parent form use the
			// selected customer's language. The parent must be a JMaintainInvoices; otherwise the
			// cast throws into the catch below, which aborts printing.
			if (!CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName()))
			{
				boolean customerPanel = getClass().isInstance(
						((JMaintainInvoices) getParentPresentationObject()).customerSettledTable)
						|| getClass().isInstance(((JMaintainInvoices) getParentPresentationObject()).customerUnsettledTable);
				Customer cust = ((JMaintainInvoices) getParentPresentationObject()).srfCustomer.getSelectedCustomer();
				if (customerPanel && cust != null)
				{
					language = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(cust.getID());
				}
				else if (ABSSettings.getCurrentLanguage().isTranslateDescription())
				{
					language = ABSSettings.getCurrentLanguage();
				}
			}
			// Falls back to the plant language, reloaded in full by its ID.
			if (language == null)
			{
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			}
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			return;
		}
		
		// Selected invoices are sorted into one finalize list and four print buckets, each printed
		// with its own mode: consolidated 0, direct in settlement mode 2, direct otherwise 1, all
		// others 3.
		ArrayList consolidatedInvoices = new ArrayList();
		ArrayList directInvoicesUS = new ArrayList();
		ArrayList directInvoicesEU = new ArrayList();
		ArrayList notDirectInvoices = new ArrayList();
		ArrayList finalizedInvoices = new ArrayList();
		boolean includeExternalInvoices = false;
		boolean bFinalizeInvoices = false;
		boolean bShowMsg = false;

		for (int i = 0; i < selected.length; i++)
		{
			int row = table.convertViewRowToModelRow(selected[i]);
			InvoiceHeader invoiceHeader = (InvoiceHeader) tableModel.getObjectAt(row);
			long statusID = -1;
			Customer cust = new Customer();
			CustomerBillingInfo custBI = new CustomerBillingInfo();
			try
			{
				// An invoice is offered finalization only if its status ID equals the ID of type
				// IN, code 1.
				statusID = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("IN", "1", Locale.getDefault());
				// Billing info comes from the loaded customer's debtor when the header has no
				// debtor, and from the header's debtor otherwise. A negative ID triggers a reload
				// by the debtor's ID.
				if (invoiceHeader.getDebtor() == null)
				{
					cust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(invoiceHeader.getDTOCustomer().getID());
					custBI = (CustomerBillingInfo) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(cust.getDebtor().getID(), CustomerBillingInfo.class);
				}
				else
				{
					custBI = invoiceHeader.getDebtor().getCustomerBillingInfo();
				}
				if (custBI != null && custBI.getID() < 0)
				{
					custBI = (CustomerBillingInfo) ProxyAppServer.getInstance().getCustomerMgr()
							.genericLoad(invoiceHeader.getDebtor().getID(), CustomerBillingInfo.class);

				}
			}
			catch (Exception ex)
			{
				ExceptionHandler.handle(ex);
			}
			// For SMG, each invoice gets the language of its billing customer. The shared language
			// variable therefore ends up holding the language of the last such invoice, and that
			// value is passed to the batch prints below.
			if (CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName()))
			{
				try
				{
					if (custBI != null && custBI.getID() > 0)
					{
						language = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(custBI.getID());
						invoiceHeader.setPrintingLanguage(language);
						invoiceHeader.setCustomer(cust);
					}
				}
				catch (Exception ex)
				{
					ExceptionHandler.handle(ex);
				}
			}

			// The finalize question is asked at most once per call, at the first row that
			// qualifies, and its answer covers every later row. Users with access level 1 are
			// never asked.
			if (!bShowMsg)
			{
				if (!isSettlementActive)
				{
					// A row qualifies outside settlement mode when it is type 2, or has a negative
					// amount with no parent and non-consolidated billing, is in status IN 1, and
					// is not added to a consolidated invoice.
					if (invoiceHeader.getInvoiceType() == 2 || (invoiceHeader.getPayThisAmount() < 0 && invoiceHeader.getParentInvoiceHeaderID() <= 0 && !custBI
							.isConsolidatedInvoice()))
					{
						if (invoiceHeader.getStatus().getID() == statusID)
						{
							if (!custBI.isConsolidatedInvoice() || (custBI.isConsolidatedInvoice() && !invoiceHeader.isAddtoConsolidatedInv()))
							{
								if (getAccessLevel() != 1)
								{
									bShowMsg = true;
									// With the EXPORTINVOICESSMG module, a modal dialog replaces
									// the yes/no question. Mode 1 finalizes including external
									// invoices, mode 2 finalizes without them, and mode 0 skips
									// finalization.
									if (useExportInvoicesSMG)
									{
										// show dialog to ask if external invoices should be included or not
										PrintInvoiceDialog dialog = new PrintInvoiceDialog(getParentFrame());
										if (dialog.getFinalizeMode() > 0)
										{
											bFinalizeInvoices = true;
											includeExternalInvoices = dialog.getFinalizeMode() == 1 ? true : false;
										}
									}
									// Invoice should be finalized before printing?
									else if (0 == JOptionPane.showConfirmDialog(getParentFrame(), res.getString("msgFinalizeBeforePrint"),
											res.getString("msgWarning"), JOptionPane.YES_NO_OPTION))
									{
										bFinalizeInvoices = true;
									}
								}
							}
						}
					}
				}
			}
			// Rows marked for finalization skip the print buckets here; the finalize thread prints
			// them once the server has finalized them.
			if (bFinalizeInvoices
					&& (invoiceHeader.getInvoiceType() == 2 || (invoiceHeader.getPayThisAmount() < 0 && invoiceHeader.getParentInvoiceHeaderID() <= 0))
					&& invoiceHeader.getStatus().getID() == statusID && !isSettlementActive
					&& (!custBI.isConsolidatedInvoice() || (custBI.isConsolidatedInvoice() && !invoiceHeader.isAddtoConsolidatedInv()))) // only other than addToSapInvoice
			{
				try
				{
					finalizedInvoices.add(invoiceHeader);
				}
				catch (Exception e1)
				{
					ExceptionHandler.handle(e1);
				}
			}
			else
			{
				// A header whose ID equals its parent ID, with a parent ID other than -999, is
				// treated as the consolidated invoice itself.
				if (invoiceHeader.getParentInvoiceHeaderID() != -999 && invoiceHeader.getID() == invoiceHeader.getParentInvoiceHeaderID())
				// create batch for consolidated invoice
				{
					consolidatedInvoices.add(invoiceHeader);
				}
				else
				{
					// Example: in settlement mode, frequency number 0 or 200 goes to the US direct
					// list. Outside settlement mode, only 0 goes to the EU direct list. Everything
					// else is not direct.
					boolean printDirect = isSettlementActive
							&& (invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber() == 0 || invoiceHeader.getInvoiceFrequency()
									.getInvoiceFrequencyNumber() == 200);
					if (printDirect)
					{
						directInvoicesUS.add(invoiceHeader);
					}
					else
					{
						if (!isSettlementActive && invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber() == 0)
						{
							directInvoicesEU.add(invoiceHeader);
						}
						else
						{
							notDirectInvoices.add(invoiceHeader);
						}
					}
				}
			}
		}

		// Cleared so that any later value comes from the thread started below.
		returnData = null;
		if (finalizedInvoices.size() > 0)
		{
			try
			{
				// Only IDs are sent to the thread, and the batch printing below does not wait for
				// it.
				ArrayList finalizedInvoicesID = new ArrayList();
				for (int k = 0; k < finalizedInvoices.size(); k++)
				{
					InvoiceHeader ih = (InvoiceHeader) finalizedInvoices.get(k);
					finalizedInvoicesID.add(ih.getID());
				}
				// finalizing and printing run in a separate thread
				new MyThread(finalizedInvoicesID, getFormName(), language, includeExternalInvoices).start();
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
				return;
			}
		}
		// One report engine is shared by all four batches, and each batch's print date is updated
		// after it prints. An exception stops the remaining batches.
		ReportEngineNew ren = new ReportEngineNew(null);
		try
		{
			if (consolidatedInvoices.size() >= 1)
			{
				new PrintInvoiceReportNew(getFormName(), 1)
						.printInvoice(ren, 0, consolidatedInvoices, language, getParentFrame(), true);
				// send to printer the finalized consolodated invoices and update print date
				ProxyAppServer.getInstance().getBillingMgr().updatePrintDate(consolidatedInvoices, false);
			}
			if (directInvoicesUS.size() >= 1)
			{
				new PrintInvoiceReportNew(getFormName(), 1)
						.printInvoice(ren, 2, directInvoicesUS, language, getParentFrame(), true);
				// send to printer the finalized direct US invoices and update print date
				ProxyAppServer.getInstance().getBillingMgr().updatePrintDate(directInvoicesUS, false);
			}
			if (directInvoicesEU.size() >= 1)
			{
				new PrintInvoiceReportNew(getFormName(), 1)
						.printInvoice(ren, 1, directInvoicesEU, language, getParentFrame(), true);
				// send to printer the finalized direct EU invoices and update print date
				ProxyAppServer.getInstance().getBillingMgr().updatePrintDate(directInvoicesEU, false);
			}
			if (notDirectInvoices.size() >= 1)
			{
				new PrintInvoiceReportNew(getFormName(), 1)
						.printInvoice(ren, 3, notDirectInvoices, language, getParentFrame(), true);
				// send to printer the finalized not direct invoices and update print date
				ProxyAppServer.getInstance().getBillingMgr().updatePrintDate(notDirectInvoices, false);
			}
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
	}

	protected void printClientInvoices()
	{
		int[] selected = table.getSelectedRows();
		if (selected.length == 0)
		{
			JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgThere_is_no_row"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		String path = "";
		Language language = null;
		try
		{
			path = ProxyAppServer.getInstance().getStringSettingValue("REPORT_PATH");
			// Uses the form language when it translates descriptions, otherwise the plant language
			// reloaded by ID; a failure aborts printing.
			if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			{
				language = ABSSettings.getCurrentLanguage();
			}
			else
			{
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			}
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			return;
		}
		ArrayList notDirectInvoices = new ArrayList();
		ArrayList finalizedInvoices = new ArrayList();
		boolean bFinalizeInvoices = false;
		boolean bShowMsg = false;
		ReportEngineNew ren = null;
		// A fresh report engine is made for every row; the one from the last row is used for both
		// print calls after the loop.
		for (int i = 0; i < selected.length; i++)
		{
			ren = new ReportEngineNew(null);
			int row = table.convertViewRowToModelRow(selected[i]);
			InvoiceHeader invoiceHeader = (InvoiceHeader) tableModel.getObjectAt(row);
			long statusID = -1;
			try
			{
				statusID = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("IN", "1", Locale.getDefault());
			}
			catch (Exception ex)
			{
				ExceptionHandler.handle(ex);
			}
			// As in printInvoices, the question is asked once. Here it covers only type 2 invoices
			// in status IN 1 that are not added to a consolidated invoice, outside settlement
			// mode, for access levels other than 1.
			if (!bShowMsg)
			{
				if (!isSettlementActive)
				{
					if (invoiceHeader.getInvoiceType() == 2)
					{
						if (invoiceHeader.getStatus().getID() == statusID)
						{
							if (!invoiceHeader.isAddtoConsolidatedInv())
							{
								if (getAccessLevel() != 1)
								{
									bShowMsg = true;
									if (0 == JOptionPane.showConfirmDialog(getParentFrame(), res.getString("msgFinalizeBeforePrint"), res.getString("msgWarning"),
											JOptionPane.YES_NO_OPTION))
									{
										bFinalizeInvoices = true;
									}
								}
							}
						}
					}
				}
			}
			// Finalization runs synchronously here, one invoice at a time on the calling thread.
			// If it fails, the error is handled and that invoice ends up in neither print list.
			if (bFinalizeInvoices && invoiceHeader.getInvoiceType() == 2 && invoiceHeader.getStatus().getID() == statusID
					&& !invoiceHeader.isAddtoConsolidatedInv()) // only other than addToSapInvoice
			{
				try
				{
					// Before finalizing, the invoice business unit is taken from the DTO unit when
					// that unit has a positive ID.
					if (invoiceHeader.getDTOInvBU() != null && invoiceHeader.getDTOInvBU().getID() > 0)
					{
						invoiceHeader.setInvoiceBusinessUnit(new BusinessUnit(invoiceHeader.getDTOInvBU().getID()));
					}
					ProxyAppServer.getInstance().getBillingMgr().finalizeInvoice(invoiceHeader);
					finalizedInvoices.add(invoiceHeader);
				}
				catch (Exception e1)
				{
					ExceptionHandler.handle(e1);
				}
			}
			else
			{
				notDirectInvoices.add(invoiceHeader);
			}
		}

		try
		{
			// Unfinalized rows print first with mode 3, then the finalized ones. Only the second
			// print-date update passes the EXPORTINVOICESSMG flag.
			if (notDirectInvoices.size() >= 1)
			{
				new PrintInvoiceReportNew(getFormName(), 1).printInvoice(ren, 3, notDirectInvoices, language, getParentFrame());
				ProxyAppServer.getInstance().getBillingMgr().updatePrintDate(notDirectInvoices, false);
			}
			Iterator itFinInv = finalizedInvoices.iterator();
			notDirectInvoices.clear();
			while (itFinInv.hasNext())
			{
				InvoiceHeader invoiceHeader = (InvoiceHeader) itFinInv.next();
				notDirectInvoices.add(invoiceHeader);
			}
			if (notDirectInvoices.size() >= 1)
			{
				new PrintInvoiceReportNew(getFormName(), 1).printInvoice(ren, 3, notDirectInvoices, language, getParentFrame());
				// send to printer the finalized notdirect EU invoices and update print date
				ProxyAppServer.getInstance().getBillingMgr().updatePrintDate(notDirectInvoices, useExportInvoicesSMG);
			}
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
	}

	protected class PrintInvoiceAction extends AbstractAction
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Client-invoice panels use the synchronous printing path.
			if (forPWBClientInvoice)
			{
				printClientInvoices();
			}
			else
			{
				printInvoices();
			}
		}
	}

	protected class CreditInvoiceAction extends AbstractAction
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

		@Override
		public void actionPerformed(ActionEvent e)
		{
			creditInvoice();
		}
	}

	protected class AssignToRouteAction extends AbstractAction
	{
		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

		@Override
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				// At least one row must be selected before the route chooser opens.
				int[] selected = table.getSelectedRows();
				if (selected.length == 0)
				{
					JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgThere_is_no_row"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
					return;
				}
				openAssignToRouteDialog();
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_assign_to"));
			}
		}
	}

	protected int getRowSelected()
	{
		// Shows a warning but still returns -1 when nothing valid is selected, so callers must
		// check for -1.
		int viewRow = table.getSelectedRow();
		int row = table.convertViewRowToModelRow(viewRow);
		if (row == -1)
		{
			JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgNo_invoice_selected_"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
		}
		return row;
	}

	@Override
	public String getDeleteErrorMessage()
	{
		// Settlement mode cancels instead of deleting, so the confirmation text differs;
		// deleteRecord follows the same switch.
		if (isSettlementActive)
		{
			return res.getString("msgAre_you_sure_you_want1");
		}
		else
		{
			return res.getString("msgAre_you_sure_you_want2");
		}
	}

	@Override
	protected void createActionsAndButtons()
	{
		// The bundle is loaded right after the base buttons exist and before any label below.
		// Every other method that reads res relies on this having run.
		super.createActionsAndButtons();
		res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
		if (btnDelete != null)
		{
			// In settlement mode the delete button is labelled as cancel, matching deleteRecord's
			// call to cancelInvoiceHeader.
			btnDelete.setText(isSettlementActive ? res.getString("btnCancel_Text") : res.getString("btnDelete_Text"));
			btnDelete.setToolTipText(isSettlementActive ? res.getString("btnCancel_ToolTipText") : res.getString("btnDelete_Text") + " (DEL)");
		}
		btnPrint.setText(res.getString("btnPrint_Text"));
		btnPrintInvoice = new JABSPrintInvoiceButton(true);
		btnPrintInvoice.setToolTipText(res.getString("btnPrintInvoice_ToolTipText") + " (F8)");
		actionPrintInvoice = new PrintInvoiceAction();
		// F8 triggers printing and F2 viewing through the linked key strokes.
		linkActionToButton(actionPrintInvoice, btnPrintInvoice, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true));
		btnView = new JABSViewButton(true);
		actionViewInvoice = new ViewInvoiceAction();
		linkActionToButton(actionViewInvoice, btnView, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true));

		// Created for every status; setVisibleButtons hides it, and refreshButtons governs whether
		// it is enabled.
		btnCreditInvoice = new JABSButton(true);
		btnCreditInvoice.setText(res.getString("btnCreditInvoice_Text"));
		btnCreditInvoice.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Delete.gif"));
		actionCreditInvoice = new CreditInvoiceAction();
		btnCreditInvoice.addActionListener(actionCreditInvoice);

		// The assign-to-route button exists only if isSettlementActive is already true here, which
		// is why other methods null-check it.
		if (isSettlementActive)
		{
			btnAssignToRoute = new JABSButton(true);
			btnAssignToRoute.setText(res.getString("btnAssignToRoute_Text"));
			btnAssignToRoute.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/next.gif"));
			actionAssignToRoute = new AssignToRouteAction();
			btnAssignToRoute.addActionListener(actionAssignToRoute);
		}

		btnPrintAppendixes = new JABSButton(true);
		btnPrintAppendixes.setText(res.getString("btnPrintAppendixes"));
		btnPrintAppendixes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/invoiceapendix.gif"));
		actionPrintAppendixes = new PrintAppendixesAction();
		btnPrintAppendixes.addActionListener(actionPrintAppendixes);
	}

	@Override
	protected ArrayList<JABSButton> getButtonsToolBarSpecial()
	{
		// Returns the extra buttons in the order they are added, creating most of them here. It
		// reads res, so createActionsAndButtons must have run first.
		ArrayList<JABSButton> tbList = new ArrayList<JABSButton>();
		tbList.add(btnView);
		tbList.add(btnCreditInvoice);
		tbList.add(btnPrintInvoice);
		if (isSettlementActive && btnAssignToRoute != null)
		{
			tbList.add(btnAssignToRoute);
		}
		btnEmailInvoice = new JABSButton(true);
		btnEmailInvoice.setText(res.getString("btnEmailInvoice"));
		btnEmailInvoice.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/emailinvoice.gif"));
		btnEmailInvoice.addActionListener(e -> actionEmailInvoice());

		btnFaxInvoice = new JABSButton(true);
		btnFaxInvoice.setText(res.getString("btnFaxInvoice"));
		btnFaxInvoice.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/faxinvoice.gif"));
		btnFaxInvoice.addActionListener(ev -> actionFaxInvoice());

		btnMarkAll = new JABSButton(true);
		btnMarkAll.setText(res.getString("btnMark_all"));
		btnMarkAll.setToolTipText(res.getString("btnMark_all") + " (Ctrl+A)");
		btnMarkAll.setTABTraverseable(false);
		btnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));
		AbstractAction markAllAction = new AbstractAction("markall")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionMarkAll();
			}
		};

		// Ctrl+A and Ctrl+U are bound in the focused-window input maps, so they work anywhere
		// inside the window in addition to clicks.
		btnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK, true), "markall");
		btnMarkAll.getActionMap().put(markAllAction.getValue(AbstractAction.NAME), markAllAction);
		btnMarkAll.addActionListener(e -> actionMarkAll());

		btnUnMarkAll = new JABSButton(true);
		btnUnMarkAll.setText(res.getString("btnUnmark_all"));
		btnUnMarkAll.setToolTipText(res.getString("btnUnmark_all") + " (Ctrl+U)");
		btnUnMarkAll.setTABTraverseable(false);
		btnUnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));
		AbstractAction unmarkAllAction = new AbstractAction("unmarkall")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionUnmarkAll();
			}
		};
		btnUnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK, true), "unmarkall");
		btnUnMarkAll.getActionMap().put(unmarkAllAction.getValue(AbstractAction.NAME), unmarkAllAction);
		btnUnMarkAll.addActionListener(e -> actionUnmarkAll());

		btnShowOnWeb = new JABSButton(true);
		btnShowOnWeb.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/country4.gif"));
		btnShowOnWeb.setEnabled(false);
		btnShowOnWeb.setText(res.getString("btnShowOnWeb"));
		btnShowOnWeb.setToolTipText(res.getString("btnShowOnWeb"));
		btnShowOnWeb.setTABTraverseable(false);
		btnShowOnWeb.addActionListener(e -> actionShowOnWeb());


		// Opens the period-close window; the constructor decides whether the button is visible.
		btnClosePeriod = new JABSButton(true);
		btnClosePeriod.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Export.gif"));
		btnClosePeriod.setEnabled(true);
		btnClosePeriod.setText(res.getString("btnClosePeriod"));
		btnClosePeriod.setToolTipText(res.getString("btnClosePeriod"));
		btnClosePeriod.setTABTraverseable(false);
		btnClosePeriod.addActionListener(e -> actionClosePeriod());

		// OIOUBL
		btnResendOIOUBL = new JABSButton(true);
		btnResendOIOUBL.setText(res.getString("btnResendOIOUBL"));
		btnResendOIOUBL.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Export.gif"));
		btnResendOIOUBL.addActionListener(e -> actionResendOIOUBL());
		
		//run script
		btnRunScript = new JABSButton(true);
		btnRunScript.setText(res.getString("btnRunScript"));
		btnRunScript.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveStop.gif"));
		btnRunScript.addActionListener(e -> actionRunScript());

		tbList.add(btnPrintAppendixes);
		tbList.add(btnEmailInvoice);
		tbList.add(btnFaxInvoice);
		tbList.add(btnResendOIOUBL);
		tbList.add(btnMarkAll);
		tbList.add(btnUnMarkAll);
		tbList.add(btnShowOnWeb);
		tbList.add(btnClosePeriod);
		tbList.add(btnRunScript);
		return tbList;
	}

	public void actionMarkAll()
	{
		// Marks every loaded row, not only the selected ones: show-on-web 0, db flag 'U', current
		// user and time. Nothing is saved until actionShowOnWeb runs.
		for (int i = 0; i < tableModel.getRowCount(); i++)
		{
			((InvoiceHeader) tableModel.getObjectAt(i)).setShowOnWeb(0);
			((InvoiceHeader) tableModel.getObjectAt(i)).setDbFlag('U');
			((InvoiceHeader) tableModel.getObjectAt(i)).setShowOnWebSystemUserId(ProxyAppServer.getInstance().getCurrentSysUserID());
			((InvoiceHeader) tableModel.getObjectAt(i)).setShowOnWebTimestamp(new Timestamp(System.currentTimeMillis()));
		}
		// The enabled button doubles as an unsaved-changes marker read by isShowOnWebChanged.
		btnShowOnWeb.setEnabled(true);
		table.revalidate();
	}

	public void actionUnmarkAll()
	{
		// Same steps as actionMarkAll, but sets show-on-web to 1.
		for (int i = 0; i < tableModel.getRowCount(); i++)
		{
			((InvoiceHeader) tableModel.getObjectAt(i)).setShowOnWeb(1);
			((InvoiceHeader) tableModel.getObjectAt(i)).setDbFlag('U');
			((InvoiceHeader) tableModel.getObjectAt(i)).setShowOnWebSystemUserId(ProxyAppServer.getInstance().getCurrentSysUserID());
			((InvoiceHeader) tableModel.getObjectAt(i)).setShowOnWebTimestamp(new Timestamp(System.currentTimeMillis()));
		}
		btnShowOnWeb.setEnabled(true);
		table.revalidate();
	}

	public void actionShowOnWeb()
	{
		// r holds the answer to the consolidated question; -1 means it has not been asked yet in
		// this call.
		int r = -1;
		ArrayList<InvoiceHeader> invoiceHeaders = new ArrayList<InvoiceHeader>();
		for (int i = 0; i < tableModel.getRowCount(); i++)
		{
			InvoiceHeader invHeader = (InvoiceHeader) tableModel.getObjectAt(i);
			// Only rows carrying the 'U' flag are sent; this flag is shared with other edits such
			// as the paid amount.
			if (invHeader.getDbFlag() == 'U')
			{
				if (invHeader.getParentInvoiceHeaderID() != -999) // is a consolidated invoice
				{
					// The question comes up for the first consolidated row whose show-on-web is 0,
					// before any answer exists.
					if (invHeader.getShowOnWeb() == 0 && r == -1) // message is displayed once
					{
						existsConsolidatedInvoiceChanged = true;
					}
					if (existsConsolidatedInvoiceChanged)
					{
						r = JOptionPane.showConfirmDialog(null, res.getString("questionChangeConsolidatedShowOnWeb"), res.getString("msgWarning"),
								JOptionPane.YES_NO_CANCEL_OPTION);
	
						// Cancel returns before anything is sent. Yes and No both clear the
						// pending flag, so later rows are not asked again.
						if (r != JOptionPane.YES_OPTION)
						{
							existsConsolidatedInvoiceChanged = true;
							if (r == JOptionPane.CANCEL_OPTION)
							{
								return;
							}
							if (r == JOptionPane.NO_OPTION)
							{
								existsConsolidatedInvoiceChanged = false;
							}
						}
						else
						{
							existsConsolidatedInvoiceChanged = false;
						}
					}
	
					// No keeps the change on the consolidated header only. Otherwise, including
					// when no question was asked, its children are loaded and given the same
					// value, user and time. Example: a consolidated row with value 1 never raises
					// the question, r stays -1, and its children are updated too.
					if (r == JOptionPane.NO_OPTION)
					{
						invoiceHeaders.add(invHeader);
						invHeader.setDbFlag(' ');
						continue;
					}
					else
					{
						try
						{
							ArrayList<InvoiceHeader> invoiceChildren = ProxyAppServer.getInstance().getBillingMgr().getChildrenForConsolidatedInvoices(invHeader.getID());
							if (invoiceChildren != null && invoiceChildren.size() > 0)
							{
								for (InvoiceHeader ihc : invoiceChildren)
								{
									ihc.setShowOnWeb(invHeader.getShowOnWeb());
									ihc.setShowOnWebSystemUserId(invHeader.getShowOnWebSystemUserId());
									ihc.setShowOnWebTimestamp(invHeader.getShowOnWebTimestamp());
									invoiceHeaders.add(ihc);
								}
							}
						}
						catch (Exception e)
						{
							ExceptionHandler.handle(e);
						}
					}
				}
				invoiceHeaders.add(invHeader);
				// Clearing the flag marks the row as handled.
				invHeader.setDbFlag(' ');
			}
		}
		try
		{
			if (invoiceHeaders.size() > 0)
			{
				// All collected headers, children included, go to the server in one update.
				ProxyAppServer.getInstance().getBillingMgr().updateInvoiceHeadersForShowOnWeb(invoiceHeaders);
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		btnShowOnWeb.setEnabled(false);
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		// Loads client or normal invoice headers with the same criteria and the same invoiceDate
		// ordering arguments.
		if (!forPWBClientInvoice)
		{
			return ProxyAppServer.getInstance().getBillingMgr().getAllInvoiceHeaders(conditions, "invoiceDate", Boolean.valueOf(true),
					2);

		}
		else
		{
			return ProxyAppServer.getInstance().getBillingMgr().getAllClientInvoiceHeaders(conditions, "invoiceDate", Boolean.valueOf(true),
					2);
		}
	}

	@Override
	public void deleteRecord(long id) throws Exception 
	{
		if (ihToDelete == null)
		{
			return;
		}
		// Works on the header chosen in actionsBeforeDelete, not on the id argument; in settlement
		// mode it is cancelled instead of deleted.
		if (isSettlementActive)
		{
			ProxyAppServer.getInstance().getBillingMgr().cancelInvoiceHeader(ihToDelete);
		}
		else
		{
			ProxyAppServer.getInstance().getBillingMgr().deleteInvoiceHeader(ihToDelete);
		}
	}

	private void creditRecord(ArrayList invoices) throws Exception
	{
		// All selected invoices go to the server in one manual credit call.
		ProxyAppServer.getInstance().getBillingMgr().addManualCreditInvoiceHeader(invoices, false, null);
	}

	private void openAssignToRouteDialog() throws Exception
	{
		// The first request creates the chooser; later requests refresh its data and show it
		// again.
		if (routeControlAssignement == null)
		{
			routeControlAssignement = new JABSRouteControlChooser(this, btnAssignToRoute);
		}
		else
		{
			routeControlAssignement.populate();
			routeControlAssignement.setVisible(true);
		}
	}

	public void assignToRoute(RouteControl newRouteControl) throws Exception
	{
		int[] selected = table.getSelectedRows();
		if (selected.length == 0)
		{
			JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgThere_is_no_row"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// A local list, separate from the selectedInvoices field.
		ArrayList selectedInvoices = new ArrayList();
		for (int i = 0; i < selected.length; i++)
		{
			int row = table.convertViewRowToModelRow(selected[i]);
			InvoiceHeader invoiceHeader = (InvoiceHeader) tableModel.getObjectAt(row);
			selectedInvoices.add(invoiceHeader);
		}
		// A non-null result is shown in an error dialog with its first element, or with
		// msgInvAssigned when that element is null.
		ArrayList giveMsg = ProxyAppServer.getInstance().getBillingMgr().updateInvoiceHeaderRouteControl(selectedInvoices, newRouteControl, true);
		if (giveMsg != null)
		{
			JOptionPane.showMessageDialog(this, (giveMsg.get(0) != null ? giveMsg.get(0) : res.getString("msgInvAssigned")), res.getString("msgMessage"),
					JOptionPane.ERROR_MESSAGE);
		}

		// Reloads from the stored criteria so the new route assignments show.
		populate(getSelectionCriteriaFromDB());
	}

	public void setExtraSelectionCriteria(SelectionCriteria extraSC)
	{
		this.extraSC = extraSC;
	}

	@Override
	public void actionsAfterShowColumns()
	{
		// Reloads with the current criteria only if data was loaded before, so a column change
		// never forces a first load.
		if (hasBeenPopulated())
		{
			populate(getCurrentSelectionCriteria());
		}
	}

	@Override
	public void populate(SelectionCriteria sc)
	{
		// Null criteria become empty ones before extraSC is merged in.
		if (sc == null)
		{
			sc = new SelectionCriteria();
		}
		sc = sc.concatWithSC(extraSC);
		// An empty status adds neither status nor business-unit filters. invoiceStatus must not be
		// null here.
		if (!invoiceStatus.equals(""))
		{
			// Filters on the status code and on type IN, plus the current business unit's ID when
			// filterForInvoiceBU is true.
			sc.addCondition("status_code", 1, invoiceStatus, 9);
			sc.addCondition("status_type", 1, "IN", 9);
			if (filterForInvoiceBU)
			{
				sc.addCondition("invoiceBusinessUnit", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);
			} 
		}
		super.populate(sc);

	}

	@Override
	protected boolean actionsBeforeDeleteMultiple()
	{
		int[] selected = table.getSelectedRows();
		int consolidatedInvoicesSelectedToDelete = 0;
		ArrayList<Long> invoiceHeaderIDs = new ArrayList<Long>();
		// Counts the consolidated-related rows in the selection, to choose between a singular and
		// a plural warning.
		for (int i = 0; i < selected.length; i++)
		{
			InvoiceHeader ih = (InvoiceHeader) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			invoiceHeaderIDs.add(ih.getID());
			// A row counts if it is added to a consolidated invoice with a parent other than -1
			// and frequency 200. It also counts if its frequency is known and not 200 and its
			// debtor, loaded or DTO, has consolidated billing. && binds tighter than ||.
			if ((ih.isAddtoConsolidatedInv() && ih.getParentInvoiceHeaderID() != -1 && ih.getInvoiceFrequency().getInvoiceFrequencyNumber() == 200)
					|| ih.getInvoiceFrequency() != null && ih.getInvoiceFrequency().getInvoiceFrequencyNumber() != 200
							&& (ih.getDebtor() != null && ih.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice() || ih.getDTODebtor() != null
									&& ih.getDTODebtor().getDTOCustomerBillingInfo().isConsolidateInvoice()))
			{
				consolidatedInvoicesSelectedToDelete++;
				// A counted row with a credited invoice header gets its own cleanupCredited2
				// question, and a Yes removes it from the count. Example: three counted rows, one
				// of them credited, give one cleanup question and then a plural warning showing 2.
				if (ih.getCreditedInvoiceHeader() != null)
				{
					if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("cleanupCredited2"), res.getString("msgWarning1"),
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
					{
						return false;
					}
					consolidatedInvoicesSelectedToDelete--; // this invoice is an exception in this rule because it can be deleted without confirmation
				}
			}
		}
		if (consolidatedInvoicesSelectedToDelete > 0)
		{
			if (consolidatedInvoicesSelectedToDelete == 1)
			{
				if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("msgConsolidated1"), res.getString("msgWarning1"), JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE))
				{
					return false;
				}
			}
			else
			{
				if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("msgConsolidated2") + " " + consolidatedInvoicesSelectedToDelete + " "
						+ res.getString("msgConsolidated3"), res.getString("msgWarning1"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
				{
					return false;
				}
			}
		}
		// Any finalized invoice in the selection blocks the whole delete; a server error also
		// blocks it by falling through to false.
		try
		{
			if (ProxyAppServer.getInstance().getBillingMgr().existsInvoiceFinalized(invoiceHeaderIDs))
			{
				JOptionPane.showMessageDialog(this, res.getString("msgExistsInvoiceFinalized"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}

		return false;
	}

	@Override
	protected boolean actionsBeforeDelete(Object obj) throws Exception
	{
		// Keeps the header for deleteRecord, which runs after these checks pass.
		ihToDelete = (InvoiceHeader) obj;
		ArrayList<Long> invoiceHeaderIDs = new ArrayList<Long>();
		invoiceHeaderIDs.add(ihToDelete.getID());
		// Invoices of inactive customers cannot be deleted.
		if (ihToDelete.getCustomer() != null && !ihToDelete.getCustomer().isActive())
		{
			JOptionPane.showMessageDialog(this, res.getString("msgCannotDeleteInactive"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Split invoices are asked about once per delete run. Yes is cached and returns true for
		// every later split invoice, skipping the checks below. No returns false and resets the
		// cache, so the next split invoice asks again.
		if (ihToDelete.getSplitUpCode() != null)
		{
			if (splittedInvoicesShouldBeDeleted == null)
			{ // daca exista mesajul nu va mai fi afisat
				if (JOptionPane.showConfirmDialog(this, res.getString("msgSplitted"), res.getString("msgWarning1"), JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
				{
					splittedInvoicesShouldBeDeleted = Boolean.TRUE;
				}
				else
				{
					splittedInvoicesShouldBeDeleted = Boolean.FALSE;
				}
			}
			if (splittedInvoicesShouldBeDeleted)
			{
				return true; // daca am urmatoarea factura din split se va sterge in acelasi mod ca prima
			}
			splittedInvoicesShouldBeDeleted = null;
			return false;
		}
		// Invoices whose route control has pocket PC status 1 cannot be cancelled or deleted.
		if (ihToDelete.getRouteControl() != null && ihToDelete.getRouteControl().getPocketPCStatus() == 1)
		{
			JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgInvoiceExported_NotCancel"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		try
		{
			// A finalized invoice cannot be deleted; a server error also returns false.
			if (ProxyAppServer.getInstance().getBillingMgr().existsInvoiceFinalized(invoiceHeaderIDs))
			{
				JOptionPane.showMessageDialog(this, res.getString("msgExistsInvoiceFinalized"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}

		return false;
	}

	@Override
	protected void actionsAfterDelete()
	{
		// Clears the cached split answer so the next delete run asks again, reloads the list, and
		// then runs the base cleanup while holding myFlag.
		splittedInvoicesShouldBeDeleted = null;
		populate(getSelectionCriteriaFromDB());
		synchronized (myFlag)
		{
			super.actionsAfterDelete();
		}
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// Client invoices use their own dialog class; both dialogs get the access level and the
		// shared table model.
		if (!forPWBClientInvoice)
		{
			return new MaintainInvoiceHeaderDialog(getAccessLevel(), tableModel);
		}
		else
		{
			return new MaintainClientInvoiceHeaderDialog(getAccessLevel(), tableModel);
		}
	}

	protected void loadSystemSettingsForTableModel()
	{
		// These settings must be read before the table model is built, because its constructor
		// takes isSettlementActive, isEDITPAIDAMOUNT and isUnderuseWeekly. The module flags are
		// used later by finalization, scripts and comments, and a failed lookup means false.
		isSettlementActive = ProxyAppServer.getInstance().isSettlementActive();
		try
		{
			isEDITPAIDAMOUNT = ProxyAppServer.getInstance().getBooleanSettingValue("EDITPAIDAMOUNT");
		}
		catch (Exception e)
		{
			ExceptionHandler.addToLog("Not found systemsetting: EDITPAIDAMOUNT");
			isEDITPAIDAMOUNT = false;
		}
		isUnderuseWeekly = isUNDERUSEPerWeek();
		try
		{
			hasWeekStatistics = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WEEKSTATISTICS");
		}
		catch (Exception e)
		{
			hasWeekStatistics = false;
		}
		
		try
		{
			hasInvoiceScript = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INVOICESCRIPT");
		}
		catch (Exception e)
		{
			hasInvoiceScript = false;
		}
		
		try
		{
			hasAMMCustom = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "AMMCUSTOM");
		}
		catch (Exception e)
		{
			hasAMMCustom = false;
		}
	}

	protected boolean isUNDERUSEPerWeek()
	{
		try
		{
			int underuseMethod = ProxyAppServer.getInstance().getIntegerSettingValue("UNDERUSEMETHOD");
			boolean hasUnderUseModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UNDERUSE");

			// True only when the UNDERUSE module is present and UNDERUSEMETHOD is 2; any lookup
			// error gives false.
			return hasUnderUseModule && (underuseMethod == 2);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Override
	protected IABSTableModel initTableModel()
	{
		// The settings are read first because the model's constructor arguments depend on them.
		loadSystemSettingsForTableModel();
		return new InvoiceHeaderWithoutMissingPricesTableModel(isSettlementActive, false, isEDITPAIDAMOUNT, isUnderuseWeekly, getInvoiceStatus())
		{
			ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

			@Override
			public Color getBackgroundColorForRow(int modelRow)
			{
				// Row colours come from the panel, so rows with missing prices can be flagged.
				return InvoiceHeaderTableForStatus.this.getBackgroundColorForRow2(modelRow);
			}

			@Override
			public String getColumnName(int col)
			{
				// Model columns 1, 5, 10, 11 and 12 get custom headers in both modes, with column
				// 12 named Prebill_Amt_ in settlement mode and Amount otherwise. Column 35 is
				// renamed only in settlement mode, and all other columns keep the model's names.
				if (isSettlementActive)
				{
					switch (col)
					{
						case 1:
							return res.getString("Manual_Generated");
						case 5:
							return res.getString("End_Month");
						case 10:
							return res.getString("Payment_Type");
						case 11:
							return res.getString("RealPayment_Type");
						case 12:
							return res.getString("Prebill_Amt_");
						case 35:
							return res.getString("Stopnumber");
						default:
							return super.getColumnName(col);
					}
				}
				else
				{
					switch (col)
					{
						case 1:
							return res.getString("Manual_Generated");
						case 5:
							return res.getString("End_Month");
						case 10:
							return res.getString("Payment_Type");
						case 11:
							return res.getString("RealPayment_Type");
						case 12:
							return res.getString("Amount");
						default:
							return super.getColumnName(col);
					}
				}
			}
		};
	}

	protected Color getBackgroundColorForRow2(int modelRow)
	{
		Object obj = tableModel.getObjectAt(modelRow);
		if (obj == null)
		{
			return null;
		}
		InvoiceHeader ih = (InvoiceHeader) obj;
		// Rows with any missing price are red. Otherwise even model rows use the alternate
		// background and odd rows the normal one: model row 4 gets the alternate colour, row 5 the
		// normal one. Parity follows the model row, so after sorting the stripes need not
		// alternate on screen.
		boolean missingPrices = ih.isAnyMissingPrice();
		Color color = null;
		if (missingPrices)
		{
			color = ABSStyleProperties.NEW_RED_COLOR;
		}
		else
		{
			if (modelRow % 2 == 0)
			{
				color = table.getBackgroundAlt();
			}
			else
			{
				color = table.getBackground();
			}
		}
		return color;
	}

	@Override
	protected TableColumnModel initTableColumnModel()
	{
		// Each TableColumn takes a model index and a preferred width. Settlement mode shows ten
		// columns, including 27, 28, 42 and 43; the other mode shows nine, including 24, 25 and
		// 35.
		TableColumnModel tcm = new DefaultTableColumnModel();
		if (isSettlementActive)
		{
			tcm.addColumn(new TableColumn(3, 50));
			tcm.addColumn(new TableColumn(2, 50));
			tcm.addColumn(new TableColumn(10, 70));
			tcm.addColumn(new TableColumn(27, 75));
			tcm.addColumn(new TableColumn(28, 175));
			tcm.addColumn(new TableColumn(12, 75));
			tcm.addColumn(new TableColumn(42, 75));
			tcm.addColumn(new TableColumn(43, 75));
			tcm.addColumn(new TableColumn(6, 75));
			tcm.addColumn(new TableColumn(7, 75));
		}
		else
		{
			tcm.addColumn(new TableColumn(3, 50));
			tcm.addColumn(new TableColumn(2, 50));
			tcm.addColumn(new TableColumn(10, 70));
			tcm.addColumn(new TableColumn(24, 75));
			tcm.addColumn(new TableColumn(25, 175));
			tcm.addColumn(new TableColumn(12, 75));
			tcm.addColumn(new TableColumn(35, 75));
			tcm.addColumn(new TableColumn(6, 75));
			tcm.addColumn(new TableColumn(7, 75));
		}
		return tcm;
	}

	@Override
	protected void configureTable()
	{
		// Amount formatting is attached by model column. The paid-amount column, 66 in settlement
		// mode and 57 otherwise, becomes editable only when EDITPAIDAMOUNT is on.
		AmountCellRenderer amountRenderer = new AmountCellRenderer();
		RealCellEditor paidAmountEditor = RealCellEditor.createRealCellEditor(10, 4, false);
		table.setCellRenderer(12, amountRenderer);
		table.setCellRenderer(13, amountRenderer);
		table.setCellRenderer(14, amountRenderer);

		if (isSettlementActive)
		{
			table.setCellRenderer(15, amountRenderer);
			table.setCellRenderer(16, amountRenderer);
			table.setCellRenderer(45, amountRenderer);
			table.setCellRenderer(46, amountRenderer);

			if (isEDITPAIDAMOUNT)
			{
				table.setCellEditor(66, paidAmountEditor);
				table.setCellRenderer(66, amountRenderer);

			}
		}
		else
		{
			table.setCellRenderer(37, amountRenderer);
			table.setCellRenderer(38, amountRenderer);
			if (isEDITPAIDAMOUNT)
			{
				table.setCellEditor(57, paidAmountEditor);
				table.setCellRenderer(57, amountRenderer);
			}
		}
		// useExportInvoicesSMG is loaded here, so printInvoices and the finalize thread see false
		// until configureTable has run; a lookup failure is only logged.
		useExportInvoicesSMG = false;
		try
		{
			useExportInvoicesSMG = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXPORTINVOICESSMG");
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			useExportInvoicesSMG = false;
		}
	}

	public void setModeView(boolean mode)
	{
		modeView = mode;
	}

	@Override
	protected void openDialog(int mode) throws Exception
	{
		// After the base dialog opens, mode 1 marks the dialog's presentation object as changed.
		// View mode forces mode 3 and access level 1 on invoice header dialogs.
		super.openDialog(mode);
		if (mode == 1 && dataEntryDialog instanceof MaintainInvoiceHeaderDialog)
		{
			((MaintainInvoiceHeaderDialog) dataEntryDialog).getPresentationObject().setSomethingChanged(true);
		}
		if (modeView && dataEntryDialog instanceof MaintainInvoiceHeaderDialog)
		{
			((MaintainInvoiceHeaderDialog) dataEntryDialog).setMode(3);
			((MaintainInvoiceHeaderDialog) dataEntryDialog).setAccessLevel(1);
		}

	}

	public void refreshAmounts(InvoiceHeader myInvoiceHeader)
	{
		// Copies the recalculated amounts and timestamp from the given header into the selected
		// row's header and writes it back into the model. The selection must still point at the
		// edited invoice.
		InvoiceHeader invoiceHeader = (InvoiceHeader) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
		if (invoiceHeader == null)
		{
			return;
		}
		try
		{
			invoiceHeader.setPreBilledAmount(myInvoiceHeader.getPreBilledAmount());
			invoiceHeader.setTotalMinusAdjustment(myInvoiceHeader.getTotalMinusAdjustment());
			invoiceHeader.setTotalMinusAdjustment(myInvoiceHeader.getTotalMinusAdjustment());
			invoiceHeader.setTimestamp(myInvoiceHeader.getTimestamp());
			invoiceHeader.setCreditLimitAmount(myInvoiceHeader.getCreditLimitAmount());
			invoiceHeader.setTotalAmountExclVAT(myInvoiceHeader.getTotalAmountExclVAT());
			invoiceHeader.setPayThisAmount(myInvoiceHeader.getPayThisAmount());
			tableModel.updateObject(table.convertViewRowToModelRow(table.getSelectedRow()), invoiceHeader);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithDialog(e, "");
		}

	}

	/**
	 * Checks whether the invoice is the last one generated for its customer.
	 */
	private boolean isLastGeneratedInvoice(InvoiceHeader invoiceHeader)
	{
		try
		{
			// A server error is handled and reported as false, which the credit logic treats as
			// not the last generated invoice.
			return ProxyAppServer.getInstance().getBillingMgr().isLastGeneratedInvoice(invoiceHeader);
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		return false;
	}

	private class MySettledIndexValidator implements IndexValidator
	{
		public MySettledIndexValidator()
		{
			super();
		}

		@Override
		public boolean validate(int index)
		{
			// The index is used directly as a model index; legacy-converted rows fail validation.
			InvoiceHeader invoiceHeader = (InvoiceHeader) tableModel.getObjectAt(index);
			return !invoiceHeader.isConvertedFromLegacy();
		}
	}

	public void fillSelectedInvoicesArray()
	{
		// Reuses one list, cleared each time and filled in the order of the view selection.
		if (selectedInvoices == null)
		{
			selectedInvoices = new ArrayList();
		}
		selectedInvoices.clear();
		int[] selected = table.getSelectedRows();
		for (int i = 0; i < selected.length; i++)
		{
			InvoiceHeader ih = (InvoiceHeader) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			selectedInvoices.add(ih);
		}
	}

	public void reselectRows()
	{
		// Clears the selection of row 0 only, then re-adds every row whose header the saved
		// snapshot contains, mapping model rows back to view rows.
		table.removeRowSelectionInterval(0, 0);
		int rows = tableModel.getRowCount();
		for (int i = 0; i < rows; i++)
		{
			InvoiceHeader ih = (InvoiceHeader) tableModel.getObjectAt(i);
			if (selectedInvoices != null && selectedInvoices.contains(ih))
			{
				table.addRowSelectionInterval(table.convertModelRowToViewRow(i), table.convertModelRowToViewRow(i));
			}
		}
		table.repaint();
	}

	protected void actionEmailInvoice()
	{
		try
		{
			// E-mail and fax both work on a freshly filled snapshot of the selected invoices.
			fillSelectedInvoicesArray();
			new SendReports(this).sendEmail(selectedInvoices);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex, "Error");
		}
	}

   	protected void actionClosePeriod()
	{
		try
		{
			// Each click opens a new period-close window.
			JCloseInvoicePeriod closeInvoicePeriod = new JCloseInvoicePeriod();
			closeInvoicePeriod.setVisible(true);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex, "Error");
		}
	}

	protected void actionFaxInvoice()
	{
		try
		{
			fillSelectedInvoicesArray();
			new SendReports(this).sendFax(selectedInvoices);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex, "Error");
		}
	}

	// OIOUBL

	protected void actionResendOIOUBL()
	{
		// Collects the selected headers into a local list and exports them on a background thread.
		ArrayList selectedInvoices = new ArrayList();
		int[] selected = table.getSelectedRows();
		for (int i = 0; i < selected.length; i++)
		{
			int row = table.convertViewRowToModelRow(selected[i]);
			InvoiceHeader invoiceHeader = (InvoiceHeader) tableModel.getObjectAt(row);
			selectedInvoices.add(invoiceHeader);
		}
		try
		{
			new MyExportThread(selectedInvoices).start();
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}

	protected void actionRunScript()
	{
		int selectedRow = table.getSelectedRow();
		// Uses the script list that refreshButtons cached for the current selection, after closing
		// any earlier form.
		InvoiceHeader invoice = (InvoiceHeader)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRow));
		if (runScriptForm != null)
		{
			runScriptForm.dispose();
			runScriptForm = null;
		}
		runScriptForm = new RunInvoiceScriptForm(getParentFrame(), res.getString("titleRunScript"), invoice, databaseScripts);
		runScriptForm.setVisible(true);
	}
	
	public void setEnabledModifyableButtons(boolean enabled)
	{
		// Enables add as requested; modify and delete also need at least one loaded row.
		setEnabledAddButton(enabled);
		boolean gridFilled = tableModel.getRowCount() != 0;
		if (btnModify != null)
		{
			btnModify.setEnabled(gridFilled && enabled);
		}
		if (btnDelete != null)
		{
			btnDelete.setEnabled(gridFilled && enabled);
		}
	}

	protected class PrintAppendixesAction implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Nothing selected gives a warning; otherwise the appendix window opens.
			int[] selected = table.getSelectedRows();
			if (selected.length == 0)
			{
				JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgThere_is_no_row"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
				return;
			}
			openAppendixesSelectionDlg();
		}
	}

	protected void openAppendixesSelectionDlg()
	{
		// Clears the previous choice so a stale list cannot be printed, and destroys any earlier
		// window before opening a new one.
		setAppendixes(new ArrayList());
		if (frame != null)
		{
			frame.actionDestroy();
			frame = null;
		}
		frame = new AvailablePrintInvoiceAppendix(this);
		frame.pack();
		frame.setVisible(true);
	}

	@Override
	public void refreshAfterSelectingAppendixes()
	{
		// refresh page after the selection of appendixes
		fillSelectedInvoicesArray();
		try
		{
			// Printing starts only when at least one appendix and one selected invoice exist, and
			// it runs on a daemon thread.
			if (appendixes != null && appendixes.size() >= 1 && selectedInvoices != null && selectedInvoices.size() >= 1)
			{
				new MyPrintAppendixesThread(appendixes, selectedInvoices).start();
			}
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex, "");
		}
	}

	@Override
	public ArrayList getAppendixes()
	{
		return appendixes;
	}

	@Override
	public void setAppendixes(ArrayList appendixes)
	{
		this.appendixes = appendixes;
	}

	private class MyPrintAppendixesThread extends Thread
	{
		ArrayList appendixes;
		ArrayList invoices;
		JGenerationProgress progress;

		MyPrintAppendixesThread(ArrayList appendixes, ArrayList invoices) throws RemoteException
		{
			// Runs as a daemon. The progress window is created and shown in the constructor, on
			// the calling thread, before start.
			setDaemon(true);
			this.appendixes = appendixes;
			this.invoices = invoices;
			progress = new JGenerationProgress(res.getString("Print_InvoiceApp"), true);
			progress.setVisible(true);
			progress.setVisible(true);
		}

		@Override
		public void run()
		{
			ArrayList returnData = null;
			int nrPrinted = 0;
			try
			{
				setCursor(Cursor.getPredefinedCursor(
						Cursor.WAIT_CURSOR));
				// The server returns one flat list that mixes headers and appendixes; each header
				// becomes the current invoice for the appendixes that follow it.
				returnData = ProxyAppServer.getInstance().getBillingMgr().getInvoiceAppendixesToPrint(appendixes, invoices);
				// An empty result reports msgNoInvoiceApp and returns. The finally block still
				// runs, reporting a count of 0 and ending the progress again.
				if (returnData == null || returnData.size() == 0)
				{
					try
					{
						progress.setMessage(res.getString("msgNoInvoiceApp"));
						progress.setMessage(" ");
						progress.endProcess();
					}
					catch (Exception e)
					{
						ExceptionHandler.handle(e);
					}
					return;
				}
				Iterator it = returnData.iterator();
				InvoiceAppendix ia = null;
				InvoiceHeader ih = null;
				progress.setMessage("\r\n");
				boolean useExportToCSV = false;
				try
				{
					// The EXPORTTOCSV module is checked on this thread; when present, a CSV
					// session number is requested now and exported after printing.
					useExportToCSV = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXPORTTOCSV");
				}
				catch (Exception e)
				{
					ExceptionHandler.handle(e);
				}
				PrintAppendixesReports par = null;
				long csvExportSessionNo = -1;
				if (useExportToCSV)
				{
					try
					{
						csvExportSessionNo = ProxyAppServer.getInstance().getBillingMgr().getCsvExportSessionNo();
					}
					catch (Exception ex)
					{
						ExceptionHandler.handle(ex);
					}
				}
				// A single invoice uses the three-argument report constructor.
				if (invoices.size() == 1)
				{
					par = new PrintAppendixesReports(null, csvExportSessionNo, 1);
				}
				else
				{
					par = new PrintAppendixesReports(null, csvExportSessionNo);
				}
				while (it.hasNext())
				{
					Object obj = it.next();
					// The class is compared exactly, so any other object, a subclass of
					// InvoiceHeader included, is cast to InvoiceAppendix. Example: [header A,
					// appendix x, appendix y, header B, appendix x] prints x and y for A and x for
					// B.
					if (obj.getClass() == InvoiceHeader.class)
					{
						ih = (InvoiceHeader) obj;
						progress.setMessage(res.getString("msgPrintInvoice") + ih.getInvoiceNumber());
					}
					else
					{
						ia = (InvoiceAppendix) obj;
						progress.setMessage(TAB + res.getString("msgPrintAppendix") + ia.getCode() + " " + ia.getReportName());
						// Only appendixes that produce output count toward nrPrinted; the others
						// get a no-data line.
						if (par.doPrintAppendix(ih, ia))
						{
							nrPrinted++;
						}
						else
						{
							progress.setMessage(TAB + TAB + res.getString("msgNoDataForAppendix"));
						}
					}
				} // end while
				// The export runs only while the report object still holds a session number other
				// than -1.
				if (useExportToCSV && par.getCsvExportSessionNo() != -1)
				{
					try
					{
						ProxyAppServer.getInstance().getBillingMgr().exportToCSV(par.getCsvExportSessionNo());
					}
					catch (Exception ex)
					{
						ExceptionHandler.handle(ex);
					}
				}
			}
			catch (Exception e)
			{
				ExceptionHandler.handleWithDialog(e, "");
			}
			finally
			{
				try
				{
					// The final count is reported and the cursor restored whatever happened above.
					progress.setMessage(nrPrinted + " " + res.getString("msgInvoiceA"));
					progress.endProcess();
					setCursor(Cursor.getDefaultCursor());
				}
				catch (Exception e)
				{
					ExceptionHandler.handleWithLogOnly(e, "");
				}

			}
		}
	}

	protected void setFilterForInvoicedBU(boolean filterForInvoiceBU)
	{
		this.filterForInvoiceBU = filterForInvoiceBU;
	}

	public void setPWBClientInvoice(boolean forPWBClientInvoice)
	{
		this.forPWBClientInvoice = forPWBClientInvoice;
		// Hides the appendix button on every call, whether the flag is true or false; client
		// invoices also get the details label on the view button.
		if (btnPrintAppendixes != null)
		{
			btnPrintAppendixes.setVisible(false);
		}
		if (forPWBClientInvoice)
		{
			btnView.setText(res.getString("btnDetails"));
			btnView.setToolTipText(res.getString("btnDetails"));
			btnView.setABSText();
		}
	}

	protected void createSaveBtnPaidAmount()
	{
		try
		{
			// The save button is created only when EDITPAIDAMOUNT is on; otherwise
			// btnSavePaidAmount stays null, which the null checks elsewhere allow for.
			isEDITPAIDAMOUNT = ProxyAppServer.getInstance().getBooleanSettingValue("EDITPAIDAMOUNT");
		}
		catch (Exception e)
		{
			ExceptionHandler.addToLog("Not found systemsetting: EDITPAIDAMOUNT");
			isEDITPAIDAMOUNT = false;
		}
		if (isEDITPAIDAMOUNT)
		{
			btnSavePaidAmount = new JABSButton();
			btnSavePaidAmount.setText(res.getString("btnSavePaidAmount"));
			btnSavePaidAmount.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					savePaidAmount();
				}
			});
			btnSavePaidAmount.setToolTipText(res.getString("btnSavePaidAmount"));
		}
	}

	private void savePaidAmount()
	{
		// Stopping the edit first commits the value still in the editor, so that row is saved too.
		if (table.isEditing()) table.getCellEditor().stopCellEditing();
		ArrayList changedInvoices = new ArrayList();
		for (int i = 0; i < tableModel.getRowCount(); i++)
		{
			InvoiceHeader invoiceHeader = (InvoiceHeader) tableModel.getObjectAt(i);
			// Every row flagged 'U' is sent, including rows flagged by mark or unmark all.
			if (invoiceHeader.getDbFlag() == 'U')
			{
				changedInvoices.add(invoiceHeader);
			}
		}
		if (changedInvoices.size() >= 1)
		{
			try
			{
				ProxyAppServer.getInstance().getBillingMgr().updateInvoicesForPaidAmount(changedInvoices);
			}
			catch (Exception ex)
			{
				ExceptionHandler.handle(ex);
			}
		}

	}

	public boolean isShowOnWebChanged()
	{
		// The button is enabled by mark or unmark all and disabled when actionShowOnWeb finishes,
		// so its state tells whether web flags are unsaved.
		return btnShowOnWeb.isEnabled();
	}

	private class MyThread extends Thread implements ABSProcessListener
	{
		JGenerationProgress progress;
		ArrayList selectedManualInvoices;
		String formName;
		Language language;
		ArrayList finalizedInvoicesForPrint;
		boolean includeExternalInvoices;

		MyThread(ArrayList selectedManualInvoices, String formName, Language language, boolean includeExternalInvoices) throws RemoteException
		{
			// Runs on the calling thread: refreshes the outer isSettlementActive, opens the
			// progress window, registers this thread as its process listener, and starts a
			// callback thread that feeds server progress into the window.
			setDaemon(true);
			this.selectedManualInvoices = selectedManualInvoices;
			this.formName = formName;
			this.language = language;
			this.includeExternalInvoices = includeExternalInvoices;
			isSettlementActive = ProxyAppServer.getInstance().isSettlementActive();
			String message = res.getString("titleFinalize_invoices");
			progress = new JGenerationProgress(message, false, true, true);
			progress.addABSProcessListener(this);
			CallbackObject callbackObj = new CallbackObject("" + hashCode());
			progress.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
			callbackThread.start();
		}

		@Override
		public void run()
		{
			try
			{
				boolean filterByConsolidate = true;
				// The server finalizes the given IDs, reports through the callback object, and
				// returns the finalized headers, which are stored in the panel's returnData.
				returnData = ProxyAppServer.getInstance().getBillingMgr()
						.finalizeInvoices(progress == null ? null : progress.getCallbackObject(), selectedManualInvoices, hasWeekStatistics, filterByConsolidate, includeExternalInvoices);
				finalizedInvoicesForPrint = new ArrayList();
				// A null result becomes an empty list, so the loop then prints nothing.
				finalizedInvoicesForPrint = (returnData == null ? new ArrayList() : returnData);
				Iterator itFinInv = finalizedInvoicesForPrint.iterator();
				boolean exportToPDF = false;
				boolean sendInvoiceByEmail = false;
				boolean sendInvoiceByFax = false;
				boolean printLocal = false; // print on printers defined on users
				ArrayList oneInvoiceList = new ArrayList();
				ReportEngineNew ren = null;
				while (itFinInv.hasNext())
				{
					ren = new ReportEngineNew(null);
					InvoiceHeader invoiceHeader = (InvoiceHeader) itFinInv.next();
					// E-mail status 2 sets the e-mail flag and 1 the fax flag; either one triggers
					// a PDF export, and EDI method 1 prints locally.
					sendInvoiceByEmail = invoiceHeader.getEmailStatus() == 2;
					sendInvoiceByFax = invoiceHeader.getEmailStatus() == 1;
					exportToPDF = sendInvoiceByEmail || sendInvoiceByFax; // PDF to be send by email or Fax
					printLocal = invoiceHeader.getEDIMethod() == 1;
					// do not print zero value invoices
					if (invoiceHeader.getPayThisAmount() == 0)
					{
						continue;
					}
					oneInvoiceList.clear();
					oneInvoiceList.add(invoiceHeader); // works with one invoice at a time
					// Outside settlement mode, a header that is its own parent prints with mode 0,
					// frequency ID 0 with mode 1, and everything else with mode 3. The PDF export
					// uses report variant 3 instead of 1.
					if (!isSettlementActive && invoiceHeader.getParentInvoiceHeaderID() != -999 && invoiceHeader.getID() == invoiceHeader.getParentInvoiceHeaderID())// consolidated
																																									// invoices
					{
						if (printLocal)
						{
							new PrintInvoiceReportNew(formName, 1).printInvoice(ren, 0, oneInvoiceList, language, getParentFrame(),
									true);
						}
						if (exportToPDF)
						{
							new PrintInvoiceReportNew(formName, 3).printInvoice(ren, 0, oneInvoiceList, language, getParentFrame());
							if (invoiceHeader.getEmailStatus() == 2 && invoiceHeader.getPayThisAmount() != 0)
							{
								// After a PDF export, the e-mail or fax status column of that
								// invoice is updated on the server.
								ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "EMAILSTATUS", invoiceHeader.getID(), 1,
										4);
							}
							if (invoiceHeader.getEmailStatus() == 1 && invoiceHeader.getPayThisAmount() != 0)
							{
								ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "FAXSTATUS", invoiceHeader.getID(), 1,
										4);
							}
							if (invoiceHeader.getPayThisAmount() == 0)
							{
								ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "FAXSTATUS", invoiceHeader.getID(), 0,
										4);
								ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "EMAILSTATUS", invoiceHeader.getID(), 0,
										4);
							}
						}
					}
					else
					{
						if (!isSettlementActive && invoiceHeader.getInvoiceFrequency().getID() == 0)
						{
							if (printLocal)
							{
								new PrintInvoiceReportNew(formName, 1).printInvoice(ren, 1, oneInvoiceList, language, getParentFrame(),
										true);
							}
							if (exportToPDF)
							{
								new PrintInvoiceReportNew(formName, 3).printInvoice(ren, 1, oneInvoiceList, language, getParentFrame());
								if (invoiceHeader.getEmailStatus() == 2 && invoiceHeader.getPayThisAmount() != 0)
								{
									ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "EMAILSTATUS", invoiceHeader.getID(), 1,
											4);
								}
								if (invoiceHeader.getEmailStatus() == 1 && invoiceHeader.getPayThisAmount() != 0)
								{
									ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "FAXSTATUS", invoiceHeader.getID(), 1,
											4);
								}
								if (invoiceHeader.getPayThisAmount() == 0)
								{
									ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "FAXSTATUS", invoiceHeader.getID(), 0,
											4);
									ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "EMAILSTATUS", invoiceHeader.getID(), 0,
											4);
								}
							}
						}
						else
						{
							// Mode 3 prints locally, and with EXPORTINVOICESSMG and EDI method 2
							// it also prints type 2 invoices and negative non-special ones.
							if (printLocal || (useExportInvoicesSMG && invoiceHeader.getEDIMethod() == 2
							// for SMG use also credit documents
									&& (invoiceHeader.getInvoiceType() == 2 || (invoiceHeader.getPayThisAmount() < 0 && !invoiceHeader.isSpecial()))))
							{
								new PrintInvoiceReportNew(formName, 1).printInvoice(ren, 3, oneInvoiceList, language, getParentFrame(),
										true);
							}
							if (exportToPDF)
							{
								new PrintInvoiceReportNew(formName, 3).printInvoice(ren, 3, oneInvoiceList, language, getParentFrame());
								if (invoiceHeader.getEmailStatus() == 2 && invoiceHeader.getPayThisAmount() != 0)
								{
									ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "EMAILSTATUS", invoiceHeader.getID(), 1,
											4);
								}
								if (invoiceHeader.getEmailStatus() == 1 && invoiceHeader.getPayThisAmount() != 0)
								{
									ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "FAXSTATUS", invoiceHeader.getID(), 1,
											4);
								}
								if (invoiceHeader.getPayThisAmount() == 0)
								{
									ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "FAXSTATUS", invoiceHeader.getID(), 0,
											4);
									ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "EMAILSTATUS", invoiceHeader.getID(), 0,
											4);
								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
			finally
			{
				try
				{
					progress.endProcess();
					setCursor(Cursor.getDefaultCursor());
				}
				catch (Exception e)
				{
				}
			}
		}

		@Override
		public void processStarted()
		{
		}

		@Override
		public void processFinished()
		{
			try
			{
				// Called through the progress listener. Sets the print date of the finalized list,
				// passing includeExternalInvoices; a server error is only logged at debug level.
				ProxyAppServer.getInstance().getBillingMgr().updatePrintDate(finalizedInvoicesForPrint, includeExternalInvoices);
			}
			catch (ServerArchipelException sae)
			{
				logger.debug(" ERR on updatePrintDate " + sae.getMessage());
			}
		}
	}

	private class MyExportThread extends Thread
	{
		JGenerationProgress progress;
		ArrayList selectedInvoices;

		MyExportThread(ArrayList selectedInvoices) throws RemoteException
		{
			// Same progress and callback setup as the finalize thread, but without a process
			// listener.
			setDaemon(true);
			this.selectedInvoices = selectedInvoices;
			progress = new JGenerationProgress(res.getString("titleExport_invoices"), false, true, true);
			CallbackObject callbackObj = new CallbackObject("" + hashCode());
			progress.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
			callbackThread.start();
		}

		@Override
		public void run()
		{
			try
			{
				// The server exports all selected headers in one call; errors are handled, and the
				// progress window is ended in every case.
				ProxyAppServer.getInstance().getBillingMgr().exportInvoicesOIOUBL(progress.getCallbackObject(), selectedInvoices);
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
			finally
			{
				try
				{
					progress.endProcess();
					setCursor(Cursor.getDefaultCursor());
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	protected class PrintInvoiceDialog extends ABSSelectionDialog
	{
		protected JABSLabel message;
		JABSCheckBox cbIncludeExternal;
		protected int finalizeMode;

		public PrintInvoiceDialog(Frame frame)
		{
			super(frame, false, false, "");
			setTitle(res.getString("msgWarning"));
			// Because the dialog is modal, setVisible blocks the constructor until the dialog
			// closes, so getFinalizeMode is ready when the constructor returns.
			setModal(true);
			setVisible(true);
		}

		@Override
		public void initializeMainPanel() throws Exception
		{
			message = new JABSLabel(res.getString("msgFinalizeBeforePrint"));
			message.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
			cbIncludeExternal = new JABSCheckBox();
			cbIncludeExternal.setText(res.getString("cbIncludeExtenalPrinted"));
			mainPanel = new ABSGridBagPanel();
			mainPanel.addComponent(message, 1, 1);
			mainPanel.addComponent(cbIncludeExternal, 2, 1);
			// The include-external box starts checked.
			cbIncludeExternal.setSelected(true);
		}

		public int getFinalizeMode()
		{
			return finalizeMode;
		}

		@Override
		public boolean actionOk()
		{
			// OK gives mode 1 with the box checked and mode 2 without it; cancel gives 0.
			finalizeMode = cbIncludeExternal.isSelected() ? 1 : 2;
			return true;
		}

		@Override
		public void actionCancel()
		{
			finalizeMode = 0;
			super.actionCancel();
		}

	}
	/**
	 * A Cell Renderer which colour the cell in a table
	 */
	protected class MyColorCellRenderer extends DefaultTableCellRenderer
	{
		private NumberFormat numberFormat;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			// Values are right-aligned; a null value renders empty with the default look.
			setHorizontalAlignment(SwingConstants.RIGHT);
			if (value == null)
			{
				Component comp = super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, col);
				return comp;
			}
			// Outside a JABSTable the model row is -1 and no background is chosen.
			int modelRow = table instanceof JABSTable ? ((JABSTable) table).convertViewRowToModelRow(row) : -1;
			if (modelRow != -1)
			{
				InvoiceHeader invoiceheader = ((InvoiceHeader) getTableModel().getObjectAt(modelRow));
				int poRequired = 0;
				// The PO requirement comes from the DTO customer if present, else from the loaded
				// customer, else it is 0.
				if (invoiceheader.getDTOCustomer() != null)
				{
					poRequired = invoiceheader.getDTOCustomer().getPoRequired();
				}
				else
				{
					if (invoiceheader.getCustomer() != null)
					{
						poRequired = invoiceheader.getCustomer().getPoRequired();
					}
				}
				int poNeeded;
				// The value must be a Double. Example: 0.0 gives green, 12.5 with poRequired 1
				// gives red, and 12.5 otherwise gives yellow.
				if (((Double) value).equals(Double.valueOf(0)))
				{
					poNeeded = 0;
				}
				else if (poRequired == 1)
				{
					poNeeded = 1;
				}
				else
				{
					poNeeded = -1;
				}
				// Two fixed decimals in the default locale, so 1234.5 shows as 1,234.50 in a US
				// English locale.
				numberFormat = NumberFormat.getInstance(Locale.getDefault());
				numberFormat.setMaximumFractionDigits(2);
				numberFormat.setMinimumFractionDigits(2);

				switch (poNeeded)
				{
					case -1:
						setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
						break;
					case 0:
						setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
						break;
					case 1:
						setBackground(ABSStyleProperties.NEW_RED_COLOR);
						break;
					default:
						setBackground(Color.WHITE);
				}
			}
			Component comp = super.getTableCellRendererComponent(table, numberFormat.format(((Double) value).doubleValue()), isSelected, hasFocus, row, col);
			// Opaque, so the chosen background is painted.
			setOpaque(true);
			return comp;
		}
	}

	@Override
	public void actionRefresh()
	{
		GridView currentGridView = getCurrentGridView();
		// Reloads with the current criteria when bit 0x10 of currentConfig is set and population
		// on open is on, or when the current grid view has filters; otherwise calls the plain
		// populate.
		if (((currentConfig & 0x10) != 0 && isPopulateOnOpen())
				|| (currentGridView != null && currentGridView.getViewFilters() != null && !currentGridView.getViewFilters().isEmpty()))
		{
			populate(getCurrentSelectionCriteria());
		}
		else
		{
			populate();
		}
	}

	private void creditInvoice()
	{
		boolean invHasCreditedLines = false;
		ArrayList restoreCutOffArray = new ArrayList();
		ArrayList commentArray = new ArrayList();
		int[] selected = table.getSelectedRows();
		// With nothing selected it returns without a message.
		if (selected.length == 0)
		{
			return;
		}
		// One confirmation for the whole batch states the number of selected invoices.
		if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(getParentFrame(), res.getString("msgAreYouSureYouWantToCredit") + " " + selected.length + " " + res.getString("msgInvoices"),
				res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION))
		{
			return;
		}
		List<InvoiceHeader> selectedInvoiceHeaders = new ArrayList<InvoiceHeader>();
		for (int i = 0; i < selected.length; i++)
		{
			int row = table.convertViewRowToModelRow(selected[i]);
			InvoiceHeader invoiceHeader = (InvoiceHeader) tableModel.getObjectAt(row);
			try
			{
				// Each header is reloaded from the server for the checks; if loading fails, the
				// table's copy is checked instead.
				invoiceHeader = (InvoiceHeader) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(invoiceHeader.getID(), InvoiceHeader.class);
			}
			catch (ServerArchipelException ex)
			{
				ExceptionHandler.handle(ex);
			}
			// Any invoice with split level 5 stops the whole batch before any other check.
			if (invoiceHeader.getSplitLevel() == 5)
			{
				JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgCannotCreditCustomerSplit"), res.getString("msgError2"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			selectedInvoiceHeaders.add(invoiceHeader);
		}
		// Each failed check below returns from the method, so one refused invoice cancels the
		// credit for all of them; nothing is sent until every invoice has passed and been
		// answered.
		for (InvoiceHeader invoiceHeader : selectedInvoiceHeaders)
		{
			try
			{
				// Invoices that already have credited lines cannot be credited.
				invHasCreditedLines = ProxyAppServer.getInstance().getBillingMgr().hasCreditedInvoiceLines(invoiceHeader.getID(), false);
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleWithDialog(ex, res.getString("msgError2"));
			}
			if (invHasCreditedLines)
			{
				JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgInvoiceHasCreditedLines"), res.getString("msgError2"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			try
			{
				invoiceHeader = (InvoiceHeader) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(invoiceHeader.getID(), InvoiceHeader.class);
			}
			catch (ServerArchipelException ex)
			{
				ExceptionHandler.handle(ex);
			}
			// Only invoices of the current business unit can be credited here.
			if (invoiceHeader != null && invoiceHeader.getInvoiceBusinessUnit().getID() != ABSSettings.getCurrentBusinessUnit().getID())
			{ // Warning and go away if it isn't the right bu
				JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgInvoiceBelongsToBU1") + " " + invoiceHeader.getInvoiceBusinessUnit().getCode() + " "
						+ res.getString("msgInvoiceBelongsToBU2"), res.getString("msgError2"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Document type 3 with frequency number 0 is refused with the msgDirectClientInvoices
			// message.
			if (invoiceHeader != null && invoiceHeader.getDocumentType() == 3 && invoiceHeader.getInvoiceFrequency() != null
					&& invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber() == 0)
			{
				JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgDirectClientInvoices") + "\n" + res.getString("msgPleaseMake"), res.getString("msgError2"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The invoice's debtor must still be the bill-to customer of its delivery customer; a
			// lookup failure sets -1 and so also refuses.
			long initialBillToCustomerID = invoiceHeader.getDebtor().getID();
			Customer delToCustomer = invoiceHeader.getCustomer();
			long currentBillToCustomerID = -1;
			try
			{
				currentBillToCustomerID = ProxyAppServer.getInstance().getBillingMgr().getBillToCustomerID(delToCustomer.getID());
			}
			catch (Exception ex)
			{
				currentBillToCustomerID = -1;
				ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_credit_this"));
			}
			if (initialBillToCustomerID != currentBillToCustomerID)
			{
				JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgChangeBillToCustomer"), res.getString("msgError2"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			// A header with a positive parent ID other than its own is a child of a consolidated
			// invoice and is refused; the consolidated header itself has a parent ID equal to its
			// ID.
			if (invoiceHeader.getID() != invoiceHeader.getParentInvoiceHeaderID() && invoiceHeader.getParentInvoiceHeaderID() > 0)
			{ // Warning and go away it is a consolidated invoice
				JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgCannotCreditConsolidated2"), res.getString("msgError2"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// A credited value above 0 refuses the invoice, except the value 3.
			if (invoiceHeader.getCredited() > 0 && invoiceHeader.getCredited() != 3)
			{
				// Warning and go away if it is an already credited invoice -
				JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgCannotCreditCredited"), res.getString("msgError2"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// zero amount invoices
			if (invoiceHeader.getPayThisAmount() == 0 && isBNL)
			{
				JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgCannotZeroAmt"), res.getString("msgError2"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Counts the credited children of a consolidated invoice; an error leaves the count at
			// 0.
			long noOfCreditedChildren = 0;
			try
			{
				noOfCreditedChildren = ProxyAppServer.getInstance().getBillingMgr().getNoOfCreditedChildrenForConsolidatedInvoices(invoiceHeader.getID());
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_credit_this"));
			}
			// Without a credit header and without credited children, the invoice goes ahead.
			// Otherwise the user must confirm, and No stops the batch. Because && binds before ||,
			// the dialog appears only in that second case.
			if (invoiceHeader.getCreditedInvoiceHeader() == null
					&& noOfCreditedChildren <= 0
					|| (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(getParentFrame(), res.getString("msgInvoiceAlreadyACreditOneItself"), res.getString("msgConfirmation"),
							JOptionPane.YES_NO_OPTION)))
			{
				if (invoiceHeader.isConvertedFromLegacy())
				{
					JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgCannotCreditConvertedInvoices"), res.getString("msgError2"), JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Frequency numbers 0 and 200 are not periodical and any other value is; only
				// periodical type 1 invoices go through the cut-off decisions below.
				int invFreq = invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber();
				boolean isPeriodical = !(invFreq == 0 || invFreq == 200);

				boolean restoreCutOff = false;
				if (isPeriodical && invoiceHeader.getInvoiceType() == 1)
				{

					// For a split invoice (own ID differs from its parent ID), only the last
					// generated one may restore the cut-off, and a next period start date restores
					// it without asking.
					if (invoiceHeader.getID() != invoiceHeader.getParentInvoiceHeaderID())
					{// if is a split up factura
						if (isLastGeneratedInvoice(invoiceHeader)) // se va reface cutoffdate daca e ultima factura
						// generata pentru client=splitup
						{
							if (invoiceHeader.getNextPeriodStartDate() != null)
							{
								restoreCutOff = true; /* autom.restore */
							}
							else
							{
								// Cancel or closing aborts the batch, and No credits without
								// restore. Yes restores unless ENDOFTHEMONTH is on and the
								// business unit's period close date is on or after the invoice
								// start date. Example: a close date one day before the start date
								// restores; the same day aborts.
								int ret = JOptionPane.showConfirmDialog(getParentFrame(), res.getString("msgRestoreCutOff") + "\n" + res.getString("msgThisWillBeDone"),
										res.getString("msgConfirmation"), JOptionPane.YES_NO_CANCEL_OPTION);
								if ((ret == JOptionPane.CANCEL_OPTION) || (ret == JOptionPane.CLOSED_OPTION))
								{
									return; // don"t do anything
								}
								else if (ret == JOptionPane.YES_OPTION)
								{
									if (endOfTheMonthSystemSetting)
									{
										Date invoicePeriodCloseDate = ABSSettings.getCurrentBusinessUnit().getInvoicePeriodCloseDate();
										if (invoicePeriodCloseDate != null
												&& (invoicePeriodCloseDate.toLocalDate().isAfter(invoiceHeader.getStartDate().toLocalDate()) || invoicePeriodCloseDate
														.toLocalDate().equals(invoiceHeader.getStartDate().toLocalDate())))
										{
											JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgPeriodIsAlreadyClosed"), res.getString("msgError2"),
													JOptionPane.ERROR_MESSAGE);
											return;
										}
										else
										{
											restoreCutOff = true;
										}
									}
									else
									{
										restoreCutOff = true; /* allowNextPeriodGeneration */
									}
								}
								else
								{
									restoreCutOff = false;
								}
							}
						}
					}// if is consolidated invoice
					else if (invoiceHeader.getID() == invoiceHeader.getParentInvoiceHeaderID())
					{
						// For a consolidated invoice that is not the last generated one, the user
						// must confirm, and Yes credits without restore. If it is the last, a next
						// period start date restores at once; otherwise the three-way question
						// decides.
						if (!isLastGeneratedInvoice(invoiceHeader))
						{ // daca nu e ultima factura generata pentru client=consolidata se va intreba daca se
							// doreste resetarea cutoffdate
							int ret = JOptionPane.showConfirmDialog(getParentFrame(), res.getString("msgRestoreCutOffCons"), res.getString("msgConfirmation"),
									JOptionPane.YES_NO_OPTION);
							if ((ret == JOptionPane.CANCEL_OPTION) || (ret == JOptionPane.NO_OPTION) || (ret == JOptionPane.CLOSED_OPTION))
							{
								return; // don"t do anything
							}
							else if (ret == JOptionPane.YES_OPTION)
							{
								restoreCutOff = false;
							}
						}
						else
						{ // se va intreba daca se doreste resetarea cutoffdate daca e ultima factura generata
							// pentru client=consolidata
							if (invoiceHeader.getNextPeriodStartDate() != null)
							{
								restoreCutOff = true;
							}
							else
							{
								restoreCutOff = false;
								int ret = JOptionPane.showConfirmDialog(getParentFrame(), res.getString("msgRestoreCutOff") + "\n" + res.getString("msgThisWillBeDone"),
										res.getString("msgConfirmation"), JOptionPane.YES_NO_CANCEL_OPTION);
								if ((ret == JOptionPane.CANCEL_OPTION) || (ret == JOptionPane.CLOSED_OPTION))
								{
									return; // don"t do anything
								}
								else if (ret == JOptionPane.YES_OPTION)
								{// resetare cutoffdate automata la client=consolidat
									restoreCutOff = true; /* allowNextPeriodGeneration */
								}
								else
								{
									restoreCutOff = false;/* not autom.restore */
								}
							}
						}
					}
				}

				// Type 4 invoices raise the msgUnflagServices question: Yes sets restore, No keeps
				// the earlier choice, and cancel or closing aborts.
				if (invoiceHeader.getInvoiceType() == 4)
				{
					int ret = JOptionPane.showConfirmDialog(getParentFrame(), res.getString("msgUnflagServices") + "\n" + res.getString("msgThisWillBeDone"),
							res.getString("msgConfirmation"), JOptionPane.YES_NO_CANCEL_OPTION);
					if ((ret == JOptionPane.CANCEL_OPTION) || (ret == JOptionPane.CLOSED_OPTION))
					{
						return; // don"t do anything
					}
					else if (ret == JOptionPane.YES_OPTION)
					{
						restoreCutOff = true; /* allowNextPeriodGeneration */
					}
				}

				// A non-blank split-up code needs an extra Yes; any other answer aborts the batch.
				if ((invoiceHeader.getSplitUpCode() != null) && (!invoiceHeader.getSplitUpCode().trim().equals("")))
				{

					// confirmation, that only the selected Invoice is roled back
					if (0 != JOptionPane.showConfirmDialog(getParentFrame(), res.getString("msgInvoiceSplitedUp") + "\n" + res.getString("msgInvoiceSplitedUp2"),
							res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION))
					{
						return;
					}
				}
				// The comment dialog is prefilled with the generated comment and the internal
				// remark and is told whether this is a consolidated header. Its result holds the
				// comment at index 0 and the remark at index 1.
				ArrayList comment = CreditInvoiceCommentDialog.getInvoiceComment(MainFrame.getInstance(), getInvoiceComment(invoiceHeader),
						invoiceHeader.getInternalRemark() != null ? invoiceHeader.getInternalRemark().toString() : "",
						invoiceHeader.getID() == invoiceHeader.getParentInvoiceHeaderID());
				// Both lists get one entry per invoice in selection order, so index i in the final
				// loop matches selected[i].
				commentArray.add(comment);
				restoreCutOffArray.add(Boolean.valueOf(restoreCutOff));
			}// Yes not already a credited invoice
			else
			{
				return;
			}
		}
		// The final loop writes to the table's header objects, not to the reloaded copies that
		// were checked.
		ArrayList invoices = new ArrayList();
		for (int i = 0; i < selected.length; i++)
		{
			int row = table.convertViewRowToModelRow(selected[i]);
			InvoiceHeader invoiceHeader = (InvoiceHeader) tableModel.getObjectAt(row);

			boolean restoreCutOff = ((Boolean) restoreCutOffArray.get(i)).booleanValue();
			ArrayList comment = (ArrayList) commentArray.get(i);
			invoiceHeader.setInvoiceComments((String) comment.get(0));
			invoiceHeader.setInternalRemark((String) comment.get(1));
			// The restore decision is carried both in the already-paid flag and in the credited
			// value: 2 with restore, 1 without.
			invoiceHeader.setAlreadyPaid(restoreCutOff);
			invoices.add(invoiceHeader);
			if (restoreCutOff)
			{
				// automatic credit with rebill
				invoiceHeader.setCredited(2);
			}
			else
			{
				// normal credit
				invoiceHeader.setCredited(1);
			}
		}
		try
		{
			// One server call credits the whole batch; a failure shows msgCannot_credit_this.
			creditRecord(invoices);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_credit_this"));
		}
	}

	private String getInvoiceComment(InvoiceHeader invoiceHeader)
	{
		// Example: invoice number 1234 gives the key's text followed by " 1234." or, with
		// AMMCUSTOM, "#1234#.", then any active billing remark.
		return res.getString("msgInvoiceComments") + (hasAMMCustom ? "#" : " ") + invoiceHeader.getInvoiceNumber() + (hasAMMCustom ? "#" : "") + "."
				+ getCustomerBillingRemark(invoiceHeader);
	}

	private String getCustomerBillingRemark(InvoiceHeader invoiceHeader)
	{
		// A remark applies only when both dates are set, its start date is today or earlier, and
		// today is before its end date; it is appended after a CRLF.
		Date today = new Date(Calendar.getInstance().getTime().getTime());
		CustomerBillingComment customerBillingComment = getCustomerBillingComent();

		if (customerBillingComment != null && customerBillingComment.getStartDate() != null && customerBillingComment.getEndDate() != null
				&& customerBillingComment.getStartDate().compareTo(today) <= 0 && today.before(customerBillingComment.getEndDate()))
		{
			return "\r\n" + customerBillingComment.getDescription();
		}

		return "";
	}

	private CustomerBillingComment getCustomerBillingComent()
	{
		// The customer is the one selected in the parent JMaintainInvoices form, not the invoice's
		// own customer; a server error gives null and so no remark.
		Customer customer = ((JMaintainInvoices) getParentPresentationObject()).srfCustomer.getSelectedCustomer();
		try
		{
			return ProxyAppServer.getInstance().getBillingMgr().loadInvoiceComment(customer.getID());
		}
		catch (ServerArchipelException e)
		{
			ExceptionHandler.handle(e);
			return null;
		}
	}
}
