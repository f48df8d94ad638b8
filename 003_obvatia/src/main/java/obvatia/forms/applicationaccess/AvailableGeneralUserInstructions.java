/*
 * Lets the user pick general user instructions for a customer in an available/selected dialog
 * built on JABSAvailableOptions. The available side is loaded with every GeneralUserInstruction
 * from the application access manager. The selected side is read straight from the parent table
 * panel's data. Each picked instruction is turned into a per-customer row bound to the parent
 * Customer, and the header shows that customer's number and name. Saving switches the form to mode
 * 2 before the inherited save runs.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.GeneralUserInstruction;
import obvatia.bl.applicationaccess.GeneralUserInstructionPerCust;
import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.util.ArrayList;
import javax.swing.JOptionPane;

public class AvailableGeneralUserInstructions extends JABSAvailableOptions {

    /**
     * Loaded again in createHeaderPanel, which covers a call made before this initializer has run,
     * as would happen if the superclass constructor invoked that method.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralUserInstructions_Res");
    private javax.swing.JLabel lblCustomer;
    private obvatia.swing.JABSRedisplayField txtCustomer;

    /** Creates new form AvailableGeneralUserInstructions */
    public AvailableGeneralUserInstructions(int accessLevel,
            JABSTablePanel tablePanel) {
        super(accessLevel, tablePanel, true);
        setTitleForm(res.getString("titleSelect_General_User"));
        setTitleAvailable(res.getString("titleAvailable_General"));
        setTitleSelected(res.getString("titleSelected_General_User"));
        initialSettings();
        refreshArrowToolbar();
    }

    public ArrayList getInitialCollectionAvailable() {
        ArrayList allData = new ArrayList();
        try {
            // Passing null criteria fetches every instruction; on failure the trace is printed, the
            // user is shown the error and an empty list is returned.
            allData = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(null,
                    GeneralUserInstruction.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, ex.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
        return allData;
    }

    /**
     * Returns the parent table's data list itself with no filtering, unlike the sibling forms that
     * drop rows flagged 'D'.
     */
    public ArrayList getCollectionSelected() {
        return parentTablePanel.getTableModel().getDataArray();
    }

    /**
     * The new row reuses the instruction's ID and copies its code, all descriptions and the active
     * and inactive dates; the parent object must be a Customer or the cast fails.
     */
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        GeneralUserInstruction gui = (GeneralUserInstruction)po;
        GeneralUserInstructionPerCust guipc = new GeneralUserInstructionPerCust(gui.getID());
        guipc.setCustomer((Customer) getParentObject());
        guipc.setCode(gui.getCode());
        guipc.setAllDescriptions(gui.getAllDescriptions());
        guipc.setDateActive(gui.getDateActive());
        guipc.setDateInactive(gui.getDateInactive());
        return guipc;
    }

    public void fillHeaderPanelControls() {
        Customer customer = (Customer)getParentObject();
        // The customer number is turned into text for the first part of the redisplay field, with
        // the name as the second part.
        txtCustomer.setText(customer.getNumber()+"",customer.getName());
    }

    protected void createHeaderPanel() {
        res = ABSResourceBundle.getBundle("GeneralUserInstructions_Res");
        ABSGridBagPanel panel = new ABSGridBagPanel();
        headerPanel = new javax.swing.JPanel();
        lblCustomer = new javax.swing.JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        panel.addComponent(lblCustomer,1,1);
        panel.addComponent(txtCustomer,1,2);
        headerPanel.setLayout(new java.awt.BorderLayout());
        headerPanel.add(panel,BorderLayout.WEST);
    }


    protected boolean saveSelectedItems() {
        // Mode 2 is set first so the inherited save runs in that mode.
        setMode(2);
        return super.saveSelectedItems();
    }

}
