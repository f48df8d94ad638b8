/*
 * Lists the distribution points of a stock-count schedule in four columns: department number and
 * description, then distribution point number and description. Rows are StockCountScheduleDist
 * children, read through the sequence-model base class via getValueAtColumn.
 */
package obvatia.models.delivery;

import obvatia.bl.IPOChild;
import obvatia.bl.delivery.StockCountScheduleDist;
import obvatia.models.POSequenceTableModel;
import obvatia.util.ABSResourceBundle;

public class ConsumptionPointScheduleTableModel extends POSequenceTableModel
{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("StockCountSchedule_Res");

    @Override
    public int getColumnCount()
    {
        return 4;
    }
    
    @Override
    public String getColumnName(int col)
    {
        switch(col){
            case 0: return res.getString("DepartmentNo");
            case 1: return res.getString("DepDescription");
            case 2: return res.getString("ConsumptionPointNo");
            case 3: return res.getString("ConsumptionPointDepDescription");
        }
        // Indexes outside 0 to 3 get a null header; getColumnClass and getValueAtColumn also
        // return null for them.
        return null;
    }

    @Override
    public Class getColumnClass(int col)
    {
        switch(col){
            case 0: return Long.class;
            case 1: return String.class;
            case 2: return Long.class;
            case 3: return String.class;
        }
        return null;
    }

    @Override
    protected Object getValueAtColumn(IPOChild poChild, int col) 
    {
        // Each child must be a StockCountScheduleDist, and every column is read through its
        // distribution point, either directly or through that point's department.
        StockCountScheduleDist scsd = (StockCountScheduleDist) poChild;
        
        switch(col){
            case 0: return scsd.getDistributionPoint().getDepartment().getNumber();
            case 1: return scsd.getDistributionPoint().getDepartment().getDescription();
            case 2: return scsd.getDistributionPoint().getDistributionPointNumber();
            case 3: return scsd.getDistributionPoint().getDescription();
        }
        return null;
    }
    
}
