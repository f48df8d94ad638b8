/*
 * Runs a product search dialog in which the user picks a result column, a text operator, a product
 * type (product, model or both), a product group and, in model mode only, a parent product.
 * Choices are pushed into the JABSProductSearchField as they happen: the product type, and the
 * clicked column as the order-by index. createSelectionCriteria then combines the field's extra
 * criteria, an optional parentProduct condition and the operator text condition.
 * initialiseInputControls must run before paint_searchDialog, because it creates every control
 * that method lays out. Only the column index and operator survive between uses, via
 * saveUserSelections and mapSelectionCriteriaToScreen.
 */
package obvatia.forms.product;

import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JABSProductSearchDialog
    extends JABSExclusiveSearchDialog
    implements ListSelectionListener
{
    /**
     * Loaded in initialiseInputControls and valueChanged; it must be set before
     * ProductTypeRBBtnGroupModel is built, because that constructor reads the option texts from
     * it.
     */
    private transient ABSResourceBundle res;

    protected JLabel lblSearchFor;
    protected ABSRBBtnGroup btnProductType;

    protected JLabel lblProductGroup;
    protected ProductGroupComboBox cmbProductGroup;

    protected JLabel lblProduct;
    protected ProductComboBox cmbProduct;

    /**
     * Group whose products are currently loaded in cmbProduct; -1 means none yet, so the first
     * group with any other ID triggers a load.
     */
    private long previousSelectedPGID = -1;

    public JABSProductSearchDialog(JABSSearchField searchField)
    {
        // Delegates with a null frame.
        this(searchField,null);
    }

    public JABSProductSearchDialog(JABSSearchField searchField, JFrame jFrame) {

        super(searchField,jFrame);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {

        res = ABSResourceBundle.getBundle("Product_Res");

        // Intermediate events during a drag are skipped, so the label and order are set once, for
        // the final selection.
        if (e.getValueIsAdjusting()) return;

        ListSelectionModel lsm = (ListSelectionModel)e.getSource();

        //Find out which indexes are selected.
        int index = lsm.getMinSelectionIndex();
        if (!lsm.isSelectionEmpty()) {
            // The label becomes the field's fading text, the bundle's "on" text, a space and the
            // chosen column name; the same index is then handed to the field as its order-by
            // condition.
            String s = searchField.getFaddingLabelText().concat(res.getString("on"));
            Object obj = this.columnSelectionList.getModel().getElementAt(index);
            s = s.concat(" " + (String)obj);
            this.lblFadding.setText(s);
            ((JABSProductSearchField)this.searchField).setOrderByCondition(index);
        }
    }

    @Override
    protected int getItemLengthToDisplay() {
        return 200;
    }

    @Override
    public void initialiseInputControls() {

        res = ABSResourceBundle.getBundle("Product_Res");

        initialiseInputControls2();

        // Built only after res is loaded on the line above, because the model constructor reads
        // its option texts from res.
        btnProductType = new ProductTypeRBBtnGroupModel().createABSRBBtnGroup();

        // 3 = both products and models
        btnProductType.setSelectedValue(3);
        ((JABSProductSearchField)searchField).setSelectedType('B');

        // The listener is attached after the default "both" is selected, so that default reaches
        // the field through the direct setSelectedType('B') call rather than through the listener.
        btnProductType.addPropertyChangeListener(new MyPropertyChangeListener());

        lblSearchFor = new JLabel(res.getString("msgSearch_for1"));

        lblProductGroup = new JLabel();
        lblProductGroup.setText(res.getString("cmblblProductGroup_Text"));
        cmbProductGroup = ProductGroupComboBox.createComboBox();
        cmbProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbProductGroup.setNotNull(false);
        cmbProductGroup.addActionListener(new MyActionListener());
        lblProductGroup.setLabelFor(cmbProductGroup);


        // A customer filter of -1 means none, and all groups are loaded; otherwise the group list
        // is refreshed for that customer ID.
        long custID =  ((JABSProductSearchField)this.searchField).getFilteredCustomer();
        if (custID != -1) {
             cmbProductGroup.refresh(custID);
        } else {
          cmbProductGroup.refresh();
        }

        long filterPGID = ((JABSProductSearchField)this.searchField). getFilteredProductGroupID();
        // A group fixed by the field is preselected from its ID alone and the combo is locked, so
        // the user cannot search outside it.
        if (filterPGID != -1) {
            cmbProductGroup.setSelectedItem(new ProductGroup(filterPGID));
            cmbProductGroup.setEnabled(false);
        }

        lblProduct = new JLabel();
        lblProduct.setText(res.getString("Product"));
        cmbProduct = ProductComboBox.createComboBox();
        cmbProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbProduct.setNotNull(false);
        lblProduct.setLabelFor(cmbProduct);
        // Starts disabled because the default mode is "both"; only model mode (value 2) enables
        // it.
        cmbProduct.setEnabled(false);

        // Type 'M' locks the buttons in model mode with the product combo usable, and 'P' locks
        // them in product mode; any other type keeps "both" and leaves the buttons editable.
        switch (((JABSProductSearchField)searchField).getType()) {
            case 'M':
                btnProductType.setSelectedValue(2);
                btnProductType.setEnabled(false);
                cmbProduct.setEnabled(true);
                break;
            case 'P':
                btnProductType.setSelectedValue(1);
                btnProductType.setEnabled(false);
                cmbProduct.setEnabled(false);
                break;
        }


       jScrollPane1.setPreferredSize(ABSGridBagPanel.HUGE_3_FIELD);

       // Runs last, so that the column list and operator buttons it writes to already exist.
       restoreLastSelectionCriteria();
       mapSelectionCriteriaToScreen();

    }


    /**
     * Starts the search once the columns are shown.
     */
    @Override
    public void actionsAfterShowColumns() {

        this.launchFinding();
    }


    @Override
    protected void configureTable() {
         // Results are initially sorted on the first column.
         tblSearchResults.addSortCriteria(0,true,false);
    }


    @Override
    public void paint_searchDialog() {

        JPanel dummyPanel = new JPanel();

        dummyPanel.setPreferredSize(selectionListDimension);
        // i gives the scroll pane and the first operator button the same first coordinate as
        // txtContains, and the post-increment gives the second button that of txtStartsWith.
        int i = 1;
        /// Paint the elements into the frame.
        myPanel.addFilledComponent(scrollPane,i, 1, 1, 3,1);


        myPanel.addComponent(btnRelationalOp.getRBButton(1),i++, 2);
        myPanel.addComponent(btnRelationalOp.getRBButton(2),i++, 2);

        myPanel.addComponent(txtContains,1,3);
        myPanel.addComponent(txtStartsWith,2,3);

        myPanel.addComponent(lblSearchFor,1,4);

        myPanel.addComponent(btnProductType.getRBButton(1),1,5);
        myPanel.addComponent(btnProductType.getRBButton(2),2,5);
        myPanel.addComponent(btnProductType.getRBButton(3),3,5);

        myPanel.addComponent(lblProductGroup,4,1);
        myPanel.addComponent(cmbProductGroup,4,2,2,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);

        myPanel.addComponent(lblProduct,5,1);
        myPanel.addComponent(cmbProduct,5,2,2,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);


        myPanel.addComponent(find_stop_Panel,4,4,2,2,GridBagConstraints.EAST,GridBagConstraints.BOTH);

        scrollPane.grabFocus();


    }

    private class MyActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Only events from the group combo are handled.
            if (e.getSource() == cmbProductGroup) {
               ProductGroup pg = (ProductGroup)cmbProductGroup.getSelectedItem();
               // Products are reloaded only for a newly chosen group and only in model mode.
               // previousSelectedPGID is updated just then, so a group picked in another mode is
               // loaded when model mode is chosen.
               if (pg != null && pg.getID() != previousSelectedPGID) {
                  if (btnProductType.getSelectedValue() == 2) {
                     previousSelectedPGID = pg.getID();
                     cmbProduct.refresh(pg.getID());
                  }
               }
            }
        }
    }

    @Override
    public SelectionCriteria createSelectionCriteria() {

        SelectionCriteria sc = null;

        if (searchField.getAdditionalSelectionCriteria() != null) {
            sc =  (SelectionCriteria)searchField.getAdditionalSelectionCriteria().makeCopy();
        }

        if (sc == null) sc = new SelectionCriteria();

        // A parent product is applied only in model mode with a product chosen; in the other modes
        // the combo is cleared by the property listener, so this is skipped.
        if (btnProductType.getSelectedValue() == 2 &&
            cmbProduct.getSelectedItem() != null) {
                sc.addCondition("parentProduct",
                                1,
                                Long.valueOf(((Product)cmbProduct.getSelectedItem()).getID()),
                                9);
        }

        // The operator text condition is added last, on top of any extra and parentProduct
        // conditions.
        addSelectionCriteriaDependingOn2RelationalOp(sc);
        return(sc);
    }

    private class ProductTypeRBBtnGroupModel extends ABSRBBtnGroupModel {

        public ProductTypeRBBtnGroupModel() {

            super();

            // Values 1, 2 and 3 are the product, model and both options that the listener and
            // createSelectionCriteria switch on.
            this.optionValues = new int[3];
            this.optionText = new String[3];

            optionValues[0] = 1;
            optionText[0] = res.getString("rbProduct");

            optionValues[1] = 2;
            optionText[1] = res.getString("rbModel");

            optionValues[2] = 3;
            optionText[2] = res.getString("rbBoth");
        }
    }

    private class MyPropertyChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {

            if (evt.getSource() == btnProductType) {

                // Product and both modes disable and clear the product combo. Model mode reloads
                // products only if the selected group differs from the last one loaded; for
                // example, with group 5 loaded, switching to both and back to model with group 5
                // still selected keeps the current product list.
                switch (btnProductType.getSelectedValue()) {

                    case 1:
                        cmbProduct.setEnabled(false);
                        cmbProduct.setSelectedIndex(-1);
                        ((JABSProductSearchField)searchField).setSelectedType('P');
                        break;
                    case 2:
                        cmbProduct.setEnabled(true);
                        ProductGroup pg = (ProductGroup)cmbProductGroup.getSelectedItem();
                        if (pg != null && pg.getID() != previousSelectedPGID) {
                            previousSelectedPGID = pg.getID();
                            cmbProduct.refresh(pg.getID());
                        }
                        ((JABSProductSearchField)searchField).setSelectedType('M');
                        break;
                    case 3:
                        cmbProduct.setEnabled(false);
                        cmbProduct.setSelectedIndex(-1);
                        ((JABSProductSearchField)searchField).setSelectedType('B');
                        break;
                }
            }
        }
    }

    @Override
    protected void saveUserSelections() {
        // A fresh object replaces any earlier one and holds a single condition: the operator as
        // its relation and the column index as its value.
        defaultSelectionCriteria = new SelectionCriteria();
        defaultSelectionCriteria.addCondition("columnSelectionList",
                                              btnRelationalOp.getSelectedValue(),
                                              Integer.valueOf(columnSelectionList.getSelectedIndex()),
                                              9);
    } // saveUserSelections

    @Override
    protected void mapSelectionCriteriaToScreen() {
        // With nothing saved, the screen keeps its current column and operator.
        if (defaultSelectionCriteria == null || defaultSelectionCriteria.getNoConditions() == 0) return;

        // Only the first condition is read, which is the single one saveUserSelections writes.
        SelectionCriteria.ConditionObject co = (SelectionCriteria.ConditionObject)defaultSelectionCriteria.getConditions().get(0);


        if (co != null && co.value != null && columnSelectionList != null) {
            // The cast matches the Integer stored by saveUserSelections.
            columnSelectionList.setSelectedIndex(((Integer)co.value).intValue());
            btnRelationalOp.setSelectedValue(co.relOperator);
        }


    } // mapSelectionCriteriaToScreen
}
