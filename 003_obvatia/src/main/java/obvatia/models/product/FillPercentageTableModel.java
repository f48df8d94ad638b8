/*
 * Shows PlantProductSettings rows as product code, product description, fill percentage, system
 * user and timestamp, and only the fill percentage cell is editable. An edit stores the new
 * Integer, marks the object for update or insert, writes it back into the model and flags both
 * this model and the owning FillPercentageTable as changed. getColumnProperty supplies a property
 * name for each column.
 */
package obvatia.models.product;

import obvatia.bl.customer.Language;
import obvatia.bl.product.PlantProductSettings;
import obvatia.forms.product.FillPercentageTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

import javax.swing.JPanel;

public class FillPercentageTableModel extends ABSPOTableModel {
	
	ABSResourceBundle res=ABSResourceBundle.getBundle("PlantProductSettings_Res");
	private JPanel panel;
	private FillPercentageTable table;

	public FillPercentageTableModel(FillPercentageTable table) {	
		super();
		this.table = table;
	}
	
	public void setParentPanel(JPanel panel){
		this.panel=panel;
	}

    @Override
	public Object getValueAt(int row, int col) {
		// The product description is taken in the current UI language on each call.
		PlantProductSettings pps=(PlantProductSettings) getObjectAt(row);		
		Language lng = ABSSettings.getCurrentLanguage();
		switch(col){
			case 0:return pps.getProduct().getCode();
	  		case 1:return pps.getProduct().getDescription(lng);
	  		case 2:return pps.getFillPercentage();
	  		case 3:return  ProxyAppServer.getInstance().getSysUserName(pps.getSystemUserID());
	  		case 4:return pps.getTimestamp();
		    default:return null;		  
		}
	}
		
	
	public void setValueAt(Object aValue,int row, int col){
		PlantProductSettings  pps=(PlantProductSettings)getObjectAt(row);
		// Other columns change no property, but the steps after this block still run for them.
		if (col==2){
			if (aValue==null) {
				pps.setFillPercentage(null);
				// An ID above 0 gives 'U' (update), otherwise 'I' (insert); for example ID 0 gives
				// 'I'.
				pps.setDbFlag(pps.getID()>0?'U':'I');
			} else if (pps.getFillPercentage()==null ||
			    (pps.getFillPercentage()!=null && 
                 pps.getFillPercentage().intValue()!=((Integer)aValue).intValue())){		
				// Reached only when the value actually changes: 80 edited to 80 leaves the object
				// and its flag alone, while 80 to 90 stores 90 and sets the flag.
				pps.setFillPercentage((Integer)aValue);
				pps.setDbFlag(pps.getID()>0?'U':'I');
			}
		}
		// Runs for any column and even for an unchanged value, so isAnythingEdited becomes true on
		// every setValueAt call.
		updateObject(row,pps);
		isAnythingEdited=true;
		// The owning table may be null, in which case only this model records the change.
		if (table!=null)
			table.setSomethingChanged(true);
	}
	
	public boolean isCellEditable(int row, int col){
		if (col==2)
			return true;
        else	
			return false;	
	}

	public int getColumnCount() {		
		return 5;
	}

	public String getColumnName(int col) {		
		switch (col) {
	  		case 0: return res.getString("ProductCode");
	  		case 1: return res.getString("ProductDesc");
	  		case 2: return res.getString("FillPercentage_Text");	  		
	  		case 3: return res.getString("System_User");
	  		case 4: return res.getString("Timestamp");	  		
	    }
	    // An unknown column index gets an empty header instead of null.
	    return "";
	}
	
	public Class getColumnClass(int col) {
		switch (col) {
	  		case 0: return String.class;
	  		case 1: return String.class;
	  		// Declared Integer since setValueAt casts the edited value to Integer.
	  		case 2: return Integer.class;
	  		case 3: return String.class;
	  		case 4: return Timestamp.class;	  		
	    }
	    // Any other index falls back to String.class.
	    return String.class;	
	}
	
	@Override
    public String getColumnProperty(int col){
		switch (col) {
	  		case 0: return "productcode";
	  		case 1: return "productdesc";
	  		case 2: return "FILLPERCENTAGE";	  		
	  		case 3: return "SYSTEMUSER";
	  		case 4: return "TIMESTAMP";	  		
	    }
	    return null;
	}
}
