/*
 * Shows one internet order for a distribution point in a Swing form and saves the edited order
 * lines back through the application server. The form shows the customer, department, distribution
 * point, order date, the point's last packing note and a pack-on-count-day flag, plus an editable
 * table of order lines. load fetches the detailed order and gives unquantified lines a placeholder
 * quantity. mapObjectToScreen fills the fields and table, and mapScreenToObject copies the table
 * back, stamps a confirmation time and may raise the status. store clears the placeholder before
 * sending the update, and the customer supplied by the caller is kept for later mapping.
 */
package obvatia.forms.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.sql.Timestamp;
import java.util.Iterator;

import javax.swing.JLabel;

public class JInternetOrder extends JABSPresentationObject 
{  
  private ABSResourceBundle res;
  private JLabel            lblCustomer;
  private JABSRedisplayField    txtCustomer;
  private JLabel            lblDepartment;
  private JABSRedisplayField    txtDepartment;
  private JLabel            lblDistributionPoint;
  private JABSRedisplayField    txtDistributionPoint;
  private JLabel            lblDate;
  private JABSRedisplayDate     txtDate1;
  private JABSRedisplayDate     txtDate2;
  private JLabel            lblLastNote;
  private JABSRedisplayField    txtLastNoteNumber;
  private JABSRedisplayDate     txtLastNoteDate;
  private JABSRedisplayField    txtLastNoteStatus;
  private JABSCheckBox      cbPackOnCountDay;
  
  /**
   * Child form for the order lines; it receives the order's line list, an access level and the
   * order itself during mapping.
   */
  private InternetOrderLineTable orderLinesTable;
  /**
   * Customer from the last setCustomerAndStockCountSchedule call; mapObjectToScreen attaches it to
   * the order's department, so it is null until that call.
   */
  private Customer cust;

  public JInternetOrder()
  {
    // Starts with an empty InternetOrder so the form has a current object before any order is
    // loaded.
    setCurrentObject(new InternetOrder());
  }

  /**
   * Uses txtCustomer and cbPackOnCountDay, so it must run after initialize has created them.
   */
  public void setCustomerAndStockCountSchedule(Customer cust, StockCountSchedule stockCountSchedule)
  {
    if (cust == null)
      txtCustomer.setText("","");
    else
      txtCustomer.setText(String.valueOf(cust.getNumber()), cust.getName());
    
    // A null schedule leaves the box unticked rather than failing.
    cbPackOnCountDay.setSelected(stockCountSchedule != null && stockCountSchedule.isPackOnCountDay());
    
    this.cust = cust;
  }
  
