/*
 * Builds a search dialog for distribution points with a customer filter, a consumption point
 * description matched through a chosen operator, and two active-only boxes. Tick boxes switch
 * their fields on and off, checkAllFields requires a value for a ticked filter, and
 * createSelectionCriteria turns the filters into conditions. When the search field is a
 * JABSDistributionPointSearchField with a positive clean room batch id, the customer filter is
 * neither painted, checked nor used, and the description filter starts unticked.
 * createAddToolPanel reads res, which initialiseInputControls loads, and createSelectionCriteria
 * reads the cbActive box that createAddToolPanel creates.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.GridBagConstraints;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JABSDistributionPointDialog extends JABSExclusiveSearchDialog{

    private JABSCheckBox cbShowOnlyForCustomer;
    private JABSCustomerSearchField srfCustomer;
    private JABSCheckBox cbByConsumptionPointDescription;
    private JABSCheckBox cbOnlyActiveConsumptionPoint;
    private JABSOptionsComboBox cmbSearchOption;
    private JABSStringTextField txtSearchFor;
    private JABSCheckBox cbActive;
    private boolean hideCustomerField;

    public JABSDistributionPointDialog(JABSSearchField searchField) {
        super(searchField);
    }

    public JABSDistributionPointDialog(JABSSearchField searchField, JFrame jFrame) {
        super(searchField, jFrame);

    }

    /**
     * Maak hier al de controls aan
     */
    public void initialiseInputControls() {
        res = ABSResourceBundle.getBundle("ABSDistributionPointSearchField_Res");
        // True only for a JABSDistributionPointSearchField whose clean room batch id is above 0.
        hideCustomerField = searchField instanceof JABSDistributionPointSearchField && ((JABSDistributionPointSearchField)searchField).getCleanRoomBatchId() > 0;

        cbShowOnlyForCustomer = new JABSCheckBox(res.getString("cbShowOnlyForCustomer"));
        cbShowOnlyForCustomer.addActionListener(ev -> enableCustomerSearchField());

        srfCustomer = new JABSCustomerSearchField();
        // Stays disabled until the show-only-for-customer box is ticked.
        srfCustomer.setEnabled(false);

        cbByConsumptionPointDescription = new JABSCheckBox(res.getString("cbByConsumptionPointDesc"));
        cbByConsumptionPointDescription.addActionListener(ev -> enableSearchOnConsumptionPointDescription());
        cbByConsumptionPointDescription.setSelected(!hideCustomerField);

        cbOnlyActiveConsumptionPoint = new JABSCheckBox(res.getString("cbOnlyActiveConsumptionPoint"));

        // Offers three options keyed 11, 12 and 1. Selecting 12 shows the text from the
        // "lblContains" resource.
        cmbSearchOption = new SearchOptionCmbModel().createComboBox();
        cmbSearchOption.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbSearchOption.setEnabled(cbByConsumptionPointDescription.isSelected());
        cmbSearchOption.setSelectedOption(12);

        txtSearchFor = new JABSStringTextField();
        txtSearchFor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtSearchFor.setNoOfChars(40);
        txtSearchFor.setNotNull(false);
        txtSearchFor.setEnabled(cbByConsumptionPointDescription.isSelected());
        txtSearchFor.grabFocus();
    }

    /**
     * The null guard covers calls made before the controls exist.
     */
    public void requireFocus(){
        if(txtSearchFor != null) {
            txtSearchFor.grabFocus();
        }
    }

    private void enableSearchOnConsumptionPointDescription(){
        cmbSearchOption.setEnabled(cbByConsumptionPointDescription.isSelected());
        txtSearchFor.setEnabled(cbByConsumptionPointDescription.isSelected());
        // Clearing the text means a re-ticked box starts blank, and checkAllFields then asks for
        // new text.
        if(!cbByConsumptionPointDescription.isSelected()) {
            txtSearchFor.setText(null);
        }
    }

    private void enableCustomerSearchField(){
        srfCustomer.setEnabled(cbShowOnlyForCustomer.isSelected());
        // createSelectionCriteria reads the customer whether or not the box is ticked, so clearing
        // it here is what stops an unticked box from filtering.
        if(!cbShowOnlyForCustomer.isSelected()) {
            srfCustomer.setPersistentObject(null);
        }
    }

    /**
     * Hier schilder je de boel
     */
    public void paint_searchDialog() {
        // The row counter closes up the gap: with the customer shown, the rows are 1, 2 and 3;
        // without it, 1 and 2. The find/stop panel stays at a fixed position either way.
        int row = 1;
        if(!hideCustomerField) {
            myPanel.addComponent(cbShowOnlyForCustomer, row, 1);
            myPanel.addComponent(srfCustomer, row++, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        }
        myPanel.addComponent(cbByConsumptionPointDescription, row, 1);
        myPanel.addComponent(cmbSearchOption, row, 2);
        myPanel.addComponent(txtSearchFor, row++, 3);
        myPanel.addComponent(cbOnlyActiveConsumptionPoint, row++, 1);
        myPanel.addComponent(find_stop_Panel, 2, 5, 2, 3, GridBagConstraints.NORTH, GridBagConstraints.NONE);
    }

    /**
     * True if validation succeeds
     * @return boolean
     */
    public boolean checkAllFields() {
        if(!hideCustomerField && cbShowOnlyForCustomer.isSelected() && srfCustomer.getSelectedCustomer() == null) {
            JOptionPane.showMessageDialog(this, res.getString("srfCustomerShouldBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            srfCustomer.requestFocus();
            return false;
        }
        // Null and empty text fail, while text made only of spaces passes.
        if(cbByConsumptionPointDescription.isSelected() &&
                (txtSearchFor.getText() == null || txtSearchFor.getText().isEmpty())) {
            JOptionPane.showMessageDialog(this, res.getString("srfConsumptionPointDescShouldBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            txtSearchFor.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Maak hier de selectioncriteria
     * @return SelectionCriteria
     */
    public SelectionCriteria createSelectionCriteria() {
        SelectionCriteria sc=null;
        // Conditions go onto whatever makeCopy returns, or onto a new SelectionCriteria when there
        // are no extra criteria or the copy is null.
        if(searchField.getAdditionalSelectionCriteria()!=null) {
            sc=(SelectionCriteria)(Object)searchField.getAdditionalSelectionCriteria().makeCopy();
        }
        if(sc==null) {
            sc= new SelectionCriteria();
        }

        if(!hideCustomerField) {
            Customer customer = (Customer) srfCustomer.getPersistentObject();
            if (customer != null && customer.getID() != -1) {
                // Matches on the customer's ID; an ID of -1 adds nothing.
                sc.addCondition("customer", 1, Long.valueOf(customer.getID()), 9);
            }
        }
        if(cbByConsumptionPointDescription.isSelected()) {
            String searchText = txtSearchFor.getText();
            // The operator is the combo's option key: 11, 12 or 1.
            sc.addCondition("description", cmbSearchOption.getSelectedOption(), searchText, 9);
        }
        // This box and cbActive filter different properties, "active" and "active_YN".
        if(cbOnlyActiveConsumptionPoint.isSelected()) {
            sc.addCondition("active", 1, "Y", 9);
        }
        if(cbActive.isSelected())
            sc.addCondition("active_YN", 1, "Y", 9);

        return sc;
    }

    /**
     * Methode van abstract
     */
    protected void createAddToolPanel(){
        addToolPanel = new JPanel();
        cbActive= new JABSCheckBox();
        cbActive.setText(res.getString("cbOnlyActive"));
        cbActive.setName("cbActive");
        cbActive.setSelected(searchField.isFilterForActive());
        // Toggling the box starts a new search at once.
        cbActive.addActionListener(ev -> launchFinding());
        addToolPanel.add(cbActive);
    }

    /**
     * Parallel arrays: optionValues[i] is the operator key for the label in optionText[i].
     */
    private static class SearchOptionCmbModel extends ABSRBBtnGroupModel {
        public SearchOptionCmbModel(){
            ABSResourceBundle bundle = ABSResourceBundle.getBundle("ABSDistributionPointSearchField_Res");
            optionValues =new int[3];
            optionText =new String[3];

            optionValues[0]= 11;
            optionText[0]=bundle.getString("lblBeginsWith");

            optionValues[1]= 12;
            optionText[1]=bundle.getString("lblContains");

            optionValues[2]= 1;
            optionText[2]=bundle.getString("lblEqualTo");
        }
    }

}
