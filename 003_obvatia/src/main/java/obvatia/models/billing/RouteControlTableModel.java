/*
 * Shows RouteControl data as ten columns of plain row lists. The constructor declares the columns,
 * and mapObjectToRow gets each row's values from a RouteControlTableRowHelper set to the current
 * language. It then replaces index 8, the packing status number, with its text. getObjectAt turns
 * a row list back into a RouteControl, so the list indices used here must match the order the
 * helper produces.
 */
package obvatia.models.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteControlTableRowHelper;
import obvatia.bl.delivery.Route;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.util.ArrayList;

public class RouteControlTableModel extends ABSDefaultTableModel {
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("Route_Res");
	
	RouteControlTableRowHelper tableRowHelper;

	public RouteControlTableModel() {
        addColumn("Column_0", "ID", Long.class, false, null);
        addColumn("Column_1", res.getString("Route_Number"), Integer.class, true, null);
        addColumn("Column_2", res.getString("lblDescription"), String.class, true, null);
        addColumn("Column_3", res.getString("lblPackingDay"), String.class, true, null);
        addColumn("Column_4", res.getString("lblTruck"), String.class, true, null);
        addColumn("Column_5", res.getString("lblDriver"), String.class, true, null);
        addColumn("Column_6", "DrivingDate", Date.class, true, null);
        addColumn("Column_7", "ActiveStockCompleted", Boolean.class, true, null);
        addColumn("Column_8", res.getString("lblPackingStatus"), String.class, true, null);
		addColumn("Column_9", res.getString("lblBulkPutUpCompleted"), String.class, true, null);

		tableRowHelper =  new RouteControlTableRowHelper(ABSSettings.getCurrentLanguage());
	}
	
    @Override
    protected ArrayList mapObjectToRow(Object obj) {
        ArrayList row = tableRowHelper.mapObjectToRow(obj);
        if ((row != null) && row.size() > 0) {
            // replace the numeric packing status with its description
            int packingstatus = ((Integer)row.get(8)).intValue();
			// Removing and then inserting at index 8 keeps the row the same length, so every other
			// column keeps its index. For example, status 3 becomes the text for lblIn_Progress.
			row.remove(8);
			row.add(8,getPackingStatusDescr(packingstatus));
    	}
    	return row;
    }
	
	  @Override
	  public Object getObjectAt(int row) {
	    ArrayList arrayOnRow = (ArrayList) super.getObjectAt(row);
	    if (arrayOnRow == null) {
	    	return null;
	    } else {
	    	// A new, partly filled RouteControl is built on each call. It gets only the ID, route
	    	// number, description, driving date and the two completion flags, and changes to it do
	    	// not reach the row.
	    	RouteControl rc = new RouteControl();
	    	rc.setID((Long) arrayOnRow.get(0));
	    	rc.setRoute(new Route());
	    	rc.getRoute().setRouteNumber((Integer)arrayOnRow.get(1));
	    	rc.getRoute().setDescription((String)arrayOnRow.get(2));
	    	rc.setDrivingDate((Date)arrayOnRow.get(6));
	    	rc.setActiveStockCompleted((Boolean)arrayOnRow.get(7));
	    	rc.setBulkPutUpRouteCompleted((Boolean)arrayOnRow.get(9));
	      return rc;
	    }
	  }
	  
	  /**
	   * Maps the packing status values 1 to 4 to labels from the RouteStatusControl_Res bundle,
	   * which is loaded on each call. Any other value, including 0, gives "".
	   */
	  public String getPackingStatusDescr(int i) {
	  		String str = "";
	  		ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
			switch (i) {
				case 1:
					str = res.getString("lblNo_Put_Up_Printed");
					break;
				case 2:
					str = res.getString("lblPut_Up_Printed");
					break;
				case 3:
					str = res.getString("lblIn_Progress");
					break;
				case 4:
					str = res.getString("lblCompleted");
					break;
				default:
					break;
			}
			return str;
	  }
}
