/*
 * Shows one stock room's purchase orders on a tabbed Swing screen, with one table per status: new,
 * in progress, completed and cancelled. An integer server setting read in initialize decides
 * whether the new-orders tab exists and whether it sits before or after the in-progress tab.
 * jbInit calls initialize to build the label, combo box and tables, then adds the tabs in the
 * order the setting chooses. A change listener on the tab pane fills only the table on the
 * selected tab, and mapObjectToScreen picks a stock room in the combo box and reloads that tab.
 * The load, store, create and remove hooks do nothing.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JPurchaseOrderStatusControl extends JABSPresentationObject {

    ABSResourceBundle res;
    JLabel lblStockroom;
    StockRoomComboBox cmbStockroom;
    PurchaseOrdersCompletedStatusControlTable completedTable;
    PurchaseOrdersCancelledStatusControlTable cancelledTable;
    PurchaseOrdersNewStatusControlTable newTable;
    PurchaseOrdersInProgressStatusControlTable inProgressTable;
    JTabbedPane mainPanel;
    /**
     * Last stock room passed to mapObjectToScreen, kept so that mapping the same room again can be
     * skipped by comparing IDs.
     */
    protected StockRoom stockroom;
    // Tab layout: 0 = in-progress tab only, 1 = new tab before in-progress tab, 2 = in-progress tab before new tab
    int intPOSTATUSCONTROLLAYOUT;

    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        // Reloads whenever either side is null or the IDs differ, so mapping an object with the
        // same ID as the current one does not repopulate the tables.
        if (stockroom == null || po == null || stockroom.getID() != po.getID()) {
            stockroom = (StockRoom) po;
            cmbStockroom.setSelectedItem(stockroom);
            // Only the visible tab's table is filled here; the others are filled when the user
            // selects their tab.
            populateTableForSelectedTabIndex(mainPanel.getSelectedIndex());
        }
    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
    }

    @Override
    public PersistentObject load(long oID) {
        return null;
    }

    @Override
    public void store() {
    }

    @Override
    public void create() {
    }

    @Override
    public void remove() {
    }

    /**
     * Must run before the tabs are built, because jbInit uses the resource bundle and the tables
     * created here.
     */
    protected void initialize() {
        try {
            intPOSTATUSCONTROLLAYOUT = ProxyAppServer.getInstance().getIntegerSettingValue("POSTATUSCONTROLLAYOUT");
        } catch (Exception e) {
            // Any failure reading the setting falls back to layout 1, so the new tab comes first.
            intPOSTATUSCONTROLLAYOUT = 1;
        }
        res = ABSResourceBundle.getBundle("PurchaseOrder_Res");

        lblStockroom = new JLabel();
        lblStockroom.setText(res.getString("lblStockroom_Text"));
        cmbStockroom = StockRoomComboBox.createComboBox();
        cmbStockroom.setNotNull(true);
        cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbStockroom.refreshCurrentBU();
        lblStockroom.setLabelFor(cmbStockroom);

        // In layout 0 the new-orders table is never created and newTable stays null, which is why
        // later code checks it for null.
        if (intPOSTATUSCONTROLLAYOUT != 0) {
            newTable = new PurchaseOrdersNewStatusControlTable();
            newTable.setPreferredSize(new Dimension(400, 300));
            newTable.setParent(this);
        }
        inProgressTable = new PurchaseOrdersInProgressStatusControlTable();
        inProgressTable.setPreferredSize(new Dimension(400, 300));
        inProgressTable.setParent(this);
        completedTable = new PurchaseOrdersCompletedStatusControlTable();
        completedTable.setPreferredSize(new Dimension(400, 300));
        completedTable.setParent(this);
        cancelledTable = new PurchaseOrdersCancelledStatusControlTable();
        cancelledTable.setPreferredSize(new Dimension(400, 300));
        cancelledTable.setParent(this);
    }

    /**
     * Maps a tab index to its table using the same tab order jbInit builds, so the two must be
     * changed together. For example, index 1 refreshes the completed table in layout 0, the
     * in-progress table in layout 1 and the new table in layout 2. Indexes or layout values
     * without a case refresh nothing.
     */
    protected void populateTableForSelectedTabIndex(int tabIndex) {
        StockRoom stockRoom = (StockRoom) cmbStockroom.getSelectedItem();
        switch (intPOSTATUSCONTROLLAYOUT) {
            case 0:
                switch (tabIndex) {
                    case 0:
                        refreshInProgressTable();
                        break;
                    case 1:
                        refreshCompletedTable();
                        break;
                    case 2:
                        refreshCancelledTable();
                        break;
                }
                break;
            case 1:
                switch (tabIndex) {
                    case 0:
                        refreshNewTable();
                        break;
                    case 1:
                        refreshInProgressTable();
                        break;
                    case 2:
                        refreshCompletedTable();
                        break;
                    case 3:
                        refreshCancelledTable();
                        break;
                }
                break;
            case 2:
                switch (tabIndex) {
                    case 0:
                        refreshInProgressTable();
                        break;
                    case 1:
                        refreshNewTable();
                        break;
                    case 2:
                        refreshCompletedTable();
                        break;
                    case 3:
                        refreshCancelledTable();
                        break;
                }
                break;
        }
    }

    @Override
    protected void jbInit() {
        // Runs first, since the tabs below need the bundle, the layout value and the tables.
        initialize();
        JPanel panelNorth = new JPanel(new BorderLayout());
        ABSGridBagPanel panel = jbInitPanelNorth();
        // Placed at WEST of a BorderLayout, the stock room fields keep their preferred width
        // instead of stretching across the screen.
        panelNorth.add(panel, BorderLayout.WEST);
        mainPanel = new JTabbedPane();
        if (intPOSTATUSCONTROLLAYOUT == 0) {
            mainPanel.addTab(res.getString("titleToBeOrd2"), inProgressTable);
        } else if (intPOSTATUSCONTROLLAYOUT == 1) {
            mainPanel.addTab(res.getString("titleToBeOrd"), newTable);
            mainPanel.addTab(res.getString("titleOrdered"), inProgressTable);
        } else if (intPOSTATUSCONTROLLAYOUT == 2) {
            mainPanel.addTab(res.getString("titleOrdered"), inProgressTable);
            mainPanel.addTab(res.getString("titleToBeOrd"), newTable);
        }
        mainPanel.addTab(res.getString("tabCompleted"), completedTable);
        mainPanel.addTab(res.getString("tabCancelled"), cancelledTable);
        // Registered only after every tab is added, so building the tabs does not trigger any
        // loading.
        mainPanel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                populateTableForSelectedTabIndex(mainPanel.getSelectedIndex());
            }
        });
        // newTable is registered as a child only when it exists, matching its creation in
        // initialize.
        if (intPOSTATUSCONTROLLAYOUT != 0) {
            addChildObject(newTable);
        }
        addChildObject(inProgressTable);
        addChildObject(completedTable);
        addChildObject(cancelledTable);
        setLayout(new BorderLayout());
        add(panelNorth, BorderLayout.NORTH);
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Each refresh method reads the stock room currently selected in the combo box, not the
     * stockroom field, then updates the table's counter.
     */
    public void refreshInProgressTable() {
        inProgressTable.populate((StockRoom) cmbStockroom.getSelectedItem());
        inProgressTable.displayCounter();
    }

    public void refreshCompletedTable() {
        completedTable.populate((StockRoom) cmbStockroom.getSelectedItem());
        completedTable.displayCounter();
    }

    /**
     * Null-guarded because layout 0 has no new-orders table.
     */
    public void refreshButtonsForNewTable() {
        if (newTable != null) {
            newTable.refreshButtons();
        }
    }

    /**
     * Has no null guard, so it needs layout 1 or 2; inside this class it is only called from those
     * branches.
     */
    public void refreshNewTable() {
        newTable.populate((StockRoom) cmbStockroom.getSelectedItem());
        newTable.displayCounter();
    }

    public void refreshCancelledTable() {
        cancelledTable.populate((StockRoom) cmbStockroom.getSelectedItem());
        cancelledTable.displayCounter();
    }

    @Override
    public void actionDestroy() {
        // Each table is destroyed after the parent's own cleanup, with null checks for the table
        // that layout 0 never creates.
        super.actionDestroy();
        if (newTable != null) {
            newTable.actionDestroy();
        }
        if (inProgressTable != null) {
            inProgressTable.actionDestroy();
        }
        if (completedTable != null) {
            completedTable.actionDestroy();
        }
        if (cancelledTable != null) {
            cancelledTable.actionDestroy();
        }
    }

    /**
     * Builds the row that holds the stock room label and combo box, which jbInit places above the
     * tabs.
     */
    protected ABSGridBagPanel jbInitPanelNorth() {
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(lblStockroom, 1, 1);
        panel.addComponent(cmbStockroom, 1, 2);
        return panel;
    }
}
