/*
 * Panel for preparing work orders from merchandise already checked in. Its lower split half shows
 * the checked-in quantity, the running prepared total and a table of linked work order lines for
 * the purchase order line selected above. A change of selection reloads or clears that table and
 * resets the prepared total to 0. setTotalQuantities colours that total against the checked-in
 * quantity. actionConfirm checks that the prepared total does not exceed the checked-in quantity,
 * then sends the lines marked for processing to the stock room manager. actionCancel asks what to
 * do when prepared quantities have not been confirmed yet.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.models.garment.CheckinMonitorLinkedWOLinesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * @defgroup Checkin
 * 
 *           Description: Presentation object for panel used for preparing
 *           work orders based on already checked-in merchandise
 * 
 */
public class JCheckinMonitorPrepareWO extends JCheckinMonitorAbstract {

	/** Contains the list of linked work orders. Generic table (differs depending on the involved business logic) */
	private CheckinMonitorLinkedWOLinesTable linkedWOLinesTable;
	/**
	 * These widgets are created in initialize before super.initialize(), because getSouthSplitPane
	 * runs during that call and lays them out.
	 */
	private JABSFaddingLabel titlePrepareWO;
	private JLabel lblQtyCheckedin;
	private JLabel lblQtyPrepared;
	/**
	 * Protected so the fields can be read and written outside this class; validations compares
	 * their texts.
	 */
	protected JABSRedisplayField txtQtyCheckedin;
	protected JABSRedisplayField txtQtyPrepared;

	/**
	 * Implementation of <code>mapObjectToScreen</code>
	 */	
	@Override
	protected void mapObjectToScreen(DTOCheckinMonitor dto) {
		// The base class stores the DTO and refreshes the lines table first; only then is the
		// checked-in quantity shown, and a null DTO leaves it unchanged.
		super.mapObjectToScreen(dto);		
		if (dto != null) {
			txtQtyCheckedin.setText(String.valueOf(dto.getQuantityInCheckIn()));
		}

	}
	
	@Override
	protected void mapScreenToObject(DTOCheckinMonitor dto) {
	}
	
	/**
	 * Initialization of this class so the widgets are get ready for displaying
	 */
	 
