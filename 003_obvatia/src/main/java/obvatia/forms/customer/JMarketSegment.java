/*
 * Adds a tab of the segment's default price lists to the shared code-and-multilingual-description
 * form. jbInit builds the inherited part first and then docks the tab at the bottom.
 * mapObjectToScreen refreshes the table after the inherited fields are filled, and
 * mapScreenToObject copies the table rows into the segment. Those rows then reach the server in
 * the same generic create or update call as the segment.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.MarketSegment;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

/**
 * Form of a market segment: its code and descriptions per language, and its default price lists in a tab (those of a
 * new segment are stored with it).
 */
public final class JMarketSegment extends JPOCodeMLDescription {

    /**
     * Created in jbInit and null before it; it receives this form as its owner.
     */
    private PriceListPerMarketSegmentTable priceListsTable;

    public JMarketSegment() {
        super();
        setCurrentObject(new MarketSegment(-1));
    }

    @Override
    protected void jbInit() {
        // The tab is added to BorderLayout.SOUTH, which relies on the layout left by super.jbInit.
        super.jbInit();
        priceListsTable = new PriceListPerMarketSegmentTable(this);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(ABSResourceBundle.getBundle("MarketSegment_Res").getString("titleDefault_Price_Lists"), priceListsTable);
        add(tabs, BorderLayout.SOUTH);
    }

    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        super.mapObjectToScreen(po);
        priceListsTable.actionRefreshGrid();
    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
        super.mapScreenToObject(po);
        ((MarketSegment) po).setPriceLists(priceListsTable.getTableModel().getDataArray());
    }

    @Override
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // Stores the ID returned by the server on the current object for later update and delete
        // calls.
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
    }

    @Override
    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, MarketSegment.class);
    }

    @Override
    public void remove() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), MarketSegment.class);
    }

    @Override
    public void store() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
    }
}
