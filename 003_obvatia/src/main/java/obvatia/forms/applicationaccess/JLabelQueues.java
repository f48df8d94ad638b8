/*
 * Shows three label-queue tables (garments, residential items and OR packs) as tabs and keeps the
 * counter of the selected tab up to date. initialize builds the tables and the tabbed pane, and
 * jbInit just calls it. The OR packs tab is added only when the current business unit's plant has
 * the ORS module. Both mapObjectToScreen and the tab change listener pass the selected index to
 * refreshActivatedTabCounter, which asks the matching table to display its counter. Loading,
 * storing, creating and removing do nothing, and the form never reports changes.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JLabelQueues extends JABSPresentationObject {

    ABSResourceBundle res;
    protected JTabbedPane mainPanel;
    protected LabelQueueGarmentTable garmentsLabelQueueTable;
    protected LabelQueueResidentialItemTable residentialItemsLabelQueueTable;
    protected LabelQueueORPacksTable ORPacksLabelQueueTable;

    /**
     * Constructor
     */
    public JLabelQueues() {
        // populate values if needed
        mapObjectToScreen(null);
    }

    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        // Needs mainPanel to have been built by initialize already; when no tab is selected the
        // index is -1 and no counter is refreshed.
        refreshActivatedTabCounter(mainPanel.getSelectedIndex());
    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
    }

    @Override
    public void actionDestroy() {
        super.actionDestroy();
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

    @Override
    public boolean isSomethingChanged() {
        return false;
    }

    /**
     * Indices follow the addTab order: 0 garments, 1 residential items, 2 OR packs. Index 2 occurs
     * only when the OR packs tab was added, and any other index, such as -1, matches no case and
     * has no effect.
     */
    private void refreshActivatedTabCounter(int tabIndex) {
        switch (tabIndex) {
            case 0:
                garmentsLabelQueueTable.displayCounter();
                break;
            case 1:
                residentialItemsLabelQueueTable.displayCounter();
                break;
            case 2:
                ORPacksLabelQueueTable.displayCounter();
                break;
        }
    }

    /**
     * Initializes compoments
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("LabelQueue_Res");

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        garmentsLabelQueueTable = new LabelQueueGarmentTable(this);
        residentialItemsLabelQueueTable = new LabelQueueResidentialItemTable(this);

        // The OR packs table is created in every case, but it is shown only when hasORS returns
        // true.
        ORPacksLabelQueueTable = new LabelQueueORPacksTable(this);

        //tab initialization
        mainPanel = new JTabbedPane();

        mainPanel.addTab(res.getString("lblGarments"), garmentsLabelQueueTable);
        mainPanel.addTab(res.getString("lblResidentialItems"), residentialItemsLabelQueueTable);

        if (hasORS()) {
            mainPanel.addTab(res.getString("lblORPacks"), ORPacksLabelQueueTable);
        }

        mainPanel.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // Refreshes the counter each time the user switches tabs, using the index read
                // from the pane that fired the event.
                JLabelQueues.this.refreshActivatedTabCounter(((JTabbedPane) e.getSource()).getSelectedIndex());
            }
        });

        panel.add(mainPanel, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    /**
     * Initializes internal components
     */
    @Override
    protected void jbInit() {
        initialize();
    }

    /**
     * Checks whether the plant of the current business unit has the ORS module
     */
    private boolean hasORS() {
        boolean hasORS = false;
        try {
            // Any exception in this lookup chain goes to ExceptionHandler, and the method then
            // returns false, so the OR packs tab is left out.
            hasORS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ORS");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        return hasORS;
    }
}
