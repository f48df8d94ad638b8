/*
 * Shows the general discount lists of price types 1, 2 and 5 on three tabs, one
 * GeneralDiscountListsTable each. A tab's table is filled only the first time that tab is
 * selected. The form holds no object of its own, so its mapping, load, store, create and remove
 * methods do nothing.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

/**
 * The general discount lists on three tabs: wash, rent and weight discount lists. A tab's table
 * is filled when the tab is first shown.
 */
public class JGeneralDiscountLists extends JABSPresentationObject {
    private ABSResourceBundle res;
    protected JTabbedPane mainPanel;
    protected GeneralDiscountListsTable washDiscountsTable, rentDiscountsTable, weightDiscountsTable;
    /** per tab whether its table was filled; made in jbInit, which runs before field initializers */
    private boolean[] populated;

    protected void mapObjectToScreen(PersistentObject po) {
    }

    protected void mapScreenToObject(PersistentObject po) {
    }

    public PersistentObject load(long id) {
        return null;
    }

    public void store() {
    }

    public void create() {
    }

    public void remove() {
    }

    private void populateSelectedTab() {
        int idx = mainPanel.getSelectedIndex();
        // Index -1 means no tab is selected; a tab that was already filled is not filled again.
        if (idx < 0 || populated[idx])
            return;
        // The flag is set before populating. Indexes 0, 1 and 2 follow the order of addTab in
        // jbInit: wash, rent, weight.
        populated[idx] = true;
        (idx == 0 ? washDiscountsTable : idx == 1 ? rentDiscountsTable : weightDiscountsTable).populate();
    }

    protected void jbInit() {
        res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
        populated = new boolean[3];
        washDiscountsTable = new GeneralDiscountListsTable(this, 1) {
        };
        rentDiscountsTable = new GeneralDiscountListsTable(this, 2) {
        };
        weightDiscountsTable = new GeneralDiscountListsTable(this, 5) {
        };
        mainPanel = new JTabbedPane();
        mainPanel.addTab(res.getString("lblWash"), washDiscountsTable);
        mainPanel.addTab(res.getString("lblRent"), rentDiscountsTable);
        mainPanel.addTab(res.getString("lblWeight"), weightDiscountsTable);
        mainPanel.addChangeListener(e -> populateSelectedTab());
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        // Adding the first tab selects it before the listener is registered, so that tab is filled
        // by this direct call.
        populateSelectedTab();
    }
}
