/*
 * Shows the stops of the route control that is this panel's parent object and offers toolbar
 * actions on the selected stops: reorder, move, cancel or reactivate, print order forms and soil
 * scan reports, and open bag tag, driver sales, delivery variation, scrutiny and map windows.
 * initializeSystemSettingsAndModules, called from configureTable, loads the module flags and
 * system settings that decide which toolbar buttons getButtonsToolBarSpecial creates.
 * refreshButtons then enables those buttons from the selection, the access level and the route
 * control's pocket PC status, and it runs on every selection change. Actions that change data call
 * the billing manager and then refreshAll, which keeps the selected stop IDs across the reload.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.MainFrame;
import obvatia.forms.delivery.DeliveryVariationsForm;
import obvatia.forms.delivery.DriverSalesDialog;
import obvatia.forms.delivery.JBagTagStatusControl;
import obvatia.forms.delivery.JDeliveryVariations;
import obvatia.maps.JABSMapsButton;
import obvatia.maps.MapsForm;
import obvatia.models.billing.StopsTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Registers itself on its own table's selection model, so every selection change goes through
 * valueChanged to refreshButtons.
 */
public class StopsTable extends JABSTablePanel implements ListSelectionListener
{
	/**
	 * Field initializers run only after the superclass constructor returns, so any method the
	 * superclass constructor calls would still see res as null; createAddToolPanel and
	 * getButtonsToolBarSpecial load the bundle again for that reason.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
	JABSButton btnUp;
	JABSButton btnDown;
	JABSButton btnAutoOrder;
	JABSButton btnMove;
	JABSButton btnPrintOrderForm;
	MoveStopForm moveStopsForm;
	/**
	 * Stop IDs captured by getSelectedStopsID just before a reload and read by reselectStops
	 * afterwards; the list is created on first use and then cleared and reused.
	 */
	ArrayList<Long> selectedStops;
	JCheckBox cbOnlyShowActive;

	/**
	 * These three module flags are loaded in initializeSystemSettingsAndModules and passed to both
	 * ColorCellRenderer instances and to the map dialog.
	 */
	boolean hasRouteAssistantEU;
	boolean hasRouteAssistant;
	boolean hasRouteAssitantPDS;
	/**
	 * Value of the ASCIIPRINTORDERFORM setting, false if the lookup fails; when true,
	 * actionPrintOrderForm hands the stop IDs to printASCIIOrderForm instead of building a report.
	 */
	boolean settingASCIIOrderForm;

	private JABSButton btnDriverSales;
	private boolean isDriverSales;
	private DriverSalesDialog	driverSalesDialog;

	// optional through the global setting ONLYTOBEVISITEDSTOPS
	private JCheckBox cbOnlyShowToBeVisitedStops;
	/**
	 * True only when the ONLYTOBEVISITEDSTOPS integer setting is exactly 1; only then is
	 * cbOnlyShowToBeVisitedStops created, so code that reads that checkbox checks this flag and
	 * null first.
	 */
	private boolean	displayOnlyVisitedStops;
	private boolean hasWashroomModule;

	/**
	 * Cache for getRouteControl, which replaces it whenever the parent object's ID differs from
	 * the cached one.
	 */
	private RouteControl rcParent  = null;

	/**
	 * STOPNRUNIQUE setting, 0 on failure. Only when it is 0 are btnUp, btnDown and btnAutoOrder
	 * created, so refreshButtons touches them only under the same test.
	 */
	private int settingStopNrUnique;

	private boolean isSettlementActive;

	protected int routeStatusRestrictionsSetting;

	private JABSButton btnBagTagsPickUp;
	private JABSButton btnBagTagsReturn;
	private boolean hasBagTags;
	private JABSButton btnReprintOnSiteSoilScan;
	
	private boolean hasRouteAssistantSoilScan;
	/**
	 * ONSITESOILSCAN setting; the reprint button exists only when this is 0 and the soil scan
	 * module is present.
	 */
	private int settingOnSiteSoilScan;
	private boolean hasScrutiny;
	private JABSButton btnStartScrutiny;
	
	private JGenerationProgress progressDlg;
	private JABSButton btnDeliveryVariations;
	private JABSMapsButton btnMapRoute;
	
	private MapsForm routeMappingDlg;

	JFrame delVarFrame;
	DeliveryVariationsForm delVarForm;
	
	/**
	 * Client API key for the map button; the button is created only when the key is non-null and
	 * non-empty.
	 */
	private String googleApiKey;
	
	/**
	 * SOILREPORTFORMAT setting: 0 selects ReportOnsiteSoilScan.rpt, any other value
	 * ReportOnSiteSoilScanDetail.rpt.
	 */
	private int soilReportFormatSetting;
	
