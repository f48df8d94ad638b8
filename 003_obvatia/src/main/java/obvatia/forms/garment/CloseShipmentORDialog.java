/*
 * Shows a dialog that either closes a ShipmentListOR or receives it without scanning, as chosen by
 * DLG_TYPE. The constructor sets the title and loads the list; both read res and widgets that
 * initializeMainPanel must already have created. Receive mode then hides the ship-to and print
 * rows. actionOk dispatches to closeShipment or receiveShipment, and only closing can start a
 * background print of the packs report and report success to a ShipmentListDialog owner.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ShipmentListOR;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

import javax.swing.JLabel;

@SuppressWarnings("restriction")
public class CloseShipmentORDialog extends ABSSelectionDialog {

    /**
     * CLOSE_SHIPMENT shows all rows and offers printing; RECEIVE_SHIPMENT shows only the shipment
     * number and ship-by unit.
     */
    public static enum DLG_TYPE {CLOSE_SHIPMENT, RECEIVE_SHIPMENT}

	// ---- Resources ----
	@SuppressWarnings("unused")
	private transient ABSResourceBundle			res;
	/**
	 * Checked after a close or cancel to report the outcome when the owner is a
	 * ShipmentListDialog.
	 */
	private Frame									parentFrame;
	private DLG_TYPE                                dialogType;
	// ---- Components ----
	@SuppressWarnings("unused")
	private JLabel									lblShipByBusinessUnit;
	@SuppressWarnings("unused")
	private JABSRedisplayField						txtShipByBusinessUnit;

	@SuppressWarnings("unused")
	private JLabel									lblShipmentList;
	@SuppressWarnings("unused")
	private JABSRedisplayField						txtShipmentList;

	@SuppressWarnings("unused")
	private JLabel									lblShipToBusinessUnit;
	@SuppressWarnings("unused")
	private JABSRedisplayField						txtShipToBusinessUnit;
	@SuppressWarnings("unused")
	private JABSCheckBox							cbPrintShipmentList;

	// ---- Attributes -----
	private long                                    shipmentListORId;

    public CloseShipmentORDialog() {
        this(null);
    }
	  
    public CloseShipmentORDialog(Frame parentFrame) {
        // Default closes with no list id.
        this(parentFrame, -1, DLG_TYPE.CLOSE_SHIPMENT);
    }
    
	public CloseShipmentORDialog(Frame parentFrame, long shipmentListId, DLG_TYPE dialogType) {
		super(parentFrame, false, true, "");
		this.parentFrame = parentFrame;
		shipmentListORId = shipmentListId;
		this.dialogType = dialogType;
		// The title is passed empty to super and set here because it depends on dialogType, which
		// is only assigned after the super call.
		setTitle();
		loadData();
		// These rows are never filled by loadData in receive mode, and hiding them leaves pack to
		// size the dialog without them.
		if (dialogType == DLG_TYPE.RECEIVE_SHIPMENT) {
		    lblShipToBusinessUnit.setVisible(false);
		    txtShipToBusinessUnit.setVisible(false);
		    cbPrintShipmentList.setVisible(false);
		}
		pack();
	}
	
	private void setTitle() {
	    String title = null;
	    switch(dialogType) {
	    case CLOSE_SHIPMENT:
	        title = res.getString("titleCloseShipmentListOR");
	        break;
	    case RECEIVE_SHIPMENT:
	        title = res.getString("titleReceiveShipmentListOR");
	        break;
        default:
            break;
	    }
	    setTitle(title);
	}
	
	private void loadData() {
        ShipmentListOR sl = null;
        try {
            // Any failure is reported, leaving the fields empty and the id at -1.
            sl = ProxyAppServer.getInstance().getGarmentMgr().loadShipmentListORForClose(shipmentListORId);
        }
        catch(Exception e){
            sl = null;
            ExceptionHandler.handle(e);
        }
        if (sl == null) {
            shipmentListORId = -1;
            return;
        }

        txtShipByBusinessUnit.setText(sl.getShipByBusinessUnit().getCode(), sl.getShipByBusinessUnit().getDescription());
        txtShipmentList.setText(String.valueOf(sl.getShipmentListNumber()));
        // Ship-to and printing are filled only when closing, since receive mode hides them.
        if (dialogType == DLG_TYPE.CLOSE_SHIPMENT) {
            txtShipToBusinessUnit.setText(sl.getShipToBusinessUnit().getCode(), sl.getShipToBusinessUnit().getDescription());
            cbPrintShipmentList.setSelected(true);
        }
    }

    @Override
    public boolean actionOk() {
        // Returns false after a server error in either operation.
        switch(dialogType) {
        case CLOSE_SHIPMENT:
            return closeShipment();
        case RECEIVE_SHIPMENT:
            return receiveShipment();
        // Both enum values are handled above, so this branch is never reached and only lets the
        // method end with true.
        default:
            break;
        }
        return true;
    }

    private boolean closeShipment() {
        try {
            ProxyAppServer.getInstance().getGarmentMgr().closeShipmentOR(shipmentListORId);
        }
        catch(Exception e){
            ExceptionHandler.handleWithDialog(e, e.getMessage());
            return false;
        }

        // Printing follows only a successful close and runs on a daemon thread.
        if (cbPrintShipmentList.isSelected())
            (new PrintShipmentListThread(shipmentListORId)).start();

        if (parentFrame instanceof ShipmentListDialog)
            ((ShipmentListDialog)parentFrame).setSuccessfullyClosed(true);
        
        return true;
    }

    private boolean receiveShipment() {
        try {
            // Receives without a scan; no print or owner notification follows.
            ProxyAppServer.getInstance().getGarmentMgr().receiveShipmentORWithoutScan(shipmentListORId);
        }
        catch(Exception e){
            ExceptionHandler.handleWithDialog(e, e.getMessage());
            return false;
        }

        return true;
    }

    @Override 
    public void actionCancel() {
        // The owner is told nothing was closed, in either mode.
        if (parentFrame instanceof ShipmentListDialog)
            ((ShipmentListDialog)parentFrame).setSuccessfullyClosed(false);
        super.actionCancel();
    }
    
    @Override 
    public void initializeMainPanel() throws Exception {
        // Loaded here because setTitle and loadData in the constructor read it.
        res = ABSResourceBundle.getBundle("ShipmentListStatusControl_Res");

        lblShipByBusinessUnit = new JLabel();
        lblShipByBusinessUnit.setText(res.getString("lblShipByBU"));
        txtShipByBusinessUnit = new JABSRedisplayField();
        txtShipByBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

        lblShipmentList = new JLabel();
        lblShipmentList.setText(res.getString("lblShipmentListNo"));
        txtShipmentList = new JABSRedisplayField();
        txtShipmentList.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblShipToBusinessUnit = new JLabel();
        lblShipToBusinessUnit.setText(res.getString("lblShipToBU"));
        txtShipToBusinessUnit = new JABSRedisplayField();
        txtShipToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

        cbPrintShipmentList = new JABSCheckBox();
        cbPrintShipmentList.setText(res.getString("btnPrintShipmentList"));

        mainPanel = new ABSGridBagPanel();

        // Grid rows 1 to 4 hold the shipment number, ship-by unit, ship-to unit and print
        // checkbox.
        int idx = 1;
        mainPanel.addComponent(lblShipmentList, idx, 1);
        mainPanel.addComponent(txtShipmentList, idx, 2, 1, 1);
        
        ++idx;
		mainPanel.addComponent(lblShipByBusinessUnit, idx, 1);
		mainPanel.addFilledComponent(txtShipByBusinessUnit, idx, 2, 3, 1, 2);

        ++idx;
        mainPanel.addComponent(lblShipToBusinessUnit, idx, 1);
        mainPanel.addFilledComponent(txtShipToBusinessUnit, idx, 2, 3, 1, 2);

        ++idx;
        mainPanel.addComponent(cbPrintShipmentList, idx, 1, 2, 1);
        ++idx;
   }
    
    /**
     * Carries its own copy of the id and runs as a daemon so printing does not block the dialog.
     */
    private class PrintShipmentListThread extends Thread {
        private long shipmentListORId;

        public PrintShipmentListThread(long shipmentListORId) {
            setDaemon(true);
            this.shipmentListORId = shipmentListORId;
        }

        @Override
        public void run() {
            long[] ids = new long[1];
            ids[0] = shipmentListORId;
            // Prints a single list with the packs report layout.
            ShipmentListCompletedTable.printShipmentListReport("ShipmentListStatusControl", ids, "ShipmentListORPacks.rpt");
        }
    }
}
