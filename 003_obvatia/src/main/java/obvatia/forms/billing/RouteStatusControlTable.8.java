package obvatia.forms.billing;
import obvatia.bl.billing.RouteControl;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.MainFrame;
import obvatia.forms.delivery.MaintainDeliveryNotesForm;
import obvatia.forms.pwb.MaintainClientDeliveryNoteForm;
import obvatia.models.billing.RouteStatusControlTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;

public class RouteStatusControlTable extends JABSTablePanel implements ABSProcessListener, ListSelectionListener {

    public transient ABSResourceBundle res;

    private class MyColorCellRenderer extends DefaultTableCellRenderer {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

        public MyColorCellRenderer() {
            super();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            // The starting foreground is whatever the renderer last set; statuses that match no
            // rule keep the color used for the previous cell painted.
            Color color = getForeground();

            if (value != null) {
                if (table instanceof JABSTable) {
                    // Colors depend on the model column and model row, not the view position, so
                    // reordering or sorting the table does not change which rule applies.
                    int column = ((JABSTable) table).convertColumnIndexToModel(col);
                    int modelRow = ((JABSTable) table).convertViewRowToModelRow(row);
                    // The row object is taken from this panel's table model, not from the JTable
                    // argument, so the renderer only works on tables backed by a model of
                    // RouteControl objects.
                    RouteControl rc = (RouteControl) ((ABSPOTableModel) getTableModel()).getObjectAt(modelRow);
                    int status;

                    // For model columns 67, 68 and 37 the cell value is not used as the status;
                    // the number is read from the row's RouteControl instead, so these columns can
                    // show text while still being colored by a numeric state.
                    if (column == 67 || column == 68 || column == 37) {
                        if (column == 67) {
                            status = rc.getScrutinyStatus();
                        } else {    //(column == 68 || column == 37) 
                            status = rc.getPackingNoteGeneration();
                        }
                    } else {
                        // Every other column's cell value must be an Integer here, or the cast
                        // throws ClassCastException; column 37 only reaches the switch with its
                        // original value, which is compared as text below.
                        status = (Integer) value;
                    }

                    Color backgroundCol;

                    switch (column) {
                        case 36: //optimizingStatus
                            if (status == 0) {
                                color = ABSStyleProperties.NEW_RED_COLOR;
                                // Replacing value swaps the numeric status for localized text
                                // before the super call paints it; the cell model itself is not
                                // changed.
                                value = res.getString("lblNot_Started");
                            }
                            if (status == 1) {
                                color = Color.blue;
                                value = res.getString("lblIn_Progress");
                            }
                            if (status == 2) {
                                color = ABSStyleProperties.NEW_GREEN_COLOR.darker();
                                value = res.getString("lblCompleted");
                            }
                            break;
                        // Route status is numbered 1 to 4 here, while optimizing status above
                        // starts at 0; values outside these ranges keep the raw number and the
                        // previous color.
                        case 4: //routeStatus
                            if (status == 1) {
                                color = ABSStyleProperties.NEW_RED_COLOR;
                                value = res.getString("lblNo_Put_Up_Printed");
                            }

                            if (status == 2) {
                                color = new Color(255, 0, 255);
                                value = res.getString("lblPut_Up_Printed");
                            }

                            if (status == 3) {
                                color = Color.blue;
                                value = res.getString("lblIn_Progress");
                            }
                            if (status == 4) {
                                color = ABSStyleProperties.NEW_GREEN_COLOR.darker();
                                value = res.getString("lblCompleted");
                            }

                            break;

                        case 37: //PackingAndDeliveryNotesStatus
                            // This column is colored by comparing its displayed text with the
                            // resource strings, so the cell text must exactly match one of these
                            // bundle entries.
                            if (value.equals(res.getString("lblNot_Exported"))) {
                                color = ABSStyleProperties.NEW_RED_COLOR;
                            } else if (value.equals(res.getString("lblExported"))) {
                                color = Color.blue;
                            } else if (value.equals(res.getString("lblImported"))) {
                                color = ABSStyleProperties.NEW_GREEN_COLOR.darker();
                            } else if (value.equals(res.getString("lblNot_Ready_For_Transfer"))) {
                                color = ABSStyleProperties.NEW_RED_COLOR;
                            } else if (value.equals(res.getString("lblTransferred_To_PDA"))) {
                                color = Color.blue;
                            } else if (value.equals(res.getString("lblCompleted"))) {
                                color = ABSStyleProperties.NEW_GREEN_COLOR.darker();
                            } else if (value.equals(res.getString("lblReady_For_Transfer"))) {
                                color = new Color(255, 0, 255);

                            }

                            break;

                        case 68: //getPackingNoteGeneration                              

                            if (status == 0) {
                                color = ABSStyleProperties.NEW_RED_COLOR;
                            }
                            if (status == 1) {
                                color = Color.blue;
                            }
                            if (status == 2) {
                                color = ABSStyleProperties.NEW_GREEN_COLOR.darker();
                            }
                            break;
                        case 67: //case.getScrutinyStatus

                            // The background is set only for this column and is reset to white on
                            // each pass; other columns never call setBackground and keep whatever
                            // was last set, so a status of 20 or 30 can carry over its background
                            // to later cells.
                            backgroundCol = Color.white;
                            if (status == 10) {
                                color = ABSStyleProperties.NEW_RED_COLOR;
                            }

                            if (status == 20) {
                                color = Color.white;
                                backgroundCol = ABSStyleProperties.NEW_RED_COLOR;
                            }
                            if (status == 30) {
                                color = Color.black;
                                backgroundCol = ABSStyleProperties.NEW_GREEN_COLOR;
                            }

                            setBackground(backgroundCol);
                            break;
                        // The default branch covers all remaining status columns, numbered 1 to 4,
                        // where 4 shows the settlement-done text.
                        default:
                            if (status == 1) {
                                color = ABSStyleProperties.NEW_RED_COLOR;
                                value = res.getString("lblNot_Started");
                            }
                            if (status == 2) {
                                color = Color.blue;
                                value = res.getString("lblIn_Progress");
                            }
                            if (status == 3) {
                                color = ABSStyleProperties.NEW_GREEN_COLOR.darker();
                                value = res.getString("lblCompleted");
                            }
                            if (status == 4) {
                                color = Color.green.darker();
                                value = res.getString("lblSettlementDone");
                            }
                            break;
                    }

                    // sorting status
                    if (moduleSORTINGSYSTEM_Routebased && column == ((RouteStatusControlTableModel) tableModel).getIndexOfSortingStatus()) {
                        if (status == 0) {
                            color = ABSStyleProperties.NEW_RED_COLOR;
                            value = res.getString("lblNot_Ready_For_Transfer");
                        }
                        if (status == 1) {
                            color = new Color(255, 0, 255);
                            value = res.getString("lblReady_For_Transfer");
                        }
                        if (status == 2) {
                            color = Color.blue;
                            value = res.getString("lblTransferred");
                        }
                    }

                    if (hasCGPWORKSPOTS && (column == 70)) {
                    }
                    setForeground(color);
                }
            }

            // The foreground must be set before this call, because the default renderer copies it
            // into the returned component.
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            return comp;
        }

    }


