/*
 * Shows the contents of a pack product as a sortable grid tied to the parent product form, with an
 * edit dialog per row and server calls through ProxyAppServer for deletion and filtered reloading.
 * At construction it asks the server whether the ORS module is active for the current plant and
 * how many pack alternatives are allowed. Those two values, together with isORPack set by
 * setEnabledORS, decide which of the two extra toolbar buttons are shown and enabled. The checkbox
 * and the date field in the add-tool panel each reload the pack contents, filtered by active state
 * and reference date. Button state is recomputed by checkORButtonsEnabled on every toolbar refresh
 * and every selection change.
 */
package obvatia.forms.product;

import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.forms.MainFrame;
import obvatia.forms.POSequenceTable;
import obvatia.forms.ors.CopyPackContentsDialog;
import obvatia.forms.ors.PackContentsAlternativesDialog;
import obvatia.models.product.PackContentsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class PackContentsTable extends POSequenceTable {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");

    private JABSButton btnAlternativeProducts;
    private boolean isORPack =
        false; // this is true if the pack (the parent object) is an ORS
    // package
    private JABSButton btnCopyPackContents;
    private boolean hasORS; // this is true if the module ORS is
    // activated for the plant of the current business unit
    private int maxPackAlternatives;
    /**
     * Created in createAddToolPanel; its state is sent to the server as the active-only flag, and
     * while it is ticked the up/down buttons stay disabled.
     */
    protected JCheckBox cbOnlyShowActive;
    /**
     * Reference date sent with each filtered reload; its enabled state follows the checkbox.
     */
    private JABSDateField dfDateReference;
    /**
     * Kept so that a repeat click closes the dialog opened before, before a new one is made.
     */
    private PackContentsAlternativesDialog packContentsAlternativesDialog;
    private CopyPackContentsDialog copyPackContentsDialog;

    private java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());


    public PackContentsTable(final JABSPresentationObject parentDataEntryForm) {

        super(parentDataEntryForm, 111);

        // Add starts disabled; setEnabled turns it on again only for access level 0.
        btnAdd.setEnabled(false);

        setTitle(res.getString("titlePack_Contents"));

        setDisplayCounterInStatusBar(false);
        // Any failure in reaching the server or reading the plant counts as the module being off,
        // so both ORS buttons stay hidden.
        try {
            hasORS =
                    ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit()
                                                                      .getPlant().getCode(), "ORS");
        } catch (final Exception e) {
            hasORS = false;
        }

        maxPackAlternatives =
                ProxyAppServer.getInstance().getIntegerSettingValue("MAXPACKALTERNATIVES");

        // Visibility depends only on ORS; whether the buttons are enabled is decided separately by
        // checkORButtonsEnabled.
        btnAlternativeProducts.setVisible(hasORS);
        btnCopyPackContents.setVisible(hasORS);

        // Each toggle of the checkbox reloads the grid through MyItemListener.
        cbOnlyShowActive.addItemListener(new MyItemListener());
        setDelFromDatabase(true);
    }


    /**
     * Each row edit opens a PackContentsDialog that shares this table's model.
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new PackContentsDialog(getAccessLevel(), tableModel);
    }


    /**
     * The id argument is not used; the row to delete is the current view selection mapped to the
     * model row. Deletion errors are logged and then passed on to the caller.
     */
    public void deleteRecord(final long id) throws Exception {

        PackContents pc = new PackContents();
        pc.setProduct((Product) getParentObject());

        // The selection is a view index, which differs from the model index once the grid is
        // sorted (createGrid allows sorting), so it must be mapped first.
        final int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());

        pc = (PackContents) tableModel.getObjectAt(row);

        try {
            ProxyAppServer.getInstance().getProductMgr().deletePackContents(pc.getID());

        } catch (final Exception e) {
            // The error is logged and then rethrown so the caller can stop the delete.
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            throw e;
        }

    }


    protected IABSTableModel initTableModel() {
        return new PackContentsTableModel();
    }


    /**
     * Model columns are laid out in the order 0, 1, 2, 3, 9, 4, 5, 6, so model column 9 shows
     * fifth. The second number is each column's initial width. Model columns not listed here, such
     * as 7 and 8, get no view column.
     */
    protected javax.swing.table.TableColumnModel initTableColumnModel() {
        final TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0,
                                      75));

        tcm.addColumn(new TableColumn(1,
                                      150));

        tcm.addColumn(new TableColumn(2,
                                      80));

        tcm.addColumn(new TableColumn(3,
                                      150));


        tcm.addColumn(new TableColumn(9,
                                      100));

        tcm.addColumn(new TableColumn(4,
                                      75));

        tcm.addColumn(new TableColumn(5,
                                      75));

        tcm.addColumn(new TableColumn(6, 75));

        return tcm;
    }


    public Collection getCollection(final SelectionCriteria conditions) throws Exception {
        return null; // not used but must be implemented (abstract method of
        // superclass)
    }


    /**
     * Add follows the enabled flag only at access level 0; at any other level it stays off.
     */
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);

        btnAdd.setEnabled(enabled && (getAccessLevel() == 0));
    }


    /**
     * Reloads from the parent product's in-memory getAllPackContents, not through the filtered
     * server call used by the checkbox and date field. If actionsBeforeRefresh returns false, the
     * whole refresh is cancelled, including actionsAfterRefresh.
     */
    public void actionRefreshGrid() {
        if (!actionsBeforeRefresh()) {
            return;
        }

        final Product pack =
            (Product) getParentObject(); // returns current product

        if (pack != null) {
            populate(pack.getAllPackContents());
        }
        actionsAfterRefresh();
    }


    /**
     * Every reload path ends here. The cast assumes the table model is an ABSPOChildTableModel.
     */
    public void populate(final ArrayList data) {
        final ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        poChildTM.populate(data);
    }


    /**
     * Produces a single header row: the Pack label, the pack code, and its description in the
     * current language.
     */
    public ArrayList getHeaderForPrint() {
        final ArrayList header = new ArrayList();
        final Product pack = (Product) getParentObject();

        header.add(new ABSPrintGridHeaderRow(res.getString("Pack"), pack.getCode(),
                                             pack.getDescription(ABSSettings
                                                                     .getCurrentLanguage())));

        return header;
    }


    /**
     * Extends the superclass toolbar refresh so that the ORS and up/down buttons are re-evaluated
     * each time.
     */
    protected void refreshToolbar() {
        super.refreshToolbar();

        checkORButtonsEnabled();
    }


    /**
     * Sorting makes view and model row order differ, which is why every row lookup in this class
     * converts the index.
     */
    protected void createGrid() {
        super.createGrid();
        table.setSortingAllowed(true);
    }



    /**
     * Edit dialog for one pack-contents row. It saves through its own JPackContents object and
     * then restores the parent form's changed flag.
     */
    public class PackContentsDialog extends JDataEntryDialog {
        ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
        IABSTableModel myModel;
        JABSPresentationObject absPresentationObject;
        private int ssPackLabelPrinting;

        public PackContentsDialog(final int accessLevel,
                                  final IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, false);
            this.myModel = myModel;
            try {
                // A failure in reading PACKLABELPRINTING counts as 0. Any non-zero value makes the
                // save button visible and enabled.
                ssPackLabelPrinting =
                        ProxyAppServer.getInstance().getIntegerSettingValue("PACKLABELPRINTING");
            } catch (final Exception e) {
                ssPackLabelPrinting = 0;
            }
            if (ssPackLabelPrinting != 0) {
                super.enableSaveExitButtons(true);
                btnSave.setVisible(true);
                btnSave.setEnabled(true);
            }
            setTitleForm(res.getString("titlePack_Contents"));
            setSize(600, 500);
        }


        public boolean actionSave() {

            final boolean b =
                PackContentsTable.this.getParentPresentationObject()
                    .isSomethingChanged(); // catch the value so that it can be
            // restored after the superclass overwrites it

            if (!super.actionSave()) {
                // If the superclass save fails, nothing is stored or created here.
                return false;
            }

            try {
                // Nothing is written while the parent form is in mode 1 or 4. Otherwise this
                // dialog's own mode chooses the call: create when it is 1 or 4, store for any
                // other mode.
                if ((PackContentsTable.this.getParentPresentationObject().getMode() != 1) &&
                    (PackContentsTable.this.getParentPresentationObject().getMode() != 4)) {
                    if ((getMode() != 1) &&
                        (getMode() != 4)) {
                        absPresentationObject.store();
                    } else {
                        absPresentationObject.create();
                    }
                }
                // reset value so that the DataEntryFrame can detect that
                // modification was made
                PackContentsTable.this.getParentPresentationObject().setSomethingChanged(b);

                return true;
            } catch (final Exception ex) {
                // The failure is only logged; returning false tells the caller that the save did
                // not succeed.
                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }

            return false;
        }


        protected JABSPresentationObject createPresentationObject() {
            // This is the object that actionSave later stores or creates.
            absPresentationObject = new JPackContents();
            return absPresentationObject;
        }


        public IABSTableModel getTableModel() {
            return myModel;
        }
    }


    /**
     * Builds the two ORS buttons. getButtonsToolBarSpecial places them on the toolbar, and the
     * constructor hides them when ORS is off.
     */
    protected void createActionsAndButtons() {
        super.createActionsAndButtons();
        final ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");

        btnAlternativeProducts = new JABSButton(true);
        btnAlternativeProducts.setText(res.getString("btnAlternativeProducts_Text"));
        btnAlternativeProducts.setToolTipText(res.getString("btnAlternativeProducts_ToolTipText"));
        btnAlternativeProducts.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/replaceitem.gif"));
        btnAlternativeProducts.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    actionAlternativeProducts();
                }
            });

        // Unlike the alternatives button, this one is given no icon.
        btnCopyPackContents = new JABSButton(true);
        btnCopyPackContents.setText(res.getString("btnCopyPackContents_Text"));
        btnCopyPackContents.setToolTipText(res.getString("btnCopyPackContents_ToolTipText"));
        btnCopyPackContents.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    actionCopyPackContents();
                }
            });
    }


    protected java.util.ArrayList getButtonsToolBarSpecial() {
        final java.util.ArrayList tbList = super.getButtonsToolBarSpecial();
        tbList.add(btnAlternativeProducts);
        tbList.add(btnCopyPackContents);
        return tbList;
    }


    /**
     * Closes any alternatives dialog that is already open, then opens a new one for the selected
     * row. checkORButtonsEnabled enables this button only when exactly one row is selected.
     */
    protected void actionAlternativeProducts() {
        if (packContentsAlternativesDialog != null) {
            packContentsAlternativesDialog.actionDestroy();
            packContentsAlternativesDialog.dispose();
        }

        final int viewRow = table.getSelectedRow();
        final int row = table.convertViewRowToModelRow(viewRow);

        final PackContents packContents = (PackContents) tableModel.getObjectAt(row);
        // The row is linked to the parent pack before the dialog receives it.
        packContents.setPack((Product) getParentObject());

        packContentsAlternativesDialog =
                new PackContentsAlternativesDialog(getParentFrame(), packContents,
                                                   getAccessLevel());
        packContentsAlternativesDialog.pack();
        packContentsAlternativesDialog.setLocationRelativeTo(MainFrame.getInstance());
        packContentsAlternativesDialog.setVisible(true);
        packContentsAlternativesDialog.requestFocus();
        packContentsAlternativesDialog.setParentDataEntryForm(getParentPresentationObject());
    }


    /**
     * Alternatives needs one selected row, an ORS pack and a MAXPACKALTERNATIVES above zero. Copy
     * needs access level 0, an empty grid and an ORS pack. Up/down needs access level 0, a
     * non-empty grid, a non-ORS pack and the checkbox cleared. For example, with 3 rows, level 0,
     * isORPack false and the checkbox cleared, up/down is enabled; ticking the checkbox disables
     * it.
     */
    private void checkORButtonsEnabled() {
        btnAlternativeProducts.setEnabled((table.getSelectedRowCount() == 1) && isORPack &&
                                          (maxPackAlternatives > 0));
        btnCopyPackContents.setEnabled((getAccessLevel() == 0) &&
                                       (tableModel.getRowCount() == 0) && isORPack);

        if ((getAccessLevel() == 0) &&
            (table.getSelectedRowCount() == 1)) {
            adjustToolbarButtons(false);
        }

        setEnabledUpDownButtons((getAccessLevel() == 0) &&
                                (tableModel.getRowCount() != 0) && !isORPack &&
                                !cbOnlyShowActive.isSelected());
    }


    /**
     * Switches the grid between ORS and plain pack mode. Ticking the checkbox fires
     * MyItemListener, and so reloads the grid, only when its state actually changes. The up/down
     * setting on the first line is then recomputed by checkORButtonsEnabled. Because the checkbox
     * is ticked by then, that recomputation always disables up/down.
     */
    protected void setEnabledORS(final boolean enable) {

        setEnabledUpDownButtons(!enable);
        cbOnlyShowActive.setEnabled(enable);
        cbOnlyShowActive.setSelected(true);

        isORPack = enable;

        checkORButtonsEnabled();

        // The checkbox is always ticked at this point, so the date field is enabled exactly when
        // the access level is 0 and ORS mode is on.
        dfDateReference.setEnabled((getAccessLevel() == 0) &&
                                   enable && cbOnlyShowActive.isSelected());
    }


    /**
     * Builds the filter panel, which holds the active-only checkbox and the reference date field.
     */
    protected void createAddToolPanel() {

        final ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");

        addToolPanel = new JPanel();

        cbOnlyShowActive = new JCheckBox(res.getString("cbOnly_show_active"));

        addToolPanel.add(cbOnlyShowActive);

        dfDateReference = new JABSDateField();
        // A date change makes the same server call as MyItemListener: the pack id, the active-only
        // flag, the date as a long and the pack type.
        dfDateReference.addDateChangeListener(new DateChangeListener() {
                public void dateChanged(final DateChangeEvent e) {

                    final Product product = (Product) getParentObject();

                    // With no parent product yet there is nothing to load.
                    if (product == null) {
                        return;
                    }

                    try {
                        final int packType =
                            ((Product) getParentObject()).getPackType(); // returns
                        // current
                        // pack
                        // type

                        final ArrayList data =
                            ProxyAppServer.getInstance().getProductMgr().loadAllActivePackContents(product.getID(),
                                                                                                   cbOnlyShowActive.isSelected(),
                                                                                                   ABSUtil.fromDateToLong(dfDateReference.getSQLDate()),
                                                                                                   packType);

                        populate(data);
                    } catch (final Exception ex) {
                        // A load failure goes to ExceptionHandler.handle and leaves the grid as it
                        // was.
                        ExceptionHandler.handle(ex);
                    }
                }
            });

        addToolPanel.add(dfDateReference);
    }


    /**
     * Button states depend on the selected row count, so they are re-evaluated on each selection
     * change.
     */
    public void valueChanged(final javax.swing.event.ListSelectionEvent e) {
        super.valueChanged(e);

        checkORButtonsEnabled();
    }



    /**
     * Runs on each checkbox toggle. It makes the date field follow the checkbox even when no
     * product is loaded, then reloads from the server.
     */
    private class MyItemListener implements ItemListener {
        public void itemStateChanged(final ItemEvent ie) {

            final Product product = (Product) getParentObject();

            dfDateReference.setEnabled(cbOnlyShowActive.isSelected());

            if (product == null) {
                return;
            }

            try {

                final int packType =
                    ((Product) getParentObject()).getPackType(); // returns
                // current
                // pack type

                final ArrayList data =
                    ProxyAppServer.getInstance().getProductMgr().loadAllActivePackContents(product.getID(),
                                                                                           cbOnlyShowActive.isSelected(),
                                                                                           ABSUtil.fromDateToLong(dfDateReference.getSQLDate()),
                                                                                           packType);
                populate(data);
            } catch (final Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }


    /**
     * Replaces any copy dialog opened before. The anonymous subclass refreshes the grid from the
     * pack's in-memory contents only when the copy succeeds. The pack used is the one captured
     * when the dialog was opened.
     */
    protected void actionCopyPackContents() {
        if (copyPackContentsDialog != null) {
            copyPackContentsDialog.dispose();
        }

        final Product pack =
            (Product) getParentObject(); // returns current product

        copyPackContentsDialog = new CopyPackContentsDialog(getParentFrame(), pack) {
            public boolean actionOk() {
                if (super.actionOk() == true) {
                    PackContentsTable.this.populate(pack.getAllPackContents());
                    return true;
                }

                return false;
            }
        };
        copyPackContentsDialog.setVisible(true);
        copyPackContentsDialog.pack();
        copyPackContentsDialog.requestFocus();

    }


    public void setDeleteEnabled(final boolean enabled) {
        btnDelete.setEnabled(enabled);
    }


    /**
     * Model columns 9, 10 and 18 are tinted with the finishing-method colour, and column 17 gets
     * the four-decimal amount format. Cells of type Color also default to the tint renderer.
     */
    protected void configureTable() {
        table.setDefaultRenderer(Color.class, new MyColorCellRenderer());

        table.setCellRenderer(9,
                              new MyColorCellRenderer());
        table.setCellRenderer(10,
                              new MyColorCellRenderer());
        table.setCellRenderer(17,
                              new AmountCellRenderer());
        table.setCellRenderer(18,
                              new MyColorCellRenderer());
    }


    /**
     * The background is set from the colour when one exists. Rows without one get the table's
     * default background.
     */
    private class MyColorCellRenderer extends DefaultTableCellRenderer {
        /**
         * Swing passes a view row, so it is mapped to the model before the PackContents is
         * fetched. The background is set before calling super because super reads it when it
         * configures the label.
         */
        public Component getTableCellRendererComponent(final javax.swing.JTable table,
                                                       final Object value, final boolean isSelected,
                                                       final boolean hasFocus, final int row,
                                                       final int col) {
            final PackContents pc =
                (PackContents) getTableModel().getObjectAt(((JABSTable) table).convertViewRowToModelRow(row));

            if ((pc != null) && (pc.getFinishingMethod() != null) &&
                (pc.getFinishingMethod().getColor() != null)) {
                setBackground(ABSUtil.getColorFromHexaValue(pc.getFinishingMethod().getColor()));

            } else {
                setBackground(null);
            }

            final Component comp =
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            return comp;
        }
    }


    class AmountCellRenderer extends DefaultTableCellRenderer {
        public java.awt.Component getTableCellRendererComponent(final javax.swing.JTable table,
                                                                final Object value,
                                                                final boolean isSelected,
                                                                final boolean hasFocus,
                                                                final int row, final int col) {
            setHorizontalAlignment(SwingConstants.RIGHT); // bring text to the
            // utmost right in
            // the cell.

            if (value == null) {
                // A null amount shows as an empty cell with no tooltip.
                final Component comp =
                    super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
                setToolTipText(null);
                return comp;
            } else {
                // The value must be a Double. It is formatted in the default locale with exactly
                // four decimals, so 2.5 shows as 2.5000, with grouping and decimal marks set by
                // the locale.
                final Double amount = (Double) value;
                final NumberFormat numberFormat = NumberFormat.getInstance();
                numberFormat.setMaximumFractionDigits(4);
                numberFormat.setMinimumFractionDigits(4);

                final Component comp =
                    super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()),
                                                        isSelected, hasFocus, row, col);

                return comp;
            }


        }
    }
}
