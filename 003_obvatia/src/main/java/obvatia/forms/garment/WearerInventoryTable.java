/*
 * Shows a wearer's garment inventory lines in a table, for the current wearer employment or for
 * all of them. It also offers toolbar actions to add lines through a wizard, replace, rent-stop
 * and move lines. Inventory lists are cached per employment in a map keyed by the employment's
 * zero-based sequence as a string, and populateGrid fills the table from that map rather than from
 * the server. One WearerInventoryDialog is created lazily. The customer, employment, wizard flag,
 * wearer function and defaults are cached here, so they reach the dialog whether set before or
 * after it exists. In the wizard, actionWizard loads the wearer function's standard inventory,
 * drops products already held and opens the dialog for the first remaining entry; each successful
 * save while useWizard is set runs actionWizard again. Replacement goes through a nested dialog
 * that prepares a work-order form and runs the server call on a daemon thread that reports to a
 * progress dialog.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Modification;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.dto.product.DTOProductConversion;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.garment.WearerInventoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Also listens to the table's selection model, registered in configureTable, so valueChanged keeps
 * the Move and Modify/View buttons in step with the selection.
 */
public class WearerInventoryTable extends JABSTablePanel implements ListSelectionListener {

    /**
     * Both bundles are transient, so they are null after default deserialization. Methods that may
     * run before this class's field initializers (getButtonsToolBarSpecial,
     * changeModifyBtnTOViewBtn) reload them when they are null.
     */
    transient ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
    transient ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");

    /**
     * Set only through setRedisplayFields. While we is null, populate returns without touching the
     * grid, and the Move checks in valueChanged read the wearer through we.
     */
    private Customer cust;
    private WearerEmployment we;
    protected JCheckBox cbOnlyCurrent;
    /**
     * True when cbOnlyCurrent is unchecked. populateGrid then merges the lists of every cached
     * employment instead of showing only currentSeq.
     */
    protected boolean all = false;

    protected JABSButton btnWizard;

    // AddWizard
    private long wearerFunctionID; // AddWizard
    /**
     * Standard inventory entries the wizard still has to offer. removeExistingGarments trims it,
     * and openWizard consumes its first entry on each call.
     */
    private ArrayList stdInv; // AddWizard
    /**
     * True while a wizard run is in progress. WearerInventoryDialog.actionSave checks it to chain
     * to the next entry, and actionOpen clears it.
     */
    private boolean useWizard = false; // AddWizard
    /**
     * Key is Integer.toString of the employment's zero-based sequence, so the first employment is
     * stored under "0". populateGrid reads keys "0" to "4" when showing all employments.
     */
    private HashMap<String, ArrayList<WearerInventory>> inventoryList; // AddWizard
    /**
     * Zero-based index of the employment whose list is shown and compared against in
     * removeExistingGarments.
     */
    private int currentSeq; // AddWizard
    /**
     * Set by the dialog's actionCancel during a wizard run. When no entries remain, openWizard
     * uses it to leave btnWizard enabled instead of disabling it.
     */
    private boolean wizardCancelled = false; // AddWizard
    /**
     * Cached so that createDataEntryDialog can hand the current wizard flag to a newly built
     * dialog.
     */
    private boolean wizardSet = false; // AddWizard
    //Default price
    private long prodID = -1;
    /**
     * prodID, templID, inUse, chgs, pr, defPrices and the finishing-method and season fields below
     * are defaults cached by setDefaults and replayed into every dialog built by
     * createDataEntryDialog. The value -1 marks an absent product, template, finishing method or
     * season, as openWizard passes it.
     */
    private long templID = -1;
    private int inUse = 0;
    private int chgs = 0;
    private IPOPrice pr = null;
    private ArrayList defPrices = null;
    /**
     * Created in configureTable. setRedisplayFields calls it without a null check, so
     * configureTable must run first.
     */
    private PriceCellRenderer cellRenderer;

    //Replacement button
    protected JABSButton btnReplace;
    /**
     * Assigned only in getButtonsToolBarSpecial. The constructor calls btnMove right after
     * super(...), so it relies on the base constructor having built the toolbar.
     */
    protected JABSButton btnRentStop;
    protected JABSButton btnMove;

    /**
     * The last rent-stop form and replacement dialog are kept so that opening a new one, or
     * closing the data entry dialog, can dispose the previous window first.
     */
    TemporaryRentStopForm temporaryRSForm; //Used for RentStop
    WearerInventoryReplacementDialog wid;  //used for replace

    /**
     * Default dispense credit cached by setDefaults and passed to new dialogs.
     */
    int dispenseCredit;
    /**
     * When true, cbOnlyCurrent is kept checked and disabled by setShowOnly,
     * setHeaderControlsEnabled and setCalledFromUniqueItem.
     */
    boolean calledFromUniqueItem = false;
    protected JCheckBox cbOnlyShowActive;
    /**
     * Holds either 4 or -1, as setWearerMode normalises every other value. It is pushed to the
     * dialog as its presentation object mode.
     */
    private int wearerMode = -1;

    private MoveWearerInventoryDialog moveForm = null;
    
    /**
     * Loaded from the system setting MOVEINACTIVEINVENTORY in the constructor and left false if
     * loading fails. When true, valueChanged allows Move for inactive rows or an inactive wearer,
     * and actionMove asks for confirmation on inactive rows.
     */
    private boolean moveInactiveInventory;

    /**
     * Diferential circulation data
     */
    private int difCircMethod = -1;

    /**
     * Finishing method
     */
    private long fmID = -1;
    /**
     * Finishing method id and change mode from setDefaults. They go to new dialogs only, and
     * openWizard fills them from each standard inventory entry.
     */
    private int fmChangeMode = 0;
		
	/**
	 * Season
	 */
    private long seasonID = -1;
    /**
     * Season id and change mode, cached and forwarded exactly like the finishing method pair.
     */
    private int seasonChangeMode = 0;
    /**
     * Set by actionsBeforeDelete when the user confirms deleting a line that another row phases
     * in. actionsAfterDelete then reloads the employment once and resets the flag in its finally
     * block.
     */
    private boolean refreshAfterDeleteForProdConvPhaseIn = false;
    /**
     * Read only when WearerInventoryDialog builds its JWearerInventory, so it must be set before
     * the first dialog is created to take effect.
     */
    private boolean openFromContract;
	
	/**
	 * Standard inventory for Wizard
	 */
    private List<StandardInventory> standardInventoryForWizard;

    public WearerInventoryTable(JABSPresentationObject parentDataEntryForm) {
        // The base constructor runs before this class's field initializers. Fields with
        // initializers, such as res, all or wearerMode, are assigned after it returns.
        super(true, 111);
        setTitle(res.getString("Wearer_Inventory"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        // Deletes are sent to the server through deleteRecord, not only removed from the grid.
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);

        setTitleFont(UIManager.getFont("FaddingLabel.font"));
        // Move stays disabled until valueChanged finds exactly one suitable row selected.
        btnMove.setEnabled(false);
        moveInactiveInventory = false;
       
       // A failed lookup is only logged, so the feature stays off and inactive lines cannot be
       // moved.
       try {
          moveInactiveInventory = ProxyAppServer.getInstance().getBooleanSettingValue("MOVEINACTIVEINVENTORY");
       } catch (Exception e) {
          ExceptionHandler.handleWithLogOnly(e, "system setting moveInactiveInventory not loaded ");
       }
    }

    /**
     * Selection callback. The toolbar is refreshed on every event, including adjusting ones,
     * before Move and the View-mode Modify button are evaluated.
     */
    public void valueChanged(ListSelectionEvent e) {
        refreshToolbar();

        // Ignore intermediate events while the selection is still adjusting
        if (e.getValueIsAdjusting()) {
            return;
        }

        // Move is enabled only for exactly one selected row when all of these hold: the customer
        // is not shown as inactive; the wearer is active or the setting allows inactive moves; the
        // wearer is not the pool dummy; the row is active or the setting allows it; and the Modify
        // button is not showing its View caption. For example, with the setting off and an active
        // wearer, an inactive row leaves Move disabled.
        if (table.getSelectedRowCount() == 1) {
            int row = table.convertViewRowToModelRow(table.getSelectedRow());
            // A negative model row is treated like no usable selection: Move is disabled and the
            // View button is disabled too.
            if (row >= 0) {
                // Get the selected row
                WearerInventory wi = (WearerInventory) tableModel.getObjectAt(row);

                if (cust != null && cust.isDisplayInactive()) {
                    btnMove.setEnabled(false);
                } else if ((!we.getWearer().isDisplayInactive() || moveInactiveInventory) && !we.getWearer().isDummyForPool()) {
                    if (wi.isActive() || moveInactiveInventory) {
                        // The button caption is the only view-only marker used here.
                        // changeModifyBtnTOViewBtn swaps the caption between the btnView and
                        // btnModify texts.
                        if (btnModify.getText().equals(resButtons.getString("btnView"))) {
                            btnMove.setEnabled(false);
                        } else {
                            btnMove.setEnabled(true);
                        }
                    } else {
                        btnMove.setEnabled(false);
                    }
                } else {
                    btnMove.setEnabled(false);
                }

                // In view state the Modify button acts as View, so it is enabled exactly when one
                // row with a valid model index is selected.
                if (btnModify.getText().equals(resButtons.getString("btnView"))) {
                    btnModify.setEnabled(true);
                }
            } else {
                btnMove.setEnabled(false);

                if (btnModify.getText().equals(resButtons.getString("btnView"))) {
                    btnModify.setEnabled(false);
                }
            }
        } else {
            btnMove.setEnabled(false);

            if (btnModify.getText().equals(resButtons.getString("btnView"))) {
                btnModify.setEnabled(false);
            }
        }
    }

    /**
     * Any mode other than 4 is stored as -1. An existing dialog is updated at once, and a later
     * one gets the mode again in openDialogFromExistingRow.
     */
    public void setWearerMode(int m) {
        if (m == 4) {
            wearerMode = 4;
            if (dataEntryDialog != null) {
                ((WearerInventoryDialog) dataEntryDialog).setPresentationObjectMode(wearerMode);
            }
        } else {
            wearerMode = -1;
            if (dataEntryDialog != null) {
                ((WearerInventoryDialog) dataEntryDialog).setPresentationObjectMode(-1);
            }
        }
    }

    /**
     * Switches the Modify button between its view and modify forms. Caption, icon and tooltip
     * change together, because valueChanged, openDialogFromExistingRow and others compare the
     * caption text to decide whether editing is possible. A customer shown as inactive forces the
     * view form even when b is false.
     */
    public void changeModifyBtnTOViewBtn(boolean b) {

        if (resButtons == null) {
            resButtons = ABSResourceBundle.getBundle("Buttons_Res");
        }

        if (b || (cust != null && cust.isDisplayInactive())) {
            btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
            btnModify.setText(resButtons.getString("btnView"));
            btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
            if (ABSSettings.isShowToolbarText()) {
                btnModify.setABSText();
            }
            // Only the view form forces the button on. The modify form keeps whatever enabled
            // state the toolbar logic gave it.
            btnModify.setEnabled(true);
        } else {
            btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Modify.gif"));
            btnModify.setText(resButtons.getString("btnModify"));
            btnModify.setToolTipText(resButtons.getString("btnModify_ToolTipText"));
            if (ABSSettings.isShowToolbarText()) {
                btnModify.setABSText();
            }
        }
    }

    /**
     * Opens the selected row with mode 3 and then sets the dialog's access level to 1. Any error
     * is shown in a dialog, and the wait cursor is restored in finally either way.
     */
    public void actionView() {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            int mode = 3;

            openDialogFromExistingRow(mode);

            dataEntryDialog.setAccessLevel(1);
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Builds the dialog on first use. A reused dialog gets its presentation object mode
     * re-synchronised from wearerMode, because setWearerMode may have changed it since. While the
     * Modify button shows the View caption, the caller's mode is replaced by 3 before the base
     * class opens the row.
     */
    @Override
    protected void openDialogFromExistingRow(int mode) throws Exception {
        if (dataEntryDialog == null) {
            dataEntryDialog = createDataEntryDialog();
        } else if (wearerMode != 4) {
            ((WearerInventoryDialog) dataEntryDialog).setPresentationObjectMode(-1);
        } else {
            ((WearerInventoryDialog) dataEntryDialog).setPresentationObjectMode(wearerMode);
        }

        if (btnModify.getText().equals(resButtons.getString("btnView"))) {
            mode = 3;
        }

        super.openDialogFromExistingRow(mode);
    }

    /**
     * Print header with the customer, the wearer of the parent JWearer form and the state of the
     * "only current" checkbox. It needs cust to be set and the parent to be a JWearer.
     */
    @Override
    public ArrayList<ABSPrintGridHeaderRow> getHeaderForPrint() {
        ArrayList<ABSPrintGridHeaderRow> header = new ArrayList<ABSPrintGridHeaderRow>();

        Wearer wearer = ((JWearer) getParentPresentationObject()).wearer;

        header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), cust.getNumber(), cust.getName()));
        header.add(new ABSPrintGridHeaderRow(res.getString("Wearer"), wearer.getWearerNumber(), wearer.getFullName()));
        header.add(new ABSPrintGridHeaderRow(res.getString("Only_Inventory_for"), cbOnlyCurrent.isSelected()));

