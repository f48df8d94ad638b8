/*
 * Panel listing the garment dispensers of the customer behind its parent CustomerGarmentDispenser.
 * An extra toolbar button links that customer's not-yet-connected wearers to the selected
 * dispenser. populate() clears the rows, filters by the parent's customer ID and loads through
 * populate(sc). Both methods then set the button from the row count, the modify button and a
 * server check. The button is created in getButtonsToolBarSpecial, so refreshToolbar and both
 * populate methods need that to have run first.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.models.garment.CustomerGarmentDispenserTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class CustomerGarmentDispenserTable extends JABSTablePanel {

    /**
     * Loaded at construction and loaded again in getButtonsToolBarSpecial.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDispenser_Res");
    JABSButton        btnConnectWearers;

    public CustomerGarmentDispenserTable(JABSPresentationObject parentPresentationObject) {
        super(false, 111);
        setParentPresentationObject(parentPresentationObject);
        setTitle(res.getString("titleGarment_Dispensers"));
    }

    protected void actionConnectWearers() {
    	// Column 0 of the selected model row holds the dispenser ID; the view row is mapped to the
    	// model row first, so sorting does not change the target.
    	long garmentDispenserID = ((Long)((ArrayList)tableModel.getObjectAt(table.convertViewRowToModelRow(table.
                                                                             getSelectedRow()))).get(0)).longValue(); 
        CustomerGarmentDispenser cgd = (CustomerGarmentDispenser)getParentObject();
        try {
            // Passes the parent record's ID, not the customer ID, with the dispenser ID; on
            // success the button is disabled, and on failure an error dialog is shown.
            ProxyAppServer.getInstance().getGarmentMgr().connectNotConnectedWearers(cgd.
                getID(), garmentDispenserID);
            btnConnectWearers.setEnabled(false);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgFailedConnect"));
        }
    }

    protected ArrayList getButtonsToolBarSpecial() {
        // Reloads res so the labels below do not depend on the field initializer having already
        // run.
        res = ABSResourceBundle.getBundle("GarmentDispenser_Res");
        ArrayList listToolBar = new ArrayList();
        btnConnectWearers = new JABSButton(true);
        btnConnectWearers.setIcon(ABSIconProvider.getInstance().getImageIcon(
            "/obvatia/icons/AddMan.gif"));
        btnConnectWearers.setText(res.getString("btnConnectWearers_Text"));
        btnConnectWearers.setToolTipText(res.getString("btnConnectWearers_ToolTipText"));
        btnConnectWearers.setFocusPainted(false);
        btnConnectWearers.setTABTraverseable(false);
        btnConnectWearers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionConnectWearers();
                // Disables the button after every click, even when the connect call failed.
                btnConnectWearers.setEnabled(false);
            }
        });
        listToolBar.add(btnConnectWearers);
        return listToolBar;
    }

    public void populate(SelectionCriteria sc) {
        super.populate(sc);
        CustomerGarmentDispenser cgd = (CustomerGarmentDispenser)getParentObject();
        // With no parent or no customer, the button keeps its previous state.
        if (cgd != null && cgd.getCustomer() != null) {
        	if (getTableModel().getRowCount() > 0) {
        		boolean hasNotConnectedWearers = false;
        		try {
        			// A failed check leaves the flag false, so the button is disabled; with rows
        			// present, modify enabled and a server error, the result is disabled.
        			hasNotConnectedWearers = ProxyAppServer.getInstance().getGarmentMgr().hasCustomerNotConnectedWearers(cgd.getID());
        		} catch (Exception e) {}
        		btnConnectWearers.setEnabled(btnModify.isEnabled() && hasNotConnectedWearers);
        	} else {
        		btnConnectWearers.setEnabled(false);
        	}
        }
    }
    
    protected void refreshToolbar() {
    	super.refreshToolbar();
    	// Follows the modify button only, without the row and wearer checks made in populate.
    	btnConnectWearers.setEnabled(btnModify.isEnabled());
    }

    protected IABSTableModel initTableModel() {
        return new CustomerGarmentDispenserTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 70));
        tcm.addColumn(new TableColumn(1, 170));
        tcm.addColumn(new TableColumn(2, 70));
        tcm.addColumn(new TableColumn(3, 70));
        tcm.addColumn(new TableColumn(4, 70));
        tcm.addColumn(new TableColumn(5, 100));
        return tcm;
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // Rows are edited through the inner dialog bound to this panel's table model.
        return new GarmentDispenserDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long id) throws Exception {
        // Deletes by the given ID as a GarmentDispenser.
        ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id,
            GarmentDispenser.class);
    }

    public Collection getCollection(SelectionCriteria sc) {
        try {
            return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc,
                GarmentDispenser.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            // On failure the error is handled and null is returned instead of a collection.
            return null;
        }
    }

    public void populate() {
        // Rows are cleared first, so the table stays empty when there is no parent or no customer.
        tableModel.removeAllRows();
        CustomerGarmentDispenser cgd = (CustomerGarmentDispenser)getParentObject();
        if (cgd != null && cgd.getCustomer() != null) {
            //get the customer
            long customerID = cgd.getCustomer().getID();

            // set the conditions
            SelectionCriteria sc = new SelectionCriteria();
            // Restricts the query to the parent's customer.
            sc.addCondition("customer_id", 1,
                Long.valueOf(customerID), 9);
            populate(sc);
            if (getTableModel().getRowCount() > 0) {
        		boolean hasNotConnectedWearers = false;
        		try {
        			hasNotConnectedWearers = ProxyAppServer.getInstance().getGarmentMgr().hasCustomerNotConnectedWearers(cgd.getID());
        		} catch (Exception e) {}
        		btnConnectWearers.setEnabled(btnModify.isEnabled() && hasNotConnectedWearers);
        	} else {
        		btnConnectWearers.setEnabled(false);
        	}
        }
    }

    public class GarmentDispenserDialog extends JDataEntryDialog {
        public GarmentDispenserDialog(int accessLevel, IABSTableModel myModel) throws
            Exception {
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleGarment_Dispenser"));
        }

        protected JABSPresentationObject createPresentationObject() {
            // The dialog edits through a JCustomerGarmentDispenser form.
            return new JCustomerGarmentDispenser();
        }
    }
}
