package obvatia.forms.product;

import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierModel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Search dialog for aggregate supplier products, used by the aggregate
 * supplier product search field.
 * Allows filtering by supplier and supplier model.
 */
public class JABSAggSupplierProductSearchDialog
    extends JABSExclusiveSearchDialog
    implements ListSelectionListener
{
    // Localization info
    private transient ABSResourceBundle res;
    private long filterForSupplier;
    private JLabel lblSupplier;
    private SupplierComboBox cmbSupplier;
    private JLabel lblSupplierModel;
    private JABSSupplierModelSearchField srfSupplierModel;

    private JABSAggSupplierProductSearchField srfAggSuppProduct;

    public JABSAggSupplierProductSearchDialog(JABSSearchField searchField) {
        this(searchField, null);
    }

    public JABSAggSupplierProductSearchDialog(JABSSearchField searchField, JFrame frame) {
        super(searchField, frame);
    }

    @Override
    public void initialiseInputControls() {
        res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

        // Builds the inherited input controls first, so jScrollPane1 and the other base components
        // exist before the supplier controls are added below.
        initialiseInputControls2();

        lblSupplier = new JLabel();
        lblSupplier.setText(res.getString("lblSupplier"));
        lblSupplier.setName(res.getString("lblSupplier"));
        cmbSupplier = SupplierComboBox.createComboBox();
        cmbSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbSupplier.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (srfSupplierModel != null) {
                    enableDisableButtons();
                }
            }
        });
        // Fills the combo. Its item listener is already attached, so filling it can fire
        // enableDisableButtons.
        cmbSupplier.refresh();

        jScrollPane1.setPreferredSize(ABSGridBagPanel.HUGE_3_FIELD);

        lblSupplierModel = new JLabel();
        lblSupplierModel.setText(res.getString("lblSupplierModel"));
        lblSupplierModel.setName(res.getString("lblSupplierModel"));
        srfSupplierModel = new JABSSupplierModelSearchField();
        srfSupplierModel.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // Runs once by hand so the combo's enabled state and the search field filters match the
        // preselected supplier before the dialog is shown.
        enableDisableButtons();

        // Restores the saved criteria first; mapSelectionCriteriaToScreen reads them and returns
        // without change when there are none.
        restoreLastSelectionCriteria();
        mapSelectionCriteriaToScreen();
    }

    /**
     * Synchronises the supplier combo, the supplier model search field and
     * the filters of the calling search field.
     * If the calling search field has a preselected supplier, the combo shows
     * it and is disabled; otherwise the combo is enabled.
     * The supplier and supplier model filters of the calling search field are
     * set from the current selections (-1 when no supplier is selected).
     */
    public void enableDisableButtons() {
        /*
         * Take the calling search field from the super class variable searchField.
         */
        srfAggSuppProduct = (JABSAggSupplierProductSearchField)searchField;
        // A preselected supplier always wins over the user's choice: the combo is forced to it and
        // locked on every call, including calls fired by the combo's own listener.
        if (srfAggSuppProduct.getSupplier() != null) {
            // The supplier has been preselected by the calling user
            cmbSupplier.setSelectedItem(srfAggSuppProduct.getSupplier());
            cmbSupplier.setEnabled(false);
            srfSupplierModel.setSupplier(srfAggSuppProduct.getSupplier());
        }
        else {
            cmbSupplier.setEnabled(true);
        }
        // The supplier model field is filtered to the combo's current supplier, or -1 when nothing
        // is selected.
        Supplier selectedSupplier = (Supplier)cmbSupplier.getSelectedItem();
        srfSupplierModel.setFilterForSupplier(selectedSupplier != null ?
                                                            selectedSupplier.getID() : -1);

        SupplierModel selectedSupplierModel = (SupplierModel)srfSupplierModel.getPersistentObject();
        // With no supplier model selected, the previous supplier model filter on the search field
        // is left as it was and is not reset.
        if (selectedSupplierModel != null) {
            srfAggSuppProduct.setFilterForSupplierModel(selectedSupplierModel.getID());
        }

        Supplier supplier = (Supplier)cmbSupplier.getSelectedItem();
        if (supplier != null) {
            srfAggSuppProduct.setFilterForSupplier(supplier.getID());
        }
        else {
            // -1 stands for "no supplier". addRowsInTableModelForCondition only adds a SUPPLIER
            // condition for values above 0.
            srfAggSuppProduct.setFilterForSupplier(-1);
        }
    }

    /**
     * Starts the search once the columns are shown.
     */
    public void actionsAfterShowColumns() {
        launchFinding();
    }

    /**
     * Sorts the results table on its first column.
     */
    protected void configureTable() {
        tblSearchResults.addSortCriteria(0, true, false);
    }

    public void paint_searchDialog() {
        JPanel dummyPanel = new JPanel();
        // dummyPanel is never added to myPanel.
        dummyPanel.setPreferredSize(selectionListDimension);

        myPanel.addComponent(lblSupplier,           1, 2, 1, 1);
        myPanel.addComponent(cmbSupplier,           1, 3, 1, 1);
        // The find/stop panel spans two columns and two rows next to the supplier combo.
        myPanel.addComponent(find_stop_Panel,       1, 4, 2, 2, 13, 1);

        myPanel.addFilledComponent(scrollPane,      2, 1, 1, 2, 1);
        // relational operator buttons

        myPanel.addComponent(btnRelationalOp.getRBButton(1), 2, 2);
        myPanel.addComponent(btnRelationalOp.getRBButton(2), 3, 2);
        // end of relational operator buttons
        myPanel.addComponent(txtContains,             2, 3);
        myPanel.addComponent(txtStartsWith,           3, 3);
        myPanel.addFilledComponent(btnReload,         3, 4, 1, 1, 1);

        myPanel.addComponent(lblSupplierModel, 4, 1, 1, 1);
        myPanel.addComponent(srfSupplierModel, 4, 2, 2, 1);

        scrollPane.grabFocus();
    }

    /**
     * Moves properties from defaultSelectionCriteria to the input fields of the
     * user interface.
     * Shows the previous column selection and the previous relational operator.
     *
     * The method is called from initialiseInputControls.
     */
    protected void mapSelectionCriteriaToScreen() {
        // Nothing is restored when there is no saved selection, for example on first use.
        if (defaultSelectionCriteria == null ||
            defaultSelectionCriteria.getNoConditions() == 0) {
            return;
        }

        SelectionCriteria.ConditionObject co =
            (SelectionCriteria.ConditionObject)defaultSelectionCriteria.getConditions().get(0);
        if (co != null &&
            co.value != null) {

            if (columnSelectionList != null) {
                // saveUserSelections stores the column list index as an Integer in the first
                // condition, so the value is cast back here and used as a list index.
                columnSelectionList.setSelectedIndex((Integer)co.value);
                btnRelationalOp.setSelectedValue(co.relOperator);
            }
        }
    }

    /**
     * For explanation on this method see JABSSearchDialog.
     * This method dynamically updates the text shown in the label, for the label
     * contains the column on which we search, as we are not using all the time
     * the same column.
     */
    public void valueChanged(ListSelectionEvent e) {
        res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
        // Only the final selection updates the label, not the intermediate events fired during a
        // drag.
        if (e.getValueIsAdjusting()) {
            return;
        }

        ListSelectionModel lsm = (ListSelectionModel)e.getSource();

        int index = lsm.getMinSelectionIndex();

        if (!lsm.isSelectionEmpty()) {
            // The label reads as the fading label text, the "on" text, then the selected column
            // name, for example "Search for ... on Code".
            String s = searchField.getFaddingLabelText().concat(res.getString("on"));

            Object obj = columnSelectionList.getModel().getElementAt(index);

            s = s.concat(" " + (String)obj);

            lblFadding.setText(s);
        }
    }

    /**
     * See super class method.
     * Adds our own conditions to the selection criteria.
     */
    public SelectionCriteria createSelectionCriteria() {
        SelectionCriteria sc = null;

        // at first see if we have a non-null selection criteria from
        // outside
        if (searchField.getAdditionalSelectionCriteria() != null) {
            // Works on a copy of the outside criteria, so the conditions added below do not build
            // up on the search field's own criteria from one search to the next.
            sc = (SelectionCriteria)(Object)searchField.getAdditionalSelectionCriteria().makeCopy();
        }
        if (sc == null) { // don't have outside criteria ?
            sc = new SelectionCriteria();
        }
        addSelectionCriteriaDependingOn2RelationalOp(sc);
        return sc;
    }

    /**
     * Puts the most recent selection (of the radiobuttons between < or > and
     * ...starting with or containing) in the SelectionCriteria defaultSelectionCriteria.
     */
    protected void saveUserSelections() {
        // Replaces any earlier criteria, so only the latest column and operator are kept.
        defaultSelectionCriteria = new SelectionCriteria();

        defaultSelectionCriteria.addCondition("columnSelectionList",
                                btnRelationalOp.getSelectedValue(),
                                Integer.valueOf(columnSelectionList.getSelectedIndex()),
                                9);
    }
}
