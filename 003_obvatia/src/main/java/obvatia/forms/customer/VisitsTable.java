/*
 * Lists the visits (stops) of a customer's standard delivery, loaded through the billing manager
 * with the standard delivery and customer set by setDistributionPointAndStandardDelivery. The
 * modify button is relabelled as a details button and opens a VisitsDialog. That dialog is created
 * once and kept in step with the same standard delivery and customer. Column 19 is colored
 * according to which route-assistant modules the current plant has. The print header is built from
 * the customer, department and distribution point. actionDestroy drops the dialog and most
 * references.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.forms.billing.StopsTable;
import obvatia.models.customer.VisitsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class VisitsTable extends JABSTablePanel
{
  ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");
  protected VisitsDialog visitsDlg;
  protected DistributionPoint dip;
  protected Customer cust;
  protected StandardDelivery sd;
  private ABSResourceBundle resButtons;


  public VisitsTable()
  {
    super(true, 114);
    this.setTitle(res.getString("Visits"));
    // Button labels come from a separate bundle from the table's own resources.
    if (resButtons == null)
    {
      resButtons = ABSResourceBundle.getBundle("Buttons_Res");
    }
    // the modify button is shown as a details button
    btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
    btnModify.setText(resButtons.getString("btnDetails_Text"));
    btnModify.setABSText();
    btnModify.setToolTipText(resButtons.getString("btnDetails_ToolTipText") + " (F2)");
  }

  @Override
  protected IABSTableModel initTableModel()
  {
    return new VisitsTableModel();
  }

  protected TableColumnModel initTableColumnModel()
  {
    TableColumnModel tcm = new DefaultTableColumnModel();

    // Model indexes 8 and 9 are left out of the column model, so those values are not displayed.
    tcm.addColumn(new TableColumn(0, 80));
    tcm.addColumn(new TableColumn(1, 100));
    tcm.addColumn(new TableColumn(2, 100));
    tcm.addColumn(new TableColumn(3, 90));
    tcm.addColumn(new TableColumn(4, 100));
    tcm.addColumn(new TableColumn(5, 100));
    tcm.addColumn(new TableColumn(6, 100));
    tcm.addColumn(new TableColumn(7, 100));
    tcm.addColumn(new TableColumn(10, 100));
    tcm.addColumn(new TableColumn(11, 75));

    return tcm;
  }

  @Override
  public Collection getCollection(SelectionCriteria conditions) throws Exception
  {
    // No query is made until both the standard delivery and the customer are set; until then the
    // grid gets a null collection.
    if ((sd == null) || cust == null)
    {
      return null;
    }
    return ProxyAppServer.getInstance().getBillingMgr().getStopsForVisits(conditions, sd, cust, -1L);
  }

  @Override
  public void deleteRecord(long id)
  {

  }

  @Override
  protected void configureTable()
  {
    // Both flags start false, so if a module lookup throws, the renderer is built as if that
    // module and any not yet checked were absent.
    boolean hasRouteAssistant = false;
    boolean hasRouteAssistantEU = false;
    try
    {
      // Either the ROUTEASSISTANT or the ROUTEASSISTANTANDROID module counts as route assistant.
      hasRouteAssistant = ProxyAppServer.getInstance().hasModule((ABSSettings.getCurrentBusinessUnit().getPlant().getCode()), "ROUTEASSISTANT")
          || ProxyAppServer.getInstance().hasModule((ABSSettings.getCurrentBusinessUnit().getPlant().getCode()), "ROUTEASSISTANTANDROID");
      hasRouteAssistantEU = ProxyAppServer.getInstance().hasModule((ABSSettings.getCurrentBusinessUnit().getPlant().getCode()), "ROUTEASSISTANTEU");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    table.setCellRenderer(19, new StopsTable.ColorCellRenderer(hasRouteAssistantEU, hasRouteAssistant, false, tableModel));
  }

  public void setDistributionPointAndStandardDelivery(StandardDelivery sd, Customer cust)
  {
    // Stored before reloading, because getCollection reads these fields.
    this.sd = sd;
    this.cust = cust;
    if (visitsDlg != null)
    {
      visitsDlg.setDistributionPointAndStandardDelivery(sd, cust);
    }
    // sd must not be null here. The grid reloads only when the delivery has a distribution point.
    if (sd.getDistributionPoint() != null)
    {
      populateLastSelectionCriteria();
    }
  }

  @Override
  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
    // The dialog is reused across openings, so the current delivery and customer are pushed into
    // it on every call.
    if (visitsDlg == null)
    {
      visitsDlg = new VisitsDialog(getAccessLevel(), tableModel);
    }
    visitsDlg.setDistributionPointAndStandardDelivery(sd, cust);

    return visitsDlg;
  }

  @Override
  public ArrayList getHeaderForPrint()
  {
    ArrayList header = new ArrayList();
    // Needs cust, sd, its distribution point and that point's department all non-null, otherwise a
    // NullPointerException is thrown.
    header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), Long.valueOf(cust.getNumber()), cust.getName()));
    header.add(new ABSPrintGridHeaderRow(res.getString("Department1"),  Long.valueOf(sd.getDistributionPoint().getDepartment().getNumber()),  sd.getDistributionPoint().getDepartment().getDescription()));
    header.add(new ABSPrintGridHeaderRow(res.getString("Consumption_Point3"),  Long.valueOf(sd.getDistributionPoint().getDistributionPointNumber()),  sd.getDistributionPoint().getDescription()));
    return header;
  }

  @Override
  public boolean actionDestroy(boolean poolJPO)
  {
    // References are cleared only when the superclass destroy succeeds; cust is kept.
    if (super.actionDestroy(poolJPO))
    {
      visitsDlg = null;
      dip = null;
      sd = null;
      return true;
    }
    return false;

  }

  /**
   * Detail form for a single visit, showing a JVisitDetails bound to the table's model.
   */
  class VisitsDialog extends JDataEntryDialog
  {
    ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");

    public VisitsDialog(int accessLevel, IABSTableModel myModel) throws Exception
    {
      super(accessLevel, myModel, true);
      this.setTitleForm(res.getString("Visit_Details"));
      setFocusTraversalPolicy(null);
    }

    @Override
    protected JABSPresentationObject createPresentationObject()
    {
      return new JVisitDetails();
    }

    public void setDistributionPointAndStandardDelivery(StandardDelivery sd, Customer cust)
    {
      ((JVisitDetails) absPresentationObject).setDistributionPointAndStandardDelivery(sd, cust);
    }
  }
}
