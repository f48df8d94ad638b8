/*
 * Copies product FM data from another client onto the current client, then refreshes the table the
 * dialog was opened from. The constructor fills the current client field and the source combo.
 * actionOk checks that a source is chosen and asks the server to copy. A server error keeps the
 * dialog open.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.Client;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class CopyClientProductFMFilter extends ABSSelectionDialog {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

    private JLabel lblClient; 
    private JABSRedisplayField txtCurrentClient;
    
    private JLabel lblCopyFromClient; 
    private ClientComboBox cmbCopyFromClient;
    
    private Client currentClient;
    private long customerID;
    private JABSTablePanel parentTable;
    
    public CopyClientProductFMFilter(JABSTablePanel parentTable, Client currentClient,long customerID) {
        super(parentTable.getParentFrame(), false, false, "");
        this.currentClient = currentClient;
        this.customerID = customerID;
        this.parentTable = parentTable;
        initializeFields();
        setTitle(res.getString("lblCopyClientProductFMFilter"));
        setVisible(true);
        this.pack();
    }

    public void initializeMainPanel() throws Exception {
        // Assigned again because, if the superclass constructor calls this method, the field
        // initializer has not run yet and res would be null.
        res = ABSResourceBundle.getBundle("Client_Res");

        mainPanel = new ABSGridBagPanel();

        lblClient = new JLabel(res.getString("lblClient_Text"));
        txtCurrentClient = new JABSRedisplayField();
        txtCurrentClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblClient.setLabelFor(txtCurrentClient);

        cmbCopyFromClient = ClientComboBox.createComboBox();
        cmbCopyFromClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbCopyFromClient.setNotNull(true);
        
        lblCopyFromClient = new JLabel(res.getString("lblCopyFromClient"));
        lblCopyFromClient.setLabelFor(cmbCopyFromClient);

        // The inherited OK button is relabelled as the copy action.
        btnOk.setText(res.getString("btnCopy"));
        
        mainPanel.addComponent(lblClient,                1, 1);
        mainPanel.addComponent(txtCurrentClient, 1, 2);
        
        mainPanel.addComponent(lblCopyFromClient,                2, 1);
        mainPanel.addComponent(cmbCopyFromClient, 2, 2);
    }

    /**
     * Needs the widgets built in initializeMainPanel. The combo is loaded from the customer ID and
     * the current client's ID.
     */
    private void initializeFields() {
        txtCurrentClient.setText(String.valueOf(currentClient.getClientNumber()),currentClient.getName());
        cmbCopyFromClient.refreshForClientWithProductFM(customerID,currentClient.getID());
    }

    /**
     * Returns false, keeping the dialog open, when no source client is selected or the server
     * throws ServerArchipelException. The grid is refreshed only after a successful copy.
     */
    public boolean actionOk() {
        if(validateFields()){
            try {
                ProxyAppServer.getInstance().getPWBMgr().copyProductsFMFromClient(
                        ((Client)cmbCopyFromClient.getSelectedItem()).getID(), 
                        this.currentClient.getID());
                parentTable.actionRefreshGrid();
            } catch (ServerArchipelException e) {
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                JOptionPane.showMessageDialog(this, e.getMessage(), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    
    private boolean validateFields(){
        if  (cmbCopyFromClient.getSelectedItem() == null){
            JOptionPane.showMessageDialog(this, res.getString("msgErrorFillCopyFrom"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
    
  

}
