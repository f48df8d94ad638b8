/*
 * Shows inventory categories in a read-only table, with headers from the "ClientCategories_Res"
 * bundle. Each row is an InventoryCategory. getValueAt, getColumnName and getColumnClass use the
 * same five column indices, so adding a column means changing all three and getColumnCount
 * together. Column 4 holds the use-for-invoicing value. Its column class is the nested
 * radio-button group model, which pairs the stored integers 0 to 4 with localized labels.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.InventoryCategory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class InventoryCategoriesTableModel extends ABSPOTableModel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");

	public Object getValueAt(int row, int col)
	{
		InventoryCategory ic = (InventoryCategory)getObjectAt(row);
		switch(col)
		{
		case 0: return ic.getCategoryCode();
		case 1: return ic.getDescription();
		// Shows the system user's name, looked up through the application server proxy, not the
		// stored id.
		case 2: return ProxyAppServer.getInstance().getSysUserName(ic.getSystemUserID());
		case 3: return ic.getTimestamp();
                // Returns the stored use-for-invoicing integer. getColumnClass pairs this column
                // with UseForInvoicingRBBtnGroupModel.
                case 4: return ic.getUseForInvoicing();
		default: return null;
		}
	}

	public boolean isCellEditable(int row, int col)
	{
            // Every cell is read-only, whatever the row or column.
            return false;
	}

	public int getColumnCount()
	{
            return 5;
	}
	
        public String getColumnName(int col)
        {
            // If the field is null, the bundle is reloaded before the header lookup.
            if(res==null){ res=ABSResourceBundle.getBundle("ClientCategories_Res"); }
            switch(col)
            {
                case 0: return res.getString("lblCategoryCode");
                case 1: return res.getString("lblDescription");
                case 2: return res.getString("lblSystem_User");
                case 3: return res.getString("lblTimestamp");
                case 4: return res.getString("colUseForInvoicing");
                default: return ""; 
            }
        }

    public Class getColumnClass(int col)
    {
        switch(col)
        {
            case 0: return String.class;
            case 1: return String.class;
            case 2: return String.class;
            case 3: return Timestamp.class;
            case 4: return UseForInvoicingRBBtnGroupModel.class;
            default: return String.class;
        }
    }

    /**
     * Builds the five choices for the use-for-invoicing column. Both arrays are filled by index,
     * so value i is labelled by key rbUseForInvoicing_i; for example, value 3 shows
     * rbUseForInvoicing_3.
     */
    public static class UseForInvoicingRBBtnGroupModel extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res= ABSResourceBundle.getBundle("ClientCategories_Res");

        public UseForInvoicingRBBtnGroupModel()
        {
            optionValues= new int[5];
            optionText= new String[5];
            optionValues[0]= 0; optionText[0]= res.getString("rbUseForInvoicing_0");
            optionValues[1]= 1; optionText[1]= res.getString("rbUseForInvoicing_1");
            optionValues[2]= 2; optionText[2]= res.getString("rbUseForInvoicing_2");
            optionValues[3]= 3; optionText[3]= res.getString("rbUseForInvoicing_3");
            optionValues[4]= 4; optionText[4]= res.getString("rbUseForInvoicing_4");
        }
    }
}
