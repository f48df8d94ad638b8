/*
 * Read-only table panel listing products not yet processed for delivery, for one tab of a
 * JDeliveryScan parent. getCollection copies a fixed set of plant, business-unit, department and
 * date conditions from the parent's selections into the given criteria. It then asks the scan
 * manager for this tab number's rows. setSelection stores the route, customer, department and
 * distribution point, which getHeaderForPrint turns into the header rows of a printout. The inner
 * model maps each DTODeliveryScan row to eight columns, most of them read from its unique item.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Route;
import obvatia.bl.scan.UniqueItem;
import obvatia.dto.delivery.DTODeliveryScan;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

public class DeliveryScanProductTable extends JABSTablePanel {
  ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDeliveryNote_Res");
  private long routeControlID = -1;
  private Customer customer = null;
  private Department department = null;
  private DistributionPoint distributionPoint = null;
  private Route route = null;
  private JABSPresentationObject parentDataEntryForm;
  private int tableType;
  private int tabNo;

  /**
   * The access level is copied from the parent, and database deletion is turned off. tabNo is
   * passed unchanged to the scan manager to choose which product set is loaded.
   */
  public DeliveryScanProductTable(int tabNo, JABSPresentationObject parentDataEntryForm){
    super(false, 96);
    setTitle(res.getString("titleDeliveryScan"));
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setDelFromDatabase(false);
    setParentPresentationObject(parentDataEntryForm);
    this.parentDataEntryForm = parentDataEntryForm;
    this.tabNo = tabNo;
  }

  /**
   * With no edit dialog and an empty deleteRecord, rows in this table can be neither edited nor
   * removed from here.
   */
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return null;
  }

  public void deleteRecord(long id) throws Exception{}

  protected IABSTableModel initTableModel() {
    return new DeliveryScanProductTableModel();
  }

  /**
   * Returns an empty column model with no preset columns or widths.
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    return tcm;
  }

  public boolean isColumnSuposeToShow(int columnIndex) {
    return true;
  }

  /**
   * The parent must be a JDeliveryScan, otherwise the cast throws ClassCastException. Each
   * condition is copied only when the parent has it, and it is added to sc in place. For example,
   * a parent holding only BDN_PROCESSING_PLANT_ID adds one condition. When the parent has
   * selections, sc must be non-null.
   */
  public Collection getCollection(SelectionCriteria sc) throws Exception{
    // add processing and plant information
    SelectionCriteria parentConditions =
        ((JDeliveryScan)this.getParentPresentationObject()).
        getParentSelections();
    if (parentConditions != null){
      SelectionCriteria.ConditionObject co = null;
      co = parentConditions.getConditionForField(
          "BDN_PROCESSING_BUSINESSUNIT_ID");
      if (co != null){ sc.addCondition(co); }
      co = parentConditions.getConditionForField(
          "BDN_PROCESSING_PLANT_ID");
      if (co != null){ sc.addCondition(co); }
      co = parentConditions.getConditionForField("BDN_INTERNAL_PLANT_ID");
      if (co != null){ sc.addCondition(co); }
      co = parentConditions.getConditionForField(
          "BDN_INTERNAL_BUSINESSUNIT_ID");
      if (co != null){ sc.addCondition(co); }
      co = parentConditions.getConditionForField(
          "BDN_PLANT_DEPARTMENT_SELECTION_PROCESSING");
      if (co != null){ sc.addCondition(co); }
      co = parentConditions.getConditionForField(
          "BDN_PLANT_DEPARTMENT_ID");
      if (co != null){ sc.addCondition(co); }
      co = parentConditions.getConditionForField(
          "BDN_SHOW_CURRENT_PLANT");
      if (co != null){ sc.addCondition(co); }
      co = parentConditions.getConditionForField(
          "BDN_INCLUDE_FUTURE");
      if (co != null){ sc.addCondition(co); }
      co = parentConditions.getConditionForField(
          "BDN_INCLUDE_NODATE");
      if (co != null){ sc.addCondition(co); }
    }
    return ProxyAppServer.getInstance().
        getScanMgr().getAllNotProcessedProducts(tabNo, sc);
  }

  public void setSelection(long routeControlID, Customer customer,
                           Department department, DistributionPoint distributionPoint,
                           Route route) {
    this.routeControlID = routeControlID;
    this.customer = customer;
    this.department = department;
    this.distributionPoint = distributionPoint;
    this.route = route;
  }

  /**
   * The route row appears only when a route is set. The customer row is always built, so
   * setSelection must have supplied a non-null customer first. An unset department or distribution
   * point gives a row with the literal text "All". For example, with no route, no department and
   * no distribution point the header has three rows: the customer, department "All" and
   * consumption point "All".
   */
  public ArrayList getHeaderForPrint() {
    ArrayList header = new ArrayList();
    if(route != null) header.add(new ABSPrintGridHeaderRow(
          this.res.getString("lblRoute_Text"),
          Integer.valueOf(route.getRouteNumber()),route.getDescription()));
    header.add(new ABSPrintGridHeaderRow(
        this.res.getString("lblCustomer_Text"), Long.valueOf(customer.getNumber()),
        customer.getName()));
    if(department != null) header.add(new ABSPrintGridHeaderRow(
        this.res.getString("lblDepartment_Text"), Long.valueOf(department.getNumber()),
        department.getDescription()));
    else header.add(new ABSPrintGridHeaderRow(
        this.res.getString("lblDepartment_Text"), "All"));
    if(distributionPoint != null) header.add(new ABSPrintGridHeaderRow(
        this.res.getString("lblConsumptionPoint_Text"), Long.valueOf(distributionPoint.
                            getDistributionPointNumber()),
                            distributionPoint.getDescription()));
    else header.add(new ABSPrintGridHeaderRow(
        this.res.getString("lblConsumptionPoint_Text"), "All"));
    return header;
  }

  public class DeliveryScanProductTableModel extends ABSPOTableModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDeliveryNote_Res");

    /**
     * Reads each cell from the DTODeliveryScan stored for that row.
     */
    public Object getValueAt(int row, int col) {
      // Every column except 2 and 3 reads through getUniqueItem, so for a row without a unique
      // item those columns are shown empty.
      DTODeliveryScan ds = (DTODeliveryScan)getObjectAt(row);
      UniqueItem ui = null;
      if(ds.getUniqueItem() != null)
        ui = ds.getUniqueItem();
      if(ui == null && col != 2 && col != 3)
        return null;
      switch (col) {
        case 0:
          // The unique item's product, size definition and finishing method are read without null
          // checks, so they must be present when the unique item is.
          return ds.getUniqueItem().getProduct().getCode();
        case 1:
          return ds.getUniqueItem().getProduct().getDescription();
        case 2:
          return ds.getPlannedDelDate();
        case 3:
          return ds.getQtyToDeliver();
        case 4:
          return ds.getUniqueItem().getPrimaryID();
        case 5:
          return ds.getUniqueItem().getSecondaryID();
        case 6:
          return ds.getUniqueItem().getSizeDefinition().getCode();
        case 7:
          return ds.getUniqueItem().getFinishingMethod().getCode();
      }
      return null;
    }

    public void setValueAt(Object value, int row, int col) {
    }

    public boolean isCellEditable(int row, int col) {
      return false;
    }

    /**
     * Must stay in step with the eight cases of getColumnName and getValueAt.
     */
    public int getColumnCount() {
      return 8;
    }

    public String getColumnName(int col) {
      switch (col) {
        case 0:
          return res.getString("lblProduct_Code");
        case 1:
          return res.getString("lblProduct_Description");
        case 2:
          return res.getString("lblPlannedDeliveryDate");
        case 3:
          return res.getString("lblPieces");
        case 4:
          return res.getString("lblPrimaryID");
        case 5:
          return res.getString("lblSecondaryID");
        case 6:
          return res.getString("lblSize");
        case 7:
          return res.getString("lblFM");
      }
      return null;
    }

    /**
     * JTable picks its default renderers by column class, so column 2 shows as a date and column 3
     * as a number; java.sql.Date is used for the date column.
     */
    public Class getColumnClass(int col) {
      switch (col) {
        case 2:
          return Date.class;
        case 3:
          return Integer.class;
        default:
          return String.class;
      }
    }

    public String getColumnProperty(int col) {
      return null;
    }
  }
}
