/*
 * Read-only table model with one row per internal supply chain: supplier number and name, priority
 * taken from the sequence number, whether the supplier is active, the saving user's name and the
 * timestamp.
 */
package obvatia.forms.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.garment.InternalSupplyChain;
import obvatia.models.POSequenceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;

public class InternalSupplyChainTableModel extends POSequenceTableModel {
		private ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res"); //$NON-NLS-1$
		
		public static final int NO_OF_COLUMNS = 6;
		
		/**
		 * Fixed when the model is built, so the active flag in column 3 compares supplier dates
		 * against the day of creation, not the day of each repaint.
		 */
		private Date currentDate;
		
		public InternalSupplyChainTableModel(){
			super();
			currentDate = new Date(System.currentTimeMillis());
		}

		@Override
		public int getColumnCount() {
			return NO_OF_COLUMNS;
		}

		@Override
		public String getColumnName(int col) {
			// The bundle is reloaded when it is null before the headers are looked up.
			if (res == null) 
				res = ABSResourceBundle.getBundle("StockRoom_Res");
			switch (col){
			case 0: return res.getString("lblSupplier"); //$NON-NLS-1$
			case 1: return res.getString("Name"); //$NON-NLS-1$ 
			case 2: return res.getString("Priority"); //$NON-NLS-1$
			case 3: return res.getString("lblActive"); //$NON-NLS-1$
			case 4: return res.getString("lblSystem_user"); //$NON-NLS-1$
			case 5: return res.getString("lblTimestamp");//$NON-NLS-1$
			}
			return null;
		}

		@Override
		public Class getColumnClass(int col) {
			switch (col){
			case 0: return Integer.class;
			case 1: return String.class;
			case 2: return Integer.class;
			case 3: return Boolean.class;
			case 4:return String.class;
			case 5: return Timestamp.class;
			}
			return null;
		}

		@Override
		protected Object getValueAtColumn(IPOChild poChild, int col) {
			InternalSupplyChain isc = (InternalSupplyChain)poChild;
			switch (col){
			case 0: return isc.getSupplier().getSupplierNumber();
			case 1: return isc.getSupplier().getName();
			case 2: return (int) isc.getSequenceNumber();
			// active when today lies between the supplier's active and inactive dates
			case 3: return ABSUtil.compareSQLDates(isc.getSupplier().getDateactive(), currentDate) <= 0 && ABSUtil.compareSQLDates(isc.getSupplier().getDateinactive(), currentDate) >= 0;
			// The user name is resolved through ProxyAppServer each time the cell value is
			// requested.
			case 4: return ProxyAppServer.getInstance().getSysUserName(isc.getSystemUserID());
			case 5: return isc.getTimestamp();
			}
			return null;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Every cell is read-only, so setValueAt is never reached by editing.
			return false;
		}

		@Override
		public void setValueAt(Object aValue, int row, int col) {
			InternalSupplyChain isc = (InternalSupplyChain)getObjectAt(row);
            if (isc == null){
                return;
            }
	}
}