  protected void mapObjectToScreen(PersistentObject po)
  {
    InternetOrder internetOrder = (InternetOrder)po;

    // The flag only reflects the schedule passed in, so it is never editable once an order is
    // shown.
    cbPackOnCountDay.setEnabled(false);
    
    // Without a distribution point the department, point and last-note fields are cleared, the
    // dates and the table get this order's date and lines, and the method stops here.
    if (internetOrder.getDistributionPoint() == null)
    {
      txtDepartment.setText("","");
      txtDistributionPoint.setText("","");
      txtDate1.setDate(internetOrder.getDate());
      txtDate2.setDate(internetOrder.getDate());
      orderLinesTable.getTableModel().setDataArray(internetOrder.getInternetOrderLines());
      txtLastNoteNumber.setText("");
      txtLastNoteDate.setDate(null);
      txtLastNoteStatus.setText("");
      return;
    }
    
    txtDepartment.setText(String.valueOf(internetOrder.getDistributionPoint().getDepartment().getNumber()), 
        internetOrder.getDistributionPoint().getDepartment().getDescription());
    txtDistributionPoint.setText(String.valueOf(internetOrder.getDistributionPoint().getDistributionPointNumber()), 
        internetOrder.getDistributionPoint().getDescription());
    
    txtDate1.setDate(internetOrder.getDate());
    txtDate2.setDate(internetOrder.getDate());
    orderLinesTable.getTableModel().setDataArray(internetOrder.getInternetOrderLines());

    // Status 3 fixes the table at access level 1 whatever this form's own level is; any other
    // status passes the form's level down.
    if (internetOrder.getStatus() == 3)
      orderLinesTable.setAccessLevel(1);
    else
      orderLinesTable.setAccessLevel(getAccessLevel());
    
    // Links the remembered customer into the department object, so the table's order has it; if
    // setCustomerAndStockCountSchedule was not called first, this sets null.
    internetOrder.getDistributionPoint().getDepartment().setCustomer(cust);
    orderLinesTable.setInternetOrder(internetOrder);

    PackingNote packingNote = null;
    // A failed lookup is reported through ExceptionHandler and leaves packingNote null, so the
    // last-note fields are cleared instead of the mapping aborting.
    try
    {
      packingNote = ProxyAppServer.getInstance().getDeliveryMgr().getLastPackingNote(internetOrder.getDistributionPoint().getID());
    }
    catch(Exception ex)
    {
      ExceptionHandler.handle(ex);
    }
    if (packingNote == null)
    {
      txtLastNoteNumber.setText("");
      txtLastNoteDate.setDate(null);
      txtLastNoteStatus.setText("");
    }
    else
    {
      txtLastNoteNumber.setText(String.valueOf(packingNote.getNoteNumber()));
      txtLastNoteDate.setDate(packingNote.getDeliveryDate());
      
      DescriptionObject dObj = packingNote.getStatus().getDescription(ABSSettings.getCurrentLanguage());
      // With no description for the current language the status field is set to null.
      txtLastNoteStatus.setText((dObj == null ? (String)null : dObj.getDescription()));
    }
  
  }

  protected void mapScreenToObject(PersistentObject po)
  {
    // Runs over the rows held by the table, so edits made there reach the order.
    InternetOrder internetorder = (InternetOrder) po;

    // Every mapping back stamps the current time as the confirmation time, even if no line
    // changed.
    internetorder.setConfirmationTimestamp(new Timestamp(System.currentTimeMillis()));
    
    internetorder.setInternetOrderLines(orderLinesTable.getTableModel().getDataArray());

    if(internetorder.getInternetOrderLines() != null)
    {
      Iterator it = internetorder.getInternetOrderLines().iterator();
      while (it.hasNext())
      {
        InternetOrderLine ioLine = (InternetOrderLine) it.next();
        // One line with a status other than -1 is enough to set the order status to 2; for example
        // statuses -1, 0 give 2. If every line is -1, or there are none, the status is left as
        // loaded.
        if (ioLine.getStatus() != -1)
        {
          internetorder.setStatus(2);
        }
      }
    }
    
  }
  
  public PersistentObject load(long  oID) throws Exception
  {
    // Unlike the packing note lookup, a failure here is thrown to the caller; a null line list
    // simply skips the loop.
    InternetOrder ie = (InternetOrder) ProxyAppServer.getInstance().getStockCountingMgr().getDetailInternetOrder(oID);
    
    Iterator it = null;
    InternetOrderLine iel = null;
    
    if(ie.getInternetOrderLines() != null)
    {
      it = ie.getInternetOrderLines().iterator();
    }
    
    // Lines with status -1 and no quantity get the placeholder -999; store() turns it back into 0
    if(it != null)
      while(it.hasNext())
      {
        iel = (InternetOrderLine) it.next();
        // For example quantity 0 with status -1 becomes -999, while quantity 0 with status 2 stays
        // 0.
        if(iel.getQuantity()==0 && iel.getStatus()==-1)
        {
          iel.setQuantity(-999);
          
        }
      }
    return ie;
  }
  
