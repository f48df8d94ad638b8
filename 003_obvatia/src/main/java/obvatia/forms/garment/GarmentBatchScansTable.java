/*
 * Shows the scans of one garment batch in a read-only table with fixed column widths.
 * populate(long) stores the batch ID and calls the base populate, and getCollection fetches the
 * scans from the application server's garment manager when the ID is positive. No data-entry
 * dialog is provided, and deleteRecord does nothing.
 */
package obvatia.forms.garment;

import obvatia.models.garment.GarmentBatchScansTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GarmentBatchScansTable extends JABSTablePanel {
  ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentBatch_Res") ;
  /**
   * Stays 0 until populate(long) is called, and getCollection returns null for any ID of zero or
   * less.
   */
  long garmentBatchID;

  public GarmentBatchScansTable() {
    super(false,96);
    setTitle(res.getString("titleScans"));
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return null;
  }
  public void deleteRecord(long id) throws Exception{}

  protected IABSTableModel initTableModel(){
  return new GarmentBatchScansTableModel();
  }

  protected TableColumnModel initTableColumnModel()
  {
      TableColumnModel tcm = new DefaultTableColumnModel();

      // Maps model columns 0 to 8 in order, each with an initial width in pixels.
      tcm.addColumn(new TableColumn(0,70));
      tcm.addColumn(new TableColumn(1,50));
      tcm.addColumn(new TableColumn(2,80));
      tcm.addColumn(new TableColumn(3,90));
      tcm.addColumn(new TableColumn(4,80));
      tcm.addColumn(new TableColumn(5,110));
      tcm.addColumn(new TableColumn(6,80));
      tcm.addColumn(new TableColumn(7,80));
      tcm.addColumn(new TableColumn(8,80));

      return tcm;
  }

  public Collection getCollection(SelectionCriteria sc) throws Exception {
    if(garmentBatchID > 0) {
      return ProxyAppServer.getInstance().getGarmentMgr().getScansInGarmentBatch(garmentBatchID);
    }
    else{
      return null;
    }
  }

  public void populate(long garmentBatchID) {
    // The ID must be stored before super.populate runs so getCollection uses the new batch.
    this.garmentBatchID = garmentBatchID;
    super.populate();
  }
  
}
