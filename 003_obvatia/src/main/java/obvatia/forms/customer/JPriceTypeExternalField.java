/*
 * Provides a text field with a dialog for picking price types, and shows the pick as one code or
 * as a "multiple" label. The inner dialog builds its available list from the combo box of
 * PriceUpdateTypeRBGroup. It filters option values by the forChain flag and turns each remaining
 * option into a GeneralPriceList whose ID and price type are the option value and whose code is
 * the option text. The dialog reads and writes the outer selectedPriceTypes list directly. Saving
 * in the dialog therefore replaces the field's selection in place, then closes the dialog, which
 * refreshes the text.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JPriceTypeExternalField extends JABSExternalField
{
  /**
   * Shared by the field and its inner dialog for the error message, the dialog titles, the
   * "multiple" label and the column name.
   */
  private ABSResourceBundle res = 
    ABSResourceBundle.getBundle("PriceUpdatePerChainForm_Res");
  /**
   * Holds GeneralPriceList objects and serves as the dialog's selected collection, so field and
   * dialog share this one list object.
   */
  private ArrayList selectedPriceTypes;
  /**
   * Replaced on every rebuild of the options and read only as a source of option values and texts.
   */
  private JABSOptionsComboBox cmbPriceTypeSet;
  /**
   * Holds the most recent list built by getInitialCollectionAvailable; the dialog's constructor
   * builds the first one.
   */
  private ArrayList<GeneralPriceList> availableTypes;
  /**
   * Defaults to false, so the first options, built in the dialog constructor, use the non-chain
   * filter.
   */
  boolean forChain;

  public JPriceTypeExternalField()
  {
    // The dialog is created before selectedPriceTypes is assigned; this works because building the
    // available options does not touch the selection list.
    this.setDialog(new AvailablePriceTypesSimple());
    this.selectedPriceTypes = new ArrayList();
  }

  public ArrayList getSelectedPriceTypes()
  {
    return this.selectedPriceTypes;
  }

  public void setSelectedPriceTypes(ArrayList selected)
  {
    // The list is kept by reference, so clearSelection and saveSelectedItems later change the
    // caller's list; a null list leaves the text as it was.
    this.selectedPriceTypes = selected;

    refreshText();
  }

  public void clearSelection()
  {
    // Clearing empties the same list object that the dialog reports as its selection.
    setText(null);
    this.selectedPriceTypes.clear();
  }

  public void openDialog()
  {
    // Shows an error message and returns without opening anything when no dialog is set.
    if (this.dialog == null) {
      JOptionPane.showMessageDialog(this, this.res.getString("msgNo_dialog_defined"), this.res.getString("msgError"), 0);
      return;
    }

    // The dialog is positioned over the field and the pre-show hook runs before actionOpen
    // displays it.
    this.dialog.setLocationRelativeTo(this);
    actionBeforeSettingVisible();

    ((AvailablePriceTypesSimple)this.dialog).actionOpen(0, null);
  }

  public synchronized void closeDialog()
  {
    // The text is refreshed after the superclass closes the dialog, so it reflects the list as the
    // dialog saved it.
    super.closeDialog();
    refreshText();
  }

  public void refreshText()
  {
    // With three items the label from the bundle is shown, with one the item's code, and with none
    // the text is emptied.
    if (this.selectedPriceTypes != null) {
      if (this.selectedPriceTypes.size() > 1) {
        setText(this.res.getString("multiple"));
      } else if (this.selectedPriceTypes.size() == 1) {
        GeneralPriceList gpl = (GeneralPriceList)this.selectedPriceTypes.get(0);
        setText(gpl.getCode());
      } else if (this.selectedPriceTypes.size() == 0) {
        setText(null);
      }
    }
  }

  public ArrayList<GeneralPriceList> getAvailableTypes() {
    return this.availableTypes;
  }

  public void setForChain(boolean forChain) {
    this.forChain = forChain;
    ( (AvailablePriceTypesSimple) this.dialog).getInitialCollectionAvailable();
  }

  public boolean isForChain() {
    return this.forChain;
  }

  /**
   * Dual-list chooser whose selection is the outer field's list and whose options come from the
   * price update type combo box.
   */
  public class AvailablePriceTypesSimple extends JABSAvailableOptions
  {
    AvailablePriceTypesSimple()
    {
      super(0, null);
      setTitleForm(JPriceTypeExternalField.this.res.getString("Select_PriceTypes"));
      setTitleAvailable(JPriceTypeExternalField.this.res.getString("Available_PriceTypes"));
      setTitleSelected(JPriceTypeExternalField.this.res.getString("Selected_PriceTypes"));
      getInitialCollectionAvailable();
    }

    /**
     * For example, an option with value 12 and text T, with forChain false, becomes a
     * GeneralPriceList with ID 12, price type 12 and code T.
     */
    public ArrayList getInitialCollectionAvailable()
    {
      ArrayList allData = new ArrayList();

      // A fresh combo box is created on each call, so every rebuild starts from the full option
      // set.
      JPriceTypeExternalField.this.cmbPriceTypeSet = new PriceUpdateTypeRBGroup().createComboBox();
      int noOfItems = JPriceTypeExternalField.this.cmbPriceTypeSet.getItemCount();
      // An empty combo box yields an empty list, which is still stored and returned.
      if (noOfItems > 0)
        for (int i = 0; i < noOfItems; i++) {
          if ((JPriceTypeExternalField.this.isForChain() == true) && 
            ((((ABSRBBtnGroupModel.MyOption)JPriceTypeExternalField.this.cmbPriceTypeSet.getItemAt(i)).getValue() == 25) || 
            (((ABSRBBtnGroupModel.MyOption)JPriceTypeExternalField.this.cmbPriceTypeSet.getItemAt(i)).getValue() == 12) || 
            (((ABSRBBtnGroupModel.MyOption)
            JPriceTypeExternalField.this.cmbPriceTypeSet.getItemAt(i)).getValue() == 11))) {
            // not offered for chains
          }
          else
          {
            if (((JPriceTypeExternalField.this.isForChain() == false) && 
              (((ABSRBBtnGroupModel.MyOption)JPriceTypeExternalField.this.cmbPriceTypeSet.getItemAt(i)).getValue() == 15)) || 
              ((ABSRBBtnGroupModel.MyOption)
              JPriceTypeExternalField.this.cmbPriceTypeSet.getItemAt(i)).getValue() == 9) {
              // 15 is only offered for chains, 9 is never offered
            }
            else
            {
              GeneralPriceList gpl = new GeneralPriceList();

              gpl.setID(((ABSRBBtnGroupModel.MyOption)JPriceTypeExternalField.this.cmbPriceTypeSet.getItemAt(i)).getValue());
              gpl.setPriceType(((ABSRBBtnGroupModel.MyOption)JPriceTypeExternalField.this.cmbPriceTypeSet.getItemAt(i)).getValue());
              gpl.setCode(((ABSRBBtnGroupModel.MyOption)JPriceTypeExternalField.this.cmbPriceTypeSet.getItemAt(i)).getText());
              allData.add(gpl);
            }
          }
        }
      // Stored on the outer field so getAvailableTypes returns the latest filtered list.
      JPriceTypeExternalField.this.availableTypes = allData;
      return allData;
    }

    /**
     * Returns the inherited initial items that are not selected, in their original order, matched
     * with contains, so the result depends on GeneralPriceList equality.
     */
    public ArrayList getCollectionAvailable()
    {
      ArrayList actualCollectionAvailable = new ArrayList();
      ArrayList collectionSelected = getCollectionSelected();
      Iterator it = this.initialCollectionAvailable.iterator();
      while (it.hasNext()) {
        PersistentObject po = (PersistentObject)it.next();
        if (collectionSelected.contains(po))
          continue;
        actualCollectionAvailable.add(po);
      }

      return actualCollectionAvailable;
    }

    public ArrayList getCollectionSelected()
    {
      // Returns the outer list itself rather than a copy, so edits through either side are seen by
      // both.
      return JPriceTypeExternalField.this.selectedPriceTypes;
    }

    protected void createHeaderPanel()
    {
      // The header stays an empty panel because fillHeaderPanelControls adds nothing.
      this.headerPanel = new ABSGridBagPanel();
      fillHeaderPanelControls();
    }

    protected TableColumnModel initTableColumnModel()
    {
      TableColumnModel tcm = new DefaultTableColumnModel();
      // A single column bound to model index 0, with width 180.
      tcm.addColumn(new TableColumn(0, 180));
      return tcm;
    }

    protected IABSTableModel initTableModel()
    {
      // Shows one column with the price type code; any other column index yields null for both
      // value and name.
      return new JABSAvailableOptions.DefaultAvailableTableModel() {
        public int getColumnCount() {
          return 1;
        }
        public Object getValueAt(int row, int col) {
          switch (col) {
          case 0:
            GeneralPriceList gpl = (GeneralPriceList)getObjectAt(row);
            return gpl.getCode();
          }
          return null;
        }

        public String getColumnName(int col)
        {
          switch (col) {
          case 0:
            return JPriceTypeExternalField.this.res.getString("colCode");
          }
          return null;
        }
      };
    }

    public void fillHeaderPanelControls()
    {
    }

    public PersistentObject selectedObject2TableObject(PersistentObject po)
    {
      // Identity mapping, so the saved selection holds the table's own objects.
      return po;
    }

    protected boolean saveSelectedItems()
    {
      // A failed validation returns false and leaves the outer selection untouched.
      if (!validateSelectedValues())
        return false;
      setSomethingChanged(false);

      // Rows are first collected into model2. The shared list is then cleared and refilled in
      // place, so every holder of it sees the new selection, and closeDialog updates the text.
      ArrayList model2 = new ArrayList();
      Iterator it = this.model1.getDataArray().iterator();
      while (it.hasNext()) {
        PersistentObject tablePo = selectedObject2TableObject((PersistentObject)it.next());
        model2.add(tablePo);
      }
      JPriceTypeExternalField.this.selectedPriceTypes.clear();
      JPriceTypeExternalField.this.selectedPriceTypes.addAll(model2);
      JPriceTypeExternalField.this.closeDialog();
      return true;
    }
  }
}
