/*
 * Shows sales areas in a three-column table panel and loads its rows as soon as it is built.
 * getCollection fetches rows for a selection and deleteRecord removes one by ID, both through the
 * customer manager. The edit dialog is built on the panel's own table model.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.SalesArea;
import obvatia.models.customer.SalesAreaTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Sales Area table form.
 */

public class SalesAreaTable extends JABSTablePanel {
  /**
   * Field initialisers run after the super constructor returns, so this bundle can be used in this
   * class's constructor body but not in code that the base constructor runs.
   */
  private ABSResourceBundle res = ABSResourceBundle.getBundle("SalesArea_Res");

  public SalesAreaTable(Frame parent) {
    super(true, 111);

    setTitle(res.getString("titleSales_areas"));
    // Fills the table during construction, so the panel already holds data when it is first shown.
    populate();    
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new SalesAreaDialog(getAccessLevel(), tableModel);
  }
  
  public void deleteRecord(long id) throws Exception {    
    ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, SalesArea.class);
  }

  protected IABSTableModel initTableModel() {
    return new SalesAreaTableModel();
  }

  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();

    // Model columns 0, 1 and 2 get preferred widths of 75, 100 and 200.
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 100));
    tcm.addColumn(new TableColumn(2, 200));
    
    return tcm;
  }

  public Collection getCollection(SelectionCriteria sc) throws Exception {
    return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, SalesArea.class);
  }
}