	@Override
    protected void initialize()	{
    	if (res == null) {
    		res = ABSResourceBundle.getBundle("CheckinMonitor_Res");	
    	}
		
		// Built before super.initialize() because getSouthSplitPane places it in the lower half of
		// the split.
		linkedWOLinesTable = new CheckinMonitorLinkedWOLinesTable(getParentFrame());
		linkedWOLinesTable.setParentPresentationObject(this);
    	linkedWOLinesTable.getTable().updateSortCriterias(1, false);
		
        titlePrepareWO = new JABSFaddingLabel();
        titlePrepareWO.setText(res.getString("titlePrepareWO"));
        
        lblQtyCheckedin = new JLabel(res.getString("lblQtyCheckedin"));
        lblQtyCheckedin.setName("lblQtyCheckedin");
        txtQtyCheckedin = new JABSRedisplayField();
        txtQtyCheckedin.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        txtQtyCheckedin.setHorizontalAlignment(SwingConstants.RIGHT);
        txtQtyCheckedin.setName("txtQtyCheckedin");
        lblQtyCheckedin.setLabelFor(txtQtyCheckedin);
        
        lblQtyPrepared = new JLabel(res.getString("lblQtyPrepared"));
        lblQtyPrepared.setName("lblQtyPrepared");
        txtQtyPrepared = new JABSRedisplayField();
        txtQtyPrepared.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        txtQtyPrepared.setHorizontalAlignment(SwingConstants.RIGHT);
        txtQtyPrepared.setName("txtQtyPrepared");
        lblQtyPrepared.setLabelFor(txtQtyPrepared);
        
        // Builds the shared widgets and the split pane; productDetailsTable exists only after this
        // call, so the listener is attached afterwards.
        super.initialize();

        /** Adding the necessary listeners for the tables found on this panel */       
		productDetailsTable.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			// Fires on every change of the selection model, including changes caused by a table
			// refresh.
			public void valueChanged(ListSelectionEvent arg0) {
				actionSelectionChanged(); 
			}
		});
	}
	
	@Override
	protected JPanel getSouthSplitPane(){
		JPanel pane = new JPanel(new BorderLayout());

		ABSGridBagPanel northPane = new ABSGridBagPanel();
		int index = 1;
    	
		// Title spans five columns on the first line; the second line pairs each quantity label
		// with its field, and the prepared field spans the last two columns.
		northPane.addFilledComponent(titlePrepareWO, index++, 1, 5, 1, GridBagConstraints.HORIZONTAL);
		northPane.addComponent(lblQtyCheckedin, index, 1, 1, 1);
    	northPane.addComponent(txtQtyCheckedin, index, 2, 1, 1);
		northPane.addComponent(lblQtyPrepared, index, 3, 1, 1);
    	northPane.addComponent(txtQtyPrepared, index, 4, 2, 1);
    	pane.add(northPane, BorderLayout.NORTH);
    	pane.add(linkedWOLinesTable , BorderLayout.CENTER);
		return pane;
	}	

	/**
	 * Do validations and call the corresponding AppServer method for preparing the work orders
	 */
	@Override
	public boolean actionConfirm() {
		// A failed check leaves everything as it is and reports false, so actionCancel keeps the
		// dialog open.
		if (validations() == false) {
			return false;
		}
		
		StockRoom stockroom = null;
		StockRoomLocation checkinLocationForStockRoom = null;


		// Processing happens only under a CheckinMonitorDialog parent; any other parent makes
		// confirmation fail.
		if (getParentDataEntryForm() instanceof CheckinMonitorTable.CheckinMonitorDialog){
		
			stockroom = ((CheckinMonitorTable.CheckinMonitorDialog)getParentDataEntryForm()).getStockroom();
			checkinLocationForStockRoom = ((CheckinMonitorTable.CheckinMonitorDialog)getParentDataEntryForm()).getStockroomLocation();

			List<DTOCheckinMonitorLinkedWOLines> linesForProcessing = ((CheckinMonitorLinkedWOLinesTableModel) linkedWOLinesTable.getTableModel()).getLinesForProcessing();
			
			// Nothing marked for processing counts as success, and no server call is made.
			if (linesForProcessing.isEmpty())
		    	return true;
			
            try {
        		// Also sends the selected purchase order line and the stock reservation of the
        		// current DTO, so the line selected at confirmation time must be the one being
        		// prepared.
        		ProxyAppServer.getInstance()
    			.getStockRoomMgr()
    			.prepareWOsBasedOnCheckedInQuantities(stockroom, checkinLocationForStockRoom, 
    					getSelectedPurchaseOrderLineID(), getObject().getStockReservationPerGradeID(),
    					getObject().getTypeOfMerchandise(), linesForProcessing);
        		return true;
            } catch (Exception e1) {
            	// Any server error is shown with the resource message, and false is returned so
            	// the caller does not close.
            	ExceptionHandler.handleWithDialog(e1,res.getString("msgErrorWhileProcessing"));
            	return false;
            }
		}			
		return false;
	}
	
	/**
	 * Basic method for making local validations of data entry
	 */
	private boolean validations(){		
		// Both texts are parsed with 0 as the fallback. With 10 checked in, a prepared total of 12
		// is rejected and a total of 10 passes.
		if (ABSUtil.toInt(txtQtyCheckedin.getText(),0) < ABSUtil.toInt(txtQtyPrepared.getText(),0)){
			JOptionPane.showMessageDialog(this, res.getString("msgNotEnoughQuantityToPrepare"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * This method is called when user selects another line in purchase order details table
	 */
	protected void actionSelectionChanged(){

		long selectedPurchaseOrderLineID = getSelectedPurchaseOrderLineID();


		// A positive ID loads the work order lines for that line at the current location;
		// otherwise the table is cleared and given no DTO.
		if (selectedPurchaseOrderLineID > 0){
			linkedWOLinesTable.setPurchaseOrderInformation(selectedPurchaseOrderLineID, 	   
															currentStockroomLocationID, dtoCheckinMonitor);
			linkedWOLinesTable.actionRefresh();
		}else{
			linkedWOLinesTable.setPurchaseOrderInformation(selectedPurchaseOrderLineID, 	   
					currentStockroomLocationID, null);
			linkedWOLinesTable.clearTable();
		}
		// Each change of selection starts the prepared total again from 0, whatever the new table
		// holds.
		setTotalQuantities(0);
	}

	/**
	 * Needs dtoCheckinMonitor to be non-null. With 20 checked in, a total of 15 turns yellow, 20
	 * turns green and 25 turns red.
	 */
	protected void setTotalQuantities(int totalQtyPrepared){
		txtQtyPrepared.setText(String.valueOf(totalQtyPrepared));

		if (totalQtyPrepared < dtoCheckinMonitor.getQuantityInCheckIn()){
			txtQtyPrepared.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
		}else if (totalQtyPrepared == dtoCheckinMonitor.getQuantityInCheckIn()){
			txtQtyPrepared.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
		}else{
			txtQtyPrepared.setBackground(ABSStyleProperties.NEW_RED_COLOR);
		}
	}
	
	
	/**
	 * Presentation object close action. If there are unconfirmed prepared
	 * quantities, asks whether to confirm them, discard them or return to editing
	 */	
	@Override
	public void actionCancel() {	
		// With no unconfirmed quantities in the linked lines table the dialog closes at once, with
		// no question asked.
		if (linkedWOLinesTable.isTableValueChanged()){	
			int nRet =  showMessageDialog(res.getString("msgUnconfirmedQuantities"), res.getString("btnConfirmPrep"), 
										  res.getString("btnCancelPrep"), res.getString("btnReturnToPrep"));
			
			// 0 confirms and closes once the confirmation succeeds. 1 reloads the lines for the current selection, discarding the
			// entered quantities, and closes. Any other value keeps editing.
			if (nRet == 0) {	
			 	// If validation or the server call fails, the dialog stays open with the entered
			 	// quantities kept.
			 	if (actionConfirm()) {
					getParentDataEntryForm().setVisible(false);	
			 	}
			}else if (nRet == 1){
				actionSelectionChanged();
				getParentDataEntryForm().setVisible(false);							
			}
		}else {	
			getParentDataEntryForm().setVisible(false);
		}
	}
}