    /**
     * Callback after the invocation of JGenerationProgress dialog has finished
     */
    public void processFinished() {
        // Reloads the table after the progress dialog reports completion.
        refreshAll();
    }

    public void processStarted() {
    }

    /**
     * Flag field; the refreshAll() method called elsewhere in this class is a separate member with
     * the same name.
     */
    boolean refreshAll = false;
    /**
     * Used to display the form used for packing and delivering for this Route
     */
    MyABSButton btnViewPackingAndDeliveryNotes;
    private JFrame packingAndDeliveryNotesFrame;
    private MaintainDeliveryNotesForm maintainDeliveryNotesForm;

    /**
     * Used to display the form used for delivering for this Route
     */
    MyABSButton btnViewClientDeliveryNotes;
    private JFrame clientDeliveryNotesFrame;
    private MaintainClientDeliveryNoteForm maintainClientDeliveryNotesForm;
    boolean moduleSORTINGSYSTEM_Routebased;
    private boolean hasCGPWORKSPOTS;
    private boolean hasPWBBASIS;
    private boolean ssPWBSCANBYROUTE;
    private RouteCollectionAssign routeCollectionAssign;
    private JGenerationProgress progressDlg;
    private boolean hasModuleAMMCUSTOM;

    /**
     * Callback called when the table data changes
     */
    public void tableChanged(TableModelEvent e) {
        // The superclass update must run first so that button states are computed from the new
        // table data.
        super.tableChanged(e);

        refreshButtons(); // Update the buttons state        
        // Special popup buttons are enabled for access level 0 or when the custom module flag is
        // set.
        enableSpecialPopUpButtons(getAccessLevel() == 0 || hasModuleAMMCUSTOM);

    }

