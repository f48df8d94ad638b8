/*
 * Swing scan panel that books out-scans of pooled items for one customer, delivery date,
 * department and consumption point, all taken read-only from a ScanAndCount and shown in a header
 * next to a read-only table of ScanAndCount rows. getUniqueItemForScan looks a scanned ID code up
 * on the server, validateUniqueItem checks it against the header customer, the server-side
 * finishing method, treatment flags, delivery-prohibiting flags and the on-site limit setting, and
 * processScan books it with the header values. Three server settings read in initialize() steer
 * validation. After an accepted scan, scanPerformed reloads the table from the shared
 * ProductScansAndCountsTable, if one was given, and selects the row for the scanned product and
 * size.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;
import obvatia.bl.scan.ScanAndCount;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSLabel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class OutScanPoolForm extends JGenericScanPanel implements ABSProcessListener, java.awt.event.WindowListener {
	
	/**
	 * Assigned only in initialize(), which runs only from getHeaderPanel(), so every use here,
	 * including the title set in the constructor, depends on that call having already happened.
	 */
	private transient ABSResourceBundle res;

	private ABSGridBagPanel gridBagPanel;
	private JABSLabel lblDeliveryDate;
	private JABSLabel lblCustomer;
	private JABSLabel lblDepartment;
	private JABSLabel lblConsPoint;
	private JABSDateField dfDelDate;
	private JABSCustomerSearchField srfCustomer;
	private DepartmentComboBox cmbDepartment;
	private DistributionPointComboBox cmbConsumptionPoint;
	private ProductsOutscanPoolItemsTable productsTable;
	private ScanAndCount scanAndCount;

	private ArrayList<ScanAndCount> listScansAndCounts = new ArrayList<ScanAndCount>();

	private transient ScanEvent se;

	private ProductScansAndCountsTable psacTable;

	/**
	 * Server setting read once per initialize(); when true, validateUniqueItem ends every scan
	 * that reaches its last step with an on-site inventory limit message and a rejection.
	 */
	private boolean settingCheckOnSiteInvLimit3;
	/**
	 * Server setting for a finishing method that differs from the server's: 0 rejects the scan, 1
	 * asks the user, any other value accepts the new method without asking.
	 */
	private int allowChangeFMForPool;
	/**
	 * Server setting that is passed to server validation, and when it is 1, lets the
	 * treatment-check result block or flag a scan.
	 */
	private int useTreatmentCheck;


	public OutScanPoolForm(Frame frame) throws Exception  {
		// Opens the panel with an empty ScanAndCount, an empty row list and no shared products
		// table, so scanPerformed will not reload the grid.
		this(frame, new ScanAndCount(), new ArrayList<ScanAndCount>(),null);
	}

	public OutScanPoolForm(Frame frame, ScanAndCount scanAndCount, ArrayList<ScanAndCount> listScansAndCounts, ProductScansAndCountsTable psacTable) throws Exception  {
		super(frame, 2);
		this.scanAndCount = scanAndCount;
		this.listScansAndCounts = listScansAndCounts;
		this.psacTable = psacTable;
		// res is already set here only because getHeaderPanel() has run; otherwise this call would
		// fail on a null bundle.
		setTitle(res.getString("lblOutScanPoolItems"));
		jbInit();

		// Runs after jbInit(), so the table is already placed in contentPanel when its data is
		// set.
		fillFields();
	}

	/**
	 * Each call reads the three settings again and creates new header components and a new
	 * products table. If a setting cannot be read, it falls back to false or 0 and the error goes
	 * to ExceptionHandler, so the panel still builds.
	 */
	private void initialize() {
		res = ABSResourceBundle.getBundle("OutscanForm_Res");

		try{    
			settingCheckOnSiteInvLimit3= ProxyAppServer.getInstance().getBooleanSettingValue("CHECKONSITEINVLIMIT3");
		} catch (Exception e){
			settingCheckOnSiteInvLimit3=false;
			ExceptionHandler.handle(e);
		}
		
		try{    
			allowChangeFMForPool= ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWCHANGEFMFORPOOL");
		} catch (Exception e){
			allowChangeFMForPool=0;
			ExceptionHandler.handle(e);
		}
		
		try{    
			useTreatmentCheck= ProxyAppServer.getInstance().getIntegerSettingValue("USETREATMENTCHECK");
		} catch (Exception e){
			useTreatmentCheck=0;
			ExceptionHandler.handle(e);
		}
		
		
		lblDeliveryDate = new JABSLabel(res.getString("lblDeliveryDate_Text"));
		lblCustomer = new JABSLabel(res.getString("lblCustomer_Text"));
		lblDepartment = new JABSLabel(res.getString("txtDepartment"));
		lblConsPoint = new JABSLabel(res.getString("lblConsumptionPoint"));
		dfDelDate = new JABSDateField();
		srfCustomer = new JABSCustomerSearchField();    
		cmbDepartment = DepartmentComboBox.createComboBox();
		cmbConsumptionPoint = DistributionPointComboBox.createComboBox();
		productsTable = new ProductsOutscanPoolItemsTable();
	}

	/**
	 * Copies the header values from scanAndCount into the fields and disables them, because
	 * processScan reads the customer, date, department and point back from these fields.
	 */
	private void fillFields(){
		dfDelDate.setDate(scanAndCount.getNextDeliveryDate());
		dfDelDate.setEnabled(false);

		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setPersistentObject(scanAndCount.getCustomer());
		srfCustomer.setEnabled(false);

		cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		ArrayList<Department> departments = new ArrayList<Department>();
		// Without a distribution point, the department list stays empty. The consumption point
		// list below always gets one entry, even when that entry is null.
		if (scanAndCount.getDistributionPoint() != null)
		{
			departments.add(scanAndCount.getDistributionPoint().getDepartment());
		}
		cmbDepartment.getDepTableModel().setDataArray(departments);
		cmbDepartment.setSelectedIndex(0);
		cmbDepartment.setEnabled(false);

		cmbConsumptionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		ArrayList<DistributionPoint> consumptionPoints = new ArrayList<DistributionPoint>();
		consumptionPoints.add(scanAndCount.getDistributionPoint());
		cmbConsumptionPoint.getDistributionPointModel().setDataArray(consumptionPoints);
		cmbConsumptionPoint.setSelectedIndex(0);
		cmbConsumptionPoint.setEnabled(false);

		// The table shares the list reference passed to the constructor, so changes to that list
		// show up in the table.
		productsTable.getTableModel().setDataArray(listScansAndCounts);
		productsTable.setEnabled(false);

	}

	protected PersistentObject getPersistentObject() {
		return null;
	}

	@Override
	protected void clearAllFields(JPanel container) {

	}

	@Override
	protected void actionIDCodeScanned(UniqueItemScanInfo uniqueItemScanInfo) throws Exception {
	}


	/**
	 * Walks the table by view row, maps each one to its model row, and selects the first row whose
	 * product ID and size ID match the last scanned item. For example, if view row 2 maps to model
	 * row 5 and that row matches, view row 2 is selected. If nothing matches, the selection stays
	 * as it was.
	 */
	private void selectMatchedRow() {
		for (int i = 0; i < productsTable.getTableModel().getDataArray().size(); i++)
		{
			ScanAndCount sc = (ScanAndCount) productsTable.getTableModel().getObjectAt(productsTable.getTable().convertViewRowToModelRow(i));
			if (sc.getProductListPerCustomer().getProduct().getID() == uniqueItemScanInfo.getProductID() &&
					sc.getProductListPerCustomer().getSizeDefinition().getID() == uniqueItemScanInfo.getSizeID())
			{
				productsTable.getTable().setRowSelectionInterval(i, i);
				break;
			}
		}
	}


	/**
	 * An OK background colour in the message area after the base handling is taken to mean the
	 * scan was accepted; only then is the table refreshed and the matching row selected.
	 */
	@Override
	public synchronized void scanPerformed(ScanEvent se) {
		this.se = se;
		super.scanPerformed(se);
		if (txtMessageArea.getBackground().equals(ABSScanSettings.COLOR_OK)) {
			txtMessageArea.setText(res.getString("txtMessageArea_Text2"));        
			if (psacTable != null) {
				psacTable.loadProductsGrid();
				// Replaces the table data with the shared table's filtered list after that table
				// reloads, so this view follows the other grid rather than its own constructor
				// list.
				productsTable.getTableModel().setDataArray(psacTable.getFilteredScansAndCounts());
			}
			selectMatchedRow();
		}
	}
	
	@Override
    public UniqueItemScanInfo getUniqueItemForScan(ScanEvent se) throws Exception {
        UniqueItemScanInfo uisi = ProxyAppServer.getInstance().getScanMgr().getUniqueItemInfoForScan(-1, -1, se.getIDCode(), 11, ABSUtil.fromDateToLong(getDateForInscan()), pickListID, -1);
        return uisi; 
    }
	
	/**
	 * The checks run in a fixed order and the first failure ends the method. A wrong customer or a
	 * missing finishing method throws. A different finishing method, a treatment block, a
	 * prohibit-delivery flag or the on-site limit setting returns false.
	 */
	@Override
    protected boolean validateUniqueItem(UniqueItemScanInfo uisi) throws Exception  {  
	    // Only items already tied to a customer (ID above 0) are compared; an item with no related
	    // customer passes this step.
	    if (uisi.getRelatedCustomerID() > 0 && (uisi.getRelatedCustomerID() != srfCustomer.getSelectedCustomer().getID()))
        {
            throw new ScanException(res.getString("msgWrongCustomer"));        
        }
		
		
		UniqueItemScanInfo newUisi = new UniqueItemScanInfo();
		try{
			newUisi = ProxyAppServer.getInstance().getScanMgr().validateAndReturnDataFromUisi(uisi, srfCustomer.getSelectedCustomer().getID(), ABSUtil.fromDateToLong(dfDelDate.getSQLDate()), useTreatmentCheck, settingCheckOnSiteInvLimit3);
		} catch (Exception ex) {
			throw ex;
		}
		
		// A finishing method ID of -1 from the server means the item is missing for this customer,
		// so the scan fails with an exception instead of returning false.
		if (newUisi.getFinishingMethodID() == -1) {
			throw new ServerArchipelException(res.getString("msgNotInPlpc"));
		} 
		
		
		if ( (allowChangeFMForPool==0) && (uisi.getFinishingMethodID() != newUisi.getFinishingMethodID()) ) {
			JOptionPane.showMessageDialog(this, res.getString("msgDifferentFinMeth"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (allowChangeFMForPool==1 && uisi.getFinishingMethodID() != newUisi.getFinishingMethodID()) {
			int result = JOptionPane.showConfirmDialog(this, res.getString("msgChangeFinMethod"), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION);
			if (result != JOptionPane.YES_OPTION ) {
				return false;
			}
		}
		// Accepted finishing method is written back into the scanned item, so later steps see the
		// server's method even when it changed.
		uisi.setFinishingMethodID(newUisi.getFinishingMethodID());
					
		
		// Treatment result 2 blocks the scan. Any other nonzero value only shows the item's flags,
		// and 0 does nothing. With the setting off, this whole step is skipped.
		if (useTreatmentCheck == 1)
		{                       
			// 2: treatment check needed, item may not be delivered
			if (newUisi.getTreatmentCheckNeeded() == 2) {                 
				txtMessageArea.setText(res.getString("msgTreatmentCheckNeeded"));
				txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
				return false;
			} 
			else if (newUisi.getTreatmentCheckNeeded() != 0)
			{ 
				if (newUisi.getFlags() != null && newUisi.getFlags().size() != 0) {
					//ako e razlicno ot opciq TREATMENT_CHECK_NOT_NEEDED, triabva 
					// da se pokajat flagovete na konsolata
					showFlags(newUisi.getFlags());
				}
			}
		}
	
        // Runs whatever the treatment setting is: a single flag that prohibits delivery rejects
        // the scan.
        if (newUisi != null && newUisi.getFlags() != null) {
            // check if there is a flag with prohibit delivery
            Iterator flagIterator = newUisi.getFlags().iterator();
            while (flagIterator.hasNext()) {
                Flag fl = (Flag) flagIterator.next();
                if (fl.isProhibitDelivery()) {
                    txtMessageArea.setText(res.getString("msgRejectProhibitDelivery"));
                    txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
                    return false;       
                }
            }
        }
    

		if (settingCheckOnSiteInvLimit3) {
			// Message shows the allowed piece count when the server returned a positive quantity,
			// and a general limit message otherwise.
			if (uisi.getQtyCheckOnSiteInvLimit3()>0) {
				JOptionPane.showMessageDialog(this, res.getString("msgExceedOnSiteInvCircInv2")+" "+uisi.getQtyCheckOnSiteInvLimit3()+" "+res.getString("msgPiecesPossible"));
			} else {
				JOptionPane.showMessageDialog(this, res.getString("msgExceedOnSiteInvCircInv"));
			}
			return false;                
		}
		return true;
	}

	@Override
	protected void processScan() throws Exception {
		// Books the out-scan with the finishing method settled in validateUniqueItem, the header's
		// customer, date, department and point, and the flags confirmed in confirmFlagPane.
		ProxyAppServer.getInstance().getScanMgr().processOutScanFromScansAndCounts(
				uniqueItemScanInfo.getId(),//UniqueItemScanInfo uisi,
				uniqueItemScanInfo.getFinishingMethodID(),//int newFinishingMethod,
				srfCustomer.getSelectedCustomer().getID(),//long customerID,
				ABSUtil.fromDateToLong(dfDelDate.getSQLDate()),//Date              
				((Department)cmbDepartment.getSelectedItem()).getID(),//long departmentID,
				((DistributionPoint)cmbConsumptionPoint.getSelectedItem()).getID(),//long distributionPointID,
				confirmFlagPane.getScanFlags());
	}

	private void jbInit() {
		JPanel panelTable = new JPanel();
		panelTable.setLayout(new BorderLayout());
		panelTable.add(productsTable, BorderLayout.CENTER);     

		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(panelTable);
	}

	@Override
	protected JPanel getHeaderPanel()
	{
		// Header building also runs initialize(), so the resource bundle, settings and components
		// are created here and not in the constructor.
		initialize();
		gridBagPanel = new ABSGridBagPanel();

		gridBagPanel.addComponent(lblDeliveryDate, 1, 1, 1, 1);
		gridBagPanel.addComponent(dfDelDate,       1, 2, 1, 1);
		gridBagPanel.addComponent(lblCustomer,     2, 1, 1, 1);
		gridBagPanel.addComponent(srfCustomer,     2, 2, 1, 1);
		gridBagPanel.addComponent(lblDepartment,   3, 1, 1, 1);
		gridBagPanel.addComponent(cmbDepartment,   3, 2, 1, 1);
		gridBagPanel.addComponent(lblConsPoint,   4, 1, 1, 1);
		gridBagPanel.addComponent(cmbConsumptionPoint,   4, 2, 1, 1);

		JPanel northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout());
		northPanel.add(gridBagPanel, BorderLayout.WEST);
		return northPanel;
	}

	@Override
	protected void layoutControls()
	{
		JPanel southPanel = getSouthPanel();
		// South panel is built first, so IDCodePanel and txtMessageArea exist before
		// getHeaderPanel() runs initialize().
		addComDevicesPanel();
		setLayout(new BorderLayout());
		add(getHeaderPanel(), BorderLayout.NORTH);
		add(contentPanel, BorderLayout.CENTER);
		add(southPanel, BorderLayout.SOUTH);
	}

	/**
	 * Places the ID code field in the centre, an optional component to its right, and a message
	 * area below with a fixed height of 100 pixels, padded by 7-pixel struts above and below.
	 */
	protected JPanel getSouthPanel() {
		JPanel sPanel = new JPanel();
		sPanel.setLayout(new BorderLayout());
		sPanel.add(IDCodePanel, BorderLayout.CENTER);        


		Component rigthComponent = getComponentNextToIdCode();
		if (rigthComponent != null) {            
			sPanel.add(rigthComponent, BorderLayout.EAST);
		}

		msgAreaPanel = new JABSFaddingLabel();
		msgAreaPanel.setMinimumSize(new Dimension(10, 100));
		msgAreaPanel.setMaximumSize(new Dimension(5000, 100));
		msgAreaPanel.setPreferredSize(new Dimension(700, 100));
		msgAreaPanel.setLayout(new BorderLayout());                  
		msgAreaPanel.add(Box.createVerticalStrut(7), BorderLayout.NORTH);                     
		msgAreaPanel.add(txtMessageArea, BorderLayout.CENTER);               
		msgAreaPanel.add(Box.createVerticalStrut(7), BorderLayout.SOUTH);               

		sPanel.add(msgAreaPanel, BorderLayout.SOUTH);
		return sPanel;
	}

	@Override
	protected void scanStart() {
	}

	@Override
	protected void scanEnd() {    
	}

	@Override
	public void processStarted() {
		// Locks the ID code field while a process runs, so no new code can be entered until
		// processFinished unlocks it.
		IDCodeField.setEditable(false);
	}

	@Override
	public void processFinished() {
		IDCodeField.setEditable(true);
	}

	/**
	 * @param listScansAndCounts
	 *            the listScansAndCounts to set
	 */
	public void setListScansAndCounts(ArrayList<ScanAndCount> listScansAndCounts) {
		this.listScansAndCounts = listScansAndCounts;
	}

	@Override
	public boolean actionDestroy() {
		// Products table is released only when the base panel agrees to close; otherwise both stay
		// alive and false is returned.
		if (super.actionDestroy()) {
			if (productsTable != null) {
				productsTable.actionDestroy(false);
			}
			return true;
		}
		return false;
	}


	/* The dialog around the form opens the reader when it opens and closes it when it closes. */

	public void windowOpened(java.awt.event.WindowEvent e) {
		try {
			openComports();
		} catch (Exception ex) {
			// A failure to open the ports is only logged, so the dialog still opens without a
			// working reader.
			ExceptionHandler.handleWithLogOnly(ex, "");
		}
	}

	public void windowClosing(java.awt.event.WindowEvent e) {
		// Ports are closed on the closing request, not in windowClosed, which does nothing.
		closeComports();
	}

	public void windowClosed(java.awt.event.WindowEvent e) {
	}

	public void windowIconified(java.awt.event.WindowEvent e) {
	}

	public void windowDeiconified(java.awt.event.WindowEvent e) {
	}

	public void windowActivated(java.awt.event.WindowEvent e) {
	}

	public void windowDeactivated(java.awt.event.WindowEvent e) {
	}
}
