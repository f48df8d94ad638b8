/*
 * Shows a read-only delivery scan driven by stored redisplay values rather than a loaded object.
 * setRedisplayFields stores route, customer, department, distribution point, delivery point and
 * IDs, then calls mapObjectToScreen(null). That call fills the display fields and, only when the
 * object is null, gives the selection to a single product table and populates it. Missing values
 * fall back to a bundle text, and the customer row switches between a plain text field and a
 * disabled search field with an instructions button. initialize both creates and lays out the
 * components; jbInit only calls it.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Route;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSUserInstructionButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**Old presentation object to present the delivery scan form*/
public class JDeliveryScanOld extends JABSPresentationObject {
  private transient ABSResourceBundle res;
  private JABSRedisplayField txtRoute;
  private JABSRedisplayField txtCustomer;
  private JABSRedisplayField txtDepartment;
  private JABSRedisplayField txtConsumptionPoint;
  private JLabel lblDeliveryPoint;
  private JABSRedisplayField txtDeliveryPoint;
  private DeliveryScanProductTableOld productTable;
  private JLabel lblRoute;
  private Route route=null;
  private CustomerLink customer=null;
  private DepartmentLink department=null;
  private DistributionPointLink distributionPoint=null;
  /**
   * Passed to the product table's selection with the link values; stays -1 until
   * setRedisplayFields sets it.
   */
  private long routeControlID=-1;
  private boolean withRoute=false;
  private long plantDepartmentID=-1;
  private DeliveryPointLink deliveryPoint=null;
  
  private JABSCustomerSearchField srfCustomer;
  private JABSUserInstructionButton btnInstructions;

  public JDeliveryScanOld() {
    this.withRoute=false;
  }
  
  public JDeliveryScanOld(boolean withRoute) {
    this.withRoute=withRoute;
  } 

  /**
   * The customer text field and search field share a grid row, and this makes only one of them
   * visible. With one customer the search field is disabled and the button is enabled only if that
   * customer has an instruction.
   */
  private void switchToOneCustomer(boolean oneCust) {
    srfCustomer.setVisible(oneCust);
    btnInstructions.setVisible(oneCust);
    if(oneCust) {
      srfCustomer.setEnabled(false);
      btnInstructions.setEnabled(btnInstructions.hasUserInstruction(srfCustomer.getSelectedCustomer()));      
    }
    txtCustomer.setVisible(!oneCust);
    repaint();
  }
  
  /**
   * Reads only the stored redisplay fields; po decides only whether the product table is refreshed
   * at the end.
   */
  protected void mapObjectToScreen(PersistentObject po) {

    // The instruction dialog is created under the parent form, which must be a Frame for the cast
    // to succeed.
    if(!btnInstructions.isShowInstruction())
      btnInstructions.createDialog((Frame)this.getParentDataEntryForm(), true, "BatchDeliveryNote");
    
    // Three cases: a known route shows its number and description; with no route but withRoute
    // set, the row stays visible and empty.
    if(route!=null) {
      txtRoute.setVisible(true);
      lblRoute.setVisible(true);
      txtRoute.setText(String.valueOf(this.route.getRouteNumber()),this.route.getDescription());
    }
    else
      if(withRoute) {
        txtRoute.setVisible(true);
        lblRoute.setVisible(true);
        txtRoute.setText("");
      } else {//don't show route at all
        txtRoute.setVisible(false);
        lblRoute.setVisible(false);
      }
    // Both branches use srfCustomer, btnInstructions and txtCustomer, so initialize must already
    // have run.
    if(customer!=null) {
      Customer cust = new Customer(customer.getID());
      cust.setNumber(customer.getCustomerNumber());
      cust.setName(customer.getName());
      // Queued on the event dispatch thread so the field is disabled again after pending events;
      // switchToOneCustomer below also disables it directly.
      SwingUtilities.invokeLater(new Runnable() { 
        public void run() {
          srfCustomer.setEnabled(false);
        }
      }); 
      srfCustomer.setPersistentObject(cust);
      
      switchToOneCustomer(true);
    }
    else {
      switchToOneCustomer(false);
      // Without a customer link the text field shows the same bundle entry used for a missing
      // department or consumption point.
      txtCustomer.setText(res.getString("txtDepartment_Text"));
    }
    
    // The consumption point is shown only when a department is set; a distribution point without a
    // department still gets the fallback text.
    if(department!=null) {
      txtDepartment.setText(String.valueOf(department.getDepartmentNumber()),department.getDescription());
      if(distributionPoint!=null)
        txtConsumptionPoint.setText(String.valueOf(distributionPoint.getDistributionPointNumber()),distributionPoint.getDescription());
      else
        txtConsumptionPoint.setText(res.getString("txtDepartment_Text"));
    }
    else {
      txtDepartment.setText(res.getString("txtDepartment_Text"));
      txtConsumptionPoint.setText(res.getString("txtDepartment_Text"));
    }

    // With no delivery point the field is cleared; it is shown only through
    // showDeliveryPoint.
    if(deliveryPoint!=null)
      txtDeliveryPoint.setText(deliveryPoint.getCode(),deliveryPoint.getDescription());
    else
      txtDeliveryPoint.setText("");

    if(po==null) {//called from setRedisplayFields
        // The selection is set before populate so the table loads with the values just stored.
        productTable.setSelection(routeControlID, customer, department, distributionPoint, route);
        productTable.populate();
    }
  }

