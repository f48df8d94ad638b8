/*
 * Backs a read-only Swing table of delivery scans, with one DeliveryScan per row across fifteen
 * columns. The columns show department, distribution point, delivery point address, transport
 * article and delivery totals. getValueAt walks the scan's department and distribution point links
 * and returns null where a link is absent. getColumnName and getColumnClass give the header and
 * type for the same column indexes.
 */
package obvatia.models.scan;

import obvatia.bl.scan.DeliveryScan;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

public class CustomerDeliveryScanTableModel extends ABSPOTableModel
{
/* ------------ ATTRIBUTES -------------------------------------------------------------- */
	private transient ABSResourceBundle res;

/* ------------- METHODS ------------------------------------------------------------------*/
	public CustomerDeliveryScanTableModel()  {
		// The bundle is loaded once per model and used only by getColumnName.
		res= ABSResourceBundle.getBundle("BatchDeliveryNote_Res");
	}
	
	@Override
	public Object getValueAt(int row, int col) {

		DeliveryScan deliveryscan = (DeliveryScan) this.getObjectAt(row);
		
		/* In case of an empty (new?) table */
		if (deliveryscan==null) {
			return null;
		}

		// The default label comes first, but Java selects by value, so any index outside 0 to 14
		// yields null.
		switch (col) {
			default:
				return null;
			// The department columns 0 and 1 are empty when the scan has no department link.
			case 0:
				return (deliveryscan.getDepartmentLink()==null? null: deliveryscan.getDepartmentLink().getDepartmentNumber());
			case 1:
				return (deliveryscan.getDepartmentLink()==null? null: deliveryscan.getDepartmentLink().getDescription());
			case 2:
				return (deliveryscan.getDistributionPointLink()==null? null: deliveryscan.getDistributionPointLink().getDistributionPointNumber());
			case 3:
				return (deliveryscan.getDistributionPointLink()==null? null: deliveryscan.getDistributionPointLink().getDescription());
			case 4:
				// This value is read directly from the scan, so it needs no link check.
				return deliveryscan.getTotalNumberOfPieces();
			// Like columns 0 to 3, columns 5 to 9 show an empty cell when the distribution point
			// link is absent.
			case 5:
				// Only the link itself is checked; the delivery point and its address are
				// dereferenced as returned.
				return (deliveryscan.getDistributionPointLink()==null? null: deliveryscan.getDistributionPointLink().getDeliveryPoint().getCode());
			case 6:
				return (deliveryscan.getDistributionPointLink()==null? null: deliveryscan.getDistributionPointLink().getDeliveryPoint().getDescription());
			case 7:
				return (deliveryscan.getDistributionPointLink()==null? null: deliveryscan.getDistributionPointLink().getDeliveryPoint().getDeliveryAddress().getStreet());
			case 8:
				return (deliveryscan.getDistributionPointLink()==null? null: deliveryscan.getDistributionPointLink().getDeliveryPoint().getDeliveryAddress().getZipCode());
			case 9:
				return (deliveryscan.getDistributionPointLink()==null? null: deliveryscan.getDistributionPointLink().getDeliveryPoint().getDeliveryAddress().getCity());
			// Columns 10 to 14 are read straight from the scan without any link.
			case 10:
				return deliveryscan.getTransportArticleCode();
			case 11:
				return deliveryscan.getTransportArticleDesc();
			case 12:
				return deliveryscan.getTotalNotDelivered();
			case 13:
				return deliveryscan.getCalculatedPlannedDeliveryDate();
			case 14:
				return deliveryscan.getTotalNotDeliveredCOG();
		}

	}

	/**
	 * This method is empty to match isCellEditable, which returns false for every cell.
	 */
	@Override
	public void setValueAt(Object value, int row, int col){
		/* Nothing to do, table is not editable */
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override
	public int getColumnCount() {
		return 15;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
			// Indexes outside 0 to 14 get an empty header.
			default:	return "";
			case 0 :    return res.getString("lblDepartment_Number");
			case 1 :    return res.getString("lblDepartment_Name");
			case 2 :    return res.getString("lblCons_Point_Number");
			case 3 :    return res.getString("lblCons_Point_Name");
			case 4 :    return res.getString("lblPieces");
			case 5 :    return res.getString("lblDeliveryPointCode");
			case 6 :    return res.getString("lblDeliveryPointDescr");
			case 7 :    return res.getString("lblStreet");
			case 8 :    return res.getString("lblZipcode");
			case 9 :    return res.getString("lblCity");
			case 10 :   return res.getString("lblTransportArticleCode");
			case 11 :   return res.getString("lblTransportArticleDesc");
			case 12 :   return res.getString("lblNotDelivered");
			case 13 :   return res.getString("lblPlannedDeliveryDate");
			case 14 :   return res.getString("lblNotDeliveredCOG");
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
			// Number columns 0 and 2 are Long, the count columns 4, 12 and 14 are Integer, and
			// column 13 is a java.sql.Date; every other column falls to String.
			case 2: case 0: return java.lang.Long.class;
			case 12: case 4: 
			case 14: return java.lang.Integer.class;
			case 1: case 3: return java.lang.String.class;
			case 13: return Date.class;
			default:	return java.lang.String.class;
		}
	}

	/**
	 * This returns null for every column, so no column is tied to a property name.
	 */
	@Override
	public String getColumnProperty(int col) {
		return null;
	}
}
