/*
 * Shows the special charges of the client delivery note that is the parent object, loads them from
 * the application server through the PWB manager and deletes them there one row at a time. The
 * constructor registers the selection listener and calls populate, which reads rows through
 * getCollection. Each selection change then runs refreshButtons, which decides whether Delete is
 * enabled. configureTable installs amount renderers and a quantity editor whose validator refuses
 * invoiced lines and otherwise recomputes the amount. The fraction-digit setters rely on
 * configureTable having created the renderers.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.models.pwb.ClientDeliveryNoteSpecChargeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSValidator;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ClientDeliveryNoteSpecChargeTable extends JABSTablePanel
  implements ListSelectionListener {
	
	ABSResourceBundle res =ABSResourceBundle.getBundle( "MaintainClientDeliveryNotes_Res");
  AmountCellRenderer priceRenderer;
  AmountCellRenderer amountRenderer;

  public ClientDeliveryNoteSpecChargeTable(JABSPresentationObject parentDataEntryForm) {
   
    super(false,100,false,true); 

    setTitle(res.getString("titleClientDeliveryNoteSpecCharges"));

    setDelFromDatabase(true);
    
    setParentPresentationObject(parentDataEntryForm);
    table.getSelectionModel().addListSelectionListener(this);
    setAccessLevel(parentDataEntryForm.getAccessLevel());
  
    // Loads the rows through getCollection, so it has to run after the parent form is set above.
    populate();
  }


  public Collection getCollection(SelectionCriteria conditions) throws Exception{
  	ClientDeliveryNote cdn = (ClientDeliveryNote) this.getParentObjectSimple();
  	// A missing parent or an unsaved note (ID 0 or less) gives null, and no server call is made.
  	if (cdn != null && cdn.getID() > 0)
      return ProxyAppServer.getInstance().getPWBMgr().getAllClientDeliveryNoteSpecCharges(cdn.getID());
    else
      return null;
  }

  public void deleteRecord(long id) throws Exception{
  	ProxyAppServer.getInstance().getPWBMgr().deleteClientDeliveryNoteSpecCharge(id);
  }
  
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
	return null;
  }

  protected IABSTableModel initTableModel() {
    return new ClientDeliveryNoteSpecChargeTableModel();
  }

  /**
   * The indexes are table model columns with their preferred widths: 2 is the edited quantity, 3
   * the price and 4 the amount, as the validator below uses them.
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();

    tcm.addColumn(new TableColumn(0,114));
    tcm.addColumn(new TableColumn(1,149));
    tcm.addColumn(new TableColumn(2,75));
    tcm.addColumn(new TableColumn(3,75));
    tcm.addColumn(new TableColumn(4,97));
    tcm.addColumn(new TableColumn(5,91));
    
    return tcm;
  }

  //--------------------------------------------------------------------------
  public void valueChanged(ListSelectionEvent e) {
    refreshButtons();
  }

  
  public void refreshButtons() {
      // Only access level 0 allows deleting.
      boolean fullAccess = (getAccessLevel() == 0);
      int rows = tableModel.getRowCount();
      int selected = table.getSelectedRow();
      // With no selection, or a view row that maps to no model row, the button state is left as it
      // was.
      if (selected < 0)
        return;
      int sel = table.convertViewRowToModelRow(selected);
      if(sel < 0)
        return;
      ClientDeliveryNoteSpecCharge cdnsc = (ClientDeliveryNoteSpecCharge)tableModel.getObjectAt(sel);
      
      boolean gridFilled = tableModel.getRowCount() != 0;
      
      // lines already invoiced cannot be deleted
      btnDelete.setEnabled(fullAccess && gridFilled && cdnsc.getInvoiceLine() == null); 
    }
  
  protected void configureTable() {
    priceRenderer = new AmountCellRenderer();
    table.setCellRenderer(3, priceRenderer);

    amountRenderer = new AmountCellRenderer();
    table.setCellRenderer(4, amountRenderer);

    NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(4,true);
    nce.setValidator(new ABSValidator(){
    	public boolean validateObject(Object obj) {
    		int val = 0;
    		// A null entry counts as quantity 0, which makes the amount 0.
    		if(obj != null) val = (Integer)obj;
    		int row = table.convertViewRowToModelRow(table.getEditingRow());
    		ClientDeliveryNoteSpecCharge line = (ClientDeliveryNoteSpecCharge)tableModel.getObjectAt(row);
    		if(line.getInvoiceLine() != null){
    			JOptionPane.showMessageDialog(getRootPane(), res.getString("msgYouCanNotChangeQuantity"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    			return false;
    		}
    		// Flags the line for update so the changed quantity and amount get saved.
    		line.setDbFlag('U');
    		// amount = price * new quantity
    		double n = Double.parseDouble(tableModel.getValueAt(row, 3).toString());
    		n = n * val;
    		tableModel.setValueAt(Double.valueOf(Double.toString(n)), row, 4);
    		return true;
    	}
    });
    table.setCellEditor(2,nce);
  }
  
  public ArrayList getHeaderForPrint(){
    ArrayList header = new ArrayList();
    ClientDeliveryNote cdn = (ClientDeliveryNote)this.getParentObjectSimple();
    
    // Assumes a parent note is set; with a null parent this line throws.
    header.add(new ABSPrintGridHeaderRow(res.getString("lblClientDeliveryNoteNumber"), ""+cdn.getNoteNumber()));
    
    return header;
  }
  
  /**
   * Both setters work only after configureTable, because the renderers are null before it runs.
   */
  public void setPriceFractionDigits(int noOfDigits){
	  this.priceRenderer.setFractionDigits(noOfDigits);
  }
  
  public void setAmountFractionDigits(int noOfDigits){
	  this.amountRenderer.setFractionDigits(noOfDigits);
  }
}