	public StopsTable(JABSPresentationObject parentDataEntryForm)
	{
		super(false, 103);

		setTitle(res.getString("titleStops"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
		setOneFaddingLabel();
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
		// The delete button is relabelled to cancel; DeleteAction compares this text to decide
		// between cancelling and reactivating, and areRowsSelectedForDelete switches it between
		// the two labels.
		btnDelete.setText(res.getString("btnCancel"));
		if (ABSSettings.isShowToolbarText()) btnDelete.setABSText();
		try
		{

			// A failed lookup is treated as the setting being off.
			settingASCIIOrderForm = ProxyAppServer.getInstance().getBooleanSettingValue("ASCIIPRINTORDERFORM");
		}
		catch(Exception ex) { settingASCIIOrderForm=false; }

		hasWashroomModule = false;
		try {
			// Read once at construction; actionCancel uses it to decide whether linked pack notes,
			// mounting orders and sales notes block the cancel.
			hasWashroomModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WASHROOM");
		} catch (Exception e) {
			hasWashroomModule = false;
		}
		isSettlementActive = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");
		// btnDriverSales is only assigned in getButtonsToolBarSpecial and isDriverSales only in
		// initializeSystemSettingsAndModules, so this line relies on both having already run
		// inside super(...).
		btnDriverSales.setVisible(isDriverSales);
	}

	@Override
	protected void openDialog(int mode) throws Exception
	{
		// With the PDS module, mode 1 and a pocket PC status of 1 or 2, the user must confirm a
		// warning first. Any answer other than Yes returns without opening the dialog. In every
		// other case the dialog opens directly.
		RouteControl rc = getRouteControl();
		if(hasRouteAssitantPDS && mode==1 && (rc.getPocketPCStatus()==1 || rc.getPocketPCStatus()==2))
		{
			int option = JOptionPane.showConfirmDialog(this,res.getString("stopWarning"),res.getString("Warning"),JOptionPane.YES_NO_OPTION);

			if (option != JOptionPane.YES_OPTION) {
				return;
			}
			super.openDialog(mode);
		}
		else
			super.openDialog(mode);
	}

	/**
	 * Keeps the to-be-visited checkbox tied to the active-only checkbox. Checking active checks
	 * and enables it, and unchecking clears and disables it, so that filter can only be on while
	 * active-only is on. The table then reloads.
	 */
	private void showOnlyActiveSelected() {
		if(this.displayOnlyVisitedStops) {
			cbOnlyShowToBeVisitedStops.setSelected(cbOnlyShowActive.isSelected());
			cbOnlyShowToBeVisitedStops.setEnabled(cbOnlyShowActive.isSelected());
		}
		populate();
	}

	@Override
	protected void createAddToolPanel()
	{
		// Guards against the bundle not yet being assigned when this runs during the superclass
		// constructor.
		if (res == null)
			res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

		try
		{
			// Any failure to read the setting is logged and leaves the second checkbox out.
			this.displayOnlyVisitedStops = (1 == ProxyAppServer.getInstance().getIntegerSettingValue("ONLYTOBEVISITEDSTOPS"));
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithLogOnly(ex,"");
			this.displayOnlyVisitedStops = false;
		}

		addToolPanel = new JPanel();
		cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_active"));
		cbOnlyShowActive.addActionListener((ev) -> showOnlyActiveSelected());
		addToolPanel.add(cbOnlyShowActive);
		if(this.displayOnlyVisitedStops) {
			this.cbOnlyShowToBeVisitedStops = new JCheckBox(res.getString("cbOnlyShowToBeVisitedStops_Text"));
			// Starts disabled unless active-only is already checked; showOnlyActiveSelected keeps
			// it in step after that.
			this.cbOnlyShowToBeVisitedStops.setEnabled(this.cbOnlyShowActive.isSelected());
			this.cbOnlyShowToBeVisitedStops.addActionListener((ev) -> populate());
			addToolPanel.add(cbOnlyShowToBeVisitedStops);
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		refreshButtons();
	}

	/**
	 * Sorting is allowed on this table, so each selected view row is converted to its model row
	 * before the Stop is fetched. Null entries are skipped, so the list can be shorter than the
	 * selection.
	 */
	public List<Stop> getSelectedRows()
	{
		ArrayList<Stop> selectedRows = new ArrayList<Stop>();

		int[] selected = table.getSelectedRows();
		for (int i = 0; i < selected.length; i++)
		{
			Object obj = tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));

			Stop stop = (Stop) obj;
			if (stop != null)
				selectedRows.add(stop);
		}

		return selectedRows;
	}

	/**
	 * Recomputes the enabled state of every toolbar button from scratch. Only access level 0
	 * counts as full access, and apart from the driver sales, delivery variations and print order
	 * form buttons, every button also needs full access.
	 */
	public void refreshButtons()
	{
		boolean fullAccess = getAccessLevel()==0;

		RouteControl rc = getRouteControl();

		List<Stop> selectedRows = getSelectedRows();

		// Enabled when at least one selected stop has a customer with communication method ORDER
		// and a status other than 1 or 2.
		btnPrintOrderForm.setEnabled(areRowsSelectedForPrintOrderForm());

		//driver sales can be used only if one stop with an allowed status is selected
		btnDriverSales.setEnabled(selectedRows.size()==1 && isStatusAllowed());
		// when delivery variations is enabled can be used only if one stop is selected
		btnDeliveryVariations.setEnabled(selectedRows.size()==1);

		// with route assistant PDS no new stops can be added once the pocket PC status is 3
		if(rc!=null && rc.getPocketPCStatus() == 3 && hasRouteAssitantPDS) {
			btnAdd.setEnabled(false);
		} else {
			btnAdd.setEnabled(fullAccess);
		}

		if(hasRouteAssitantPDS) {
			// Under PDS, moving needs pocket PC status 0, or status 2 with at least one selected
			// stop that has a reason code or no arrival time. Example: status 2 and a single stop
			// with an arrival time but no reason code gives false, so the button stays disabled.
			boolean isEnabled = (rc!=null && (rc.getPocketPCStatus() == 0 || (rc.getPocketPCStatus() == 2 && areRowsSelectedForMoveForROUTEASSISTENTPDS(selectedRows))));
			btnMove.setEnabled(fullAccess && areRowsSelectedForMove(selectedRows) && isEnabled);
		}else
			btnMove.setEnabled(fullAccess && areRowsSelectedForMove(selectedRows));

		btnDelete.setEnabled(fullAccess && areRowsSelectedForDelete(selectedRows));

		// the up, down and auto order buttons only exist when stop numbers are not unique (system setting STOPNRUNIQUE)
		if(settingStopNrUnique == 0)
		{
			// Under PDS, reordering is locked as soon as the pocket PC status is past 0.
			if(rc!=null && rc.getPocketPCStatus()>0 && hasRouteAssitantPDS)
			{
				btnUp.setEnabled(false);
				btnDown.setEnabled(false);
				btnAutoOrder.setEnabled(false);
			}
			else
			{
				btnUp.setEnabled(fullAccess && areRowsSelectedForUp(selectedRows));
				btnDown.setEnabled(fullAccess && areRowsSelectedForDown(selectedRows));
				// Auto order sends every row the model currently holds, so it stays disabled while
				// the active-only filter hides stops.
				btnAutoOrder.setEnabled(fullAccess && !cbOnlyShowActive.isSelected());
			}
		}

		if(hasBagTags)
		{
			btnBagTagsPickUp.setEnabled(fullAccess &&  ((selectedRows != null) && (selectedRows.size() == 1)));
			btnBagTagsReturn.setEnabled(fullAccess && ((selectedRows != null) && (selectedRows.size() == 1)));
		}
		
		// Same condition as the one that creates btnReprintOnSiteSoilScan in
		// getButtonsToolBarSpecial; outside it the field is null.
		if (hasRouteAssistantSoilScan && (settingOnSiteSoilScan == 0))
		{
			btnReprintOnSiteSoilScan.setEnabled(fullAccess && ((selectedRows != null) && (areRowsSelectedForReprintOnSiteSoilScan())));	
		}
		if (hasScrutiny) {
			btnStartScrutiny.setEnabled(fullAccess && selectedRows != null && areRowsSelectedForStartScrutiny());
		}
	}

	


	/**
	 * False only when there is no route control or a selected row maps to no object. With an empty
	 * selection the loop does not run and the result is true.
	 */
	private boolean areRowsSelectedForStartScrutiny() {
		RouteControl rc = getRouteControl();
		
		if (rc == null) {
			return false;
		}
		
		int[] selected = table.getSelectedRows();

		for (int i = 0; i < selected.length; i++) {
			Object obj = tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			Stop stop = (Stop) obj;
			if (stop == null) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Every selected stop needs a customer flagged for on-site soil scan; one stop without it
	 * gives false. An empty selection also returns true.
	 */
	private boolean areRowsSelectedForReprintOnSiteSoilScan()
	{
		RouteControl rc = getRouteControl();
		
		if (rc == null) {
			return false;
		}
		
		int[] selected = table.getSelectedRows();

		for (int i = 0; i < selected.length; i++) {
			Object obj = tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			Stop stop = (Stop) obj;
			if (stop == null || stop.getCustomer() == null || !stop.getCustomer().isRouteAssistantOnSiteSoilScan()) {
				return false;
			}
		}
		
		return true;
	}
	
	private boolean areRowsSelectedForPrintOrderForm()
	{
		RouteControl rc = getRouteControl();

		// Without a route control nothing can be printed, whatever is selected.
		if(rc==null) return	false;

		ArrayList<Long> selectedRowsForPrintOrderForm=getSelectedStopsForPrintOrderForm();
		return (selectedRowsForPrintOrderForm!=null && selectedRowsForPrintOrderForm.size()>0);
	}

	/**
	 * Collects the IDs of the selected stops whose customer communication method code is ORDER and
	 * whose status is neither 1 nor 2. Each link in the chain is null-checked, so incomplete stops
	 * are skipped rather than failing.
	 */
	private ArrayList<Long>  getSelectedStopsForPrintOrderForm()
	{
		ArrayList<Long> lines = new ArrayList<Long> ();

		int[] selected = table.getSelectedRows();

		for (int i = 0; i < selected.length; i++) {

			Object obj = tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));

			Stop stop = (Stop) obj;

			if(stop != null && stop.getCustomer() != null
					&& stop.getCustomer().getCommunicationMethod() != null
					&& stop.getCustomer().getCommunicationMethod().getCode() != null
					&& stop.getCustomer().getCommunicationMethod().getCode().equals("ORDER")
					&& stop.getStatus()!=1 && stop.getStatus()!=2
			)
			{
					lines.add(stop.getID());
			}
		}

		return lines;
	}

	/**
	 * Returns the cached route control while its ID matches the parent object's ID; if both are
	 * absent, both IDs are -1 and the cached null is returned. Example: parent ID 42 with cached
	 * ID 42 returns the cache without a server call. On a different ID the parent becomes the
	 * cache and, if its route is not loaded, is reloaded in full. A failed reload is only logged
	 * and the partly loaded parent is returned.
	 */
	private RouteControl getRouteControl()
	{
		RouteControl parentRouteControl = (RouteControl) getParentObject();

		long IdParentObj =-1;
		if(parentRouteControl!=null)
			IdParentObj = parentRouteControl.getID();

		long tempId =-1;
		if(rcParent!=null)
			tempId = rcParent.getID();
		if(tempId == IdParentObj)
			return rcParent;

		this.rcParent = parentRouteControl;

		if(rcParent!=null && rcParent.getRoute()==null)
			try
		{
			rcParent = (RouteControl) ProxyAppServer.getInstance().getBillingMgr().genericLoad(rcParent.getID(), RouteControl.class);

		}
		catch(Exception ex)
		{
			ExceptionHandler.handleWithLogOnly(ex,ex.getMessage());
		}
		return rcParent;
	}

	/**
	 * Returns true at the first stop that has a reason code or has no arrival time; empty input,
	 * null input or no route control gives false.
	 */
	public boolean areRowsSelectedForMoveForROUTEASSISTENTPDS(List<Stop> stops){
		if (stops == null || stops.size() == 0) return false;

		RouteControl rc = getRouteControl();

		if (rc == null) return false;



		for (Iterator<Stop> it = stops.iterator(); it.hasNext();) {
			Stop stop = it.next();

			if(stop.getReasonCode()!=null)
				return true;
			else if (stop.getReasonCode()==null && stop.getArrivalTime()==null)
				return true;

		}

		return false;

	}

	public boolean areRowsSelectedForMove(List<Stop> stops)
	{
		if (stops == null || stops.size() == 0) return false;

		RouteControl rc = getRouteControl();

		if (rc == null) return false;

		// The setting is read from the server on every call rather than taken from
		// isSettlementActive.
		boolean settlementActive = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");
		// if settlement setting is active then moving of stops can be done only if the settlement for a route is not printed and no invoices are generated
		if(settlementActive)
		{
			// With settlement active, stops can move only while the route settlement is unprinted
			// and the invoice generation status is exactly 1.
			if(rc.isRouteSettlementPrinted() || rc.getInvoicesGenStatus()!=1)
			{
				return false;
			}
		}

		// Stops are checked in list order and the method returns at the first movable one (status
		// 0 or 4, or status 3 with a reason code). Without settlement, an invoiced stop met before
		// that point makes the result false, and stops after it are not checked. Example: [status
		// 1 not invoiced, status 0] gives true. Each isAlreadyInvoiced is a server call.
		for (Iterator<Stop> it = stops.iterator(); it.hasNext();)
		{
			Stop stop = it.next();

			// without settlement a stop can not be moved once it is invoiced
			if(!settlementActive)
				if (isAlreadyInvoiced(stop.getID(), rc.getID()))
					return false ;

			if (stop.getStatus() == 0 || stop.getStatus() == 4)
			{
				return true;
			}

			if (stop.getStatus() == 3 && stop.getReasonCode() != null)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * A single stop can be cancelled or reactivated only when no invoice exists for it.
	 * @param stops
	 * @return
	 */
	public boolean areRowsSelectedForDelete(List<Stop> stops)
	{
		// Exactly one selected stop is required; none or several give false.
		if (stops == null || stops.size() == 0 || stops.size() > 1) return false;

		RouteControl rc = getRouteControl();

		if (rc == null) return false;

		// no invoices should be generated for this stop.
		Stop stop = stops.get(0);
		if (isAlreadyInvoiced(stop.getID(), rc.getID()))
			return false ;

		// Besides answering, this switches the delete button label, which DeleteAction reads:
		// statuses 0, 3 and 4 show cancel, status 1 shows reactivate, and any other status leaves
		// the label and returns false. Under PDS, once the pocket PC status is past 0, only a
		// status 3 stop may be cancelled.
		if (stop.getStatus() == 0 || stop.getStatus() == 3 || stop.getStatus() == 4) {
			btnDelete.setText(res.getString("btnCancel"));
			if (ABSSettings.isShowToolbarText()) btnDelete.setABSText();
			// with route assistant PDS only moved in stops can be cancelled once the pocket PC status is past 0
			if(rc.getPocketPCStatus()>0 && hasRouteAssitantPDS &&  stop.getStatus() != 3)
				return false;
			return true;
		} else if (stop.getStatus() == 1) {
			btnDelete.setText(res.getString("btnReactivate"));
			if (ABSSettings.isShowToolbarText()) btnDelete.setABSText();
			return true;
		}
		return false;
	}

	public boolean areRowsSelectedForUp(List<Stop> stops)
	{
		// Needs exactly one selected stop with the active-only filter off, because the move is to
		// the adjacent row in the view; view row 0 has nothing above it.
		if (stops == null || stops.size() == 0 || stops.size() > 1 || cbOnlyShowActive.isSelected()) return false;
		int row = table.getSelectedRow();
		if (row == 0) return false;

		return true;
	}

	public boolean areRowsSelectedForDown(List<Stop> stops)
	{
		if (stops == null || stops.size() == 0 || stops.size() > 1 || cbOnlyShowActive.isSelected()) return false;
		int row = table.getSelectedRow();
		// The last view row, at row count minus 1, has nothing below it.
		if (row == tableModel.getRowCount() - 1) return false;

		return true;
	}

	/**
	 * Order matters: IDs must be captured before populate replaces the rows, and they are
	 * reselected before the buttons are re-evaluated against the new selection.
	 */
	public void refreshAll()
	{
		getSelectedStopsID();
		populate();
		reselectStops();
		refreshButtons();
	}

	public void getSelectedStopsID()
	{
		// The list is created on first use and then cleared and reused on each call.
		if (selectedStops == null) selectedStops = new ArrayList<Long>();

		selectedStops.clear();

		int[] selected = table.getSelectedRows();
		for (int i = 0; i < selected.length; i++)
		{
			Object obj = tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));

			Stop stop = (Stop) obj;

			selectedStops.add(stop.getID());
		}
	}

	/**
	 * Removes view row 0 from the selection and then, for each model row whose stop ID was
	 * remembered, selects the matching view row, so selection follows the stop and not its
	 * position after sorting.
	 */
	public void reselectStops()
	{
		table.removeRowSelectionInterval(0,0);
		int rows = tableModel.getRowCount();
		for (int i = 0; i < rows; i++)
		{
			Stop stop = (Stop) tableModel.getObjectAt(i);
			if (selectedStops != null && selectedStops.contains(stop.getID()))
				table.addRowSelectionInterval(table.convertModelRowToViewRow(i),table.convertModelRowToViewRow(i));
		}

		table.repaint();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// The dialog works on the same table model as this panel.
		return new StopsDialog(getAccessLevel(), tableModel);
	}

	public void deleteRecord(long id) throws Exception
	{

	}

	public void actionReactivate()
	{
		// Runs only after a Yes answer. It uses the lowest selected row, which is the only one,
		// because the delete button is enabled only for a single stop.
		if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("msgAre_you_sure_you_want"), res.getString("Question"), JOptionPane.YES_NO_OPTION))
			return;

