package obvatia.forms.garment;

import obvatia.bl.garment.POSplitCriterionType;
import obvatia.models.garment.POSplitCriterionTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>Title: POSplitCriterionTypeTable</p>
 * <p>Description: displays, adds and modifies types of splitting criteria for purchase orders.
 * These are global for the entire installation, not specific for a certain Stockroom.</p>
 */

public class POSplitCriterionTypeTable extends JABSTablePanel {
  
  private ABSResourceBundle res = ABSResourceBundle.getBundle("POSplitCriterionType_Res");
	
  /**
   * Creates presentation table of splitting criteria as types and populates it with
   * the criteria of item type 2
   * @param parent not used
   */
  public POSplitCriterionTypeTable(Frame parent) {
    super(true, 114);
    setTitle(res.getString("titlePOSplitCriterionType"));
    SelectionCriteria sc = new SelectionCriteria();
		// Starts with item type 2, the same type the header combo selects at index 1, since item
		// types are combo index + 1.
		sc.addCondition("PST.ITEMTYPE", 1, Integer.valueOf(2), 9);
    populate(sc);
  }
  
  /**
   * Returns instance of dialog thru which new items are added and also existing ones are modified
   */
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    // The dialog is given this table's model, so it works on the rows shown here.
    return new POSplitCriterionTypeDialog(getAccessLevel(), tableModel);
  }

  /**
   * Deletes POSplitCriterionType with given id
   * @param id of class's record to delete
   */
  public void deleteRecord(long id) throws Exception {
  	ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id, POSplitCriterionType.class);  	
  }

  /**
   * Returns table model of presentation (table) view of splitting criteria
   */
  protected IABSTableModel initTableModel() {
    return new POSplitCriterionTypeTableModel();
  }

  /**
   * Returns table column model of presentation (table) view of criteria items
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 300));
    // Only model columns 0, 1 and 4 are shown; model columns 2 and 3 are not in the column model.
    tcm.addColumn(new TableColumn(4, 75));   	
  	return tcm;
  }

  /**
   * Returns all POSplitCriterionTypes matching the provided selection criteria
   * @param sc conditions to apply when searching for matching records
   * @exception Exception
   */
  public Collection getCollection(SelectionCriteria sc) throws Exception {
    return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, POSplitCriterionType.class);
  }

  StockRoomComboBox cmbStockroom;
  JComboBox cmbItemType;
  JLabel lblItemType;
  /**
   * Create header panel where user selects the item type whose
   * Splitting Criteria are displayed
   */
  protected void createHeaderPanel(){
  	// Reloads the bundle so res is set whenever this runs, regardless of field initialization
  	// order.
  	res = ABSResourceBundle.getBundle("POSplitCriterionType_Res");
    lblItemType = new JLabel();
    lblItemType.setText(res.getString("lblItemType_Text"));
    cmbItemType = new JComboBox();
    // The listener is added before the items. Adding the first item to the empty combo selects it
    // and loads type 1, and setSelectedIndex(1) then loads type 2.
    cmbItemType.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      	SelectionCriteria sc = new SelectionCriteria();
    		// Item type is the combo index + 1 in the order items are added: Linen 1, Garments 2,
    		// SalesDisposables 3, Emblems 4.
    		sc.addCondition("PST.ITEMTYPE", 1, Integer.valueOf(cmbItemType.getSelectedIndex()+1), 9);
        populate(sc);
      }
    });
    cmbItemType.addItem(res.getString("Linen"));
    cmbItemType.addItem(res.getString("Garments"));
    cmbItemType.addItem(res.getString("SalesDisposables"));
    cmbItemType.addItem(res.getString("Emblems"));
    cmbItemType.setSelectedIndex(1);
    ABSGridBagPanel panel = new ABSGridBagPanel();
    panel.addComponent( lblItemType, 1, 1);
    panel.addComponent( cmbItemType, 1, 2);
    headerPanel = new JPanel( new BorderLayout());
    headerPanel.add( panel, BorderLayout.WEST);
  }

  public class POSplitCriterionTypeDialog extends JDataEntryDialog {
  
    public POSplitCriterionTypeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
      super(accessLevel, myModel);
      // Uses the enclosing table's bundle, not one of its own.
      setTitleForm(POSplitCriterionTypeTable.this.res.getString("titleModify"));
    }
    
    protected JABSPresentationObject createPresentationObject() {
      return new JPOSplitCriterionType();
    }

  }

}
