/*
 * Backs an editable Swing table of container sticker rows, with one ContainersPerStop per row,
 * mostly read through its distribution point. The constructor asks the application server for the
 * company short name once and derives three flags that decide whether columns 7 to 9 are shown.
 * setValueAt writes edits back into the row object, stores it with updateObject and raises the
 * inherited edited flag.
 */
package obvatia.models.scan;

import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.ContainersPerStop;
import obvatia.forms.customer.TransportArticleComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

public class ContainerStickersAdvanceTableModel extends ABSPOTableModel {

	/**
	 * Each flag is true only when the company short name matches the code of that CustomerCode
	 * constant, ignoring case.
	 */
	private boolean isBDE;
	private boolean isBNL;
	private boolean isECL;
	
	/**
	 * This field is static, so every instance shares it; each constructor call replaces it with a
	 * new combo box.
	 */
	private static TransportArticleComboBox transportArticleCombo;

	ABSResourceBundle res = ABSResourceBundle.getBundle("PrintContainerStickersDialog_Res");

	public ContainerStickersAdvanceTableModel() {
		String compName = null; 
		// A failed lookup is passed to ExceptionHandler and leaves compName null. That makes all
		// three flags false, which hides columns 7 to 9.
		try {
			compName = ProxyAppServer.getInstance().getCompanyShortName();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		transportArticleCombo = TransportArticleComboBox.createComboBox();

		isBDE = (compName!=null ? String.valueOf(CustomerCode.BDE.getCode()).equalsIgnoreCase(compName) : false);
		isBNL = (compName!=null ? String.valueOf(CustomerCode.BNL.getCode()).equalsIgnoreCase(compName) : false);
		isECL = (compName!=null ? String.valueOf(CustomerCode.ECL.getCode()).equalsIgnoreCase(compName) : false);
	}

	@Override
	public int getColumnCount() {
		return 10;
	}

	@Override
	public boolean isColumnSuposeToShow(int col) {
		// Columns 7 to 9 appear only for the three matching companies.
		if (col>6) {
			return (isBDE || isBNL || isECL);
		}
		return true;
	}

	@Override
	public String getColumnName(int column) {
		switch(column) {
			case 0 : return res.getString("coldDepartmentNr");
			case 1 : return res.getString("coldDepartmentDesc");
			case 2 : return res.getString("colDistribPointNr");
			case 3 : return res.getString("colDelivPointNr");
			case 4 : return res.getString("colDelivPointDesc");
			case 5 : return res.getString("colColli");
			case 6 : return res.getString("colDistribPointDesc");
			case 7 : return res.getString("colNumberStickers");
			case 8 : return  res.getString("colRemark");
			case 9 : return res.getString("colTransportArticle");
		}
		return null;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Only columns 5, 8 and 9 accept edits from the table, so the column 7 branch in
		// setValueAt is reached only by direct calls.
		return (col==5 || col==8 || col==9);
	}

	@Override
	public Class getColumnClass(int column) {
		switch(column) {
			case 0 : return java.lang.Long.class;
			case 1 : return java.lang.String.class;
			case 2 : return java.lang.Long.class;
			case 3 : return java.lang.String.class;
			case 4 : return java.lang.String.class;
			case 5 : return java.lang.Long.class;
			case 6 : return java.lang.String.class;
			case 7 : return java.lang.Long.class;
			case 8 : return java.lang.String.class;
			case 9 : return TransportArticle.class;
		}
		return java.lang.String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		ContainersPerStop cps = (ContainersPerStop) getObjectAt(row);

		DistributionPoint dip = cps.getDistributionPoint();

		switch(col) {
			case 0 : return dip.getDepartment().getNumber();
			case 1 : return dip.getDepartment().getDescription();
			case 2 : return dip.getDistributionPointNumber();
			case 3 : return dip.getDeliveryPoint().getCode();
			case 4 : return dip.getDeliveryPoint().getDescription();
			// Column 5 shows the distribution point's system user ID under the colli header, and
			// setValueAt writes the same field.
			case 5 : return dip.getSystemUserID();
			case 6 : return dip.getDescription();
			case 7 : return cps.getNumberStickers();
			case 8 : return  cps.getRemark();
			case 9 : return cps.getTransportArticle();
		}
		return null;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		ContainersPerStop cps = (ContainersPerStop) getObjectAt(row);

		if(col==5) { // had any 'colli'?
			// An emptied numeric cell is stored as 0; a value is read as a number and converted
			// to long.
			if(value==null)
				cps.getDistributionPoint().setSystemUserID(0L);
			else
				cps.getDistributionPoint().setSystemUserID(((Number)value).longValue());
		}
		else if(col==7) { // had any 'number of stickers'?
			// An emptied cell stores 0; otherwise the value must be an Integer, which is widened
			// to long.
			if(value==null)
				cps.setNumberStickers(0L);
			else
				cps.setNumberStickers(((Integer)value).longValue());
		}
		else if(col==8) { // had any 'remark'?
			// A cleared remark is stored as an empty string rather than null.
			if(value==null)
				cps.setRemark("");
			else
				cps.setRemark((String)value);
		}
		else if(col==9) { // had any 'Transport article'?
			// A null choice leaves the current transport article unchanged, but the row is still
			// stored and marked edited.
			if(value!=null)
				cps.setTransportArticle((TransportArticle)value);
		}
		else
			return;

		// Only the four handled columns get here; other columns return early, so nothing is stored
		// or flagged.
		updateObject(row, cps);
		isAnythingEdited = true;
	}
}
