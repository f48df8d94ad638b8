/*
 * Shows a read-only delivery scan. mapObjectToScreen takes a DTODeliveryScan and copies its
 * customer, department, distribution point, delivery point, optional route and next delivery date
 * into display fields. It then builds one SelectionCriteria from those values and hands it to
 * three product tables shown as tabs. jbInit must run first, because it calls initialize to create
 * every field and table and only then lays them out in a grid with the tabbed tables below. The
 * persistence methods do nothing, so the screen never writes data back.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Route;
import obvatia.dto.delivery.DTODeliveryScan;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSUserInstructionButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**Presentation object to present the delivery scan form*/
public class JDeliveryScan extends JABSPresentationObject {
  private transient ABSResourceBundle res;
  private JABSRedisplayField txtRoute;
  private JABSRedisplayField txtDepartment;
  private JABSRedisplayField txtConsumptionPoint;
  private JLabel lblDeliveryPoint;
  private JABSRedisplayField txtDeliveryPoint;
  /**
   * Three views fed by the same criteria; each overrides its column model to pick and order the
   * model columns differently.
   */
  private DeliveryScanProductTable summTable,summPerDateTable,uniqueItemsTable;
  private JLabel lblRoute;
  private Route route=null;
  private CustomerLink customer=null;
  private DepartmentLink department=null;
  private DistributionPointLink distributionPoint=null;
  private boolean withRoute=false;
  private long plantDepartmentID=-1;
  private DeliveryPointLink deliveryPoint=null;
  /**
   * Criteria handed in through setParentSelections and returned unchanged by getParentSelections.
   */
  private SelectionCriteria parentConditions;
  
  private JABSCustomerSearchField srfCustomer;
  private JABSUserInstructionButton btnInstructions;
  
  private JLabel lblCustomer;
  private JLabel lblDepartment;
  private JLabel lblConsumptionPoint;
  private JLabel lblDeliveryDate;
  JABSFaddingLabel lblDispatchInfo;
  JABSDateField dfDeliveryDate;

  public JDeliveryScan() {
    this.withRoute=false;
  }
  
  public JDeliveryScan(boolean withRoute) {
    this.withRoute=withRoute;
  } 
  
  /**
   * A null object leaves the screen as it is. Any other object must be a DTODeliveryScan, or the
   * cast throws ClassCastException. Its customer, department, distribution point and delivery
   * point must be non-null because each is dereferenced below; only the route may be null.
   */
  protected void mapObjectToScreen(PersistentObject po) {
    if(po==null)
      return;
    DTODeliveryScan ds=(DTODeliveryScan) po;
    
    // The instruction dialog is created on a mapping where the button is not yet showing
    // instructions; the parent data entry form must be a Frame or the cast throws.
    if(!btnInstructions.isShowInstruction())
      btnInstructions.createDialog((Frame)this.getParentDataEntryForm(), true, "GarmentDeliveryNote");
    
    // Copies ID, number and name from the DTO's customer link into a new Customer for the search
    // field.
    Customer cust = new Customer(ds.getCustomer().getID());
    cust.setNumber(ds.getCustomer().getCustomerNumber());
    cust.setName(ds.getCustomer().getName());
    // The field is disabled both here, queued on the event dispatch thread, and directly below;
    // the queued call runs after events already pending on that thread, so the field is disabled
    // again once they have run.
    SwingUtilities.invokeLater(new Runnable() { 
        public void run() {
          srfCustomer.setEnabled(false);
        }
      }); 
    srfCustomer.setPersistentObject(cust);
    
    srfCustomer.setVisible(true);
    btnInstructions.setVisible(true);
    srfCustomer.setShowInstructions(true, "GarmentDeliveryNote");
    srfCustomer.setEnabled(false);
    // Runs after setPersistentObject, so the instruction check uses the customer just placed in
    // the field; the button is enabled only when that customer has a user instruction.
    btnInstructions.setEnabled(btnInstructions.hasUserInstruction(srfCustomer.getSelectedCustomer()));      
    repaint();
    
    // Department and consumption point show their number as text beside the description, while the
    // delivery point shows its code instead.
    txtDepartment.setText(String.valueOf(ds.getDepartment().getDepartmentNumber()),ds.getDepartment().getDescription());
    txtConsumptionPoint.setText(String.valueOf(ds.getDistributionPoint().getDistributionPointNumber()),ds.getDistributionPoint().getDescription());
    txtDeliveryPoint.setText(ds.getDeliveryPoint().getCode(),ds.getDeliveryPoint().getDescription());
    // Route is optional; when it is null the route field is emptied.
    if(ds.getRoute()!=null) {
      txtRoute.setText(String.valueOf(ds.getRoute().getRouteNumber()),ds.getRoute().getDescription());
    } else {
      txtRoute.setText("","");
    }
    dfDeliveryDate.setDate(ds.getNextDelDate());
    // Filters on customer, distribution point, delivery point and delivery date; the department is
    // not part of the filter. Every condition passes the same two constants, 1 and 9.
    SelectionCriteria sc=new SelectionCriteria();
    sc.addCondition("BDN_CUSTOMER_ID", 1, ds.getCustomer().getID(), 9);
    sc.addCondition("BDN_DISTRIBUTIONPOINT_ID", 1, ds.getDistributionPoint().getID(), 9);
    sc.addCondition("BDN_DELIVERYPOINT_ID", 1, ds.getDeliveryPoint().getID(), 9);
    sc.addCondition("BDN_DATE", 1, ds.getNextDelDate(), 9);
    // All three tables receive the same criteria object, so each reloads for the same customer,
    // points and date.
    summTable.populate(sc);
    summPerDateTable.populate(sc);
    uniqueItemsTable.populate(sc);
    
  }
  public void setCurrentObject(PersistentObject currentObject) {
    super.setCurrentObject(currentObject);
  }

