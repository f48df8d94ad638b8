/*
 * A table panel that lists the scan-and-count rows for one selected distribution point, with
 * toolbar buttons for outscan (F7), count (F9), load products (F3) and outscan pool (F12). Callers
 * set the processing business unit and plant department, plus the internal pair when the
 * INTERNALCALC module is on, and pass a selection to loadProductsGrid(ScanAndCount). getCollection
 * returns null until those are set; after that it rebuilds the selection criteria from them and
 * fetches rows from the server scan manager. Before opening its frame or dialog, each action asks
 * the parent form, cast to JComplenenessCheckScansAndCountsForm, to close its comm ports. The
 * frame or dialog's close hooks then reload the customer record and grid and reopen the ports.
 * Subclasses supply loadProductsGrid() and may override reLoadCustomerRecord.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.ScanAndCount;
import obvatia.forms.MainFrame;
import obvatia.models.scan.ProductScansAndCountsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Abstract Product Scans and Counts Table
 */
public abstract class ProductScansAndCountsTable extends JABSTablePanel implements IScansAndCountsTable {

	/* Resource bundle */
	private transient ABSResourceBundle res;
	
	/* Buttons */
	protected JABSButton btnOutscan;
	protected JABSButton btnCount;
	protected JABSButton btnLoadProducts;
	protected JABSButton btnOutscanPool;
	
	/* Actions */
	protected AbstractAction actionOutscan = null;
	protected AbstractAction actionOutscanPool = null;
	protected AbstractAction actionCount = null;
	protected AbstractAction actionLoadProducts = null;

	/* Dialogs / Frames */
	protected OutScanSortBatchCountFrame countFrame;
	protected OutscanDialog outScanDlg;
	protected OutscanPoolDialog outScanPoolDlg;
	protected MultiReadOutscanPoolScanAndCountDialog multiReadOutscanPoolDlg;
	
	/* Module & System settings */
	private boolean sysSettingsRead = false;
	private boolean hasInternalCalc;

	/* Scan And Count */
	private ScanAndCount scanAndCount;
	
	/* Business Unit & Plant Department for Processing */
	private BusinessUnit businessUnitProcessing;
	private PlantDepartment plantDepartmentProcessing;
	
	/* Business Unit & Plant Department for Internal */
	private BusinessUnit businessUnitInternal;
	private PlantDepartment plantDepartmentInternal;
	
	/* Customer */
	private Customer customer;
	
	/* preScanAndCount - Last ScanAndCount selected */
	private ScanAndCount preScanAndCount;

	/**
	 * Constructor
	 */
	public ProductScansAndCountsTable(JABSPresentationObject presObj) {
		super(true, 96, true);
		setParentPresentationObject(presObj);
		// The load button starts disabled; btnLoadProducts must already be non-null when this line
		// runs, or it throws NullPointerException.
		btnLoadProducts.setEnabled(false);
	}

