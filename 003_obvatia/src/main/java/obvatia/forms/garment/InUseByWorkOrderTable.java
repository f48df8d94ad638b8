/*
 * Shows the records in use by one work order reference number, fetched from the garment manager
 * with an in-progress-only flag taken from a check box in the tool panel. The ID must be set
 * through setWorkOrderReferenceNumberID before populate, and toggling the check box repopulates
 * the table. No entry dialog is created, and deleteRecord does nothing.
 */
package obvatia.forms.garment;

import obvatia.models.garment.InUseByWorkOrderTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;

public class InUseByWorkOrderTable
  extends JABSTablePanel
{
  private ABSResourceBundle i18n = ABSResourceBundle.getBundle("WorkOrderReferenceNumber_Res");
  private long workOrderReferenceNumberID;
  private JABSCheckBox cbShowOnlyInProgress;
  
  public InUseByWorkOrderTable()
  {
    super(true, 96);
    setTitle(this.i18n.getString("titleInUseBy"));
  }
  
  @Override
  protected DataEntryFormIC createDataEntryDialog()
  {
    return null;
  }
  
  @Override
  protected IABSTableModel initTableModel()
  {
    return new InUseByWorkOrderTableModel();
  }
  
  @Override
  public Collection getCollection(SelectionCriteria conditions)
  {
    ArrayList records = null;
    try
    {
      // The conditions argument is not used; the query depends only on the stored ID and the check
      // box. On failure the error is handled and null is returned.
      records = ProxyAppServer.getInstance().getGarmentMgr().getAllInUseByWorkOrders(this.workOrderReferenceNumberID, this.cbShowOnlyInProgress.isSelected());
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
    return records;
  }
  
  @Override
  protected void createAddToolPanel()
  {
    this.addToolPanel = new JPanel();
    // May run from the super constructor, before field initializers
    if (this.i18n == null) {
      this.i18n = ABSResourceBundle.getBundle("WorkOrderReferenceNumber_Res");
    }
    // The check box has to exist before getCollection runs, since the query reads its state.
    this.cbShowOnlyInProgress = new JABSCheckBox(this.i18n.getString("cbShowOnlyInProgress"));
    this.cbShowOnlyInProgress.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent event)
      {
        InUseByWorkOrderTable.this.populate();
      }
    });
    this.addToolPanel.add(this.cbShowOnlyInProgress);
  }
  
  @Override
  public void deleteRecord(long id) {}
  
  public void setWorkOrderReferenceNumberID(long workOrderReferenceNumberID)
  {
    // Does not reload; call populate afterwards to show the new number's records.
    this.workOrderReferenceNumberID = workOrderReferenceNumberID;
  }
  
  public long getWorkOrderReferenceNumberID()
  {
    return this.workOrderReferenceNumberID;
  }
}
