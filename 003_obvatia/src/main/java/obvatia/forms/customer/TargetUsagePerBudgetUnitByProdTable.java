/*
 * Shows and edits, in a grid, the target usage rows of one customer and budget unit for a single
 * product, size and finishing method, filtered by a start date and a valid-at date. The caller
 * sets customer and budget unit through populate(Customer, BudgetUnit), and the header combo boxes
 * then cascade: each choice asks the server for the options of the next level. Choosing a
 * finishing method calls populate() to reload, and getCollection builds the rows from the header
 * choices. Text edits in the table raise a shared changed flag that enables Save and Cancel and
 * disables History. Save checks for overlapping date ranges within the grid and against stored
 * rows before sending the rows to the server. Cancel, the two date fields and a budget unit change
 * all discard edits by reloading.
 */
package obvatia.forms.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.bl.garment.BudgetUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.models.customer.TargetUsagePerBudgetUnitByProdTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSDuplicateButton;
import obvatia.swing.button.JABSFindButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Grid panel that also serves as the table's property change listener, to track unsaved edits, and
 * as its selection listener; both are registered in the constructor.
 */
public class TargetUsagePerBudgetUnitByProdTable extends JABSTablePanel implements PropertyChangeListener, ListSelectionListener {

    /**
     * Bundle for labels and messages. It is assigned in createActionsAndButtons, so that method
     * must run before createHeaderPanel and before any message dialog, because they read it.
     */
    transient ABSResourceBundle res;
    // --- header ->
    private JLabel lblProduct;
    private JLabel lblSize;
    private JLabel lblFinishingMethod;
    private ProductComboBox cmbProduct;
    private SizeDefinitionComboBox cmbSize;
    private FinishingMethodComboBox cmbFinishingMethod;
    
    private JLabel lblValidAtDate;
    private JLabel lblStartDate;
    
    JABSDateField dfValidAtDate;
    private JABSDateField dfStartDate;

    /**
     * IDs of the current product, size and finishing method. The combo listeners pass them to the
     * server query for the next level and compare against them to spot a real change. -1 marks
     * size or finishing method as cleared.
     */
    private long lastProduct;
    private long lastSize;
    private long lastFinishingMethod;
    /**
     * Dates last seen in the date fields. A focus loss reloads only when the field's value differs
     * from these.
     */
    private Date lastStartDate;
    private Date lastValidAtDate;
    
    /**
     * Customer whose product list is loaded. populate(Customer, BudgetUnit) reloads the product
     * combo only when a different customer ID arrives.
     */
    private long lastCustomer;
    private long lastBudgetUnit;
    /**
     * Budget unit whose rows are shown. getCollection returns an empty list unless it is above
     * zero, and -1 is stored when no budget unit is given.
     */
    private long selectedBudgetUnitID;
    
    private JABSButton btnCancel;
    private JABSButton btnSave;
    private JABSButton btnViewistory;
    private JABSButton btnRenew;
    /**
     * Created on first use and reused afterwards; disposed in actionDestroy.
     */
    private JTargetUsagePerBudgetUnitHistory historyDlg;
    /**
     * Created on first use and reused afterwards.
     */
    private TargetUsageRenew renewDlg;
    /**
     * True once a table text edit has occurred since the last save or reload; drives the Save and
     * Cancel buttons.
     */
    private boolean somethingChanged;
    /**
     * Set by a product choice so that the size and finishing method listeners cascade even if the
     * next choice keeps the same ID. Cleared when a finishing method triggers a reload or a new
     * customer arrives.
     */
    private boolean shouldRefresh;

    /**
     * Constructor
     * @param parent
     * @param title
     */
    public TargetUsagePerBudgetUnitByProdTable(JABSPresentationObjectGeneric<TargetUsagePerBudgetUnit> parent, String title) {
        super(true, 112, false, true, true, false);
        setTitle(title);

        setOneFaddingLabel();
        setParentPresentationObject(parent);

        // Only one row can be selected, which the history and renew actions rely on when they read
        // the selected row.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setSomethingChanged(false);
        // enableSaveCancelButtons dereferences btnSave and btnCancel, so createActionsAndButtons
        // must already have created them when this line runs.
        enableSaveCancelButtons();
        // Text property changes from the table mark the grid as edited; see propertyChange.
        table.addPropertyChangeListener(this);
        getTable().getSelectionModel().addListSelectionListener(this);
    }

