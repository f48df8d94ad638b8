/*
 * Shows one row of quantities per item for a set of packing notes, lets the user scale the
 * available quantities by a percentage, and sends the entered quantities to the server for
 * processing. Rows come from the delivery manager, using the packing note IDs and parent selection
 * criteria given to the constructor. Save and print-and-process first check the notes with the
 * server, then start ReduceThread. That thread locks the table and toolbar, runs the server call
 * behind a progress dialog and closes the parent frame on an error-free finish, recording an exit
 * action that getExitAction reports. The reduce button opens a ReducePercentageForm, which is
 * handed this panel.
 */
package obvatia.forms.delivery;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dto.delivery.DTOLinenSmoothenerQuantities;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.delivery.ReduceQuantitiesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ReduceQuantitiesTable extends JABSTablePanel {
    
    /**
     * Loaded in getButtonsToolBarSpecial; the constructor reads it when setting the title, so that
     * method must have run before then.
     */
    protected transient ABSResourceBundle res;
    
    protected JABSButton btnSaveAndProcess;
    
    protected JABSButton btnPrintAndProcess;
    
    protected JABSButton btnReduce;

    protected JABSButton btnCancel;
    
    private ArrayList<Long> packingNotesIDs = null;
    /**
     * Stays EXIT_ACTION_CANCEL unless ReduceThread.processFinished sees zero errors, which sets it
     * to EXIT_ACTION_REDUCE or EXIT_ACTION_PRINT just before the frame is closed.
     */
    private int exitAction = EXIT_ACTION_CANCEL;
    public static final int EXIT_ACTION_CANCEL = 0;
    public static final int EXIT_ACTION_REDUCE = 1;
    public static final int EXIT_ACTION_PRINT = 2;

    private SelectionCriteria parentSc = null;
    private ReducePercentageForm reducePercentageForm = null;
    
    /** Creates a new instance of ReduceQuantitiesTable */
    public ReduceQuantitiesTable(ArrayList<Long> packingNotesIDs, SelectionCriteria parentSc) {
        super(false, 96, true, true, true);
        
        this.packingNotesIDs = packingNotesIDs;
        this.parentSc = parentSc;
        
        this.setTitle(res.getString("titleReduceQuantities"));
        this.setOneFaddingLabel();
    }
    
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // This table has no data entry dialog, so null is returned.
        return null;
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new ReduceQuantitiesTableModel();
    }
    
    @Override
    protected TableColumnModel initTableColumnModel() {
        // Eight view columns, each 90 wide, mapped onto model columns 0-2 and 4-8; model column 3
        // is never shown.
        TableColumnModel tcm = new DefaultTableColumnModel();
        
        tcm.addColumn(new TableColumn(0, 90));
        tcm.addColumn(new TableColumn(1, 90));
        tcm.addColumn(new TableColumn(2, 90));
        tcm.addColumn(new TableColumn(4, 90));
        tcm.addColumn(new TableColumn(5, 90));
        tcm.addColumn(new TableColumn(6, 90));
        tcm.addColumn(new TableColumn(7, 90));
        tcm.addColumn(new TableColumn(8, 90));
                
        return tcm;
    }

    protected void configureTable() {
        // Column 5 gets the colour renderer that compares available quantities against the
        // delivery and non-reducible quantities.
        table.setCellRenderer(5, new MyColouredCellRenderer());
    }
    
    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // The conditions argument is ignored; the rows are always fetched for the stored packing
        // note IDs and the parent selection criteria.
        return ProxyAppServer.getInstance().getDeliveryMgr().getReduceQuantitiesForLinenSmoothener(packingNotesIDs, parentSc);
    }
    
    @Override
    public void deleteRecord(long id) throws Exception {
    }
    
    /**
     * Builds the four toolbar buttons, all disabled until refreshToolbar decides their state. Each
     * one gets an F-key bound in the window's input map (the true argument fires it on key
     * release) and a click listener, and both routes call the same action method.
     */
    protected ArrayList getButtonsToolBarSpecial() {
        res = ABSResourceBundle.getBundle("LinenSmoothener_Res");

        btnSaveAndProcess = new JABSButton(true);
        btnSaveAndProcess.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
        btnSaveAndProcess.setEnabled(false);
        btnSaveAndProcess.setText(res.getString("btnSaveAndProcess"));
        btnSaveAndProcess.setTABTraverseable(false);
        AbstractAction saveAndProcessAction = new AbstractAction("saveAndProcessAction") {
            public void actionPerformed(ActionEvent e) {
                actionSaveAndProcess(false);
            }
        };
        
        // F10 triggers save-and-process from anywhere in the focused window, not only when the
        // button has focus.
        btnSaveAndProcess.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "saveAndProcessAction");
        btnSaveAndProcess.getActionMap().put(saveAndProcessAction.getValue(AbstractAction.NAME), saveAndProcessAction);
        btnSaveAndProcess.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        actionSaveAndProcess(false);
                    }
                });
        
        btnPrintAndProcess = new JABSButton(true);
        btnPrintAndProcess.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/generatepackingnote.gif"));
        btnPrintAndProcess.setEnabled(false);
        btnPrintAndProcess.setText(res.getString("btnPrintAndProcess"));
        btnPrintAndProcess.setTABTraverseable(false);
        AbstractAction printAndProcessAction = new AbstractAction("printAndProcessAction") {
            public void actionPerformed(ActionEvent e) {
                actionSaveAndProcess(true);
            }
        };
        
        // F7 runs the same processing as F10, but with printing included.
        btnPrintAndProcess.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0, true), "printAndProcessAction");
        btnPrintAndProcess.getActionMap().put(printAndProcessAction.getValue(AbstractAction.NAME), printAndProcessAction);
        btnPrintAndProcess.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        actionSaveAndProcess(true);
                    }
                });        

        btnReduce = new JABSButton(true);
        btnReduce.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Adjust.gif"));
        btnReduce.setEnabled(false);
        btnReduce.setText(res.getString("btnReduce"));
        btnReduce.setTABTraverseable(false);
        AbstractAction reduceAction = new AbstractAction("reduceAction") {
            public void actionPerformed(ActionEvent e) {
                actionReduce();
            }
        };
        
        // F5 opens the percentage form.
        btnReduce.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, true), "reduceAction");
        btnReduce.getActionMap().put(reduceAction.getValue(AbstractAction.NAME), reduceAction);
        btnReduce.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        actionReduce();
                    }
                });
        
        btnCancel = new JABSButton(true);
        btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
        btnCancel.setEnabled(false);
        btnCancel.setText(res.getString("btnCancel"));
        btnCancel.setTABTraverseable(false);
        AbstractAction cancelAction = new AbstractAction("cancelAction") {
            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        };
        
        // F9 closes the frame through actionCancel.
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, true), "cancelAction");
        btnCancel.getActionMap().put(cancelAction.getValue(AbstractAction.NAME), cancelAction);
        btnCancel.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        actionCancel();
                    }
                });

        // The buttons are returned in this order: save, print, reduce, cancel.
        ArrayList btnList = new ArrayList();
        btnList.add(btnSaveAndProcess);
        btnList.add(btnPrintAndProcess);
        btnList.add(btnReduce);
        btnList.add(btnCancel);
        return btnList;
    }
    
    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();

        // Save and print need rows, access level 0 and no row that the model flags as having an
        // invalid available quantity. Reduce needs only rows and access level 0, and cancel is
        // always enabled. For example, three rows with one invalid quantity leave Reduce enabled
        // but Save and Print disabled.
        boolean gridFilled = tableModel.getRowCount() != 0;
        boolean enableButtons = getAccessLevel() == 0 && gridFilled &&
                                !((ReduceQuantitiesTableModel)tableModel).existsQuantityAvailbleNotValid();
        btnSaveAndProcess.setEnabled(enableButtons);
        btnPrintAndProcess.setEnabled(enableButtons);
        
        btnReduce.setEnabled(getAccessLevel() == 0 && gridFilled);
        btnCancel.setEnabled(true);
    }
    
    private void actionSaveAndProcess(boolean includePrinting) {
        // If the server check fails, no thread is started and the table stays editable.
        if (!validateSelectedPNs())
            return;
        
        try {            
            // The model's current row list is passed as the entered quantities. The ReduceThread
            // constructor declares RemoteException, which is why this catch is needed.
            ReduceThread reduceThread = new ReduceThread(packingNotesIDs, tableModel.getDataArray(), includePrinting);
            reduceThread.start();

        } catch (java.rmi.RemoteException e) {
            ExceptionHandler.handle(e);
        }
    }
    
    /**
     * Returns true only when the server reports the IDs as pre-packing notes. Otherwise it shows
     * an error dialog and returns false. A server exception is handled and also gives false.
     */
    private boolean validateSelectedPNs() {
        boolean prePackingNotes = false;
        
        try {
            prePackingNotes = ProxyAppServer.getInstance().getDeliveryMgr().arePrePackingNotes(packingNotesIDs);
            if (prePackingNotes)
                return true;
            
            javax.swing.JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgPrePackingNoteProcessed"), res.getString("Error"), javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;
            
        } catch (ServerArchipelException ex) {
            ExceptionHandler.handle(ex);
            return false;            
        }        
    }    
    
    private void actionReduce() {
        // Only one percentage form is kept: any earlier one is disposed before a new one is
        // opened.
        if (reducePercentageForm != null) {
            reducePercentageForm.dispose();
            reducePercentageForm = null;
        }
         
        reducePercentageForm = new ReducePercentageForm(getParentFrame(), res.getString("titleReducePercentage"), this);
        reducePercentageForm.setVisible(true);
    }
    
    private void actionCancel() {
        // A WINDOW_CLOSING event is dispatched instead of disposing the frame, so the frame's
        // normal close handling runs just as if the user had closed it.
        getParentFrame().dispatchEvent(new WindowEvent(getParentFrame(), WindowEvent.WINDOW_CLOSING));
    }    

    public boolean checkForClosingFrame() {
        // Returns false only when available quantities have been filled in and the user answers
        // No. Closing the confirm dialog without answering gives CLOSED_OPTION, which is not
        // NO_OPTION, so it returns true.
        if (((ReduceQuantitiesTableModel) tableModel).existsQuantityAvailbleFilled()) {
            String msg = res.getString("msgEraseAvailableQuantities") + "\n" + res.getString("msgAreYouSure");
            if (javax.swing.JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(getParentFrame(), msg, res.getString("Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
                return false;
            } else 
                return true;
        } else {
            return true;
        }
    }

    /**
     * One of the EXIT_ACTION_* constants, meaningful once the frame has closed.
     */
    public int getExitAction() {
        return this.exitAction;
    }

    /**
     * The constructor runs on the caller's thread and does all of the UI locking before start. run
     * only makes the server call and, if that call throws, undoes the locking itself.
     * processStarted and processFinished arrive as ABSProcessListener callbacks from the progress
     * dialog, and processFinished restores the table on the normal path.
     */
    private class ReduceThread extends Thread implements ABSProcessListener {

        JGenerationProgress progressDlg;
        private ArrayList<Long> packingNotesIDs;
        private ArrayList<DTOLinenSmoothenerQuantities> enteredQuantities;
        private boolean includePrinting;

        public ReduceThread(ArrayList<Long> packingNotesIDs, ArrayList<DTOLinenSmoothenerQuantities> enteredQuantities, boolean includePrinting) throws java.rmi.RemoteException {
            // As a daemon thread, it does not keep the JVM alive if the application exits while
            // processing.
            setDaemon(true);

            this.packingNotesIDs = packingNotesIDs;
            this.enteredQuantities = enteredQuantities;
            this.includePrinting = includePrinting;
            progressDlg = new JGenerationProgress(res.getString("titleReduceQuantities"), false, true, true);
            progressDlg.setSize(600, 300);

            // The table, sorting and all toolbar buttons are disabled before the progress dialog
            // appears, so the rows cannot change while the server reads them.
            dialogOpened();
            getTable().setEnabledCompletely(false);
            getTable().setSortingAllowed(false);
            toolBar.setEnableAllButtons(false);

            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);

            // The callback object is keyed by this thread's hash code. A separate CallbackThread
            // links it to the progress dialog, which then passes it to the server in run.
            CallbackObject callbackObj = new CallbackObject(String.valueOf(hashCode()));
            progressDlg.setCallbackObject(callbackObj);

            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        @SuppressWarnings("synthetic-access")
        public void run() {
            try {
                // A successful return restores nothing here; that happens in processFinished when
                // the progress dialog reports the end.
                ProxyAppServer.getInstance().getDeliveryMgr().reduceQuantitiesForLinenSmoothener(
                            progressDlg.getCallbackObject(), packingNotesIDs, enteredQuantities, "LinenSmoothener");
            } catch (Exception ex) {
                // On failure, the dialog is closed, the table and sorting are re-enabled, and the
                // toolbar is recomputed before the error is shown.
                progressDlg.dispose();
                dialogClosed();
                getTable().setEnabledCompletely(true);
                getTable().setSortingAllowed(true);
                refreshToolbar();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_reduce"));
            }
        }

        @SuppressWarnings("synthetic-access")
        public void processFinished() {
            dialogClosed();
            getTable().setEnabledCompletely(true);
            getTable().setSortingAllowed(true);
            // With no errors, the exit action records whether printing was requested and the frame
            // is closed. With errors, the frame stays open and the buttons are recomputed from the
            // current rows.
            if (progressDlg.getErrorCount() == 0) {
                exitAction = includePrinting ? EXIT_ACTION_PRINT : EXIT_ACTION_REDUCE;
                actionCancel();
            } else {
                refreshToolbar();
            }
        }

        @SuppressWarnings("synthetic-access")
        public void processStarted() {
            // Keeps every button disabled while the server is processing.
            toolBar.setEnableAllButtons(false);
        }
    }
    
    /**
     * Colours an Integer cell by comparing the row's available quantity to its quantity to deliver
     * and its non-reducible quantity. For example, with 10 to deliver and 4 not reducible, an
     * available quantity of 12 is green, 6 gets the inactive colour and 3 is red.
     */
    protected class MyColouredCellRenderer extends DefaultTableCellRenderer {
        
        public MyColouredCellRenderer(){
            super();
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, 
                boolean isSelected, boolean hasFocus, int row, int column) {
            
            if(value != null && value instanceof Integer) {
                // The view row is converted to a model row, so the right DTO is used even when the
                // table is sorted.
                DTOLinenSmoothenerQuantities dto = (DTOLinenSmoothenerQuantities) tableModel.getObjectAt(((JABSTable) table).convertViewRowToModelRow(row));
                if(dto.getQtyAvailable() >= dto.getQtyToDeliver()){
                    setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
                } else if(dto.getQtyAvailable() < dto.getQtyToDeliver()) {
                    if(dto.getQtyAvailable() >= dto.getQtyNotReducible())
                        setBackground(ABSSettings.COLOR_INACTIVE);
                    else
                        setBackground(ABSStyleProperties.NEW_RED_COLOR);
                }
                
                // aligns row content to the right
                this.setHorizontalAlignment(SwingConstants.RIGHT);
            }            
                      
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
    
    public void reducePercentage(int reductionPercentage) {
        // For each row, the available quantity is set to the delivery quantity times the
        // percentage over 100, rounded to 0 decimals by ABSUtil.round. The short percentage is the
        // missing part as a share of the delivery quantity. Example: 37 to deliver at 80 gives
        // 29.6, rounded to 30, and a short percentage of 7*100/37, about 18.92.
        Iterator<DTOLinenSmoothenerQuantities> it = getTableModel().getDataArray().iterator();
        while (it.hasNext())
        {
            DTOLinenSmoothenerQuantities dto = (DTOLinenSmoothenerQuantities)it.next();
            dto.setQtyAvailable((int)ABSUtil.round(dto.getQtyToDeliver()*reductionPercentage/100.0, 0));
            // A delivery quantity of 0 gives 0 available, which takes this branch, so the division
            // below is never reached with a zero divisor. Percentages of 100 or more also give a
            // short percentage of 0.
            if (dto.getQtyAvailable() >= dto.getQtyToDeliver())
                dto.setShortPercentage(0.0);
            else
                dto.setShortPercentage((double)((dto.getQtyToDeliver() - dto.getQtyAvailable()) * 100) / dto.getQtyToDeliver());
        }
        ((ABSPOTableModel)tableModel).fireTableDataChanged();
    }
    
    public boolean actionDestroy(boolean poolJPO) {
        // An open percentage form is disposed before the base class tears the panel down.
        if (reducePercentageForm != null) {
            reducePercentageForm.dispose();
            reducePercentageForm = null;
        }
        return super.actionDestroy(poolJPO);
    }
}
