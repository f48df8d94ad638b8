/*
 * Lists the DeliveryScan records of a route as a 13-column table in which only the dispatch-card
 * count (column 4) can be edited. getValueAt reads the stop number, the customer, the piece and
 * non-delivery totals, and the department, distribution point and delivery point linked to each
 * scan. setValueAt writes column 4 back to the scan and passes the scan to the inherited
 * updateObject. Headers come from the BatchDeliveryNote_Res bundle.
 */
package obvatia.models.scan;

import obvatia.bl.scan.DeliveryScan;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class RouteDeliveryScanTableModel extends ABSPOTableModel{

	/**
	 * Transient, so it is not written when the model is serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BatchDeliveryNote_Res");

	/**
	 * Method setValueAt.
	 */
	public void setValueAt(Object objValue, int row, int col) {
		DeliveryScan ds = (DeliveryScan)getObjectAt(row);
		// Only column 4 is written, and every other column is ignored. A non-null value that is
		// not a Number makes the cast throw ClassCastException before updateObject is reached.
		switch (col) {
			case 4:
				// Clearing the cell stores zero dispatch cards; any other value is read as a number.
				if(objValue == null) ds.setNumberOfDispatchCards(0);
				else ds.setNumberOfDispatchCards(((Number) objValue).intValue());
				updateObject(row, ds);
				break;
			default:
				break;
			}
	}
	
	/**
	 * Method isCellEditable.
	 */
	public boolean isCellEditable(int row, int col) {
		// Must agree with setValueAt, which handles only column 4.
		switch (col) {
			case 4:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Method getValueAt.
	 */
	public Object getValueAt(int row, int col) {
		DeliveryScan deliveryscan = (DeliveryScan)getObjectAt(row);
		switch (col) {
			case 0:
				return deliveryscan.getDelNoteAdjustment();
			case 1:
				// Columns 1 and 2 assume every scan has a customer link, and a missing one throws
				// NullPointerException.
				return deliveryscan.getCustomerLink().getCustomerNumber();
			case 2:
				return deliveryscan.getCustomerLink().getName();
			case 3:
				return deliveryscan.getTotalNumberOfPieces();
			case 4:
				return deliveryscan.getNumberOfDispatchCards();
			case 5:
				return deliveryscan.getTotalNotDelivered();
			case 6:
				// Columns 6 and 7 need both a distribution point and its department, and the cell
				// is empty if either is missing.
				if(deliveryscan.getDistributionPointLink()==null)
					return null;
				else if(deliveryscan.getDistributionPointLink().getDepartmentLink() ==null)
					return null;
				else
					return deliveryscan.getDistributionPointLink().getDepartmentLink().getDepartmentNumber();
			case 7:
				if(deliveryscan.getDistributionPointLink()==null)
					return null;
				else if(deliveryscan.getDistributionPointLink().getDepartmentLink() ==null)
					 return null;
				else
					return deliveryscan.getDistributionPointLink().getDepartmentLink().getDescription();
			case 8:
				// Columns 8 and 9 need only the distribution point.
				if(deliveryscan.getDistributionPointLink()==null)
					return null;
				else 
					return deliveryscan.getDistributionPointLink().getDistributionPointNumber();
			case 9:
				if(deliveryscan.getDistributionPointLink()==null)
					return null;
				else 
					return deliveryscan.getDistributionPointLink().getDescription();
			case 10:
				// Columns 10 and 11 read the separate delivery point link and are empty without
				// it.
				if (deliveryscan.getDeliveryPointLink() == null)
					return null;
				else
					return deliveryscan.getDeliveryPointLink().getCode();
			case 11:
				if (deliveryscan.getDeliveryPointLink() == null)
					return null;
				else
					return deliveryscan.getDeliveryPointLink().getDescription();
			case 12:
				return deliveryscan.getTotalNotDeliveredCOG();
		}
		return null;
	}
	
	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		// Indexes 0 to 12 must line up across getValueAt, getColumnName and getColumnClass.
		return 13;
	}
	
	/**
	 * Method getColumnName.
	 */
	public String getColumnName(int col) {
		switch (col) {
			case 0:
				return res.getString("lblStop_Number");
			case 1:
				return res.getString("lblCustomer_Number");
			case 2:
				return res.getString("lblCustomer_Name");
			case 3:
				return res.getString("lblPieces");
			case 4:
				return res.getString("nrDispatchCards");
			case 5:
				return res.getString("lblNotDelivered");
			case 6:
				return res.getString("lblDepartment_Number");
			case 7:
				return res.getString("lblDepartmentDescr");
			case 8:
				return res.getString("lblDistrPointNr");
			case 9:
				return res.getString("lblDistrPointDescr");
			case 10:
				return res.getString("lblDeliveryPointCode");
			case 11:
				return res.getString("lblDelivPointDesc");
			case 12:
				return res.getString("lblNotDeliveredCOG");
		}
		return "";
	}

	/**
	 * Method getColumnClass.
	 */
	public Class getColumnClass(int col) {
		switch (col) {
			case 0:
				return Long.class;
			case 1:
				return Long.class;
			case 2:
				return String.class;
			case 3:
				return Integer.class;
			case 4:
				return Integer.class;
			case 5:
				return Integer.class;
			case 6:
				return Long.class;
			case 7:
				return String.class;
			case 8:
				return Long.class;
			case 9:
				return String.class;
			case 10:
				return String.class;
			case 11:
				return String.class;
			case 12:
				return Integer.class;
		}
		return String.class;
	}
	
	/**
	 * Method getColumnProperty.
	 */
	public String getColumnProperty(int col) {
		// No column has a property name.
		return null;
	}
}
