/*
 * Shows the antenna configurations of a UHF reader as a read-only thirteen-column table, each row
 * taken from the inherited object list and cast to UhfAntennaConfiguration. getValueAt,
 * getColumnName and getColumnClass share the column indices 0 to 12, headers come from the
 * UhfReaderConfiguration_Res bundle, and isCellEditable blocks all edits. Column 12 is not stored
 * on the configuration; it is asked live from the TagReportDataPool singleton by antenna number. A
 * nested button-group model supplies two options for the receive sensitivity type.
 */
package obvatia.models.uhf;

import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.comm.TagReportDataPool;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Timestamp;

import org.llrp.ltk.types.UnsignedShort;

public class UhfAntennaConfigurationTableModel extends ABSPOTableModel {
	/**
	 * The field is transient, so it is null after deserialization, and getColumnName reloads it in
	 * that case.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");
	public UhfAntennaConfigurationTableModel() {}

	public Object getValueAt(int row, int col) {
		// Columns 1 and 7 check for a missing antenna model and return null instead of failing.
		UhfAntennaConfiguration uhfantennaconfiguration = (UhfAntennaConfiguration) getObjectAt(row);
		switch(col) {
			case 0:
				return uhfantennaconfiguration.getAntennaNumber();
			case 1:
				return uhfantennaconfiguration.getUhfAntennaModel() == null ? null : uhfantennaconfiguration.getUhfAntennaModel().getName();
			case 2:
				return uhfantennaconfiguration.isActive();
			case 3:
				// The actual power is rounded by ABSUtil.round with 2 and then divided by 100.0. A
				// rounded value of 3000 shows as 30.0, which fits the Double class given for
				// column 3.
				return ABSUtil.round(uhfantennaconfiguration.getTxPowerActual(),2)/100.0;
			case 4:
				return uhfantennaconfiguration.getRxSensitivity();
			case 5:
				return ABSUtil.round(uhfantennaconfiguration.getTxPowerCalculated(),2)/100.0;
			case 6:
				return uhfantennaconfiguration.getCableLoss();
			case 7:
				return uhfantennaconfiguration.getUhfAntennaModel() == null ? null : uhfantennaconfiguration.getUhfAntennaModel().getGain();
			case 8:
				return ProxyAppServer.getInstance().getSysUserName(uhfantennaconfiguration.getSystemUserID());
			case 9:
				return uhfantennaconfiguration.getTimestamp();
			case 10:
				return uhfantennaconfiguration.getTxPowerIndex();
			case 11:
				return uhfantennaconfiguration.getRxSensitivityIndex();
			case 12:
				// The antenna number is wrapped in an LLRP UnsignedShort to look up how many tags
				// the pool holds for that antenna, so the count can change between repaints.
				return TagReportDataPool.getInstance().getTagsCountOnAntenna(new UnsignedShort(uhfantennaconfiguration.getAntennaNumber()));
			default :
				return null;
		}
	}

	public void setValueAt(Object value, int row, int col) {
		UhfAntennaConfiguration uhfantennaconfiguration = (UhfAntennaConfiguration) getObjectAt(row);
	}

	public boolean isCellEditable(int row, int col) {
		// Every cell is read-only, whatever the row or column.
		return false;
	}

	public int getColumnCount() {
		return 13;
	}

	public String getColumnName(int col) {
		if (res == null)
			res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");

		switch(col) {
			case 0:
				return res.getString("colAntennaNumber");
			case 1:
				return res.getString("colBrandModel");
			case 2:
				return res.getString("colActive");
			case 3:
				return res.getString("colRealPower");
			case 4:
				return res.getString("colRealSensitivity");
			case 5:
				return res.getString("colCalculatedPower");
			case 6:
				return res.getString("colCableLoss");
			case 7:
				return res.getString("colAntennaGain");
			case 8:
				return res.getString("colSystemUser");
			case 9:
				return res.getString("colTimestamp");
			case 10:
				return res.getString("colPowerIndex");
			case 11:
				return res.getString("colSensitivityIndex");
			case 12:
				return res.getString("colNoOfTagsRead");
			default:
				return "";
		}
	}

	@SuppressWarnings("unchecked")
	public Class getColumnClass(int col) {
		switch(col) {
			case 0:
				return Integer.class;
			case 1:
				return String.class;
			case 2:
				return Boolean.class;
			case 3:
				return Double.class;
			case 4:
				return Integer.class;
			case 5:
				return Double.class;
			case 6:
				return Integer.class;
			case 7:
				return Double.class;
			case 8:
				return String.class;
			case 9:
				return Timestamp.class;
			case 10:
				return Integer.class;
			case 11:
				return Integer.class;
			case 12:
				return Integer.class;
			default:
				return String.class;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// No column of this table names a property.
		return null;
	}

	public static class RxSensitivityTypeRBBtnGroup extends ABSRBBtnGroupModel {

            public RxSensitivityTypeRBBtnGroup() {
            // Values 0 and 1 pair with the fixed labels Max and Specific. Unlike the reader
            // configuration groups, these texts are not read from a bundle.
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 0;
            optionText[0] = "Max";
            optionValues[1] = 1;
            optionText[1] = "Specific";
            }
    }
}
