/*
 * Builds an employee search dialog on the exclusive search base, with a plant scope choice,
 * active-only and function filters, a column list and three match modes (exact, starts with,
 * contains). initialiseInputControls creates the controls and fills defaults, paint_searchDialog
 * lays them out, and createSelectionCriteria turns the screen state into conditions added to the
 * search field's own filters. saveUserSelections stores the screen state in
 * defaultSelectionCriteria under control names, and mapSelectionCriteriaToScreen reads it back,
 * skipping whatever the restrictFor methods have fixed. The restrictFor methods set and disable
 * controls directly, so they only work after initialiseInputControls has created them.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.Plant;
import obvatia.models.plant.SearchEmployeeTableModel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSSearchField;
import obvatia.swing.button.JABSPrintButton;
import obvatia.swing.button.JABSShowColumnsButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

public class JABSEmployeeSearchDialog extends JABSExclusiveSearchDialog implements javax.swing.event.ListSelectionListener {

   /**
    * Stored from the three-argument constructor; it stays null when the dialog is built through
    * either shorter constructor.
    */
   private String dialogCode;

   protected ABSResourceBundle res2;

   protected ABSRBBtnGroup rbSelectPlant;
   protected JABSRedisplayField txtCurrentPlant;
   protected JABSCheckBox cbActiveOnly;
   protected JABSCheckBox cbEmployeeFunction;
   protected EmployeeFunctionComboBox cmbFunction;
   protected ABSRBBtnGroup rbSelectOption;

   protected static int defaultSearchConditionNr = 0;
   protected static int defaultSearchOption = 0;
   protected static String defaultSearchValue = null;

   /**
    * Starts at -2, which getMinSelectionIndex never returns (it gives -1 for an empty selection),
    * so the first selection event always passes the check in checkInputMethod.
    */
   int prevIdx = -2;

   /**
    * The three restriction fields are set by the restrictFor methods, and
    * mapSelectionCriteriaToScreen reads them so that restoring saved selections does not override
    * a restriction.
    */
   private EmployeeFunction restrictForEmployeeFunction = null;
   private boolean isRestrictForActive = false;
   private boolean isRestrictForCurrentPlantOnly = false;

   public JABSEmployeeSearchDialog(JABSSearchField searchField) {
      this(searchField, null);
   }

   public JABSEmployeeSearchDialog(JABSSearchField searchField, JFrame oFrame) {
      this(searchField, oFrame, null);
   }

   public JABSEmployeeSearchDialog(JABSSearchField searchField, JFrame oFrame, String dialogCode) {
      super(searchField, oFrame);
      this.dialogCode = dialogCode;
   }

   /**
    * Intermediate events during a drag are ignored. The chosen column name is appended to the
    * search field's label text, which assumes the list model holds Strings; then the input rules
    * for that column are applied.
    */
   public void valueChanged(ListSelectionEvent e) {
      if(e.getValueIsAdjusting()) return;
      ListSelectionModel lsm = (ListSelectionModel) e.getSource();
      if(!lsm.isSelectionEmpty()) {
         Object obj = columnSelectionList.getModel().getElementAt(lsm.getMinSelectionIndex());
         this.lblFadding.setText(this.searchField.getFaddingLabelText().concat(" " + ((String) obj)));
      }
      checkInputMethod(lsm);
   }

   /**
    * Each condition is keyed by a control name, not a database field, so these criteria only serve
    * to restore the screen through mapSelectionCriteriaToScreen. The function pair is stored only
    * while its checkbox is ticked, so an unticked state leaves no cbEmployeeFunction entry to
    * restore.
    */
   protected void saveUserSelections() {
      defaultSelectionCriteria = new SelectionCriteria();
      defaultSelectionCriteria.addCondition("cbActiveOnly", 1, Boolean.valueOf(cbActiveOnly.isSelected()), 9);
      defaultSelectionCriteria.addCondition("rbSelectPlant", 1, Integer
              .valueOf(rbSelectPlant.getSelectedValue()), 9);
      if(cbEmployeeFunction.isSelected()) {
         defaultSelectionCriteria.addCondition("cbEmployeeFunction", 1, Boolean
                 .valueOf(cbEmployeeFunction.isSelected()), 9);
         defaultSelectionCriteria.addCondition("cmbFunction", 1, cmbFunction.getSelectedItem(),
                 9);
      }
      defaultSelectionCriteria.addCondition("rbSelectOption", 1, Integer.valueOf(rbSelectOption
              .getSelectedValue()), 9);
      // The saved text comes from whichever field matches the option; for any other option value
      // it stays null.
      String value = null;
      switch(rbSelectOption.getSelectedValue()) {
         case 1:
            value = txtSearchingFor.getText();
            break;
         case 11:
            value = txtStartsWith.getText();
            break;
         case 12:
            value = txtContains.getText();
            break;
      }
      defaultSelectionCriteria.addCondition("rbSelectOptionValue", 1, value,
              9);
      defaultSelectionCriteria.addCondition("columnSelectionList", 1, Integer
              .valueOf(columnSelectionList.getSelectedIndex()), 9);
   }

   /**
    * Returns the given list unchanged; no padding is done for this dialog.
    */
   public ArrayList enlargeCollectionToFitModel(ArrayList dataArray) {
      return dataArray;
   }

   /**
    * Starts from the search field's own filter criteria, or an empty set when it has none, and
    * adds conditions for each enabled, active control.
    */
   public SelectionCriteria createSelectionCriteria() {
      JABSEmployeeSearchField csf = (JABSEmployeeSearchField) searchField;
      SelectionCriteria sc = csf.createSelectionCriteriaFromFilters();
      if(sc == null) {
         sc = new SelectionCriteria();
      }
      // A disabled first plant button means restrictForCurrentPlantOnly ran, and then no plant
      // condition is added here. Value 0 filters on the current plant's ID, 1 adds the WORKSPOT
      // condition, and 2 adds nothing.
      if(rbSelectPlant.getRBButton(0).isEnabled()) {
         if(rbSelectPlant.getSelectedValue() == 0) {
            sc.addCondition("plant_id", 1, Long.valueOf(csf.getCurrentPlant().getID()),
                    9);
         } else if(rbSelectPlant.getSelectedValue() == 1) {
            sc.addCondition("WORKSPOT", 1, Integer.valueOf(1), 9);
         }
      }
      // Both date conditions compare against today's date. A checkbox locked by
      // restrictForActiveOnly(true) is disabled, so it adds no date conditions here.
      if(cbActiveOnly.isEnabled() && cbActiveOnly.isSelected()) {
         Date today = new Date(System.currentTimeMillis());
         sc.addCondition("dateactive", 5, today, 9);
         sc.addCondition("dateinactive", 4, today, 9);
      }
      // A disabled checkbox, as left by restrictForEmployeeFunction, also means no FUNCTION
      // condition from this dialog.
      if(cbEmployeeFunction.isEnabled() && cbEmployeeFunction.isSelected() && cmbFunction.getSelectedItem() != null) {
         EmployeeFunction ef = (EmployeeFunction) cmbFunction.getSelectedItem();
         sc.addCondition("FUNCTION", 1, Long.valueOf(ef.getID()), 9);
      }
      String value = null;
      switch(rbSelectOption.getSelectedValue()) {
         case 1:
            value = txtSearchingFor.getText();
            break;
         case 11:
            value = txtStartsWith.getText();
            break;
         case 12:
            value = txtContains.getText();
            break;
      }
      // The selected option value (1, 11 or 12) is passed as the condition's operator. For
      // example, option 11 with text SM and list index 0 adds a condition on the property for
      // index 0 with operator 11 and value SM.
      if(value != null) {
         String field = csf.getPropertyNameForListIndex(columnSelectionList.getSelectedIndex());
         sc.addCondition(field, rbSelectOption.getSelectedValue(), value, 9);
      }
      return sc;
   }

   protected void updateSortCriterias() {
   }

   protected void configureTable() {
      // Sorts results on the first column by default.
      tblSearchResults.addSortCriteria(0, true, false);

   }

   /**
    * Maps criteria rows 0 to 5 to field lengths; any other row falls back to 10.
    */
   public int getMaxLength(int selectionCriteriaRow) {
      switch(selectionCriteriaRow) {
         case 0:
            return 10;
         case 1:
            return 19;
         case 2:
            return 15;
         case 3:
            return 30;
         case 4:
            return 15;
         case 5:
            return 30;
         default:
            return 10;
      }
   }

   /**
    * The superclass call must come first, because it creates the text fields and column list used
    * below. fillDefaultsForControls must come last, because it reads the radio groups and
    * checkboxes created here.
    */
   public void initialiseInputControls() {
      super.initialiseInputControls();
      initialiseInputControls2();

      res2 = ABSResourceBundle.getBundle("Employee_Res");

      // Each radio group and filter control reports changes through setSelectionChanged, and the
      // radio groups also refresh their dependent fields through MyRBChangeListener.
      rbSelectPlant = new SearchEmployeeTableModel.SelectPlantCmbModel().createABSRBBtnGroup();
      rbSelectPlant.addPropertyChangeListener(new MyRBChangeListener());
      txtCurrentPlant = new JABSRedisplayField();
      txtCurrentPlant.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);

      rbSelectOption = new SearchEmployeeTableModel.SearchOptionCmbModel().createABSRBBtnGroup();
      rbSelectOption.addPropertyChangeListener(new MyRBChangeListener());

      cbActiveOnly = new JABSCheckBox(res2.getString("cbActiveOnly_Text"));
      cbActiveOnly.setName("cbActiveOnly");
      cbActiveOnly.addActionListener(ev -> setSelectionChanged(true));

      cbEmployeeFunction = new JABSCheckBox(res2.getString("cbEmployeeFunction_Text"));
      cbEmployeeFunction.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(java.awt.event.ActionEvent e) {
            checkSelectFunction();
            setSelectionChanged(true);
         }
      });

      cmbFunction = EmployeeFunctionComboBox.createComboBox();
      cmbFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      cmbFunction.refresh(false);
      cmbFunction.addActionListener(ev -> setSelectionChanged(true));

      // The column list sits in a fixed 130 by 57 scroll pane and allows only one selected column,
      // with the first column selected at start.
      selectionListDimension = getSelectionListDimension(columnSelectionModel);
      Dimension newDim2 = new Dimension(130, 57);
      scrollPane = new javax.swing.JScrollPane(columnSelectionList);
      scrollPane.setPreferredSize(newDim2);
      scrollPane.setMinimumSize(newDim2);
      scrollPane.getViewport().setBackground(columnSelectionList.getBackground());
      scrollPane.getViewport().add(columnSelectionList, null);
      columnSelectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      columnSelectionList.setSelectedIndex(0);
      jScrollPane1.setPreferredSize(ABSGridBagPanel.HUGE_3_FIELD);
      fillDefaultsForControls();
   }

   public void paint_searchDialog() {

      // index counts grid rows. The plant row comes first, then the match options, with the
      // function filter on the last row.
      int index = 1;
      // PLANT :
      myPanel.addComponent(rbSelectPlant.getRBButton(0), index, 1, 1, 1);
      myPanel.addFilledComponent(txtCurrentPlant, index, 2, 5, 1, 2);
      index++;

      // Only one of buttons 1 and 2 is placed, in the same cell. restrictForCurrentPlantOnly picks
      // between them by the same isFilterForAllPlants test.
      if(((JABSEmployeeSearchField) searchField).isFilterForAllPlants()) {
         myPanel.addComponent(rbSelectPlant.getRBButton(2), index, 1, 1, 1);
      } else {
         myPanel.addComponent(rbSelectPlant.getRBButton(1), index, 1, 1, 1);
      }
      index++;

      // OPTIONS :
      myPanel.addComponent(scrollPane, index, 1, 2, 3, 17, 1);
      myPanel.addComponent(rbSelectOption.getRBButton(11), index, 3, 1, 1);
      myPanel.addComponent(txtStartsWith, index, 4, 1, 1);
      myPanel.addComponent(cbActiveOnly, index, 5, 1, 1);
      index++;
      // saveIdx records the first exact-match row, so the button panel can be placed there
      // spanning the option rows in column 5.
      int saveIdx = index;

      myPanel.addComponent(rbSelectOption.getRBButton(1), index, 3, 1, 1);
      myPanel.addComponent(txtSearchingFor, index, 4, 1, 1);
      index++;

      myPanel.addComponent(rbSelectOption.getRBButton(12), index, 3, 1, 1);
      myPanel.addComponent(txtContains, index, 4, 1, 1);
      index++;

      myPanel.addComponent(cbEmployeeFunction, index, 1, 1, 1);
      myPanel.addComponent(cmbFunction, index, 2, 3, 1);

      // BUTTONS
      JPanel btnPanel = new JPanel(new java.awt.BorderLayout());
      btnPanel.add(find_stop_Panel, java.awt.BorderLayout.NORTH);
      btnPanel.add(this.btnReload, java.awt.BorderLayout.SOUTH);
      myPanel.addFilledComponent(btnPanel, saveIdx, 5, 2, 3, 1);
   }

   /**
    * Values 1 and 2 clear the plant display, and value 0 shows the current plant's code and name.
    * Any other value leaves the display unchanged.
    */
   private void checkSelectPlant() {
      switch(rbSelectPlant.getSelectedValue()) {
         case 2:
         case 1:
            txtCurrentPlant.clearField();
            break;
         case 0:
            JABSEmployeeSearchField csf = (JABSEmployeeSearchField) searchField;
            Plant currentPlant = csf.getCurrentPlant();
            txtCurrentPlant.setText(currentPlant.getCode(), currentPlant.getName());
            break;
         default:
            break;
      }
   }

   /**
    * The combo is always cleared and then enabled only while its checkbox is ticked. When the list
    * holds exactly one function, that function is selected automatically.
    */
   private void checkSelectFunction() {
      cmbFunction.clearField();
      cmbFunction.setEnabled(cbEmployeeFunction.isSelected());
      if(cmbFunction.isEnabled() && cmbFunction.getModel().getSize() == 1) {
         cmbFunction.setSelectedIndex(0);
      }
   }

   /**
    * All three text fields are cleared first, and only the field for the chosen option stays
    * enabled. Because of this clearing, callers must restore saved text after calling it.
    */
   private void checkSelectOption() {
      txtStartsWith.clearField();
      txtSearchingFor.clearField();
      txtContains.clearField();
      switch(rbSelectOption.getSelectedValue()) {
         case 1:
            txtStartsWith.setEnabled(false);
            txtSearchingFor.setEnabled(true);
            txtContains.setEnabled(false);
            break;
         case 11:
            txtStartsWith.setEnabled(true);
            txtSearchingFor.setEnabled(false);
            txtContains.setEnabled(false);
            break;
         case 12:
            txtStartsWith.setEnabled(false);
            txtSearchingFor.setEnabled(false);
            txtContains.setEnabled(true);
            break;
      }
   }

   /**
    * The comparison with prevIdx keeps the text fields from being reset when the same row is
    * reported again.
    */
   private void checkInputMethod(ListSelectionModel lsm) {
      // only react when the first selected row changes
      if(lsm.getMinSelectionIndex() == prevIdx) return;
      prevIdx = lsm.getMinSelectionIndex();
      checkInputMethod(lsm.getMinSelectionIndex());
   }

   /**
    * List index 2 takes digits only and no upper-casing, the same index setSearchByEmployeeNumber
    * selects. Setting each text back to itself applies the new input rules to existing content;
    * the other branch switches to upper-cased free text without re-setting the fields.
    */
   private void checkInputMethod(int listIndex) {
      if(listIndex == 2) {
         txtStartsWith.setAllowOnlyDigits(true);
         txtStartsWith.setUppercase(false);
         txtStartsWith.setText(txtStartsWith.getText());
         txtSearchingFor.setAllowOnlyDigits(true);
         txtSearchingFor.setUppercase(false);
         txtSearchingFor.setText(txtSearchingFor.getText());
         txtContains.setAllowOnlyDigits(true);
         txtContains.setUppercase(false);
         txtContains.setText(txtContains.getText());
      } else {
         txtStartsWith.setAllowOnlyDigits(false);
         txtStartsWith.setUppercase(true);
         txtSearchingFor.setAllowOnlyDigits(false);
         txtSearchingFor.setUppercase(true);
         txtContains.setAllowOnlyDigits(false);
         txtContains.setUppercase(true);
      }
   }

   /**
    * Each check method runs right after its control is set, so dependent fields match. The
    * defaults are the search field's plant type, no function filter, starts-with matching and no
    * active-only filter.
    */
   protected void fillDefaultsForControls() {
      rbSelectPlant.setSelectedValue(((JABSEmployeeSearchField) searchField).getDefaultPlantSearchType());
      checkSelectPlant();
      cbEmployeeFunction.setSelected(false);
      checkSelectFunction();
      rbSelectOption.setSelectedValue(11);
      checkSelectOption();    
      cbActiveOnly.setSelected(false);
   }
   
   
   /**
    * Selects list index 2, the digit-only column, and exact matching (option 1). The number is set
    * last, so it stays in place even if the option change reaches MyRBChangeListener and
    * checkSelectOption clears the fields.
    */
   protected void setSearchByEmployeeNumber(String employeeNumber){
      columnSelectionList.setSelectedIndex(2);
      rbSelectOption.setSelectedValue(1);
      txtSearchingFor.setText(employeeNumber);
      this.repaint();
   }

   /**
    * transfers the selection criteria onto the screen
    */
   protected void mapSelectionCriteriaToScreen() {
      // The casts match the types saveUserSelections writes for each key.
      if(defaultSelectionCriteria == null) return;
      if(defaultSelectionCriteria.getConditions() == null || defaultSelectionCriteria.getConditions().size() == 0) return;
      SelectionCriteria.ConditionObject co = null;
      co = defaultSelectionCriteria.getConditionForField("cbActiveOnly");
      // The active-only and plant choices are restored only while the matching restriction flag is
      // unset.
      if(co != null && !this.isRestrictForActive) {
         cbActiveOnly.setSelected(((Boolean) co.value).booleanValue());
      }
      co = defaultSelectionCriteria.getConditionForField("rbSelectPlant");
      if(co != null && !this.isRestrictForCurrentPlantOnly) {
         rbSelectPlant.setSelectedValue(((Integer) co.value).intValue());
      }
      checkSelectPlant();
      // The whole function block is skipped under a function restriction, so the locked combo
      // keeps its restricted item.
      if(restrictForEmployeeFunction == null) {
         co = defaultSelectionCriteria.getConditionForField("cbEmployeeFunction");
         if(co != null) {
            cbEmployeeFunction.setSelected(((Boolean) co.value).booleanValue());
         }
         checkSelectFunction();
         if(cmbFunction.isEnabled()) {
            co = defaultSelectionCriteria.getConditionForField("cmbFunction");
            if(co != null) {
               cmbFunction.setSelectedItem(co.value);
            }
         }
      }
      co = defaultSelectionCriteria.getConditionForField("rbSelectOption");
      if(co != null) {
         rbSelectOption.setSelectedValue(((Integer) co.value).intValue());
      }
      // checkSelectOption clears all text fields, so it must run before the saved text is put
      // back.
      checkSelectOption();
      co = defaultSelectionCriteria.getConditionForField("rbSelectOptionValue");
      if(co != null) {
         switch(rbSelectOption.getSelectedValue()) {
            case 1:
               txtSearchingFor.setText((String) co.value);
               break;
            case 11:
               txtStartsWith.setText((String) co.value);
               break;
            case 12:
               txtContains.setText((String) co.value);
               break;
         }
      }
      co = defaultSelectionCriteria.getConditionForField("columnSelectionList");
      if(co != null) {
         columnSelectionList.setSelectedIndex(((Integer) co.value).intValue());
      }
      // Calls the index overload directly, so the input rules are applied even when prevIdx
      // already equals the restored row.
      checkInputMethod(columnSelectionList.getMinSelectionIndex());
   }

   /**
    * The checkbox is ticked in both cases. true also locks it, while false leaves it editable. The
    * flag is set either way, so saved selections never untick it.
    */
   public void restrictForActiveOnly(boolean active) {
      cbActiveOnly.setSelected(true);
      if(active) {
         cbActiveOnly.setEnabled(false);
      } else {
         cbActiveOnly.setEnabled(true);
      }
      this.isRestrictForActive = true;
   }

   /**
    * Returns false for a checkbox locked by restrictForActiveOnly(true), because a disabled
    * checkbox does not count even when ticked.
    */
   public boolean userSelectedToSearchForActive() {
      return cbActiveOnly.isEnabled() && cbActiveOnly.isSelected();
   }

   /**
    * A null function is ignored. checkSelectFunction runs before the item is chosen, because it
    * clears and re-enables the combo; the combo is disabled only afterwards.
    */
   public void restrictForEmployeeFunction(EmployeeFunction ef) {
      if(ef == null) return;
      cbEmployeeFunction.setSelected(true);
      cbEmployeeFunction.setEnabled(false);
      checkSelectFunction();
      cmbFunction.setSelectedItem(ef);
      cmbFunction.setEnabled(false);
      restrictForEmployeeFunction = ef;
   }

   /**
    * All three buttons end up disabled, so createSelectionCriteria adds no plant condition
    * afterwards. For false, the button chosen follows the same isFilterForAllPlants test as
    * paint_searchDialog.
    */
   public void restrictForCurrentPlantOnly(boolean currentPlantOnly) {
      if(currentPlantOnly) {
         rbSelectPlant.getRBButton(0).setSelected(true);
      } else {
         if(!((JABSEmployeeSearchField) searchField).isFilterForAllPlants()) {
            rbSelectPlant.getRBButton(1).setSelected(true);
         } else {
            rbSelectPlant.getRBButton(2).setSelected(true);
         }
      }
      rbSelectPlant.getRBButton(0).setEnabled(false);
      rbSelectPlant.getRBButton(1).setEnabled(false);
      rbSelectPlant.getRBButton(2).setEnabled(false);
      isRestrictForCurrentPlantOnly = currentPlantOnly;
   }

   @Override
   protected boolean checkAllFields() {
      return true;
   }

   @Override
   protected void paintLoadButtonsAtEast() {
      // Leaves out the east panel; the load more and load all buttons go in the toolbar instead.
      eastPanel = null;
   }

   @Override
   protected void paintToolBarPanel() {

      // Only the column and print buttons are created here; btnLoadMore and btnLoadAll must
      // already exist.
      ArrayList tbList = new ArrayList();
      btnShowColumns = new JABSShowColumnsButton(true);
      btnShowColumns.addActionListener((event) -> actionShowColumns());
      btnPrint = new JABSPrintButton(true);
      btnPrint.addActionListener((event) -> actionPrint());

      tbList.add(btnShowColumns);
      tbList.add(btnPrint);
      tbList.add(btnLoadMore);
      tbList.add(btnLoadAll);
      toolBar = new JABSScrollableToolBar(tbList);

   }

   @Override
   public String getPrintTitle() {
      // Fixed English title, not taken from the resource bundle.
      return "Employee search results";
   }

   @Override
   public ArrayList getHeaderForPrint() {
      // The print output has no header rows.
      ArrayList headerRows = new ArrayList();

      return headerRows;
   }

   @Override
   public ArrayList getControlsToSaveForDefaultTableModel() {
      // The null check covers calls made before initialiseInputControls has created the checkbox;
      // only the active-only checkbox is saved.
      ArrayList controls = new ArrayList();
      if(cbActiveOnly != null) controls.add(cbActiveOnly);
      return controls;
   }

   /**
    * ***********************************************************************
    *
    * Listeners
    *
    * *************************************************************************
    */
   private class MyRBChangeListener implements java.beans.PropertyChangeListener {

      /**
       * Any radio change marks the selection as changed, and then refreshes the fields that depend
       * on the group that fired.
       */
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
         JABSEmployeeSearchDialog.this.setSelectionChanged(true);
         if(evt.getSource() == rbSelectPlant) checkSelectPlant();
         if(evt.getSource() == rbSelectOption) checkSelectOption();
      }
   }

}