		int row = table.convertViewRowToModelRow(table.getSelectedRow());
		try
		{
			Stop stop = (Stop) tableModel.getObjectAt(row);
			JOptionPane.showMessageDialog(this, res.getString("msgPlease_use_Maintain"));
			// The route control's driving date goes to the server as a long.
			ProxyAppServer.getInstance().getBillingMgr().reactivateStop(stop.getID(), ABSUtil.fromDateToLong(getRouteControl().getDrivingDate()));
			refreshAll();
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithDialog(e,res.getString("msgFailed_to_reactivate"));
		}
	}

	public void actionCancel()
	{
		// Any answer other than Yes to the first question leaves the stop unchanged.
		if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("msgAre_you_sure_you_want1"), res.getString("Question"), JOptionPane.YES_NO_OPTION))
			return;

		int row = table.convertViewRowToModelRow(table.getSelectedRow());
		Stop stop = (Stop) tableModel.getObjectAt(row);
		boolean reactivate = false;
		try
		{
			// With the washroom module and status 4, 0 or 3, the server returns three entries:
			// pack notes, mounting orders and sales notes linked to the stop. Any non-null entry
			// blocks the cancel for statuses 0 and 4. For a status 3 stop the user chooses
			// instead: No shows the error and aborts, Yes sets reactivate, and closing the dialog
			// continues with reactivate false.
			if (hasWashroomModule && (stop.getStatus() == 4 || stop.getStatus() == 0 || stop.getStatus() == 3))
			{
				// pack notes, mounting orders and sales notes linked to the stop
				ArrayList<String> list = ProxyAppServer.getInstance().getBillingMgr().getWorkOrdersAndPackNotesForCancelStop(stop.getID());
				if (list != null)
				{
					// The three entries are read by position, so the list must hold at least three
					// elements.
					String packNotes = list.get(0);
					String mountingOrders = list.get(1);
					String salesNotes = list.get(2);
					if (packNotes != null || mountingOrders != null || salesNotes != null)
					{
						String message = res.getString("cancelStopError1");
						if (packNotes != null)
							message = message + "\n" + res.getString("cancelStopError2") + " " + packNotes;
						if (mountingOrders != null)
							message = message + "\n" + res.getString("cancelStopError4") + " " + mountingOrders;
						if (salesNotes != null)
							message = message + "\n" + res.getString("cancelStopError3") + " " + salesNotes;

						if (stop.getStatus() != 3)
						{
							JOptionPane.showMessageDialog(this, message, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return;
						}

						String msg = res.getString("cancelMovedIn1") + "\n" + res.getString("cancelMovedIn2") + "\n" + res.getString("cancelMovedIn3");
						int opt = JOptionPane.showConfirmDialog(this, msg, res.getString("Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						if (opt == JOptionPane.NO_OPTION)
						{
							JOptionPane.showMessageDialog(this, message, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return;
						}
						if (opt == JOptionPane.YES_OPTION)
							reactivate = true;
					}
				}
			}
			else if (stop.getStatus() == 3)
			{
				int ret = JOptionPane.showConfirmDialog(this, res.getString("msgThis_is_a_moved_in"), res.getString("Question"), JOptionPane.YES_NO_OPTION);
				if (ret == JOptionPane.YES_OPTION)
					reactivate = true;
			}
			else if (!hasWashroomModule)
			{
				// Entry 0 flags pack notes and entry 1 the other notes. The message only informs;
				// the cancel still goes ahead afterwards.
				ArrayList<Boolean> existNotes = ProxyAppServer.getInstance().getBillingMgr().existNotesForCancelStop(stop.getID());
				if (existNotes != null && existNotes.size() > 0 && (existNotes.get(0).booleanValue() || existNotes.get(1).booleanValue()))
				{
					String msg = res.getString("msgUnlink_notes_linked");
					if (existNotes.get(0).booleanValue())
					{
						if (existNotes.get(1).booleanValue())
							msg = msg + "\n" + res.getString("msgUse_PN_and_CDN_to_link");
						else
							msg = msg + " " + res.getString("msgUse_PN_to_link");
					}
					else if (existNotes.get(1).booleanValue())
					{
						msg = msg + " " + res.getString("msgUse_CDN_to_link");
					}
					JOptionPane.showMessageDialog(this, msg);
				}
			}

			// Every path that did not return above reaches this call, with reactivate true only
			// after a Yes answer in a moved-in case.
			ProxyAppServer.getInstance().getBillingMgr().cancelStop(stop.getID(), reactivate);
			refreshAll();
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithDialog(e,res.getString("msgFailed_to_cancel_stop"));
		}
	}

	@Override
	protected IABSTableModel initTableModel()
	{
		return new StopsTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel()
	{
		// Each TableColumn takes a model index and a width. Model column 24 is shown between
		// columns 2 and 3, and column 15 is the status column that ColorCellRenderer colours.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 50));
		tcm.addColumn(new TableColumn(1, 80));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(24, 90));
		tcm.addColumn(new TableColumn(3, 100));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(15, 100));
		return tcm;
	}

	@Override
	public void populate()
	{
		RouteControl rc = getRouteControl();
		// Without a route control the table keeps its current rows.
		if (rc == null) return;

		SelectionCriteria sc = new SelectionCriteria();
		// The stops always belong to the current route control. With active-only checked, three
		// status conditions for the values 1, 2 and 4 are added.
		sc.addCondition("routeControl",1,Long.valueOf(rc.getID()),9);
		if (cbOnlyShowActive.isSelected())
		{
			sc.addCondition("status",2,Integer.valueOf(1),9);
			sc.addCondition("status",2,Integer.valueOf(2),9);
			sc.addCondition("status",2,Integer.valueOf(4),9);
		}
		populate(sc);
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		RouteControl rc = getRouteControl();
		// The same criteria as populate are built only when the caller passes an empty
		// SelectionCriteria; non-empty criteria are used as given.
		if (sc.getConditions().size() == 0)
		{
			sc.addCondition("routeControl",1,Long.valueOf(rc.getID()),9);
			if (cbOnlyShowActive.isSelected())
			{
				sc.addCondition("status",2,Integer.valueOf(1),9);
				sc.addCondition("status",2,Integer.valueOf(2),9);
				sc.addCondition("status",2,Integer.valueOf(4),9);
			}
		}

		// The to-be-visited checkbox switches to a server call keyed by the route control ID;
		// otherwise the -1 variant with the settlement flag is used.
		if(displayOnlyVisitedStops && this.cbOnlyShowToBeVisitedStops!=null && this.cbOnlyShowToBeVisitedStops.isSelected())
			return ProxyAppServer.getInstance().getBillingMgr().getAllStops(sc, false, rc.getID(), true);

		return ProxyAppServer.getInstance().getBillingMgr().getAllStops(sc, false, -1L, false, isSettlementActive);
	}

	/**
	 * Edits one stop; a successful save reloads the stops table and keeps its selection.
	 */
	public class StopsDialog extends JDataEntryDialog
	{
		public StopsDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel);
			setTitleForm(StopsTable.this.res.getString("titleStop"));
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JStop();
		}

		public boolean actionSave()
		{
			boolean ret = super.actionSave();
			if (ret) StopsTable.this.refreshAll();
			return ret;
		}
	}

	/**
	 * Two header rows for printing the grid: route number with description, and the driving date
	 * formatted in the default locale.
	 */
	public ArrayList getHeaderForPrint()
	{
		ArrayList<ABSPrintGridHeaderRow> header = new ArrayList<ABSPrintGridHeaderRow>();
		RouteControl rc = getRouteControl();
		header.add(new ABSPrintGridHeaderRow(res.getString("lblRoute_Text1"), rc.getRoute().getRouteNumber(),
				rc.getRoute().getDescription()));
		header.add(new ABSPrintGridHeaderRow(res.getString("lblDrivingDate_Text1"), DateFormat.getDateInstance().format(
				rc.getDrivingDate()), ""));
		return header;
	}

	@Override
	protected void configureTable() {
		// retrieve the system settings and modules for easy use in the table.
		initializeSystemSettingsAndModules();

		table.setSortingAllowed(true);
		// cell renderers colouring the status and scrutiny status columns
		table.setCellRenderer(15,new ColorCellRenderer(hasRouteAssistantEU,hasRouteAssistant,hasRouteAssitantPDS,tableModel));
		table.setCellRenderer(46,new ColorCellRenderer(hasRouteAssistantEU,hasRouteAssistant,hasRouteAssitantPDS,tableModel));
	}

	/**
	 * Each lookup has its own try block and fallback, so one failing module or setting does not
	 * reset the others. hasBagTags shares a block with the EU flag, so if the EU lookup throws, it
	 * keeps its earlier value.
	 */
	private void initializeSystemSettingsAndModules()
	{
		hasRouteAssistantEU = false;
		try
		{
			hasRouteAssistantEU = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"ROUTEASSISTANTEU");
			hasBagTags = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"BAGTAGS");
		}
		catch(Exception e)
		{
		}

		hasRouteAssitantPDS = false;
		try
		{
			hasRouteAssitantPDS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"ROUTEASSISTANTPDS");
		}
		catch(Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e,e.getMessage());
		}
		hasScrutiny = false;
		try
		{
			hasScrutiny = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"SCRUTINY");
		}
		catch(Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e,e.getMessage());
		}

		hasRouteAssistant = false;
		isDriverSales = false;
		try
		{
			// The route assistant flag is true if the plant has either of the two route assistant
			// modules.
			hasRouteAssistant = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"ROUTEASSISTANT") ||
					ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"ROUTEASSISTANTANDROID");
			isDriverSales = ProxyAppServer.getInstance().getBooleanSettingValue("DRIVERSALES");
		}
		catch(Exception e){
			e.printStackTrace();
		}

		try
		{
			settingStopNrUnique = ProxyAppServer.getInstance().getIntegerSettingValue("STOPNRUNIQUE");
		}
		catch(Exception ex)
		{
			settingStopNrUnique = 0;
		}
		this.routeStatusRestrictionsSetting = 0;
		try
		{
			this.routeStatusRestrictionsSetting =ProxyAppServer.getInstance().getIntegerSettingValue("ROUTESTATUSRESTRICTIONS");
		}
		catch(Exception e)
		{
			this.routeStatusRestrictionsSetting = 0;
			ExceptionHandler.handleWithLogOnly(e,e.getMessage());
		}
		try
		{
			// Global setting to display onsite soilscan button
			settingOnSiteSoilScan = ProxyAppServer.getInstance().getIntegerSettingValue("ONSITESOILSCAN");
		}
		catch(Exception ex)
		{
			settingOnSiteSoilScan = 0;
		}

		hasRouteAssistantSoilScan = false;
		try {
			hasRouteAssistantSoilScan = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTSOILSCAN");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		
		//global setting for soil report format
		try
		{
			soilReportFormatSetting = ProxyAppServer.getInstance().getIntegerSettingValue("SOILREPORTFORMAT");
		}
		catch(Exception ex)
		{
			soilReportFormatSetting = 0;
		}		
}

	/**
	 * Colours a cell from its stop's status. It is static, so all its state is copied in through
	 * the constructor.
	 */
	public static final class ColorCellRenderer extends DefaultTableCellRenderer
	{
		boolean hasRouteAssistantEU;
		boolean hasRouteAssistant;
		boolean hasRouteAssitantPDS;

		IABSTableModel tableModel;
		ABSResourceBundle    res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
		
		public ColorCellRenderer(boolean hasRouteAssistantEU,boolean hasRouteAssistant,boolean hasRouteAssitantPDS,IABSTableModel tableModel) {
			this.hasRouteAssistantEU = hasRouteAssistantEU;
			this.hasRouteAssistant = hasRouteAssistant;
			this.hasRouteAssitantPDS = hasRouteAssitantPDS;
			this.tableModel = tableModel;
		}
		
		/**
		 * Maps a localized status text back to a code. Four labels give 0 and cancelled gives 1,
		 * all compared ignoring case. Text ending with the moved-out label gives 2, text starting
		 * with the moved-in label gives 3, and an exact case-sensitive match with inactive gives
		 * 4. Null or anything else gives -1. The tests run in this order, so the first one that
		 * matches wins.
		 */
		public int getStatusFromStatusString(String string) {
			if (string == null) {
				return -1;
			} 
			if (res.getString("StatusUndeliverable").equalsIgnoreCase(string)
					|| res.getString("StatusToBeVisited").equalsIgnoreCase(string)
					|| res.getString("StatusVisited").equalsIgnoreCase(string) 
					|| res.getString("StatusNormal").equalsIgnoreCase(string)) {
				return 0;
			} else if(res.getString("StatusCancelled").equalsIgnoreCase(string)) {
				return 1;
			} else if(string.endsWith(res.getString("StatusMovedOut"))) {
				return 2;
			} else if(string.startsWith(res.getString("StatusMovedIn"))) {
				return 3;
			} else if(res.getString("StatusInactive").equals(string)) {
				return 4;
			} else {
				return -1;
			}
		}
		
		
		/**
		 * The view row is converted to a model row because sorting is enabled. The
		 * DefaultTableCellRenderer call at the end applies the colours set here, but selected
		 * cells take the table's selection colours instead.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected,boolean hasFocus,int row,int col) {

			JABSTable absTable = (JABSTable)table;
			int column=absTable.convertColumnIndexToModel(col);

			Stop stop=(Stop)tableModel.getObjectAt(absTable.convertViewRowToModelRow(row));

			Color color = getForeground();

			if(value!=null) {
				int status = -1;
				
				switch (column) {
				case 15: status = getStatusFromStatusString(value.toString());
					break;
				// Model column 46 uses the stop's scrutiny status rather than the cell text.
				case 46: status = stop.getScrutinyStatus();
					break;
				}
				
				switch (column) {
				
				case 46: {
					// Scrutiny colours: 11 is red text on white, 20 and 21 are white text on red,
					// 30 is black text on green, and any other value is black on white.
					Color backgroundCol = Color.white;
					color = Color.black;
					if (status == 11) {
						color = ABSStyleProperties.NEW_RED_COLOR;
					}
					if (status == 21 || status == 20) {
						color = Color.white;
						backgroundCol = ABSStyleProperties.NEW_RED_COLOR;
					}
					if (status == 30) {
						backgroundCol = ABSStyleProperties.NEW_GREEN_COLOR;
					}
					setBackground(backgroundCol);
				}
				break;
				
				default:
				{
						// Status colours: 0 black, 1 dark gray, 2 red, 3 dark green, 4 dark blue.
						// Code -1 matches no case and keeps the renderer's current foreground.
						switch(status)
					{
					case 0: {
						color = Color.black; break;
					}
					case 1: {
						color = Color.gray.darker(); break;
					}
					case 2: {
						color = ABSStyleProperties.NEW_RED_COLOR; break;
					}
					case 3: {
						color = ABSStyleProperties.NEW_GREEN_COLOR.darker(); break;
					}
					case 4: {
						color = Color.blue.darker(); break;
					}
					}
				}
				}
				
				setForeground(color);
			}

			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			
			return comp;
		}
	}

	@Override
	protected ArrayList getButtonsToolBarSpecial()
	{
		ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();

		// reload the resource bundle for the toolbar texts
		res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
		// The up, down and auto order buttons are created only when stop numbers are not unique.
		if(settingStopNrUnique == 0)
		{
			btnUp = new JABSButton(true);
			btnUp.setText(res.getString("btnUp"));
			btnUp.setToolTipText(res.getString("btnUp"));
			btnUp.setTABTraverseable(false);
			btnUp.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveUp.gif"));
			btnUp.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					actionUp();
				}
			});
			listToolBar.add(btnUp);

			btnDown = new JABSButton(true);
			btnDown.setText(res.getString("btnDown"));
			btnDown.setToolTipText(res.getString("btnDown"));
			btnDown.setTABTraverseable(false);
			btnDown.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveDown.gif"));
			btnDown.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					actionDown();
				}
			});
			listToolBar.add(btnDown);

			btnAutoOrder = new JABSButton(true);
			btnAutoOrder.setText(res.getString("btnAutoOrder"));
			btnAutoOrder.setToolTipText(res.getString("btnAutoOrder"));
			btnAutoOrder.setTABTraverseable(false);
			btnAutoOrder.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/autoorder.gif"));
			btnAutoOrder.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					actionAutoOrder();
				}
			});
			listToolBar.add(btnAutoOrder);
		}

		btnMove = new JABSButton(true);
		btnMove.setText(res.getString("btnMove"));
		btnMove.setToolTipText(res.getString("btnMove"));
		btnMove.setTABTraverseable(false);
		btnMove.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveStop.gif"));
		btnMove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionMove();
			}
		});
		listToolBar.add(btnMove);
		//for print order form
		btnPrintOrderForm=new JABSButton(true);
		btnPrintOrderForm.setText(res.getString("btnPrintOrderForm"));
		btnPrintOrderForm.setToolTipText(res.getString("btnPrintOrderForm"));
		btnPrintOrderForm.setTABTraverseable(false);
		btnPrintOrderForm.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printreport.gif"));
		btnPrintOrderForm.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				actionPrintOrderForm();
			}
		});
		listToolBar.add(btnPrintOrderForm);
		// Always created so the constructor can set its visibility from isDriverSales.
		btnDriverSales=new JABSButton(true);
		btnDriverSales.setText(res.getString("btnDriverSales"));
		btnDriverSales.setToolTipText(res.getString("btnDriverSales"));
		btnDriverSales.setTABTraverseable(false);

		btnDriverSales.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));

		btnDriverSales.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				actionDriverSales();
			}
		});

		listToolBar.add(btnDriverSales);

		if(hasBagTags)
		{
			btnBagTagsPickUp=new JABSButton(true);
			btnBagTagsPickUp.setText(res.getString("btnBagTagsPickUp"));
			btnBagTagsPickUp.setToolTipText(res.getString("btnBagTagsPickUp"));
			btnBagTagsPickUp.setTABTraverseable(false);
			btnBagTagsPickUp.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
			btnBagTagsPickUp.addActionListener(new java.awt.event.ActionListener()
			{

				@Override
				public void actionPerformed(java.awt.event.ActionEvent event)
				{
					openBagTagStatusControl(1);
				}
			});

			listToolBar.add(btnBagTagsPickUp);

			btnBagTagsReturn=new JABSButton(true);
			btnBagTagsReturn.setText(res.getString("btnBagTagsReturn"));
			btnBagTagsReturn.setToolTipText(res.getString("btnBagTagsReturn"));
			btnBagTagsReturn.setTABTraverseable(false);
			btnBagTagsReturn.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
			btnBagTagsReturn.addActionListener(new java.awt.event.ActionListener()
			{

				@Override
				public void actionPerformed(java.awt.event.ActionEvent event)
				{
					openBagTagStatusControl(0);
				}
			});

			listToolBar.add(btnBagTagsReturn);
		}
		
		if (hasScrutiny) {
			btnStartScrutiny=new JABSButton(true);
			btnStartScrutiny.setText(res.getString("btnStartScrutiny"));
			btnStartScrutiny.setToolTipText(res.getString("btnStartScrutiny"));
			btnStartScrutiny.setTABTraverseable(false);
			btnStartScrutiny.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
			btnStartScrutiny.addActionListener(new java.awt.event.ActionListener()
			{

				@Override
				public void actionPerformed(java.awt.event.ActionEvent event)
				{
					actionScrutiny();
				}
			});

			listToolBar.add(btnStartScrutiny);
		}

		btnDeliveryVariations = new JABSButton(true);
		btnDeliveryVariations.setText(res.getString("btnDeliveryVariations"));
		btnDeliveryVariations.setToolTipText(res.getString("btnDeliveryVariations"));
		btnDeliveryVariations.setTABTraverseable(false);
		btnDeliveryVariations.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deliveryvariations.gif"));
		btnDeliveryVariations.addActionListener(new java.awt.event.ActionListener()
		{

			@Override
			public void actionPerformed(java.awt.event.ActionEvent event)
			{
				actionDeliveryVariations();
			}
		});

		// The button is always created, and refreshButtons enables it, but it is added to the
		// toolbar only when the user's group has the DeliveryVariations dialog; a failed lookup
		// leaves it out.
		boolean isDelVarAccesible = false;
		try
		{
			isDelVarAccesible = ProxyAppServer.getInstance().getApplicationAccessMgr().isDialogDefinedForUserGroup("DeliveryVariations");
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e,"");
			isDelVarAccesible = false;
		}

		if (isDelVarAccesible)
		{
			listToolBar.add(btnDeliveryVariations);
		}

		this.googleApiKey = ProxyAppServer.getInstance().getConfigurationMgr().getClientGoogleApiKey();
		if(this.googleApiKey!=null && this.googleApiKey.length()>0) {
			btnMapRoute = new JABSMapsButton(true);
			btnMapRoute.setText(res.getString("btnMapRoute_Text"));
			btnMapRoute.setTABTraverseable(false);
			btnMapRoute.addActionListener((ev) -> actionMapRoute());
			listToolBar.add(btnMapRoute);
		}
		

		if (hasRouteAssistantSoilScan) {
			if (settingOnSiteSoilScan == 0)
			{
				btnReprintOnSiteSoilScan=new JABSButton(true);
				btnReprintOnSiteSoilScan.setText(res.getString("btnReprintOnSiteSoilScan"));
				btnReprintOnSiteSoilScan.setToolTipText(res.getString("btnReprintOnSiteSoilScan"));
				btnReprintOnSiteSoilScan.setTABTraverseable(false);
				btnReprintOnSiteSoilScan.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printreport.gif"));
				btnReprintOnSiteSoilScan.addActionListener(new ActionListener()
				{
					public void actionPerformed (ActionEvent e)
					{
						actionReprintOnSiteSoilScan();
					}
				});

				listToolBar.add(btnReprintOnSiteSoilScan);
			}
		}

		return listToolBar;
	}

	/**
	 * routeFor is 1 from the pick-up button and 0 from the return button. The 700x580 frame is
	 * clamped to the screen size and centred. Example: a 1366x768 screen places it at (333, 94).
	 * The frame is shown only when exactly one stop is selected.
	 */
	private void openBagTagStatusControl(int routeFor) {
		JFrame frame = new JFrame(res.getString("BagTagStatusControl"));
		frame.setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));
		
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setSize(new Dimension(700, 580));
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = frame.getSize();
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		frame.addWindowListener(new WindowAdapter()
		{
			// The close handler casts the content pane, so it only works once the bag tag control
			// has been set as content.
			public void windowClosing(WindowEvent e)
			{
				((JBagTagStatusControl) frame.getContentPane()).actionDestroy();
			}
		});
		
		List<Stop> selectedRows = this.getSelectedRows();
		if (selectedRows != null && selectedRows.size() == 1) {
			RouteControl routeControl = this.getRouteControl();
			Stop stop = selectedRows.get(0);
			JBagTagStatusControl bagTagPresentation = new JBagTagStatusControl(true, routeControl.getRoute(), routeControl.getDrivingDate(), stop.getCustomer(), routeFor);
			
			frame.setContentPane(bagTagPresentation);
			
			bagTagPresentation.externalTriggeredPopulate();
			
			frame.setVisible(true);
		}
	}

	private void actionReprintOnSiteSoilScan()
	{
		try
		{
			// One report engine is reused for every stop; its parameters are overwritten each
			// round before each print.
			ReportEngineNew ren=new ReportEngineNew(this.soilReportFormatSetting==0?"ReportOnsiteSoilScan.rpt":"ReportOnSiteSoilScanDetail.rpt");

			boolean bPreview = false;
			// Preview is used only if a print configuration exists and asks for it; otherwise the
			// report prints directly.
			FormPrintConfiguration hasConfig = (FormPrintConfiguration)PrintingEngineManager.getInstance().hasPrintConfiguration("RouteStatusControl", ren.getReportFileName(), ABSSettings.getWorkstationSettings());

			if (hasConfig != null)
			{
				bPreview = hasConfig.isPreview();
			}

			List<Stop> stops = this.getSelectedRows();

			Language language = null; // general company language
			// The user's current language is used when it translates descriptions, otherwise the
			// plant language; either one is reloaded from the server to get its code.
			if(ABSSettings.getCurrentLanguage().isTranslateDescription())
			{
				language = ABSSettings.getCurrentLanguage();
			}
			else
			{
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			}


			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);

			for(int i = 0; i < stops.size(); i++)
			{
				ren.setParameter("{?PARAM_STOP_ID}", String.valueOf(stops.get(i).getID()));

				ren.setParameter("{?PARAM_LANGUAGE_CODE}", String.valueOf(language.getCode()));

				PrintingEngineManager.getInstance().doPrintConfigured(ren,ren.getReportFileName(),0,"RouteStatusControl",bPreview,0,ABSSettings.getWorkstationSettings());
			}
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}

	private void actionPrintOrderForm()
	{
		Workstation ws = ABSSettings.getWorkstationSettings();
		ReportEngineNew ren = new ReportEngineNew("OrderForm.rpt");
		// The workstation must have order form printing switched on (non-zero); otherwise nothing
		// happens.
		if (ws.getPrintOrderForm() != 0)
		{
			try
			{
				RouteControl rc = getRouteControl();
				List<Stop> stops = getSelectedRows();

				// These are the IDs of the qualifying ORDER stops; the ASCII and XML paths send
				// exactly these to the server.
				ArrayList<Long> lines=getSelectedStopsForPrintOrderForm();

				if (settingASCIIOrderForm)
				{
					ProxyAppServer.getInstance().getCustomerMgr().printASCIIOrderForm(rc, lines);
				}
				else
				{

					String companyShortName = ProxyAppServer.getInstance().getCompanyShortName();
					// A company whose short name equals this CustomerCode's code, ignoring case,
					// gets an XML export sent to the printer named in the print configuration. The
					// user is told only when the server reports data to export.
					boolean isNaf = CustomerCode.NAF.getCode().equalsIgnoreCase(companyShortName);
					if (isNaf)
					{
						FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(ren.getDialogCode(), ren.getReportFileName(), ABSSettings.getWorkstationSettings());
						ren.setPrinterName(fpc.getPrinter().getName());
						String printerLocation = ren.getPrinterName();
						boolean hasDataToExport = ProxyAppServer.getInstance().getCustomerMgr().printXMLOrderForm(rc, printerLocation, lines);
						if (hasDataToExport)
						{
							JOptionPane.showMessageDialog(this, res.getString("msgOrderFormPrintJob"), "", JOptionPane.INFORMATION_MESSAGE);
						}
					}
					else
					{
		
						// Builds one lightweight Customer per qualifying stop and uses its fields
						// to carry values. tdcCode holds the route stop ID, extraname1 the route
						// number and description, sicCodeId the route ID, and ilnNumber the
						// delivery point ID.
						ArrayList<Customer> customers = new  ArrayList<Customer>();
		
						for (Iterator<Stop> it = stops.iterator(); it.hasNext();)
						{
							Stop s = it.next();
							if( lines.contains(s.getID()) && s.getCustomer().getCommunicationMethod().getCode().equals("ORDER") )
							{
								// It will load only customer code(ID),Department(tdcCode), LocationName1 (Extraname1), DeliveryPointILN (ilnNumber), sicCodeId
								Customer c = new Customer(s.getCustomer().getID());
								if(s.getRouteStop()!=null)
								{
									c.setTdcCode(s.getRouteStop().getID());
									c.setExtraname1((s.getRouteStop().getRoute()!=null) ? (s.getRouteStop().getRoute().getRouteNumber()+" "+s.getRouteStop().getRoute().getDescription()) : null);
									c.setSicCodeId(s.getRouteStop().getRoute()!=null ? s.getRouteStop().getRoute().getID() : 0);					
								}
								if(s.getDeliveryPoint() != null)
								{
									c.setIlnNumber(s.getDeliveryPoint().getID());
								}
		
								customers.add(c);
							}
		
						}
		
		
		
						// If no stop qualifies, no report is produced.
						if(customers==null || customers.size()==0)
						{
							return;
						}
		
		
						ren=new ReportEngineNew("OrderForm.rpt");
		
						ArrayList<ReportParam> parameters = new ArrayList<ReportParam> ();
						ReportParam rp = null;
		
		
						Iterator<Customer> customerIterator=customers.iterator();
						// Used customer ID as report parameter
						int k=1;
						while(customerIterator.hasNext())
						{
							Customer c= customerIterator.next();
							long id=c.getID();
							// Each ReportParam pairs a customer ID with a sequence starting at 1
							// and carries the driving date, the values above and the business unit
							// ID. All rows are stored on the server under one report run ID, which
							// is the only value the report receives for them.
							rp = new ReportParam(id, k++);
		
		
							rp.setDateValue1(rc.getDrivingDate());
		
							rp.setNumber1Value(c.getTdcCode());
							rp.setNumber2Value(c.getSicCodeId());		
		
							rp.setNumber4Value(c.getIlnNumber());
		
							rp.setStringValue2(c.getExtraname1());
		
		
		
							rp.setNumber5Value(ABSSettings.getCurrentBusinessUnit().getID());
		
							parameters.add(rp);
						}
		
						Language language = null; // general company language
						if(ABSSettings.getCurrentLanguage().isTranslateDescription())
						{
							language = ABSSettings.getCurrentLanguage();
						}
						else
						{
							language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
						}
					
						language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		
		
						String lang2=null;
						// With exactly one customer, that customer's own language is used if
						// available; otherwise, or on failure, the company language chosen above.
						if (customers.size() == 1)
						{
							Customer cu = (Customer) customers.get(0);
							long idOneCust = cu.getID();
							try
							{
								Language oneLang = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(idOneCust);
								if(oneLang != null)
								{
									lang2 = oneLang.getCode();
								}
							}
							catch (Exception ex)
							{
								ExceptionHandler.handleWithLogOnly(ex,res.getString("Error"));
							}
						}
		
		
						if(lang2 == null)
							lang2 = language.getCode();
		
						long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
						//Assign the parameters
						ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		
		
						// plant information for the report header
						Plant plant = ABSSettings.getCurrentBusinessUnit().getPlant();
		
		
						/**
						 *  Get information from the plant for diplay it to report header
						 *  additional check for null values.
						 */
		
						ren.setParameter("{?PARAM_PLANT}",plant.getName());
						ren.setParameter("{?PARAM_PLANT_CITY}",plant.getAddress().getCity());
						ren.setParameter("{?PARAM_PLANT_ZIPCODE}",plant.getAddress().getZipCode());
						ren.setParameter("{?PARAM_PLANT_STATE}",plant.getAddress().getState());
		
						String hlpStr = "";
						if(plant.getAddress().getStreet()!=null) { hlpStr = plant.getAddress().getStreet(); }
						ren.setParameter("{?PARAM_PLANT_ADDRESS}",hlpStr);
						hlpStr = "";
						if(plant.getPhoneNo()!=null) { hlpStr = plant.getPhoneNo(); }
						ren.setParameter("{?PARAM_PLANT_PHONE}",hlpStr);
						hlpStr = "";
						if(plant.getFaxNo()!=null) { hlpStr = plant.getFaxNo(); }
						ren.setParameter("{?PARAM_PLANT_FAX}",hlpStr);
		
						// department and distribution point ranges, page break and language are set to their defaults
						ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(0));
						ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(999999));
						ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(0));
						ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(999999));
						ren.setParameter("{?PARAM_PAGE_PER_DEPARTMENT}", String.valueOf(false));
						ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(lang2));
						ren.setParameter("{?PARAM_DISTRIBUTIONPOINT_ID}", String.valueOf(-1));
						ren.setParameter("{?PARAM_PRINTDELIVERYDATE}", String.valueOf(true));
		
						// This report always opens in preview.
						PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, "RouteStatusControl", true, 0,ABSSettings.getWorkstationSettings());
					}

				}

			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
		}

	}

	/**
	 * Swaps the selected stop with the one above it in view order. If either has stop number 0,
	 * the whole route control is renumbered instead and no swap is made. Example: stops numbered 5
	 * and 4 are swapped, while 5 and 0 triggers renumbering.
	 */
	public void actionUp()
	{
		int row = table.getSelectedRow();
		Stop stop1 = (Stop) tableModel.getObjectAt(table.convertViewRowToModelRow(row));

		Stop stop2 = (Stop) tableModel.getObjectAt(table.convertViewRowToModelRow(row-1));
		try
		{
			if (stop1.getStopNumber() != 0 && stop2.getStopNumber() != 0)
			{
				ProxyAppServer.getInstance().getBillingMgr().swapStops(stop1, stop2);
			}
			else
			{
				ProxyAppServer.getInstance().getBillingMgr().renumberStops(getParentObject().getID());
			}
			refreshAll();
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithDialog(e,res.getString("msgFailed_to_swap_stops_"));
		}
	}

	/**
	 * Same as actionUp with the row below; areRowsSelectedForDown keeps the last row from being
	 * used.
	 */
	public void actionDown()
	{
		int row = table.getSelectedRow();
		Stop stop1 = (Stop) tableModel.getObjectAt(table.convertViewRowToModelRow(row));

		Stop stop2 = (Stop) tableModel.getObjectAt(table.convertViewRowToModelRow(row+1));
		try
		{
			if (stop1.getStopNumber() != 0 && stop2.getStopNumber() != 0)
			{
				ProxyAppServer.getInstance().getBillingMgr().swapStops(stop1, stop2);
			}
			else
			{
				ProxyAppServer.getInstance().getBillingMgr().renumberStops(getParentObject().getID());
			}
			refreshAll();
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithDialog(e,res.getString("msgFailed_to_swap_stops_"));
		}
	}

	public void actionAutoOrder()
	{
		try
		{
			// Sends every row currently in the model, which is why the button is disabled while
			// active-only hides some.
			ProxyAppServer.getInstance().getBillingMgr().autoOrderStops(tableModel.getDataArray());
			refreshAll();
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithDialog(e,res.getString("msgFailed_to_autoorder_"));
		}
	}

	public void actionMove()
	{
		// Only one move form exists at a time. Closing it reloads the table, so the result of the
		// move shows up.
		if (moveStopsForm != null) moveStopsForm.dispose();

		try
		{
			moveStopsForm = new MoveStopForm(getParentFrame(),(ArrayList) getSelectedRows(), getRouteControl());
			moveStopsForm.addWindowListener(new WindowAdapter()
			{
				public void windowClosed(WindowEvent e)
				{
					refreshAll();
				}
			});
			moveStopsForm.setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Disposes every child window this panel opened before the superclass teardown.
	 */
	@Override
	public boolean actionDestroy(boolean poolJPO) {
		if(this.btnMapRoute!=null) {
			this.btnMapRoute.actionDestroy();
		}
		
		if(moveStopsForm!=null)
		{
			moveStopsForm.dispose();
			moveStopsForm=null;
		}
		
		if(delVarForm!=null) {
			delVarForm.actionDestroy();
		}


		if (this.driverSalesDialog != null)
		{
			driverSalesDialog.dispose();
			driverSalesDialog = null;
		}
		
		if(this.routeMappingDlg!=null) {
			this.routeMappingDlg.dispose();
			this.routeMappingDlg=null;
		}
		
		return super.actionDestroy(poolJPO);
	}


	/**
	 * Chooses the action from the delete button's current label, which areRowsSelectedForDelete
	 * sets from the selected stop's status.
	 */
	public class DeleteAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
			if (btnDelete.getABSText().equals(res.getString("btnCancel"))) {
				actionCancel();
			} else {
				actionReactivate();
			}
		}
	}

	protected void createActionsAndButtons()
	{
		// The superclass wires its own delete action to the Delete key and the button. Its key
		// binding, action map entry and listener are removed first so that only DeleteAction runs
		// when the same key is linked again.
		super.createActionsAndButtons();

		String     actionName = actionDelete.getClass().getName();
		btnDelete.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false));
		btnDelete.getActionMap().remove(actionName);
		btnDelete.removeActionListener(actionDelete);

		actionDelete = new DeleteAction();
		linkActionToButton(actionDelete, btnDelete, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false));
	}


	// Driver sales actions
	protected void actionDriverSales() {
		// Uses the lowest selected row. The button is enabled only for a single stop with status 0
		// or 3, and the dialog is kept so actionDestroy can dispose it.
		int modelRow = table.convertViewRowToModelRow(table.getSelectedRow());


		if (modelRow==-1)
			return;

		Stop rs = (Stop) tableModel.getObjectAt(modelRow);

		try
		{
			driverSalesDialog = new DriverSalesDialog(getParentFrame(), rs ,getRouteControl());
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
		}

	}
	// status check for driver sales
	private boolean isStatusAllowed()
	{
		int row = table.getSelectedRow();
		Stop stop = (Stop) tableModel.getObjectAt(table.convertViewRowToModelRow(row));

		// Only statuses 0 and 3 allow driver sales.
		if( stop.getStatus() == 0 || stop.getStatus() == 3)
		{
			return true;
		}

		return false;
	}

	private boolean isAlreadyInvoiced(long stopID,long routeControlID)
	{
		boolean hasInv = false;

		try
		{
			// Looks for an invoice matching both the route control and the stop. A failed lookup
			// is handled with ExceptionHandler.handle and returns false, so the stop then counts
			// as not invoiced.
			SelectionCriteria sc = new SelectionCriteria();

			sc.addCondition("routeControl",1,Long.valueOf(routeControlID), 9);
			sc.addCondition("stop",1,Long.valueOf(stopID),9);
			hasInv = ProxyAppServer.getInstance().getBillingMgr().existsInvoice(sc);

		}
		catch(Exception ex)
		{
			ExceptionHandler.handle(ex);
		}

		return hasInv;
	}

	protected void actionDeliveryVariations()
	{

		// Uses the first selected row; the button is enabled only when exactly one stop is
		// selected.
		Stop currentStop = (Stop) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRows()[0]));
		openDelVar(currentStop.getCustomer());
	}
	
	protected void actionScrutiny() {
		// Sends the IDs of all selected stops to a server-side scrutiny process, identified by
		// this dialog's ID from the DIALOGS table. A positive job ID starts a thread that follows
		// its log; a failure is only logged and nothing is shown.
		int[] selected = table.getSelectedRows();
		long[] stopIds = new long[selected.length];
		for (int i = 0; i < selected.length; i++) {
			Object obj = tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			Stop stop = (Stop) obj;
			stopIds[i] = stop.getID();
		}
		
		long absLogProcessJob_id = 0;

		try {
			
			long dialogId = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("DIALOGS", "CODE", "DIALOG_ID",  "RouteStatusControl");

			absLogProcessJob_id = ProxyAppServer.getInstance().getDeliveryMgr().processScrutiny(stopIds, 0, dialogId, false);
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		
		if (absLogProcessJob_id > 0) {
			try
			{
				MyThread t = new MyThread(absLogProcessJob_id, "Scrutiny Process");
				t.start();
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}	
		}
	}
	
	/**
	 * The form opens in mode 0 only when the user's group may access the customer and its
	 * dashboard value is not 1; otherwise it opens in mode 1. The parent frame is disabled while
	 * the form is open. Closing the window and cancelling the form both re-enable it and reload
	 * the stops.
	 */
	private void openDelVar(Customer c) {
		boolean permitChange;
		
		SysUserProfile currentUser = ProxyAppServer.getInstance().getSysUserProfile();
		
		try
		{
			permitChange = ProxyAppServer.getInstance().getCustomerMgr().isCustomerAccesibleForUserGroup(c.getID(), currentUser.getUserGroup().getID(), false, false);
		}
		catch (Exception ex)
		{
			permitChange = false;
		}
		
		//if user group's access to customer is view operation is considered view
		// also if user group is monitor operation is considered view.
		final int openModeForm = ((permitChange  
				&& currentUser.getUserGroup().getDashboard() != 1) ? 0 : 1);
		
		
		// Any earlier delivery variations window and form are released before new ones are built.
		if (this.delVarFrame != null)
		{
			this.delVarFrame.dispose();
		}
		
		if(this.delVarForm!=null) {
			this.delVarForm.actionDestroy();
		}
		
		final JFrame parentFrame = this.getParentFrame();
		
		delVarFrame = new JFrame(res.getString("DeliveryVariations"))
		{
			protected void processWindowEvent(WindowEvent e)
			{
				super.processWindowEvent(e); // normal processing
				if (e.getID() == WindowEvent.WINDOW_CLOSING)
				{
					StopsTable.this.getParentFrame().setEnabled(true);
					StopsTable.this.getParentFrame().requestFocus();
					setVisible(false);
					dispose();
					StopsTable.this.refreshAll();
				}
			}
		};
		delVarFrame.setIconImage(MainFrame.getInstance().getIconImage());

		JPanel contentPane = (JPanel) delVarFrame.getContentPane(); 
		contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2,2,2));
		contentPane.setLayout(new BorderLayout());
		
		this.delVarForm = new DeliveryVariationsForm(openModeForm, delVarFrame) {
			@Override
			public void actionCancel() {
				this.getParentFrame().dispose();
				parentFrame.setEnabled(true);
				parentFrame.requestFocus();
				StopsTable.this.refreshAll();
			}
		};
		

		// The customer must be set before actionCustomerSelected below loads its data into the
		// form.
		delVarForm.setCustomer(c, false);
		
		getParentFrame().setEnabled(false);

		contentPane.add(delVarForm);

		delVarFrame.pack();

		delVarFrame.setLocationRelativeTo(this.getParentFrame());

		delVarFrame.requestFocus();
		
		((JDeliveryVariations)this.delVarForm.getPresentationObject()).actionCustomerSelected(false);

		delVarFrame.setVisible(true);
	}

	/**
	 * Daemon thread that follows a server process log. The constructor runs on the calling thread:
	 * it creates and shows progressDlg and starts the callback thread that feeds it. Because
	 * progressDlg is a shared field, a later scrutiny run replaces it.
	 */
	public class MyThread extends Thread {
		long	abslogprocessjob_id;

		MyThread(long abslogprocessjob_id, String logTitle) throws RemoteException {
			this.setDaemon(true);
			this.abslogprocessjob_id = abslogprocessjob_id;

			progressDlg = new JGenerationProgress(logTitle, false, false, false, true, false, 50000L,true);
			{
				progressDlg.setSize(800, 400);
				progressDlg.setVisible(true);
				CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
				progressDlg.setCallbackObject(callbackObj);
				CallbackThread callbackThread= new CallbackThread(progressDlg, callbackObj);
				callbackThread.start();
			}
		}

		public void processFinished() {
		}

		public void processStarted() {
		}

		/**
		 * Streams the job log into the dialog. A cancel ends the process, or disposes the dialog
		 * if ending fails; any other error disposes it and shows the message.
		 */
		public void run() {
			try {
				File fileToSave = ProxyAppServer.getInstance().getApplicationAccessMgr().writeAbsLogProcessJob(progressDlg.getCallbackObject(),
						abslogprocessjob_id, -1L);
				progressDlg.setFileToSave(fileToSave);
				
			} catch (ProcessCancelledException pce){
				try {
					progressDlg.endProcess();
				} catch (Exception e1) {
					progressDlg.dispose();
				}
			} catch (Exception ex) {
				progressDlg.dispose();

				ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
			}
		}
	}
	
	protected void actionMapRoute() {
		try {
			// The wait cursor is reset in the finally block on every path.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
			RouteControl rc = this.getRouteControl();
			
			SelectionCriteria sc = new SelectionCriteria();
			// Only the route control condition is used, so the active-only filter does not apply
			// to the map; the to-be-visited choice follows the same rule as getCollection.
			sc.addCondition("routeControl",1,Long.valueOf(rc.getID()),9);
			
			ArrayList<Stop> stopsList;
			
			if(displayOnlyVisitedStops && this.cbOnlyShowToBeVisitedStops!=null && this.cbOnlyShowToBeVisitedStops.isSelected()) {
				stopsList=ProxyAppServer.getInstance().getBillingMgr().getAllStopsForMaps(sc,rc.getID(),true);
			}
			else
				stopsList = ProxyAppServer.getInstance().getBillingMgr().getAllStopsForMaps(sc,-1,isSettlementActive);
			
			showRouteMappingDlg(rc,stopsList);
		}
		catch(Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex, ex.toString(),this.getParentFrame());
		}
		finally
		{
			setCursor(Cursor.getDefaultCursor());
		}
		
	}


	/**
	 * Replaces any open map dialog. The route assistant flag passed in is true if any of the three
	 * route assistant modules is present.
	 */
	private void showRouteMappingDlg(RouteControl rc,ArrayList<Stop> stopsList) {
		if (this.routeMappingDlg != null)
		{
			this.routeMappingDlg.dispose();
			this.routeMappingDlg = null;
		}
		this.routeMappingDlg = new MapsForm(btnMapRoute,this.hasRouteAssistantEU||this.hasRouteAssitantPDS||this.hasRouteAssistant,this.googleApiKey);
		this.routeMappingDlg.initialize(rc,stopsList);
	}

}
