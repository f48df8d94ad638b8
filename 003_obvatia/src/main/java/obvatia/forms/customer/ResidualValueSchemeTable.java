/*
 * Top-level table of residual value schemes, queried from the server's contract manager with the
 * grid's selection criteria. The constructor sets the title, enables deletes on the database and
 * populates at once, so the server is queried as soon as the panel is built. Rows are deleted
 * through the generic delete by ID. Each row opens in a private dialog whose form is a
 * JResidualValueScheme bound to the same table model.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.ResidualValueScheme;
import obvatia.models.customer.ResidualValueSchemeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ResidualValueSchemeTable extends JABSTablePanel {

  ABSResourceBundle res =
   ABSResourceBundle.getBundle("ResidualValueScheme_Res");
   
  public ResidualValueSchemeTable(Frame f) {
    super(true, 111);
    
    setTitle(res.getString("titleResidual_Value"));
    setDelFromDatabase(true);
    populate();
  }

  public Collection getCollection(SelectionCriteria sc) throws Exception {
    // The criteria from the grid are passed to the server unchanged.
    return ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, ResidualValueScheme.class);
  }
  
  public void deleteRecord(long id) throws Exception {
    ProxyAppServer.getInstance().getContractMgr().genericDelete(id, ResidualValueScheme.class);
  }
  
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new ResidualValueSchemeDialog(getAccessLevel(), tableModel);
  }
  
  protected IABSTableModel initTableModel() {
    return new ResidualValueSchemeTableModel();
  }
  
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    // Widths are preferred pixel sizes for model columns 0 to 3, and column 1 is given most of the
    // space.
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 350));
    tcm.addColumn(new TableColumn(2, 60));
    tcm.addColumn(new TableColumn(3, 60));    
    return tcm;
  }
  
  /**
   * Dialog for adding or editing one scheme row, opened from createDataEntryDialog.
   */
  private class ResidualValueSchemeDialog extends JDataEntryDialog {

  ABSResourceBundle res =
   ABSResourceBundle.getBundle("ResidualValueScheme_Res");
  
  public ResidualValueSchemeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
    super(accessLevel, myModel, true);
    setTitleForm(res.getString("titleResidual_Value_Scheme"));
  }
  
  protected JABSPresentationObject createPresentationObject() {
    return new JResidualValueScheme();
  }
}
}
