/*
 * Swing form that issues stock items against the lines of a work order, either by scanning ID
 * codes or by generating or entering quantities. Loading a work order fills the header fields and
 * the lines table, and selecting a line fills the item details, the quality grade combo, the
 * emblems and the modifications, and sets up the embedded ID code panel. The inner
 * MyAssignIDCodesPanel routes its validation and processing hooks back to doValidateIDCode,
 * doValidateQuantity and doProcessAssign, so the panel and the form share crtWorkOrderLine, ui,
 * customer and the pick list fields. A scan is matched to a line by foundLine, and an assignment
 * ends in the scan manager's issueStockDelivery call, after which the status and quantities are
 * refreshed. createHeaderPanel must run before createDetailsPanel, because only createHeaderPanel
 * assigns res and builds panelAssignIDCode.
 */
package obvatia.forms.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PickListLineOrigin;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.garment.JABSWorkOrderSearchField;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.StockReservationPerGradeNUForm;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ScanEvent;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JIssueStockDelivery extends JIssueGarments {
	/**
	 * Carriage-return plus line-feed separator, kept as a static so subclasses can share it.
	 */
	protected static String NEW_LINE = "\r\n";
	
	/**
	 * Resource bundle loaded in createHeaderPanel; it is null before that call, so every message
	 * and label lookup depends on the header being created first.
	 */
	ABSResourceBundle res;
	protected JLabel lblWorkOrder;
	protected JABSWorkOrderSearchField srfWorkOrder;
	protected JLabel lblCustomerReference;
	protected JABSRedisplayField txtCustomerReference;
	protected JLabel lblStatus;
	protected JABSRedisplayField txtStatus;
	protected JABSCheckBox cbPhaseDelivery;
	/**
	 * Becomes false when the loaded work order has status code "30" or "40", or when an issue
	 * completes the order; while false, enableItemDetails forces the details off and scan modes
	 * are left untouched.
	 */
	protected boolean isWorderActive = true;
	/**
	 * Set to the grade with priority 1 by setCalledFromReceiveItemsFromPO.
	 */
	protected QualityGrade newQualityGrade;
	/**
	 * Passed unchanged to issueStockDelivery; reinitialize resets it to false.
	 */
	protected boolean calledFromReceiveItemsFromPO = false;
	/**
	 * Reservation dialog for passive stock; each assignment disposes any previous instance before
	 * creating a new one, and actionDestroy disposes the last one.
	 */
	StockReservationPerGradeNUForm nuForm = null;
	/**
	 * Work order header last mapped by mapObjectToScreen (null after clearing); its origin and
	 * bill-to flag drive the scan lookup and the customer-related check.
	 */
	protected WorkOrder crtWorkOrder;
	int allowCOGSales;
	protected JLabel lblStockRoom;
	protected JABSRedisplayField txtStockRoom;
	protected JABSRedisplayField txtCustomer;
	protected JABSRedisplayField txtReasonCode;
	protected JABSRedisplayField txtQualityGrade;
	protected ABSRBBtnGroup btnGroupFrom;
	protected JABSCheckBox cbCustomerRelatedStock;
	/**
	 * Built in createHeaderPanel; layout, detail mapping and the grade listener all dereference
	 * it, so none of them may run before the header is created.
	 */
	protected MyAssignIDCodesPanel panelAssignIDCode;
	/**
	 * When true, the grade label shows the reservation text, scans need status "25" instead of
	 * "10", the reservation dialog is replaced by a pick list line check, and the grade combo is
	 * filled from the line's reservations.
	 */
	private boolean stockRoomRegisterPickingForStockDeliver = false;
	/**
	 * -1 until setPurchaseOrderLineID is called.
	 */
	private long purchaseOrderLineID = -1;
	/* information about if there were assigned items selected from the PO to the current WO*/
	private boolean isAssignedToPurchaseOrder=false;
	
	/**
	 * Delegates with direct set to false.
	 */
	public JIssueStockDelivery() {
		this(false);
	}
	
	/**
	 * Starts with an empty WorkOrder as the current object and reads the CONFIRMPICKNOSCAN
	 * setting; if reading fails, the error is shown in a dialog and confirmPickNoScan keeps its
	 * previous value.
	 */
	public JIssueStockDelivery(boolean direct) {
		super(false);
		setCurrentObject(new WorkOrder());
		try{
			// Only the value 1 is tested later: with a pick list line it fixes the stock type and
			// grade source, and it lifts the picked-status requirement on scans.
			confirmPickNoScan = ProxyAppServer.getInstance().getIntegerSettingValue("CONFIRMPICKNOSCAN");
		}catch(Exception e){
			ExceptionHandler.handleWithDialog(e, "");
		}
	}
	
	/**
	 * Cancel any processing initiated by this form.
	 */
	public void actionDestroy() {
		// The inherited teardown runs first; then the scanner ports are closed and the ID code
		// reader is shut down before the change-ID and reservation dialogs are disposed.
		super.actionDestroy();
		if (panelAssignIDCode != null){
			panelAssignIDCode.closeCOMPorts();
			panelAssignIDCode.txtIDCode.shutdown();
		}
		if (changeIDCodeform != null) {
			changeIDCodeform.dispose();
		}
		if (nuForm != null) {
			nuForm.dispose();
		}
	}
	
	/**
	 * @param enabled boolean
	 */
	public void setEnabled(boolean enabled) {
		// Whatever the argument, the work order search stays enabled so another order can be
		// picked, while the From group, the customer-related check box and the emblems button stay
		// disabled.
		super.setEnabled(enabled);
		srfWorkOrder.setEnabled(true);
		btnGroupFrom.setEnabled(false);
		cbCustomerRelatedStock.setEnabled(false);
		btnShowEmblems.setEnabled(false);
	}
	
	/**
	 * @param enabled boolean
	 */
	protected void enableItemDetails(boolean enabled) {
		// An inactive work order overrides the caller, so details cannot be re-enabled until an
		// active order is loaded.
		if (!isWorderActive) {
			enabled = false;
		}
		super.enableItemDetails(enabled);
		if (!enabled) {
			// leave the radio button group selection, because it is probable the same with the last one
			// maybe only the 'generate' option should be disabled
			// but at this time, while the user has not selected yet a WO line, I think it is more correct to be disabled
			panelAssignIDCode.setEnabled(enabled);
		}
		// Do not close the COM ports.
		// For Non Unique Stock managed items is necessary to have Scanning capabilities...
	}
	
	/**
	 * Creates all the panels. Allows to re-implement them in subclasses.
	 */
	protected void createHeaderPanel(){
		super.createHeaderPanel();
		
		// Both the header and the details take their texts from this bundle.
		res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");
		
		lblWorkOrder = new JLabel();
		lblWorkOrder.setText(res.getString("lblWorkOrder_Text"));
		
		srfWorkOrder = new JABSWorkOrderSearchField();
		srfWorkOrder.setFilterForBUorStockroomManagedByBU(true);
		srfWorkOrder.setFilterForBusinessUnit(false);
		
		srfWorkOrder.getAccessibleContext().setAccessibleName(res.getString("lblWorkOrder_Text"));
		srfWorkOrder.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// Initialize srfWorkOrder with possible origins
		ArrayList<Integer> possibleOrigins = new ArrayList<Integer>();
		// The search only offers work orders whose origin is 8 or 9.
		possibleOrigins.add(Integer.valueOf(8));
		possibleOrigins.add(Integer.valueOf(9));
		srfWorkOrder.setPossibleOrigins(possibleOrigins);		
		
		lblWorkOrder.setLabelFor(srfWorkOrder);
		
		lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblStatus_Text"));
		
		txtStatus = new JABSRedisplayField();
		txtStatus.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		
		lblStatus.setLabelFor(txtStatus);
			
		
		lblCustomerReference = new JLabel();
		lblCustomerReference.setText(res.getString("lblCustomerReference_Text"));
		
		txtCustomerReference  = new JABSRedisplayField();
		txtCustomerReference.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		
		lblCustomerReference.setLabelFor(txtCustomerReference);
			
		
		lblStockRoom = new JLabel();
		lblStockRoom.setText(res.getString("lblStockRoom_Text"));
		
		txtStockRoom = new JABSRedisplayField();
		txtStockRoom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblStockRoom.setLabelFor(txtStockRoom);
				
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblCustomer.setLabelFor(txtCustomer);
		
		// The group holds Direct with value 1 and From stock with value 2; mapObjectToScreen
		// selects 2 for every loaded order.
		btnGroupFrom = (new FromRBGroup()).createABSRBBtnGroup();
		
		cbCustomerRelatedStock = new JABSCheckBox();
		cbCustomerRelatedStock.setText(res.getString("cbCustomerRelatedStock_Text"));
		
		btnShowEmblems = new JShowEmblemsButton(this);
		btnShowEmblems.setText(res.getString("btnShowEmblems_Text"));
		
		// The ID code reader is initialised and started as soon as the panel exists, so scanning
		// is live before any work order is loaded.
		panelAssignIDCode = new MyAssignIDCodesPanel();
		panelAssignIDCode.txtIDCode.initializeAndStartReading();
		panelAssignIDCode.txtIDCode.startReading();
		
		// When the scan option (value 1) is not the selected one, the reader is marked as
		// finished.
		if(panelAssignIDCode.rbScanOrGenerate.getSelectedValue() != 1)
			panelAssignIDCode.txtIDCode.setScanFinished(true);
	}
	
	/**
	 * Override in subclass to disactivate this button panel.
	 * @return boolean
	 */
	protected boolean startSingleRead() {
		// Returning false switches off the single-read button panel for this form.
		return false;
	}
	
	/**
	 * Creates all the panels. Allows to re-implement them in subclasses.
	 * @param gridBagPanel ABSGridBagPanel
	 * @return int
	 */
	protected int layoutHeaderPanel(ABSGridBagPanel gridBagPanel){
		// Places four header rows and returns the next free row; starting at 1 the rows used are 1
		// to 4 and 5 is returned.
		int lineNo = 1; //using lineNo in order to allow juggling lines on the form
		
		gridBagPanel.addComponent(lblWorkOrder, lineNo, 1);
		gridBagPanel.addComponent(srfWorkOrder, lineNo, 2);
		
		gridBagPanel.addComponent(lblStatus,lineNo, 3);
		gridBagPanel.addFilledComponent(txtStatus,lineNo,4,2,1,GridBagConstraints.HORIZONTAL);
		
		gridBagPanel.addComponent(lblCustomerReference, lineNo, 6);
		gridBagPanel.addFilledComponent(txtCustomerReference,lineNo, 7, 2, 1, GridBagConstraints.HORIZONTAL);
		lineNo++;
		
		gridBagPanel.addComponent(lblCustomer,lineNo, 1);
		gridBagPanel.addFilledComponent(txtCustomer,lineNo, 2, 4, 1, GridBagConstraints.HORIZONTAL);
		// The two From buttons sit on separate rows, Direct beside the customer and From stock
		// beside the stock room.
		gridBagPanel.addComponent(btnGroupFrom.getRBButton(1),lineNo, 6,2,1);
		lineNo++;
	
		gridBagPanel.addComponent(lblStockRoom,lineNo, 1);
		gridBagPanel.addFilledComponent(txtStockRoom,lineNo, 2, 4, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(btnGroupFrom.getRBButton(2),lineNo, 6, 2, 1);
		gridBagPanel.addComponent(cbCustomerRelatedStock,lineNo, 8);
		lineNo++;
		
		gridBagPanel.addComponent(lblRemark,lineNo, 1);
		scrollPane = new JScrollPane(txtRemark, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setPreferredSize(new Dimension(250, 38));
		// Create a constraints for this JScrollPane (float it Horizontal across the container
		gridBagPanel.addComponent(scrollPane,lineNo, 2, 5,2,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,0.5, 0.0);
		gridBagPanel.addAnchoredComponent(btnShowEmblems,lineNo, 8,1,1,GridBagConstraints.EAST);
		lineNo++;
		
		return lineNo;
	}
	
	/** 
	 * Creates all the panels. Allows to re-implement them in subclasses.
	 */
	protected void createDetailsPanel(){
		// The inherited detail components are created first; this adds the reason code, grade
		// display and grade selection fields.
		super.createDetailsPanel();
		
		txtReasonCode =new JABSRedisplayField();
		
		txtQualityGrade = new JABSRedisplayField();
		
		lblQualityGrade = new JLabel();
		// The label text is chosen once here, so setStockRoomRegisterPickingForStockDeliver must
		// be called before the details panel is created for the reservation text to appear.
		lblQualityGrade.setText(isStockRoomRegisterPickingForStockDeliver() ?res.getString("lblReservationGrade"):res.getString("lblQualityGrade_Text"));
		
		cmbQualityGrade = QualityGradeComboBox.createComboBox();

		/* anonymous class for ActionListener */
		cmbQualityGrade.addActionListener(new ActionListener() {
			// The Assign button follows the combo: it is usable only while a grade is selected.
			public void actionPerformed(ActionEvent e) {
				panelAssignIDCode.btnAssign.setEnabled(cmbQualityGrade.getSelectedItem() != null);
			}
		});
	}
	
	/**
	 * Creates all the panels. Allows to re-implement them in subclasses.
	 * @param gridBagPanel ABSGridBagPanel
	 * @param lineNo int
	 * @return int
	 */
	protected int layoutDetailsPanel(ABSGridBagPanel gridBagPanel, int lineNo){//using lineNo in order to allow juggling lines on the form
		
		// Skipping four rows clears the two-row remark area; with the header returning 5, the
		// details title lands on row 9.
		lineNo +=4;
		gridBagPanel.addFilledComponent(titleDetails, lineNo, 1, 12, 1, GridBagConstraints.HORIZONTAL);
		lineNo++;
		
		gridBagPanel.addComponent(lblProductSize, lineNo, 1);
		gridBagPanel.addFilledComponent(txtProduct,lineNo, 2, 4, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addFilledComponent(txtSizeDefinition,lineNo, 6, 3, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addFilledComponent(txtQualityGrade,lineNo, 9, 2, 1, GridBagConstraints.HORIZONTAL);
		lineNo++;
		
		gridBagPanel.addAnchoredComponent(lblQualityGrade,lineNo, 8, GridBagConstraints.EAST);
		gridBagPanel.addFilledComponent(cmbQualityGrade,lineNo, 9, 2, 1, GridBagConstraints.HORIZONTAL);
		lineNo++;
		
		gridBagPanel.addComponent(lblReasonCode, lineNo, 1);
		gridBagPanel.addFilledComponent(txtReasonCode,lineNo, 2, 4, 1, GridBagConstraints.HORIZONTAL);
		lineNo++;
	
		// Nested panel: the two From-stock radio buttons and the info button on the left, and the
		// ID code panel spanning ten columns and three rows beside them.
		ABSGridBagPanel bottomPanel = new ABSGridBagPanel();
		bottomPanel.addComponent(btnGroupFromStock.getRBButton(1), 1, 1);
		bottomPanel.addFilledComponent(panelAssignIDCode, 1, 2, 10, 3, 1);
		bottomPanel.addComponent(btnGroupFromStock.getRBButton(2), 2, 1);
		bottomPanel.addComponent(btnInfo, 3, 1);
		
		gridBagPanel.addFilledComponent(bottomPanel, lineNo, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		// Lot numbers are hidden, as this form does not use them.
		panelAssignIDCode.lblLotNumber.setVisible(false);
		panelAssignIDCode.txtLotNumber.setVisible(false);
		lineNo++;
		
		return lineNo;
	}
	/**
	 * The table is built with a custom column model so only chosen model columns appear.
	 */
	protected void createTablePanel() {
		tablePanel = new WorkOrderLinesToIssueTable(this) {
			protected TableColumnModel initTableColumnModel() {
				// Model columns 0, 1, 3, 4, 6, 23, 8, 9, 20 and 12 are shown in that order, so the
				// view index differs from the model index from the sixth column on.
				TableColumnModel tcm = new DefaultTableColumnModel();
				tcm.addColumn(new TableColumn(0, 60));
				tcm.addColumn(new TableColumn(1, 60));
				tcm.addColumn(new TableColumn(3, 120));
				tcm.addColumn(new TableColumn(4, 60));
				tcm.addColumn(new TableColumn(6, 60));
				tcm.addColumn(new TableColumn(23, 70));
				tcm.addColumn(new TableColumn(8, 70));
				tcm.addColumn(new TableColumn(9, 70));
				tcm.addColumn(new TableColumn(20, 70));
				tcm.addColumn(new TableColumn(12, 70));
				return tcm;
			}
		};
		// in order to fit all screen sizes and setting the size of the JTable since the
		// associated model is not yet known
		tablePanel.setPreferredSize(new Dimension(550,160));
		// The form itself listens for row changes, which is how selecting a line leads to mapping
		// its details.
		tablePanel.getTable().getSelectionModel().addListSelectionListener(this);
	}
		
	
	/**
	 * Besides the inherited fields, clears the header texts and removes every row from the lines
	 * table.
	 */
	protected void clearAll(){
		super.clearAll();
		txtStatus.setText("");
		txtCustomerReference.setText("");
		txtRemark.setText(null);
		((WorkOrderLinesToIssueTable)tablePanel).getTableModel().removeAllRows();
	}
	
	/**
	 * maps a persistent object to the screen
	 * @param po the persistent object
	 */
	protected void mapObjectToScreen(PersistentObject po){
		// crtWorkOrder is assigned before the null check, so mapping null also drops the current
		// header.
		crtWorkOrder = (WorkOrder) po;
		// With no work order the form is cleared and both header and details are disabled.
		if (po == null) {
			txtCustomer.setText("");
			clearAll();
			setEnabled(false);
			enableItemDetails(false);
		} else {
			// in the current form the current object is workorder(actually its Header data) 
			WorkOrder wo =(WorkOrder) po;
	
			srfWorkOrder.setPersistentObject(wo);
			
			customer = wo.getCustomer();
			srfCustomer.setPersistentObject(customer);
			
			// A status without a description in the current language raises NullPointerException,
			// and the status code is shown instead.
			if(wo.getStatus() != null){
				try {
					txtStatus.setText(wo.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
				} catch (NullPointerException e) {
					txtStatus.setText(wo.getStatus().getCode());
				}
			}
			else	
				txtStatus.setText("");
	
			customer = wo.getCustomer();
			if(customer != null){
				txtCustomer.setText(customer.getNumber() + " | " + customer.getName());
			}
	
			// Codes "30" and "40" make the order inactive; any other or missing status keeps it
			// active.
			if (wo.getStatus() != null && (wo.getStatus().getCode().equals("30") || wo.getStatus().getCode().equals("40"))){
				isWorderActive = false;
			}
			else{
				isWorderActive = true;
			}
		
			txtCustomerReference.setText(wo.getReferenceNumber());
			
			StockRoom stock = wo.getProcessingStockRoom();
			if(stock != null){
				try{
					// The processing stock room is reloaded by ID to get its code and name; if
					// loading fails the field is left blank instead of failing the whole mapping.
					stock = (StockRoom)ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(stock.getID(),StockRoom.class);
					txtStockRoom.setText(stock.getCode() + " | " + stock.getName());
				}catch(Exception e){
					txtStockRoom.setText("");
				}
			}
			
			txtRemark.setText(wo.getRemark()!=null?wo.getRemark():"");
			
			// Every loaded order starts with From stock selected.
			btnGroupFrom.setSelectedValue(2);
			((WorkOrderLinesToIssueTable)tablePanel).setWorkOrderID(wo.getID());
			((WorkOrderLinesToIssueTable)tablePanel).populate(wo.getAllWorkOrderLines());
	
			// Orders that are inactive or have no lines stay read-only; only active orders with
			// lines get the ID code panel enabled.
			if (!isWorderActive || wo.getAllWorkOrderLines() == null || wo.getAllWorkOrderLines().size() <= 0){
				this.setEnabled(false);
				enableItemDetails(false);
			} else {
				// direct here is the inherited field; outside direct mode the ID code panel is
				// enabled in scan mode but still accepts other entry types.
				if (!direct) {
					panelAssignIDCode.setEnabled(true);
					panelAssignIDCode.setScanModeOn(true);
					panelAssignIDCode.setScanModeOnly(false);
				}
			}
			if(!isWorderActive) cbCustomerRelated.setEnabled(false);
			// Check if the table has at least one row
			if (tablePanel.getTableModel().getDataArray() != null && tablePanel.getTableModel().getDataArray().size() == 1)
				tablePanel.getTable().setRowSelectionInterval(0, 0);
			if(tablePanel.getTableModel().getDataArray().size() >= 1){
				tablePanel.getTable().grabFocus();
				tablePanel.getTable().setRowSelectionInterval(0, 0);
				try{
					mapObjectToItemDetails(tablePanel.getSelectedObject());
				}catch(Exception e){
					ExceptionHandler.handle(e);
				}
			}
		}
	}
	
	/**
	 * Not used by this form.
	 * @param po PersistentObject
	 */
	protected void mapScreenToObject(PersistentObject po) {
	}
	
	/**
	 * Without a selected line, code-unique handling is off.
	 */
	protected boolean isCodeUniquely() {
		if (crtWorkOrderLine == null) {
			return false;
		}else
			return crtWorkOrderLine.isCodeUniquely();
	}
	
	/**
	 * @param obj Object
	 */
	protected void mapObjectToItemDetails(Object obj) throws Exception {
	
		// The inherited mapping decides crtWorkOrderLine; without one, or with a line lacking
		// product, size or finishing method, the details are cleared and the line is dropped.
		super.mapObjectToItemDetails(obj);
		if (crtWorkOrderLine == null) {
			super.clearAll();
			return;
		}
		if (crtWorkOrderLine.getProduct() == null || crtWorkOrderLine.getSizeDefinition()== null || crtWorkOrderLine.getFinishingMethod() == null){
			crtWorkOrderLine = null;
			super.clearAll();
			return;
		}
		
		// Modifications are fetched per line on each selection; a failure is reported and mapping
		// continues with whatever modifications the line already held.
		try {
			// load the modifications for the WOL
			crtWorkOrderLine.setAllWorkOrderLineModification(
					ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderLineModifications(crtWorkOrderLine.getID()));
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		tablePanel.getTable().repaint();
		// A product, reason or grade without a description in the current language is shown by
		// code with a null description.
		DescriptionObject dObj = crtWorkOrderLine.getProduct().getDescription(ABSSettings.getCurrentLanguage());
		txtProduct.setText(crtWorkOrderLine.getProduct().getCode(), dObj == null ? null : dObj.getDescription());
		txtSizeDefinition.setText(crtWorkOrderLine.getSizeDefinition().getCode());
		dObj = crtWorkOrderLine.getReasonCode().getDescription(ABSSettings.getCurrentLanguage());
		txtReasonCode.setText(crtWorkOrderLine.getReasonCode().getCode(), dObj == null ? null : dObj.getDescription());
		//display the Grade in the left of the window
		dObj = crtWorkOrderLine.getRequestedGrade().getDescription(ABSSettings.getCurrentLanguage());
		txtQualityGrade.setText(crtWorkOrderLine.getRequestedGrade().getCode(), dObj == null ? null : dObj.getDescription());
		cmbQualityGrade.setEnabled(true);
		
		//load the grades from the database and let the user decide which one to ship.
		//The grade lower or equals the requested grade
		//This MUST be done before, emblems or modifications.
		refreshQualityGradeCombo();

		// Emblem templates are derived from the line's emblems, shown in the emblem fields with a
		// limit of three, and handed to the emblems button.
		emblemTemplateLines = JIssuePoolItem.getEmblemTemplates(crtWorkOrderLine.getAllEmblems());
		JIssuePoolItem.displayEmblems(emblemTemplateLines, txtNoRequiredEmblems, txtRequiredEmblems, 3);
		btnShowEmblems.setEmblemTemplateLines(emblemTemplateLines);
	
	//fill the modifications
		fillModifications();
		displayModifications();
		btnInfo.setTextToDisplay(crtWorkOrderLine.getInstructions());
		btnInfo.setVisible(crtWorkOrderLine.getInstructions() != null);
		
		// The inherited stockDelivery flag selects delivery type 1; otherwise type 2 is selected.
		if(stockDelivery)
			btnGroupDeliveryType.setSelectedValue(1);
		else
			btnGroupDeliveryType.setSelectedValue(2);

		// if work order active
		if (isWorderActive){
			// Scan modes change only for active orders; in direct mode scan-only additionally
			// needs From stock option 1 selected.
			panelAssignIDCode.setScanModeOn(isCodeUniquely());
			if(direct){
				panelAssignIDCode.setScanModeOnly(isCodeUniquely() && (btnGroupFromStock.getSelectedValue() == 1));
			} else{
				panelAssignIDCode.setScanModeOnly(isCodeUniquely());
			}
		}

		// The open quantity is truncated to int; MyAssignIDCodesPanel.setDefaultQuantity turns
		// zero or negative values into 0.
		panelAssignIDCode.setDefaultQuantity((int)(crtWorkOrderLine.getQuantityTODO()));

		//for cust rel buttons
		panelAssignIDCode.setEnabled(isCodeUniquely());
		
		fillCustomerRelated();
		if(!isWorderActive){
			cbCustomerRelated.setEnabled(false);
			btnSubstitute.setEnabled(false);
		}
		panelAssignIDCode.btnAssign.setEnabled(cmbQualityGrade.getSelectedItem() != null);
		// For code-unique lines both From-stock buttons are enabled and option 2 is selected; for
		// other lines option 1 is selected and both buttons are disabled.
		btnGroupFromStock.getRBButton(1).setEnabled(isCodeUniquely());
		btnGroupFromStock.getRBButton(1).setSelected(!isCodeUniquely());
		btnGroupFromStock.getRBButton(2).setSelected(isCodeUniquely());
		btnGroupFromStock.getRBButton(2).setEnabled(isCodeUniquely());
		
		// A pick list line overrides the defaults: with confirmPickNoScan 1, non-unique lines are
		// locked to option 1 and unique lines take the pick list line's stock type, and the
		// default quantity and maximum come from the pick list origin's pending quantity.
		if(pickListLineOriginID > 0){
			if(confirmPickNoScan == 1){
				if(!crtWorkOrderLine.isCodeUniquely()){
					btnGroupFromStock.setSelectedValue(1);
					btnGroupFromStock.setEnabled(false);
				}else{
					btnGroupFromStock.setSelectedValue(pll.getStockType());
					btnGroupFromStock.setEnabled(true);
				}
			}
			
			PickListLineOrigin ploTemp = getDefaultQuantity(pickListLineOriginID);
			panelAssignIDCode.setDefaultQuantity(ploTemp.getPendingQty());
			maxQtyAllowed = ploTemp.getMaxQtyAllowed();
		}
		
		// Applies the From-stock choice to the ID code panel's options after all radio states
		// above are set.
		actionFromStock();
		// The issued size is derived once if missing and then replaces the line's size code shown
		// earlier, with its description when the current language has one.
		if (issuedSize == null){
			setIssuedSize();
		}

		if (issuedSize.getDescription(ABSSettings.getCurrentLanguage()) != null){
			 txtSizeDefinition.setText(issuedSize.getCode(),issuedSize.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		} else
			txtSizeDefinition.setText(issuedSize.getCode());
	}
	
	/**
	 * Returns null without any lookup; the current object is set through mapObjectToScreen
	 * instead.
	 */
	public PersistentObject load(long id) throws Exception {
		return null;
	}
	
	/**
	 * fill the modifications list of the current work order line (from the product's modifications)
	 * @pre item has been loaded
	 */
	protected void fillModifications() {
		// After the inherited fill, slots 0 to 2 are overwritten with the line's modifications
		// numbered 1 to 3, so allModifications must hold at least three entries.
		super.fillModifications();
		
		for(int i=0; i< 3 ; i++){
			((Object[])allModifications)[i]=crtWorkOrderLine.getModification((short)(i+1));
		}
	}	
	
	
	/**
	 * @param ui UniqueItem
	 * @return boolean
	 */
	protected boolean foundLine(UniqueItem ui) {
		// Picks the line for a scanned item: product and size must match and some quantity must be
		// left to do. A line whose requested grade priority equals the item's wins at once;
		// otherwise the best candidate is kept and the user is warned or refused. Example with
		// item priority 2 and lines of priority 1, 3 and 4: 1 is taken first, 3 replaces it
		// because 1 is below 2, 4 does not replace 3, and ending on 3 asks for confirmation.
		WorkOrderLine selectedWOL=null;
		// Stays -1 when the item has no grade, so every candidate qualifies and the smallest
		// priority tends to win.
		int uiPriority=-1;
		
		// gets the Priority of the uniqueItem's Grade
		if (ui.getUniqueItemFixedInfo().getQualityGrade() != null) uiPriority = ui.getUniqueItemFixedInfo().getQualityGrade().getPriority();

		// now go through WorkOrderLines and try to find one that
		//it matches Product and size OR:
		   //the WO line's grade is the same as ui's grade if such exists  OR:
		   //(WO line's grade is higher than ui's) and (WO grade's priority is the smallest)
		
		// no row selected until a matching line is found
		int selectedRow = -1;
	
		
		// Rows are walked in model order, so among equal candidates the earliest row is kept.
		for (int crtRow=0; crtRow < tablePanel.getTableModel().getDataArray().size(); crtRow++) {
			// Product and Size must match and there must be quantity left to do
			WorkOrderLine crtWOL = (WorkOrderLine)tablePanel.getTableModel().getDataArray().get(crtRow);
			// Lines with nothing left to do are skipped even when product and size match.
			if (crtWOL.getProduct().getID() == ui.getProduct().getID() && crtWOL.getSizeDefinition().getID() == ui.getSizeDefinition().getID() && crtWOL.getQuantityTODO()> 0) {
				if (selectedWOL != null) {
					// examine the grades: the candidate's grade priority must be >= the ui's grade priority
					if (crtWOL.getRequestedGrade().getPriority() >= uiPriority) {
						// prefer the candidate if its priority is smaller than the selected one's, or the selected one is below the ui's
						if ((selectedWOL.getRequestedGrade().getPriority() > crtWOL.getRequestedGrade().getPriority()) || (selectedWOL.getRequestedGrade().getPriority() < uiPriority)){
							// select this one
							selectedWOL = crtWOL;
							selectedRow = crtRow;
						}
					}
				}
				else{//for selecteWOL =null
					selectedWOL = crtWOL;
					selectedRow = crtRow;
				}
				
				// An exact grade match selects its row and returns immediately, skipping the later
				// rows.
				if(selectedWOL.getRequestedGrade().getPriority() == uiPriority){
					tablePanel.setSelectedModelIndex(selectedRow);
					return true;
				}
			}
		}
		
		// No exact match: a best line below the item's priority is refused, one above it needs the
		// user's confirmation, and declining resets the panel to its normal view.
		if(selectedWOL != null){
			if(selectedWOL.getRequestedGrade().getPriority()< uiPriority){
				JOptionPane.showMessageDialog(this,res.getString("Grade_is_lower_than_ship"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
				panelAssignIDCode.showNormalPanel(); 
				return false;
			}
			else if((selectedWOL.getRequestedGrade().getPriority()>uiPriority) && (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("Grade_of_item_is_ship"),res.getString("Warning"),JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE))){
				panelAssignIDCode.showNormalPanel();
				return false;
			}
			else{
				tablePanel.setSelectedModelIndex(selectedRow);
				return true;
			}
		}
		else{
			// No line with the same product and size and open quantity exists.
			JOptionPane.showMessageDialog(this, res.getString("Product_Size_not1"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
			panelAssignIDCode.showNormalPanel();
			return false;
		}
	}

	/**
	 * Name labels are preselected unless the line's emblem template forbids them or the customer
	 * has no name label layout; it needs a customer to be set.
	 */
	protected boolean getSelectDefaultNameLabelPrinting(){
		if(crtWorkOrderLine.getEmblemTemplate() != null && !crtWorkOrderLine.getEmblemTemplate().isPrintNameLabel())
			return false;
		if(customer.getNameLabelLayout()==null) return false;
		return true;
	}

	/**
	 * the id of the selected work order
	 * @return long
	 */
	protected long getWorkOrderID() {
		// Requires a work order in the search field.
		return srfWorkOrder.getPersistentObject().getID();
	}

	/**
	 * Checks run in order: nonzero quantity, a selected line, the open quantity when there is no
	 * pick list line, then the inherited picked-quantity check against the chosen grade.
	 */
	protected boolean doValidateQuantity(int quantity) {
		// the quantity cannot be zero
		if (quantity == 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgQuantity_should_be_at"), res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// there  must be a selected work order line	
		if (crtWorkOrderLine == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgNo_row_selected_"), res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// without a pick list line the quantity may not exceed the open quantity
		if(pickListLineOriginID <= 0 && quantity > crtWorkOrderLine.getQuantityOrdered() - crtWorkOrderLine.getQuantityFilled() - crtWorkOrderLine.getQuantityCancelled()){ 	
			JOptionPane.showMessageDialog(this, res.getString("msgThe_EnteredQtyShip2"), res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// The grade chosen in the combo takes precedence over the line's requested grade.
		QualityGrade grade = crtWorkOrderLine.getRequestedGrade();
		if (cmbQualityGrade.getSelectedItem() != null){
			grade = (QualityGrade)cmbQualityGrade.getSelectedItem();
		}
		if(!checkPickedQuantity(quantity, crtWorkOrder,grade)){
			return false;
		}
		return true;
	}

	/**
	 * Looks up the scanned item and accepts it only if it fits a line, that line is code-unique,
	 * the status and lease rules pass and any customer-related warning is confirmed.
	 */
	protected boolean doValidateIDCode(ScanEvent e) {
		try {
			// Cleared first so a refused or failed scan leaves no item for doProcessAssign to use.
			ui = null;
			if (!e.isScanOk()) {
				return false;
			}
			else {
				// Customer, debtor, master account and common customer IDs are passed, with -1
				// when there is no customer or no common customer; the common customer ID is
				// supplied for two arguments.
				ui = ProxyAppServer.getInstance().getScanMgr().getUniqueItemFromUniqueStock(
					e.getIDCode(),
					customer != null ? customer.getID() : -1,
					customer != null ? customer.getDebtor().getID() : -1,
					customer != null ? customer.getMasterAccount().getID() : -1,
					customer != null ? (customer.getCommonCustomer() != null ? customer.getCommonCustomer().getID() : -1) : -1,
					customer != null ? (customer.getCommonCustomer() != null ? customer.getCommonCustomer().getID() : -1) : -1,
					true,
					false,
					((WorkOrder)crtWorkOrder).getOrigin());
									
				// foundLine selects the matching table row or shows its own message.
				if (!foundLine(ui)){
					ui = null;
					return false;
				}
				// The line chosen by foundLine must be code-unique, otherwise the item cannot be
				// issued by scan.
				if(!crtWorkOrderLine.isCodeUniquely()){
					JOptionPane.showMessageDialog(this, res.getString("Item_is_delivered_non_unique"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				
				// In picking mode without confirmPickNoScan 1, an item not in UI status "25" may
				// still be issued if the user confirms; otherwise status "10" is required with no
				// override.
				if (isStockRoomRegisterPickingForStockDeliver() && confirmPickNoScan != 1) {
					
					if(ui.getStatus().getID()!=ProxyAppServer.getInstance().getAppServerMgr().getStatusID("UI", "25", Locale.getDefault()) &&
							JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("ID_Code_not_picked_ship"), res.getString("Warning"),
									JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
								return false;
				} else {
					if(ui.getStatus().getID() !=ProxyAppServer.getInstance().getAppServerMgr().getStatusID("UI", "10", Locale.getDefault())){
						JOptionPane.showMessageDialog(this, res.getString("ID_Code_not_on_stock"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
				// Items carrying lease weeks are refused.
				if(ui.getLeaseWeeks()!=null){
					JOptionPane.showMessageDialog(this, res.getString("Item_is_lease_item_ship"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				
				// The customer-related warning is asked only when the work order is not bill-to
				// customer related.
				if(!crtWorkOrder.isBillToCustomerRelated()){
					if(ui.getRelatedCustomer() != null)
						if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("Item_is_customer_ship"), res.getString("Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
							return false;
				}
			}
			return true;
		} catch (NoDataFoundException ex) {
			panelAssignIDCode.showErrorPanel();
			JOptionPane.showMessageDialog(this, res.getString("ID_Code_does_not"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
			panelAssignIDCode.showNormalPanel();
			return false;
		} catch (ScanException ex) {
			panelAssignIDCode.showErrorPanel();
			JOptionPane.showMessageDialog(this, ex.getMessage(), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
			panelAssignIDCode.showNormalPanel();
			return false;
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("Error1"));
			return false;
		}
	}

	/**
	 * Issues the selected line: inherited checks, object and quantity validation, reservations or
	 * pick list check, modification and emblem dialogs, then the server issue call and a local
	 * refresh of status and quantities.
	 */
	protected boolean doProcessAssign() {
		try {
		// Start rent option 4 with no date is given today's date before the inherited checks run.
		if(cmbStartRent.getSelectedOption() == 4 &&
			dfStartDateRent.getSQLDate() == null)
		{
			Date today = new Date(System.currentTimeMillis());
			dfStartDateRent.setDate(today);
		}
		if (!super.doProcessAssign()) {
			return false;
		}

		//checks already performed: date (at field level),
		//CLP (exists in DB) if selected required L2P and R2P
		//days per week, number of weeks, lease term numbers 
	
		if (!validateObject()) {
			return false;
		}
		
		// Scanning issues exactly one item; otherwise the larger of the generate and non-unique
		// quantities is used, e.g. 5 and 0 give 5.
		int qtyToIssue = (panelAssignIDCode.rbScanOrGenerate.getSelectedValue() == 1)?
					1:Math.max(panelAssignIDCode.getQuantity(),panelAssignIDCode.getQuantityNonUnique());

		if (!doValidateQuantity(qtyToIssue)) {
			return false;
		}
		// Reservations are collected only for From stock on products recording passive stock when
		// generating or entering non-unique quantities; otherwise null is sent.
		ArrayList<StockReservationPerGrade> stockReservations = null;
		//only for stock
		if (btnGroupFrom.getSelectedValue() == 2 && ((WorkOrderLine) crtWorkOrderLine).getProduct().isRecordPassiveStock()&& 
				(panelAssignIDCode.isGenerateSelected() || panelAssignIDCode.isNonUniqueSelected())) {
					
			if(!isStockRoomRegisterPickingForStockDeliver()) {
				
				QualityGrade grade = crtWorkOrderLine.getRequestedGrade();
				if (cmbQualityGrade.getSelectedItem() != null)
					grade = (QualityGrade) cmbQualityGrade.getSelectedItem();
				
				// A previous reservation dialog is disposed so only one exists.
				if (nuForm != null) {
					nuForm.dispose();
					nuForm = null;
				}
				nuForm = new StockReservationPerGradeNUForm(getParentFrame());
				if (getCurrentObject() != null) {
					nuForm.setWoOrigin(((WorkOrder) getCurrentObject()).getOrigin());
				}
				nuForm.show(crtWorkOrderLine.getProduct(), crtWorkOrderLine.getSizeDefinition(), qtyToIssue, customer,
						productListPerCustomer != null ? productListPerCustomer.isCustomerRelated() : false, grade,
						true, null, (getCurrentObject() != null ? ((WorkOrder) getCurrentObject()).getProcessingStockRoom() : null),
								crtWorkOrderLine.getID(), false, false, true);
				// Cancelling the reservation dialog aborts the assignment before anything is
				// issued.
				if (nuForm.isCancel()) {
					return false;
				}
				stockReservations = nuForm.getStockReservations();
			} else {
				// If it is set to register picking for stock delivery, the form have to check if has been
				// created a picking line for this work order line.				
				boolean isPickListLine = ProxyAppServer.getInstance().getStockRoomMgr()
					.isPickListLineRelated("WORKORDERLINE", crtWorkOrderLine.getID());
				
				if(!isPickListLine){
					JOptionPane.showMessageDialog(this, res.getString("msgNoPickListLine"),
							res.getString("msgError2"),	JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
			
		ArrayList confirmModifications =new ArrayList();
		ArrayList<UniqueItemFlag> uiFlagMissingModifications = new ArrayList<UniqueItemFlag>();
		// collect the missing modifications from scanned item
		if(ui!=null && ui.getAllUniqueItemFlags()!=null){
			uiFlagMissingModifications = ui.getAllUniqueItemFlags();
		}
		
		// The confirmation dialog appears when the form has any modification or the scanned item
		// carries modifications; not confirming returns true without issuing anything.
		if(oneModificationExist() || (ui!=null && ui.getAllUniqueItemModifications()!=null && ui.getAllUniqueItemModifications().size()!=0)){
			if(ui!=null && ui.getAllUniqueItemModifications()!=null)
				confirmModifications = ui.getAllUniqueItemModifications();
			ConfirmModificationsDlg dlg =new ConfirmModificationsDlg(getParentFrame(),
					((WorkOrderLine) crtWorkOrderLine).getProduct().getID(),
					allModifications, confirmModifications);
			if (!dlg.isOk()) {
				return true;
			}
			// Modifications the user marks as missing are appended to the item's own flags.
			if (dlg.getUIFlagMissingModifications()!=null && dlg.getUIFlagMissingModifications().size() > 0) {
					uiFlagMissingModifications.addAll(dlg.getUIFlagMissingModifications());
			}
		}
		// The scan manager decides whether emblems must be detached; declining that dialog aborts
		// the assignment.
		if(ui != null && ProxyAppServer.getInstance().getScanMgr().shouldDetachEmblems(ui.getID(),-1L,((WorkOrderLine) crtWorkOrderLine).getID())){
			DetachEmblemDialog detachDlg = new DetachEmblemDialog(getParentFrame(),this, ui, null, 1, 6, crtWorkOrderLine);
			if(!detachDlg.isOkPressed()){
				return false;
			}
		}
		
		// requiredGrade defaults to the line's requested grade when not set earlier.
		if(requiredGrade == null){
			requiredGrade = crtWorkOrderLine.getRequestedGrade();
		}

		QualityGrade grade = crtWorkOrderLine.getRequestedGrade();
		if (cmbQualityGrade.getSelectedItem() != null)
			grade = (QualityGrade)cmbQualityGrade.getSelectedItem();
		
		// Pick list ID and origin ID come from a parent IssueGarmentsForm and are -1 for any other
		// parent.
		long pickListID = getParentDataEntryForm() instanceof IssueGarmentsForm?((IssueGarmentsForm)getParentDataEntryForm()).pickListId : -1;
		long pickListOriginID = getParentDataEntryForm() instanceof IssueGarmentsForm && ((IssueGarmentsForm)getParentDataEntryForm()).pickListLineOrigin != null?((IssueGarmentsForm)getParentDataEntryForm()).pickListLineOrigin.getID() : -1;
		// Performs the issue on the server and returns the work order's new status ID, which is
		// loaded to show its description.
		long newStatusID = ProxyAppServer.getInstance().getScanMgr().issueStockDelivery(crtWorkOrderLine.getID(),
 				 crtWorkOrderLine.getWorkOrder().getID(),
 				 crtWorkOrderLine.getReasonCode().getID(),
 				 grade.getID(),
 				 panelAssignIDCode.getIDCode(),
				 qtyToIssue, 
				 calledFromReceiveItemsFromPO,
    			 null,
    			 stockReservations,
				panelAssignIDCode.rbScanOrGenerate.getSelectedValue()==2, 
				pickListID,
				pickListOriginID,
				pll, reference, ((WorkOrder)crtWorkOrder).getReferenceImmediateIssue());
		Status newStatus = (Status) ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(newStatusID, Status.class);
		

		if (newStatus.getDescription(ABSSettings.getCurrentLanguage()) != null) {
			txtStatus.setText(newStatus.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		}
		else {
            txtStatus.setText("");
        }
				
		// The filled quantity is updated locally so the table and default quantity reflect the
		// issue without reloading the order.
		crtWorkOrderLine.setQuantityFilled(crtWorkOrderLine.getQuantityFilled() + qtyToIssue);
		// Starts as an empty origin so the pending quantity check below is reached only when there
		// is a pick list line.
		PickListLineOrigin ploTemp = new PickListLineOrigin();
		if (pickListLineOriginID > 0){
			ploTemp = getDefaultQuantity(pickListLineOriginID);
			panelAssignIDCode.setDefaultQuantity(ploTemp.getPendingQty());
			maxQtyAllowed = ploTemp.getMaxQtyAllowed();
		}
		else
            panelAssignIDCode.setDefaultQuantity((int)(crtWorkOrderLine.getQuantityTODO()));
	
		tablePanel.getTable().repaint();
		
		// Status "30" completes the order: a completion dialog is shown, details are locked and
		// the parent form exits, which requires the parent to be an IssueGarmentsForm.
		if (newStatus.getCode().equals("30")) {
			new JIssueGarments.CompletedWOOptionPane(getParentFrame(), res.getString("msgWork_order_completed_"), res.getString("msgWork_order_completed_"), (WorkOrder)srfWorkOrder.getPersistentObject());
			isWorderActive = false;
			 srfWorkOrder.requestFocus();
			 enableItemDetails(false);
			 cmbQualityGrade.setEnabled(false);
			 ((IssueGarmentsForm)getParentDataEntryForm()).actionExit(false);
		}
		// Once the pick list origin has nothing pending, the parent form exits.
		if (pickListLineOriginID > 0 && ploTemp.getPendingQty() <= 0 && getParentDataEntryForm() instanceof IssueGarmentsForm){
			((IssueGarmentsForm)getParentDataEntryForm()).actionExit();
		}
			
		return true;
		} catch(Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_issue_1"), getParentFrame());
			return true;
		}
	}
	
	/**
	 * calls the super and reinits the param for the process receive items
	 */	
	public void reinitialize(){
		// Clears the receive-from-PO mode so the next use issues normally.
		super.reinitialize();
		calledFromReceiveItemsFromPO = false;
	}
	
	public void setStockRoomRegisterPickingForStockDeliver(
			boolean stockRoomRegisterPickingForStockDeliver) {
		this.stockRoomRegisterPickingForStockDeliver = stockRoomRegisterPickingForStockDeliver;
	}

	public boolean isStockRoomRegisterPickingForStockDeliver() {
		return stockRoomRegisterPickingForStockDeliver;
	}
	
	/**
	 * sets the param for the Process Receive Items  and initializes the newQualityGrade to the highest priority
	 * @param calledFromReceiveItemsFromPO boolean
	 */	
	public void setCalledFromReceiveItemsFromPO(boolean calledFromReceiveItemsFromPO){
		// Besides the flag, loads the grade of priority 1; a failure is reported and leaves
		// newQualityGrade unchanged.
		this.calledFromReceiveItemsFromPO = calledFromReceiveItemsFromPO;
		try{
			newQualityGrade = ProxyAppServer.getInstance().getGarmentMgr().getQualityGradeForPriority(1);
		}catch(Exception e){
			ExceptionHandler.handle(e);
		}
	}
	
	/**
	 * get the workOrderSearchField
	 * @return JABSWorkOrderSearchField
	 */	
	public JABSWorkOrderSearchField getWorkOrderSearchField(){
		// Exposes the search field so callers can set or observe the work order.
		return srfWorkOrder;
	}
	
	/**
	 * sets the selected work order line
	 * @param workOrderLine WorkOrderLine
	 */
	public void setSelectedWorkOrderLine(WorkOrderLine workOrderLine) {
		// The line is found by ID in the model and converted to a view row, since sorting can make
		// the two differ.
		int newRow = ((WorkOrderLinesToIssueTable) tablePanel).getTableModel().getIndexOf(workOrderLine.getID());
		newRow = ((WorkOrderLinesToIssueTable) tablePanel).getTable().convertModelRowToViewRow(newRow);
		((WorkOrderLinesToIssueTable) tablePanel).getTable().setRowSelectionInterval(newRow, newRow);
	}
	
	/**
	 * Always allows the quantity.
	 */
	protected boolean checkForMaxQtyForNotReplacement(long quantity){
		// Accepts any quantity.
		return true;
	}

	/**
	 * Radio model for the header From group: 1 is Direct, 2 is From stock.
	 */
	private static class FromRBGroup extends ABSRBBtnGroupModel {
		/**
		 * Loads its own bundle, as a static nested class cannot reach the form's res.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");
	
		public FromRBGroup(){
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("Direct");
			
			optionValues[1] = 2;
			optionText[1] = res.getString("From_Stock");
		}	
	}

	/**
	 * Inner panel that hands its validation and assignment hooks to the enclosing form and keeps
	 * the default quantity and multiread flow in step with the selected line.
	 */
	public class MyAssignIDCodesPanel extends AssignIDCodesPanelExtended{

		/* (non-Javadoc)
		 * @see obvatia.forms.scan.AssignIDCodesPanelExtended#validateQuantity(long)
		 */
		protected boolean validateQuantity(long quantity) {
			// The long quantity is narrowed to int before validation.
			return doValidateQuantity((int)quantity);
		}

		/* (non-Javadoc)
		 * @see obvatia.forms.scan.AssignIDCodesPanelExtended#validateIDCode(obvatia.scan.ScanEvent)
		 */
		protected boolean validateIDCode(ScanEvent e) {
			return doValidateIDCode(e);
		}

		/* (non-Javadoc)
		 * @see obvatia.forms.scan.AssignIDCodesPanelExtended#processAssign()
		 */
		protected boolean processAssign(){
			// After a successful assignment the ID field regains focus when enabled; otherwise the
			// default quantity is recomputed from the pick list origin or the open quantity, e.g.
			// ordered 10, filled 7, cancelled 0 gives 3.
			if(doProcessAssign()){
				if(txtIDCode.isEnabled())
					txtIDCode.requestFocus();
				else
					if (pickListLineOriginID > 0){
						PickListLineOrigin ploTemp = JIssueStockDelivery.this.getDefaultQuantity(pickListLineOriginID);
						panelAssignIDCode.setDefaultQuantity(ploTemp.getPendingQty());
						maxQtyAllowed = ploTemp.getMaxQtyAllowed();
					}
					else
					if(crtWorkOrderLine!= null)
						panelAssignIDCode.setDefaultQuantity((int)(crtWorkOrderLine.getQuantityOrdered() - crtWorkOrderLine.getQuantityFilled() - crtWorkOrderLine.getQuantityCancelled()));
				return true;
			}
			else return false;
		}
		/**
		 * The generate quantity counts only when option 2 is both enabled and selected.
		 */
		public boolean isEnabledQuantity() {
			boolean enabled=((rbScanOrGenerate.getRBButton(2).isEnabled() && rbScanOrGenerate.getSelectedValue() == 2));
			return enabled;
		}

		/**
		 * The non-unique quantity counts only when option 3 is both enabled and selected.
		 */
		public boolean isEnabledQuantityNonUnique() {
			boolean enabled=((rbScanOrGenerate.getRBButton(3).isEnabled() && rbScanOrGenerate.getSelectedValue() == 3));
			return enabled;
		}

		/**
		 * Zero or negative values become 0 and are written only to the field of the selected
		 * option; positive values go to the inherited handling.
		 */
		public void setDefaultQuantity(int defaultQ){
			if(defaultQ <=0){
				defaultQuantity=0;
				if(rbScanOrGenerate.getSelectedValue() == 2)
					 txtQuantity.setValue(defaultQuantity);
				if(rbScanOrGenerate.getSelectedValue() == 3)
					 txtQuantityNonUnique.setValue(defaultQuantity);
			}
			else{
				super.setDefaultQuantity(defaultQ);
			}
		}
		
		/**
		 * Hands the selected line to the multiread dialog through the shared parameter manager,
		 * then reloads the work order to pick up the quantities issued there.
		 */
		protected void actionMultiread(){
			
			// Only one multiread dialog is kept.
			if(multiReadScanDialog != null){
				multiReadScanDialog.dispose();
			}
			
			WorkOrderLine wol = (WorkOrderLine)tablePanel.getSelectedObject();
			// Without a selected line nothing is started.
			if(wol == null){
				return ;
			}
			
			// Work order number and ID are passed only when a work order is loaded.
			if(srfWorkOrder.getPersistentObject() != null){
				MultiReadFixedParametersManager.getInstance().setParamter(HeaderInfoKeys.WO_NUMBER.name(), ((WorkOrder)srfWorkOrder.getPersistentObject()).getWorkOrderNumber());
				MultiReadFixedParametersManager.getInstance().setParamter(HeaderInfoKeys.WO_ID.name(), srfWorkOrder.getPersistentObject().getID());
			}
           
			MultiReadFixedParametersManager.getInstance().setParamter(HeaderInfoKeys.WOL_ID.name(), wol.getID());
			MultiReadFixedParametersManager.getInstance().setParamter(HeaderInfoKeys.TO_DO_QTY.name(), wol.getQuantityTODO());
			// CUSTOMER is set again below from the line's work order.
			MultiReadFixedParametersManager.getInstance().setParamter(HeaderInfoKeys.CUSTOMER.name(), srfCustomer.getSelectedCustomer());
			MultiReadFixedParametersManager.getInstance().setParamter(HeaderInfoKeys.PRODUCT_ID.name(), wol.getProduct().getID());
			MultiReadFixedParametersManager.getInstance().setParamter(HeaderInfoKeys.SIZE_ID.name(), wol.getSizeDefinition().getID());

			String strProduct = txtProduct.getText();
			// The size text uses the description in the current language and falls back to the
			// size code.
			String strSize = (wol.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()) != null) ?
					(wol.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription()) : (wol.getSizeDefinition().getCode());
			MultiReadFixedParametersManager.getInstance().setParamter(HeaderInfoKeys.PRODUCT_SIZE_DESC.name(), 
					(strProduct!=null?strProduct:"") + " " + (strSize!=null?strSize:""));
			MultiReadFixedParametersManager.getInstance().setParamter(HeaderInfoKeys.FIN_MET_ID.name(), wol.getFinishingMethod().getID());
			MultiReadFixedParametersManager.getInstance().setParamter(HeaderInfoKeys.REASON_ID.name(), wol.getReasonCode().getID());
			MultiReadFixedParametersManager.getInstance().setParamter(HeaderInfoKeys.GRADE_ID.name(), wol.getRequestedGrade().getID());
			MultiReadFixedParametersManager.getInstance().setParamter(HeaderInfoKeys.GRADE.name(), (wol.getRequestedGrade().getDescription(ABSSettings.getCurrentLanguage()) != null) ?
					(wol.getRequestedGrade().getDescription(ABSSettings.getCurrentLanguage()).getDescription()) : (""));
			// Requires a grade selected in the combo, whose ID is passed as the issued grade.
			MultiReadFixedParametersManager.getInstance().setParamter(HeaderInfoKeys.ISSUED_GRADE_ID.name(), ((PersistentObject) cmbQualityGrade.getSelectedItem()).getID());
			MultiReadFixedParametersManager.getInstance().setParamter(HeaderInfoKeys.CUSTOMER.name(), wol.getWorkOrder().getCustomer());
			MultiReadFixedParametersManager.getInstance().setParamter(HeaderInfoKeys.WORK_ORDER_ORIGIN.name(), wol.getWorkOrder().getOrigin());
			
			// Multiread from this form is marked as not unique stock.
			boolean isUniqueStock = false;
			MultiReadFixedParametersManager.getInstance().setParamter(HeaderInfoKeys.IS_UNIQUE_STOCK.name(), isUniqueStock);
			
			// The form's ports and reader are released for the dialog and restarted after
			// showDialog returns.
			closeCOMPorts();
			panelAssignIDCode.txtIDCode.shutdown();
			multiReadScanDialog = new MultiReadScanDialog(null,this, null, getIssueType());		
			multiReadScanDialog.setPreferredSize(new Dimension(1024,600));
			multiReadScanDialog.showDialog(null);
			// reload the work order with the updated todo quantities
			try {
				// The work order is reloaded so the table shows the to-do quantities after the
				// multiread issues.
				WorkOrder wo = (WorkOrder)ProxyAppServer.getInstance().getGarmentMgr().getWorkOrder(((WorkOrderLine)wol).getWorkOrder().getID());
				((WorkOrderLinesToIssueTable) tablePanel).populate(wo.getAllWorkOrderLines());
				// check if the work order was completed
				if(wo.getStatus().getCode().equals("30")){ 
					new JIssueGarments.CompletedWOOptionPane(JIssueStockDelivery.this.getParentFrame(), res.getString("msgWork_order_completed_"), res.getString("msgWork_order_completed_"), (WorkOrder)srfWorkOrder.getPersistentObject());
					isWorderActive = false;
					 srfWorkOrder.requestFocus();
					 JIssueStockDelivery.this.enableItemDetails(false);
					 cmbQualityGrade.setEnabled(false);
					 ((IssueGarmentsForm)JIssueStockDelivery.this.getParentDataEntryForm()).actionExit(false);
				}
			} catch (Exception e) {
			   // Reload errors are reported, and scanning is still restarted below.
			   ExceptionHandler.handle(e);
			}

			panelAssignIDCode.txtIDCode.initializeAndStartReading();
			openCOMPorts();
			// Same rule as at creation: the reader is marked finished unless scanning is selected.
			if(panelAssignIDCode.rbScanOrGenerate.getSelectedValue() != 1)
				panelAssignIDCode.txtIDCode.setScanFinished(true);		
		}
	}
	
	
	/**
	 * Fills the grade combo for the selected line and preselects a grade; nothing happens without
	 * a selected line.
	 */
	protected void refreshQualityGradeCombo() {
		WorkOrderLine wol = (WorkOrderLine)tablePanel.getSelectedObject();
		if(wol == null)return;
		// In picking mode, grades come from the line's reservations unless there is a pick list
		// line and confirmPickNoScan is 1.
		if(isStockRoomRegisterPickingForStockDeliver() && (pickListLineOriginID <= 0 || confirmPickNoScan != 1)){
			//the combobox will be update for the current wol 			
			cmbQualityGrade.refreshForWorkOrderLineReservation(wol.getID());
		} else {
			SelectionCriteria sc = new SelectionCriteria();
			// Otherwise grades are filtered by a condition on priority against the line's
			// requested grade priority.
			sc.addCondition("priority", 5, Integer.valueOf(wol.getRequestedGrade().getPriority()), 9);
			// The cached list of all grades is cleared so the refresh queries anew.
			cmbQualityGrade.setDataArrayAllGrades(null);
			cmbQualityGrade.refresh(sc);
		}
		// With several grades the requested one is preselected; with exactly one it is selected;
		// with none the combo stays empty.
		if (cmbQualityGrade.getModel().getSize() > 1) {
			cmbQualityGrade.setSelectedItem(wol.getRequestedGrade());
		} else if (cmbQualityGrade.getModel().getSize() == 1) {
			cmbQualityGrade.setSelectedIndex(0);
		}
	}
	
	/**
	 * Applies the From-stock radio choice to the ID code panel: scan-only for option 2, scan or
	 * generate for code-unique lines, and the non-unique option otherwise.
	 */
	public void actionFromStock(){
		panelAssignIDCode.setScanModeOnly(btnGroupFromStock.getSelectedValue() == 2);
		panelAssignIDCode.btnAssign.setEnabled(true);

		if(isCodeUniquely()){
			//if "from stock" == option 2
			panelAssignIDCode.rbScanOrGenerate.getRBButton(1).setEnabled((btnGroupFromStock.getRBButton(2).isSelected()));
			// For code-unique lines From stock selects scanning (1) and Direct selects generating
			// (2); scanning is offered only from stock.
			panelAssignIDCode.rbScanOrGenerate.setSelectedValue(btnGroupFromStock.getRBButton(2).isSelected() ? 1 : 2);
		}
		else{
			panelAssignIDCode.rbScanOrGenerate.getRBButton(3).setEnabled(true);
			panelAssignIDCode.rbScanOrGenerate.setSelectedValue(3);
		}
		
		// Generating needs a code-unique line, a found generation configuration and Direct chosen.
		panelAssignIDCode.rbScanOrGenerate.getRBButton(2).setEnabled((isCodeUniquely()&&
																									 panelAssignIDCode.isGenConfigFound() &&
																									 !btnGroupFromStock.getRBButton(2).isSelected()));

		panelAssignIDCode.rbScanOrGenerate.getRBButton(3).setEnabled(!isCodeUniquely());
		//if is unique and not found gen configuration and from stock is direct
		if(isCodeUniquely() && !panelAssignIDCode.isGenConfigFound() && btnGroupFromStock.getRBButton(1).isSelected()){
			panelAssignIDCode.rbScanOrGenerate.setSelectedValueNone();
			panelAssignIDCode.rbScanOrGenerate.setEnabled(false);
			panelAssignIDCode.txtQuantity.setEnabled(false);
			panelAssignIDCode.txtQuantity.setText(null);
			panelAssignIDCode.btnAssign.setEnabled(false);
			panelAssignIDCode.txtQuantityNonUnique.setEnabled(false);
			return;
		}
	}
	
	/**
	 * returns the COM devices panel of the ID code panel
	 */
	public JPanel getCOMDevicesPanel(){
		// Gives callers the ID code panel's COM device panel.
		return panelAssignIDCode.getCOMDevicesPanel();
	}
	/**
	 * sets the item from which the table will be populated
	 * @param purchaseOrderLineID long
	 */
	public void setPurchaseOrderLineID(long purchaseOrderLineID) {
		// Also passed to the table, which uses it when populating rows.
		this.purchaseOrderLineID = purchaseOrderLineID;
		//in order to populate the contents stored in the table
		((WorkOrderLinesToIssueTable)tablePanel).setPurchaseOrderLineID(purchaseOrderLineID);
	}
	
	/**
	 * set the flag which identifies the type of populate (from purchase order)
	 * @param isAssignedToPurchaseOrder boolean
	 */
	public void setAssignedToPurchaseOrder(boolean isAssignedToPurchaseOrder) {
		// Also passed to the table, which uses it when populating rows.
		this.isAssignedToPurchaseOrder = isAssignedToPurchaseOrder;
		//in order to populate the contents stored in the table
		((WorkOrderLinesToIssueTable)tablePanel).setAssignedToPurchaseOrder(isAssignedToPurchaseOrder);
	}
	/**
	 * overriden in order to set the flag whether only the active manual should be selected
	 * @param onlyActive boolean
	 */
	public void setSelectOnlyActiveManual(boolean onlyActive){
		((WorkOrderLinesToIssueTable)tablePanel).setSelectOnlyActiveManual(onlyActive);
	}
	/**
	 * get the field for purchaseOrderLine from which the data are extracted
	 * @return long
	 */
	public long getPurchaseOrderLineID() {
		// -1 when no purchase order line was set.
		return purchaseOrderLineID;
	}
	
	/**
	 * return the information about if there were assigned items selected from the PO to the current WO
	 * @return boolean
	 */
	public boolean getAssignedToPurchaseOrder() {
		return isAssignedToPurchaseOrder;
	}
	
}
