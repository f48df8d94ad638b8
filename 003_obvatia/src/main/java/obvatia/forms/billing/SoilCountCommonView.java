/*
 * Runs the soil count actions on the routes selected in a grid that is either a RouteCheckInTable
 * or a RouteStatusControlTable. Each action reads the selection through getSelectedRoutes and
 * checks it. It then opens a modal entry dialog, opens the reasonability report, or writes the
 * completed status to each route through the billing manager. Entry and completion reload the grid
 * afterwards. The last entry form is kept in a field, so the next entry destroys it first.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * The soil count actions that the route status control and the route check-in share: soil count
 * entry, the reasonability report and marking the count completed, on the routes selected in the
 * given grid.
 */
public class SoilCountCommonView
{
    /** Soil count status of a route control whose count is completed. */
    private static final int SOIL_COUNT_COMPLETED = 3;
    private final JABSTablePanel routesTable;
    private final ABSResourceBundle res = ABSResourceBundle.getBundle("SoilCountEntry_Res");
    /**
     * The form of the last opened entry; actionSoilCountEntry destroys it before it creates the
     * next one.
     */
    private SoilCountEntryForm soilCountEntryForm;

    public SoilCountCommonView(JABSTablePanel routesTable)
    {
        this.routesTable = routesTable;
    }

    /**
     * The grid given to the constructor must be one of these two types, because any other grid
     * reaches the RouteStatusControlTable cast.
     */
    private ArrayList getSelectedRoutes()
    {
        if (routesTable instanceof RouteCheckInTable)
            return ((RouteCheckInTable) routesTable).getSelectedRoutes();
        return ((RouteStatusControlTable) routesTable).getSelectedRoutes();
    }

    /** Opens the soil count entry for the one selected route. */
    public void actionSoilCountEntry(JButton source)
    {
        ArrayList routes = getSelectedRoutes();
        // Zero and several selected routes both get the same message, because entry works on
        // exactly one route.
        if (routes == null || routes.size() != 1)
        {
            JOptionPane.showMessageDialog(source, res.getString("msgSelectOneRoute"));
            return;
        }
        if (soilCountEntryForm != null)
            soilCountEntryForm.actionDestroy();
        soilCountEntryForm = new SoilCountEntryForm(routesTable.getAccessLevel(), routesTable.getParentFrame(),
                (RouteControl) routes.get(0));
        // The dialog is modal, so setVisible blocks until the user closes it; dispose and the grid
        // reload run only after that.
        JDialog dialog = new JDialog(routesTable.getParentFrame(), res.getString("title"), true);
        dialog.getContentPane().add(soilCountEntryForm, BorderLayout.CENTER);
        dialog.setSize(900, 650);
        dialog.setLocationRelativeTo(routesTable);
        dialog.setVisible(true);
        dialog.dispose();
        routesTable.populate();
    }

    public void actionReasonabilityReport()
    {
        ArrayList routes = getSelectedRoutes();
        // An empty selection returns without a message.
        if (routes == null || routes.isEmpty())
            return;
        new ReportSoilReasonability(routesTable.getParentFrame(), routes).setVisible(true);
    }

    /** Marks the soil count of every selected route completed, after the user confirms. */
    public void actionMarkCompleted()
    {
        ArrayList routes = getSelectedRoutes();
        // The confirmation is asked only when routes are selected; any answer but Yes, closing the
        // dialog included, leaves every route unchanged.
        if (routes == null || routes.isEmpty() || JOptionPane.showConfirmDialog(routesTable,
                res.getString("msgMarkCompleted"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        try
        {
            for (Object o : routes)
            {
                // Each route is loaded again by its ID, and the loaded object, not the grid's row
                // object, is the one updated.
                RouteControl rc = ProxyAppServer.getInstance().getBillingMgr()
                        .genericLoad(((RouteControl) o).getID(), RouteControl.class);
                rc.setSoilcountstatus(SOIL_COUNT_COMPLETED);
                ProxyAppServer.getInstance().getBillingMgr().updateRouteControl(rc);
            }
        }
        catch (Exception ex)
        {
            // A failure stops the loop, so the routes written before it stay completed and the
            // rest do not.
            ExceptionHandler.handle(ex);
        }
        // The grid is reloaded both after success and after a failure.
        routesTable.populate();
    }

    public SoilCountEntryForm getSoilCountEntryForm()
    {
        return soilCountEntryForm;
    }

    public void setSoilCountEntryForm(SoilCountEntryForm soilCountEntryForm)
    {
        this.soilCountEntryForm = soilCountEntryForm;
    }
}