	 /**
	 * Refresh toolbar
	 */
	protected void refreshToolbar() {
		super.refreshToolbar();
		// Only access level 0 enables outscan and count; any other level disables both.
		boolean fullAccess = (getAccessLevel() == 0);
		if (btnOutscan != null) {
			btnOutscan.setEnabled(fullAccess);
		}
		if (btnCount != null) {
			btnCount.setEnabled(fullAccess);
		}		
		// Every toolbar refresh disables the load button whatever the access level;
		// setLoadButtonEnabled is the way to turn it back on. The pool button is left as it was.
		if (btnLoadProducts != null) {
			btnLoadProducts.setEnabled(false);
		}				
	}	

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// This panel has no data entry dialog, so null is returned.
		return null;
	}
	
	public JABSButton getBtnOutscanPool() {
		return btnOutscanPool;
	}

	/**
	 * Sets customer
	 * @param customer
	 */
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	
	/**
	 * Gets customer
	 * @return
	 */
	public Customer getCustomer() {
		return customer;
	}
	
	public JABSButton getBtnLoadProducts() {
		return btnLoadProducts;
	}
	
	/**
	 * Outscan Action
	 */
	protected class OutscanAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			actionOutScan();
		}
	}

	/**
	 * Outscan Pool Action
	 */
	protected class OutscanPoolAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			actionOutScanPool();
		}
	}	
	
	/**
	 * Count Action
	 */
	protected class CountAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			try {
				actionCount();
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
			}
		}

	}
		
	/**
	 * Reads module settings
	 */
	private void readModulesAndSystemSettings() {
		// The module is looked up for the plant code of the current business unit. If the lookup
		// throws, the exception is handled and hasInternalCalc stays false.
		try {
			// Check if INTERNALCALC module is turned on
			hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");			 
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// The flag is set even after a failed lookup, so the module is read at most once per panel
		// and never retried.
		sysSettingsRead = true;
	}
	
	/**
	 * Tells if INTERNALCALC module is turned on
	 * @return true or false 
	 */
	protected boolean hasInternalCalc() {
		// The settings are read lazily on first use, so buildSelectionCriteria and getCollection
		// share one cached answer.
		if (!sysSettingsRead) {
			readModulesAndSystemSettings();
		}
		return hasInternalCalc;
	}
	
	/**
	 * @see obvatia.swing.JABSListPanel#createActionsAndButtons()
	 */
	protected void createActionsAndButtons() {
		super.createActionsAndButtons();
		res = ABSResourceBundle.getBundle("ComplenenessCheckScansAndCounts_Res");
				
		//Create actionOutscan and btnOutscan
		btnOutscan = new JABSButton(true);
		btnOutscan.setText("F7 " + res.getString("btnOutscan"));
		btnOutscan.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/outscan.gif"));
		actionOutscan = new OutscanAction();
		// The third argument of getKeyStroke is onKeyRelease, so F7 fires when the key is
		// released; F12, F9 and F3 below work the same way.
		linkActionToButton(actionOutscan, btnOutscan, KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0, true));
		
		//Create actionOutscanPool
		btnOutscanPool = new JABSButton(true);
		btnOutscanPool.setName("btnOutscanPool");
		btnOutscanPool.setText("F12 " + res.getString("btnOutscanPool"));
		btnOutscanPool.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/outscan.gif"));
		actionOutscanPool = new OutscanPoolAction();			
		linkActionToButton(actionOutscanPool, btnOutscanPool, KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, true));
		// The pool button is shown only when the workstation setting for outscan pool items is
		// above zero. It starts disabled until products are loaded through LoadProductsAction or
		// actionOutScanPoolSingleRead.
		btnOutscanPool.setVisible(ABSSettings.getWorkstationSettings().getOutscanPoolItems() > 0);
		btnOutscanPool.setEnabled(false);	
		
		
		// Create actionCount		
		btnCount = new JABSButton(true);
		btnCount.setText("F9 " + res.getString("btnCount"));
		btnCount.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/soilcountentry.gif"));		
		actionCount = new CountAction();
		linkActionToButton(actionCount, btnCount, KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, true));

		// Create btnLoadProducts		
		btnLoadProducts = new JABSButton(true);
		btnLoadProducts.setText("F3 " + res.getString("btnLoadProducts"));
		btnLoadProducts.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
		actionLoadProducts = new LoadProductsAction();
		linkActionToButton(actionLoadProducts, btnLoadProducts, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, true));	
	}
	
	/**
	 * @see obvatia.swing.JABSListPanel#getButtonsToolBarSpecial()
	 */
	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList tbList = new ArrayList();
		tbList.add(btnOutscan);
		tbList.add(btnCount);		
		tbList.add(btnLoadProducts);
		tbList.add(btnOutscanPool);
		return tbList;	
	}

	/**
	 * Builds selection criteria object
	 * @param conditions
	 * @return SelectionCriteria
	 */
	private SelectionCriteria buildSelectionCriteria(SelectionCriteria conditions) throws Exception {
		// The method works on the result of makeCopy rather than on conditions itself. When
		// conditions or its copy is null, it starts from an empty SelectionCriteria.
		SelectionCriteria sc = null;
		if (conditions != null) {
			sc = (SelectionCriteria)conditions.makeCopy();
		}
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		
		SelectionCriteria.ConditionObject co = null;
		// Do not use selection criteria conditions - customer tab dependency !
		co = sc.getConditionForField("CUSTOMER_ID");
		if (co != null) {
			sc.removeCondition(co);
		}
		co = sc.getConditionForField("DISTRIBUTION_POINT_ID");
		if (co != null) {
			sc.removeCondition(co);
		}
		co = sc.getConditionForField("DELIVERY_POINT_ID");
		if (co != null) {
			sc.removeCondition(co);
		}
		co = sc.getConditionForField("NEXT_DELIVERY_DATE");
		if (co != null) {
			sc.removeCondition(co);
		}
		co = sc.getConditionForField("PROCESSING_PLANT_ID");
		if (co != null) {
			sc.removeCondition(co);
		}
		co = sc.getConditionForField("PROCESSING_BUSINESSUNIT_ID");
		if (co != null) {
			sc.removeCondition(co);
		}
		co = sc.getConditionForField("PROCESSING_PLANTDEPARTMENT_ID");
		if (co != null) {
			sc.removeCondition(co);
		}
		// The internal plant, business unit and department fields are removed and added only when
		// INTERNALCALC is on; otherwise conditions for them pass through from the caller
		// unchanged.
		if (hasInternalCalc()) {
			co = sc.getConditionForField("INTERNAL_PLANT_ID");
			if (co != null) {
				sc.removeCondition(co);
			}
			co = sc.getConditionForField("INTERNAL_BUSINESSUNIT_ID");
			if (co != null) {
				sc.removeCondition(co);
			}
			co = sc.getConditionForField("INTERNAL_PLANTDEPARTMENT_ID");
			if (co != null) {
				sc.removeCondition(co);
			}						
		}
		
		// Fill in some conditions from mandatory selectors on Processing tab		
		sc.addCondition("CUSTOMER_ID", 1, Long.valueOf(scanAndCount.getDistributionPoint().getDepartment().getCustomer().getID()), 9);
		sc.addCondition("DISTRIBUTION_POINT_ID", 1, Long.valueOf(scanAndCount.getDistributionPoint().getID()), 9);
		sc.addCondition("DELIVERY_POINT_ID", 1, Long.valueOf(scanAndCount.getDistributionPoint().getDeliveryPoint().getID()), 9);	
		sc.addCondition("NEXT_DELIVERY_DATE", 1, scanAndCount.getNextDeliveryDate(), 9);
		sc.addCondition("PROCESSING_PLANT_ID", 1, Long.valueOf(businessUnitProcessing.getPlant().getID()), 9);
		sc.addCondition("PROCESSING_BUSINESSUNIT_ID", 1, Long.valueOf(businessUnitProcessing.getID()), 9);
		sc.addCondition("PROCESSING_PLANTDEPARTMENT_ID", 1, Long.valueOf(plantDepartmentProcessing.getID()), 9);
		if (hasInternalCalc()) {
			sc.addCondition("INTERNAL_PLANT_ID", 1, Long.valueOf(businessUnitInternal.getPlant().getID()), 9);
			sc.addCondition("INTERNAL_BUSINESSUNIT_ID", 1, Long.valueOf(businessUnitInternal.getID()), 9);
			sc.addCondition("INTERNAL_PLANTDEPARTMENT_ID", 1, Long.valueOf(plantDepartmentInternal.getID()), 9);
		}
			
		return sc;
	}
	
	/**
	 * @see obvatia.forms.scan.IScansAndCountsTable#getCollection(obvatia.util.SelectionCriteria)
	 */
	public Collection getCollection(SelectionCriteria conditions)
			throws Exception {
		// These guards make sure every field that buildSelectionCriteria dereferences is set.
		// Until then the method returns null instead of calling the server.
		if ((scanAndCount == null) || (businessUnitProcessing == null) || (plantDepartmentProcessing == null)) {
			return null;
		}
		// The internal unit and department are required only when INTERNALCALC is on.
		if (hasInternalCalc() && ((businessUnitInternal == null) || (plantDepartmentInternal == null))) {
			return null;
		}
		SelectionCriteria sc = buildSelectionCriteria(conditions);		
		return ProxyAppServer.getInstance().getScanMgr().getScansAndCountsPerDistributionPoint(sc);
	}

	/**
	 * @see obvatia.forms.scan.IScansAndCountsTable#deleteRecord(long)
	 */
	public void deleteRecord(long id) throws Exception {
		// not implemented
	}

	/**
	 * @see obvatia.swing.JABSTablePanel#initTableModel()
	 */
	protected IABSTableModel initTableModel() {
		return new ProductScansAndCountsTableModel();
	}

	/**
	 * @see obvatia.swing.JABSListPanel#initTableColumnModel()
	 */
	protected TableColumnModel initTableColumnModel() {
		// Each TableColumn maps a model index to a width, so the visible columns are not the model
		// columns in order. Model indexes 3 and 5 are never shown, and the seventh visible column
		// shows model index 10, ahead of 8 and 9.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 60));
		tcm.addColumn(new TableColumn(1, 80));
		tcm.addColumn(new TableColumn(2, 70));
		tcm.addColumn(new TableColumn(4, 80));
		tcm.addColumn(new TableColumn(6, 60));
		tcm.addColumn(new TableColumn(7, 60));
		tcm.addColumn(new TableColumn(10, 60));
		tcm.addColumn(new TableColumn(8, 60));
		tcm.addColumn(new TableColumn(9, 60));
		tcm.addColumn(new TableColumn(11, 60));
		return tcm;
	}
	
	/**
	 * Sets Load button enabled or disabled
	 * @param enable
	 */
	public void setLoadButtonEnabled(boolean enable) {
		btnLoadProducts.setEnabled(enable);
	}		
	
	/**
	 * Sets Outscan Pool button enabled or disabled
	 * @param enable
	 */
	public void setOutscanPoolButtonEnabled(boolean enable) {
		btnOutscanPool.setEnabled(enable);
	}
	
	/**
	 * Opens CountForm
	 */
	private void actionCount() {
		try {
			// An existing count frame that is visible is hidden, disposed and cleared before a new
			// one is built; one that is not visible is simply replaced here.
			if (countFrame != null) {
				if (countFrame.isVisible()) {
					countFrame.setVisible(false);
					countFrame.dispose();
					countFrame = null;
				}
			}
			((JComplenenessCheckScansAndCountsForm) getParentPresentationObject()).closeCommPorts();
							
			// Each processing or internal business unit or plant department that is unset is
			// passed to the count frame as -1.
			long processingBusinessUnitId = -1;
			if (businessUnitProcessing != null) {
				processingBusinessUnitId = businessUnitProcessing.getID();
			}
			long internalBusinessUnitId = -1;
			if (businessUnitInternal != null) {
				internalBusinessUnitId = businessUnitInternal.getID();	
			}
			long processingPlantDepartmentId = -1;
			if (plantDepartmentProcessing != null) {
				processingPlantDepartmentId = plantDepartmentProcessing.getID();
			}
			long internalPlantDepartmentId = -1;
			if (plantDepartmentInternal != null) {
				internalPlantDepartmentId = plantDepartmentInternal.getID();
			}
			
			// The anonymous subclass extends a successful close: it reloads the customer record
			// and the products grid, then reopens the comm ports without shutdown. A refused close
			// changes nothing.
			countFrame = new OutScanSortBatchCountFrame(null, null, null, null) {
				public boolean actionClose() {
					if (super.actionClose()) {
						// Reload the customer record
						ProductScansAndCountsTable.this.reLoadCustomerRecord();
						// Reload products grid 
						ProductScansAndCountsTable.this.loadProductsGrid();
						// Reopen comm ports if on customer tab
						((JComplenenessCheckScansAndCountsForm) ProductScansAndCountsTable.this.getParentPresentationObject()).openCommPortsIfCustomerTab(false);
						return true;
					}
					return false;
				}				
			};
			
			countFrame.setPreferredSize(new Dimension(950,600));
			// setDoNotPopulate stays true while the parameters, department, distribution point and
			// delivery date are set, and is cleared just before forcePopulate.
			countFrame.setDoNotPopulate(true);
			countFrame.setScansAndCountsParameters(processingBusinessUnitId, internalBusinessUnitId, processingPlantDepartmentId, internalPlantDepartmentId);						
			// dp may be null; in that case no department is set and setDistributionPoint receives
			// null.
			DistributionPoint dp = ((JComplenenessCheckScansAndCountsForm) getParentPresentationObject()).getSelectedDistributionPoint();
			if (dp != null) {
				// Set the selected customer on the distribution point's department
				dp.getDepartment().setCustomer(((JComplenenessCheckScansAndCountsForm) getParentPresentationObject()).getSelectedCustomer());
				countFrame.setDepartment(dp.getDepartment());
			}
			countFrame.setDistributionPoint(dp, true);
			countFrame.pack();
			countFrame.setLocationRelativeTo(getParentFrame());
			countFrame.getTxtDeliveryDate().setDate(((JComplenenessCheckScansAndCountsForm) getParentPresentationObject()).getDateFromCustomerTab());
			countFrame.setDoNotPopulate(false);
            countFrame.forcePopulate();    
			countFrame.setVisible(true);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "Error");	
		}
	}
	
	/**
	 * Opens Outscan dialog
	 */
	private void actionOutScan() {
		try {
			// A visible outscan dialog is hidden and disposed; the field is then overwritten with
			// the new dialog.
			if (outScanDlg != null) {
				if (outScanDlg.isVisible()) {
					outScanDlg.setVisible(false);
					outScanDlg.dispose();
				}
			}	
			((JComplenenessCheckScansAndCountsForm) getParentPresentationObject()).closeCommPorts();
						
			outScanDlg = new OutscanDialog(MainFrame.getInstance()) {
				
				// The reloads run in actionsBeforeClosing, and the ports are reopened in
				// actionClose only if super.actionClose returned true.
				public boolean actionsBeforeClosing(){
					if (super.actionsBeforeClosing()) {
						// Reload the customer record
						ProductScansAndCountsTable.this.reLoadCustomerRecord();
						// Reload products grid 
						ProductScansAndCountsTable.this.loadProductsGrid();
						return true;
					}
					return false;
				}			
				
				public boolean actionClose(){
					boolean b = super.actionClose();			
					if (b) {
						// Reopen comm ports if on customer tab
						((JComplenenessCheckScansAndCountsForm) ProductScansAndCountsTable.this.getParentPresentationObject()).openCommPortsIfCustomerTab(false);
					}
					return b;
				}

			};
			outScanDlg.setLocationRelativeTo(getParentFrame());
			outScanDlg.setVisible(true);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "Error");	
		}
	}
	
	/**
	 * Gets array list only with products that has 'Unique pool item'  
	 * @return
	 */
	public ArrayList<ScanAndCount> getFilteredScansAndCounts() {				
		// The method walks the table model's current rows and keeps those flagged as a unique pool
		// item. For example, five rows with two flagged give a list of two, and an empty table
		// gives an empty list.
		Iterator<ScanAndCount> it = getTableModel().getDataArray().iterator();
		ArrayList<ScanAndCount> listProductsWithUniquePoolItem = new ArrayList<ScanAndCount>();
		while (it.hasNext()) {
			ScanAndCount sac = it.next();
			if (sac.isProductUniquePoolItem()) {
				listProductsWithUniquePoolItem.add(sac);
			}
		}		
		return listProductsWithUniquePoolItem;
	}
	
	/**
	 * Opens Outscan Pool dialog
	 */
	private void actionOutScanPool(){
		// The multi-read dialog is used only when both the UHFREADER module is on and the
		// workstation has a multi-read scanner attached; otherwise the single-read dialog opens.
		if (openOutScanPoolMultiRead()){
			actionOutScanPoolMultiRead();
		} else {
			actionOutScanPoolSingleRead();
		}		
	}	
	
	private boolean openOutScanPoolMultiRead(){
		boolean hasUHFReader = false;
		// If the module lookup throws, the exception is handled and hasUHFReader stays false,
		// which falls back to single-read.
		try {
			// Check if UHFReader module is turned on
			hasUHFReader = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UHFREADER");			 
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		boolean isMultiReadScannerAttached = ABSSettings.getWorkstationSettings().isMultiReadScannerAttached();
		return hasUHFReader && isMultiReadScannerAttached; 
	}
	
	private void actionOutScanPoolSingleRead(){
		try {
			if (outScanPoolDlg != null) {
				if (outScanPoolDlg.isVisible()) {
					outScanPoolDlg.setVisible(false);
					outScanPoolDlg.dispose();
				}
			}	
			((JComplenenessCheckScansAndCountsForm) getParentPresentationObject()).closeCommPorts();			
			// Load the products grid if it is empty
			if(getTableModel().getDataArray().size() == 0){			
				loadProductsGrid();
				btnOutscanPool.setEnabled(true);
			}
			
			// If no selection has been loaded, scanAndCount is null and this throws; the catch
			// below shows that in an error dialog.
			scanAndCount.setCustomer(getCustomer());
			// Only products with a unique pool item are sent to the dialog
			outScanPoolDlg = new OutscanPoolDialog(MainFrame.getInstance(), scanAndCount, getFilteredScansAndCounts(), this) {			
				
				public boolean actionsBeforeClosing(){
					if (super.actionsBeforeClosing()) {						
						ProductScansAndCountsTable.this.reLoadCustomerRecord();
						// Reload products grid 
						ProductScansAndCountsTable.this.loadProductsGrid();
						return true;
					}
					return false;
				}			
				
				public boolean actionClose(){
					boolean b = super.actionClose();			
					if (b) {
						// Reopen comm ports if on customer tab
						((JComplenenessCheckScansAndCountsForm) ProductScansAndCountsTable.this.getParentPresentationObject()).openCommPortsIfCustomerTab(false);
					}
					return b;
				}

			};
			
			outScanPoolDlg.setLocationRelativeTo(getParentFrame());
			outScanPoolDlg.setVisible(true);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "Error");	
		}		
	}
	
	private void actionOutScanPoolMultiRead(){
		// Unlike the other actions, this one has no try/catch, so exceptions reach the caller. It
		// calls closeCommPortsAndShutdown rather than closeCommPorts, and on close it reopens the
		// ports with true.
		if (multiReadOutscanPoolDlg != null) {
			if (multiReadOutscanPoolDlg.isVisible()) {
				multiReadOutscanPoolDlg.setVisible(false);
				multiReadOutscanPoolDlg.dispose();
			}
		}	
		((JComplenenessCheckScansAndCountsForm) getParentPresentationObject()).closeCommPortsAndShutdown();
		multiReadOutscanPoolDlg = new MultiReadOutscanPoolScanAndCountDialog(MainFrame.getInstance(), 16, false){

			public void actionClose(){
				super.actionClose();
				((JComplenenessCheckScansAndCountsForm) ProductScansAndCountsTable.this.getParentPresentationObject()).openCommPortsIfCustomerTab(true);
			}
		};
		// scanAndCount must hold a loaded selection here, or this call throws
		// NullPointerException.
		scanAndCount.setCustomer(getCustomer());
		// The dialog receives all table rows, not the unique-pool-item subset that the single-read
		// path uses.
		multiReadOutscanPoolDlg.init(scanAndCount, this, tableModel.getDataArray());
		multiReadOutscanPoolDlg.showDialog(null);
	}
	
	/**
	 * Reloads the products grid
	 */
	public abstract void loadProductsGrid();

	public boolean isSameSelection(ScanAndCount newSc) {
		// A null-safe comparison with the last selection passed to loadProductsGrid: two nulls
		// match, one null never matches, and otherwise equals decides.
		if ((preScanAndCount == null) && (newSc == null)) {
			return true;
		} else if ((preScanAndCount != null) && (newSc != null)) {
			return preScanAndCount.equals(newSc);
		} else {
			return false;
		}
	}
	
	/**
	 * Loads product grid rows
	 * @param scanAndCount
	 */
	public void loadProductsGrid(ScanAndCount scanAndCount) {
		// preScanAndCount is recorded even when it is null, so isSameSelection tracks the last
		// call. A null selection clears the rows and footer but keeps the previous scanAndCount,
		// which getCollection can still use.
		preScanAndCount = scanAndCount;		
		if (scanAndCount == null) {			
			getTableModel().removeAllRows();			
			removeFooter();
			return;			
		}
		this.scanAndCount = scanAndCount;
		// populate(null) passes no extra conditions, so the criteria used come only from the
		// selection and the unit and department fields.
		populate(null);
		addFooter();
		displayCounterInFaddingLabel();		
	}
	
	/**
	 * Load products grid action
	 */
	protected class LoadProductsAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			// After the grid is loaded, the pool button is enabled so the pool outscan can work on
			// the loaded rows.
			loadProductsGrid();
			btnOutscanPool.setEnabled(true);			
		}
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#actionDestroy(boolean)
	 */
	public boolean actionDestroy(boolean poolJPO) {
		// The count frame and the outscan and pool outscan dialogs are disposed here.
		if (countFrame != null) {
			// Each count frame and outscan dialog created so far is disposed before the superclass
			// destroys the panel.
			countFrame.dispose();
		}
		if (outScanDlg != null) {
			outScanDlg.dispose();
		}
		if (outScanPoolDlg != null) {
			outScanPoolDlg.dispose();
		}
		if (multiReadOutscanPoolDlg != null) {
			multiReadOutscanPoolDlg.dispose();
		}
		return super.actionDestroy(poolJPO);
	}
	
	/**
	 * Reloads the customer record; empty here, subclasses may override it
	 */
	protected void reLoadCustomerRecord(){
	}
	
	@Override
	public void actionRefreshGrid(){
		// Intentionally empty: this table does not refresh the grid here
	}
	
	/* ***************************************************************************************************
	 * Interface IScansAndCountsTable methods 
	 * ***************************************************************************************************/
	/**
	 * @param businessUnitProcessing the businessUnitProcessing to set
	 */
	public void setBusinessUnitProcessing(BusinessUnit businessUnitProcessing) {
		// These setters only store the value. Changing a unit or department does not reload the
		// grid, and it takes effect the next time getCollection runs.
		this.businessUnitProcessing = businessUnitProcessing;
	}

	/**
	 * @param plantDepartmentProcessing the plantDepartmentProcessing to set
	 */
	public void setPlantDepartmentProcessing(PlantDepartment plantDepartmentProcessing) {
		this.plantDepartmentProcessing = plantDepartmentProcessing;
	}

	/**
	 * @param businessUnitInternal the businessUnitInternal to set
	 */
	public void setBusinessUnitInternal(BusinessUnit businessUnitInternal) {
		this.businessUnitInternal = businessUnitInternal;
	}

	/**
	 * @param plantDepartmentInternal the plantDepartmentInternal to set
	 */
	public void setPlantDepartmentInternal(PlantDepartment plantDepartmentInternal) {
		this.plantDepartmentInternal = plantDepartmentInternal;
	}
	
	
	
}