        return header;
    }

    /**
     * Server errors are reported through ExceptionHandler and the method returns null instead of
     * throwing.
     */
    @Override
    public Collection<WearerInventory> getCollection(SelectionCriteria conditions) throws Exception {
        try {
            return ProxyAppServer.getInstance().getGarmentMgr().getAllWearerInventorys(conditions);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        return null;
    }

    /**
     * The selection criteria are ignored. The current employment's inventories are cached under
     * its sequence number minus one, so sequence 1 lands under "0", matching the zero-based
     * currentSeq. The grid is then rebuilt from the cache.
     */
    @Override
    public void populate(SelectionCriteria sc) {
        if (we == null) { //validation if the wearer employment is null
            return;
        }

        inventoryList.put(Integer.toString(we.getSequenceNumber() - 1), we.getWearerInventories());
        this.addInventory(we.getSequenceNumber() - 1, we.getWearerInventories());
        actionRefreshGrid();
    }

    /**
     * Gate before deleting pob; false cancels the delete. In parent mode 4 all checks are skipped.
     * Otherwise a row must be selected, the line must have no circulation inventory, it must not
     * be the phase-in target of another row, deleting a line whose phase-in row exists needs
     * confirmation, and no work-order line for the same product, size and finishing method may
     * exist.
     */
    @Override
    protected boolean actionsBeforeDelete(Object pob) {
        if (getParentPresentationObject().getMode() == 4) {
            return true;
        }

        //check if user select a table row
        if (table.getSelectedRow() < 0 || tableModel.getRowCount() <= 0) {
            return false;
        }

        WearerInventory wi = (WearerInventory) pob;

        //Validate if the wearerInventory doesn't have Circulation inventory
        if (wi.getCircInventory() > 0) {
            JOptionPane.showMessageDialog(this, res.getString("There_are_still1"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        //if the Wearer Inventory is a phase in inventory from the ProductConversion
        for (final WearerInventory nextWi : (ArrayList<WearerInventory>) tableModel.getDataArray()) {

            // Another row carries the product and size this line is converted to. The user must
            // confirm, and a Yes marks the grid for a full reload after the delete so that the
            // remaining row's link is refreshed.
            if (nextWi.getProduct().getCode().equals(wi.getPhaseInProductCode()) && nextWi.getSizeDefinition().getCode().equals(wi.getPhaseInSizeCode())) {

                int optSel = JOptionPane.showConfirmDialog(this, res.getString("msgWarningDeleteProdConvPhaseOut1") + nextWi.getProduct().getCode() + " / " + nextWi.getSizeDefinition().getCode() + "\n\t" + res.getString("msgWarningDeleteProdConvPhaseOut22") + "\n" + res.getString("msgWarningDeleteProdConvPhaseOut3"), res.getString("Warning"), JOptionPane.YES_NO_OPTION);

                if (optSel != JOptionPane.YES_OPTION) {
                    refreshAfterDeleteForProdConvPhaseIn = false;
                    return false;
                }

                refreshAfterDeleteForProdConvPhaseIn = true;
            }

            // This line is the phase-in target of another row, for example a row converting into
            // this product/size. Deleting it is refused outright.
            if (wi.getProduct().getCode().equals(nextWi.getPhaseInProductCode()) && wi.getSizeDefinition().getCode().equals(nextWi.getPhaseInSizeCode())) {
                JOptionPane.showMessageDialog(this, res.getString("msgErrorDeleteProdConvPhaseIn") + nextWi.getProduct().getCode() + " / " + nextWi.getSizeDefinition().getCode(), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        //Validate if exist Work Orders Lines (with the Finishing Method) for that Wearer Inventory that was selected
        List<WorkOrderLine> workOrdersLines = null;

        try {
            // All work-order lines of the line's employment are fetched. If the lookup fails, the
            // list stays null and the delete is allowed.
            workOrdersLines = ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderLinesAmounts(wi.getWearerEmployment().getID());
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        if (workOrdersLines != null && workOrdersLines.size() > 0) {
            int qty = 0;

            for (int j = 0; j < workOrdersLines.size(); j++) {
                WorkOrderLine wol = workOrdersLines.get(j);

                if (wol != null) {
                    // Counts lines matching on finishing method, product and size ids. For
                    // example, two lines for the same product, one with another size, give qty 1,
                    // and the delete is refused.
                    qty += ((wol.getFinishingMethod().getID() == wi.getFinishingMethod().getID()) && (wol.getProduct().getID() == wi.getProduct().getID()) && (wol.getSizeDefinition().getID() == wi.getSizeDefinition().getID()) ? 1 : 0);
                }
            }

            if (qty > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgThere_are_still"),
                        res.getString("Warning"), JOptionPane.WARNING_MESSAGE);

                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Ids of zero or less are not sent to the server, so rows that were never saved are only
     * dropped from the grid.
     */
    @Override
    public void deleteRecord(final long oid) throws Exception {
        if (oid > 0) {
            ProxyAppServer.getInstance().getGarmentMgr().deleteWearerInventory(oid);
        }
    }

    /**
     * When a confirmed phase-out delete requires it, the employment is fetched again and the table
     * repopulated, so conversion links on the other rows reflect the server state. The local we
     * shadows the field and is used only for this reload.
     */
    @Override
    protected void actionsAfterDelete() {
        try {
        	if(refreshAfterDeleteForProdConvPhaseIn) {
        		WearerEmployment we = ProxyAppServer.getInstance().getGarmentMgr().getDetailWearerEmployment(this.we.getID());
        		getTableModel().removeAllRows();
        		getTableModel().populate(we.getWearerInventories());
        	}
        } catch(Exception ex) {
        	ExceptionHandler.handleWithLogOnly(ex, "Failed to refresh AfterDelete for ProdConv PhaseIn record(s).");
        } finally {
        	// Reset in finally so that a failed reload does not trigger another reload after the
        	// next, unrelated delete.
        	refreshAfterDeleteForProdConvPhaseIn = false;
        }
    }

    /**
     * set columns in the table
     */
    @Override
    protected void configureTable() {
        cellRenderer = new PriceCellRenderer();

        table.setCellRenderer(9, cellRenderer); // price column
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);

        // The colour renderer columns 1, 2, 4, 8, 11 and 23 are the same model indexes that
        // MyColorCellRenderer tests before painting a cell as inactive.
        WearerInventoryTable.MyColorCellRenderer mcr = new WearerInventoryTable.MyColorCellRenderer();
        table.setCellRenderer(1, mcr);
        table.setCellRenderer(2, mcr);
        table.setCellRenderer(4, mcr);
        table.setCellRenderer(8, mcr);
        table.setCellRenderer(11, mcr);
        table.setCellRenderer(23, mcr);
    }

    /**
     * The "only current" checkbox is shown only when the wearer has more than one employment.
     */
    public void setNrEmployments(int nr) {
        cbOnlyCurrent.setVisible((nr > 1));
    }

    /**
     * Stores the context for the grid and the dialog. Price cells are formatted with the
     * customer's currency decimals; for example, 2 decimals show 12.5 as 12.50 in the default
     * locale format. Without a currency the renderer keeps its previous format.
     */
    public void setRedisplayFields(Customer c, WearerEmployment we) {
        this.cust = c;
        this.we = we;

        if ((cust != null) && (cust.getCurrency() != null)) {
            cellRenderer.setNoOfDecimals(cust.getCurrency().getDecimals());
        }

        if (dataEntryDialog != null) {
            ((WearerInventoryDialog) dataEntryDialog).setRedisplayFields(c, we);
        }
    }

    /**
     * Cached for the wizard check in actionWizard and forwarded to an existing dialog.
     * createDataEntryDialog and actionOpen replace it with the function selected on the employment
     * panel.
     */
    public void setWearerFunctionID(long id) { // AddWizard
        this.wearerFunctionID = id;
        if (dataEntryDialog != null) {
            ((WearerInventoryDialog) dataEntryDialog).setWearerFunction(id);
        }
    }

    /**
     * Only wizardSet is changed here; useWizard is handled separately by the wizard methods.
     */
    public void setWizard(boolean b) { // AddWizard
        this.wizardSet = b;

        if (dataEntryDialog != null) {
            ((WearerInventoryDialog) dataEntryDialog).setWizard(b);
        }
    }

    /**
     * Caches the defaults for the next created dialog and forwards them to the current one. The
     * short c is widened to int by the dialog's setDefaults.
     */
    public void setDefaults(long p, long t, int i, short c, int dispenseCredit, IPOPrice pr, ArrayList def, long fmID, int fmChangeMode, long seasonID, int seasonChangeMode, List<StandardInventory> standardInventoryList) {
        this.prodID = p;
        this.templID = t;
        this.inUse = i;
        this.chgs = c;
        this.pr = pr;
        defPrices = def;
        this.dispenseCredit = dispenseCredit;

        this.fmID = fmID;
        this.fmChangeMode = fmChangeMode;
        
        this.seasonID = seasonID;
        this.seasonChangeMode = seasonChangeMode;
        this.standardInventoryForWizard = standardInventoryList;
        
        if (dataEntryDialog != null) {
            ((WearerInventoryDialog) dataEntryDialog).setDefaults(p, t, i, c, dispenseCredit, pr, def, fmID, fmChangeMode, seasonID, seasonChangeMode, standardInventoryList);
        }
    }

    /**
     * Starts or continues a wizard run. It runs from the button, from F9 and after every
     * successful dialog save while useWizard is true. Each call reloads the wearer function's
     * default inventories, removes products already held, stops if old phase-out products exist
     * and otherwise opens the dialog for the next entry. Nothing happens unless actionsBeforeAdd
     * agrees and a wearer function id above 0 is set.
     */
    public void actionWizard() {
        useWizard = true;
        wizardCancelled = false;

        try {
            this.setWizard(true);

            if (this.actionsBeforeAdd() && wearerFunctionID > 0) {
                WearerFunction wf = (WearerFunction) ProxyAppServer.getInstance().getGarmentMgr().getWearerFunctionInventoryAndPrice(wearerFunctionID);
                stdInv = wf.getDefaultInventories();
                removeExistingGarments();

                if (checkExistOldPhaseOutProducts()) {
                    openWizard();
                }
            }
        } catch (Exception e1) {
            ExceptionHandler.handle(e1);
        }
    }

    /**
     * Removes from stdInv every standard entry whose product id equals that of a garment already
     * in the current employment's cached list. Matching is by product only, so another size of the
     * same product still removes the entry. For example, standard [A, B, C] with a current list
     * holding B yields [A, C]. A copy is edited so that the lists being iterated stay unchanged.
     */
    protected void removeExistingGarments() {

        /*
         *  stdInv is an ArrayList of StandardInventory objects
         */
        if (stdInv == null || stdInv.size() <= 0) {
            return;
        }

        ArrayList<StandardInventory> returned = new ArrayList<StandardInventory>();
        Iterator<StandardInventory> it = stdInv.iterator();

        while (it.hasNext()) {
            returned.add(it.next());
        }

        /*
         *  currentSeq is the index (starting with 0) of the current wearer employment
         *		It is known that a maximum of 5 wearer employments are possible
         *
         *  inventoryList is a collection of ArrayLists, where the key for each ArrayList
         *		is the string representation of the currentSeq value of the wearer employment
         */
        if (inventoryList.containsKey(Integer.toString(currentSeq))) {

            /*
             *  inv is an ArrayList of WearerInventory objects
             */
            ArrayList<WearerInventory> inv = inventoryList.get(Integer.toString(currentSeq));

            // With no or an empty list for the current employment, stdInv is left as loaded.
            if (inv == null || inv.size() <= 0) {
                return;
            }

            Iterator its = stdInv.iterator();
            StandardInventory stdi = null;

            /*
             *  looping through the tuples of the standard inventory
             */
            while (its.hasNext()) {
                stdi = (StandardInventory) its.next();
                Iterator<WearerInventory> iti = inv.iterator();
                WearerInventory wi = null;

                /*
                 *  looping through the existing garments to remove them from the
                 *		standard inventory
                 */
                while (iti.hasNext()) {
                    wi = (WearerInventory) iti.next();

                    // Several garments of the same product call remove repeatedly; only the first
                    // removes the entry, and later calls find nothing.
                    if (wi.getProduct().getID() == stdi.getProduct().getID()) {
                        returned.remove(stdi);
                    }
                }
            }
        }
        // assigning the resulting standard inventory to the wearer inventory
        stdInv = returned;
    }
    
    /**
     * Check if old phase out product were not already phased in
     */
    private boolean checkExistOldPhaseOutProducts() {
    	if (stdInv == null || stdInv.size() <= 0) {
            return true;
        }
    	
    	ArrayList<ProductConversion> array = null;
    	
    	try {
    		array = ProxyAppServer.getInstance().getGarmentMgr().getOldPhaseOutProductForStandardInventorys(cust.getID(), stdInv);
    	} catch (ServerArchipelException e) {
    		ExceptionHandler.handleWithLogOnly(e, res.getString("Error"));
    	}
    	
    	if (array == null || array.isEmpty()) {
    		return true;
    	} 
    	
    	// Each conversion's text is appended to the message, one line per conversion. Any old
    	// phase-out blocks the wizard.
    	if (!array.isEmpty()) {
    		String message = "";
    		
    		for (ProductConversion pc: array) {
    			message += res.getString("msgProductPhase") + " <" + pc.getSourceProduct().getCode() + "/" + pc.getSourceProduct().getDescription(ABSSettings.getCurrentLanguage()) + "> " +
    					  res.getString("msgisPhasedOut") + " <" + pc.getDestinationProduct().getCode() + "/" + pc.getDestinationProduct().getDescription(ABSSettings.getCurrentLanguage()) + "> " +
    					  res.getString("msgSince") + pc.getStartDate() + "\n";
    		}
    		
    		message += res.getString("msgRemove");
    		JOptionPane.showMessageDialog(this, message, res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
        	
    		return false;
    	}
    	
    	return true;
    }

    /**
     * Opens the dialog for the first remaining standard inventory entry. With none left, the
     * wizard is turned off, and btnWizard stays enabled only if the user cancelled. Otherwise the
     * entry's values become the defaults, the old dialog is destroyed and a new one built so that
     * it is created with those defaults. The dialog is opened in mode 1, focused on the product
     * field, and the entry is removed from stdInv.
     */
    protected void openWizard() {
        try {
            if (stdInv == null || stdInv.size() <= 0) {
                setWizard(false);
                useWizard = false;

                if (wizardCancelled) {
                    btnWizard.setEnabled(true);
                } else {
                    btnWizard.setEnabled(false);
                }

                return;
            }

            Iterator<StandardInventory> it = stdInv.iterator();
            StandardInventory std = null;

            if (it.hasNext()) {
                std = it.next();

                if (std.getEmblemTemplate() == null) {
                    // The two calls differ only in the emblem template id, -1 when the entry has
                    // none. Finishing method and season also fall back to -1 when missing.
                    this.setDefaults(std.getProduct().getID(), -1, std.getPutInUse(), std.getChangesPerWeek(), std.getDispenseCredit(), std.getActualPrice(), std.getDefaultPrices(), (std.getFinishingMethod() != null ? std.getFinishingMethod().getID() : (long) -1), std.getFmChangeMode(), (std.getSeason() != null ? std.getSeason().getID() : (long) -1), std.getSeasonChangeMode(), stdInv);
                } else {
                    this.setDefaults(std.getProduct().getID(), std.getEmblemTemplate().getID(), std.getPutInUse(), std.getChangesPerWeek(), std.getDispenseCredit(), std.getActualPrice(), std.getDefaultPrices(), (std.getFinishingMethod() != null ? std.getFinishingMethod().getID() : (long) -1), std.getFmChangeMode(), (std.getSeason() != null ? std.getSeason().getID() : (long) -1), std.getSeasonChangeMode(), stdInv);
                }

                if (dataEntryDialog != null) {
                    dataEntryDialog.actionDestroy();
                }

                // A fresh dialog is built on every wizard step, so each one starts from the
                // defaults just set.
                dataEntryDialog = createDataEntryDialog();
                
                if (dataEntryDialog != null) {
                	((WearerInventoryDialog) dataEntryDialog).setWearerFunction(wearerFunctionID); // AddWizard
                }
                
                // The dialog's actionOpen clears the wizard flags, so they are set again right
                // after opening; reversing this order would end the wizard after the first entry.
                openDialog(1);
                this.setWizard(true);
                useWizard = true;

                // The record is marked as changed so that the prefilled defaults count as unsaved
                // input.
                if (dataEntryDialog != null) {
                    ((WearerInventoryDialog) dataEntryDialog).getPresentationObject().setSomethingChanged(true);
                }
                // The dialog is treated as a JFrame. If it is minimised, it is restored and its
                // previous location and size are reapplied before it is shown and focused.
                JFrame frame = ((JFrame) dataEntryDialog);

                if ((frame != null) && (frame.getState() == Frame.ICONIFIED)) {
                    Point p = frame.getLocation();
                    Dimension size = frame.getSize();
                    frame.setState(Frame.NORMAL);
                    frame.setLocation(p);
                    frame.setSize(size);
                    frame.setVisible(true);
                }

                if (frame != null) {
                    frame.requestFocus();
                }
                
                if (dataEntryDialog != null) {
                    JWearerInventory jWearerInventory = (JWearerInventory) ((WearerInventoryDialog) dataEntryDialog).getPresentationObjectGeneric();
                    jWearerInventory.setFocusOnProductCombobox();
                }

                // Removes the entry just offered from stdInv through the iterator, which is the
                // allowed way to remove during iteration.
                it.remove();
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Creates the cache on first use. A list already stored for the same sequence is replaced.
     */
    public void addInventory(int sequence, ArrayList list) {
        if (inventoryList == null) {
            inventoryList = new HashMap<String, ArrayList<WearerInventory>>();
        }

        inventoryList.put(Integer.toString(sequence), list);
    }

    public void clearInventory() {
        if (inventoryList == null) {
            inventoryList = new HashMap<String, ArrayList<WearerInventory>>();
        } else {
            inventoryList.clear();
        }
    }

    /**
     * Drops the list at position and shifts the lists above it down by one key, up to max. For
     * example, position 1 and max 3 remove "1", move "2" to "1" and "3" to "2", leaving "3" empty.
     * A missing higher key is moved down as a null entry.
     */
    public void removeInventory(int position, int max) {
        if (inventoryList != null) {
            if (inventoryList.containsKey(Integer.toString(position))) {
                inventoryList.remove(Integer.toString(position));
            }
        }

        ArrayList al = null;

        for (int i = (position + 1); i <= max; i++) {
            al = inventoryList.remove(Integer.toString(i));
            inventoryList.put(Integer.toString(i - 1), al);
        }
    }

    /**
     * Zero-based employment index. Call this before populateGrid or the wizard so the right cached
     * list is used.
     */
    public void setCurrentSequence(int i) {
        this.currentSeq = i;
    }

    /**
     * Fills the table from the cache, not from the server. In all mode, the lists under keys "0"
     * to "4" are concatenated in key order, skipping missing or empty ones. Otherwise only the
     * currentSeq list is shown, and a missing key clears the grid through populate(null).
     */
    protected void populateGrid() {
        if (inventoryList == null) {
            inventoryList = new HashMap<String, ArrayList<WearerInventory>>();
        }

        if (all) {
            ArrayList allInventoryList = new ArrayList<WearerInventory>();
            ArrayList dum = null;

            for (int i = 0; i < 5; i++) {
                if (inventoryList.containsKey(Integer.toString(i))) {
                    dum = (ArrayList) inventoryList.get(Integer.toString(i));

                    if ((dum != null) && (dum.size() > 0)) {
                        allInventoryList.addAll(dum);
                    }
                }
            }

            tableModel.populate(allInventoryList);
        } else {
            if (inventoryList.containsKey(Integer.toString(currentSeq))) {
                tableModel.populate((ArrayList<WearerInventory>) inventoryList.get(Integer.toString(currentSeq)));
            } else {
                tableModel.populate(null); //to clear the grid
            }
        }
    }

    /**
     * Builds the edit dialog and replays the cached customer, employment, wizard flag and defaults
     * into it. The wearer function is taken from the combo box on the parent JWearer's selected
     * employment panel rather than the cached id; with nothing selected it is -1. The dialog gets
     * mode 4 when this panel itself is in mode 4, otherwise -1.
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        WearerInventoryDialog wid = new WearerInventoryDialog(getAccessLevel(), tableModel);
        wid.setCustomer(this.cust);
        wid.setRedisplayFields(cust, we);
        wid.setWizard(this.wizardSet);
        wid.setDefaults(prodID, templID, inUse, chgs, dispenseCredit, pr, defPrices, fmID, fmChangeMode, 
        		seasonID, seasonChangeMode, standardInventoryForWizard);
        
        long wfID = wearerFunctionID;
        if(((JWearer.EmploymentPanel)((JWearer)getParentPresentationObject()).
                panels.get(((JWearer)getParentPresentationObject()).employmentPanel.getSelectedIndex())).cmbWearerFunction.getSelectedItem() != null) {
            wfID = ((PersistentObject)((JWearer.EmploymentPanel)((JWearer)getParentPresentationObject()).
            panels.get(((JWearer)getParentPresentationObject()).employmentPanel.getSelectedIndex())).cmbWearerFunction.getSelectedItem()).getID();
        } else {
            wfID = -1;
        }
        wid.setWearerFunction(wfID);// AddWizard
        
        if (this.getMode() == 4) {
            wid.setPresentationObjectMode(4);
        } else {
            wid.setPresentationObjectMode(-1);
        }

        return wid;
    }

    /**
     * The "only current" box is checked before its listener is added, so no event fires then. The
     * "only active" listener is added first, so checking that box raises an event that runs
     * populateGrid. The model's active filter is then set explicitly as well.
     */
    @Override
    protected void createAddToolPanel() {
        addToolPanel = new JPanel();
        cbOnlyCurrent = new JCheckBox(res.getString("Show_Only_Inventory"));
        cbOnlyCurrent.setSelected(true);
        cbOnlyCurrent.addItemListener(new MyItemListener());
        addToolPanel.add(cbOnlyCurrent);

        cbOnlyShowActive = new JCheckBox(res.getString("Show_Only_Active1"));
        cbOnlyShowActive.addItemListener(new MyItemListener2());
        cbOnlyShowActive.setSelected(true);
        ((ABSPOActiveChildTableModel) tableModel).setShowOnlyActive(cbOnlyShowActive.isSelected());
        addToolPanel.add(cbOnlyShowActive);
    }

    /**
     * Ignored while the panel is used from a unique item, so the checkbox stays disabled there.
     */
    public void setShowOnly(boolean a) {
        if (!calledFromUniqueItem) {
            cbOnlyCurrent.setEnabled(a);
        }
    }

    /**
     * Builds the extra toolbar buttons. If this runs from the base-class constructor, the res
     * initializer has not run yet, hence the reload. Buttons without initializers keep the
     * instances created here.
     */
    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        if (res == null) {
            res = ABSResourceBundle.getBundle("Wearer_Res");
        }
		
        ArrayList listToolBar = new ArrayList();

        // Wizard option
        btnWizard = new JABSButton(true);

        btnWizard.setText(res.getString("btnWizard_Text"));
        btnWizard.setTABTraverseable(false);
        btnWizard.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/AddWizard.gif"));

        AbstractAction wizardAction = new AbstractAction("wizard") {

            public void actionPerformed(ActionEvent e) {
                actionWizard();
            }
        };

        // F9 triggers the wizard on key release whenever the window has focus; the input map entry
        // and the action map entry share the name "wizard".
        btnWizard.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, true), "wizard");
        btnWizard.getActionMap().put(wizardAction.getValue(Action.NAME), wizardAction);
        btnWizard.addActionListener(ev -> actionWizard());
        listToolBar.add(btnWizard);

        //Replacement button
        btnReplace = new JABSButton(true);
        btnReplace.setText(res.getString("btnReplace_Text"));
        btnReplace.setTABTraverseable(false);
        btnReplace.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/replaceitem.gif"));
        btnReplace.addActionListener(ev -> actionReplace());
        listToolBar.add(btnReplace);

        btnRentStop = new JABSButton(true);
        btnRentStop.setText(res.getString("btnRentStop_Text"));
        btnRentStop.setTABTraverseable(false);
        btnRentStop.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/rentstop.gif"));
        btnRentStop.addActionListener(ev -> actionRentStop());
        listToolBar.add(btnRentStop);

        btnMove = new JABSButton(true);
        btnMove.setText(res.getString("btnMove_Text"));
        btnMove.setTABTraverseable(false);
        btnMove.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveStop.gif"));
        btnMove.addActionListener(ev -> actionMove());
        listToolBar.add(btnMove);

        return listToolBar;
    }

    /**
     * Runs after the base toolbar logic. Access level 0 counts as full access. Replace needs full
     * access, exactly one row, parent mode 2 or 3, circulation and pending-order counts above zero
     * and no linked work order; any exception while checking leaves it disabled. Rent stop needs
     * full access and at least one selected row.
     */
    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();
        boolean fullAccess = this.getAccessLevel() == 0;
        btnReplace.setEnabled(false);

        try {
            if (table.getSelectedRowCount() == 1) {
                WearerInventory wi = (WearerInventory) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
                //Enable Replacement button only if has Circulation quantity
                btnReplace.setEnabled(fullAccess && (this.getParentPresentationObject().getMode() == 2 || this.getParentPresentationObject().getMode() == 3) && wi.getCircInventory() > 0 && wi.getPendingOrder() > 0 && wi.getWorkOrder() == null);
            }
        } catch (Exception e) {
        }

        btnRentStop.setEnabled(fullAccess && table.getSelectedRowCount() >= 1);

        // With several rows selected, Modify, Duplicate and Delete are turned off even if the base
        // class enabled them.
        if (table.getSelectedRowCount() > 1) { //if more than 1 rows are selected disable modify and duplicate button
            btnModify.setEnabled(false);
            btnDuplicate.setEnabled(false);
            btnDelete.setEnabled(false);
        }

        // The parent wearer form's garment view is offered only for exactly one selected row.
        if (table.getSelectedRowCount() == 1) {
            ((JWearer) getParentPresentationObject()).enableShowGarments(true);
        } else if (getParentPresentationObject() != null) {
            ((JWearer) getParentPresentationObject()).enableShowGarments(false);
        }
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new WearerInventoryTableModel();
    }

    /**
     * Defines 25 columns, model indexes 0 to 24, with preferred widths. The renderer indexes in
     * configureTable and MyColorCellRenderer refer to these model indexes.
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 50));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2, 50));
        tcm.addColumn(new TableColumn(3, 200));
        tcm.addColumn(new TableColumn(4, 85));  //finishing method
        tcm.addColumn(new TableColumn(5, 50));
        tcm.addColumn(new TableColumn(6, 50));
        tcm.addColumn(new TableColumn(7, 50));
        tcm.addColumn(new TableColumn(8, 100));
        tcm.addColumn(new TableColumn(9, 75));
        tcm.addColumn(new TableColumn(10, 98));
        tcm.addColumn(new TableColumn(11, 52));
        tcm.addColumn(new TableColumn(12, 94));
        tcm.addColumn(new TableColumn(13, 75));
        tcm.addColumn(new TableColumn(14, 75));
        tcm.addColumn(new TableColumn(15, 75));
        tcm.addColumn(new TableColumn(16, 75));
        tcm.addColumn(new TableColumn(17, 75));
        tcm.addColumn(new TableColumn(18, 75));
        tcm.addColumn(new TableColumn(19, 75));
        tcm.addColumn(new TableColumn(20, 75));
        tcm.addColumn(new TableColumn(21, 75));
        tcm.addColumn(new TableColumn(22, 150));
        tcm.addColumn(new TableColumn(23, 52));
        tcm.addColumn(new TableColumn(24, 94));
        
        return tcm;
    }

    /**
     * Unless the parent is in mode 2, the "only current" checkbox is disabled after the dialog
     * closes.
     */
    @Override
    public void dialogClosed() {
        super.dialogClosed();

        if(getParentPresentationObject().getMode() != 2) {
            setShowOnly(false);
        }
    }

    /**
     * Right-aligned renderer for price cells. Values must be Double or null; null renders as an
     * empty cell. Until setNoOfDecimals is called, the default NumberFormat fraction rules apply.
     */
    private static class PriceCellRenderer extends DefaultTableCellRenderer {

        private NumberFormat numberFormat;

        public PriceCellRenderer() {
            super();
            setHorizontalAlignment(SwingConstants.RIGHT);
            numberFormat = NumberFormat.getInstance();
        }

        /**
         * Minimum and maximum are set to the same value so every price shows exactly that many
         * decimals; 0 shows whole numbers.
         */
        public void setNoOfDecimals(int decimals) {
            numberFormat.setMinimumFractionDigits(decimals);
            numberFormat.setMaximumFractionDigits(decimals);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Double price = (Double) value;

            if (value == null) {
                return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
            }

            return super.getTableCellRendererComponent(table, numberFormat.format(price.doubleValue()), isSelected, hasFocus, row, column);
        }
    }

    /**
     * Checked means only the current employment and unchecked means all employments. Nothing
     * happens until the panel has a parent object.
     */
    private class MyItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent ie) {
            if (getParentObject() != null) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    all = false;
                } else {
                    all = true;
                }

                populateGrid();
            }
        }
    }

    /**
     * Pushes the active-only filter into the table model and rebuilds the grid from the cache.
     */
    private class MyItemListener2 implements ItemListener {
        public void itemStateChanged(ItemEvent ie) {
            ((ABSPOActiveChildTableModel) tableModel).
                    setShowOnlyActive(cbOnlyShowActive.isSelected());
            populateGrid();
        }
    }

    /**
     * Edit dialog for a single inventory line. Navigation, save and cancel turn the product
     * refresh off around the base call and back on afterwards. It also keeps the wizard chain
     * going and, after a save, updates conversion links in the grid.
     */
    private class WearerInventoryDialog extends JDataEntryDialog {

        transient ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");

        /**
         * -1 or 4. actionOpen applies 4 to the presentation object only when the dialog is not in
         * mode 2.
         */
        int presentationObjectMode;

        public WearerInventoryDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            presentationObjectMode = -1;
            setTitleForm(res.getString("Wearer_Inventory"));
        }

        //get some variables from its parent perspective
        public void setCustomer(Customer c) {
            ((JWearerInventory) absPresentationObject).setCustomer(c);
        }

        /**
         * The anonymous JWearerInventory validates the edited line against all rows currently held
         * by the dialog's table model.
         */
        protected JABSPresentationObject createPresentationObject() {
            return new JWearerInventory(WearerInventoryTable.this.openFromContract) {
                protected boolean validateObject() {
                    return validateObject(WearerInventoryDialog.this.getTableModel().getDataArray());
                }
            };
        }

        /**
         * Closing always clears the wizard flag on the presentation object, whatever the base
         * close returned.
         */
        public boolean actionClose() {
            boolean b = super.actionClose();
            setWizard(false);
            return b;
        }

        /**
         * Product refresh is off during the save and back on afterwards. A successful save during
         * a wizard run moves on to the next standard entry through actionWizard.
         */
        public boolean actionSave() {
            ((JWearerInventory) absPresentationObject).setRefreshProduct(false);
            boolean b = super.actionSave();
            ((JWearerInventory) absPresentationObject).setRefreshProduct(true);

            if (b) {
                if (useWizard) {
                    actionWizard();
                }
            }

            return b;
        }

        /**
         * A cancel during a wizard run is recorded, so openWizard leaves btnWizard enabled for a
         * later restart.
         */
        public void actionCancel() {
            ((JWearerInventory) absPresentationObject).setRefreshProduct(false);
            super.actionCancel();

            if (useWizard) {
                wizardCancelled = true;
            }

            ((JWearerInventory) absPresentationObject).setRefreshProduct(true);
        }

        public synchronized boolean actionFirst() {
            ((JWearerInventory) absPresentationObject).setRefreshProduct(false);
            boolean b = super.actionFirst();
            ((JWearerInventory) absPresentationObject).setRefreshProduct(true);

            return b;
        }

        public synchronized boolean actionNext() {
            ((JWearerInventory) absPresentationObject).setRefreshProduct(false);
            boolean b = super.actionNext();
            ((JWearerInventory) absPresentationObject).setRefreshProduct(true);

            return b;
        }

        public synchronized boolean actionPrevious() {
            ((JWearerInventory) absPresentationObject).setRefreshProduct(false);
            boolean b = super.actionPrevious();
            ((JWearerInventory) absPresentationObject).setRefreshProduct(true);

            return b;
        }

        public synchronized boolean actionLast() {
            ((JWearerInventory) absPresentationObject).setRefreshProduct(false);
            boolean b = super.actionLast();
            ((JWearerInventory) absPresentationObject).setRefreshProduct(true);

            return b;
        }

        /**
         * Opening clears both wizard flags; openWizard sets them again after its openDialog call.
         * Mode 4 is forced onto the presentation object and the navigation buttons are updated
         * when the dialog is not in mode 2. The wearer function is taken from the parent's
         * selected employment panel, or -1 when its combo box is empty.
         */
        public boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
            boolean b = super.actionOpen(mode, tablePanel, parentPresentationObject);
            setWizard(false);
            useWizard = false;

            if (presentationObjectMode == 4
                    && getMode() != 2) {
                absPresentationObject.setMode(presentationObjectMode);
                updateNavigationButtons();
            }
            
            long wfID = wearerFunctionID;
            if(((JWearer.EmploymentPanel)((JWearer)WearerInventoryTable.this.getParentPresentationObject()).
                    panels.get(((JWearer)WearerInventoryTable.this.getParentPresentationObject()).employmentPanel.getSelectedIndex())).cmbWearerFunction.getSelectedItem() != null) {
                wfID = ((PersistentObject)((JWearer.EmploymentPanel)((JWearer)WearerInventoryTable.this.getParentPresentationObject()).
                panels.get(((JWearer)WearerInventoryTable.this.getParentPresentationObject()).employmentPanel.getSelectedIndex())).cmbWearerFunction.getSelectedItem()).getID();
            } else {
                wfID = -1;
            }
            setWearerFunction(wfID);
            
            return b;
        }

        public void setPresentationObjectMode(int mode) {
            presentationObjectMode = mode;
        }

        public void setRedisplayFields(Customer c, WearerEmployment we) {
            ((JWearerInventory) absPresentationObject).setRedisplayFields(c, we);
        }

        // AddWizard
        public void setWizard(boolean b) {
            ((JWearerInventory) absPresentationObject).setWizard(b);
        }

        // AddWizard
        public void setDefaults(long p, long t, int i, int c, int dispenseCredit, IPOPrice pr, ArrayList def, long fmID, int fmChangeMode, long seasonID, int seasonChangeMode, List<StandardInventory> standardInventoryList) {
            ((JWearerInventory) absPresentationObject).setDefaults(p, t, i, c, dispenseCredit, pr, def, fmID, fmChangeMode, seasonID, seasonChangeMode, standardInventoryList);
        }

        /**
         * Passes the wearer function id straight to the presentation object; -1 is passed through
         * unchanged.
         */
        public void setWearerFunction(long weareFunctionID) { // AddWizard
            ((JWearerInventory) absPresentationObject).setWearerFunction(weareFunctionID);
        }
        
        /**
         * Before the save, the parent wearer form's markers for lines valid for work-order
         * generation are reset. After a successful save the grid is brought in line with the
         * server. Errors in that follow-up are only logged and the save result is returned
         * unchanged.
         */
        @Override
        public boolean saveCurrentRecord() {
        	if(WearerInventoryTable.this.getParentPresentationObject() != null) {
        		if(WearerInventoryTable.this.getParentPresentationObject() instanceof JWearer) {
        			((JWearer)WearerInventoryTable.this.getParentPresentationObject()).resetWearerInventoriesValidToGenerateWorkOrder();
        		}
        	}
        	
        	boolean bOk = super.saveCurrentRecord();
        	
        	if(bOk) {
        		try {
	        		PersistentObject po = absPresentationObject.getCurrentObject();
	        		
	        		// For a record with an id, the server copy supplies the system user id and
	        		// timestamp, so the in-memory object carries the stored values. If a phase-out
	        		// was involved, the whole employment is reloaded into the table.
	        		if(po.getID() != -1L) {
	        			DTOPhaseOutWearerInventory dtoPhaseOutWearerInventory = ((JWearerInventory)absPresentationObject).dtoPhaseOutWearerInventory;
	        			WearerInventory poNew = ProxyAppServer.getInstance().getGarmentMgr().getWearerInventory(po.getID());
	        			po.setSystemUserID(poNew.getSystemUserID());
	        			po.setTimestamp(poNew.getTimestamp());
	        			
	        			if(dtoPhaseOutWearerInventory != null) {
	        				WearerEmployment we = ProxyAppServer.getInstance().getGarmentMgr().getDetailWearerEmployment(poNew.getWearerEmployment().getID());
	        				getTableModel().removeAllRows();
	        				getTableModel().populate(we.getWearerInventories());
	        			}
					} else {
						DTOPhaseOutWearerInventory dtoPhaseOutWearerInventory = ((JWearerInventory)absPresentationObject).dtoPhaseOutWearerInventory;
						
						if(dtoPhaseOutWearerInventory != null) {
							
							// The line saved with id -1 belongs to a conversion. The new phase-in
							// line is loaded in its grid form, the matching phase-out row gets the
							// phase-in codes, descriptions and start date, and the phase-in line
							// is appended to the table.
							WearerInventory wi = dtoPhaseOutWearerInventory.getPhaseInWearerInventory();
							Date startDateProductConv = wi.getDateActive();
							WearerInventory wiPhaseOut = dtoPhaseOutWearerInventory.getPhaseOutWearerInventory();
							
							wi = ProxyAppServer.getInstance().getGarmentMgr().loadWearerInventoryDataForGridDisplay(wi);
							
							ArrayList<WearerInventory> wearerInventoriesInGrid = getTableModel().getDataArray();	

							for(WearerInventory phaseOut: wearerInventoriesInGrid) {
								// The phase-out row is matched by product, size and finishing
								// method codes; only the first match is updated.
								if(phaseOut.getProduct().getCode().equals(wiPhaseOut.getProduct().getCode()) && 
										phaseOut.getSizeDefinition().getCode().equals(wiPhaseOut.getSizeDefinition().getCode()) &&
										phaseOut.getFinishingMethod().getCode().equals(wiPhaseOut.getFinishingMethod().getCode())) {
									phaseOut.setPhaseInProductCode(wi.getProduct().getCode());
									phaseOut.setPhaseInProductDescriptions(wi.getProduct().getAllDescriptions());
									phaseOut.setPhaseInSizeCode(wi.getSizeDefinition().getCode());
									phaseOut.setPhaseInSizeDescriptions(wi.getSizeDefinition().getAllDescriptions());
									phaseOut.setStartDateProductConversion(startDateProductConv);
									break;
								}
							}
							wearerInventoriesInGrid.add(wi);
							getTableModel().setDataArray(wearerInventoriesInGrid);
							return bOk;
						}
					}
				} catch (Exception ex) {
					ExceptionHandler.handleWithLogOnly(ex, "Error when saving WI record!");
				}
        	}
    		
        	return bOk;
        }
    }

    /**
     * Marks cells with the inactive colour when the product, the size for that product, the
     * finishing method or one of the three modifications is no longer valid for the row. The
     * renderer instance is shared across cells, so the background is cleared on every call before
     * deciding.
     */
    private class MyColorCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            // On a DefaultTableCellRenderer this clears the stored unselected background, so the
            // base call falls back to the table's own background unless a colour is set below.
            setBackground(null);
            if (value != null) {
                int modelRow = ((JABSTable)table).convertViewRowToModelRow(row);
                WearerInventory wi = (WearerInventory) WearerInventoryTable.this.getTableModel().getObjectAt(modelRow);
                boolean present1 = false;
                boolean present2 = false;
                boolean present3 = false;

                try {

                    // Modification slot 1 counts as present when its code appears in the product's
                    // modification group 1. It also counts as present when the row has no such
                    // modification or the product has no group 1. For example, a row with a
                    // modification that is missing from the group's list leaves present1 false and
                    // colours column 8. Slots 2 and 3 repeat this for columns 11 and 23.
                    if (wi.getModification((short) 1) != null && wi.getProduct().getModificationGroup((short) 1) != null) {
                        ArrayList lines;
                        lines = wi.getProduct().getModificationGroup((short) 1).getModifications();

                        if (lines == null) {
                            lines = new ArrayList();
                        }

                        Iterator it = lines.iterator();
                        Object obj;

                        while (it.hasNext()) {
                            obj = it.next();

                            if (obj != null && obj instanceof Modification && ((Modification) obj).getCode().equals(wi.getModification((short) 1).getCode())) {
                                present1 = true;
                                break;
                            }
                        }
                    } else {
                        present1 = true;
                    }

                    if (wi.getModification((short) 2) != null && wi.getProduct().getModificationGroup((short) 2) != null) {
                        ArrayList lines;
                        lines = wi.getProduct().getModificationGroup((short) 2).getModifications();

                        if (lines == null) {
                            lines = new ArrayList();
                        }

                        Iterator it = lines.iterator();
                        Object obj;

                        while (it.hasNext()) {
                            obj = it.next();

                            if (obj != null && obj instanceof Modification && ((Modification) obj).getCode().equals(wi.getModification((short) 2).getCode())) {
                                present2 = true;
                                break;
                            }
                        }
                    } else {
                        present2 = true;
                    }

                    if (wi.getModification((short) 3) != null && wi.getProduct().getModificationGroup((short) 3) != null) {
                        ArrayList lines;
                        lines = wi.getProduct().getModificationGroup((short) 3).getModifications();

                        if (lines == null) {
                            lines = new ArrayList();
                        }

                        Iterator it = lines.iterator();
                        Object obj;

                        while (it.hasNext()) {
                            obj = it.next();

                            if (obj != null && obj instanceof Modification && ((Modification) obj).getCode().equals(wi.getModification((short) 3).getCode())) {
                                present3 = true;
                                break;
                            }
                        }
                    } else {
                        present3 = true;
                    }
                } catch (Exception e) {
                    ExceptionHandler.handleWithDialog(e, WearerInventoryTable.this.res.getString("msgFailedMoveStop"));

                }

                if (wi != null) {
                    // The view column is converted to the model index so that moving columns does
                    // not shift which cells are checked.
                    int colIdx = table.convertColumnIndexToModel(col);

                    // The clauses are evaluated in order with short-circuit logic, so the server
                    // lookup in isActiveProductSizeDefined runs only for column 2 cells with a
                    // size.
                    if ((colIdx == 1
                            && wi.getProduct() != null && !wi.getProduct().
                            isProductDefined())
                            || (colIdx == 2
                            && wi.getSizeDefinition() != null && !isActiveProductSizeDefined(wi))
                            || (colIdx == 4 && wi.getFinishingMethod()
                            != null
                            && !wi.getFinishingMethod().
                            isProductFinishingMethodDefined())
                            || (colIdx == 8 && wi.getModification((short) 1) != null && !present1)
                            || (colIdx == 11 && wi.getModification((short) 2) != null && !present2)
                            || (colIdx == 23 && wi.getModification((short) 3) != null && !present3)) {
                        // Opaque is needed for the label to paint the background colour at all.
                        setOpaque(true);
                        setBackground(ABSSettings.COLOR_INACTIVE);
                    }
                }
            }

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        }

        /**
         * Returns true only when the size is marked as product-size defined and the server returns
         * an active ProductSize for this product and size. A missing ProductSize or a server error
         * gives false, so the cell is coloured.
         */
        private boolean isActiveProductSizeDefined(WearerInventory wi) {
            if (wi.getSizeDefinition().isProductSizeDefined()) {
                try {
                    long productId = wi.getProduct().getID();
                    long sizeDefinitionId = wi.getSizeDefinition().getID();
                    ProductSize ps = ProxyAppServer.getInstance().getContractMgr().getProductSize(productId, sizeDefinitionId);

                    return ps != null ? ps.isActive() : false;
                } catch (ServerArchipelException e) {
                    ExceptionHandler.handle(e);
                }
            }
            return false;
        }
    }

    /**
     * Returns the live cache map itself, so changes made by callers affect the grid's data.
     */
    public HashMap getAllInventories() {
        return inventoryList;
    }

    /**
     * Guards run in order before the replacement dialog opens. A garment that is not personalised
     * is refused unless the wearer is the pool dummy. A line with substitutes is refused.
     * Customer-owned (A) or lease (B) items in circulation need confirmation. Product conversion
     * checks must pass, and an existing work-order line is refused. A failing server lookup in a
     * guard is reported and the flow goes on to the next step.
     */
    protected void actionReplace() {

        WearerInventory wi = (WearerInventory) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));

        if (!((JWearer) getParentPresentationObject()).getDummyForPool() && !wi.isPersonalizedGarment()) {
            JOptionPane.showMessageDialog(this, res.getString("msgCannotReplace"));
            return;
        }

        try {
            if (ProxyAppServer.getInstance().getGarmentMgr().hasWearerInventorySubstitutes(wi.getID())) {
                JOptionPane.showMessageDialog(this, res.getString("msgCannotReplaceSubstitute"));
                return;
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        try {
            String option = ProxyAppServer.getInstance().getScanMgr().existsCustomerOwnedOrLeaseItemsInCirculation(wi.getID());

            if (option != null) {
                if (option.equals("A")) {
                    int ret = JOptionPane.showConfirmDialog(this, res.getString("msgCustomerOwnedItems"), res.getString("Warning"), JOptionPane.OK_CANCEL_OPTION);

                    // Only an explicit Cancel stops here; any other answer continues.
                    if (ret == JOptionPane.CANCEL_OPTION) {
                        return;
                    }
                }

                if (option.equals("B")) {
                    int ret = JOptionPane.showConfirmDialog(this, res.getString("msgLeaseItems"), res.getString("Warning"), JOptionPane.OK_CANCEL_OPTION);

                    if (ret == JOptionPane.CANCEL_OPTION) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        //Review of ProductConversion with Replacement Renewal
        if (!JReplacementRenewal.checkProductConversionReplacementRenewal(cust.getID(), wi.getProduct().getID())) {
            return;
        }

        try {
            if (ProxyAppServer.getInstance().getGarmentMgr().existsWorkOrderLineForWearerInventory(wi)) {
                JOptionPane.showMessageDialog(this, res.getString("msgCancelWO"));
                return;
            }
        } catch (Exception exception) {
            ExceptionHandler.handle(exception);
        }

        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // A previous replacement dialog is destroyed and disposed so that only one is open.
            if (wid != null) {
                wid.actionDestroy();
                wid.dispose();
            }

            wid = new WearerInventoryReplacementDialog(getAccessLevel(), tableModel);
            wid.setRedisplayFields(cust);
            wid.setParentObject(wi.getWearerEmployment());
            wid.setAccessLevel(getAccessLevel());

            // The dialog opens in mode 2 with full access (level 0) and in mode 3 otherwise.
            int mode = (getAccessLevel() == 0) ? 2 : 3;

            wid.actionOpen(mode, this, this.getParentPresentationObject());
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
            return;
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Collects the selected rows and their model indexes for the rent-stop form. The first row
     * failing checkProductListPerCustomer aborts the whole action, with the singular message for
     * one selected row and the plural one otherwise.
     */
    protected void actionRentStop() {
        ArrayList selWI = new ArrayList();
        ArrayList indexSelectedRows = new ArrayList();
        int[] selected = table.getSelectedRows();
        boolean findLease = false;

        for (int i = 0; i < selected.length; i++) {
            WearerInventory wi = (WearerInventory) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
            
            if(!checkProductListPerCustomer(wi)) {
                findLease = true;
                break;
            } else {
                selWI.add(wi);
                indexSelectedRows.add(Integer.valueOf(table.convertViewRowToModelRow(selected[i])));
            }
        }

        if (findLease) {
            JOptionPane.showMessageDialog(this, selected.length == 1 ? res.getString("msgRentStop") : res.getString("msgRentStop2"));
            return;
        }

        try {
            if (temporaryRSForm != null) {
                temporaryRSForm.dispose();
            }

            // Any earlier rent-stop form is disposed before a new one is opened with the selected
            // rows and their model indexes.
            temporaryRSForm = new TemporaryRentStopForm(this, selWI, indexSelectedRows);
            temporaryRSForm.setVisible(true);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgFailedRentStop"));
        }
    }

    /**
     * Checks whether the selected line may be moved, then opens the move dialog. Inactive lines
     * need confirmation when the setting allows them. Outstanding work orders for the same
     * employment, product, size and finishing method block the move and are listed. With the
     * CLEANROOMBATCHES module, a line held in a batch is also refused.
     */
    protected void actionMove() {
        try {
            if (temporaryRSForm != null) {
                temporaryRSForm.dispose();
            }

            WearerInventory wi = (WearerInventory) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
            
            if(moveInactiveInventory && !wi.isActive()) {
               int option = javax.swing.JOptionPane.showConfirmDialog(this, res.getString("inactiveWearerInvMag"), res.getString("inactiveWearerInvMag"), javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.WARNING_MESSAGE);

               if (option == javax.swing.JOptionPane.NO_OPTION) {
                  return;
               }
            }

            //outstanding work orders for that wearer inventory must be cancelled first
            ArrayList wos = ProxyAppServer.getInstance().getGarmentMgr().
                    getOutstandingWO(wi.getWearerEmployment().getID(),
                    wi.getProduct().getID(),
                    wi.getSizeDefinition().getID(),
                    wi.getFinishingMethod().getID());

            // The ids are joined with a leading separator that substring(2) removes; for example,
            // work orders 101 and 102 give ", 101, 102" and then "101, 102".
            if ((wos != null) && (wos.size() > 0)) {
                StringBuffer result = new StringBuffer("");
                Iterator it = wos.iterator();

                while (it.hasNext()) {
                    result.append(", ").append(it.next());
                }

                JOptionPane.showMessageDialog(this,
                        res.getString("msgYouShouldCancel") + result.toString().substring(2),
                        res.getString("Error1"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            //with cleanroom batches, inventory that is in a batch cannot be moved here
            if (ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLEANROOMBATCHES")) {
                long[] searchIds = {wi.getID()};

                if (ProxyAppServer.getInstance().getScanMgr().isWearerInventoryInBatch("wearerInventory", searchIds)) {
                    JOptionPane.showMessageDialog(this, res.getString("msgWearerInventoryInBatch"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            if (moveForm != null) {
                moveForm.dispose();
            }

            moveForm = new MoveWearerInventoryDialog(getParentFrame(), cust, wi, this);
            moveForm.setVisible(
                    true);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgFailedMoveStop"));
        }
    }

    /**
     * Disposes the move dialog along with the panel.
     */
    @Override
    public boolean actionDestroy(boolean poolJPO) {
        if (moveForm != null) {
            moveForm.dispose();
        }

        return super.actionDestroy(poolJPO);
    }

    /**
     * Replacement dialog for the selected line. Save and navigation are hidden, so Test Run and
     * Final Run are the only actions; both go through actionRun, and startProcess launches the
     * server job.
     */
    public class WearerInventoryReplacementDialog extends JDataEntryDialog {

        // Toolbar buttons
        JABSButton btnTestRun, btnFinalRun;

        GenerateWorkOrderForm dialogGenerateWorkOrder;

        public WearerInventoryReplacementDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, false);
            this.setTitleForm(WearerInventoryTable.this.res.getString("titleWearerInvRepl"));

            btnSave.setVisible(false);
            btnFirst.setVisible(false);
            btnLast.setVisible(false);
            btnNext.setVisible(false);
            btnPrevious.setVisible(false);
            this.setSize(550, 680);
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JReplacementRenewal(true);
        }

        //get some variables from its parent perspective
        public void setRedisplayFields(Customer c) {
            ((JReplacementRenewal) absPresentationObject).setCustomerWearerEmployment(c);
        }

        public void setMode(int dialogMode) {
            super.setMode(dialogMode);
            titleLabel.setText(this.getTitle());
        }

        /**
         * Adds the two run buttons after the base toolbar. Test Run calls actionRun(true) and
         * Final Run calls actionRun(false).
         */
        protected void createFormToolBar() {
            super.createFormToolBar();

            ABSResourceBundle res1 = ABSResourceBundle.getBundle("ReplacementRenewal_Res");

            btnTestRun = new JABSButton(true);
            btnTestRun.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/TestRun.gif"));
            btnTestRun.setText(res1.getString("btnTestRun_Text"));
            btnTestRun.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e) {
                  actionRun(true);
               }});

            btnFinalRun = new JABSButton(true);
            btnFinalRun.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
            btnFinalRun.setText(res1.getString("btnFinalRun_Text"));
            btnFinalRun.addActionListener(new ActionListener(){
                  public void actionPerformed(ActionEvent e) {
                     actionRun(false);
                  }}); 

            ArrayList buttons = new ArrayList();
            buttons.add(btnTestRun);
            buttons.add(btnFinalRun);

            toolBar.addButtonsToolBar(buttons);
        }

        protected boolean canChangeRecord() {
            return true;
        }

        /**
         * Prepares the replacement. The destination product, size and finishing method fall back
         * to the source ones when unset. If a product conversion applies, the phase-in form
         * chooses the final size and emblem template. After the selections are validated and a
         * circulation method is chosen, a work-order form is built for the selected line with a
         * dummy unique item carrying the destination product and size.
         */
        protected void actionRun(final boolean test) {
            ReplacementRenewal currReplace = (ReplacementRenewal) absPresentationObject.getCurrentObject();

            long prodID = currReplace.getDestProduct() != null ? currReplace.getDestProduct().getID() : currReplace.getProduct().getID();
            long sizeID = currReplace.getDestSize() != null ? currReplace.getDestSize().getID() : currReplace.getSize().getID();
            long fmID = currReplace.getDestFinishingMethod() != null ? currReplace.getDestFinishingMethod().getID() : currReplace.getFinishingMethod().getID();

            //Review of ProductConversion with Replacement Renewal
            if (!JReplacementRenewal.checkProductConversionReplacementRenewal(cust.getID(), prodID)) {
                return;
            }

            SizeDefinition convertedSizeDefinition = null;
            long convertedSizeID = -1;
            long convertedEmblemTemplateID = -1;

            DTOProductConversion dtopc = null;
            ProductConversionSize pcs = null;

            try {
                // The conversion for this customer and product is looked up together with the
                // converted size for the current size. A failure is only logged and leaves the
                // values at null and -1.
                dtopc = ProxyAppServer.getInstance().getProductMgr().getProductConversionDTO(cust.getID(), prodID, true, -1);

                if(dtopc != null) {
                    pcs = ProxyAppServer.getInstance().getProductMgr().getProductConversionSize(dtopc.getID(), sizeID);
                    if(pcs != null) {
                        convertedSizeDefinition = pcs.getDestinationSizeDefinition();
                        convertedSizeID = (convertedSizeDefinition != null) ? convertedSizeDefinition.getID() : -1;
                    }
                }
            } catch(Exception e) {
                ExceptionHandler.handleWithLogOnly(e, "Failed to get ProductConversion data.");
            }

            if (dtopc != null) {
                EmblemTemplate convertedEmblemTemplate = new EmblemTemplate();
                // Without a positive emblem template id, the conversion keeps an empty
                // EmblemTemplate and the converted id stays -1.
                if(dtopc.getEmblemTemplateID() > 0) {
                    convertedEmblemTemplate = new EmblemTemplate(dtopc.getEmblemTemplateID());
                    convertedEmblemTemplate.setCode(dtopc.getEmblemTemplateCode());
                    convertedEmblemTemplate.setDescription(dtopc.getEmblemTemplateDescription());
                    convertedEmblemTemplateID = dtopc.getEmblemTemplateID();
                }

                ProductConversionPhaseInForm productConversionPhaseInDlg = new ProductConversionPhaseInForm(WearerInventoryTable.this.getParentFrame(),
                        dtopc.getCode(), //phaseInCode,
                        dtopc.getProductID(), //phaseInProductID,
                        (dtopc.getDescription(ABSSettings.getCurrentLanguage()) != null) ? dtopc.getDescription(ABSSettings.getCurrentLanguage()).getDescription(): "", //phaseInProductDescription,
                        (cust != null) ? cust.getID() : -1, //customerID,
                        prodID, //phaseOutProductID,
                        sizeID, //phaseOutProductSizeDefinitionID,
                        fmID, //phaseOutProductFinishingMethodID,
                        convertedSizeDefinition,//phaseInProductSizeDefinition,
                        convertedEmblemTemplate, //phaseInWearerInvEmblemTemplate,
                        dtopc.getID()); //productConversionID);

                productConversionPhaseInDlg.setVisible(true);

                // A special size chosen in the phase-in form overrides the converted size; for
                // example, special 0 with converted 57 gives 57, while special 12 gives 12. The
                // emblem template id is resolved the same way below.
                long phaseInWearerInvSizeID = (productConversionPhaseInDlg.getSpecialSizeID() > 0) ? //special size from phase in dialog
                        productConversionPhaseInDlg.getSpecialSizeID() : convertedSizeID; //common size from product conversion

                currReplace.setAlternativePhaseInDestSizeID(phaseInWearerInvSizeID);

                long phaseInWearerInvEmblemTemplateID = (productConversionPhaseInDlg.getSpecialEmblemID() > 0) ? //special emblem template from phase in dialog
                        productConversionPhaseInDlg.getSpecialEmblemID() : convertedEmblemTemplateID; //common emblem template from product conversion

                currReplace.setAlternativePhaseInDestEmblemTemplateID(phaseInWearerInvEmblemTemplateID);
            }

            if(!((JReplacementRenewal)absPresentationObject).validateSelections()) {
            	return;
            }
            
            // The chosen circulation method is stored in the outer field, where startProcess later
            // reads it; -1 ends the run without opening the work-order form.
            difCircMethod = GenerateWorkOrderForm.getDifCircMethod(getSelections(), cust != null ? cust.getID() : -1);
            
            if(difCircMethod == -1) {
            	return;
            }
            
            try {
                if (dialogGenerateWorkOrder != null) {
                    dialogGenerateWorkOrder.dispose();
                }

                // The "now" option is disabled only when replace quantity is checked and the
                // replace-items choice has value 1.
                boolean enableNowOption = (((JReplacementRenewal) absPresentationObject).cbReplaceQuantity.isSelected()
                        && ((JReplacementRenewal) absPresentationObject).rbReplaceItems.getSelectedValue() == 1) ? false : true;

                WearerInventory wi = (WearerInventory) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));

                ArrayList<WearerInventory> wearerInventories = new ArrayList<WearerInventory>();
                wearerInventories.add(wi);
                dialogGenerateWorkOrder = new GenerateWorkOrderForm(WearerInventoryTable.this.getParentFrame(), null, null,
                        true, false, false, false, false, null,
                        wearerInventories, false, null, false, null,
                        enableNowOption, false, true, true);

                ReplacementRenewal rr = (ReplacementRenewal) absPresentationObject.getCurrentObject();

                UniqueItemNonPool uniqueItemDummy = new UniqueItemNonPool();
                uniqueItemDummy.setWearerEmployment(we);
                uniqueItemDummy.setProduct((rr.getDestProduct() != null && rr.getDestProduct().getCode() != null) ? rr.getDestProduct() : wi.getProduct());
                uniqueItemDummy.setSizeDefinition((rr.getDestSize() != null && rr.getDestSize() != null) ? rr.getDestSize() : wi.getSizeDefinition());
                uniqueItemDummy.setWearerInventory(wi);
                
                // With a destination product or size, a copy of the line carries the new values.
                // If any grid row already has that product and size, the dummy item is flagged as
                // a scanned correction.
                if(rr.getDestProduct() != null || rr.getDestSize() != null) {
                	WearerInventory wiDest = (WearerInventory) wi.makeCopy();
                	
                	wiDest.setProduct(rr.getDestProduct() != null ? rr.getDestProduct() : wiDest.getProduct());
                    wiDest.setSizeDefinition(rr.getDestSize() != null ? rr.getDestSize() : wiDest.getSizeDefinition());
                    uniqueItemDummy.setWearerInventory(wiDest);
                    
                    for(int i = 0; i < tableModel.getRowCount(); i++) {
                    	int modelRow = table.convertViewRowToModelRow(i);
                    	WearerInventory wiCrt = (WearerInventory) tableModel.getObjectAt(modelRow);
                    	if(wiCrt.getProduct().getID() == uniqueItemDummy.getProduct().getID() && wiCrt.getSizeDefinition().getID() == uniqueItemDummy.getSizeDefinition().getID()) {
                    		uniqueItemDummy.setScannedCorrection(true);
                    		break;
                    	} 
                    }
                }

                dialogGenerateWorkOrder.setReplacementRenewal(this, uniqueItemDummy, test, cust, we.getWearer());

                //refresh the list of stockrooms with the stockrooms where that garment exists
                dialogGenerateWorkOrder.refreshAndEnableStockRoomCombobox(
                		WearerInventoryTable.this.cust.getID(),
                		(rr.getDestProduct() != null && rr.getDestProduct().getCode() != null) ? rr.getDestProduct().getCode() : wi.getProduct().getCode(),
                        (rr.getDestSize() != null && rr.getDestSize().getCode() != null) ? rr.getDestSize().getCode() : wi.getSizeDefinition().getCode(),
                        (rr.getDestFinishingMethod() != null && rr.getDestFinishingMethod().getCode() != null) ? rr.getDestFinishingMethod().getCode() : wi.getFinishingMethod().getCode(),
                        -1,
                        true);

                dialogGenerateWorkOrder.setAttributesForRequestedDate(we);

                dialogGenerateWorkOrder.displayActualStock(true);
                dialogGenerateWorkOrder.calculateAvailableStockForDisplay(false);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }

        /**
         * The selection is always a one-element list holding the dialog's current
         * ReplacementRenewal.
         */
        public ArrayList getSelections() {
            ArrayList selections = new ArrayList();
            selections.add(this.absPresentationObject.getCurrentObject());

            return selections;
        }

        /**
         * Starts the server job on a ReplaceThread with the given order data, the customer, the
         * current selection, the outer difCircMethod and the outer employment and parent wearer
         * form. A failure to create the thread is reported through ExceptionHandler.
         */
        public void startProcess(String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated, boolean test, int activateFlag, boolean printWorkOrders, String remark, long stockroomID, boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID, boolean allowPhasedDelivery) {
            try {
                new ReplaceThread(WearerInventoryTable.this.cust.getID(), getSelections(), test, customerReference, orderedDate, requestedDate, reasonCode, deliverFrom, customerOwned, customerRelated, activateFlag, printWorkOrders, remark, stockroomID, isExpressOrder, difCircMethod, priorityID, workOrderReferenceNumberID, allowPhasedDelivery, we, (JWearer) WearerInventoryTable.this.getParentPresentationObject()).start();
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }

        /**
         * Disposes the work-order form before the base destroy.
         */
        public boolean actionDestroy() {
            if (dialogGenerateWorkOrder != null) {
                dialogGenerateWorkOrder.dispose();
            }

            return super.actionDestroy();
        }

        // ---- Inner class ----
        private class ReplaceThread extends Thread implements ABSProcessListener {

            /**
             * The thread keeps its own copies of every run parameter, so later changes on the
             * dialog do not affect a running job.
             */
            transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReplacementRenewal_Res");
            long customerID;
            ArrayList selections;
            boolean test;
            String customerReference;
            String remark;
            Date orderedDate;
            Date requestedDate;
            ReasonCode reasonCode;
            int deliverFrom;
            boolean customerOwned;
            boolean customerRelated;
            int activateFlag;
            boolean printWorkOrders;
            long stockroomID;
            boolean isExpressOrder;
            int difCircMethod;
            long priorityID;
            private long workOrderReferenceNumberID;
            WearerEmployment we;
            ArrayList workorders;
            JGenerationProgress progressDlg;
            JWearer jWearer;
            private boolean allowPhasedDelivery;

            /**
             * The progress dialog is shown and the callback thread started already in the
             * constructor, on the calling thread, before start() runs the job. The callback object
             * is named after this thread's hash code. As a daemon, this thread does not keep the
             * JVM alive.
             */
            ReplaceThread(long customerID, ArrayList selections, boolean test,
                    String customerReference, Date orderedDate, Date requestedDate,
                    ReasonCode reasonCode, int deliverFrom, boolean customerOwned,
                    boolean customerRelated, int activateFlag,
                    boolean printWorkOrders, String remark, long stockroomID,
                    boolean isExpressOrder, int difCircMethod,
                    long priorityID, long workOrderReferenceNumberID, boolean allowPhasedDelivery,
                    WearerEmployment we, JWearer jWearer) throws RemoteException {
                setDaemon(true);
                this.customerID = customerID;
                this.selections = selections;
                this.test = test;
                this.customerReference = customerReference;
                this.remark = remark;
                this.orderedDate = orderedDate;
                this.requestedDate = requestedDate;
                this.reasonCode = reasonCode;
                this.deliverFrom = deliverFrom;
                this.customerOwned = customerOwned;
                this.customerRelated = customerRelated;
                this.activateFlag = activateFlag;
                this.printWorkOrders = printWorkOrders;
                this.stockroomID = stockroomID;
                this.isExpressOrder = isExpressOrder;
                this.difCircMethod = difCircMethod;
                this.priorityID = priorityID;
                this.workOrderReferenceNumberID = workOrderReferenceNumberID;
                this.allowPhasedDelivery = allowPhasedDelivery;
                this.we = we;
                this.jWearer = jWearer;

                progressDlg = new JGenerationProgress(res.getString("Replacement_Renewal1"), false, true, true);
                progressDlg.setSize(600, 300);
                progressDlg.setVisible(true);
                progressDlg.addABSProcessListener(this);

                CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
                progressDlg.setCallbackObject(callbackObj);
                CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
                callbackThread.start();
            }

            /**
             * Runs the replacement on the server with the progress callback. On failure the
             * progress dialog is closed and an error shown, and workorders stays null.
             */
            public void run() {
                try {
                    workorders = ProxyAppServer.getInstance().getGarmentMgr().replacementRenewal(
                            progressDlg.getCallbackObject(), customerID, selections,
                            test, customerReference,
                            ABSUtil.fromDateToLong(orderedDate), ABSUtil.fromDateToLong(requestedDate), reasonCode,
                            deliverFrom, customerOwned, customerRelated,
                            activateFlag, remark, "Wearer",
                            stockroomID, isExpressOrder,
                            difCircMethod, priorityID,
                            workOrderReferenceNumberID, allowPhasedDelivery,
                            ABSUtil.fromDateToLong(null));
                } catch (Exception ex) {
                    progressDlg.dispose();
                    ExceptionHandler.handleWithDialog(ex, res.getString("Failed_to_make"));
                }
            }

            /**
             * Listener callback on completion. A final run closes the dialog and reloads the
             * wearer form only if it has no unsaved changes, keeping its changed flag as it was. A
             * test run refocuses the dialog and re-enables the run buttons. Work orders are
             * printed when requested.
             */
            public void processFinished() {
                if (!test) {
                    WearerInventoryReplacementDialog.this.actionClose();
                    try {
                        boolean flag = jWearer.isSomethingChanged();

                        if (!flag) {
                            jWearer.mapObjectToScreen(jWearer.
                                    load(we.getID()));
                        }

                        jWearer.setSomethingChanged(flag);
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                } else {
                    WearerInventoryReplacementDialog.this.requestFocus();
                    activateButtons(true);
                }

                if (printWorkOrders) {
                    GenerateWorkOrderForm.printWorkOrders(workorders);
                }
            }

            /**
             * Disables both run buttons while the job runs, so a second run cannot be started.
             */
            public void processStarted() {
                activateButtons(false);
            }

            public void activateButtons(boolean b) {
                if (btnTestRun != null) {
                    btnTestRun.setEnabled(b);
                }

                if (btnFinalRun != null) {
                    btnFinalRun.setEnabled(b);
                }
            }
        }
    }

    //Also closes the rent stop and replacement dialogs
    @Override
    public boolean actionCloseDataEntryDialog() {
        // The extra windows are disposed only when the base close succeeds; otherwise they stay
        // open and false is returned.
        if (super.actionCloseDataEntryDialog()) {
            if (temporaryRSForm != null) {
                temporaryRSForm.dispose();
            }
            if (wid != null) {
                wid.actionDestroy();
                wid.dispose();
            }
            return true;
        }

        return false;
    }
    
    /**
     * Rebuilds the grid from the cached lists rather than reloading from the server, and only when
     * actionsBeforeRefresh allows it.
     */
    @Override
    public void actionRefreshGrid() {
       if(!this.actionsBeforeRefresh()) {
          return;
       }
       populateGrid();
       this.actionsAfterRefresh();
    }

    public void refreshButtonGenerateWorkOrders() {
    }
    
    /**
     * After the base class enables the header controls, the "only current" checkbox is disabled
     * again when the panel is used from a unique item.
     */
    @Override
    protected void setHeaderControlsEnabled(boolean b) {
        super.setHeaderControlsEnabled(b);
        
        if(calledFromUniqueItem) {
            cbOnlyCurrent.setEnabled(false);
        }
    }
    
    /**
     * Checking the box while it was unchecked raises its item event, which switches the grid to
     * the current employment once the panel has a parent object.
     */
    public void setCalledFromUniqueItem(boolean calledFromUniqueItem) {
        this.calledFromUniqueItem = calledFromUniqueItem;
        if(this.calledFromUniqueItem) {
            cbOnlyCurrent.setSelected(true);
            cbOnlyCurrent.setEnabled(false);
        }
    }
    
    /**
     * Returns false when the product-list billing method for this line's product, size and
     * finishing method at today's date is 5, and also when the lookup fails, after reporting the
     * error. actionRentStop uses a false result to block rent stops.
     */
    public boolean checkProductListPerCustomer(WearerInventory wi) {
        try {
            int billingMethod = ProxyAppServer.getInstance().getProductMgr().getPLPCBillingMethod(cust.getID(), wi.getProduct().getID(), wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID(), ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
            
            if(billingMethod == 5) {
                return false;
            } 
            
            return true; 
        } catch(Exception e) {
            ExceptionHandler.handle(e);
        }
        
        return false;
    }
    
    /**
     * Stored for the JWearerInventory built when the dialog is created; a dialog that already
     * exists keeps its earlier value.
     */
    public void setOpenFromContract(boolean openFromContract) {
        this.openFromContract = openFromContract;
    }
    
}
