/*
 * Shows a dialog, owned by MainFrame, that lists the business units returned for the current
 * system user and lets the user switch to one of them. The constructor builds the widgets in
 * initialize, places them in jbInit, then packs and centres the dialog. Choosing a row through the
 * Select button, the Enter key or a double click hands the selected BusinessUnit to
 * JABSMenuBar.actionBUSelected and then closes through actionCancel, while Cancel, Escape and
 * closing the window only close it. When the table is built, the row equal to the unit from
 * LastUserProperties.getPrevUsedBU(2) is preselected through indexOf on the loaded data.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSMenuBar;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.LastUserProperties;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Business unit selection dialog.
 */
public class SwitchBUDialog extends JDialog implements ActionListener {

    /**
     * Bundle used for the dialog title, button texts, the active-unit label and the inner table
     * title.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("SelectBU_Res");
    private JLabel lblActiveBU;
    /**
     * Shows the code and description of the business unit that is active when the dialog is built;
     * the table's header panel displays it.
     */
    private JABSRedisplayField txtActiveBU;
    private JABSOKButton btnSelect;
    private JABSCancelButton btnCancel;
    /**
     * Created in initialize, so jbInit can only add it to the content pane after initialize has
     * run.
     */
    private SwitchBUTable switchBUTable;

    /**
     * Public constructor.
     */
    public SwitchBUDialog() {

        // The owner is the main frame; the title, icon, size and position are set only after
        // jbInit has created and placed the components.
        super(MainFrame.getInstance());
        jbInit();
        setTitle(res.getString("titleSelectBU"));
        setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));

        // Pack the UI into dialog
        pack();
        // Center the dialog on the screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the packed dialog, e.g. a 1920-pixel-wide screen and a 500-pixel-wide dialog
        // give x = (1920 - 500) / 2 = 710.
        setLocation((screenSize.width - this.getWidth()) / 2, (screenSize.height - this.getHeight()) / 2);

    }

    /**
     * Initializes the dialog compnents.
     */
    private void jbInit() {

        // Inits the components
        initialize();
        // Set main layout
        getContentPane().setLayout(new BorderLayout());
        // Table is on CENTER
        getContentPane().add(switchBUTable, BorderLayout.CENTER);
        // Buttons are on south
        ABSGridBagPanel buttonsContainer = new ABSGridBagPanel();
        // Select and Cancel sit side by side in one row of the grid bag panel, at columns 1 and 2.
        buttonsContainer.addComponent(btnSelect, 1, 1);
        buttonsContainer.addComponent(btnCancel, 1, 2);
        getContentPane().add(buttonsContainer, BorderLayout.SOUTH);
    }

    /**
     * Initialize the components in the dialog.
     */
    private void initialize() {
        // Creates components
        BusinessUnit bu = ABSSettings.getCurrentBusinessUnit();
        // The label and the redisplay field are created later in this method but still before
        // SwitchBUTable, whose createHeaderPanel adds both to its header.
        btnSelect = new JABSOKButton();
        btnSelect.setText(res.getString("lblSelect"));
        // Runs actionSelect and then actionCancel, so the Enter key both switches the unit and
        // closes the dialog.
        AbstractAction actionSelect = new AbstractAction("select") {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionSelect();
                actionCancel();
            }
        };
        // Bound on key release in the WHEN_IN_FOCUSED_WINDOW map, so Enter fires this action
        // wherever focus lies inside the dialog, not only on the button.
        btnSelect.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), actionSelect.getValue(Action.NAME));

        // Install the action into map
        btnSelect.getActionMap().put(actionSelect.getValue(Action.NAME), actionSelect);

        // Mouse clicks on the button reach actionPerformed through this listener, while Enter goes
        // through the bound action instead, so one press leads to one selection.
        btnSelect.addActionListener(this);
        btnSelect.requestFocus();
        btnCancel = new JABSCancelButton();
        btnCancel.setText(res.getString("lblCancel"));
        AbstractAction cancelAction = new AbstractAction("cancel") {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        };
        // Binds KeyEvent.VK_ESCAPE to be cancel action
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), cancelAction.getValue(Action.NAME));

        // Install the cancel into map
        btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);

        // A click on Cancel also reaches actionPerformed, which only closes the dialog because the
        // source is not btnSelect.
        btnCancel.addActionListener(this);
        lblActiveBU = new JLabel(res.getString("lblActiveBU"));
        txtActiveBU = new JABSRedisplayField();
        // Filled from the unit that ABSSettings reports as current when the dialog is created.
        txtActiveBU.setText(bu.getCode(), bu.getDescription());
        // Use the standard long field size
        txtActiveBU.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        // Init table panel
        switchBUTable = new SwitchBUTable();
        // Sets initial selected item
        switchBUTable.setSelectedModelIndex(switchBUTable.getTableModel().getDataArray().indexOf(
                new BusinessUnit(LastUserProperties.getPrevUsedBU(2))));

        // Sets inner label
        switchBUTable.setInnerFaddingLabelText(res.getString("titleOtherBU"));

        // Turns off the counter that the SwitchBUTable constructor had switched on.
        switchBUTable.setDisplayCounterInStatusBar(false);
        switchBUTable.showCounterOnInnerTitleLabel(false);
        // Double click will select the business unit
        switchBUTable.getTable().addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                // Single clicks only move the selection; a double click selects and closes, like
                // the Enter key.
                if (e.getClickCount() == 2) {
                    actionSelect();
                    actionCancel();
                }
            }
        });
    }

    /**
     * Action Performed controller.
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {

        // Only the Select button triggers a switch, and every event that arrives here closes the
        // dialog.
        if (e.getSource() == btnSelect) {
            actionSelect();
        }
        actionCancel();

    }

    /**
     * Closes dialog when the window is closing.
     *
     * @param e WindowEvent
     */
    protected void processWindowEvent(WindowEvent e) {
        // Treats the close box like Cancel, then still passes the event to JDialog so the default
        // close handling runs.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            actionCancel();
        }
        super.processWindowEvent(e);
    }

    /**
     * Approve pressed event handler.
     */
    public void actionSelect() {
        // With no row selected the result is null and no switch happens, but callers still close
        // the dialog afterwards.
        BusinessUnit bu = (BusinessUnit) switchBUTable.getSelectedObject();
        if (bu != null) {
            JABSMenuBar.getInstance().actionBUSelected(
                    (BusinessUnit) switchBUTable.getSelectedObject());
        }
    }

    /**
     * Cancel pressed event handler.
     */
    public void actionCancel() {

        // Saves the grid settings before hiding, then detaches this dialog from the Select button,
        // so later clicks on it no longer reach actionPerformed while the Enter binding stays in
        // place.
        switchBUTable.storeDefaultGridInfo();
        // Removes approve button action listener
        btnSelect.removeActionListener(this);
        setVisible(false);

    }

    /**
     * Table panel listing the business units available to the user.
     *
     */
    public final class SwitchBUTable extends JABSTablePanel {
        
        /**
         * Separate lookup of the same bundle, used for the table title.
         */
        private ABSResourceBundle res = ABSResourceBundle.getBundle("SelectBU_Res");

        /**
         * Default constructor.
         */
        public SwitchBUTable() {

            super(true, 3072);
            setDisplayCounterInStatusBar(true);
            setTitle(res.getString("titleSwitchBU"));
            populate();
        }

        /**
         * Swaps in a left-aligned flow panel that holds the outer dialog's active-unit label and
         * field instead of the default header.
         */
        protected void createHeaderPanel() {
            // Next code lines will replace panel's default BorderLayout with FlowLayout
            headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            headerPanel.add(lblActiveBU);
            headerPanel.add(txtActiveBU);
        }

        /**
         * Must be used to provide table column model.
         *
         * @return TableColumnModel
         */
        protected TableColumnModel initTableColumnModel() {
            // Two columns, code at 75 pixels and description at 375, matching model columns 0 and
            // 1.
            TableColumnModel tcm = new DefaultTableColumnModel();
            tcm.addColumn(new TableColumn(0, 75));
            tcm.addColumn(new TableColumn(1, 375));
            return tcm;
        }

        /**
         * Gets data array for the table.
         *
         * @return Collection List
         * @param sel <code>SelectionCriteria</code> sel
         */
        public Collection<?> getCollection(SelectionCriteria sel) throws Exception {
            // Ignores the selection criteria and always loads the units that the plant manager
            // returns for the system user.
            return ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitPerSystemUser();
        }

        /**
         * Method that must be provided in descendants for data delete.
         *
         *
         * @param id long Record primary key
         */
        public void deleteRecord(long id) {
        }

        /**
         * No data entry form is supplied, so this list offers no record editing.
         */
        protected DataEntryFormIC createDataEntryDialog() {
            return null;
        }

        protected IABSTableModel initTableModel() {

            // Each row object is cast to BusinessUnit, and any column index other than 0 or 1
            // yields null for the name, class and value.
            return new ABSPOTableModel() {
                
                ABSResourceBundle res = ABSResourceBundle.getBundle("SelectBU_Res");
                
                public int getColumnCount() {
                    return 2;
                }

                public String getColumnName(int col) {
                    switch (col) {
                        case 0:
                            return res.getString("colCode");
                        case 1:
                            return res.getString("colDescription");
                        default:
                            return null;
                    }

                }

                public Class<?> getColumnClass(int col) {

                    switch (col) {
                        case 0:
                            return String.class;
                        case 1:
                            return String.class;
                        default:
                            return null;
                    }

                }

                public Object getValueAt(int row, int col) {

                    BusinessUnit bu = (BusinessUnit) getObjectAt(row);
                    switch (col) {
                        case 0:
                            return bu.getCode();
                        case 1:
                            return bu.getDescription();
                        default:
                            return null;
                    }

                }

            };

        }
    }
}
