/*
 * Backs a read-only Swing table of customer process list details for outscan sorting, with one
 * CustomerProcessListDetail per row. getValueAt reads the sorting color, customer, department,
 * delivery date, service team, new batch count and route stops from each row. Column 0 turns the
 * color into a java.awt.Color. getColumnName loads its resource bundle on first use.
 */
package obvatia.models.scan;

import obvatia.bl.delivery.RouteStop;
import obvatia.bl.scan.CustomerProcessListDetail;
import obvatia.dto.DTOCodeDesc;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.Color;
import java.sql.Date;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class CustomerProcessListTableModel extends ABSPOTableModel {
	
	/* -------------ATTRIBUTES ----------------------------------*/
	ABSResourceBundle res;
	
	/* -------------METHODS-----------------------------------------*/
	
	@Override
	public Object getValueAt(int row, int col) {
		CustomerProcessListDetail cpl = (CustomerProcessListDetail) getObjectAt(row);
		// A missing row object gives an empty cell in every column.
		if(cpl == null) {
			return null;
		}
		ArrayList routeStops;
		switch(col){
			case 0 :{
				// The sorting color's hex string is converted to a Color. Columns 0, 7 and 8 are
				// empty when no sorting color is set.
				return ((cpl.getCustomerProcessList().getSortingcolor() != null) ? ABSUtil.getColorFromHexaValue(cpl.getCustomerProcessList().getSortingcolor().getColor()) : null);
			}
			case 1 : return (cpl.getBatchJobContent().getDepartment().getCustomer().getNumber());
			case 2 : return (cpl.getBatchJobContent().getDepartment().getCustomer().getName());
			case 3 : return (cpl.getBatchJobContent().getDepartment().getNumber());
			case 4 : return (cpl.getBatchJobContent().getDepartment().getDescription());
			case 5 : return (cpl.getOtherWS());
			case 6 : return (cpl.getBatchJobContent().getPlannedDeliveryDate());
			case 7 : return ((cpl.getCustomerProcessList().getSortingcolor() != null) ? (cpl.getCustomerProcessList().getSortingcolor().getDescription()) : null);
			case 8 : return ((cpl.getCustomerProcessList().getSortingcolor() != null) ? (cpl.getCustomerProcessList().getSortingcolor().getColorNumber()) : null);
			case 9 : return (cpl.isUserInstruction());
			case 10 : {
				// A customer with no service team, or a team with no description, shows an empty
				// string rather than null.
				DTOCodeDesc dto = cpl.getBatchJobContent().getDepartment().getCustomer().getDTOServiceTeam();
				if ((dto)!=null) {
					String description = dto.getDescription();
					if (description==null) {
						description = "";
					}
					return description;
				} else {
					return "";
				}
			}
			case 11:{
				// Zero or negative counts give null, so the cell stays blank instead of showing 0.
				return (cpl.getNewBatches() > 0) ? cpl.getNewBatches() : null;
			}
			case 12:{
				// No route stops give "", and several give "<Multiple>". Exactly one gives its
				// route number, followed by "/" and the container number when that is set. For
				// example, route 12 with container 3 shows "12/3", and without a container just
				// "12".
				routeStops = cpl.getRouteStops();
				if(routeStops != null && !routeStops.isEmpty()){
					if(routeStops.size() > 1){
						return "<Multiple>";
					}
					else{
						RouteStop routeStop = (RouteStop)routeStops.get(0);
						return routeStop.getRoute().getRouteNumber() + (routeStop.getContainerNumber() != null ? "/" + routeStop.getContainerNumber() : "");
					}
				}
				else{
					return "";
				}
			}
		}
		return null;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override
	public int getColumnCount() {
		return 13;
	}

	@Override
	public String getColumnName(int col) {
		if(res== null){
			res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
		}
		switch(col){
			case 0: return res.getString("Color");
			case 1: return res.getString("Customer_");
			case 2: return res.getString("Name");
			case 3: return res.getString("Dept_");
			case 4: return res.getString("Description");
			case 5: return res.getString("Other_WS");
			case 6: return res.getString("Del_Date");
			case 7: return res.getString("Color_Descr");
			// This header is a fixed string, not read from the bundle.
			case 8: return "Color nr";
			case 9: return res.getString("UserInstruction");
			case 10: return res.getString("ServiceTeam");
			case 11: return res.getString("NumberOfNewBatches");
			case 12: return res.getString("route_Container");
		}
		return "";
	}

	@Override
	public Class getColumnClass(int col) {
		// Column 9 is Boolean, 0 is Color, 6 is java.sql.Date, 1 and 3 are Long, and 8 and 11 are
		// Integer; every other column is String.
		switch(col){
			case 9: return java.lang.Boolean.class;
			case 0:	return java.awt.Color.class;
			case 6: return java.sql.Date.class;
			case 1: case 3: return java.lang.Long.class;
			case 8: case 11: return java.lang.Integer.class;
		}
		return java.lang.String.class;
	}
}
