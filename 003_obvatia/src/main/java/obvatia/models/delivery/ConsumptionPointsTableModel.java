/*
 * Shows the distribution points of one customer department, each with its cost center, delivery
 * point, delivery address and department. Adding a DeliveryPoint does not store it as a row.
 * Instead, a cost center and a distribution point are built from it and saved through the customer
 * manager, and only the saved distribution point is added. Any other object is handed to the base
 * class unchanged.
 */
package obvatia.models.delivery;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

public class ConsumptionPointsTableModel extends ABSPOTableModel {
    /**
     * Supplies the column headers by key; an unknown column index gets an empty header.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ConsumptionPoint_Res");
    
    /**
     * The customer that owns each cost center created in addObject.
     */
    private Customer customer;
    /**
     * Gives the numbering scope for new distribution points and becomes their parent department.
     */
    private Department department;

    public ConsumptionPointsTableModel(Customer customer, Department department) {
        this.customer = customer;
        this.department = department;
    }
    
    @Override
    public int getColumnCount() {
        return 11;
    }
    
    @Override
    public Class getColumnClass(int col) {
        switch(col) {
            case 0: return Long.class;
            case 1: return String.class;
            case 2: return String.class;
            case 3: return String.class;
            case 4: return String.class;
            case 5: return String.class;
            case 6: return String.class;
            case 7: return String.class;
            case 8: return String.class;
            case 9: return Long.class;
            case 10: return String.class;
                
        }
        return String.class;
    }
    
    @Override
    public String getColumnName(int col) {
        switch(col) {
            case 0: return res.getString("distributionPointNumber");
            case 1: return res.getString("description");
            case 2: return res.getString("costCenterCode");
            case 3: return res.getString("costCenterDescription");
            case 4: return res.getString("deliveryPointCode");
            case 5: return res.getString("deliveryPointDescr");
            case 6: return res.getString("street");
            case 7: return res.getString("zipCode");
            case 8: return res.getString("city");
            case 9: return res.getString("departmentNumber");
            case 10: return res.getString("departmentDescr");
        }
        return "";
    }
    
    @Override
    public Object getValueAt(int row, int col) {
        DistributionPoint obj = (DistributionPoint)getObjectAt(row);
        // A missing row object gives null for every column rather than failing the cast chain
        // below.
        if (obj == null)
            return null;
        
        switch(col) {
            case 0: return obj.getDistributionPointNumber();
            case 1: return obj.getDescription();
            // Columns 2 to 8 assume the point has a cost center, a delivery point and a delivery
            // address.
            case 2: return obj.getCostCenter().getCode();
            case 3: return obj.getCostCenter().getDescription();
            case 4: return obj.getDeliveryPoint().getCode();
            case 5: return obj.getDeliveryPoint().getDescription();
            case 6: return obj.getDeliveryPoint().getDeliveryAddress().getStreet();
            case 7: return obj.getDeliveryPoint().getDeliveryAddress().getZipCode();
            case 8: return obj.getDeliveryPoint().getDeliveryAddress().getCity();
            case 9: return obj.getDepartment().getNumber();
            case 10: return obj.getDepartment().getDescription();
        }
        return null;
    }

    @Override
    public void addObject(Object obj) {
        // Only a DeliveryPoint triggers creation on the server; the cost center is saved first
        // because the distribution point refers to it.
        if(obj instanceof DeliveryPoint)
        {
            DistributionPoint distrPoint = new DistributionPoint();
            try{
                DeliveryPoint deliveryPoint = (DeliveryPoint)obj;
                
                CostCenter costCenter = new CostCenter();
                // The new cost center copies the delivery point's code and description.
                costCenter.setCode(deliveryPoint.getCode());
                costCenter.setDescription(deliveryPoint.getDescription());
                costCenter.setCustomer(customer);
                long id = ProxyAppServer.getInstance().getCustomerMgr().addCostCenter(costCenter);
                // The ID returned by the server is stored so that the distribution point refers to
                // a saved cost center.
                costCenter.setID(id);

                // Defaults are filled before the explicit setters, so these assignments override
                // any default values.
                distrPoint.fillDefaultValues();
                id = ProxyAppServer.getInstance().getCustomerMgr().getNextAvailableDistributionPointNumber(department.getID());
                // The stored number is one more than the value the server returns. For example, a
                // returned 7 becomes 8.
                distrPoint.setDistributionPointNumber(id+1);
                distrPoint.setDescription(deliveryPoint.getDescription());
                distrPoint.setDeliveryPoint(deliveryPoint);
                distrPoint.setCostCenter(costCenter);
                distrPoint.setDepartment(department);
                distrPoint.setActive(true);
                id = ProxyAppServer.getInstance().getCustomerMgr().addDistributionPoint(distrPoint);
                // The row keeps the ID assigned by the server for later updates.
                distrPoint.setID(id);
            }catch(Exception ex){
                // On any failure nothing is added to the table. A cost center saved before the
                // failure is not removed here.
                ExceptionHandler.handle(ex);
                return;
            }
            // The row is added only after both server calls have succeeded.
            super.addObject(distrPoint);
        }
        else super.addObject(obj);
    }

}
