/*
 * Runs a search dialog whose results are filtered by a supplier chosen in a combo box, next to the
 * usual column list and text-operator controls. Whenever the supplier selection changes,
 * enableDisableButtons sends the selected supplier's ID, or -1, to the
 * JABSSupplierModelSearchField. If the field already carries a supplier, that supplier is forced
 * into the combo and the combo is locked. createSelectionCriteria adds only the operator text
 * condition to the field's extra criteria. The column index and operator are saved and restored
 * through defaultSelectionCriteria.
 */
package obvatia.forms.product;

import obvatia.bl.product.Supplier;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JABSSupplierModelSearchDialog
    extends JABSExclusiveSearchDialog
    implements ListSelectionListener
{
    private transient ABSResourceBundle res;
    private JLabel lblSupplier;
    private SupplierComboBox cmbSupplier;
    /**
     * Both constructors cast the given field, so a field of any other type fails with a
     * ClassCastException when the dialog is created.
     */
    private JABSSupplierModelSearchField searchFieldSupplierModel;


    /**
     * Constructor for JABSSupplierModelSearchDialog.
     * @param searchField this parameter must have a value of subtype
     * JABSSupplierModelSearchField.
     */
    public JABSSupplierModelSearchDialog(JABSSearchField searchField)
    {
        this(searchField,null);
        searchFieldSupplierModel = (JABSSupplierModelSearchField)searchField;
    }


    public JABSSupplierModelSearchDialog(JABSSearchField searchField,
                                         JFrame jFrame)
    {
        super(searchField,jFrame);
        searchFieldSupplierModel = (JABSSupplierModelSearchField)searchField;
    }


    @Override
    public void initialiseInputControls()
    {

        res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

        initialiseInputControls2();

        lblSupplier = new JLabel();
        lblSupplier.setText(res.getString("lblSupplier"));
        // The component name is set to the same bundle text as the label.
        lblSupplier.setName(res.getString("lblSupplier"));

        cmbSupplier = SupplierComboBox.createComboBox();
        cmbSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Every combo action re-applies the supplier filter to the search field.
        cmbSupplier.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        enableDisableButtons();
                    }
                });

        cmbSupplier.refresh();

        jScrollPane1.setPreferredSize(ABSGridBagPanel.HUGE_3_FIELD);

        // Called once directly so that the filter and any preset supplier are in place before the
        // saved selection is restored, even if no combo action has fired.
        enableDisableButtons();
        restoreLastSelectionCriteria();
        mapSelectionCriteriaToScreen();
    }


    public void enableDisableButtons()
    {
        searchFieldSupplierModel = (JABSSupplierModelSearchField)searchField;

        // Because this runs on every combo action, a supplier fixed on the field is reselected
        // each time and the combo stays disabled.
        if (searchFieldSupplierModel.getSupplier() != null) {
            cmbSupplier.setSelectedItem(searchFieldSupplierModel.getSupplier());
            cmbSupplier.setEnabled(false);
        } else {
            cmbSupplier.setEnabled(true);
        }

        Supplier selectedSupplier = (Supplier)cmbSupplier.getSelectedItem();
        // For example, a selected supplier with ID 12 sends 12, and an empty selection sends -1.
        searchFieldSupplierModel.setFilterForSupplier(selectedSupplier != null
                                                      ? selectedSupplier.getID()
                                                      : -1);
    }


    /**
     * Starts the search once the columns are shown.
     */
    @Override
    public void actionsAfterShowColumns()
    {
        this.launchFinding();
    }


    @Override
    protected void configureTable()
    {
        // Results are initially sorted on the first column.
        tblSearchResults.addSortCriteria(0,
                                         true,false);
    }


    @Override
    public void paint_searchDialog()
    {

        JPanel dummyPanel = new JPanel();
        dummyPanel.setPreferredSize(selectionListDimension);

        /// Paint the elements into the frame.
        myPanel.addComponent(lblSupplier,1,2,1,1);
        myPanel.addComponent(cmbSupplier,1,3,1,1);

        // The supplier label and combo share the first coordinate 1; the column list, operator
        // buttons and text fields use 2 and 3 below them.
        myPanel.addFilledComponent(scrollPane,2,1,1,2,1);

        myPanel.addComponent(btnRelationalOp.getRBButton(1),2,2);
        myPanel.addComponent(btnRelationalOp.getRBButton(2),3,2);

        myPanel.addComponent(txtContains,2,3);
        myPanel.addComponent(txtStartsWith,3,3);

        myPanel.addComponent(find_stop_Panel,1,4,2,2,GridBagConstraints.EAST,GridBagConstraints.BOTH);

        // The reload button sits under the find/stop panel in column 4.
        myPanel.addFilledComponent(btnReload,3,4,1,1,1);

        scrollPane.grabFocus();
    }


    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

        // Intermediate events during a drag are skipped; only the final selection updates the
        // label.
        if (e.getValueIsAdjusting()) return;

        ListSelectionModel lsm = (ListSelectionModel)e.getSource();

        //Find out which indexes are selected.
        int index = lsm.getMinSelectionIndex();

        // Only the fading label changes here; no order-by index is sent to the search field.
        if (!lsm.isSelectionEmpty()) {

            String s = searchField.getFaddingLabelText().concat(res.getString("on"));
            Object obj = columnSelectionList.getModel().getElementAt(index);
            s = s.concat(" " + (String)obj);
            lblFadding.setText(s);
        }
    }


    @Override
    protected void mapSelectionCriteriaToScreen()
    {
        // With nothing saved, the screen keeps its current column and operator.
        if (defaultSelectionCriteria == null ||
            defaultSelectionCriteria.getNoConditions() == 0) return;

        SelectionCriteria.ConditionObject co = (SelectionCriteria.ConditionObject)
                                               defaultSelectionCriteria.getConditions().
                                               get(0);


        if (co != null && co.value != null && columnSelectionList != null) {
            // The cast matches the Integer stored by saveUserSelections.
            columnSelectionList.setSelectedIndex(((Integer)co.value).intValue());
            btnRelationalOp.setSelectedValue(co.relOperator);
        }
    } // mapSelectionCriteriaToScreen


    @Override
    public SelectionCriteria createSelectionCriteria()
    {
        SelectionCriteria sc = null;

        if (searchField.getAdditionalSelectionCriteria() != null) {
            sc = (SelectionCriteria)searchField.
                 getAdditionalSelectionCriteria().makeCopy(); // waarom copy?
        }

        // Without extra criteria on the field, the search starts from an empty set.
        if (sc == null) sc = new SelectionCriteria();

        // The supplier is not added here; it reaches the search through setFilterForSupplier on
        // the field.
        addSelectionCriteriaDependingOn2RelationalOp(sc);
        return(sc);
    }


    @Override
    protected void saveUserSelections()
    {
        // Replaces any earlier selection with one condition: the operator as its relation and the
        // column index as its value.
        defaultSelectionCriteria = new SelectionCriteria();
        defaultSelectionCriteria.
            addCondition("columnSelectionList",
                         btnRelationalOp.getSelectedValue(),
                         Integer.valueOf(columnSelectionList.getSelectedIndex()),
                         9);
    } // saveUserSelections

}
