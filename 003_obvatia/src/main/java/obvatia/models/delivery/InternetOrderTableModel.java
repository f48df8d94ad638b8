/*
 * Shows internet orders as a read-only 8-column table of department, distribution point, status,
 * system user, timestamp and web-user login. Each row's department is taken through its
 * distribution point, so a missing distribution point also blanks the department columns. The
 * status column is typed as StatusRBGroup, which labels status values 1, 2 and 3.
 */
package obvatia.models.delivery;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.InternetOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

	public class InternetOrderTableModel extends ABSPOTableModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("InternetOrder_Res");
		
		public Object getValueAt(int row, int col) {
			InternetOrder order = (InternetOrder) getObjectAt(row);
			// Read once per cell call; a null distribution point makes dep null too, so columns 0
			// to 3 all return null.
			DistributionPoint dip = order.getDistributionPoint();
			Department dep = dip==null ? null : dip.getDepartment();
			switch (col) {
				case 0  : return dep==null ? null : Long.valueOf(dep.getNumber());
				case 1  : return dep==null ? null : dep.getDescription();
				case 2  : return dip==null ? null : Long.valueOf(dip.getDistributionPointNumber());
				case 3  : return dip==null ? null : dip.getDescription();
				// The raw status number, shown through StatusRBGroup because of the column class
				// below.
				case 4  : return order.getStatus();
				case 5  : return ProxyAppServer.getInstance().getSysUserName(order.getSystemUserID());
				case 6  : return order.getTimestamp();
				// Unlike the other columns, a missing web user yields an empty string rather than
				// null.
				case 7  : return order.getWebUser()!=null ? order.getWebUser().getLoginName() : "";
				default : return null;
			}
		}
		
		public boolean isCellEditable(int row, int col) {
			// Every cell is read-only; this model has no setValueAt.
			return false;
		}
		
		public int getColumnCount() {
			return 8;
		}
		
		public String getColumnName(int col) {
			switch (col) {
				case 0  : return res.getString("Department");
				case 1  : return res.getString("Department1");
				case 2  : return res.getString("Consumption_Point");
				case 3  : return res.getString("Consumption_Point1");
				case 4  : return res.getString("Status");
				case 5  : return res.getString("System_User");
				case 6  : return res.getString("Timestamp");
				case 7  : return res.getString("webuserColumn");
				default : return "";
			}
		}
		
		public Class getColumnClass(int col) {
			switch (col) {
				case 0  : return Long.class;
				case 1  : return String.class;
				case 2  : return Long.class;
				case 3  : return String.class;
				case 4  : return StatusRBGroup.class;
				case 5  : return String.class;
				case 6  : return Timestamp.class;
				case 7  : return String.class;
				default : return String.class;
			}	
		}
		
		public String getColumnProperty(int col) {
			return null;
		}
		
		/**
		 * Radio-button model for order status: 1 is labelled not counted, 2 counted and 3
		 * confirmed.
		 */
		public static class StatusRBGroup extends ABSRBBtnGroupModel {
			static ABSResourceBundle res = ABSResourceBundle.getBundle("InternetOrder_Res");
			
			public StatusRBGroup() {
				optionValues = new int[3];
				optionText   = new String[3];
				optionValues[0] = 1;
				optionText[0]   = res.getString("notCounted");
				optionValues[1] = 2;
				optionText[1]   = res.getString("counted");
				optionValues[2] = 3;
				optionText[2]   = res.getString("confirmed");
			}
		}
	}
