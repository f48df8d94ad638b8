/*
 * Read-only table of detail rows for one delivery load, filled once in the constructor through
 * populate. getCollection takes the deliveryLoadID from the selection criteria, using -1 when none
 * is given, and asks the scan manager for the details. Three renderers colour columns 8, 9 and 10
 * from the load status and the row's quantities.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.DeliveryLoadDetail;
import obvatia.models.scan.DeliveryLotDetailsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSStyleProperties;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DeliveryLotDetailsTable extends JABSTablePanel {

  public DeliveryLotDetailsTable(JABSPresentationObject parentDataEntryForm) {
    super(true, 96);

    // Access level and parent are set before populate, which fetches the rows right away.
    setAccessLevel(parentDataEntryForm.getAccessLevel());
	setParentPresentationObject(parentDataEntryForm);
	populate();
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    // No data entry dialog is created for this table.
    return null;
  }

  protected IABSTableModel initTableModel() {
    return  new DeliveryLotDetailsTableModel();
  }

  protected TableColumnModel initTableColumnModel() {

    TableColumnModel tcm = new DefaultTableColumnModel();
    // Eleven columns, model indexes 0 to 10, with widths in pixels.
    int index = 0;
    tcm.addColumn(new TableColumn(index++, 250));
    tcm.addColumn(new TableColumn(index++, 100));
    tcm.addColumn(new TableColumn(index++, 200));
    tcm.addColumn(new TableColumn(index++, 100));
    tcm.addColumn(new TableColumn(index++, 100));
    tcm.addColumn(new TableColumn(index++, 100));
    tcm.addColumn(new TableColumn(index++, 100));
    tcm.addColumn(new TableColumn(index++, 100));
    tcm.addColumn(new TableColumn(index++, 100));
    tcm.addColumn(new TableColumn(index++, 100));
    tcm.addColumn(new TableColumn(index++, 100));
    return tcm;
  }

  protected void configureTable(){
    //coloana Personalized avail
    table.setCellRenderer(8,new MyColorCellRendererAvailable());
    table.setCellRenderer(9,new MyColorCellRendererScanPersonalized());
    table.setCellRenderer(10,new MyColorCellRendererScanPool());
  }

  public Collection<DeliveryLoadDetail> getCollection(SelectionCriteria conditions) throws Exception {
    // Stays -1 when the criteria hold no deliveryLoadID condition.
    long deliveryLoadID = -1;

    if (conditions.getConditionForField("deliveryLoadID") != null)
      deliveryLoadID = ((Long)conditions.getConditionForField("deliveryLoadID").value);
      return ProxyAppServer.getInstance().getScanMgr().getDeliveryLoadDetails(deliveryLoadID);
  }

  public void deleteRecord(long id) throws Exception {
  }

  //renderer pt coloana available qty
  protected class MyColorCellRendererAvailable extends DefaultTableCellRenderer
  {
     public Component getTableCellRendererComponent(
           JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
     {
       setHorizontalAlignment(JLabel.RIGHT);
       // One renderer instance paints every cell, so the background is reset or a colour would
       // carry over to the next cell.
       setBackground(null);

       if ( value == null ) {
         // An empty value is drawn as blank text with no colour.
         Component comp =  super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
         return comp;
       }

    DeliveryLoadDetail dld = (DeliveryLoadDetail) getTableModel().getObjectAt(row);

    // green when the personalized available quantity covers the quantity to deliver, red otherwise
    if (dld.getDeliveryLoad().getStatus() == 2) {
      // With status 2 and 5 to deliver, 5 available gives green and 4 gives red; other statuses
      // leave no colour.
      if (dld.getPersonalizedAvailableQty() >= dld.getToDeliveryQty())
      setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
      else
        setBackground(ABSStyleProperties.NEW_RED_COLOR);
    }

      Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

       // Opaque so the chosen background is actually painted.
       setOpaque(true);

       return comp;
     }
  }

  //renderer pt coloana scanned pe personalized
  protected class MyColorCellRendererScanPersonalized extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(
      JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
      setHorizontalAlignment(JLabel.RIGHT);
      setBackground(null);

      if (value == null) {
        Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
        return comp;
      }

      DeliveryLoadDetail dld = (DeliveryLoadDetail) getTableModel().getObjectAt(row);

      // With status 3 or 4 and 10 to deliver: personalized 10 gives green; personalized 6 and pool
      // 6 give red; personalized 6 and pool 8 give no colour.
      if (dld.getDeliveryLoad().getStatus() == 3 || dld.getDeliveryLoad().getStatus() == 4) {
        if (dld.getScannedPersonalized() >= dld.getToDeliveryQty())
        setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
        else 
          if (dld.getScannedPersonalized() == dld.getScannedPool() 
              && dld.getScannedPool() < dld.getToDeliveryQty())
          setBackground(ABSStyleProperties.NEW_RED_COLOR);
      }

      Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

      // Opaque so the background chosen above is painted.
      setOpaque(true);

      return comp;
    }
  }  //end class MyColorCellRendererScanPersonalized

  //renderer pt coloana scanned pe pool
  protected class MyColorCellRendererScanPool extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(
      JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
      setHorizontalAlignment(JLabel.RIGHT);
      setBackground(null);

      if (value == null) {
        Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
        return comp;
      }

      DeliveryLoadDetail dld = (DeliveryLoadDetail) getTableModel().getObjectAt(row);

      // yellow when pool items were scanned
      if ((dld.getDeliveryLoad().getStatus() == 3 || dld.getDeliveryLoad().getStatus() == 4)
              && dld.getScannedPool() > 0)
      setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);

      Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

      // Opaque so the yellow background is painted.
      setOpaque(true);

      return comp;
    }
  }  //end class MyColorCellRendererScanPool
}