    @Override
    protected void createActionsAndButtons() {
        super.createActionsAndButtons();
        // The button texts below and the header labels read this bundle, so it is loaded before
        // they are built.
        res = ABSResourceBundle.getBundle("TargetUsagePerBudgetUnit_Res");
        //bar Save Changes ----->
        AbstractAction saveAction = new AbstractAction("save") { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e) {
                actionSaveChanges();
            }
        };
        btnSave = new JABSSaveButton(true);
        btnSave.setTABTraverseable(false);
        btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save"); //$NON-NLS-1$
        btnSave.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);
        btnSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionSaveChanges();
            }
        });

        //bar Cancel Changes ----->
        AbstractAction cancelAction = new AbstractAction("cancel") { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e) {
                actionCancelChanges();
            }
        };

        btnCancel = new JABSCancelButton(true);
        btnCancel.setTABTraverseable(false);
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel"); //$NON-NLS-1$
        btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionCancelChanges();
            }
        });

        //bar view his ----->
        AbstractAction historyAction = new AbstractAction("history") { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e) {
                actionViewHistory();
            }
        };

        btnViewistory = new JABSFindButton(true);
        btnViewistory.setText(res.getString("btnViewHistory"));//$NON-NLS-1$
        btnViewistory.setTABTraverseable(false);
        // History starts enabled. A text edit disables it until Save, or Cancel on a non-empty
        // grid, turns it on again.
        btnViewistory.setEnabled(true);
        btnViewistory.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), "history"); //$NON-NLS-1$
        btnViewistory.getActionMap().put(historyAction.getValue(Action.NAME), historyAction);
        btnViewistory.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionViewHistory();
            }
        });
        
        //bar renew ----->
        AbstractAction renewAction = new AbstractAction("renew") { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e) {
                actionRenew();
            }
        };

        btnRenew = new JABSDuplicateButton(true);
        btnRenew.setText(res.getString("btnRenew"));//$NON-NLS-1$
        btnRenew.setTABTraverseable(false);
        // Renew starts disabled. getCollection enables it once a loaded row has already been
        // stored and the access level is 0.
        btnRenew.setEnabled(false);
        btnRenew.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, true), "renew"); //$NON-NLS-1$
        btnRenew.getActionMap().put(renewAction.getValue(Action.NAME), renewAction);
        btnRenew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionRenew();
            }
        });        
    }

    /**
     * Both buttons follow only the changed flag, so they are always enabled or disabled together.
     */
    public void enableSaveCancelButtons() {
        btnSave.setEnabled(isSomethingChanged());
        btnCancel.setEnabled(isSomethingChanged());
    }

    @Override
    protected void configureTable() {        
        // An edit stays open when the table loses focus. An open edit is committed only by
        // actionSaveChanges through editingStopped, or dropped by cancelEditing.
        table.putClientProperty("terminateEditOnFocusLost", false);
        table.setNextRowOnEnter(false);               
        // Column 2 holds the target usage as a real number; columns 3 and 4 hold dates, and each
        // date column gets its own editor instance.
        table.setCellEditor(2,
                RealCellEditor.createRealCellEditor(6, 2, true, true));
        DateCellEditor dce1 = DateCellEditor.createDateCellEditor();
        DateCellEditor dce2 = DateCellEditor.createDateCellEditor();
        table.setCellEditor(3, dce1);
        table.setCellEditor(4, dce2);
    }

    /**
     * Create table - JABSGridData
     */
    @Override
    protected void createJustGrid() {
        // The table subclass pre-fills an empty target usage cell from the row above, both when
        // editing starts and when a mouse press lands on a cell.
        table = new JABSTable(tableModel, tableColumnModel) {

            @Override
            public boolean editCellAt(int row, int column) {
                fillNextCell(row, column);
                return super.editCellAt(row, column);
            }

            @Override
            public void adjustFocusAndSelection(MouseEvent e) {
                Point p = e.getPoint();
                int row = rowAtPoint(p);
                int column = columnAtPoint(p);
                // Presses outside any cell are ignored.
                if (column == -1 || row == -1) {
                    return;
                }
                // Only the pre-fill runs here; the inherited focus and selection handling is not
                // called.
                fillNextCell(row, column);
            }            

            // an empty target usage cell takes the value of the row above
            private void fillNextCell(int row, int column) {
                // The check uses the model column, so reordering columns in the view does not
                // change which column is pre-filled.
                int columnModel = convertColumnIndexToModel(column);
                if (columnModel == 2) {
                    requestFocus();
                    int viewRow = row;
                    // The first view row has no row above to copy from.
                    if (viewRow < 1) {
                        return;
                    }
                    // Rows are paired by view order. If view row 2 holds 1.25 and view row 3 is
                    // empty, entering row 3 sets both its object and its editor field to 1.25.
                    int modelRow = table.convertViewRowToModelRow(viewRow);
                    TargetUsagePerBudgetUnit tubu = (TargetUsagePerBudgetUnit) tableModel.getObjectAt(modelRow);
                    // A present value is never overwritten, and nothing happens when the row above
                    // is empty too.
                    if (tubu != null && tubu.getTargetUsage() == null) {
                        int modelRow2 = table.convertViewRowToModelRow(viewRow - 1);
                        TargetUsagePerBudgetUnit tubu2 = (TargetUsagePerBudgetUnit) tableModel.getObjectAt(modelRow2);
                        if (tubu2 != null && tubu2.getTargetUsage() != null) {
                            tubu.setTargetUsage(tubu2.getTargetUsage());
                            ((RealCellEditor) table.getCellEditor(modelRow, column)).getNumberTextField()
                                            .setValue(tubu2.getTargetUsage());
                        }
                    }
                }
            }
        };
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (tableModel.getRowCount() == 0) {
            return;
        }
        int row = table.getSelectedRow();
        int modelRow = table.convertViewRowToModelRow(row);
        if (modelRow == -1) {
            return;
        }
    }

    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        //Save + Cancel + view history + renew
        ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();
        listToolBar.add(btnSave);
        listToolBar.add(btnCancel);
        listToolBar.add(btnViewistory);
        listToolBar.add(btnRenew);
        return listToolBar;
    }

    /**
     * No entry dialog is created; rows are edited directly in the grid.
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    /**
     * Deleting a record does nothing in this panel.
     */
    @Override
    public void deleteRecord(long id) throws Exception { }

    @Override
    protected IABSTableModel initTableModel() {
        return new TargetUsagePerBudgetUnitByProdTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Five columns for model indexes 0 to 4, with starting widths. Indexes 2, 3 and 4 match
        // the editors set in configureTable and the pre-fill check.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 250));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 80));
        tcm.addColumn(new TableColumn(4, 80));
        return tcm;
    }

    @Override
    public Collection getCollection(SelectionCriteria selCriteria) {
        Product selectedProduct = null;
        SizeDefinition selectedSize = null;
        FinishingMethod selectedFinishingMethod = null;
        try {
            selectedProduct = (Product) cmbProduct.getSelectedItem();
            selectedSize = (SizeDefinition) cmbSize.getSelectedItem();
            selectedFinishingMethod = (FinishingMethod) cmbFinishingMethod.getSelectedItem();
            // Rows are loaded only when there is a budget unit above zero, a product, a size and a
            // finishing method, and both dates are set; otherwise the empty list at the end is
            // returned, so the grid stays empty while the header is incomplete.
            if (selectedBudgetUnitID > 0 && selectedProduct != null && selectedSize != null && selectedFinishingMethod != null && dfStartDate.getSQLDate() != null && dfValidAtDate.getSQLDate() != null) {
                List list = ProxyAppServer.getInstance().getCustomerMgr().getTargetUsagePerBudgetUnit(lastCustomer, ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), ABSUtil.fromDateToLong(dfValidAtDate.getSQLDate()),
                    -1L, selectedBudgetUnitID, ABSSettings.getCurrentLanguage().getID(), -1L, selectedProduct.getID(), selectedSize.getID(), selectedFinishingMethod.getID());//get all
                boolean shouldEnableBtnRenew = false;
                // Each returned row gets the selected product, size and finishing method objects,
                // so validateOverlap can compare their IDs and getDesc can name them. A row with
                // an ID above zero is already stored.
                for (Iterator it = list.iterator(); it.hasNext();) {
                    TargetUsagePerBudgetUnit tubu = (TargetUsagePerBudgetUnit) it.next();
                    tubu.setProduct((Product) cmbProduct.getSelectedItem());
                    tubu.setSizeDefinition((SizeDefinition) cmbSize.getSelectedItem());
                    tubu.setFinishingMethod((FinishingMethod) cmbFinishingMethod.getSelectedItem());
                    if (tubu.getID() > 0) {
                        shouldEnableBtnRenew = true;
                    }
                }
                // One stored row is enough, but access level 0 is also required. For example, a
                // list holding only rows with ID 0 leaves Renew disabled.
                btnRenew.setEnabled(shouldEnableBtnRenew && getAccessLevel() == 0);
                return list;
            }
        } catch (Exception e) {
            // A failure shows a dialog and falls through to the empty list.
            ExceptionHandler.handleWithDialog(e, e.getMessage());
        }
        return new ArrayList();
    }

    /**
     * 
     * @param customer
     * @param bu
     */
    public void populate(Customer customer, BudgetUnit bu) {
        // A null customer only empties the three combos. lastCustomer keeps its value, so passing
        // that same customer again later skips the product reload below.
        if (customer != null) {
            if (lastCustomer != customer.getID()) {
                lastCustomer = customer.getID();
                shouldRefresh = false;
                ArrayList list = new ArrayList<PersistentObjectDesc>();
                try {
                    // Products are queried for the new customer on the valid-at date, with product
                    // and size passed as -1L.
                    list = ProxyAppServer.getInstance().getCustomerMgr().
                            getProductsSizesFinishingMethodsFromSDL(ABSUtil.fromDateToLong(dfValidAtDate.getSQLDate()),
                            lastCustomer, -1L, -1L, ABSSettings.getCurrentLanguage().getID());
                } catch (ServerArchipelException e) {
                    ExceptionHandler.handleWithDialog(e, e.getMessage());
                }
                // Clearing the sizes, the finishing methods and their last IDs makes the next
                // choice look new to the listeners.
                lastFinishingMethod = -1L;
                cmbFinishingMethod.setDataArray(null);
                lastSize = -1L;
                cmbSize.setDataArray(null);
                cmbProduct.setDataArray(list);
            }
            // A changed budget unit, or none at all, reloads the grid through actionCancelChanges
            // and drops unsaved edits. The same budget unit again leaves the grid as it is, even
            // when the customer changed.
            if (bu != null && selectedBudgetUnitID != bu.getID()) {
                selectedBudgetUnitID = bu.getID();
                actionCancelChanges();
            } else if (bu == null) {
                selectedBudgetUnitID = -1L;
                actionCancelChanges();
            }
        } else {
            cmbFinishingMethod.setDataArray(null);
            cmbSize.setDataArray(null);
            cmbProduct.setDataArray(null);
        }
    }

    @Override
    protected void createHeaderPanel() {
        // The header controls sit in a grid-bag panel inside a left-aligned flow panel.
        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        ABSGridBagPanel headerPanelInner = new ABSGridBagPanel();

        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct_Text"));//$NON-NLS-1$
        cmbProduct = ProductComboBox.createComboBox();
        cmbProduct.setPreferredSize(ABSGridBagPanel.DIMENSION_235);
        lblProduct.setLabelFor(cmbProduct);
        cmbProduct.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Choosing a product loads its sizes for the customer and valid-at date and
                // empties the finishing methods. When exactly one size comes back, it is selected
                // at once.
                lastProduct = ((Product) cmbProduct.getSelectedItem()).getID();
                // This makes the size listener cascade even when the new size has the same ID as
                // lastSize.
                shouldRefresh = true;
                ArrayList list = new ArrayList<PersistentObjectDesc>();
                try {
                    list = ProxyAppServer.getInstance().getCustomerMgr().
                            getProductsSizesFinishingMethodsFromSDL(ABSUtil.fromDateToLong(dfValidAtDate.getSQLDate()),
                            lastCustomer, lastProduct, -1L, ABSSettings.getCurrentLanguage().getID());
                } catch (ServerArchipelException se) {
                    ExceptionHandler.handleWithDialog(se, se.getMessage());
                }
                lastFinishingMethod = -1L;
                cmbFinishingMethod.setDataArray(null);
                cmbSize.setDataArray(list);
                if (list.size() == 1) {
                    cmbSize.setSelectedIndex(0);
                }
            }
        });

        lblSize = new JLabel();
        lblSize.setText(res.getString("lblSizeDefinition_Text"));//$NON-NLS-1$
        cmbSize = SizeDefinitionComboBox.createComboBox();
        cmbSize.setPreferredSize(ABSGridBagPanel.DIMENSION_235);
        lblSize.setLabelFor(cmbSize);
        cmbSize.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Runs on a forced refresh or when the selected size ID differs from lastSize. It
                // loads the finishing methods for customer, product and size, and keeps
                // shouldRefresh true so the finishing method listener also acts on an unchanged
                // ID.
                if ( shouldRefresh ||
                        (cmbSize.getSelectedItem() != null &&
                        lastSize != ((SizeDefinition) cmbSize.getSelectedItem()).getID())) {
                    lastSize = ((SizeDefinition) cmbSize.getSelectedItem()).getID();
                    shouldRefresh = true;
                    ArrayList list = new ArrayList<PersistentObjectDesc>();
                    try {
                        list = ProxyAppServer.getInstance().getCustomerMgr().
                                getProductsSizesFinishingMethodsFromSDL(ABSUtil.fromDateToLong(dfValidAtDate.getSQLDate()),
                                lastCustomer, lastProduct, lastSize, ABSSettings.getCurrentLanguage().getID());
                    } catch (ServerArchipelException se) {
                        ExceptionHandler.handleWithDialog(se, se.getMessage());
                    }
                    cmbFinishingMethod.setDataArray(list);
                    // When exactly one finishing method comes back, it is selected straight away.
                    if (list.size() == 1) {
                        cmbFinishingMethod.setSelectedIndex(0);
                    }
                }
            }
        });

        lblFinishingMethod = new JLabel();
        lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));//$NON-NLS-1$
        cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.DIMENSION_235);
        lblFinishingMethod.setLabelFor(cmbFinishingMethod);
        cmbFinishingMethod.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Reloads only for a non-null choice that is forced or new. It then clears
                // shouldRefresh, so choosing the same finishing method again does nothing.
                if (cmbFinishingMethod.getSelectedItem() != null &&
                        (shouldRefresh ||
                        lastFinishingMethod != ((FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID())) {
                    lastFinishingMethod = ((FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID();
                    shouldRefresh = false;
                    populate();
                }
            }
        });

        lblValidAtDate = new JLabel(res.getString("lblValidAtDate"));
        dfValidAtDate = new JABSDateField();
        dfValidAtDate.setNotNull(true);
        // Leaving the valid-at field with a new date reloads through actionCancelChanges, which
        // discards unsaved edits; leaving it unchanged does nothing.
        dfValidAtDate.addFocusListener(new FocusListener() {
            @Override
                public void focusLost(FocusEvent e) {
                    if (ABSUtil.compareSQLDates(lastValidAtDate, dfValidAtDate.getSQLDate()) != 0) {
                        lastValidAtDate = dfValidAtDate.getSQLDate();
                        actionCancelChanges();
                    }
                }

                @Override
                public void focusGained(FocusEvent e) {
                }
            });
        // Seeded from the field now, so the first focus loss without a change does not reload.
        lastValidAtDate = dfValidAtDate.getSQLDate();
        lblStartDate = new JLabel(res.getString("lblStartDate"));
        dfStartDate = new JABSDateField();
        dfStartDate.setNotNull(true);
        // Same rule for the start date: only a changed value reloads, and unsaved edits are lost.
        dfStartDate.addFocusListener(new FocusListener() {
            @Override
                public void focusLost(FocusEvent e) {
                    if (ABSUtil.compareSQLDates(lastStartDate, dfStartDate.getSQLDate()) != 0) {
                        lastStartDate = dfStartDate.getSQLDate();
                        actionCancelChanges();
                    }
                }

                @Override
                public void focusGained(FocusEvent e) {
                }
            });
        lastStartDate = dfStartDate.getSQLDate();
        // Row 1 pairs product with start date; size, finishing method and valid-at date each take
        // a row of their own.
        headerPanelInner.addComponent(lblProduct, 1, 1);
        headerPanelInner.addComponent(cmbProduct, 1, 2);        
        headerPanelInner.addComponent(lblStartDate, 1, 3);
        headerPanelInner.addComponent(dfStartDate, 1, 4);
        
        headerPanelInner.addComponent(lblSize, 2, 1);
        headerPanelInner.addComponent(cmbSize, 2, 2);
        
        headerPanelInner.addComponent(lblFinishingMethod, 3, 1);
        headerPanelInner.addComponent(cmbFinishingMethod, 3, 2);
        
        headerPanelInner.addComponent(lblValidAtDate, 4, 1);
        headerPanelInner.addComponent(dfValidAtDate, 4, 2);
        headerPanel.add(headerPanelInner);
    }

    /**
     * Reports a conflict when a row of the first list that has a target usage and a row of the
     * second list with a different ID share department, product, size and finishing method, and
     * their date ranges overlap once the time of day is dropped. Passing the same list twice
     * checks the grid against itself, and the ID test skips each row's pairing with itself.
     */
    public boolean validateOverlap(ArrayList<TargetUsagePerBudgetUnit> listAll1, ArrayList<TargetUsagePerBudgetUnit> listAll2) {
        try {
            for (TargetUsagePerBudgetUnit tubu1 : listAll1) {
                for (TargetUsagePerBudgetUnit tubu2 : listAll2) {
                    if (tubu1.getTargetUsage() != null && tubu1.getID() != tubu2.getID() &&
                            tubu1.getDepartment().getID() == tubu2.getDepartment().getID() &&
                            tubu1.getProduct().getID() == tubu2.getProduct().getID() &&
                            tubu1.getSizeDefinition().getID() == tubu2.getSizeDefinition().getID() &&
                            tubu1.getFinishingMethod().getID() == tubu2.getFinishingMethod().getID() &&
                            ABSUtil.doOverLapSQL(new Date(ABSUtil.getDateWithoutTime(tubu1.getStartDate().getTime())), new Date(ABSUtil.getDateWithoutTime(tubu1.getEndDate().getTime())),
                            new Date(ABSUtil.getDateWithoutTime(tubu2.getStartDate().getTime())), new Date(ABSUtil.getDateWithoutTime(tubu2.getEndDate().getTime())))) {
                        // Only the first conflict is shown, naming its department, and false stops
                        // the caller.
                        JOptionPane.showMessageDialog(this.getParent(), res.getString("msgOverlapping3") + "\n" +
                                tubu1.getDepartment().getNumber() + " " + tubu1.getDepartment().getDescription() + "\n" +
                                res.getString("msgOverlapping2"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the checks also shows a dialog and returns false, so the caller
            // stops there as well.
            ExceptionHandler.handleWithDialog(e, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Description in the current language, or null when the object or its description is missing;
     * used in messages and print headers.
     */
    private String getDesc(PersistentObjectDesc po) {
        DescriptionObject dobj = po == null ? null : po.getDescription(ABSSettings.getCurrentLanguage());
        return dobj == null ? null : dobj.getDescription();
    }

    public void actionSaveChanges() {
        // Commits an open cell edit so the last typed value is part of the data that is checked
        // and saved.
        table.editingStopped(null);
        if (getTableModel().getDataArray() != null && getTableModel().getDataArray().size() > 0) {
            ArrayList<TargetUsagePerBudgetUnit> data = (ArrayList<TargetUsagePerBudgetUnit>) tableModel.getDataArray();
            if (data.size() == 0) {
                return;
            }
            try {
                //check if overlapping exists before saving
                if (!validateOverlap(data, data)) {
                    return;
                }

                //select all data from db and compare overlapping
                ArrayList<TargetUsagePerBudgetUnit> dataFromDB = (ArrayList<TargetUsagePerBudgetUnit>) ProxyAppServer.getInstance().getCustomerMgr().getTargetUsagePerBudgetUnit(lastCustomer, ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), ABSUtil.fromDateToLong(null),
                    -1L, selectedBudgetUnitID, ABSSettings.getCurrentLanguage().getID(), -1L, ((Product) cmbProduct.getSelectedItem()).getID(), ((SizeDefinition) cmbSize.getSelectedItem()).getID(), ((FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID());//get all
                // The fetched rows get new objects carrying the last IDs, which validateOverlap
                // compares along with department and dates.
                for (TargetUsagePerBudgetUnit tubu : dataFromDB) {
                    tubu.setProduct(new Product(lastProduct));
                    tubu.setSizeDefinition(new SizeDefinition(lastSize));
                    tubu.setFinishingMethod(new FinishingMethod(lastFinishingMethod));
                }
                if (!validateOverlap(data, dataFromDB)) {
                    return;
                }
                //update if there are not overlappings
                boolean showOutsideFilterRangeWarning = false;
                // The date checks and the web user reset run only when a valid-at date is set.
                if (dfValidAtDate.getSQLDate()!=null) {
                    for (TargetUsagePerBudgetUnit tubu : data) {
                        // A row that ends before it starts aborts the whole save, with a message
                        // naming its product, size and finishing method, and nothing is sent.
                        if (ABSUtil.compareSQLDates(tubu.getEndDate(), tubu.getStartDate()) < 0) {
                            JOptionPane.showMessageDialog(this.getParent(), res.getString("msgSelectedDateError") + "\n" +
                                    getDesc(tubu.getProduct()) + " " + getDesc(tubu.getSizeDefinition()) + " " + getDesc(tubu.getFinishingMethod()) + " ", res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        // A row with a usage whose range no longer contains the valid-at date is
                        // still saved, but a warning follows because it will vanish from the
                        // reloaded grid. Every row is still checked for reversed dates and has its
                        // web user reset.
                        if (!((ABSUtil.compareSQLDates(tubu.getStartDate(), dfValidAtDate.getSQLDate()) <= 0) &&
                                (ABSUtil.compareSQLDates(tubu.getEndDate(), dfValidAtDate.getSQLDate()) >= 0)) && tubu.getTargetUsage()!=null) {
                            showOutsideFilterRangeWarning = true;
                        }
                        tubu.setWebUser(null);
                    }
                }
                // All grid rows are sent in one call. The outside-filter warning appears only
                // after that call succeeds.
                ProxyAppServer.getInstance().getCustomerMgr().updateTargetUsagesPerBudgetUnit(data);
                if (showOutsideFilterRangeWarning) {
                    JOptionPane.showMessageDialog(this.getParent(), res.getString("msgRowsOutsideFilter1") + " " + dfValidAtDate.getSQLDate() + " " + res.getString("msgRowsOutsideFilter2"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
                }
                // After a successful save, the flag is cleared, the grid reloaded and History
                // enabled again. A failure anywhere above shows a dialog and leaves the edits and
                // the flag in place.
                setSomethingChanged(false);
                enableSaveCancelButtons();
                populate();
                btnViewistory.setEnabled(true);
            } catch (Exception e) {
                ExceptionHandler.handleWithDialog(e, e.getMessage());
            }
        }
    }

    protected void actionCancelChanges() {
        cancelEditing();
        // Cancel reloads and restores the selected view row when the grid has data; an empty grid
        // is only reloaded.
        if (getTableModel().getDataArray() != null && getTableModel().getDataArray().size() > 0) {
            // The selection is restored by view index, so the same position is selected after the
            // reload if the grid still has that many rows.
            int row = getTable().getSelectedRow();
            setSomethingChanged(false);
            enableSaveCancelButtons();
            populate();
            if (row >= 0 && row < getTable().getRowCount()) {
                getTable().setRowSelectionInterval(row, row);
            }
            btnViewistory.setEnabled(true);
        } else {
            // With an empty grid, the changed flag, the buttons and History are left as they are.
            populate();
        }
    }    

    /**
     * view history
     */
    protected void actionViewHistory() {
        cancelEditing();
        if (getTableModel().getDataArray() != null && getTableModel().getDataArray().size() > 0) {
            int viewRow = -1;
            try {
                // The history dialog is built once with this panel and reused on later calls.
                if (historyDlg == null) {
                    historyDlg = new JTargetUsagePerBudgetUnitHistory(this);
                }
                if (historyDlg != null) {
                    // Only the selected row is passed to the dialog. With no selection, the dialog
                    // is not shown, but the grid is still reloaded below.
                    viewRow = getTable().getSelectedRow();
                    int modelRow = viewRow >= 0 ? getTable().convertViewRowToModelRow(viewRow) : -1;
                    if (modelRow>=0) {
                        TargetUsagePerBudgetUnit tubu = (TargetUsagePerBudgetUnit) getTableModel().getObjectAt(modelRow);
                        historyDlg.populate(tubu);
                        historyDlg.setVisible(true);
                    }
                }
            } catch (Exception e) {
                ExceptionHandler.handleWithDialog(e, e.getMessage());
            }
            // Afterwards, unsaved edits are dropped by a reload, and the previous view row is
            // reselected if it still exists.
            setSomethingChanged(false);
            enableSaveCancelButtons();
            populate();
            if (viewRow >= 0 && viewRow < getTable().getRowCount()) {
                getTable().setRowSelectionInterval(viewRow, viewRow);
            }
        }
    }
    
    /**
     * renew
     */
    protected void actionRenew() {
        cancelEditing();
        if (getTableModel().getDataArray() != null && getTableModel().getDataArray().size() > 0) {
            try {                
                // The renew dialog is created once, receives this panel, and is shown only when a
                // row is selected.
                if (renewDlg == null) {
                    renewDlg = new TargetUsageRenew();
                }
                if (renewDlg != null) {
                    int viewRow = getTable().getSelectedRow();
                    int modelRow = viewRow >= 0 ? getTable().convertViewRowToModelRow(viewRow) : -1;
                    if (modelRow>=0) {
                        renewDlg.setDateTable(this);
                        renewDlg.setVisible(true);
                    }
                }
            } catch (Exception e) {
                ExceptionHandler.handleWithDialog(e, e.getMessage());
            }
            // The grid is reloaded afterwards whether or not the dialog was shown, which drops
            // unsaved edits.
            setSomethingChanged(false);
            enableSaveCancelButtons();
            populate();
        }
    }
    
    public boolean isSomethingChanged() {
        return somethingChanged;
    }

    public void setSomethingChanged(boolean somethingChanged) {
        this.somethingChanged = somethingChanged;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the table's text property counts as an edit: it marks the grid changed and disables
        // History. Every property event re-evaluates Save and Cancel.
        if (evt.getPropertyName().equals("text")) {
            setSomethingChanged(true);
            btnViewistory.setEnabled(false);
        }
        enableSaveCancelButtons();
    }

    @Override
    public boolean actionDestroy(boolean poolJPO) {
        // The history dialog is disposed and cleared before the inherited teardown.
        if (historyDlg != null) {
            historyDlg.dispose();
            historyDlg = null;
        }
        return super.actionDestroy(poolJPO);
    }

    /**
     * Header for print
     */
    @Override
    public ArrayList<ABSPrintGridHeaderRow> getHeaderForPrint() {
        // Four print header rows follow: product, size and finishing method, each with code and
        // description, both null when nothing is selected, then the valid-at date.
        ArrayList<ABSPrintGridHeaderRow> header = new ArrayList<ABSPrintGridHeaderRow>();
        Product prod = ((Product) cmbProduct.getSelectedItem());
        SizeDefinition size = ((SizeDefinition) cmbSize.getSelectedItem());
        FinishingMethod fm = ((FinishingMethod) cmbFinishingMethod.getSelectedItem());
        header.add(new ABSPrintGridHeaderRow(res.getString("lblProduct_Text"), prod == null ? null : prod.getCode(), getDesc(prod)));
        header.add(new ABSPrintGridHeaderRow(res.getString("lblSizeDefinition_Text"), size == null ? null : size.getCode(), getDesc(size)));
        header.add(new ABSPrintGridHeaderRow(res.getString("lblFinishingMethod_Text"), fm == null ? null : fm.getCode(), getDesc(fm)));
        header.add(new ABSPrintGridHeaderRow(res.getString("lblValidAtDate"), dfValidAtDate.getSQLDate()));
        return header;
    }

}