  protected void mapScreenToObject(PersistentObject po) { 
  }
  public PersistentObject load(long oID) {
    return null;
  }
  public void store() {}
  public void create() {}
  public void remove() {}
  public boolean isSomethingChanged() {
    return false;
  }

  /**
   * All fields are assigned before mapObjectToScreen(null) reads them, so the screen and the table
   * reflect this call's values.
   */
  public void setRedisplayFields(Route route, CustomerLink customer, DepartmentLink department, DistributionPointLink distributionPoint, long routeControlID, long plantDepartmentID, DeliveryPointLink deliveryPoint) {
    this.route=route;
    this.customer=customer;
    this.department=department;
    this.distributionPoint=distributionPoint;
    this.routeControlID=routeControlID;
    this.plantDepartmentID=plantDepartmentID;
    this.deliveryPoint=deliveryPoint;
    mapObjectToScreen(null);
  }


  protected void initialize() {
    // Loaded first; every label and fallback text comes from this bundle.
    res = ABSResourceBundle.getBundle("BatchDeliveryNote_Res");
    lblRoute = new JLabel();
    lblRoute.setText(res.getString("lblRoute_Text"));
    txtRoute = new JABSRedisplayField();
    txtRoute.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblRoute.setLabelFor(txtRoute);

    JLabel lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    txtCustomer = new JABSRedisplayField();
    txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblCustomer.setLabelFor(txtCustomer);

    JLabel lblDepartment=new JLabel();
    lblDepartment.setText(res.getString("lblDepartment_Text"));
    txtDepartment = new JABSRedisplayField();
    txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblDepartment.setLabelFor(txtDepartment);

    JLabel lblConsumptionPoint=new JLabel();
    lblConsumptionPoint.setText(res.getString("lblConsumptionPoint_Text"));
    txtConsumptionPoint = new JABSRedisplayField();
    txtConsumptionPoint.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblConsumptionPoint.setLabelFor(txtConsumptionPoint);
    
    srfCustomer = new JABSCustomerSearchField();
    srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfCustomer.setShowInstructions(true, "BatchDeliveryNote");
    srfCustomer.setSupressInstructionsPopUp(true);
    srfCustomer.setEnabled(false);

    lblDeliveryPoint = new JLabel();
    lblDeliveryPoint.setText(res.getString("lblDeliveryPoint_Text"));
    txtDeliveryPoint = new JABSRedisplayField();
    txtDeliveryPoint.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblDeliveryPoint.setLabelFor(txtDeliveryPoint);
    // The delivery point row starts hidden.
    lblDeliveryPoint.setVisible(false);
    txtDeliveryPoint.setVisible(false);

    btnInstructions = new JABSUserInstructionButton();
    btnInstructions.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnInstructions.showManualInfo(srfCustomer.getSelectedCustomer());
      }
    });
    
    productTable = new DeliveryScanProductTableOld(this);
    
    ABSGridBagPanel mainPanel = new ABSGridBagPanel();

    // idx advances after each row's last component. The customer row holds txtCustomer spanning
    // columns 2 to 4, plus srfCustomer at column 3 and the button at column 4, so visibility
    // decides which of them appears. Rows are route 1, customer 2, department 3, consumption point
    // 4, delivery point 5 and the table 6.
    int idx=1;
    mainPanel.addComponent(lblRoute, idx, 1);
    mainPanel.addComponent(txtRoute, idx++, 2, 3, 1);

    mainPanel.addComponent(lblCustomer, idx, 1);
    mainPanel.addComponent(txtCustomer, idx, 2, 3, 1);
    mainPanel.addComponent(srfCustomer, idx, 3);
    mainPanel.addComponent(btnInstructions, idx++, 4);
    
    mainPanel.addComponent(lblDepartment, idx, 1);
    mainPanel.addComponent(txtDepartment, idx++, 2, 3, 1);
    
    mainPanel.addComponent(lblConsumptionPoint, idx, 1);
    mainPanel.addComponent(txtConsumptionPoint, idx++, 2, 3, 1);
    
    mainPanel.addComponent(lblDeliveryPoint, idx, 1);
    mainPanel.addComponent(txtDeliveryPoint, idx++, 2, 3, 1);

    // The table spans four columns and three rows and fills both directions below the fields.
    mainPanel.addFilledComponent(productTable, idx++, 1, 4, 3, GridBagConstraints.BOTH);
    
    this.setLayout(new BorderLayout());
    this.add(mainPanel, BorderLayout.CENTER);
  }

  protected void showDeliveryPoint(boolean show) {
    lblDeliveryPoint.setVisible(show);
    txtDeliveryPoint.setVisible(show);
  }
  
  protected void jbInit() {
    initialize();
  }

  /**
   * Hands the table type and criteria straight to the product table.
   */
  public void setParentSelections(int tableType, SelectionCriteria sc) {
    productTable.setParentSelections(tableType, sc);
  }
  
}
