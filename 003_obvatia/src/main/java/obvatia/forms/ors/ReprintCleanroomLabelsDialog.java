/*
 * Lets the user choose cleanroom label records of one sterilization run and reprint them. The
 * constructor casts the given object to a SterilizationRun and builds the available and selected
 * tables. getInitialCollectionAvailable then loads OrLabelsPerWorkstation records from the server,
 * filtered by that run and a reprint flag. The header shows the run's charge number, sterilizer
 * and status. The save button is relabeled as print; pressing it hides the dialog and hands the
 * selected rows to PrintLabelsThread, which shows a progress window, asks the server for print
 * queue entries, prints them and finally closes the parent form.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.bl.ors.SterilizationRun;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.models.ors.ReprintCleanroomLabelsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ReprintCleanroomLabelsDialog extends JABSAvailableOptions {

	/**
	 * This field bundle is the one the inner thread uses; the constructor, createToolbar and
	 * createHeaderPanel each load their own local bundle of the same name.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("SterilizationRunStatusControl_Res");

    /**
     * Holds the loaded available rows; after the constructor it is the available table model's own
     * data array.
     */
    private ArrayList availOrg;
    private ArrayList selectOrg;
    private SterilizationRun parentObj;
    private JLabel lblChargeNumber;
    private JABSRedisplayField txtChargeNumber;
    private JLabel lblSterilizer;
    private JABSRedisplayField txtSterilizer;
    private JLabel lblStatus;
    private JABSRedisplayField txtStatus;
    /**
     * Shared with PrintLabelsThread: its constructor creates the window and run() reads the
     * callback object from it and disposes it on failure.
     */
    private JGenerationProgress generationProgress;
    JABSPresentationObject parentFrame;

    /** Creates the reprint dialog for the given sterilization run */
    public ReprintCleanroomLabelsDialog(int accessLevel, JABSTablePanel tablePanel, PersistentObject sterilizationRun, JABSPresentationObject parentFrame) {

        super(accessLevel, tablePanel);
        parentObj = (SterilizationRun)sterilizationRun;
        this.parentFrame = parentFrame;

        ABSResourceBundle res = ABSResourceBundle.getBundle("SterilizationRunStatusControl_Res");
        setTitleForm(res.getString("titleReprintCleanroomLabels"));
        setTitleAvailable(res.getString("titleAvailableProducts"));
        setTitleSelected(res.getString("titleSelectedProducts"));

        // A null run is replaced by an unsaved run with ID -1, so getInitialCollectionAvailable
        // skips the server query and fillHeaderPanelControls still has an object to read.
        if (parentObj == null)
        {
           parentObj = new SterilizationRun(-1);
        }

        initialSettings();
        // Replaces availOrg and selectOrg with the models' data arrays after initialSettings, so
        // getCollectionAvailable returns what the table actually shows.
        availOrg = getTableModelAvailable().getDataArray();
        selectOrg = getTableModelSelected().getDataArray();
        setSize(900,600);
        centerDialog();

    }

    public boolean actionClose() {
        dispose();
        return true;
    }

    protected void createToolbar() {
        super.createToolbar();

        ABSResourceBundle res = ABSResourceBundle.getBundle("SterilizationRunStatusControl_Res");
        super.getBtnSave().setText(res.getString("PrintLabels"));
        super.getBtnSave().setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printinvoice.gif"));
        super.getBtnSave().setToolTipText(res.getString("PrintLabels"));
        super.getBtnSave().setABSText();
    }

    protected void configureTable() {
        // Number editor for column 4, limited to 999
        NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(1,true,null,new Long(999));
        table.setCellEditor(4,nce);

        table.setNextRowWhenStopEdit(false);
    }


    protected IABSTableModel initTableModel(){
        // myTableModel fixes the column count at 5, matching the five TableColumns built in
        // initTableColumnModel.
        return new myTableModel();
    }

    /**
     * Model indexes 0 to 4 with preferred widths in pixels; index 4 is the column that
     * configureTable gives the number editor.
     */
    protected TableColumnModel initTableColumnModel() {
       TableColumnModel tcm = new DefaultTableColumnModel();
       tcm.addColumn(new TableColumn( 0,80));
       tcm.addColumn(new TableColumn( 1,100));
       tcm.addColumn(new TableColumn( 2,80));
       tcm.addColumn(new TableColumn( 3,80));
       tcm.addColumn(new TableColumn( 4,75));
       return tcm;
    }

    public ArrayList getInitialCollectionAvailable() {
        if ((parentObj != null) && (parentObj.getID() > 0)) {

            SelectionCriteria sc = new SelectionCriteria();

            // Two conditions narrow the query to labels of this run that are marked for reprint;
            // the arguments 1 and 9 are passed as they stand.
            sc.addCondition("sterilizationrun", 1, new Long(parentObj.getID()), 9);
            sc.addCondition("fromreprint", 1, new Boolean(true), 9);

            try {
                availOrg = ProxyAppServer.getInstance().getOrsMgr().genericGetAll(sc, OrLabelsPerWorkstation.class);
            } catch(Exception e) {
                // On failure the error is handled here and availOrg keeps its earlier value, which
                // is then returned.
                ExceptionHandler.handle(e, "");
            }

            return availOrg;
        } else {
            // An unsaved run (ID of zero or less) yields no available rows.
            return null;
        }
    }

    public ArrayList getCollectionSelected() {
       // The selected table starts with no rows.
       return null;
    }

    public ArrayList getCollectionAvailable() {
        return availOrg;
    }

    public void fillHeaderPanelControls() {
        if (parentObj != null) {
           txtChargeNumber.setText(parentObj.getChargeNumber());
           // Shows the sterilizer as code and description joined by " | ", for example "S1" and
           // "Autoclave" give "S1 | Autoclave"; a run without a sterilizer shows an empty field.
           txtSterilizer.setText(parentObj.getSterilizer() != null ? parentObj.getSterilizer().getCode() + " | " + parentObj.getSterilizer().getDescription() : "");

           txtStatus.setText(JSterilizationRunStatusControl.getStatusDescription(parentObj.getStatus()));
        }
    }

     protected void createHeaderPanel() {

       ABSResourceBundle res = ABSResourceBundle.getBundle("SterilizationRunStatusControl_Res");

        ABSGridBagPanel panel = new ABSGridBagPanel();


        headerPanel = new JPanel();

        lblChargeNumber = new JLabel();
        lblChargeNumber.setText(res.getString("ChargeNumber"));
        txtChargeNumber = new JABSRedisplayField();
        txtChargeNumber.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblChargeNumber.setLabelFor(txtChargeNumber);

        lblSterilizer = new JLabel();
        lblSterilizer.setText(res.getString("Sterilizer"));
        txtSterilizer = new JABSRedisplayField();
        txtSterilizer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblSterilizer.setLabelFor(txtSterilizer);

        lblStatus = new JLabel();
        lblStatus.setText(res.getString("Status"));
        txtStatus = new JABSRedisplayField();
        txtStatus.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblStatus.setLabelFor(txtStatus);

        // Each label and its field share the current idx value, which is then incremented, so the
        // three pairs go to positions 1, 2 and 3.
        int idx = 1;
        panel.addComponent(lblChargeNumber, idx, 1, 1, 1);
        panel.addComponent(txtChargeNumber, idx++, 2, 1, 1);

        panel.addComponent(lblSterilizer, idx, 1, 1, 1);
        panel.addComponent(txtSterilizer, idx++, 2, 1, 1);

        panel.addComponent(lblStatus, idx, 1, 1, 1);
        panel.addComponent(txtStatus, idx++, 2, 1, 1);

        headerPanel.setLayout(new BorderLayout());
        headerPanel.add(panel, java.awt.BorderLayout.WEST);
    }

     /**
      * Selected rows are used unchanged; a non-OrLabelsPerWorkstation object here throws a
      * ClassCastException.
      */
     public PersistentObject selectedObject2TableObject(PersistentObject po) {

        OrLabelsPerWorkstation or = (OrLabelsPerWorkstation)po;

        return or;
    }

    private class myTableModel extends ReprintCleanroomLabelsTableModel {

        public int getColumnCount()     { return 5;}
    }

    protected boolean saveSelectedItems()
    {
        // Re-reads the selection at save time, since the user may have moved rows since
        // construction.
        selectOrg = getTableModelSelected().getDataArray();

        if (selectOrg != null) {
            // The dialog is only hidden, then the thread is created; its constructor starts
            // itself, so no start call follows.
            this.setVisible(false);
            try {
                 // Any exception from building the IDs or the thread's remote setup is handled
                 // here, and the method still returns true.
                 new PrintLabelsThread(ABSSettings.getWorkstationSettings().getID(), parentObj.getEmployee().getID(),selectOrg , parentFrame);
            } catch(Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        return true;
    }

    class PrintLabelsThread extends Thread {

        long workstationID;
        long employeeID;

        private ArrayList orLabelsPerWorkstation;

        private JABSPresentationObject parent;



      /** Shows a progress dialog and starts printing the labels in the background */
      public PrintLabelsThread(long workstationID, long employeeID, ArrayList orLabelsPerWorkstation, JABSPresentationObject parent) throws RemoteException {
         this.workstationID = workstationID;
         this.employeeID = employeeID;
         this.parent = parent;


         this.orLabelsPerWorkstation = orLabelsPerWorkstation;

         // The progress window is shown before any work starts so the callback object can be
         // attached to it.
         generationProgress = new JGenerationProgress(res.getString("titlePrintLabels"), false, false, true, true, true, 50000, false);
         generationProgress.setVisible(true);

         // The callback object is named after this thread's hash code and given, with the progress
         // window, to a separate CallbackThread started before the print work.
         CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
         generationProgress.setCallbackObject(callbackObj);
         CallbackThread callbackThread = new CallbackThread(generationProgress, callbackObj);
         callbackThread.start();
         // Started last so every field and generationProgress are set before run() reads them.
         this.start();
      }

      public void processFinished() {}

      public void run() {
         try {

            ArrayList<PrintQueue> printQueueList = new ArrayList<PrintQueue>();
            // Passes the progress window's callback object, the label count and the labels; the
            // list built just above is replaced by the server's result.
            printQueueList = ProxyAppServer.getInstance().getOrsMgr().printCleanroomLabels(generationProgress.getCallbackObject(), workstationID,employeeID, orLabelsPerWorkstation.size(), orLabelsPerWorkstation);
            // The returned print queue entries are sent straight to printing.
            ProxyAppServer.getInstance().printLabelDirectly(printQueueList);


} catch (ProcessCancelledException e) {
            } catch (Exception ex) {
               // On any failure the progress window is closed first so the error dialog is not
               // hidden behind it; a ProcessCancelledException is swallowed with no message.
               generationProgress.dispose();
               ExceptionHandler.handleWithDialog(ex, res.getString("msgPrintFailed"));
            } catch (Throwable thr) {
               generationProgress.dispose();
               ExceptionHandler.handleWithDialog(thr, res.getString("msgPrintFailed"));
            }

           // Reached after success, cancellation and failure alike, so the parent data entry form
           // is closed in every case where it exists.
           if (parent.getParentDataEntryForm() != null) {
               parent.getParentDataEntryForm().actionClose();
           }

      }

   }

}