  public void store() throws Exception
  {
    // Works on the current object, so mapScreenToObject must already have copied the table rows
    // into it.
    InternetOrder ie = (InternetOrder)getCurrentObject();
    
    Iterator it = null;
    InternetOrderLine iel = null;
    
    if(ie.getInternetOrderLines() != null)
    {
      it = ie.getInternetOrderLines().iterator();
    }
    
    if(it != null)
      while(it.hasNext())
      {
        iel = (InternetOrderLine) it.next();
        // Any line at -999 is reset to 0, whatever its status, so the server never receives the
        // placeholder.
        if(iel.getQuantity()==-999)
        {
          iel.setQuantity(0);
        }
      }
    
    ProxyAppServer.getInstance().getStockCountingMgr().updateInternetOrder((InternetOrder)ie);
  }
  
  public void create() 
  {
  }

  public void remove()
  {
  }

  protected void initialize()
  {
    // All label texts come from this bundle; a missing key is handled by
    // ABSResourceBundle.getString.
    res = ABSResourceBundle.getBundle("InternetOrder_Res");
    
    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text1"));
    txtCustomer = new JABSRedisplayField();
    
    lblDepartment = new JLabel();
    lblDepartment.setText(res.getString("lblDepartment_Text"));
    txtDepartment = new JABSRedisplayField();
    
    lblDistributionPoint = new JLabel();
    lblDistributionPoint.setText(res.getString("lblDistributionPoint_Text"));
    txtDistributionPoint = new JABSRedisplayField();

    lblDate = new JLabel();
    lblDate.setText(res.getString("lblDate_Text1"));
    // The two order-date fields get different constructor arguments, 4 and 2, though
    // mapObjectToScreen gives both the same date.
    txtDate1 = new JABSRedisplayDate(4);
    txtDate1.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
    txtDate2 = new JABSRedisplayDate(2);
    txtDate2.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);

    lblLastNote = new JLabel();
    lblLastNote.setText(res.getString("lblLastNote_Text"));
    txtLastNoteNumber = new JABSRedisplayField();
    txtLastNoteNumber.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
    txtLastNoteDate = new JABSRedisplayDate(4);
    txtLastNoteDate.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
    txtLastNoteStatus = new JABSRedisplayField();
    txtLastNoteStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
    
    cbPackOnCountDay = new JABSCheckBox();
    cbPackOnCountDay.setText(res.getString("cbPackOnCountDay_Text"));
    
    orderLinesTable = new InternetOrderLineTable();

    
    // Registering the table as a child object ties it into this form's handling of child forms.
    addChildObject(orderLinesTable);
  }

  protected void jbInit()
  {
    // Creates every component first; the layout calls below would otherwise add null components.
    initialize();
    
    ABSGridBagPanel panel = new ABSGridBagPanel();

    panel.addComponent(lblCustomer, 1, 1);
    panel.addFilledComponent(txtCustomer, 1, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    panel.addComponent(lblDepartment, 2, 1);
    panel.addFilledComponent(txtDepartment, 2, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    panel.addComponent(lblDistributionPoint, 3, 1);
    panel.addFilledComponent(txtDistributionPoint, 3, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    panel.addComponent(lblLastNote, 4, 1);
    panel.addComponent(txtLastNoteNumber, 4, 2);
    panel.addComponent(txtLastNoteDate, 4, 3);
    panel.addComponent(txtLastNoteStatus, 4, 4);
    panel.addComponent(lblDate, 1, 5);
    panel.addComponent(txtDate1, 1, 6);
    panel.addComponent(txtDate2, 1, 7);
    
    panel.addComponent(cbPackOnCountDay, 4, 6, 2, 1);

    // The table takes both fill directions, so it gets the space left over when the form is
    // resized.
    panel.addFilledComponent(orderLinesTable, 5, 1, 7, 2, GridBagConstraints.BOTH);
    
    setLayout(new BorderLayout());
    add(panel, BorderLayout.CENTER);
  }  
}
