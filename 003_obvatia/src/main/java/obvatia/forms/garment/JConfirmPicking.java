/*
 * Lets a workstation user choose a pick list, view its header and the lines still to pick, and
 * confirm picked quantities. Quantities are confirmed either by scanning ID codes or by entering a
 * quantity, depending on the CONFIRMPICKNOSCAN server setting. Choosing a list in the combo box
 * loads it from the server, checks its business unit and status, and fills the header fields and
 * the table. Selecting a table row fills the item details and the assign panel. The assign panel's
 * confirm button and the complete button each lock the selected list on the server, send the
 * confirmation, reload combo, header and table, then release the lock. The fields
 * selectedPickList, pickListID and lockedPickListID carry state between these steps.
 */
package obvatia.forms.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.garment.ConfirmPickedItems;
import obvatia.bl.garment.PickList;
import obvatia.bl.scan.ScanException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.scan.AssignIDCodesPanel;
import obvatia.forms.scan.JIssueGarments;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

public class JConfirmPicking extends JIssueGarments {

	protected static String NEW_LINE = "\r\n";
	
	ABSResourceBundle res;
	
	private JLabel lblPickList;
	private PickListComboBox cmbPickList;
		
	protected JLabel lblStatus;
	protected JABSRedisplayField txtStatus;
	
	protected JLabel lblOrigin;
	protected JABSRedisplayField txtOrigin;

	protected JLabel lblStockRoom;
	protected JABSRedisplayField txtStockRoom;

	private JLabel lblRoute;
	private JABSRedisplayField txtRoute;
	
	/**
	 * Holds the number typed into the combo editor at the last Tab or Enter, or -1 if the text was
	 * not a number. The combo's action listener uses it only when no item is selected.
	 */
	long val = -1;
	
	protected JABSRedisplayField txtGrade;

	/**
	 * Changes only when a loaded list passes validatePickList, so a rejected choice leaves the
	 * previous list on screen.
	 */
	protected PickList selectedPickList;
	JABSButton btnComplete;
	protected MyAssignIDCodesPanel panelAssignIDCode;
	/**
	 * Copied from the list shown by refreshPickListComponents; processCompletePicking and
	 * processConfirmPicking send it to the server.
	 */
	private long pickListID;
	/**
	 * Set only after the server lock call succeeds, and read by releasePickList; it keeps its last
	 * value after release.
	 */
	private long lockedPickListID;
	/**
	 * When true, emptying the table closes the COM ports and disposes the parent dialog (see
	 * enableItemDetails).
	 */
	protected boolean isSubdialog = false;
	/**
	 * 1 switches the form to quantity-only confirmation; it stays 0 if the server setting cannot
	 * be read.
	 */
	private int confirmPickNoScan;
	private JABSTablePanel parentDataTable;



	public JConfirmPicking() {
		this(-1);
	}

	/**
	 * A value of -1 means no list is preset; any other ID makes mapObjectToScreen lock the combo
	 * and load that list.
	 */
	public JConfirmPicking(long crtPickListID) {
		super(false);
		setCurrentObject(new PickList(crtPickListID));
	}

	public void actionDestroy() {
		super.actionDestroy();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		enableItemDetails();
	}

