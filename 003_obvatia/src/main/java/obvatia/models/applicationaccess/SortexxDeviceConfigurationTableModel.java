/*
 * Eighteen-column table of sorting device configurations that cannot be edited. It shows the
 * plant, network address, sensor and warning light options, mode flags, audit fields and the
 * workstation tied to the configured LED color. Three nested option groups turn stored numbers
 * into display text for sensor delay, simultaneous items and color, and getColumnClass names each
 * group for its column. Headers come from the SortexxDeviceConfiguration_Res bundle.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.SorTexxDeviceConfig;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class SortexxDeviceConfigurationTableModel extends ABSPOTableModel {
	/**
	 * transient keeps the bundle out of the model's serialized state.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SortexxDeviceConfiguration_Res");

	@Override
	public Object getValueAt (int row, int col) {
            SorTexxDeviceConfig sortexxdeviceconfiguration = (SorTexxDeviceConfig) getObjectAt(row);
            switch (col) {
                // Plant code and name are null when no plant is set, so a row without a plant
                // still renders.
                case 0:  return (sortexxdeviceconfiguration.getPlant() == null ? null : sortexxdeviceconfiguration.getPlant().getCode());
                case 1:  return (sortexxdeviceconfiguration.getPlant() == null ? null : sortexxdeviceconfiguration.getPlant().getName());
                case 2:  return sortexxdeviceconfiguration.getIpNumber();
                case 3:  return sortexxdeviceconfiguration.getPort();
                case 4:  return sortexxdeviceconfiguration.getDescription();
                case 5:  return sortexxdeviceconfiguration.isSensorsAttached();
                case 6:  return sortexxdeviceconfiguration.getSensorPollInterval();
                case 7:  return sortexxdeviceconfiguration.getSensorDelayTime();
                case 8:  return sortexxdeviceconfiguration.isWarningLightAttached();
                case 9:  return sortexxdeviceconfiguration.getNoOfSimultaneousItems();
                case 10: return sortexxdeviceconfiguration.isConfirmModeDefOn();
                case 11: return sortexxdeviceconfiguration.isUserMayChangeMode();
                case 12: return sortexxdeviceconfiguration.isDebugMode();
                // Resolved to a user name through the app server each time the cell is read.
                case 13: return ProxyAppServer.getInstance().getSysUserName(sortexxdeviceconfiguration.getSystemUserID());
                case 14: return sortexxdeviceconfiguration.getTimestamp();
                case 15: {
                    // Columns 15 and 16 each look up the workstation for the row's own color
                    // index, and each shows null when no workstation is found for that index.
                    Workstation w1 = sortexxdeviceconfiguration.getWorkstationForColorIndex(sortexxdeviceconfiguration.getColorIndex());
                    return w1 == null ? null : w1.getCode();
                }
                case 16: {
                    Workstation w2 = sortexxdeviceconfiguration.getWorkstationForColorIndex(sortexxdeviceconfiguration.getColorIndex());
                    return w2 == null ? null : w2.getDescription();
                }
                case 17: return sortexxdeviceconfiguration.getColorIndex();
                default: return null;
                }

	}

	@Override
	public boolean isCellEditable(int row, int col) { return false; }

	@Override
	public int getColumnCount() {
            // Must match cases 0 to 17 in getValueAt, getColumnName and getColumnClass.
            return 18;
	}

	@Override
	public String getColumnName(int col) {
            switch (col) {
                case 0:  return res.getString("colPlantCode");
                case 1:  return res.getString("colPlantDescription");
                case 2:  return res.getString("colIpNumber");
                case 3:  return res.getString("colPort");
                case 4:  return res.getString("colDescription");
                case 5:  return res.getString("colSensorsAttached");
                case 6:  return res.getString("colSensorPollInterval");
                case 7:  return res.getString("colSensorDelayTime");
                case 8:  return res.getString("colWarningLightAttached");
                case 9:  return res.getString("colSimultaneousItems");
                case 10: return res.getString("colConfirmMode");
                // Column 11 shows isUserMayChangeMode under this header key.
                case 11: return res.getString("colConfirmModeOptional");
                case 12: return res.getString("colDebugMode");
                case 13: return res.getString("colSystemUser");
                case 14: return res.getString("colTimestamp");
                case 15: return res.getString("colWorkstationCode");
                case 16: return res.getString("colWorkstationDescription");
                case 17: return res.getString("colLEDColor");
                default: return "";
            }
	}

	@Override
	public Class getColumnClass(int col) {
            switch (col) {
                case 0: return String.class;
                case 1: return String.class;
                case 2: return String.class;
                case 3: return Integer.class;
                case 4: return String.class;
                case 5: return Boolean.class;
                case 6: return Integer.class;
                // Columns 7, 9 and 17 are typed as option groups, so their stored numbers map to
                // the text defined below.
                case 7: return SensorDelayTimeRBBtnGroup.class;
                case 8: return Boolean.class;
                case 9: return SimultaneousItemsRBBtnGroup.class;
                case 10: return Boolean.class;
                case 11: return Boolean.class;
                case 12: return Boolean.class;
                case 13: return String.class;
                case 14: return Timestamp.class;
                case 15: return String.class;
                case 16: return String.class;
                case 17: return ColorRBBtnGroup.class;
                default: return String.class;
                }
	}

	@Override
	public String getColumnProperty(int col) {
            // No column has a property name; null is returned for every column.
            return null;
	}

	/**
	 * The stored value is a position from 0 to 9, but the text shows a different number: 0, 1, 2,
	 * 5, 10, 20, 50, 100, 200, 500. For example, a stored 4 is shown as "10" and a stored 9 as
	 * "500". No unit is attached to the text.
	 */
	public static class SensorDelayTimeRBBtnGroup extends ABSRBBtnGroupModel {
		public SensorDelayTimeRBBtnGroup(){
			optionValues = new int[10];
			optionText = new String[10];
			
			optionValues[0] = 0;
			optionText[0] =  "0";
			optionValues[1] = 1;
			optionText[1] =  "1";
			optionValues[2] = 2;
			optionText[2] =  "2";
			optionValues[3] = 3;
			optionText[3] =  "5";
			optionValues[4] = 4;
			optionText[4] =  "10";
			optionValues[5] = 5;
			optionText[5] =  "20";
			optionValues[6] = 6;
			optionText[6] =  "50";
			optionValues[7] = 7;
			optionText[7] =  "100";
			optionValues[8] = 8;
			optionText[8] =  "200";
			optionValues[9] = 9;
			optionText[9] =  "500";
		}
	}

	/**
	 * Offers one or two simultaneous items, with matching value and text.
	 */
	public static class SimultaneousItemsRBBtnGroup extends ABSRBBtnGroupModel {
		public SimultaneousItemsRBBtnGroup(){
			optionValues = new int[2];
			optionText = new String[2];
			
			optionValues[0] = 1;
			optionText[0] =  "1";
			optionValues[1] = 2;
			optionText[1] =  "2";
		}
	}

	public static class ColorRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * Instance field initialised before the constructor body runs, so the labels below can
		 * read it.
		 */
		private ABSResourceBundle res = ABSResourceBundle.getBundle("SortexxDeviceConfiguration_Res");

		/**
		 * Values start at 1: 1 is green, 2 red and 3 yellow, each with a localized label.
		 */
		public ColorRBBtnGroup(){
			optionValues = new int[3];
			optionText = new String[3];
			
			optionValues[0] = 1;
			optionText[0] =  res.getString("colorGreen");
			optionValues[1] = 2;
			optionText[1] =  res.getString("colorRed");
			optionValues[2] = 3;
			optionText[2] =  res.getString("colorYellow");
		}
	}
}
