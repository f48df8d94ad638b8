/*
 * Shows a dialog that closes a shipment list on the app server or resends its customs file,
 * optionally printing the list and emailing the customs file to addresses the user enters. The
 * constructor stores the mode and id, then loadData fetches the list and fills the read-only
 * fields and checkboxes, which initializeMainPanel must already have created.
 * actionSendCustomsFile keeps the email field in step with the customs checkbox, both on load and
 * on each click. On OK the addresses are validated first, then the shipment is closed, and
 * printing and the customs email run on daemon threads so the dialog returns without waiting.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ShipmentList;
import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.ValidateEmailException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.GenericEmailAddressPanel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

@SuppressWarnings("restriction")
public class CloseShipmentDialog extends ABSSelectionDialog {

    /**
     * CLOSE_SHIPMENT closes the list and offers printing and an optional customs file;
     * RESEND_CUSTOMS_FILE hides both checkboxes and always sends the file.
     */
    public enum DLG_TYPE {CLOSE_SHIPMENT, RESEND_CUSTOMS_FILE}

 // ---- Resources ----
    @SuppressWarnings("unused")
    private transient ABSResourceBundle     res;
    /**
     * Checked in actionOk and actionCancel so the outcome can be reported back when the owner is a
     * ShipmentListDialog.
     */
    private Frame							parentFrame;
    // ---- Component ----
    @SuppressWarnings("unused")
    private JLabel							lblStockroom;
    @SuppressWarnings("unused")
    private JABSRedisplayField				txtStockroom;
    @SuppressWarnings("unused")
    private JLabel							lblShipmentList;
    @SuppressWarnings("unused")
    private JABSRedisplayField				txtShipmentList;
    @SuppressWarnings("unused")
    private JLabel							lblShipToBusinessUnit;
    @SuppressWarnings("unused")
    private JABSRedisplayField				txtShipToBusinessUnit;
    @SuppressWarnings("unused")
    private JABSCheckBox					cbPrintShipmentList;
    @SuppressWarnings("unused")
    private JABSCheckBox                    cbSendCustomsFile;
    @SuppressWarnings("unused")
    private JLabel                          lblEmailAddress;
    private DLG_TYPE                        dlgType;
    /**
     * Set to -1 by loadData when the list cannot be loaded; actionOk passes whatever value it
     * holds to the server.
     */
    private long                            shipmentListId;
    /**
     * Email of the customs employee of the first stockroom serving the ship-to unit, or empty;
     * written back into the email field each time the customs checkbox is ticked.
     */
    private String                          defaultEmailAddress;
    /**
     * Assigned by the SendCustomsFileThread constructor and read by its run method, so each send
     * replaces the previous reference.
     */
    private JGenerationProgress				progressDlg;
    @SuppressWarnings("unused")
    private transient GenericEmailAddressPanel emailAddressPanel;
    
    public CloseShipmentDialog() {
        this(null);
    }

    public CloseShipmentDialog(Frame parentFrame) {
        // Default mode with no list id (-1) and an empty title.
        this(parentFrame, DLG_TYPE.CLOSE_SHIPMENT, "", -1);
    }
    
	public CloseShipmentDialog(Frame parentFrame, DLG_TYPE dlgType, String title, long shipmentListId) {
		super(parentFrame, false, true, title);
		this.dlgType = dlgType;
		this.parentFrame = parentFrame;
		this.shipmentListId = shipmentListId;
		// Data is loaded before pack so the dialog is sized to the filled-in texts.
		loadData();
		pack();
	}
	
	private void loadData() {
        ShipmentList sl = null;
        try {
            // Any failure, remote or otherwise, is reported and then treated like a missing list.
            sl = ProxyAppServer.getInstance().getGarmentMgr().loadShipmentListForClose(shipmentListId);
        }
        catch(Exception e){
            sl = null;
            ExceptionHandler.handle(e);
        }
        if (sl == null) {
            // On failure the fields stay empty and actionSendCustomsFile is not run, so the email
            // field keeps its initial state.
            shipmentListId = -1;
            return;
        }

        if (sl.getSupplyingStockroom() != null) {
            txtStockroom.setText(sl.getSupplyingStockroom().getCode(), sl.getSupplyingStockroom().getName());
        }
        else {
            txtStockroom.clearField();
        }
        txtShipmentList.setText("" + sl.getShipmentListNumber());
        txtShipToBusinessUnit.setText(sl.getShipToBusinessUnit().getCode(), sl.getShipToBusinessUnit().getDescription());

        // Printing is preselected when closing; in resend mode the checkbox is unticked and
        // hidden, so actionOk never starts a print.
        if (dlgType == DLG_TYPE.CLOSE_SHIPMENT)
            cbPrintShipmentList.setSelected(true);
        else {
            cbPrintShipmentList.setSelected(false);
            cbPrintShipmentList.setVisible(false);
        }
        
        defaultEmailAddress = "";
        //Get any stockroom for the Business Unit:
        StockRoomServicingBU sr = null;
        // Only the first stockroom is consulted; for example, with two stockrooms where only the
        // second has customs declaration, sending is disabled in close mode.
        if (sl.getShipToBusinessUnit().getAllStockrooms() != null && sl.getShipToBusinessUnit().getAllStockrooms().size() > 0)
            sr = (StockRoomServicingBU)sl.getShipToBusinessUnit().getAllStockrooms().get(0);
        // When closing, sending is offered only if that stockroom is flagged for customs
        // declaration; otherwise the checkbox is unticked and disabled, which also blanks the
        // email field when it is synced below.
        if (dlgType == DLG_TYPE.CLOSE_SHIPMENT) {
            //If stockroom is specified for customs declaration then allow sending the customs file:
            if (sr != null && sr.isCustomsDeclaration()) {
                cbSendCustomsFile.setEnabled(true);
                cbSendCustomsFile.setSelected(true);
                if (sr.getCustomsEmployee() != null)
                    defaultEmailAddress = sr.getCustomsEmployee().getEmail();
            }
            else {
                cbSendCustomsFile.setSelected(false);
                cbSendCustomsFile.setEnabled(false);
            }
        }
        else {
            // Resend mode always sends, so the checkbox is forced on and hidden, and the address
            // is prefilled whether or not the stockroom is flagged.
            if (sr != null && sr.getCustomsEmployee() != null)
                defaultEmailAddress = sr.getCustomsEmployee().getEmail();
            cbSendCustomsFile.setSelected(true);
            cbSendCustomsFile.setVisible(false);
        }
        // The customs employee's email may be null, so it is normalised to an empty string before
        // it reaches the email panel.
        if (defaultEmailAddress == null)
            defaultEmailAddress = "";
        // Syncs the email field with the checkbox state chosen above.
        actionSendCustomsFile();
    }

    @Override
    public boolean actionOk() {
        boolean sendCustomsFile = false;
        // Addresses are checked before anything is sent to the server, so a bad address stops the
        // dialog without closing the shipment.
        if (dlgType == DLG_TYPE.RESEND_CUSTOMS_FILE || (dlgType == DLG_TYPE.CLOSE_SHIPMENT && cbSendCustomsFile.isSelected())) {
            // Returning false here leaves the shipment untouched.
            if (!emailAddressPanel.isEmailAddressFilled(this))
                return false;
            try {
                // Validates the possibly multi-address string; the exception carries the offending
                // address, which is shown in the error message.
                ABSUtil.validateMultipleEmailAddresses(emailAddressPanel.getEmailAddress());
                sendCustomsFile = true;
            }
            catch(ValidateEmailException ex){
                String invalidEmail=ex.getInvalidEmailAddress();
                String msg = res.getString("msgInvalidEmailAddress")+"\n"+res.getString("lblEmailAddress_Text")+": "+invalidEmail+"";
                JOptionPane.showMessageDialog(this, msg, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        if (dlgType == DLG_TYPE.CLOSE_SHIPMENT) {
            try {
                // Server-side close; on failure the error is shown and nothing is printed,
                // reported to the owner or sent.
                ProxyAppServer.getInstance().getGarmentMgr().closeShipment(shipmentListId);
            }
            catch(Exception e){
                ExceptionHandler.handleWithDialog(e, e.getMessage());
                return false;
            }

            // Printing runs on a daemon thread, so it does not block the dialog or keep the JVM
            // alive.
            if (cbPrintShipmentList.isSelected())
                (new PrintShipmentListThread(shipmentListId)).start();
            
            if (parentFrame instanceof ShipmentListDialog)
                ((ShipmentListDialog)parentFrame).setSuccessfullyClosed(true);
        }

        // Only true when validation above passed; in close mode this point is reached only after a
        // successful close.
        if (sendCustomsFile) {
            try {
                (new SendCustomsFileThread(dlgType, shipmentListId, emailAddressPanel.getEmailAddress())).start();
            }
            catch (RemoteException e) {
                // The thread constructor declares RemoteException; if it is thrown the thread is
                // never started and OK still succeeds.
                ExceptionHandler.handle(e);
            }
        }
        return true;
    }

    @Override 
    public void actionCancel() {
        // Tells the owning list dialog that nothing was closed.
        if (parentFrame instanceof ShipmentListDialog)
            ((ShipmentListDialog)parentFrame).setSuccessfullyClosed(false);
        super.actionCancel();
    }
    
    @Override 
    public void initializeMainPanel() throws Exception {
        // Loaded here because loadData, actionOk and the send thread all read res.
        res = ABSResourceBundle.getBundle("ShipmentListStatusControl_Res");

        lblStockroom = new JLabel();
        lblStockroom.setText(res.getString("lblStockroom"));
        txtStockroom = new JABSRedisplayField();
        txtStockroom.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        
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

        cbSendCustomsFile = new JABSCheckBox();
        cbSendCustomsFile.setText(res.getString("cbSendCustomsFile_Text"));
        // Each user toggle refills or clears the email field.
        cbSendCustomsFile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionSendCustomsFile();
            }
        });
        
        lblEmailAddress = new JLabel();
        lblEmailAddress.setText(res.getString("lblEmailAddress_Text"));
        emailAddressPanel = new GenericEmailAddressPanel();
        emailAddressPanel.getTxtEmailAddress().setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblEmailAddress.setLabelFor(emailAddressPanel.getTxtEmailAddress());
 
        mainPanel = new ABSGridBagPanel();

        // idx is the grid row; each block moves down one row, from the stockroom at row 1 to the
        // email address at row 6.
        int idx = 1;
		mainPanel.addComponent(lblStockroom, idx, 1);
		mainPanel.addFilledComponent(txtStockroom, idx, 2, 3, 1, 2);

		++idx;
        mainPanel.addComponent(lblShipmentList, idx, 1);
        mainPanel.addComponent(txtShipmentList, idx, 2, 1, 1);
        
        ++idx;
        mainPanel.addComponent(lblShipToBusinessUnit, idx, 1);
        mainPanel.addFilledComponent(txtShipToBusinessUnit, idx, 2, 3, 1, 2);

        ++idx;
        mainPanel.addComponent(cbPrintShipmentList, idx, 1, 2, 1);
        
        ++idx;
        mainPanel.addComponent(cbSendCustomsFile, idx, 1, 2, 1);
        
        ++idx;
        mainPanel.addComponent(lblEmailAddress, idx, 1);
        // The email panel places its own components in this row, starting at column 2.
        emailAddressPanel.setComponentsOnPanel(mainPanel, idx, 2);
        ++idx;
   }
    
	/**
	 * Ticked: enables the field and resets it to defaultEmailAddress, discarding any typed text.
	 * Unticked: clears and disables it.
	 */
	private void actionSendCustomsFile() {
	    if (cbSendCustomsFile.isSelected()) {
	        emailAddressPanel.getTxtEmailAddress().setEnabled(true);
	        if (defaultEmailAddress == null)
	            defaultEmailAddress = "";
	        emailAddressPanel.setEmailAddress(defaultEmailAddress);
	        emailAddressPanel.enableBtnOpenEmailClient();
	    }
	    else {
            emailAddressPanel.getTxtEmailAddress().clearField();
            emailAddressPanel.getTxtEmailAddress().setEnabled(false);
	    }
	}
	
    /**
     * Holds its own copy of the id so the report prints the list that was closed.
     */
    private class PrintShipmentListThread extends Thread {
        private long shipmentListId;

        public PrintShipmentListThread(long shipmentListId) {
            setDaemon(true);
            this.shipmentListId = shipmentListId;
        }

        @Override
        public void run() {
            long[] ids = new long[1];
            ids[0] = shipmentListId;
            // Passes a one-element id array; the report name selects the layout used for standard
            // shipment lists.
            ShipmentListCompletedTable.printShipmentListReport("ShipmentListStatusControl", ids, "ShipmentList.rpt");
        }
    }
    
    //Send the customs file to the email address 
    private class SendCustomsFileThread extends Thread {
        private DLG_TYPE dlgType;
        private long shipmentListId;
        private String emailAddresses;
        private boolean reuseIfAlreadyCreated;

        public SendCustomsFileThread(DLG_TYPE dlgType, long shipmentListId, String emailAddresses) throws RemoteException {
            setDaemon(true);
            this.dlgType = dlgType;
            this.shipmentListId = shipmentListId;
            this.emailAddresses = emailAddresses;
            // Resend mode asks the server to reuse an already generated file rather than build a
            // new one.
            reuseIfAlreadyCreated = (dlgType == DLG_TYPE.RESEND_CUSTOMS_FILE);
            String title = (this.dlgType == DLG_TYPE.CLOSE_SHIPMENT ? res.getString("titleSendCustomsFile") : res.getString("titleResendCustomsFile"));
            // Built on the calling thread, so the progress window is visible before run starts.
            progressDlg = new JGenerationProgress(title, false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.setCreateFinishedThread(true);
            // The callback is keyed by this thread's hash code, and CallbackThread feeds it into
            // the progress dialog while the server works.
            CallbackObject callbackObj = new CallbackObject(hashCode() + "");
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        @Override
        public void run() {
            try {
                // Progress reaches the window through the callback object stored on the progress
                // dialog.
                ProxyAppServer.getInstance().getGarmentMgr().sendCustomsFile(progressDlg.getCallbackObject(), reuseIfAlreadyCreated, shipmentListId, emailAddresses);
            }
            catch(ProcessCancelledException e) {}
            catch(Exception ex) {
                // A user cancel ends silently; any other error closes the progress window and
                // shows an error dialog.
                if (progressDlg != null)
                    progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, ex.getMessage());
            }
        }
    }
}
