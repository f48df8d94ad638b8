/*
 * Shows DTOPackingNote rows as an 18-column read-only table, mapping each column index to one
 * getter on the row's note. getColumnName and getColumnClass use the same index order, and column
 * 8 is typed as ReduceFactorRBBtnGroup, so its number is drawn as a label and a zero value gets an
 * inactive background. System user IDs are resolved to names through the app-server proxy on every
 * cell read.
 */
package obvatia.models.delivery;

import obvatia.dto.delivery.DTOPackingNote;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.Component;
import java.sql.Date;
import java.sql.Timestamp;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table model supporting tables which has DTOPackingNote values and which
 * must have columns from the automatic packing note finalisation (linen 
 * smoothening) process
 * 
 */
public class LinenSmoothenerTableModel extends ABSPOTableModel {
  /**
   * Headers are fetched from this bundle on each getColumnName call rather than cached.
   */
  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LinenSmoothener_Res");
  
  public int getColumnCount() {
    return 18;
  }
  
  public Object getValueAt(int rowIndex, int columnIndex) {
    // Declared final and cast without a check; every row object must be a DTOPackingNote or the
    // cast throws ClassCastException.
    final DTOPackingNote pn = (DTOPackingNote) getObjectAt(rowIndex);
    switch (columnIndex) {
    case 0: return pn.getNoteNumber(); 
    case 1: return pn.getCustomerNumber();
    case 2: return pn.getCustomerName();
    case 3: return pn.getDepartmentNumber();
    case 4: return pn.getDepartmentDescription();
    case 5: return pn.getDistributionPointNumber();
    case 6: return pn.getDistributionPointDescription();
    case 7: return pn.getDeliveryDate();
    // The reduce factor, codes 0 to 4 of ReduceFactorRBBtnGroup.
    case 8: return pn.getReduceFactor();
    case 9: return pn.getRouteNumber();
    case 10: return pn.getFreeOfChargeReasonCode();
    case 11: return pn.getStopNumber();
    case 12: return pn.getDeliveryPointCode(); 
    case 13: return pn.getDeliveryPointDescription();
    case 14: return pn.getDeadline();
    // Each read of this cell asks ProxyAppServer for the user name.
    case 15: return ProxyAppServer.getInstance().getSysUserName(pn.getSystemUserID());
    case 16: return pn.getTimestamp();
    // A corrected note number of zero or less is shown as an empty cell; e.g. 0 gives null, 4711
    // gives 4711 as a Long.
    case 17: return pn.getCorrectedNoteNumber() > 0 ? Long.valueOf(pn.getCorrectedNoteNumber()) : null;
      default:
    }
    // Reached through the empty default, so any index outside 0 to 17 yields null.
    return null;
  }
  
  public Class getColumnClass(int col) {
    switch (col) {
    case 0:  return Long.class;
    case 1:  return Long.class;
    case 3:  return Long.class;
    case 5:  return Long.class;
    case 7:  return Date.class;
    case 8:  return ReduceFactorRBBtnGroup.class;
    case 9:  return Integer.class;
    case 11:  return Integer.class;
    case 14: return Date.class;
    case 16: return Timestamp.class;
    case 17: return Long.class;
    // Columns not listed, such as descriptions, name and column 10, are treated as String.
    default: return String.class;
    }

  }

  public String getColumnName(int column) {
    switch (column) {
    case 0: return res.getString("colNoteNumber");
    case 1: return res.getString("colCustomerNumber");
    case 2: return res.getString("colCustomerName");
    case 3: return res.getString("colDepartmentCode");
    case 4: return res.getString("colDepartmentDesc");
    case 5: return res.getString("colDistrPointCode");
    case 6: return res.getString("colDistrPointDesc");
    case 7: return res.getString("colDeliveryDate");
    case 8: return res.getString("colReduceFactor");
    case 9: return res.getString("colRouteNumber");
    case 10: return res.getString("colRouteDesc");
    case 11: return res.getString("colStopNumber");
    case 12: return res.getString("colDelPointCode");
    case 13: return res.getString("colDelPointDesc");
    case 14: return res.getString("colPackingDeadline");
    case 15: return res.getString("colSystemUser");
    case 16: return res.getString("colTimestamp");
    case 17: return res.getString("colBulkNoteNumber");
      default:
    }
    // Out-of-range column indexes get an empty header.
    return "";
  }
  
  /**
   * Radio-button model holding five reduce-factor options, values 0 to 4 in order, each paired
   * with a bundle label.
   */
  public static class ReduceFactorRBBtnGroup extends ABSRBBtnGroupModel {
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LinenSmoothener_Res");
  
    public ReduceFactorRBBtnGroup() {
      optionValues = new int[5];
      optionText   = new String[5];
      // The post-increment after each text assignment moves index on, so value and text at the
      // same position always belong together; after the last pair index is 5, equal to the array
      // length.
      int index = 0;
      optionValues[index]   = 0;
      optionText[index++] = res.getString("reduceFactorNotApplicable");
      optionValues[index]   = 1;
      optionText[index++] = res.getString("reduceFactorA");
      optionValues[index]   = 2;
      optionText[index++] = res.getString("reduceFactorB");
      optionValues[index]   = 3;
      optionText[index++] = res.getString("reduceFactorC");
      optionValues[index]   = 4;
      optionText[index++] = res.getString("reduceWithoutFactor");
    }

    /**
     * Swaps in a renderer that marks the not-applicable value, instead of the plain button-group
     * renderer.
     */
    public TableCellRenderer createTableCellRenderer() {
      return new MyColouredCellRenderer();
    }

    protected class MyColouredCellRenderer extends MyCellRenderer {
      protected MyColouredCellRenderer() {
        super();
      }
      
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // 0 = reduce factor not applicable, shown as inactive
        if (value != null && value instanceof Integer && 0 == ((Integer) value).intValue()) {
          // Set before handing over to the base renderer, so the component it returns carries this
          // background for value 0.
          setBackground(ABSSettings.COLOR_INACTIVE);
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      }
    }
  }

  /**
   * Overridden with an empty body, so calls to updateObject on this model change nothing.
   */
  public void updateObject(int row, Object obj) { }
}
