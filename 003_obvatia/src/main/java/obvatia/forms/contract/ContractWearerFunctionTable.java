/*
 * Shows one contract's wearer functions in a table panel and lets the user limit the rows to
 * active ones. getCollection builds selection criteria from the current contract and the checkbox,
 * then fetches the rows through the contract manager. Toggling the checkbox calls populate, which
 * runs getCollection again. setContract stores the contract and resets the amount renderers to
 * that contract's currency decimals. The inner dialog opens a JContractWearerFunction form and
 * hands it the same contract before opening.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractWearerFunction;
import obvatia.models.garment.WearerFunctionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Contract Wearer Function table.
 */
public class ContractWearerFunctionTable extends JABSTablePanel {

    /**
     * Assigned only in createAddToolPanel but read by the constructor title and by the inner
     * dialog, so that method has to run before either of them.
     */
    ABSResourceBundle res;
    /**
     * Null means no contract condition is added and amounts are shown with two decimals.
     */
    private Contract contract;
    private JABSCheckBox cbOnlyShowActive;

    /**
     * Constructor
     * @param parentPresentationObject the hosting presentation object.
     */
    public ContractWearerFunctionTable(JContractComponentsWearerFunctions parentPresentationObject) {
        super(true, 111, false, true, true, false);
        // Relies on res being set already, since this constructor does not load the bundle itself.
        setTitle(res.getString("titleWearerFunction"));
        setAccessLevel(parentPresentationObject.getAccessLevel());
        setParentPresentationObject(parentPresentationObject);
        setDisplayCounterInStatusBar(false);
    }

    /**
     * @see obvatia.swing.JABSTablePanel#deleteRecord(long)
     */
    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericDelete(id, ContractWearerFunction.class);
    }

    /**
     * @see obvatia.swing.JABSTablePanel#getCollection(obvatia.util.SelectionCriteria)
     */
    @Override
    public Collection<ContractWearerFunction> getCollection(SelectionCriteria conditions) {
        // Callers may pass null; a fresh criteria object is used in that case.
        if (conditions == null) {
            conditions = new SelectionCriteria();
        }

        if (contract != null) {
            // The delete-previous variant replaces any CONTRACT condition the criteria already
            // hold, so conditions for different contracts do not pile up.
            conditions.addConditionWithDeletePrevious("CONTRACT", 1, contract.getID(), 9);
        }
        if (cbOnlyShowActive.isSelected()) {
            conditions.addConditionWithDeletePrevious("active", 1, true, 9);
        } else {
            // Unchecking removes the active condition, so inactive rows come back on the next
            // fetch.
            conditions.removeCondition("active", 1, Boolean.valueOf(true), 9);
        }

        try {
            return ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions, ContractWearerFunction.class);
        } catch (Exception ex) {
            // The handler reports the failure, and the method then returns null instead of
            // throwing.
            ExceptionHandler.handle(ex);
        }
        return null;
    }

    /**
     * Creates the dialog to be used.
     * @return the dialog.
     * @exception Exception if something wrong happens.
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog works on this panel's table model.
        return new ContractWearerFunctionDialog(getAccessLevel(), tableModel);
    }

    /**
     * @see obvatia.swing.JABSTablePanel#initTableModel()
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new WearerFunctionTableModel();
    }

    /**
     * @see obvatia.swing.JABSTablePanel#initTableColumnModel()
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        // Seven columns with model indices 0 to 6; configureTable gives columns 3 to 6 amount
        // renderers.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 70));
        tcm.addColumn(new TableColumn(1, 150));
        tcm.addColumn(new TableColumn(2, 70));
        tcm.addColumn(new TableColumn(3, 100));
        tcm.addColumn(new TableColumn(4, 100));
        tcm.addColumn(new TableColumn(5, 100));
        tcm.addColumn(new TableColumn(6, 100));
        return tcm;
    }

    /**
     * @see obvatia.swing.JABSTablePanel#configureTable()
     */
    @Override
    protected void configureTable() {
        // Decimals come from the contract's currency, for example 3 for a currency with three
        // decimals. A null contract or a null currency falls back to 2.
        int decimals = contract != null && contract.getCurrency() != null ? contract.getCurrency().getDecimals() : 2;
        // sets the correct renderer for pricing
        table.setCellRenderer(3, new AmountCellRenderer(decimals));
        table.setCellRenderer(4, new AmountCellRenderer(decimals));
        table.setCellRenderer(5, new AmountCellRenderer(decimals));
        table.setCellRenderer(6, new AmountCellRenderer(decimals));
    }

    /**
     * Sets the contract.
     * @param contract the contract to set.
     */
    public void setContract(Contract contract) {
        this.contract = contract;
        // Runs configureTable again so the renderers use the new currency; the rows are not
        // fetched again here.
        configureTable();
    }

    /**
     * Override this method to add any custom panel to the additional tool panel.
     * This panel appears in the actions area.
     */
    @Override
    protected void createAddToolPanel() {
        res = ABSResourceBundle.getBundle("ContractComponents_Res");
        addToolPanel = new JPanel();
        cbOnlyShowActive = new JABSCheckBox();
        cbOnlyShowActive.setText(res.getString("cbOnlyShowActive"));
        cbOnlyShowActive.setName("cbOnlyShowActive");
        // Each toggle repopulates the table, and getCollection reads isSelected to add or remove
        // the active condition.
        cbOnlyShowActive.addActionListener(ev -> populate());
        addToolPanel.add(cbOnlyShowActive);
    }

    /**
     * Inner dialog class for data entry.
     */
    private class ContractWearerFunctionDialog extends JDataEntryDialog {

        public ContractWearerFunctionDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            // Reads the outer panel's bundle, which createAddToolPanel loads.
            setTitleForm(ContractWearerFunctionTable.this.res.getString("titleContractWearerFunction"));
            setSuppressUniqueConstrainedExceptionWarning(true);
        }

        @Override
        protected JABSPresentationObjectGeneric createPresentationObject() {
            return new JContractWearerFunction();
        }

        @Override
        public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
            // Hands the outer contract to the form before super.actionOpen opens it; presentation
            // objects of any other type are opened without it.
            if (absPresentationObject instanceof JContractWearerFunction) {
                ((JContractWearerFunction) absPresentationObject).setContract(ContractWearerFunctionTable.this.contract);
            }
            return super.actionOpen(mode, tablePanel, parentPresentationObject);
        }
    }
}
