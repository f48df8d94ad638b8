package obvatia.forms.scan;

import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Route;
import obvatia.util.ABSResourceBundle;

import java.awt.Dimension;
import java.awt.Frame;
import java.sql.Date;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Non-modal dialog that hosts a ContainerStickersAdvanceTable; the table asks the dialog, through
 * an overridden hook, whether the container sticker report should run.
 */
public class PrintContainerStickersDialog extends JDialog
{

    ABSResourceBundle res = ABSResourceBundle.getBundle("PrintContainerStickersDialog_Res");
    private ContainerStickersAdvanceTable csaTable;
    private Thread thread;
    private boolean runContainerStickerReport;

    public PrintContainerStickersDialog(Frame parentFrame, Route route, Customer customer, Stop stop, Date deliveryDate, long departmentId)
    {
        this(parentFrame, route, customer, stop, deliveryDate, null, departmentId);
    }

    /**
     * Passes -1 as packingNoteID when no packing note applies.
     */
    public PrintContainerStickersDialog(Frame parentFrame, Route route, Customer customer, Stop stop, Date deliveryDate, DistributionPoint distributionPoint, long departmentId)
    {
        this(parentFrame, route, customer, stop, deliveryDate, distributionPoint, -1, departmentId);
    }

    public PrintContainerStickersDialog(Frame parentFrame, Route route, Customer customer, Stop stop, Date deliveryDate, DistributionPoint distributionPoint, long packingNoteID, long departmentId)
    
    {
        super(parentFrame,false);
        csaTable = new ContainerStickersAdvanceTable(this,route,customer,stop,deliveryDate,distributionPoint, packingNoteID, departmentId) {

            // Reads the dialog's flag at call time, so setRunContainerStickerReport changes take
            // effect without rebuilding the table.
            protected boolean runContainerStickerReport() {
                return runContainerStickerReport;
            }
        };

        csaTable.setPreferredSize(new Dimension(710, 500));
        // The grid is populated from showDialog's thread through the event thread and again here,
        // so populateGrid runs twice per dialog, one load after the other.
        showDialog(parentFrame);
        csaTable.setDefaultFieldsValues(route,stop);
        csaTable.populateGrid();
    }
    
    public PrintContainerStickersDialog(Frame parentFrame, Route route, Customer customer, Stop stop, long departmentId)
         {
             this(parentFrame, route, customer, stop,null, departmentId);
         }
    public PrintContainerStickersDialog(Frame parentFrame, Customer customer, Date deliveryDate, long departmentId)
         {
             this(parentFrame, null, customer, null, deliveryDate, departmentId);
         }


 /**
  * Adds the table, sizes and centres the dialog, starts a thread that hands the grid load to the
  * event thread, then shows the dialog; pack must come after the table is added so the preferred
  * size of 710x500 is used.
  */
 private void showDialog(Frame parentFrame)
{
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(res.getString("Title"));
    setResizable(false);
    getContentPane().add(csaTable);
    this.pack();
    setLocationRelativeTo(parentFrame);
    thread = new Thread()
    {
        public void run()
        {
            SwingUtilities.invokeLater(csaTable::populateGrid);
        }
    };
    // Daemon so a still-running load does not keep the JVM alive after the application exits.
    thread.setDaemon(true);
    thread.start();
    setVisible(true);
}

public void setRunContainerStickerReport(boolean runContainerStickerReport) {
    this.runContainerStickerReport = runContainerStickerReport;
}

public boolean isRunContainerStickerReport() {
    return runContainerStickerReport;
}

}
