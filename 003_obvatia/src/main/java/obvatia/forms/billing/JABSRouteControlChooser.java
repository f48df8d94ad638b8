/*
 * A window that lists RouteControl records for the current business unit's plant within a
 * driving-date range, and hands the one the user picks to the owning table panel. The constructor
 * builds the components through jbInit and initialize, then ends with setVisible(true), so
 * creating the chooser opens it and loads its data. setVisible is the hub for every open and
 * close: showing disables the parent button, notifies the table panel and re-queries; hiding gives
 * focus back to the parent button and notifies the panel. Picking a row by Select, Enter or
 * double-click passes it to assignToRoute when the panel is an InvoiceHeaderTableForStatus, then
 * hides the window and empties the model.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSelectButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;


public class JABSRouteControlChooser extends JFrame {
    /**
     * Bundle that supplies every caption and message string shown by this window.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

    private JABSTable table;
    private JABSButton parentButton;
    private JABSTablePanel tablePanel;
    private UnsettledRouteStatusControlTableModel model;

    protected JABSButton btnSelect = null;
    protected JABSButton btnCancel = null;

    protected AbstractAction actionSelect = null;
    protected AbstractAction actionCancel = null;

    protected JABSFaddingLabel titleLabel;

    private JLabel lblFromDate;
    private JABSDateField dfFromDate;

    private JLabel lblToDate;
    private JABSDateField dfToDate;

    /**
     * Captured once in initialize and used as the default from-date.
     */
    private Date currentDate;

    /**
     * The order matters: jbInit must create the date fields and model before setVisible(true) runs
     * populate, which reads both.
     */
    public JABSRouteControlChooser(JABSTablePanel tablePanel, JABSButton parentButton) {
        this.tablePanel = tablePanel;
        this.parentButton = parentButton;

        setTitle(res.getString("Choose_Route_To"));
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        jbInit();
        setIconImage(MainFrame.getInstance().getIconImage());
        parentButton.setEnabled(false);
        // centerDialog runs before pack, so it works with the frame's size as it is before
        // packing.
        centerDialog();
        pack();

        //-----------------------------------------------------------------
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                setFocusFields();
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                setFocusFields();
            }
        });
        // Escape hides the window through the overridden setVisible; Enter only puts focus back on
        // the table.
        addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    setVisible(false);
                }
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    setFocusFields();
                }
            }
        });
        //-----------------------------------------------------------------
        setVisible(true);
    }

    /**
     * Re-queries the billing manager on every call, replacing the table contents; callers are
     * setVisible(true) and the two date listeners.
     */
    public void populate() {

        try {

            SelectionCriteria sc = new SelectionCriteria();
            // The two drivingDate conditions bound the result by the from and to fields; the other
            // four filter on status fields, a flag and the current plant's ID.
            sc.addCondition("settlementstatus", 2, Integer.valueOf(3), 9);
            sc.addCondition("checkInvoiceBU", 1, Boolean.TRUE, 9);
            sc.addCondition("pocketpcstatus", 2, Integer.valueOf(1), 9);
            sc.addCondition("plant", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
            sc.addCondition("drivingDate", 4, dfFromDate.getSQLDate(), 9);
            sc.addCondition("drivingDate", 5, dfToDate.getSQLDate(), 9);

            ArrayList<RouteControl> allData = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, RouteControl.class);
            model.populate(allData);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            // On any failure the rows are cleared, so rows from an earlier date range are not left
            // on screen after the error is reported.
            model.removeAllRows();
        }
    }

    /**
     * Each show refreshes the data before super.setVisible, so the table is filled by the time the
     * window appears.
     */
    public void setVisible(boolean visible) {
        parentButton.setEnabled(!visible);
        if (visible) {
            dialogOpened();
            populate();
        } else {
            parentButton.grabFocus();
            dialogClosed();
        }
        super.setVisible(visible);
    }

    public void dialogOpened() {
        tablePanel.dialogOpened();
    }

    public void dialogClosed() {
        tablePanel.dialogClosed();
    }

    /**
     * Centres within the table panel's dimensions rather than the screen: a 400x300 frame over an
     * 800x600 panel lands at (200,150). A frame larger than the panel is clamped first, so the
     * offsets never go negative.
     */
    private void centerDialog() {
        java.awt.Dimension screenSize = tablePanel.getSize();
        java.awt.Dimension frameSize = getSize();
        if (frameSize.height > screenSize.height) frameSize.height = screenSize.height;
        if (frameSize.width > screenSize.width) frameSize.width = screenSize.width;
        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }

    protected class SelectAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            actionSave();
        }
    }

    protected class CancelAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            actionCancel();
        }
    }

    /**
     * Returns false and keeps the window open when no row is selected or assignment throws. The
     * view row is converted because the table's sort order may differ from the model's. Other
     * panel types just close without receiving the selection.
     */
    public boolean actionSave() {
        RouteControl selectedRouteControl;
        int row = table.getSelectedRow();

        if (row == -1) {
            return false;
        }
        selectedRouteControl = (RouteControl) model.getObjectAt(table.convertViewRowToModelRow(row));
        try {
            if (tablePanel instanceof InvoiceHeaderTableForStatus) {
                ((InvoiceHeaderTableForStatus) tablePanel).assignToRoute(selectedRouteControl);
            }
            setVisible(false);
            // Clearing after hiding is harmless, because the next show calls populate again.
            model.setDataArray(null);
            return true;
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, "");
            return false;
        }
    }


    /**
     * Tries the same selection as Select, then empties the model whether or not that succeeded.
     */
    public boolean actionClose() {
        boolean saveResult = actionSave();
        model.setDataArray(null);
        return saveResult;
    }


    /**
     * Releases the model data, the table and the table panel, and nulls the references;
     * setVisible, dialogOpened and dialogClosed dereference tablePanel, so the chooser is not
     * meant to be shown again after this.
     */
    public boolean actionDestroy() {
        if (model != null)
            model.setDataArray(null);

        if (table != null) {
            table.actionDestroy();
            table = null;
        }

        if (tablePanel != null) {
            tablePanel.actionDestroy();
            tablePanel = null;
        }
        return true;
    }


    public void actionCancel() {
        table.requestFocus();
        table.repaint();
        setVisible(false);
        tablePanel.dialogClosed();
    }


    /**
     * Builds every component that jbInit lays out. It must run first because the date listeners,
     * the table and the buttons all refer to these fields.
     */
    private void initialize() {

        currentDate = new Date(System.currentTimeMillis());
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate"));
        dfFromDate = new JABSDateField();
        // The from-date is set before its listener is attached, so this initial value does not
        // trigger a query.
        dfFromDate.setDate(currentDate);
        dfFromDate.addDateChangeListener(new DateChangeListener() {
            public void dateChanged(DateChangeEvent e) {
                // Both date fields share this check: an empty field or a from-date later than the
                // to-date shows a message instead of querying. Equal dates are accepted because
                // after is strict.
                if ((JABSRouteControlChooser.this.dfFromDate.getDate() == null || JABSRouteControlChooser.this.dfToDate.getDate() == null))
                    JOptionPane.showMessageDialog(JABSRouteControlChooser.this.dfToDate.getParent(), res.getString("msgBoth_dates_should_be"));
                else if (JABSRouteControlChooser.this.dfFromDate.getDate().after(JABSRouteControlChooser.this.dfToDate.getDate())) {
                    JOptionPane.showMessageDialog(JABSRouteControlChooser.this.dfToDate.getParent(), res.getString("msgTo_date_OF_COURSE"));
                } else JABSRouteControlChooser.this.populate();
            }
        });
        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblToDate"));
        dfToDate = new JABSDateField();
        // The default range is a week: the to-date is the from-date plus 7 days.
        dfToDate.setDate(ABSUtil.getDatePlusDays(dfFromDate.getSQLDate(), 7));
        dfToDate.addDateChangeListener(new DateChangeListener() {
            public void dateChanged(DateChangeEvent e) {
                if ((JABSRouteControlChooser.this.dfFromDate.getDate() == null || JABSRouteControlChooser.this.dfToDate.getDate() == null))
                    JOptionPane.showMessageDialog(JABSRouteControlChooser.this.dfToDate.getParent(), res.getString("msgBoth_dates_should_be"));
                else if (JABSRouteControlChooser.this.dfFromDate.getDate().after(JABSRouteControlChooser.this.dfToDate.getDate())) {
                    JOptionPane.showMessageDialog(JABSRouteControlChooser.this.dfToDate.getParent(), res.getString("msgTo_date_OF_COURSE"));
                } else JABSRouteControlChooser.this.populate();
            }
        });

        if (model != null) model = null;
        model = new UnsettledRouteStatusControlTableModel();
        DefaultTableColumnModel tableColumnModel = new DefaultTableColumnModel();
        // Preferred widths for model columns 0 to 2: date, route number and description.
        tableColumnModel.addColumn(new TableColumn(0, 80));
        tableColumnModel.addColumn(new TableColumn(1, 80));
        tableColumnModel.addColumn(new TableColumn(2, 200));

        table = new JABSTable(model, tableColumnModel);
        table.setAutoResizeMode((JTable.AUTO_RESIZE_ALL_COLUMNS));
        // Single selection guarantees that actionSave acts on exactly one row.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) actionSave();
            }
        });

        titleLabel = new JABSFaddingLabel();
        titleLabel.setText(res.getString("titleLabel_Text"));

        actionSelect = new SelectAction();
        btnSelect = new JABSSelectButton();
        // Enter is bound on key release and Escape likewise, for the whole focused window, so they
        // work even when the button itself lacks focus.
        linkActionToButton(actionSelect, btnSelect, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true));
        btnSelect.setFocusPainted(true);

        actionCancel = new CancelAction();
        btnCancel = new JABSCancelButton(false);
        btnCancel.setFocusPainted(true);
        linkActionToButton(actionCancel, btnCancel, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true));
    }

    private void jbInit() {


        initialize();

        JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
        northPanel.add(lblFromDate);
        northPanel.add(dfFromDate);
        northPanel.add(lblToDate);
        northPanel.add(dfToDate);

        //приатачиваем компоненчики
        JScrollPane jScrollPane1 = new JScrollPane();
        jScrollPane1.getViewport().add(table, null);
        // Fixed preferred size for the scroll area so pack gives the table a usable height
        // regardless of row count.
        jScrollPane1.setPreferredSize(ABSGridBagPanel.HUGE_4_FIELD);

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(titleLabel, BorderLayout.NORTH);
        centerPanel.add(jScrollPane1, BorderLayout.CENTER);

        JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 2));
        btnSelect.setMargin(new Insets(0, 0, 0, 2));
        btnCancel.setMargin(new Insets(0, 0, 0, 2));
        toolBar.add(btnSelect);
        toolBar.add(btnCancel);
        toolBar.setMinimumSize(ABSGridBagPanel.MEDIUM_FIELD);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(northPanel, BorderLayout.NORTH);
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        getContentPane().add(toolBar, BorderLayout.SOUTH);
    }

    /**
     * Table focus is restored on resize, activation and Enter, so keyboard selection works
     * straight away.
     */
    private void setFocusFields() {
        if (table != null) table.grabFocus();
    }

    /**
     * Registers the action under its class name in the button's focused-window input map and
     * action map, and also as a click listener, so the keystroke and a mouse click run the same
     * action.
     */
    protected final void linkActionToButton(Action action, JButton button, KeyStroke accelerator) {
        String actionName = action.getClass().getName();
        button.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(accelerator, actionName);
        button.getActionMap().put(actionName, action);
        button.addActionListener(action);
    }

    /**
     * Read-only model that reads each row's columns straight from the RouteControl stored at that
     * row.
     */
    private class UnsettledRouteStatusControlTableModel extends ABSPOTableModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

        public UnsettledRouteStatusControlTableModel() {
        }

        /**
         * Column classes let the table render column 0 as a date and column 1 as a number.
         */
        public Class getColumnClass(int col) {
            switch (col) {
                case 0:
                    return Date.class;
                case 1:
                    return Integer.class;
                case 2:
                    return String.class;
                default:
                    return String.class;
            }
        }

        public int getColumnCount() {
            return 3;
        }

        public String getColumnName(int col) {
            switch (col) {
                case 0:
                    return res.getString("Date1");
                case 1:
                    return res.getString("Route_Number");
                case 2:
                    return res.getString("Description1");
                default:
                    return "";
            }
        }

        /**
         * Returns null for every column.
         */
        public String getColumnProperty(int col) {
            return null;
        }

        public Object getValueAt(int row, int col) {
            RouteControl rc = (RouteControl) getObjectAt(row);
            switch (col) {
                case 0:
                    return rc.getDrivingDate();
                case 1:
                    // Both route columns go through getRoute, so each RouteControl row is expected
                    // to carry a route.
                    return rc.getRoute().getRouteNumber();
                case 2:
                    return rc.getRoute().getDescription();
                default:
                    return "";
            }
        }

        // The table is read-only.
        public void setValueAt(Object value, int row, int col) {
        }
    }

}
