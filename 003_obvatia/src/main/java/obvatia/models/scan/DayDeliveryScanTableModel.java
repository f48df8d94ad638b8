/*
 * Backs a Swing table of the day's delivery scans, with one DeliveryScan per row. Route, customer,
 * department, distribution point and delivery point columns sit alongside delivery totals.
 * getValueAt follows the scan's links to each value and turns any null met on the way into an
 * empty cell.
 */
package obvatia.models.scan;

import obvatia.bl.scan.DeliveryScan;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class DayDeliveryScanTableModel extends ABSPOTableModel
{
/* ------------ ATTRIBUTES -------------------------------------------------------------- */
	private transient ABSResourceBundle res;

/* ------------- METHODS ------------------------------------------------------------------*/
	public DayDeliveryScanTableModel()  {
		// The bundle is loaded once here, and getColumnName reads the headers from it.
		res= ABSResourceBundle.getBundle("BatchDeliveryNote_Res");
	}

	@Override
	public Object getValueAt(int row, int col) {

		DeliveryScan deliveryscan = (DeliveryScan)getObjectAt(row);

		// A NullPointerException from anywhere in the chain is caught and shown as an empty cell.
		// That includes a null row object, a missing route control or a missing customer link.
		try {
		switch (col) {
			default: return null;
			// Columns 0 and 1 need both the route control and its route.
			case 0: return deliveryscan.getRouteControl().getRoute().getRouteNumber();
			case 1: return deliveryscan.getRouteControl().getRoute().getDescription();
			// Column 2 shows the delivery note adjustment under the stop number header.
			case 2: return deliveryscan.getDelNoteAdjustment();
			case 3: return deliveryscan.getCustomerLink().getCustomerNumber();
			case 4: return deliveryscan.getCustomerLink().getName();
			case 5: return deliveryscan.getTotalNumberOfPieces();
			case 6: return deliveryscan.getTotalNotDelivered();
			// Department columns need both the distribution point link and its department link. If
			// either is missing, the cell gets null without reaching the catch.
			case 7: return (deliveryscan.getDistributionPointLink()==null ||
							deliveryscan.getDistributionPointLink().getDepartmentLink()==null ? null :
				   			deliveryscan.getDistributionPointLink().getDepartmentLink().getDepartmentNumber());
			case 8: return (deliveryscan.getDistributionPointLink()==null ||
							deliveryscan.getDistributionPointLink().getDepartmentLink()==null ? null :
							deliveryscan.getDistributionPointLink().getDepartmentLink().getDescription());
			case 9: return (deliveryscan.getDistributionPointLink()==null? null: deliveryscan.getDistributionPointLink().getDistributionPointNumber());
			case 10: return (deliveryscan.getDistributionPointLink()==null? null:   deliveryscan.getDistributionPointLink().getDescription());
			// The delivery point is read from the scan's own link, not through the distribution
			// point.
			case 11: return (deliveryscan.getDeliveryPointLink()==null? null: deliveryscan.getDeliveryPointLink().getCode());
			case 12: return (deliveryscan.getDeliveryPointLink()==null? null:   deliveryscan.getDeliveryPointLink().getDescription());
			case 13: return deliveryscan.getTotalNotDeliveredCOG();
		}
		} catch (NullPointerException pointerException) {
			return null;
		}

	}

	@Override
	public int getColumnCount() {
		return 14;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
			// Indexes outside 0 to 13 get an empty header.
			default:	return "";
			case 0 :    return res.getString("lblRouteNumber");
			case 1 :    return res.getString("lblDescription");
			case 2 :    return res.getString("lblStop_Number");
			case 3 :    return res.getString("lblCustomer_Number");
			case 4 :    return res.getString("lblCustomer_Name");
			case 5 :    return res.getString("lblPieces");
			case 6 :    return res.getString("lblNotDelivered");
			case 7:     return res.getString("lblDepartment_Number");
			case 8:     return res.getString("lblDepartmentDescr");
			case 9:     return res.getString("lblDistrPointNr");
			case 10:    return res.getString("lblDistrPointDescr");
			case 11:    return res.getString("lblDeliveryPointCode");
			case 12:    return res.getString("lblDelivPointDesc");
			case 13:    return res.getString("lblNotDeliveredCOG");
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
			// Columns 0, 2, 5, 6 and 13 are Integer, and 3, 7 and 9 are Long. All the rest,
			// including the descriptions and the delivery point code, are String.
			case 0: case 2: return java.lang.Integer.class;
			case 5: case 6: case 13: return java.lang.Integer.class;
			case 3: case 7: case 9: return java.lang.Long.class;
			default:	return java.lang.String.class;
		}
	}
}
