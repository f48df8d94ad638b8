/*
 * Shows the check-in of a RouteControl as three tables: an overview in the upper half of a
 * vertical split, and the orders and invoice adjustments as tabs in the lower half.
 * mapObjectToScreen only asks each table to repopulate. mapScreenToObject writes nothing back and
 * store is empty, so this form itself saves nothing. The tables are created in jbInit, and the two
 * getters hand the overview and orders tables to other code.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Check-in of one route control: its overview on top, under it the order transactions and the
 * invoice adjustments of the route.
 */
public class JRouteCheckIn extends JABSPresentationObject
{
    private RouteCheckInOverviewTable routeCheckInOverviewTable;
    private RouteCheckInOrdersTable routeCheckInOrdersTable;
    private RouteCheckInInvoiceAdjustmentsTable routeCheckInInvoiceAdjustmentsTable;

    protected void jbInit()
    {
        // Each table gets this form when it is built; the fields stay null until jbInit runs, and
        // so do the getters' results.
        routeCheckInOverviewTable = new RouteCheckInOverviewTable(this);
        routeCheckInOrdersTable = new RouteCheckInOrdersTable(this);
        routeCheckInInvoiceAdjustmentsTable = new RouteCheckInInvoiceAdjustmentsTable(this);
        JTabbedPane tabs = new JTabbedPane();
        // The tab titles come from each table's getTitle rather than from a resource bundle here.
        tabs.addTab(routeCheckInOrdersTable.getTitle(), routeCheckInOrdersTable);
        tabs.addTab(routeCheckInInvoiceAdjustmentsTable.getTitle(), routeCheckInInvoiceAdjustmentsTable);
        setLayout(new BorderLayout());
        add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, routeCheckInOverviewTable, tabs), BorderLayout.CENTER);
    }

    protected void mapObjectToScreen(PersistentObject po)
    {
        // populate takes no argument and is called in a fixed order: overview, orders, then
        // invoice adjustments.
        routeCheckInOverviewTable.populate();
        routeCheckInOrdersTable.populate();
        routeCheckInInvoiceAdjustmentsTable.populate();
    }

    protected void mapScreenToObject(PersistentObject po)
    {
    }

    public PersistentObject load(long id) throws Exception
    {
        // Loads the route control by id through the generic loader.
        return ProxyAppServer.getInstance().getBillingMgr().genericLoad(id, RouteControl.class);
    }

    /** The orders are saved by their own table (see RouteCheckInTable's dialog). */
    public void store() throws Exception
    {
    }

    public void create() throws Exception
    {
    }

    public void remove() throws Exception
    {
    }

    public RouteCheckInOverviewTable getRouteCheckInOverviewTable()
    {
        return routeCheckInOverviewTable;
    }

    public RouteCheckInOrdersTable getRouteCheckInOrdersTable()
    {
        return routeCheckInOrdersTable;
    }
}
