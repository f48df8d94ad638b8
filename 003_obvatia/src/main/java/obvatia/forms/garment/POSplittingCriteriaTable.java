/*
 * Lists the purchase order splitting criteria assigned to a stockroom, one
 * POSplitCriterionStockroom per row, through the inner POSplittingCriteriaTableModel. Rows arrive
 * from outside through populate(ArrayList), not through getCollection. New assignments are made in
 * an AvailablePOSplittingCriteria dialog that receives the current item type. Deleting removes the
 * selected stockroom link on the server and marks the parent form as changed. The item type starts
 * at 2 and can be replaced through the constructor or setItemType.
 */
package obvatia.forms.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.garment.POSplitCriterionStockroom;
import obvatia.bl.garment.StockRoom;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.StringCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>Title: POSplittingCriteriaTable.java</p>
 * <p>Description: table of splitting criteria assigned to a stockroom</p>
 */

public class POSplittingCriteriaTable extends JABSTablePanel {

  /**
   * Also reloaded by the inner model's getColumnName if it is still null there.
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");

  /**
   * Read only when a dialog is created, so a later setItemType affects the next dialog opened, not
   * one already open.
   */
  long itemType = 2;

  public POSplittingCriteriaTable(JABSPresentationObject parentDataEntryForm) {
    // Uses item type 2, the same as the field's default.
    this(parentDataEntryForm, 2);
  }

  public POSplittingCriteriaTable(JABSPresentationObject parentDataEntryForm, long itemType) {
    super(false, 101);
    setTitle(res.getString("titlePOSplittingCriteria"));
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setDelFromDatabase(true);
    setParentPresentationObject(parentDataEntryForm);
    this.itemType = itemType;
  }

  /**
   * Enables or disables buttons add and delete in toolbar
   * @param useSplittingCriteria tells whether current
   * Stockroom uses Purchase Order splitting criteria
   */
  public void refreshButtonsAddDelete(boolean useSplittingCriteria) {
    // Add and delete are switched together, so neither stays usable when the stockroom does not
    // use splitting criteria.
    btnAdd.setEnabled(useSplittingCriteria);
    btnDelete.setEnabled(useSplittingCriteria);
  }

  /**
   * Returns instance of dialog thru which new items are added
   */
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    AvailablePOSplittingCriteria dlg = new AvailablePOSplittingCriteria(getAccessLevel(), this);
    // The item type is set after the dialog is built, so the dialog gets the value current at the
    // moment it opens.
    dlg.setItemType(itemType);
    return dlg;
  }

  /**
   * Deletes the selected POSplitCriterionStockroom
   * @param id not used
   */
  public void deleteRecord(long id) throws Exception {
    // id refers to a POSplitCriterionType object not to POSplitCriterionStockroom
    long idPO = ( (POSplitCriterionStockroom) getSelectedObject()).getPoSplitCriterionStockroom_ID();
    // Requires a selected row that holds a POSplitCriterionStockroom; the delete uses that link's
    // own ID.
    ProxyAppServer.getInstance().getGarmentMgr().genericDelete(idPO, POSplitCriterionStockroom.class);
    // Runs only if genericDelete returned without throwing, so a failed delete leaves the parent
    // unmarked.
    getParentPresentationObject().setSomethingChanged(true);
  }

  protected IABSTableModel initTableModel() {
    return new POSplittingCriteriaTableModel();
  }

  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    // Only model columns 0 and 1 get view columns; the user and timestamp columns (2 and 3) are
    // provided by the model but not displayed.
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 200));
    return tcm;
  }

  public Collection getCollection(SelectionCriteria conditions) throws Exception {
    return null;
  }

  public void actionRefreshGrid() {
  }

  public void populate(ArrayList data) {
    ABSPOChildTableModel poChildTM =
        (ABSPOChildTableModel) tableModel;
    // The cast holds because initTableModel returns the inner model, which extends
    // ABSPOChildTableModel.
    poChildTM.populate(data);
  }

  public ArrayList getHeaderForPrint(){

  	ArrayList header = new ArrayList();
  	StockRoom obj = (StockRoom) getParentObject();
		// The parent object must be a StockRoom; its code and name form the single header row of
		// the printout.
		header.add(new ABSPrintGridHeaderRow(res.getString("Stockroom"),obj.getCode(),obj.getName()));
    return header;
  }

  protected void configureTable() {
    table.setCellEditor(2, StringCellEditor.createStringCellEditor(15));
  }

  public void setItemType(long itemType){
    this.itemType = itemType;
  }

  public long getItemType(){
    return itemType;
  }

  public class POSplittingCriteriaTableModel extends ABSPOChildTableModel {

  	public int getColumnCount() {
      // Four columns: criterion code, description, user and timestamp.
      return 4;
    }

    public String getColumnName(int col) {
      // Outer field initializers run only after the super constructor returns; if column names are
      // requested before then, res is still null and is loaded here.
      if (POSplittingCriteriaTable.this.res == null) {
        POSplittingCriteriaTable.this.res = ABSResourceBundle.getBundle("StockRoom_Res");
      }
      switch (col) {
				case 0:return POSplittingCriteriaTable.this.res.getString("Criterion");
				case 1:return POSplittingCriteriaTable.this.res.getString("Description");
				case 2:return POSplittingCriteriaTable.this.res.getString("System_User");
				case 3:return POSplittingCriteriaTable.this.res.getString("Timestamp");
				default:return null;
    	}
    }

    public Class getColumnClass(int col) {
      switch (col) {
        case 0:return String.class;
        case 1:return String.class;
        case 2:return String.class;
        // Reporting Timestamp lets the table pick a date renderer for this column instead of a
        // plain string one.
        case 3:return java.sql.Timestamp.class;
        default:return null;
      }
    }

    protected Object getValueAtColumn(IPOChild poChild, int col) {
      POSplitCriterionStockroom psc = (POSplitCriterionStockroom) poChild;
      switch (col) {
        case 0:
					// Columns 0 and 1 come from the linked POSplitCriterionType; the description
					// is taken in the current settings language.
					return psc.getPoSplitCriterionType().getCode();
        case 1:
					return psc.getPoSplitCriterionType().getDescription(ABSSettings.getCurrentLanguage());
        case 2:
          // Resolves the user name through the application server each time this cell's value is
          // requested.
          return ProxyAppServer.getInstance().getSysUserName(psc.getSystemUserID());
        case 3:
          return psc.getTimestamp();
        default:
          return null;
      }
    }

  }

}
