/*
 * Older read-only table of outscanned products not yet processed, showing product code,
 * description and total pieces per row. The parent passes its criteria and a table type through
 * setParentSelections, which repopulates only when either one changed. setSelection stores the
 * route, customer, department and distribution point. getCollection merges the given and parent
 * criteria, adds identifiers from the stored selection using -1 for anything unset, and asks the
 * scan manager for rows of the current table type. getHeaderForPrint builds printout header rows
 * from the same stored selection.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.scan.DeliveryScan;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DeliveryScanProductTableOld extends JABSTablePanel {
  ABSResourceBundle res = ABSResourceBundle.getBundle("BatchDeliveryNote_Res");
  private long routeControlID = -1;
  private CustomerLink customer = null;
  private DepartmentLink department = null;
  private DistributionPointLink distributionPoint = null;
  private Route route = null;
  private String all = null;
  private JABSPresentationObject parentDataEntryForm;
  private SelectionCriteria parentConditions;
  private int tableType;

  /**
   * The localized "all" text is read once here and reused for the department and consumption point
   * header rows.
   */
  public DeliveryScanProductTableOld(JABSPresentationObject parentDataEntryForm){
    super(false, 96);
    setTitle(res.getString("msgOutscanned_items_not"));
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setDelFromDatabase(false);
    setParentPresentationObject(parentDataEntryForm);
    this.parentDataEntryForm = parentDataEntryForm;
    this.all = res.getString("msgAll");
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return null;
  }

  public void deleteRecord(long id) throws Exception{}

  protected IABSTableModel initTableModel() {
    return new DeliveryScanProductTableModel();
  }

  /**
   * Three columns of widths 100, 275 and 75, matching model indexes 0 to 2.
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0,100));
    tcm.addColumn(new TableColumn(1,275));
    tcm.addColumn(new TableColumn(2,75));
    return tcm;
  }

  /**
   * Example: with stored type 1, a call with type 2 reloads, and so does a call with the same type
   * but different criteria; identical type and criteria skip the reload. Both fields are stored
   * before populate runs, so anything populate reads from them sees the new values.
   */
  public void setParentSelections(int tableType, SelectionCriteria sc){
    boolean forcePopulate = false;
    if(this.tableType != tableType ||
       !SelectionCriteria.compareSelectionCriteria(sc, parentConditions))
        forcePopulate = true;

    this.parentConditions = sc;
    this.tableType = tableType;

    if(forcePopulate) this.populate();
  }

  /**
   * Builds a fresh SelectionCriteria, concatenating the given criteria first and the parent's
   * criteria second.
   */
  public Collection getCollection(SelectionCriteria sc) throws Exception{
    SelectionCriteria conditions = new SelectionCriteria();
    if(sc != null) conditions = conditions.concatWithSC(sc);
    if(this.parentConditions != null) conditions = conditions.concatWithSC(this.parentConditions);
    SelectionCriteria.ConditionObject co = null;

    // Route control and customer are added only when neither the given nor the parent criteria
    // already hold them, so an existing condition wins. Department, distribution point and
    // delivery point are always added from the stored selection. With nothing selected, every one
    // of them goes out as -1, since routeControlID also starts at -1.
    co = conditions.getConditionForField("BDN_ROUTE_CONTROL_ID");
    if(co == null)
      conditions.addCondition(
          "BDN_ROUTE_CONTROL_ID",
          1, Long.valueOf(routeControlID), 9);
    co = conditions.getConditionForField("BDN_CUSTOMER_ID");
    if(co == null){
      long customerId = customer == null ? -1 : customer.getID();
      conditions.addCondition(
        "BDN_CUSTOMER_ID",
        1, Long.valueOf(customerId), 9);
    }

    long departmentId = department == null ? -1 : department.getID();
    conditions.addCondition(
        "BDN_DEPARTMENT_ID",
        1, Long.valueOf(departmentId), 9);
    long distributionPointId = distributionPoint == null ? -1 : distributionPoint.getID();
    conditions.addCondition(
        "BDN_DISTRIBUTIONPOINT_ID",
        1, Long.valueOf(distributionPointId), 9);
    // The delivery point comes from the distribution point and is -1 when either of them is
    // missing.
    long deliveryPointId =
        distributionPoint == null || distributionPoint.getDeliveryPoint() == null ?
        -1 : distributionPoint.getDeliveryPoint().getID();
    conditions.addCondition(
        "BDN_DELIVERYPOINT_ID",
        1, Long.valueOf(deliveryPointId), 9);
    conditions.addCondition(
        "BDN_PER_PRODUCT",
        1, Boolean.valueOf(true), 9);
    return ProxyAppServer.getInstance().
        getScanMgr().getAllNotProcessedDeliveryScansOld(tableType, conditions);
  }

  public void setSelection(long routeControlID, CustomerLink customer, DepartmentLink department,
                           DistributionPointLink distributionPoint, Route route){
    this.routeControlID = routeControlID;
    this.customer = customer;
    this.department = department;
    this.distributionPoint = distributionPoint;
    this.route = route;
  }

  /**
   * Same layout as the newer table's header. The customer row needs a non-null customer from
   * setSelection, and unset department or distribution point rows use the localized "all" text.
   */
  public ArrayList getHeaderForPrint(){
    ArrayList header = new ArrayList();
    if(route != null) header.add(new ABSPrintGridHeaderRow(
          this.res.getString("lblRoute_Text"),
          Integer.valueOf(route.getRouteNumber()),route.getDescription()));
    header.add(new ABSPrintGridHeaderRow(
        this.res.getString("lblCustomer_Text"), Long.valueOf(customer.getCustomerNumber()),
        customer.getName()));
    if(department != null) header.add(new ABSPrintGridHeaderRow(
        this.res.getString("lblDepartment_Text"), Long.valueOf(department.getDepartmentNumber()),
        department.getDescription()));
    else header.add(new ABSPrintGridHeaderRow(
        this.res.getString("lblDepartment_Text"), all));
    if(distributionPoint != null) header.add(new ABSPrintGridHeaderRow(
        this.res.getString("lblConsumptionPoint_Text"), Long.valueOf(distributionPoint.getDistributionPointNumber()),
        distributionPoint.getDescription()));
    else header.add(new ABSPrintGridHeaderRow(
        this.res.getString("lblConsumptionPoint_Text"), all ));
    return header;
  }

  public class DeliveryScanProductTableModel extends ABSPOTableModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("BatchDeliveryNote_Res");

    /**
     * A row without a product link shows empty code and description, while the piece count is
     * always read.
     */
    public Object getValueAt(int row, int col) {
      DeliveryScan ds = (DeliveryScan) getObjectAt(row);
      switch (col) {
        case 0:
          return ds.getProductLink() == null ? null : ds.getProductLink().getCode();
        case 1:
          return ds.getProductLink() == null ? null :
              ds.getProductLink().getDescription(ABSSettings.getCurrentLanguage());
        case 2:
          return ds.getTotalNumberOfPieces();
      }
      return null;
    }

    public void setValueAt(Object value, int row, int col) {
    }

    public boolean isCellEditable(int row, int col) {
      return false;
    }

    public int getColumnCount() {
      return 3;
    }

    public String getColumnName(int col) {
      switch (col) {
        case 0:
          return res.getString("lblProduct_Code");
        case 1:
          return res.getString("lblProduct_Description");
        case 2:
          return res.getString("lblPieces");
      }
      return null;
    }

    public Class getColumnClass(int col) {
      switch (col) {
        case 2:
          return Integer.class;
        case 1:
          return String.class;
        case 0:
          return String.class;
        default:
          return String.class;
      }
    }

    /**
     * Names the bean property behind each column, reaching through productLink for columns 0 and
     * 1.
     */
    public String getColumnProperty(int col) {
      switch (col) {
        case 2:
          return "totalNumberOfPieces";
        case 1:
          return "productLink.description";
        case 0:
          return "productLink.code";
        default:
          return null;
      }
    }
  }
}
