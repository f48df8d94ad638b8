/*
 * Lists the residual value schemes attached to a ProductListPerCustomer, with one row per reason
 * code, loaded from the server by the parent's ID. populate() records that ID in plpcID, and
 * getCollection later uses it, returning null when there is no valid parent. New and changed rows
 * are edited in the nested ResidualValueSchemePerReasonCodeDialog on the same table model. A
 * delete goes to the server by the ID of the object in the selected row.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemePerPLPCReasonCode;
import obvatia.models.customer.ResValueSchemePerPLPCReasonCodeTableModel;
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

public class ResValSchemePerPLPCReasonCodeTable extends JABSTablePanel {
  
  /**
   * Holds the parent's ID as set by populate(), or -1 when there is no parent. getCollection loads
   * rows only while this value is above zero.
   */
  long plpcID;
  ABSResourceBundle res = 
   ABSResourceBundle.getBundle("ProductListPerCustomer_Res");    
  JABSPresentationObject parentDataEntryForm = null;  
  Frame parentFrame;
 
  public ResValSchemePerPLPCReasonCodeTable(Frame frame, JABSPresentationObject parentDataEntryForm) {
    super(false, 111);
    parentFrame = frame;
    this.parentDataEntryForm = parentDataEntryForm;  
    
    setTitle(res.getString("titleResValSchemePerPLPCReasonCode"));
    // With no parent form, the panel keeps its own default access level.
    if (parentDataEntryForm != null)
      setAccessLevel(parentDataEntryForm.getAccessLevel());
    setDelFromDatabase(true);
    setParentPresentationObject(parentDataEntryForm); 
  }
  
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new ResidualValueSchemePerReasonCodeDialog(getAccessLevel(), tableModel);
  }
  
  public void deleteRecord(long id) throws Exception {
    // The object is read from the selected row, mapped from view index to model index, and the
    // deletion is keyed by that object's own ID.
    ResValSchemePerPLPCReasonCode rvs = 
      (ResValSchemePerPLPCReasonCode)
      getTableModel().getObjectAt(getTable().convertViewRowToModelRow(getTable().getSelectedRow()));    
    ProxyAppServer.getInstance().getContractMgr().deleteResValSchemePerPLPCReasonCode(rvs.getID());    
  }
  
  protected IABSTableModel initTableModel() {
    return new ResValueSchemePerPLPCReasonCodeTableModel();
  }

  protected TableColumnModel initTableColumnModel() {    
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 100));
    tcm.addColumn(new TableColumn(1, 160));
    tcm.addColumn(new TableColumn(2, 130));
    tcm.addColumn(new TableColumn(3, 160));        
    return tcm;    
  }
  
  public void populate() {
    // The parent is read and then set back. For a null parent, plpcID becomes -1, so getCollection
    // returns null.
    ProductListPerCustomer plpc = (ProductListPerCustomer)getParentObject();
    plpcID = plpc != null ? plpc.getID() : -1L;
    setParentObject(plpc);
    populate(null);
  }  
  
  public Collection getCollection(SelectionCriteria sc) throws Exception {
    // An ID of 0 or -1 skips the server call.
    if(plpcID > 0) {
      return ProxyAppServer.getInstance().getContractMgr().loadAllResValSchemePerPLPCReasonCode(plpcID);
    }
    return null;
  }
  
  /**
   * Edit form for one row, whose content is a JResidualValueSchemePerReasonCode bound to the
   * table's model.
   */
  public class ResidualValueSchemePerReasonCodeDialog extends JDataEntryDialog {
  
    ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
    
    public ResidualValueSchemePerReasonCodeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
      super(accessLevel, myModel);
      setTitleForm(res.getString("titleResidualValueSchemePerReasonCode"));
    }

    protected JABSPresentationObject createPresentationObject() {
      return new JResidualValueSchemePerReasonCode();
    }
  }
}
