/*
 * Offers budget units for assignment to a customer, the parent object. Every BudgetUnit from the
 * billing manager is offered as available, and the parent table's rows form the selected set. A
 * unit moved to the selected side becomes a new CustomerBudgetUnit for that customer. Removing one
 * is refused when the customer manager reports an existing customer budget definition for it. The
 * header shows the customer's number and name.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.BudgetUnit;
import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class AvailableBudgetUnits extends JABSAvailableOptions {

    /**
     * Assigned only in createHeaderPanel, so that method must have run before the constructor's
     * setTitleForm reads this field.
     */
    private transient ABSResourceBundle res;
    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;

    public AvailableBudgetUnits(int accessLevel, JABSTablePanel tablePanel) {
        super(accessLevel, tablePanel, true, false, 2);
        setTitleForm(res.getString("titleSelectBudgetUnits"));
        setTitleAvailable(res.getString("titleAvailable_BudgetUnits"));
        setTitleSelected(res.getString("titleSelected_BudgetUnits"));
        // Both grids get the same 330 by 210 size.
        setGridSizeAvailable(new Dimension(330, 210));
        setGridSizeSelected(new Dimension(330, 210));
        initialSettings();
        refreshArrowToolbar();
        pack();
        centerDialog();
    }

    public void fillHeaderPanelControls() {
        // A missing parent customer clears the field instead of failing.
        Customer customer = (Customer) getParentObject();
        if (customer == null) {
            txtCustomer.clearField();
        } else {
            txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
        }
    }

    protected void createHeaderPanel() {
        // The bundle is loaded here, as the first step of header creation, because the title and
        // message methods depend on it.
        res = ABSResourceBundle.getBundle("CustomerBudgetDefinition_Res");
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(txtCustomer);
        fillHeaderPanelControls();
        headerPanel = new ABSGridBagPanel();
        ((ABSGridBagPanel) headerPanel).addComponent(lblCustomer, 1, 1);
        ((ABSGridBagPanel) headerPanel).addComponent(txtCustomer, 1, 2);
    }

    @Override
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        // Copies code, descriptions and ID from the budget unit, attaches the parent customer, and
        // marks the result with db flag 'I'.
        BudgetUnit budgetUnit = (BudgetUnit) po;
        CustomerBudgetUnit customerBudgetUnit = new CustomerBudgetUnit();
        customerBudgetUnit.setCode(budgetUnit.getCode());
        customerBudgetUnit.setAllDescriptions(budgetUnit.getAllDescriptions());
        customerBudgetUnit.setID(budgetUnit.getID());
        customerBudgetUnit.setCustomer((Customer) getParentObject());
        customerBudgetUnit.setDbFlag('I');
        return customerBudgetUnit;
    }

    public ArrayList getCollectionSelected() {
        // The selected side is the parent table's own data array, not a copy.
        return parentTablePanel.getTableModel().getDataArray();
    }

    public ArrayList getInitialCollectionAvailable() {
        // If the server call fails, the empty list is returned, so nothing is offered.
        ArrayList<BudgetUnit> allData = new ArrayList<BudgetUnit>();
        try {
            allData = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null, BudgetUnit.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        return allData;
    }

    protected boolean actionsBeforeDeselect(PersistentObject po) {
        BudgetUnit bu = (BudgetUnit) po;
        // Starts as true so that a failed server check blocks the removal instead of allowing it.
        boolean existsCbd = true;
        // The date argument for the check is computed from null.
        long dateL = ABSUtil.fromDateToLong(null);
        try {
            long customerId = getParentObject().getID();
            existsCbd = ProxyAppServer.getInstance().getCustomerMgr().existsCustomerBudgetDefinition(customerId, bu.getID(), dateL);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // When a definition exists, the user sees the two-part message and the unit stays selected
        // because false is returned.
        if (existsCbd) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgDeleteNotAllowed1") +
                    "\r\n" +
                    res.getString("msgDeleteNotAllowed2"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