    protected void openDialogStops(int mode) throws Exception {
        // Any earlier dialog is destroyed first so only one data entry dialog is held by this
        // panel at a time.
        if (dataEntryDialog != null) {
            dataEntryDialog.actionDestroy();
            dataEntryDialog = null;
        }
        dataEntryDialog = new RouteStopsDialog(getAccessLevel(), tableModel);

        super.openDialog(mode);
    }

    public void actionStops() {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Access level 0 opens the stops dialog in mode 2, any other level in mode 3.
            int mode = getAccessLevel() == 0 ? 2 : 3;
            int row = table.getSelectedRow();
            // Both checks are needed: a selected row index alone can remain after the model was
            // emptied.
            if (row >= 0 && tableModel.getRowCount() > 0) {

                ArrayList listRC = getSelectedRows();
                if (listRC != null && !listRC.isEmpty()) {
                    RouteControl rc = (RouteControl) listRC.get(0);
                    // Optimizing status 1 means in progress; the user must confirm with Yes to
                    // edit stops, any other answer cancels.
                    if (rc.getOptimizingStatus() == 1) { //in Progress
                        if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("lblValidStatusOpt"), res.getString("Question"), JOptionPane.YES_NO_OPTION)) {
                            return;
                        }
                    }
                }

                openDialogStops(mode);
            } else {
                JOptionPane.showMessageDialog(this, res.getString("msgThere_is_no_row"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
        } finally {
            // The cursor is restored in finally so it resets on the early return and on exceptions
            // too.
            setCursor(Cursor.getDefaultCursor());
        }

    }

    public void actionCollectionAssign() {
        if (dataEntryDialog != null) {
            dataEntryDialog.actionDestroy();
            dataEntryDialog = null;
        }

        // Collect the IDs of the selected routes
        int[] selectedRows = table.getSelectedRows();
        ArrayList routeControls = new ArrayList();
        // View rows are converted to model rows so the IDs match the selected routes even when the
        // table is sorted.
        for (int i = 0; i < selectedRows.length; i++) {
            routeControls.add(Long.valueOf(((RouteControl) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]))).getID()));
        }

        // Assign the selected RouteControls
        routeCollectionAssign = new RouteCollectionAssign(getParentFrame(), res.getString("titleRouteCollectionAssign"), true, routeControls);
        // The dialog is created modal, so this call blocks until it closes and the refresh below
        // sees the assignments.
        routeCollectionAssign.setVisible(true);

        // Refresh the view after the assignment dialog is closed
        refreshAll();

    }

    /**
     * Link the Straight Route Records With the Even Route Records From the
     * Selected Routes
     *
     */
    protected void linkStraigthEvenReturnRecords(ArrayList all) {
        try {
            ProxyAppServer.getInstance().getDeliveryMgr().updateStraightEvenReturnRecordsForAllRoutes(all);
        } catch (Exception e) {
            ExceptionHandler.handle(e, "");
        }
    }

    protected void createSoilTickets(RouteControl rc) {
        // Routes that do not print soil tickets are skipped without starting a thread or showing
        // progress.
        if (!rc.getRoute().isPrintSoilTicket()) {
            return;
        }

        try {
            ArrayList routeControlsWithPrintSoil = new ArrayList();
            routeControlsWithPrintSoil.add(rc);

            new CreateSoilTicketThread(routeControlsWithPrintSoil).start();

        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    private class CreateSoilTicketThread extends Thread implements ABSProcessListener {

        ArrayList routeControls;

        /**
         * The constructor runs on the calling thread, so the progress dialog and its callback
         * thread are shown before run() starts on the daemon thread.
         */
        CreateSoilTicketThread(ArrayList routeControls) throws RemoteException {
            setDaemon(true);
            this.routeControls = routeControls;
            // The dialog is stored in the outer field, so starting a second thread replaces the
            // reference the first one uses in run().
            progressDlg = new JGenerationProgress(res.getString("titleCreateSoilCount"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            // The callback object is keyed by this thread's hash code so progress messages reach
            // this dialog.
            CallbackObject callbackObj = new CallbackObject("" + hashCode());
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        public void run() {
            try {
                ProxyAppServer.getInstance().getBillingMgr().createSoilTickets(progressDlg.getCallbackObject(), routeControls, ABSSettings.getCurrentOpenedForm());
            } catch (Exception ex) {
                // On failure the progress dialog is closed here, because processFinished would
                // otherwise be the only path that ends it.
                progressDlg.dispose();
                ExceptionHandler.handle(ex, res.getString("msgCannotCreateSoilTicket"));
            }
        }

        public void processFinished() {
            refreshAll();
            // Printing follows the refresh, so the table shows the new ticket state first.
            GenerateRCInvoicesForm.doPrintSoilTickets(getParentFrame(), routeControls, true);
        }

        @Override
        public void processStarted() {
        }
    }

    public class RouteStopsDialog extends JDataEntryDialog {

        /**
         * Constructor
         *
         * @param accessLevel access level
         */
        public RouteStopsDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, false);
            setTitleForm(res.getString("titleMaintainStops"));
            setSize(new java.awt.Dimension(700, 580));
            centerDialog();
            setVisible(true);
        }

        /**
         * Implementation of the
         * <code>createPresentationObject</code>
         *
         * @return the created presentation Object
         */
        protected JABSPresentationObject createPresentationObject() {
            return new JRouteStops();
        }

    }

    private class SpecialPopupButton extends JButton {

        private JPopupMenu popupMenu = new JPopupMenu();
        int nrButtons = 0;

        public SpecialPopupButton(String text) {
            super();
            setForeground(Color.white);
            setBackground(ABSStyleProperties.getFaddingBaseColor());
            setOpaque(true);
            setBorderPainted(false);
            setContentAreaFilled(false);
            setBorder(null);
            setFocusable(false);
            setFocusTraversalKeysEnabled(false);
            setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/chooseselection.gif"));

            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The menu is shown to the left and above the button, offset by about 21
                    // pixels per item so it opens upward; for example 3 items shift it up 63
                    // pixels.
                    popupMenu.show(((JButton) e.getSource()), -120, -(nrButtons * 21));
                }
            });
        }

        private void addPopupMenuButton(final MyABSButton button) {
            JMenuItem item = new JMenuItem();
            item.setText(button.getText());
            // The menu item simply clicks the real button, so both paths run the same action.
            final JButton btn = button;
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btn.doClick();
                }
            });
            // Linking the item lets MyABSButton.setEnabled keep the menu entry enabled or disabled
            // with the button.
            button.setMenuItem(item);
            popupMenu.add(item);
            nrButtons++;
        }
    }  // END POP UP INNER BUTTON CLASS

    private class MyABSButton extends JABSButton {

        JMenuItem menuItem;

        public MyABSButton() {
            super();
        }

        public void setMenuItem(JMenuItem mi) {
            this.menuItem = mi;
        }

        /**
         * Keeps the linked popup menu item in the same enabled state as the button.
         */
        public void setEnabled(boolean b) {
            super.setEnabled(b);
            if (menuItem != null) {
                menuItem.setEnabled(b);
            }
        }
    }

    public void actionViewPackingAndDeliveryNotes() {

        // Any earlier frame and form are closed first so only one notes window per kind exists.
        if (packingAndDeliveryNotesFrame != null) {
            packingAndDeliveryNotesFrame.dispose();
        }

        if (maintainDeliveryNotesForm != null) {
            maintainDeliveryNotesForm.actionDestroy();
        }

        packingAndDeliveryNotesFrame = new JFrame(res.getString("titleMaintainPackingAndDelivery")) {
            protected void processWindowEvent(java.awt.event.WindowEvent e) {
                super.processWindowEvent(e);
                // On closing, the buttons disabled when the frame opened are enabled again and the
                // table is reloaded to show changes made in the frame.
                if (e.getID() == java.awt.event.WindowEvent.WINDOW_CLOSING) {
                    setVisible(false);
                    btnViewPackingAndDeliveryNotes.setEnabled(true);
                    toolBar.setEnableAllButtons(true);
                    btnChooseSelection.setEnabled(true);
                    dispose();
                    refreshAll();
                }
            }
        };
        // Toolbar and button stay disabled while the frame is open so no second frame or
        // conflicting action starts.
        btnViewPackingAndDeliveryNotes.setEnabled(false);
        toolBar.setEnableAllButtons(false);
        packingAndDeliveryNotesFrame.setIconImage(MainFrame.getInstance().getIconImage());
        JPanel contentPane = (JPanel) packingAndDeliveryNotesFrame.getContentPane();
        contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        contentPane.setLayout(new BorderLayout());

        maintainDeliveryNotesForm = new MaintainDeliveryNotesForm(getAccessLevel(), packingAndDeliveryNotesFrame, true) {
            // The form must not load data on open because the route is set after construction
            // below.
            protected boolean populateOnOpen() {
                return false;
            }
        };
        dialogOpened();

        contentPane.add(maintainDeliveryNotesForm);
        // The first selected route is used; with several routes selected the others are ignored.
        maintainDeliveryNotesForm.setRoute((RouteControl) getSelectedRoutes().get(0));
        maintainDeliveryNotesForm.setAccessLevel(getAccessLevel());
        packingAndDeliveryNotesFrame.pack();
        packingAndDeliveryNotesFrame.setVisible(true);
    }

    public void actionViewClientDeliveryNotes() {

        // Does nothing unless the basis module flag is set.
        if (!hasPWBBASIS) {
            return;
        }

        if (clientDeliveryNotesFrame != null) {
            clientDeliveryNotesFrame.dispose();
        }

        if (maintainClientDeliveryNotesForm != null) {
            maintainClientDeliveryNotesForm.actionDestroy();
        }

        clientDeliveryNotesFrame = new JFrame(res.getString("titleClientDeliveryNotes")) {
            protected void processWindowEvent(java.awt.event.WindowEvent e) {
                super.processWindowEvent(e);
                if (e.getID() == java.awt.event.WindowEvent.WINDOW_CLOSING) {
                    setVisible(false);
                    // After closing, the button is enabled again only when scanning by route is
                    // active.
                    btnViewClientDeliveryNotes.setEnabled(ssPWBSCANBYROUTE);
                    toolBar.setEnableAllButtons(true);
                    btnChooseSelection.setEnabled(true);
                    dispose();
                    refreshAll();
                }
            }
        };
        btnViewClientDeliveryNotes.setEnabled(false);
        toolBar.setEnableAllButtons(false);
        clientDeliveryNotesFrame.setIconImage(MainFrame.getInstance().getIconImage());
        JPanel contentPane = (JPanel) clientDeliveryNotesFrame.getContentPane();
        contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        contentPane.setLayout(new BorderLayout());
        maintainClientDeliveryNotesForm = new MaintainClientDeliveryNoteForm(getAccessLevel(), clientDeliveryNotesFrame);
        dialogOpened();

        contentPane.add(maintainClientDeliveryNotesForm);
        maintainClientDeliveryNotesForm.setAccessLevel(getAccessLevel());
        // The route is set after the form is added, using only the first selected route.
        maintainClientDeliveryNotesForm.setRouteControl((RouteControl) getSelectedRoutes().get(0));

        clientDeliveryNotesFrame.pack();
        clientDeliveryNotesFrame.setVisible(true);
    }

}