  /**
   * Empty; load, store, create and remove below do nothing either, and isSomethingChanged always
   * reports false, so the form holds no edited state to save.
   */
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
   * Only assigns the values to fields; unlike mapObjectToScreen it changes nothing on screen.
   */
  public void setRedisplayFields(Route route, CustomerLink customer, DepartmentLink department, DistributionPointLink distributionPoint, long plantDepartmentID, DeliveryPointLink deliveryPoint) {
    this.route=route;
    this.customer=customer;
    this.department=department;
    this.distributionPoint=distributionPoint;
    this.plantDepartmentID=plantDepartmentID;
    this.deliveryPoint=deliveryPoint;
  }

  protected void initialize() {
    // Loaded first because every label text below is read from this bundle.
    res = ABSResourceBundle.getBundle("GarmentDeliveryNote_Res");
    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    srfCustomer = new JABSCustomerSearchField();
    srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfCustomer.setShowInstructions(true, "GarmentDeliveryNote");
    srfCustomer.setSupressInstructionsPopUp(true);
    srfCustomer.setEnabled(false);
    lblCustomer.setLabelFor(srfCustomer);
    lblDepartment=new JLabel();
    lblDepartment.setText(res.getString("lblDepartment_Text"));
    txtDepartment = new JABSRedisplayField();
    txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblDepartment.setLabelFor(txtDepartment);
    lblConsumptionPoint=new JLabel();
    lblConsumptionPoint.setText(res.getString("lblConsumptionPoint_Text"));
    txtConsumptionPoint = new JABSRedisplayField();
    txtConsumptionPoint.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblConsumptionPoint.setLabelFor(txtConsumptionPoint);

    lblDeliveryPoint = new JLabel();
    lblDeliveryPoint.setText(res.getString("lblDeliveryPoint_Text"));
    txtDeliveryPoint = new JABSRedisplayField();
    txtDeliveryPoint.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblDeliveryPoint.setLabelFor(txtDeliveryPoint);
  
    lblDispatchInfo=new JABSFaddingLabel();
    lblDispatchInfo.setText(res.getString("lblDispatchInfo_Text"));
    
    lblRoute = new JLabel();
    lblRoute.setText(res.getString("lblRoute_Text"));
    txtRoute = new JABSRedisplayField();
    txtRoute.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblRoute.setLabelFor(txtRoute);
    
    lblDeliveryDate=new JLabel();
    lblDeliveryDate.setText(res.getString("lblDeliveryDate_Text"));
    dfDeliveryDate=new JABSDateField();
    
    dfDeliveryDate.setAccessRight(1);
    lblDeliveryDate.setLabelFor(dfDeliveryDate);
    // The delivery date may be left empty.
    dfDeliveryDate.setNotNull(false);

    btnInstructions = new JABSUserInstructionButton();
    // Clicking shows the instructions for whichever customer the search field holds at that
    // moment.
    btnInstructions.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnInstructions.showManualInfo(srfCustomer.getSelectedCustomer());
      }
    });

    // Each TableColumn takes a model index and a width, so this table shows model columns 0, 1 and
    // 3 at widths 100, 275 and 100, skipping column 2.
    summTable = new DeliveryScanProductTable(1,this) {
      protected javax.swing.table.TableColumnModel initTableColumnModel() {
        javax.swing.table.TableColumnModel tcm = new javax.swing.table.DefaultTableColumnModel();
        tcm.addColumn(new javax.swing.table.TableColumn(0, 100));
        tcm.addColumn(new javax.swing.table.TableColumn(1, 275));
        tcm.addColumn(new javax.swing.table.TableColumn(3, 100));
        return tcm;
      }
      // Matches the column model above: for example index 2 or 4 gives false, while 0, 1 and 3
      // give true.
      public boolean isColumnSuposeToShow(int columnIndex) {
        if(columnIndex!=0 && columnIndex!=1 &&columnIndex!=3)
          return false;
        return true;
      }
    };
    summTable.setPreferredSize(new Dimension(220,200));

    // Shows model columns 0 to 3 in order; the check below accepts any index up to 3, so index 4
    // gives false.
    summPerDateTable = new DeliveryScanProductTable(2,this) {
      protected javax.swing.table.TableColumnModel initTableColumnModel() {
        javax.swing.table.TableColumnModel tcm = new javax.swing.table.DefaultTableColumnModel();
        tcm.addColumn(new javax.swing.table.TableColumn(0, 100));
        tcm.addColumn(new javax.swing.table.TableColumn(1, 275));
        tcm.addColumn(new javax.swing.table.TableColumn(2, 100));
        tcm.addColumn(new javax.swing.table.TableColumn(3, 100));
        return tcm;
      }
      public boolean isColumnSuposeToShow(int columnIndex) {
        if(columnIndex<=3)
          return true;
        return false;
      }
    };
    summPerDateTable.setPreferredSize(new Dimension(220,200));
    
    // Puts model column 4 first, then 0, 1, 6, 7 and 2, so the view order differs from the model
    // order, and column 3 is left out.
    uniqueItemsTable = new DeliveryScanProductTable(3,this) {
      protected javax.swing.table.TableColumnModel initTableColumnModel() {
        javax.swing.table.TableColumnModel tcm = new javax.swing.table.DefaultTableColumnModel();
        tcm.addColumn(new javax.swing.table.TableColumn(4, 100));
        tcm.addColumn(new javax.swing.table.TableColumn(0, 100));
        tcm.addColumn(new javax.swing.table.TableColumn(1, 275));
        tcm.addColumn(new javax.swing.table.TableColumn(6, 100));
        tcm.addColumn(new javax.swing.table.TableColumn(7, 100));
        tcm.addColumn(new javax.swing.table.TableColumn(2, 100));
        return tcm;
      }
      // Hides only model column 3; every other index returns true.
      public boolean isColumnSuposeToShow(int columnIndex) {
        if(columnIndex==3)
          return false;
        return true;
      }
    };
    uniqueItemsTable.setPreferredSize(new Dimension(220,200));

  }
  
  protected void jbInit() {
    // The fields and tables must exist before the layout code below uses them, so initialize runs
    // first.
    initialize();
    ABSGridBagPanel mainPanel = new ABSGridBagPanel();

    // The nested panel keeps the search field (three columns wide) and the instructions button
    // (column 4) together in one cell of the main grid.
    ABSGridBagPanel customerPanel = new ABSGridBagPanel();
    customerPanel.addFilledComponent(srfCustomer, 1, 1, 3, 1, GridBagConstraints.HORIZONTAL);
    customerPanel.addComponent(btnInstructions, 1, 4);

    // Row counter: each label is added at idx and its field at idx++, so both share a row before
    // the counter moves on. Rows come out as customer 1, department 2, consumption point 3,
    // delivery point 4, dispatch info 5 (spanning four columns), route 6, delivery date 7 and the
    // tab pane 8.
    int idx=1;
    mainPanel.addComponent(lblCustomer, idx, 1);
    mainPanel.addFilledComponent(customerPanel, idx++, 2, 3, 1, GridBagConstraints.HORIZONTAL);

    mainPanel.addComponent(lblDepartment, idx, 1);
    mainPanel.addFilledComponent(txtDepartment, idx++, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    
    mainPanel.addComponent(lblConsumptionPoint, idx, 1);
    mainPanel.addFilledComponent(txtConsumptionPoint, idx++, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    
    mainPanel.addComponent(lblDeliveryPoint, idx, 1);
    mainPanel.addFilledComponent(txtDeliveryPoint, idx++, 2, 3, 1, GridBagConstraints.HORIZONTAL);

    mainPanel.addFilledComponent(lblDispatchInfo, idx++, 1, 4, 1, GridBagConstraints.HORIZONTAL);

    mainPanel.addComponent(lblRoute, idx, 1);
    mainPanel.addFilledComponent(txtRoute, idx++, 2, 3, 1, GridBagConstraints.HORIZONTAL);

    mainPanel.addComponent(lblDeliveryDate,idx,1);
    mainPanel.addComponent(dfDeliveryDate,idx++,2);

    // Tabs appear in the order they are added, summTable, summPerDateTable and then
    // uniqueItemsTable, each titled from the bundle.
    JTabbedPane southPanel=new JTabbedPane();
    southPanel.add(res.getString("lblSummarized"),summTable);
    southPanel.add(res.getString("lblSummarizedPerDate"),summPerDateTable);
    southPanel.add(res.getString("lblUniqueItems"),uniqueItemsTable);

    // Spans four columns and three rows and fills both directions, so the tables take the space
    // below the fields.
    mainPanel.addFilledComponent(southPanel, idx++, 1, 4, 3, GridBagConstraints.BOTH);
    this.setLayout(new BorderLayout());
    this.add(mainPanel, BorderLayout.CENTER);
  }
  
  /**
   * The criteria are kept as given, and getParentSelections returns them whatever tableType was
   * passed.
   */
  public void setParentSelections(int tableType, SelectionCriteria sc) {
    this.parentConditions=sc;
  }
  
  public SelectionCriteria getParentSelections(){
    return parentConditions;
  }

}
