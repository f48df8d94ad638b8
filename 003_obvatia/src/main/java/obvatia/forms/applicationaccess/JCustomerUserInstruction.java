/*
 * Shows the user instructions of one customer in two tabs, a customer-specific table and a
 * general-per-customer table, under a customer search field. mapObjectToScreen loads both tables
 * by the customer's ID and then refreshes the counter of whichever tab is selected; the tab change
 * listener refreshes the counter again on every tab switch. initialize, run from jbInit, builds
 * the tables and tabs, so it must run before any object is mapped. load, store, create and remove
 * do nothing, and load returns null.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Form that allows to add, modify or delete instructions.
 * <br>
 * These given instructions will be displayed on screen to the end user in the customer module.
 */
public class JCustomerUserInstruction extends JABSPresentationObject {

    ABSResourceBundle res;
    JLabel lblCustomer;
    JABSCustomerSearchField srfCustomer;
    JTabbedPane mainPanel;
    CustomerUserInstructionsTable specificTable;
    GeneralUserInstructionsPerCustTable generalTable;
    /**
     * Customer last mapped to the screen; mapObjectToScreen compares its ID to skip reloading the
     * same customer.
     */
    Customer customer;
    
    public JCustomerUserInstruction() {
        Customer cust = new Customer();
        // Starts the form with an empty Customer as its current object.
        setCurrentObject(cust);
    }

    protected void mapObjectToScreen(PersistentObject po) {

        // The same customer ID as the one already shown keeps both tables as they are.
        if(customer != null && po != null && customer.getID() == po.getID()) {
            return;
        }

        // A null po leaves customer null, so the next non-null customer always reloads the tables.
        customer = (Customer) po;
        if(customer == null) {
            specificTable.getTableModel().removeAllRows();
            generalTable.getTableModel().removeAllRows();
            return;
        }

        specificTable.populate(customer.getID());
        generalTable.populate(customer.getID());
        // Index 0 is the specific tab because initialize adds it first.
        int index = mainPanel.getSelectedIndex();
        if(index == 0) {
            specificTable.displayCounter();
        } else {
            generalTable.displayCounter();
        }
    }

    protected void mapScreenToObject(PersistentObject po) {
        // Only records the customer, because the tables are the sole editable content and nothing
        // is copied from the screen.
        customer = (Customer) po;
    }

    public PersistentObject load(long oID)
    		{
        return null;
    }

    public void store() {
    }

    public void create() {
    }

    public void remove() {
    }

    protected void initialize() {
		JPanel panel;

        res = ABSResourceBundle.getBundle("CustomerUserInstruction_Res");

        panel = new JPanel();
        panel.setLayout(new BorderLayout());

        JPanel northPanel = new JPanel();
        northPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text1"));
        northPanel.add(lblCustomer);

        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setFilterForBusinessUnit(true);
        srfCustomer.setNotNull(true);
        srfCustomer.setFilterForActive(false);
        srfCustomer.setFilterForFutureActive(true);

        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

        // Links the label to the search field, so the label's mnemonic and accessibility point at
        // it.
        lblCustomer.setLabelFor(srfCustomer);

        northPanel.add(srfCustomer);

        specificTable = new CustomerUserInstructionsTable(this);
        generalTable = new GeneralUserInstructionsPerCustTable(this);

        mainPanel = new JTabbedPane();
        mainPanel.addTab(res.getString("tabSpecific"), specificTable);
        mainPanel.addTab(res.getString("tabGeneral"), generalTable);
        // Tab indexes follow the addTab order above: 0 is specific and every other index is
        // general.
        mainPanel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
               int index = ((JTabbedPane)e.getSource()).getSelectedIndex();
               if(index == 0) {
                   specificTable.displayCounter();
               } else {
                   generalTable.displayCounter();
               }
            }
        });

        panel.add(northPanel, BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    protected void jbInit() {

        initialize();
    }
}