	protected void createHeaderPanel() {
		super.createHeaderPanel();
		res = ABSResourceBundle.getBundle("PickList_Res");
		confirmPickNoScan = 0;
		try {
			confirmPickNoScan = ProxyAppServer.getInstance().getIntegerSettingValue("CONFIRMPICKNOSCAN");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		/*
		 * Pick List 
		 */
		lblPickList = new JLabel();
		lblPickList.setText(res.getString("pick_list"));
		cmbPickList = PickListComboBox.createComboBox();
		cmbPickList.setPreferredSize(ABSGridBagPanel.DIMENSION_170);

		((JABSComboBox.ABSComboBoxEditor)this.cmbPickList.getEditor()).txtEditor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode()==KeyEvent.VK_TAB || e.getKeyCode()==KeyEvent.VK_ENTER) {
					try {
						val = Long.parseLong((String)cmbPickList.getEditor().getItem());
					} catch (NumberFormatException ex) {
						val = -1;
					}
				}
			}
		});

		// A selected item is loaded by its own ID with the flag true. With no selection, the typed
		// number from val is used with the flag false, and only if it is positive.
		cmbPickList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(cmbPickList.getSelectedItem() != null){
					try{
						actionPickListSelected(((PickList)cmbPickList.getSelectedItem()).getID(), true);
					}catch (Exception ex) {
						ExceptionHandler.handle(ex);
					}
				} else if (val > 0) {
					actionPickListSelected(val, false);
				}
			}
		});

		/*
		 * Status 
		 */
		lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblStatus_Text"));
		txtStatus = new JABSRedisplayField();
		txtStatus.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		lblStatus.setLabelFor(txtStatus);

		/*
		 * Origin 
		 */
		lblOrigin = new JLabel();
		lblOrigin.setText(res.getString("lblOrigin_Text"));
		txtOrigin = new JABSRedisplayField();
		txtOrigin.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblOrigin.setLabelFor(txtOrigin);
		/*
		 * StockRoom 
		 */
		lblStockRoom = new JLabel();
		lblStockRoom.setText(res.getString("lblStockRoom_Text"));
		txtStockRoom = new JABSRedisplayField();
		txtStockRoom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblStockRoom.setLabelFor(txtStockRoom);

		/*
		 * Route 
		 */
		lblRoute = new JLabel();
		lblRoute.setText(res.getString("lblRoute_Text"));
		txtRoute = new JABSRedisplayField();
		txtRoute.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblRoute.setLabelFor(txtRoute);

		// Panel ScanIDCode

		panelAssignIDCode = new MyAssignIDCodesPanel();
		// 184: The button is added to the assign panel at row 2, column 4, so the panel's
		// setEnabled also switches it.
		panelAssignIDCode.setUniqueIdConfigurations(1);
		ABSResourceBundle res2 = ABSResourceBundle.getBundle("IssuePoolItem_Res");

		btnComplete = new JABSButton(res2.getString("btnComplete")){
			@Override
			public void setEnabled(boolean enabled) {
				super.setEnabled(enabled);
			}
		};
		btnComplete.setFont(ABSScanSettings.IDCODE_FONT);

		btnComplete.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		btnComplete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCompleteOK();
			}
		});
		

		panelAssignIDCode.addComponent(btnComplete, 2, 4);
		
	}


	/**
	 * Both paths refresh the header from selectedPickList. Passing an ID of zero or less, or a
	 * failed load or check, therefore keeps the previously accepted list on screen. Server
	 * business errors are shown as plain dialogs; other failures go to the exception handler.
	 */
	private void actionPickListSelected(long plId, boolean idAsParamater) {
		PickList pl = (PickList)cmbPickList.getSelectedItem();
		
		boolean pickListOK = false;
		if (plId>0) {
			try {
				pl = ProxyAppServer.getInstance().getStockRoomMgr().getPickListForPickingScan(plId, idAsParamater);
				pickListOK = validatePickList(pl);
			} catch (Exception ex) {
				if (ex instanceof ServerArchipelException) {
					JOptionPane.showMessageDialog(this, ex.getMessage(), res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
				} else {
					ExceptionHandler.handle(ex);
				}
				pickListOK = false;
			}
		}
		
		if (pickListOK) {
			selectedPickList = pl;
		}
		
		refreshPickListComponents(selectedPickList);
	}
	
	/**
	 * Completes picking for the selected row's pick list line, using the quantity in the assign
	 * panel. Nothing happens when no row is selected.
	 */
	protected void actionCompleteOK() {
		
		int selectedRow = this.tablePanel.getTable().getSelectedRow();
		if(selectedRow>-1){
			ConfirmPickedItems cpi = (ConfirmPickedItems)this.tablePanel.getTableModel().getObjectAt(this.tablePanel.getTable().convertViewRowToModelRow(selectedRow));

			Iterator it = this.tablePanel.getTableModel().getDataArray().iterator();
			ConfirmPickedItems crtCpi = null;
			// A row counts as open when its location's quantity to pick minus quantity picked is
			// not zero, e.g. 5 to pick and 3 picked leaves 2. On a HOW database an open row blocks
			// completion only if its line is picked with differences. The database code is read
			// once per open row, and a read failure counts as not HOW.
			boolean allConfirmed = true;
			while (it.hasNext()) {
				crtCpi = (ConfirmPickedItems)it.next();
				if ( (crtCpi.getPickListLineLocation().getQtyToPick() - crtCpi.getPickListLineLocation().getQtyPicked()) != 0 )
				{

					boolean isHOW = false;
					try
					{
						isHOW = CustomerCode.HOW.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode()); 
					} catch (Exception ex)
					{
						isHOW = false;
					}
						
					if(!isHOW || (isHOW && (crtCpi.getPickListLine().isPickWithDiff()))){
						allConfirmed = false;
					}
				}
			}
			
			try {
				Object[] options = {res.getString("msgNot_confirmed_yet")};
				// Any answer other than OK (0) stops here; because the return is inside the try,
				// the finally block below still runs.
				if (!allConfirmed && 0 != JOptionPane.showConfirmDialog(this, options, "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) {
					return;
				}
				// The lock is taken on the combo's selected list before the server call, and the
				// finally block releases it even if the call throws.
				this.lockPickList();
				ProxyAppServer.getInstance().getStockRoomMgr().processCompletePicking(pickListID, cpi.getPickListLine().getID(), 
						Integer.parseInt(panelAssignIDCode.getTxtQuantity().getValue()+""), cpi.getPickListLine().isPickWithDiff());

				refreshPickList();
				refreshPickListComponents(selectedPickList);
				enableItemDetails();	
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			} finally {
				this.releasePickList();
				if (this.parentDataTable!=null)
					this.parentDataTable.actionRefreshGrid();
			}
		}
	}

	
	/**
	 * Lays out two header rows: pick list, status and origin on the first; stock room and route on
	 * the second. Returns 2, the last row used, which layoutDetailsPanel takes as its start.
	 */
	protected int layoutHeaderPanel(ABSGridBagPanel gridBagPanel){

		int lineNo = 1;

		// PickList
		gridBagPanel.addComponent(this.lblPickList, lineNo, 1) ;
		gridBagPanel.addComponent(this.cmbPickList, lineNo, 2) ;

		// Status
		gridBagPanel.addComponent(this.lblStatus, lineNo, 3) ;
		gridBagPanel.addFilledComponent(this.txtStatus, lineNo, 4, 1, 1, 2) ;

		// Origin
		gridBagPanel.addComponent(this.lblOrigin, lineNo, 5) ;
		gridBagPanel.addComponent(this.txtOrigin, lineNo, 6) ;
		lineNo++;

		// StockRoom
		gridBagPanel.addComponent(this.lblStockRoom, lineNo, 1) ;
		gridBagPanel.addFilledComponent(this.txtStockRoom, lineNo, 2, 3, 1, 2) ;

		// Route
		gridBagPanel.addComponent(this.lblRoute, lineNo, 5) ;
		gridBagPanel.addComponent(this.txtRoute, lineNo, 6) ;
		return lineNo;
	}

	/**
	 * The reason code is hidden and made optional, so it cannot block an assign. txtGrade is
	 * created here because layoutDetailsPanel places it.
	 */
	protected void createDetailsPanel() {
		super.createDetailsPanel();
		cmbReasonCode.setVisible(false);
		lblReasonCode.setVisible(false);
		cmbReasonCode.setNotNull(false);
		txtGrade = new JABSRedisplayField();
	}

	/**
	 * Fills the item details from the selected row and presets the assign panel. An empty table
	 * instead disables the panel and, in a subdialog, closes the parent dialog.
	 */
	protected void enableItemDetails() {
		int selectedRow = tablePanel.getTable().getSelectedRow();
		if(tablePanel.getTableModel().getDataArray().size() == 0){
			panelAssignIDCode.setEnabled(false);
			if (this.isSubdialog) {
				if ((((JDataEntryDialog) getParentDataEntryForm()) != null))
				{
					panelAssignIDCode.closeCOMPorts();
					((JDataEntryDialog) getParentDataEntryForm()).dispose();
				}
			}
			return;
		} else { 
			panelAssignIDCode.setEnabled(true);
		}
		ConfirmPickedItems cpi = ((ConfirmPickedItems)tablePanel.getTableModel().getObjectAt(this.tablePanel.getTable().convertViewRowToModelRow(selectedRow)));
		// In quantity-only mode the quantity label is switched to the unique or non-unique wording
		// of the selected row.
		if( confirmPickNoScan == 1){
			((MyAssignIDCodesPanel)this.panelAssignIDCode).setQtyLabel();
		}
		DescriptionObject dobj = ((DescriptionObject)cpi.getProduct().getDescription(ABSSettings.getCurrentLanguage()));
		String descr = dobj!=null && dobj.getDescription()!=null ? dobj.getDescription():"";

		txtProduct.setText(cpi.getProduct().getCode(), descr);
		dobj = ((DescriptionObject)cpi.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()));
		descr = dobj!=null && dobj.getDescription()!=null ? dobj.getDescription():"";
		txtSizeDefinition.setText(cpi.getSizeDefinition().getCode(), descr);

		dobj = ((DescriptionObject)cpi.getQualityGrade().getDescription(ABSSettings.getCurrentLanguage()));
		descr = dobj!=null && dobj.getDescription()!=null ? dobj.getDescription():"";

		txtGrade.setText(cpi.getQualityGrade().getCode(), descr);

		// 1 = scan operation, 2 = generate (quantity) operation
		if (cpi.getPickListLine().getStockType()==1 || confirmPickNoScan == 1) {
			panelAssignIDCode.getRBScanOrGenerate().setSelectedValue(2);
		} else {
			panelAssignIDCode.getRBScanOrGenerate().setSelectedValue(1);
		}

		// The remaining quantity presets the field, e.g. 10 to pick with 4 picked gives 6. A
		// negative result, from overpicking, leaves the field's previous value.
		int qtyToPick = cpi.getPickListLineLocation().getQtyToPick()-cpi.getPickListLineLocation().getQtyPicked();
		if(qtyToPick>=0){
			panelAssignIDCode.getTxtQuantity().setValue(qtyToPick);
		}
	}
	
	
	protected int layoutDetailsPanel(ABSGridBagPanel gridBagPanel,int lineNo){
		// The offset of 4 leaves a gap below the header; with the header's returned row 2, the
		// details title lands on row 6.
		lineNo += 4;
		gridBagPanel.addFilledComponent(this.titleDetails, lineNo, 1, 12,1,2);
		lineNo++;
		gridBagPanel.addComponent(this.lblProductSize, lineNo, 1);
		gridBagPanel.addFilledComponent(this.txtProduct, lineNo, 2, 4, 1,2);
		gridBagPanel.addFilledComponent(this.txtSizeDefinition, lineNo, 6,1,1,2);
		gridBagPanel.addFilledComponent(this.txtGrade, lineNo, 7,2,1,2);
		lineNo++;
		gridBagPanel.addComponent(this.lblReasonCode, lineNo, 1);
		gridBagPanel.addFilledComponent(this.cmbReasonCode, lineNo, 2, 4, 1, 2);
		
		lineNo++;
		gridBagPanel.addAnchoredComponent(panelAssignIDCode, lineNo, 2,10,3,GridBagConstraints.EAST);
		return lineNo;
	}

	/**
	 * Single selection keeps one current row; the form listens so that each new selection
	 * refreshes the details.
	 */
	protected void createTablePanel() {
		tablePanel = new ConfirmPickedItemsTable(this){};
		tablePanel.setPreferredSize(new Dimension(400, 160));
		tablePanel.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tablePanel.getTable().getSelectionModel().addListSelectionListener(this);
	}


	public void valueChanged(ListSelectionEvent e) {
		int selectedRow = tablePanel.getTable().getSelectedRow();

		// Deselection (row -1) is ignored, so the details keep showing the last selected row.
		if (selectedRow>-1) {
			enableItemDetails();
		}
	}
	
	protected void clearAll() {
		super.clearAll();
		txtStatus.clearField();
		txtStockRoom.clearField();
		txtOrigin.clearField();
		txtRemark.clearField();
		this.tablePanel.getTableModel().removeAllRows();
	}

	protected void setParentDataTable(JABSTablePanel parentDataTable){
		this.parentDataTable = parentDataTable;
	}
	
	/**
	 * A null object clears and disables the form. A preset list is fixed in the combo, checked
	 * (showing any status error), and the combo reloaded and pointed at it.
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		if (po==null) {
			clearAll();
			setEnabled(false);
			return;
		}
		if (po.getID() != -1L) {
			cmbPickList.setEnabled(false);
			validatePickList((PickList)po);
			refreshPickList();
			cmbPickList.refresh((PickList)po);
		}
		
		// A table with exactly one row gets that row selected, which fills the details.
		if(tablePanel.getTableModel().getDataArray()!=null && tablePanel.getTableModel().getDataArray().size()==1){
			tablePanel.getTable().setRowSelectionInterval(0, 0);
		}
		if(confirmPickNoScan == 1)panelAssignIDCode.getTxtQuantity().setEnabled(true);
	}

	/**
	 * Intentionally empty: confirmations are sent straight to the server, not written back to the
	 * object.
	 */
	protected void mapScreenToObject(PersistentObject po) {
	}


	/**
	 * Quantity is capped only when the selected line is picked with differences, or when any row
	 * in the table has stock type 2. The cap is the line's quantity to pick minus picked: e.g. 8
	 * to pick, 5 picked, entering 4 is rejected because 4 > 3. Without a selected row it always
	 * passes.
	 */
	protected boolean doValidateQuantity(int quantity) {
		boolean verify = false;
		int selectedRow = tablePanel.getTable().getSelectedRow();
		if(selectedRow>-1) {
			ConfirmPickedItems cpi = (ConfirmPickedItems)tablePanel.getTableModel().getObjectAt(tablePanel.getTable().convertViewRowToModelRow(selectedRow));
			if (cpi.getPickListLine().isPickWithDiff()) {
				verify = true;
			}
		}
		for (int i=0 ; i<tablePanel.getTableModel().getRowCount() ; i++) {
			ConfirmPickedItems cpi = (ConfirmPickedItems)tablePanel.getTableModel().getObjectAt(tablePanel.getTable().convertViewRowToModelRow(i));
			if (cpi.getPickListLine().getStockType()==2) {
				verify = true;
				break;
			}
		}
		if (verify && selectedRow>-1) {
			ConfirmPickedItems cpi = (ConfirmPickedItems)tablePanel.getTableModel().getObjectAt(tablePanel.getTable().convertViewRowToModelRow(selectedRow));
			if (quantity > cpi.getPickListLine().getQtyToPick() - cpi.getPickListLine().getQtyPicked()){
    			JOptionPane.showMessageDialog(this, res.getString("msgErr_not_allowed"),res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	protected boolean doProcessAssign() {
		// In quantity-only mode the parent's assign checks are skipped; the quantity check applies
		// in both modes.
		if (  (confirmPickNoScan != 0) || super.doProcessAssign()) {
			if(this.doValidateQuantity(panelAssignIDCode.getQuantity())){
				return true;
			}
		}
		return false;
	}

	
	public void reinitialize(){
		super.reinitialize();
	}

	/**
	 * With nothing selected in the combo the whole form is cleared. A null list otherwise leaves
	 * every field untouched. The status and route descriptions become empty when missing.
	 */
	private void refreshPickListComponents(PickList pl){
		
		if(this.cmbPickList.getSelectedItem()==null){
			clearAll();
			return;
		}
		if (pl!=null) {
			txtOrigin.clearField();
			txtStockRoom.clearField();
			txtRoute.clearField();
			pickListID = pl.getID();
			
			String statusDescription = "";
			String originDescription = "";
			if (pl.getStatus() != null) {
				if (pl.getStatus().getDescription(ABSSettings.getCurrentLanguage()) != null) {
					statusDescription = pl.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
				}
			}
			
			txtStatus.setText(statusDescription);
			originDescription = getPickListOriginStr(pl.getOrigin());
			txtOrigin.setText(originDescription);
			txtStockRoom.setText(pl.getProcessingStockroom().getCode(), pl.getProcessingStockroom().getName());
			this.populateTable();
			if(pl.getRoute()!=null){
				txtRoute.setText(String.valueOf(pl.getRoute().getRouteNumber()) , pl.getRoute().getDescription());
			} else {
				txtRoute.setText(null);
			}
		}
	}
	
	/**
	 * Reloads the rows of selectedPickList from the server and selects the first row, which
	 * through valueChanged refreshes the details. Nothing is loaded when the combo has no
	 * selection or no list has been accepted.
	 */
	public void populateTable(){
		try {
			if(this.cmbPickList.getSelectedItem()!=null && selectedPickList != null && selectedPickList.getID() != -1){
				ArrayList lst = (ArrayList)ProxyAppServer.getInstance().getStockRoomMgr().getAllConfirmPickedItems(selectedPickList.getID());
				((ConfirmPickedItemsTable)this.tablePanel).populate(lst);
				if(this.tablePanel.getTableModel().getDataArray().size()>0){
					this.tablePanel.getTable().setRowSelectionInterval(0, 0);
				}
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Rejects a list from another business unit, or one whose status has type PL and code 30, 40,
	 * 50 or 60. Each case shows its own message and returns false. These are the same status codes
	 * refreshPickList uses to filter the combo.
	 */
	public boolean validatePickList(PickList pl){
		if(pl.getBusinessUnit() != null && pl.getBusinessUnit().getID() != ABSSettings.getCurrentBusinessUnit().getID()){
			JOptionPane.showMessageDialog(this, res.getString("msgWrongBusinessUnit"),res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
			return false;
		} else if (pl.getStatus().getCode().equals("30") && pl.getStatus().getStatusType().equals("PL")){
			JOptionPane.showMessageDialog(this, res.getString("msgPickListConfirmed"),res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
			return false;
		} else if (pl.getStatus().getCode().equals("40") && pl.getStatus().getStatusType().equals("PL")){
			JOptionPane.showMessageDialog(this, res.getString("msgPickListCancelled"),res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
			return false;
		} else if (pl.getStatus().getCode().equals("50") && pl.getStatus().getStatusType().equals("PL")){
			JOptionPane.showMessageDialog(this, res.getString("msgPickListIssueInProgress"),res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
			return false;
		} else if (pl.getStatus().getCode().equals("60") && pl.getStatus().getStatusType().equals("PL")){
			JOptionPane.showMessageDialog(this, res.getString("msgPickListIssueCompleted"),res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}

	/**
	 * Maps origin 1 and 2 to their message texts; any other value shows an empty string.
	 */
	private String getPickListOriginStr(int origin){
		ABSResourceBundle res3 = ABSResourceBundle.getBundle("PickingScanForm_Res");
		switch(origin){
		
		case 1:
			return res3.getString("originWorkOrder");

		case 2:
			return res3.getString("originRSC");

		default:
			return "";
		}
	}

	/**
	 * Locks whichever list is selected in the combo for this workstation; the ID is remembered
	 * only if the call does not throw.
	 */
	private void lockPickList() throws Exception {
		long plID = ((PickList)this.cmbPickList.getSelectedItem()).getID();
		ProxyAppServer.getInstance().getStockRoomMgr().lockPickListForWorkStation(plID);
		lockedPickListID = plID;
	}

	/**
	 * Does nothing until a lock has been recorded. Failures are reported rather than thrown, so it
	 * can run inside finally blocks without hiding the original error.
	 */
	private void releasePickList() {
		if (lockedPickListID<=0) {
			return;
		}
		try {
			ProxyAppServer.getInstance().getStockRoomMgr().releasePickList(lockedPickListID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/**
	 * Returns null after reporting any load failure.
	 */
	public PersistentObject load(long oID){
		try{
			return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(oID, PickList.class);
		}catch(Exception e){
			ExceptionHandler.handle(e);
			return null;
		}
	}
	
	/**
	 * Reloads the combo for the current business unit's stock room, then selects the previously
	 * selected list again if there was one.
	 */
	protected void refreshPickList()
	{
		PickList pl = (PickList)this.cmbPickList.getSelectedItem();
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CURRENTSTOCKROOM", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
		
		// The status IDs the server returns for type PL and codes 30 to 60 are each added as a
		// status_id condition. If that lookup fails, the combo is refreshed with the stock room
		// condition alone.
		long statusID = 0L;
		try
		{
			SelectionCriteria scStatus = new SelectionCriteria();
			scStatus.addCondition("type", 1, "PL", 9);
			scStatus.addCondition("code", 2, "30", 9);
			scStatus.addCondition("code", 2, "40", 9);
			scStatus.addCondition("code", 2, "50", 9);
			scStatus.addCondition("code", 2, "60", 9);
			
			ArrayList<Long> statusNotIncluded = ProxyAppServer.getInstance().getDeliveryMgr().getAllStatusesNotIncluded(scStatus);
			for (long value : statusNotIncluded) {
				sc.addCondition("status_id", 2, Long.valueOf(value), 9);
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
			
		}

		this.cmbPickList.refresh(sc);
		if(pl!= null)
		this.cmbPickList.setSelectedItem(pl);

	}
	
	/**
	 * The assign panel shows its error look while the dialog is open. A message containing 1403
	 * after its first character is replaced by the invalid ID code text.
	 */
	private void displayError(String msg) {
		panelAssignIDCode.showErrorPanel();
		res = ABSResourceBundle.getBundle("PickList_Res");
		if (msg.indexOf("1403")>0) {
			msg = res.getString("msgInvalid_IDCode");
		}
		JOptionPane.showMessageDialog(this, msg, res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
		panelAssignIDCode.showNormalPanel();
	}
	
	public JPanel getCOMDevicesPanel() {
		return (JPanel)panelAssignIDCode.getCOMDevicesPanel();
	}
	
	/**
	 * Assign panel used by this form. It validates scanned ID codes against the selected pick list
	 * and sends each confirmation through processAssign.
	 */
	public class MyAssignIDCodesPanel extends AssignIDCodesPanel {

		ABSResourceBundle res2;

		
		public ABSRBBtnGroup getRBScanOrGenerate(){
			return rbScanOrGenerate;
		}
		
		public JABSNumberTextField getTxtQuantity(){
			return txtQuantity;
		}

		/**
		 * super(true) builds the components; the guarded initializeComponents call then does not
		 * create them a second time.
		 */
		MyAssignIDCodesPanel() {
			super(true);
			initializeComponents();
		}

		/** Makes the panel's fields once: the panel lays them out again without making new ones. */
		protected void initializeComponents() {
			if (btnAssign == null)
				super.initializeComponents();
		}
		
		protected String getGenerateTextOnRBButton() {
			if (res2 == null)
				res2 = ABSResourceBundle.getBundle("IssuePoolItem_Res");
			
			return res2.getString("lblQuantity_Text");
		}
		
		/**
		 * Always accepts; quantity limits are enforced by the outer form's doValidateQuantity.
		 */
		protected boolean validateQuantity(long quantity) {

			return true;
		}

		/**
		 * The code is accepted only if the server finds a unique item for it, for the current
		 * business unit and the combo's selected list. Any exception is shown through displayError
		 * and rejects the scan.
		 */
		protected boolean validateIDCode(ScanEvent e) {
			try {
				ProxyAppServer.getInstance().getScanMgr().getUniqueItemForPickingScan(ABSSettings.getCurrentBusinessUnit().getID(), e.getIDCode(), ((PickList)cmbPickList.getSelectedItem()).getID());
				return true;
			} catch (ScanException ex) {
				JConfirmPicking.this.displayError(ex.getMessage());
				return false;
			}
			
			catch (Exception ex) {
				JConfirmPicking.this.displayError(ex.getMessage());
				return false;
			}



		}
		/**
		 * After each assign the owning form's changed flag is reset.
		 */
		protected void actionPerformedAssign() {
			super.actionPerformedAssign();
			JConfirmPicking.this.setSomethingChanged(false);
		}
		/**
		 * After the outer checks pass, focus goes to the ID code field in scan mode when it is
		 * enabled, otherwise to quantity. The selected line is then confirmed on the server under
		 * a lock. Returns true once validation passes, even if the server call then fails and only
		 * a warning is shown.
		 */
		protected boolean processAssign() {
			
			if (JConfirmPicking.this.doProcessAssign()) {
				if (JConfirmPicking.this.confirmPickNoScan == 0 && txtIDCode.isEnabled()) {
					txtIDCode.requestFocus();
				} else {
					txtQuantity.requestFocus();
				}
				int selectedRow = JConfirmPicking.this.tablePanel.getTable().getSelectedRow();
				if(selectedRow>-1){
					ConfirmPickedItems cpi = (ConfirmPickedItems)JConfirmPicking.this.tablePanel.getTableModel().getObjectAt(JConfirmPicking.this.tablePanel.getTable().convertViewRowToModelRow(selectedRow));
					try {
						lockPickList();
						ProxyAppServer.getInstance().getStockRoomMgr().processConfirmPicking(cpi.getPickListLine().isPickWithDiff(), txtIDCode.getText(), Integer.parseInt(txtQuantity.getValue()+""), pickListID, cpi.getPickListLine().getID(), cpi.getPickListLineLocation().getID());
						refreshPickList();
						refreshPickListComponents(selectedPickList);
						enableItemDetails();
						// populateTable moved the selection to row 0, so the row index used before
						// the refresh is selected again.
						JConfirmPicking.this.tablePanel.getTable().setRowSelectionInterval(selectedRow, selectedRow);
					} catch (Exception e) {
						JOptionPane.showMessageDialog(this, e.getMessage(),JConfirmPicking.this.res.getString("msgError1"), JOptionPane.WARNING_MESSAGE);
						ExceptionHandler.handle(e);
					} finally {
						releasePickList();
					}
				}
				if (parentDataTable!=null)
					parentDataTable.actionRefreshGrid();

				return true;
			}
			return false;
		}

	    /**
	     * Also switches the complete button, so both buttons follow the panel's enabled state.
	     */
	    public void setEnabled(boolean enabled)
	    {
	        super.setEnabled(enabled);
	        btnComplete.setEnabled(enabled);
	    }
		
		/**
		 * Scan mode shows two rows: scan option with ID code, and generate option with quantity.
		 * Quantity-only mode shows just the quantity label and field on row 2. Either way, the
		 * confirm button goes on the last row, column 3.
		 */
		protected void paintComponents() {
			initializeComponents();
			int lineNo = 1;
			if(JConfirmPicking.this.confirmPickNoScan == 0) {
				addComponent(this.rbScanOrGenerate.getRBButton(1), lineNo, 1);
				addFilledComponent(txtIDCode, lineNo, 2, 3, 1, 1);
				lineNo++;
				addComponent(this.rbScanOrGenerate.getRBButton(2), lineNo, 1);
				addFilledComponent(txtQuantity, lineNo, 2, 1);
			} else {
				lineNo=2;
				addComponent( lblQuantity, lineNo, 1  );
				addFilledComponent( txtQuantity, lineNo, 2, 1);
				txtQuantity.setEnabled(true);
			}
			
			if (res2 == null)
				res2 = ABSResourceBundle.getBundle("IssuePoolItem_Res");
			btnAssign.setText(res2.getString("btnConfirm"));
			addComponent( this.btnAssign, lineNo, 3  );
		}
		
		/**
		 * Chooses the unique or non-unique quantity label from the selected row, or the plain
		 * label when no row is selected.
		 */
		public void setQtyLabel()
		{
			int selectedRow = JConfirmPicking.this.tablePanel.getTable().getSelectedRow();
			if(selectedRow>-1){
				ConfirmPickedItems cpi = (ConfirmPickedItems)JConfirmPicking.this.tablePanel.getTableModel().getObjectAt(JConfirmPicking.this.tablePanel.getTable().convertViewRowToModelRow(selectedRow));
				lblQuantity.setText(cpi.isUnique() ? res2.getString("lblQuantityUnique_Text") : res2.getString("lblQuantityNonUnique_Text") );
			}else{
				lblQuantity.setText(res2.getString("lblQuantity_Text"));
			}
		}
	}
}
