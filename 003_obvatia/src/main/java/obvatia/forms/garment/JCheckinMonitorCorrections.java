package obvatia.forms.garment;

import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.dto.garment.DTOCheckinMonitorCorrections;
import obvatia.models.garment.CheckinMonitorHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * @defgroup Checkin
 * 
 *           Description: Presentation object for panel used for correcting
 *           quantities of already checked-in merchandise
 * 
 */
public class JCheckinMonitorCorrections extends JCheckinMonitorAbstract {

	/**
	 * Contain list for corrections. generic table
	 */
	private CheckinMonitorHistoryTable historyTable;
    private JLabel lblReasonCode;
    private ReasonCodeComboBox cmbReasonCode;
    

	/**
	 * Initialization of this class so the widgets are get ready for displaying
	 */
	@Override
	protected void initialize() {
		// Needed here because the reason-code label is created before super.initialize() runs.
		if (res == null) {
    		res = ABSResourceBundle.getBundle("CheckinMonitor_Res");	
    	}
		/**
		 * Initializing the panel used for correction and the panel itself
		 */
		historyTable = new CheckinMonitorHistoryTable(getParentFrame());
        lblReasonCode = new JLabel(res.getString("lblReasonCode"));
        lblReasonCode.setName("lblReasonCode");
        cmbReasonCode = ReasonCodeComboBox.createComboBox(false, "CheckInItemsFromPO");
        cmbReasonCode.setName("cmbReasonCode");
        cmbReasonCode.refreshForNotInventoryTriggerAndNotInvoiceAdjustment("CorrectItemsCheckedInFromPO");  	        
        cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);		    

		super.initialize();

		/**
		 * Add the necessary listeners for the tables found on this panel
		 */
		productDetailsTable.getTable().getSelectionModel()
				.addListSelectionListener(new ListSelectionListener(){
					public void valueChanged(ListSelectionEvent e) {
						actionSelectionChanged();
					}					
				});
		
		historyTable.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent arg0) {
				actionHistorySelectionChanged();
			}
		});		
	}
	
	protected void actionHistorySelectionChanged() {
		// Marks the form as changed whenever any history row holds an entered correction.
		setSomethingChanged(isTableValueChanged());		
	}

    /**
     * A row counts as edited when column 5 is non-null; the first such row returns true.
     */
    public boolean isTableValueChanged() {
        for(int i = 0; i < historyTable.getTableModel().getRowCount(); i++) {
            Object val = historyTable.getTableModel().getValueAt(i, 5);
            if (val != null) {
                return true;
            }
        }
        return false;
    }	


	/**
	 * Create the support panel to be displayed below the splitters. It contains
	 * the list of corrections
	 */	
    @Override
	protected JPanel getSouthSplitPane(){
		JPanel pane = new JPanel(new BorderLayout());
		pane.add(historyTable, BorderLayout.CENTER);
		return pane;
	}    
   

    /**
	 * Create the support panel to be displayed at the bottom of this screen. It
	 * basically contains only a widget for Reason Code
	 */      
   
	@Override
	protected JPanel getSouthPane(){
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();   

        gridBagPanel.addAnchoredComponent(lblReasonCode, 1, 1, GridBagConstraints.NORTHEAST);
        gridBagPanel.addComponent(cmbReasonCode, 1, 2);
    	
        return gridBagPanel;
	}    

	/**
	 * Do validations and call the corresponding AppServer method for performing
	 * the corrections
	 */
	@Override
	public boolean actionConfirm() {
		// A reason code is required, and the cast in the server call relies on this check for
		// non-null.
		if (validations() == false) {
			return false;
		}

		StockRoom stockroom = null;
		StockRoomLocation checkinLocationForStockRoom = null;

		if (getParentDataEntryForm() instanceof CheckinMonitorTable.CheckinMonitorDialog) {
			stockroom = ((CheckinMonitorTable.CheckinMonitorDialog) getParentDataEntryForm()).getStockroom();
			checkinLocationForStockRoom = ((CheckinMonitorTable.CheckinMonitorDialog) getParentDataEntryForm()).getStockroomLocation();

			List<DTOCheckinMonitorCorrections> linesForProcessing = ((CheckinMonitorHistoryTableModel) historyTable.getTableModel()).getLinesForProcessing();
			// Nothing was corrected, so confirming succeeds without a server call.
			if (linesForProcessing.isEmpty()) {
				return true;
			}

			try {
				ProxyAppServer
					.getInstance()
					.getStockRoomMgr()
					.correctCheckedInQuantities(stockroom,
							checkinLocationForStockRoom,
							getObject().getTypeOfMerchandise(),
							((ReasonCode)cmbReasonCode.getSelectedItem()).getID(), linesForProcessing);
				return true;
			} catch (Exception e) {
				ExceptionHandler.handleWithDialog(e,res.getString("msgErrorWhileProcessing"));
				return false;
			}
		} else {
			// Without a CheckinMonitorDialog parent there is no stockroom to correct against.
			return false;
		}
	}
	
		private boolean validations(){
			if (cmbReasonCode.getSelectedItem() == null){
				JOptionPane.showMessageDialog(this, res.getString("msgReasonCodeMustBeFilled"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
		
		/**
		 * Specific method which is used to refresh the table with history of corrections
		 */
		protected void actionSelectionChanged(){
			long selectedPurchaseOrderLineID = getSelectedPurchaseOrderLineID();
			// With no valid selection (-1) the history table is left as it is rather than cleared.
			if (selectedPurchaseOrderLineID > 0){
				historyTable.setPurchaseOrderInformation(selectedPurchaseOrderLineID, 	   
															currentStockroomLocationID, dtoCheckinMonitor);
				historyTable.actionRefresh();
			}
		}


		/**
		 * Presentation object close action. If there are unconfirmed corrections,
		 * asks whether to confirm them, discard them or return to editing
		 */
	@Override
	public void actionCancel() {   
        if (historyTable.isTableValueChanged()){
            int nRet =  showMessageDialog(res.getString("msgUnconfirmedCorrectionQuantities"), res.getString("btnConfirmCorrections"), 
                    									res.getString("btnCancelCorrections"), res.getString("btnReturnToCorrections"));

            // 0 confirms and closes when confirming succeeds. 1 reloads the history for the current line, dropping the
            // entered corrections, and closes. Any other value leaves the dialog open.
            if (nRet == 0) {    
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
	
    /**
     * Overwrite to parent class behavior
     */
    @Override
    protected void mapObjectToScreen(DTOCheckinMonitor dto) {
    	/** Very Important if we came from another clic on the table. */
    	historyTable.clearTable();
    	// The history is cleared first so rows from the previously shown item do not remain when
    	// no line or location is selected for the new one.
    	super.mapObjectToScreen(dto);
    }
}
