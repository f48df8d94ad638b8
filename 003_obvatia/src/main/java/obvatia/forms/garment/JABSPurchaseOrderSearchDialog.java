/*
 * Builds the dialog that searches purchase orders by an optional date filter and an optional
 * customer filter, and turns the user's choices into a SelectionCriteria for the owning search
 * field. initialiseInputControls creates every control the other methods read, so it has to run
 * before layout, validation or criteria building. paint_searchDialog places the controls,
 * checkAllFields stops a search whose ticked filter has no value, and createSelectionCriteria then
 * builds the query. MyItemListener keeps each filter's controls enabled only while its checkbox is
 * ticked. Because initialiseInputControls casts the owner to JABSPurchaseOrderSearchField, the
 * dialog only works with that field type.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSSearchField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JABSPurchaseOrderSearchDialog extends JABSExclusiveSearchDialog implements ListSelectionListener {
  /**
   * Set in initialiseInputControls; the two inner option models read it in their constructors, so
   * they can only be built after this bundle is loaded.
   */
  private transient ABSResourceBundle res1;
  private JABSCheckBox cbByDate;
  private ABSRBBtnGroup rbOnFrom;
  private JABSOptionsComboBox cmbDateType;
  private JABSDateField dfDate;
  
  protected JABSCheckBox cbByCustomer;
  protected JABSCustomerSearchField srfCustomer;
  
  public JABSPurchaseOrderSearchDialog(JABSSearchField searchField) {
    this(searchField, null);
  }
  
  public JABSPurchaseOrderSearchDialog(JABSSearchField searchField, JFrame owner) {
    super(searchField, owner);
  }

  /**
   * Starts from makeCopy of the field's additional criteria rather than the field's own object, or
   * from empty criteria, then appends this dialog's conditions.
   */
  public SelectionCriteria createSelectionCriteria() {
    SelectionCriteria sc = null;
    if (searchField.getAdditionalSelectionCriteria() != null) {
      sc = (SelectionCriteria)searchField.getAdditionalSelectionCriteria().makeCopy();
    }
    if(sc == null){
      sc = new SelectionCriteria();
    }
    // Added to every search: the current business unit's ID, and two conditions on "code", one
    // with operator 4 against "25" and one with operator 5 against "30".
    sc.addCondition("managedByBU", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
    sc.addCondition("code", 4, "25", 9);
    sc.addCondition("code", 5, "30", 9);
    
    // Operator 1 is the default; choosing the second radio option (value 2) switches it to 4.
    // Example: ticked date box, second option, combo index 1 gives property "orderDate", operator
    // 4 and the entered date.
    int relationalOperator = 1;
    if(cbByDate.isSelected()){
      String columnProperty = ((JABSExclusiveSearchField)this.searchField).getPropertyNameForListIndex(cmbDateType.getSelectedIndex());
      if(rbOnFrom.getSelectedValue() == 2){        
        relationalOperator = 4;
      }
      sc.addCondition(columnProperty, relationalOperator, dfDate.getSQLDate(), 9);   
    }
    // Reads the customer object directly and ignores cbByCustomer. A fixed customer, set and
    // locked during initialisation while the box is unticked, still filters the results.
    Customer customer = (Customer) this.srfCustomer.getPersistentObject();
    if (customer != null && customer.getID() != -1) {
      sc.addCondition("customer", 1, Long.valueOf(customer.getID()), 9);
    }    
    return sc;
  }//method

  /**
   * Left empty, so this dialog adds no sort criteria of its own.
   */
  protected void updateSortCriterias() {
  }//method
  
  
  protected void configureTable() {
    this.tblSearchResults.addSortCriteria(0, true, false);
  }//method

  public void initialiseInputControls() {
    res1 = ABSResourceBundle.getBundle("PurchaseOrder_Res");

    this.cbByDate = new JABSCheckBox();
    this.cbByDate.setText(res1.getString("cbByDate_Text"));
    this.cbByDate.addItemListener(new MyItemListener());
    // The first option (value 1) is preselected, so a date search uses operator 1 unless the user
    // switches.
    this.rbOnFrom = new RelOpRBBtnGroupModel().createABSRBBtnGroup();
    this.rbOnFrom.setSelectedValue(1);
    this.cmbDateType = new DateTypeRBBtnGroupModel().createComboBox();
    this.cmbDateType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    this.dfDate = new JABSDateField();
    
    this.cbByCustomer = new JABSCheckBox(res1.getString("lblCustomer"));
    this.cbByCustomer.addItemListener(new MyItemListener());
    this.srfCustomer = new JABSCustomerSearchField();
    this.srfCustomer.setFilterForProcessedOrDefaultBU(true);

    this.cbByDate.setSelected(false);
    this.cbByCustomer.setSelected(false);
    this.cbByCustomer.requestFocus();
    
    // A fixed customer from the owning field is preset and the customer field is locked, so the
    // user cannot pick another customer.
    if (((JABSPurchaseOrderSearchField) this.searchField).getFixedCustomer() != null){
      this.srfCustomer.setPersistentObject(((JABSPurchaseOrderSearchField) this.searchField).getFixedCustomer());
      this.srfCustomer.setEnabled(false);
    }
  }//method

  /**
   * Date controls share row argument 2 and customer controls share 3; the find/stop panel sits in
   * the customer row after the customer field.
   */
  public void paint_searchDialog() {
    this.myPanel.addComponent(this.cbByDate, 2, 1);
    this.myPanel.addComponent(this.rbOnFrom.getRBButton(1), 2, 2);
    this.myPanel.addComponent(this.rbOnFrom.getRBButton(2), 2, 3);
    this.myPanel.addComponent(this.cmbDateType, 2, 4);
    this.myPanel.addComponent(this.dfDate, 2, 5);
    
    this.myPanel.addComponent(this.cbByCustomer, 3, 1);
    this.myPanel.addComponent(this.srfCustomer, 3, 2, 4, 1, 17, 2);
    this.myPanel.addComponent(this.find_stop_Panel, 3, 6, 3, 3, 13, 0);
  }//method

  
  /**
   * Each entry takes 20 pixels of height at a fixed width of 150, e.g. 5 entries give 150 by 100;
   * an empty model gives height 0.
   */
  public Dimension getSelectionListDimension(DefaultListModel modelSelections){
    int listSize = modelSelections.getSize(); 
    return new Dimension(150, 20*listSize);    
  }

  public void initialiseOutputControls() {
    // The scroll pane's preferred size is set before the superclass initialises the output
    // controls.
    jScrollPane1.setPreferredSize(new Dimension(600,200));    
    super.initialiseOutputControls();
    btnStop.setRequestFocusEnabled(false);
  }


  /**
   * Date is checked before customer, and only a ticked filter is checked. The first failure shows
   * an error and returns false. Focus is requested both before and after the modal message, so it
   * returns to the bad field once the message closes.
   */
  public boolean checkAllFields() {
    if (this.cbByDate.isSelected() && this.dfDate.getSQLDate() == null) {
      this.dfDate.requestFocus();
      JOptionPane.showMessageDialog(this,
                                    res1.getString("msgDate_should_be"),
                                    res1.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      this.dfDate.requestFocus();
      return false;
    }
    if (this.cbByCustomer.isSelected() && this.srfCustomer.getPersistentObject() == null) {
      this.srfCustomer.requestFocus();
      JOptionPane.showMessageDialog(this,
                                    res1.getString("msgCustomer_should_be"),
                                    res1.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      this.srfCustomer.requestFocus();
      return false;
    }    
    
    return true;
  }//method

  /**
   * Skips events that are still adjusting. While the date filter is off it only resets the fading
   * label to the field's text instead of using the superclass handling.
   */
  public void valueChanged(ListSelectionEvent e) {
    if (e.getValueIsAdjusting()) {
      return;
    }
    if (!this.cbByDate.isSelected()) {
      lblFadding.setText(this.searchField.getFaddingLabelText());
      return;
    }
    super.valueChanged(e);
  }

  /**
   * Closes the customer field's own dialog before this dialog closes.
   */
  public void close_Dialog(int selectedRow) {
    this.srfCustomer.closeDialog();
    
    super.close_Dialog(selectedRow);
  }

  /**
   * Unticking the customer box also clears the chosen customer, so createSelectionCriteria stops
   * filtering by it. Any toggle re-enables the find button.
   */
  private class MyItemListener implements ItemListener{
    public void itemStateChanged(ItemEvent ie) {
      if(ie.getSource().equals(cbByDate)){
        boolean enableDateControls = cbByDate.isSelected();
        rbOnFrom.getRBButton(1).setEnabled(enableDateControls);
        rbOnFrom.getRBButton(2).setEnabled(enableDateControls);
        dfDate.setEnabled(enableDateControls);
        cmbDateType.setEnabled(enableDateControls);
      }     
      if(ie.getSource().equals(cbByCustomer)){
        if (!cbByCustomer.isSelected()) {
          srfCustomer.setPersistentObject(null);
        }
        srfCustomer.setEnabled(cbByCustomer.isSelected());         
      }
      btnFind.setEnabled(true);
    }
  }

  /**
   * Returns the list unchanged, with no padding to fit the model.
   */
  public ArrayList enlargeCollectionToFitModel(ArrayList dataArray) {
    return dataArray;
  }
  
  /**
   * Options 1 and 2 fill the on/from radio pair; createSelectionCriteria maps value 2 to operator
   * 4.
   */
  private class RelOpRBBtnGroupModel extends ABSRBBtnGroupModel{
    public RelOpRBBtnGroupModel(){
      this.optionValues = new int[2];
      this.optionText = new String[2];
      this.optionValues[0] = 1;
      this.optionText[0] = res1.getString("lblOn");
      this.optionValues[1] = 2;
      this.optionText[1] = res1.getString("lblFrom");
    }

  }
  
  /**
   * createSelectionCriteria uses the combo's selected index, not these values; through
   * getPropertyNameForListIndex, index 0 is requested date and 1 is order date, matching this
   * order.
   */
  private class DateTypeRBBtnGroupModel extends ABSRBBtnGroupModel{
    public DateTypeRBBtnGroupModel(){
      this.optionValues = new int[2];
      this.optionText = new String[2];
      this.optionValues[0] = 1;
      this.optionText[0] = res1.getString("lblDate_Requested");
      this.optionValues[1] = 2;
      this.optionText[1] = res1.getString("lblOrder_Date");
    }
  }

}
