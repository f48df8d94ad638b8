/*
 * Shows, in a three-column time-station table, the customers that the delivery manager returns for
 * packing-note generation at inscan. The constructor sets cell renderers and then populates the
 * table. Callers read the chosen row through getCustomerInfo.
 */
package obvatia.forms.ts;

import obvatia.dto.customer.DTOCustomerInfo;
import obvatia.forms.ts.components.JABSTablePanelTS;
import obvatia.forms.ts.components.TSTableCelRenderer;
import obvatia.forms.ts.components.TSTableHeaderRenderer;
import obvatia.forms.ts.components.TSTableRightAlignCellRenderer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table listing the customers available for generating packing notes at inscan.
 */
public class SearchInscannedCustomersTable extends JABSTablePanelTS {

  public SearchInscannedCustomersTable() {
    super(true, 0);
    table.getTableHeader().setDefaultRenderer(new TSTableHeaderRenderer());
    table.setDefaultRenderer(Long.class, new TSTableCelRenderer());
    table.setDefaultRenderer(String.class, new TSTableCelRenderer());
    table.setDefaultRenderer(Date.class, new TSTableCelRenderer());
    getTable().clearSortColumns(true);
    populate();
  }

  @Override
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    // No data-entry dialog is created for this table.
    return null;
  }

  @Override
  protected IABSTableModel initTableModel() {
    return new SearchInscannedCustomersTableModel();
  }

  @Override
  public void deleteRecord(long id) throws Exception {
    //do nothing
  }

  @Override
  public Collection<?> getCollection(SelectionCriteria conditions) throws Exception {
    // The selection criteria are ignored; each call fetches the whole list from the server.
    return ProxyAppServer.getInstance().getDeliveryMgr().getCustomerListForGeneratePNAtInscan();
  }

  @Override
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();

    // Each column is bound to model index 0, 1 or 2, with pixel widths of 150, 370 and 215 (735 in
    // total).
    tcm.addColumn(new TableColumn(0, 150));
    tcm.addColumn(new TableColumn(1, 370));
    tcm.addColumn(new TableColumn(2, 215));

    return tcm;
  }

  @Override
  protected void configureTable() {
    super.configureTable();
    // The column at model index 2 gets a right-aligned renderer in place of the constructor's
    // default renderer.
    table.setCellRenderer(2, new TSTableRightAlignCellRenderer());
  }

  public DTOCustomerInfo getCustomerInfo() {
    int row = getTable().getSelectedRow();
    // getSelectedRow gives -1 when nothing is selected, and the row-count check covers an emptied
    // model.
    if (row >= 0 && getTableModel().getRowCount() > 0) {
      // The view row is mapped to the model row so that a sorted table returns the customer the
      // user actually picked.
      int selectedRow = getTable().convertViewRowToModelRow(row);
      return (DTOCustomerInfo) getTableModel().getObjectAt(selectedRow);
    }
    return null;
  }
}
