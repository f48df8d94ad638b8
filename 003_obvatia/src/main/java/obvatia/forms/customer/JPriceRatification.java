/*
 * Builds a two-tab screen of prices and discounts awaiting ratification. The general tab nests a
 * tabbed pane with a price table and a discount table. The customer tab puts a customer search
 * field above another such pair. Picking a customer runs customerChanged, which hands the
 * customer's ID and currency to both customer tables and repopulates them. The persistence methods
 * are empty and load returns null, so the screen keeps no object of its own.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The prices and discounts waiting for ratification: general ones on the first tab, those of one
 * customer (chosen at the top of the second tab) on the other. Each tab holds a table of prices and
 * one of discounts.
 */
public class JPriceRatification extends JABSPresentationObject {
    private ABSResourceBundle res;
    protected SysUserProfile currentUser;
    protected JTabbedPane mainPanel, generalPanel, customerPanel;
    protected GeneralPriceRatificationTable generalPricesTable;
    protected GeneralDiscountRatificationTable generalDiscountsTable;
    protected CustomerPriceRatificationTable customerPricesTable;
    protected CustomerDiscountRatificationTable customerDiscountsTable;
    protected JLabel lblCustomer;
    protected JABSCustomerSearchField srfCustomer;

    public void setCurrentUser(SysUserProfile currentUser) {
        this.currentUser = currentUser;
    }

    /** the customer can still be chosen to look at its prices, also when nothing may be ratified */
    public void enableCustomerFields() {
        srfCustomer.setEnabled(true);
    }

    /** the customer tables show the chosen customer's prices and discounts */
    protected void customerChanged() {
        Customer c = srfCustomer.getSelectedCustomer();
        // -1 marks "no customer". Both tables then get -1 and a null currency, and populate is
        // skipped below.
        long id = c == null ? -1 : c.getID();
        customerPricesTable.setCustomerInfo(id, c == null ? null : c.getCurrency());
        customerDiscountsTable.setCustomerInfo(id, c == null ? null : c.getCurrency());
        if (c != null) {
            // Both tables are repopulated only after each has received the new ID and currency.
            customerPricesTable.populate();
            customerDiscountsTable.populate();
        }
    }

    protected void mapObjectToScreen(PersistentObject po) {
    }

    protected void mapScreenToObject(PersistentObject po) {
    }

    /**
     * Nothing is loaded by ID here; the rows live in the ratification tables.
     */
    public PersistentObject load(long id) {
        return null;
    }

    public void store() {
    }

    public void create() {
    }

    public void remove() {
    }

    protected void jbInit() {
        // Supplies the tab titles and the customer label below.
        res = ABSResourceBundle.getBundle("PriceRatification_Res");
        generalPricesTable = new GeneralPriceRatificationTable();
        generalDiscountsTable = new GeneralDiscountRatificationTable();
        customerPricesTable = new CustomerPriceRatificationTable();
        customerDiscountsTable = new CustomerDiscountRatificationTable();
        generalPanel = new JTabbedPane();
        // The customer pane below reuses the same two title keys, so both nested panes read alike.
        generalPanel.addTab(res.getString("titlePricesForRatification"), generalPricesTable);
        generalPanel.addTab(res.getString("titleDiscountsForRatification"), generalDiscountsTable);
        customerPanel = new JTabbedPane();
        customerPanel.addTab(res.getString("titlePricesForRatification"), customerPricesTable);
        customerPanel.addTab(res.getString("titleDiscountsForRatification"), customerDiscountsTable);

        lblCustomer = new JLabel(res.getString("lblCustomer"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        // Every action event of the search field re-reads the selection and refreshes both
        // customer tables.
        srfCustomer.addActionListener(evt -> {
            customerChanged();
        });
        ABSGridBagPanel customerHeader = new ABSGridBagPanel();
        customerHeader.addComponent(lblCustomer, 1, 1);
        customerHeader.addComponent(srfCustomer, 1, 2);
        // The customer header sits north and the nested tables fill the rest of the customer tab.
        JPanel customerTab = new JPanel(new BorderLayout());
        customerTab.add(customerHeader, BorderLayout.NORTH);
        customerTab.add(customerPanel, BorderLayout.CENTER);

        mainPanel = new JTabbedPane();
        mainPanel.addTab(res.getString("tabGeneral"), generalPanel);
        mainPanel.addTab(res.getString("tabCustomer"), customerTab);
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        // This must stay last because customerChanged reads srfCustomer and both customer tables.
        // Here no customer is chosen yet, so the tables start with ID -1 and no currency.
        customerChanged();
    }
}
