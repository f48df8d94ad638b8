/*
 * Base table panel whose rows belong to one customer chosen in a header search field. Subclasses
 * supply the table model, data-entry dialog, row collection, deletion and population. Picking a
 * customer stores it as the parent object, shows its currency and calls populate with the "only
 * active" checkbox state. Toggling the checkbox repopulates for the stored customer. The add
 * button stays disabled until a customer is selected and the access level is 0, and it is
 * re-evaluated after every table-model change. The header also holds a user-instruction button
 * that is shown only when the search field reports user info.
 */
package obvatia.forms;

import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSUserInstructionButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

public abstract class CustomerMasterDetailTable extends JABSTablePanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
    public JLabel lblCustomer;
    protected JCheckBox cbOnlyShowActive;
    public JABSCustomerSearchField srfCustomer;

    protected boolean editingCustomerField = false; //true while the customer field has focus
    /**
     * Only the checkbox listener sets this, to true; nothing in this class clears it.
     */
    protected boolean onlyShowActiveChanged = false;
    protected JLabel lblCurrencyCode;
    private JABSUserInstructionButton btnUserInstruction;

    public CustomerMasterDetailTable(Frame parent) {
        // Delegates with configuration 111, which the next constructor passes on to the master
        // table setup.
        this(parent, 111);
    }

    public CustomerMasterDetailTable(Frame parent, int configuration) {
        // Builds a master table with no own counter, sorting on the first column, populating on
        // open and not limited to one page.
        this(true, configuration, false, true, true, false);
    }
    
    public CustomerMasterDetailTable(boolean master, int currentConfig, boolean ownCounter, boolean sortOnFirstColumn, boolean populateOnOpen, boolean fetchOnePage){
        super(master, currentConfig, ownCounter, sortOnFirstColumn, populateOnOpen, fetchOnePage);
        // Adding stays off and no customer is set until one is picked in the search field.
        if(btnAdd != null){
            btnAdd.setEnabled(false);        
        }
        setParentObject(null);
    }

    @Override
    public void setFocusFields() {
        srfCustomer.selectDefaultValue();
    }

    @Override
    public boolean actionDestroy(boolean poolJPO) {
        // The search field exists only once the header panel was built; its dialog is closed and
        // the field destroyed before the superclass releases the table.
        if (srfCustomer != null) {
            srfCustomer.closeDialog();
            srfCustomer.actionDestroy();
        }
        return super.actionDestroy(poolJPO);
    }

    @Override
    public abstract void deleteRecord(long recordId) throws Exception;

	@Override
    public abstract Collection getCollection(SelectionCriteria criteria);

    /**
     * Get header info
     *
     * @return ArrayList
     */
    @Override
    public ArrayList getHeaderForPrint() {
        // Rows are returned in print order: the customer row when present, then the only-active
        // row, which is always added with the checkbox state as a Boolean.
        ArrayList header = new ArrayList();
        // The customer row is added only when a customer is selected.
        Customer cust = (Customer) getParentObject();

        if (cust != null) {
            header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer"), Long.valueOf(cust.getNumber()), cust.getName()));
        }
        header.add(new ABSPrintGridHeaderRow(res.getString("lblOnly_active"), Boolean.valueOf(cbOnlyShowActive.isSelected())));

        return header;
    }

	@Override
    protected abstract DataEntryFormIC createDataEntryDialog() throws Exception;

	@Override
    protected abstract IABSTableModel initTableModel();

    @Override
    protected void createAddToolPanel() {
        // The checkbox listener repopulates for the stored customer whenever the box changes.
        addToolPanel = new JPanel();

        cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_active"));
        cbOnlyShowActive.addItemListener(new MyItemListener());
        addToolPanel.add(cbOnlyShowActive);
    }

    protected void focusGainedOnCustomer() {
        editingCustomerField = true;
    }

    protected void focusLostOnCustomer() {
        editingCustomerField = false;
    }

    @Override
    protected void createHeaderPanel() {

        // The res field initializer runs only after the superclass constructor returns, so if this
        // method is reached during superclass construction res is still null and the bundle is
        // loaded here.
        if (res == null) {
            res = ABSResourceBundle.getBundle("Customer_Res");
        }
        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setFilterForBusinessUnit(true);
        srfCustomer.setNotNull(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        srfCustomer.setABSToolTipText(res.getString("srfCustomer_TooltipText"));
        lblCustomer.setLabelFor(srfCustomer);
        srfCustomer.addActionListener(new MyActionListener());
        srfCustomer.setCalledFromMainFrame(true);

        // Focus is tracked on the combo editor's component, not on the search field itself, so
        // editingCustomerField reflects typing in the field; subclasses can override the two
        // hooks.
        srfCustomer.getEditor().getEditorComponent().addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                focusGainedOnCustomer();
            }

            @Override
            public void focusLost(FocusEvent e) {
                focusLostOnCustomer();
            }
        });

        headerPanel.add(lblCustomer);
        headerPanel.add(srfCustomer);
        btnUserInstruction = new JABSUserInstructionButton(getParentFrame(), "WearerFunction");
        btnUserInstruction.setEnabled(false);
        // The customer is read at click time, so the manual shown always matches the current
        // selection.
        btnUserInstruction.addActionListener(p -> btnUserInstruction.showManualInfo(srfCustomer.getSelectedCustomer()));
        headerPanel.add(btnUserInstruction);
        // Hidden and disabled at first; actionAfterSelectingCustomer decides both once a selection
        // is made.
        btnUserInstruction.setVisible(false);
        JLabel lblCurrency = new JLabel();
        lblCurrency.setText(res.getString("lblCurrency_Text2"));
        headerPanel.add(lblCurrency);
        lblCurrencyCode = new JLabel();
        headerPanel.add(lblCurrencyCode);


    }

    protected abstract void populate(Customer cust, boolean onlyShowActive);

    @Override
    public void tableChanged(TableModelEvent e) {
        // Every model change re-evaluates the add button, so loading or clearing rows cannot leave
        // it enabled without a customer.
        super.tableChanged(e);
        if (btnAdd != null) {
            btnAdd.setEnabled(doEnableAddButton());
        }
    }

    protected boolean doEnableAddButton() {
        // Both conditions are needed; for example, a selected customer with access level 1 still
        // leaves adding disabled.
        return this.srfCustomer.getSelectedCustomer() != null && getAccessLevel() == 0;
    }

    private class MyActionListener extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            Customer cust = srfCustomer.getSelectedCustomer();
            actionAfterSelectingCustomer(cust);
        }
    }

    protected void actionAfterSelectingCustomer(Customer cust){
        // The parent object is stored first, even when null, so the print header and the checkbox
        // listener see the current selection.
        setParentObject(cust);
        if (btnUserInstruction != null) {
            btnUserInstruction.setVisible(srfCustomer.hasUserInfo());
            // The instruction button is enabled only for a non-null customer that has an
            // instruction, while its visibility depends on the search field alone.
            btnUserInstruction.setEnabled(cust == null ? false : btnUserInstruction.hasUserInstruction(cust));
        }

        // With no customer, the currency label and populate are skipped; only the add button is
        // turned off.
        if (cust == null) {
            if (btnAdd != null) {
                btnAdd.setEnabled(false);
            }
            return;
        }

        lblCurrencyCode.setText(cust.getCurrency().getCode());
        // Focus moves to the table before populate, so after picking a customer the user continues
        // in the grid.
        table.grabFocus();
        populate(cust, cbOnlyShowActive.isSelected());
        if (btnAdd != null) {
            btnAdd.setEnabled(doEnableAddButton());
        }
    }

    private class MyItemListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent ie) {
            // A toggle with no customer, or a customer whose ID is 0, does nothing; otherwise the
            // flag is set and the table is repopulated with the new checkbox state.
            if (getParentObject() == null || getParentObject().getID() == 0) {
                return;
            }
            onlyShowActiveChanged = true;
            populate((Customer) getParentObject(), cbOnlyShowActive.isSelected());
        }
    }

    @Override
    public void actionRefreshGrid() {
        // A refresh with nothing selected is ignored, so the superclass never reloads rows without
        // a customer.
        if (srfCustomer.getSelectedCustomer() == null) {
            return;
        }

        super.actionRefreshGrid();
    }

    /**
     * Lets callers outside the table events re-run the same add-button rule.
     */
    public void enableAddButton() {
        if (btnAdd != null) {
            btnAdd.setEnabled(doEnableAddButton());
        }
    }
}
