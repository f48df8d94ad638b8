/*
 * Displays BatchJobContent rows in a four-column table: batch number, planned delivery date,
 * status text and the workstation where the batch is in use. Status codes 1 to 4 are turned into
 * the New, InProgress, Released and Processed texts of the OutscanSortBatchForm_Res bundle.
 */
package obvatia.models.scan;

import obvatia.bl.scan.BatchJobContent;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

public class SearchCustomerInBatchTableModel extends ABSPOTableModel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
	/**
	 * Method getValueAt.
	 */
	public Object getValueAt(int row, int col) {
		BatchJobContent bjc = (BatchJobContent)getObjectAt(row);
		switch (col) {
			case 0:
				// Columns 0 and 3 assume the content has a batch job, and without one the call
				// throws NullPointerException.
				return bjc.getBatchJob().getBatchnumber();
			case 1:
				return bjc.getPlannedDeliveryDate();
			case 2:
				switch(bjc.getStatus()){
					case 1:
						return res.getString("New");
					case 2:
						return res.getString("InProgress");
					case 3:
						return res.getString("Released");
					case 4:
						return res.getString("Processed");
					default:
						return bjc.getBatchJob().getUseAtWorkstation();
				}
			case 3:
				return bjc.getBatchJob().getUseAtWorkstation();
		}
		return null;
	}
	
	/**
	 * Method getColumnCount.
	 */
	public int getColumnCount() {
		return 4;
	}
	
	/**
	 * Method getColumnName.
	 */
	public String getColumnName(int col) {
		// res is filled when the model is built, so this check reloads it only if it was later set
		// to null.
		if(res==null)res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
		switch (col) {
			case 0:
				return res.getString("BatchNo");
			case 1:
				return res.getString("DelDate");
			case 2:
				return res.getString("Status");
			case 3:
				return res.getString("InProgresAt");
			default:
				return "";
		}
	}
	
	/**
	 * Method getColumnClass.
	 */
	public Class getColumnClass(int col) {
		switch (col) {
			case 0:
				return Long.class;
			case 1:
				return Date.class;
			case 2:
				return String.class;
			case 3:
				return String.class;
			default:
				return String.class;
		}
	}
}
