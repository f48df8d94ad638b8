/*
 * Lays out UHF reader configurations as a read-only table of 28 columns, each row an
 * UhfReaderConfiguration taken by index from the inherited object list. getValueAt, getColumnName,
 * getColumnClass and getColumnProperty all switch on the same index from 0 to 27, so they must
 * change together with getColumnCount. Columns that hold coded choices report one of the nested
 * button-group classes as their column class, and each group pairs integer option values with
 * labels from the UhfReaderConfiguration_Res bundle. Two static helpers add or remove a sensor
 * configuration option in a combo box whose model is an IABSTableModel.
 */
package obvatia.models.uhf;

import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Data model for UHF reader configurations table
 */
public class UhfReaderConfigurationTableModel extends ABSPOTableModel {

    /**
     * The field is transient, so a deserialized model has it null, and getColumnName reloads it
     * before use.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");

    public UhfReaderConfigurationTableModel() {
    }


    /**
     * Related objects such as the plant, reader model, brand, region and workstation are checked
     * for null, so a configuration without them gives an empty cell rather than an exception.
     */
    public Object getValueAt(int row, int col) {
        UhfReaderConfiguration uhfreaderconfiguration = (UhfReaderConfiguration) getObjectAt(row);
        switch(col) {
        case 0:
            return uhfreaderconfiguration.getPlant() == null ? null : uhfreaderconfiguration.getPlant().getCode();
        case 1:
            // The stored flag is turned into the option values of SingleMultiRBBtnGroup. "S" gives
            // 0, and anything else, including null, gives 1.
            return "S".equals(uhfreaderconfiguration.getSingleMulti()) ? 0 : 1;
        case 2:
            return uhfreaderconfiguration.getIpAddress();
        case 3:
            return uhfreaderconfiguration.getPortNumber();
        case 4:
            return uhfreaderconfiguration.getDescription();
        case 5:
            return uhfreaderconfiguration.getFreqAutoset();
        case 6:
            return uhfreaderconfiguration.getMaxNumberAntennas();
        case 7:
            return uhfreaderconfiguration.getReaderMode();
        case 8:
            return uhfreaderconfiguration.getSearchMode();
        case 9:
            return uhfreaderconfiguration.getSessionNumber();
        case 10:
            return uhfreaderconfiguration.getMinPower();
        case 11:
            return uhfreaderconfiguration.getMaxPower();
        case 12:
            return uhfreaderconfiguration.getIncrementPower();
        case 13:
            // The user name is looked up through the application server proxy each time this cell
            // is read.
            return ProxyAppServer.getInstance().getSysUserName(uhfreaderconfiguration.getSystemUserID());
        case 14:
            return uhfreaderconfiguration.getTimestamp();
        case 15:
            return uhfreaderconfiguration.getPlant() == null ? null : uhfreaderconfiguration.getPlant().getName();
        case 16:
            return uhfreaderconfiguration.getUhfreadermodel() == null ? null : uhfreaderconfiguration.getUhfreadermodel().getName();
        case 17:
            return uhfreaderconfiguration.getUhfRegion() == null ? null : uhfreaderconfiguration.getUhfRegion().getName();
        case 18:
            // Both the reader model and its brand must be present. The || short-circuits, so
            // getUhfBrand is never called on a null model.
            return (uhfreaderconfiguration.getUhfreadermodel() == null)||(uhfreaderconfiguration.getUhfreadermodel().getUhfBrand() == null) ? null : uhfreaderconfiguration.getUhfreadermodel().getUhfBrand().getName();
        case 19:
            return uhfreaderconfiguration.getAttachedWorkstation() == null ? null : uhfreaderconfiguration.getAttachedWorkstation().getCode();
        case 20:
            return uhfreaderconfiguration.getUhfreadermodel() == null ? null : uhfreaderconfiguration.getUhfreadermodel().getMaxSensitivity();
        case 21:
            return uhfreaderconfiguration.getUhfRegion() == null ? null : uhfreaderconfiguration.getUhfRegion().getMaxPower();
        case 22:
            return uhfreaderconfiguration.getTimeOutPeriod();
        case 23:
            return uhfreaderconfiguration.getReaderStartStopControl();
        case 24:
            return uhfreaderconfiguration.getSensorConfiguration();    
        case 25:
            return uhfreaderconfiguration.getLDCEmptyFieldTimeout(); 
        case 26:
            return uhfreaderconfiguration.getLDCFieldPingInterval(); 
            
        case 27:
           return uhfreaderconfiguration.hasAntennaHub();    
        default:
            return null;
        }
    }



    public void setValueAt(Object value, int row, int col) {
        UhfReaderConfiguration uhfreaderconfiguration = (UhfReaderConfiguration) getObjectAt(row);
    }


    public boolean isCellEditable(int row, int col) {
        // Every cell is read-only, for every row and column.
        return false;
    }


    public int getColumnCount() {
        // This is the highest case in the switches plus one: indices 0 to 27 give 28.
        return 28;
    }


    public String getColumnName(int col) {
        // This covers the transient bundle being null after deserialization, before any header
        // lookup.
        if (res == null) {
            res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");
        }
        switch(col) {
        case 0:
          return res.getString("colPlantCode");
        case 1:
          return res.getString("colSingleMulti");
        case 2:
          return res.getString("colAddress");
        case 3:
          return res.getString("colPortNumber");
        case 4:
          return res.getString("colDescription");
        case 5:
          return res.getString("colFreqAutoset");
        case 6:
          return res.getString("colMaxNumberAntennas");
        case 7:
          return res.getString("colReaderMode");
        case 8:
          return res.getString("colSearchMode");
        case 9:
          return res.getString("colSession");
        case 10:
          return res.getString("colMinPower");
        case 11:
          return res.getString("colMaxPower");
        case 12:
          return res.getString("colIncrementPower");
        case 13:
          return res.getString("colSystemUser");
        case 14:
          return res.getString("colTimestamp");
        case 15:
          return res.getString("colPlantName");
        case 16:
          return res.getString("colReaderModel");
        case 17:
          return res.getString("colReaderRegion");
        case 18:
          return res.getString("colReaderBrand");
        case 19:
          return res.getString("colWorkstation");
        case 20:
          return res.getString("colMaxSensitivity");
        case 21:
          return res.getString("colRegionMaxPower");
        case 22:
          // Unlike its neighbours, this header uses an lbl key rather than a col key.
          return res.getString("lblTimeout");
        case 23:
          return res.getString("colReaderStartStopControl");
        case 24:
          return res.getString("colSensorConfiguration");
        case 25:
          return res.getString("colLDCEmptyFieldTimeout");    
        case 26:
          return res.getString("colLDCFieldPingInterval");
        case 27:
          return res.getString("colHasAntennaHub");
          
        default:
            return "";
        }
    }


    @SuppressWarnings("unchecked")
    public Class getColumnClass(int col) {
        switch(col) {
        case 0:
            return String.class;
        case 1:
            return SingleMultiRBBtnGroup.class;
        case 2:
            return String.class;
        case 3:
            return Integer.class;
        case 4:
            return String.class;
        case 5:
            return FrequencyAutoSetRBBtnGroup.class;
        case 6:
            return Integer.class;
        case 7:
            return ReaderModeRBBtnGroup.class;
        case 8:
            return SearchModeRBBtnGroup.class;
        case 9:
            return SessionRBBtnGroup.class;
        case 10:
            return Integer.class;
        case 11:
            return Integer.class;
        case 12:
            return Integer.class;
        case 13:
            return String.class;
        case 14:
            return Timestamp.class;
        case 15:
            return String.class;
        case 16:
            return String.class;
        case 17:
            return String.class;
        case 18:
            return String.class;
        case 19:
            return String.class;
        case 20:
            return Long.class;
        case 21:
            return Double.class;
        case 22:
            return Integer.class;
        case 23:
            return ReaderStartStopControlRBBtnGroup.class;
          case 24:
            return SensorConfigRBBtnGroup.class;
        case 25:
            return Long.class;  
        case 26:
            return Long.class;   
        case 27:
            return Boolean.class;       
        default:
            return String.class;
        }
    }


    public String getColumnProperty(int col) {
        // A property string is returned for columns 0 to 12 and 15 to 17. The user and timestamp
        // columns (13 and 14) and every column from 18 on return null.
        switch(col) {
        case 0:
            return "PLANT_CODE";
        case 1:
            return "SINGLEMULTI";
        case 2:
            return "IPADDRESS";
        case 3:
            return "PORTNUMBER";
        case 4:
            return "DESCRIPTION";
        case 5:
            return "FREQAUTOSET";
        case 6:
            return "MAXNUMBERANTENNAS";
        case 7:
            return "READERMODE";
        case 8:
            return "SEARCHMODE";
        case 9:
            return "SESSIONNUMBER";
        case 10:
            return "MINPOWER";
        case 11:
            return "MAXPOWER";
        case 12:
            return "INCREMENTPOWER";
        case 13:
            return null;
        case 14:
            return null;
        case 15:
            return "PLANT_NAME";
        case 16:
            return "UHFREADERMODEL_NAME";
        case 17:
            return "UHFREGION_NAME";
        default:
            return null;
        }
    }


    /**
     * Remove an option from the ComboBox if exists
     */
    public static void removeOptionFromCombo(JABSOptionsComboBox combo, int option) {
        // Only a combo backed by an IABSTableModel is touched; any other model leaves the combo
        // unchanged.
        if (combo.getModel() instanceof IABSTableModel) {
            IABSTableModel model = (IABSTableModel) combo.getModel();
            // A throwaway SensorConfigRBBtnGroup supplies the label, so the option built here
            // always carries sensor configuration text, whichever combo is passed.
            SensorConfigRBBtnGroup modelGroup = new SensorConfigRBBtnGroup();
            // The inner MyOption is created through the group instance and then set to the
            // requested value and its label.
            ABSRBBtnGroupModel.MyOption listOption = modelGroup.new MyOption(0);
            listOption.setValue(option);
            listOption.setText(modelGroup.getOptionText(option));
            // contains and remove locate the entry by MyOption's equality with the freshly built
            // option. An option that is not present leaves the list unchanged.
            if (model.getDataArray().contains(listOption)) {
                model.getDataArray().remove(listOption);
            }
        }
    }

    /**
     * Add an option to the ComboBox if missing
     */
    public static void addOptionToCombo(JABSOptionsComboBox combo, int option) {
        // As in removeOptionFromCombo, only a combo backed by an IABSTableModel is changed, and
        // the option is built from SensorConfigRBBtnGroup.
        if (combo.getModel() instanceof IABSTableModel) {
            IABSTableModel model = (IABSTableModel) combo.getModel();
            SensorConfigRBBtnGroup modelGroup = new SensorConfigRBBtnGroup();
            ABSRBBtnGroupModel.MyOption listOption = modelGroup.new MyOption(0);
            listOption.setValue(option);
            listOption.setText(modelGroup.getOptionText(option));
            // The contains check stops a repeated call with the same option from adding a
            // duplicate entry.
            if (!model.getDataArray().contains(listOption)) {
                model.getDataArray().add(listOption);
            }
        }
    }
    
    
    /**
     * Values 0 and 1 match what getValueAt returns for column 1: 0 for single and 1 for multi.
     */
    public static class SingleMultiRBBtnGroup extends ABSRBBtnGroupModel {

        /**
         * Each group loads its own bundle at construction, and only the constructor reads it to
         * fill optionText.
         */
        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");

        /**
         * Creates a new instance of RBtnGroup
         */
        public SingleMultiRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 0;
            optionText[0] = res.getString("rbSingle");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbMulti");
        }
    }

    /**
     * The option values start at 1, not 0: Automatic is 1 and Manual is 2.
     */
    public static class FrequencyAutoSetRBBtnGroup extends ABSRBBtnGroupModel {

        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");

        /**
         * Creates a new instance of RBtnGroup
         */
        public FrequencyAutoSetRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbAutomatic");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbManual");
        }
    }

    /**
     * Not every value here equals its array position. The sixth and seventh entries hold 1000 and
     * 1001, so for these two a value is not an array index.
     */
    public static class ReaderModeRBBtnGroup extends ABSRBBtnGroupModel {

        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");

        /**
         * Creates a new instance of RBtnGroup
         */
        public ReaderModeRBBtnGroup() {
            optionValues = new int[7];
            optionText = new String[7];
            optionValues[0] = 0;
            optionText[0] = res.getString("rbReaderMode0");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbReaderMode1");
            optionValues[2] = 2;
            optionText[2] = res.getString("rbReaderMode2");
            optionValues[3] = 3;
            optionText[3] = res.getString("rbReaderMode3");
            optionValues[4] = 4;
            optionText[4] = res.getString("rbReaderMode4");
            optionValues[5] = 1000;
            optionText[5] = res.getString("rbReaderMode5");
            optionValues[6] = 1001;
            optionText[6] = res.getString("rbReaderMode6");
        }
    }

    /**
     * Four search modes with values 0 to 3, each equal to its array position. Column 8 uses this
     * group as its class.
     */
    public static class SearchModeRBBtnGroup extends ABSRBBtnGroupModel {

        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");

        /**
         * Creates a new instance of RBtnGroup
         */
        public SearchModeRBBtnGroup() {
            optionValues = new int[4];
            optionText = new String[4];
            optionValues[0] = 0;
            optionText[0] = res.getString("rbSearchMode0");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbSearchMode1");
            optionValues[2] = 2;
            optionText[2] = res.getString("rbSearchMode2");
            optionValues[3] = 3;
            optionText[3] = res.getString("rbSearchMode3");
        }
    }

    /**
     * Four sessions with values 0 to 3, each equal to its array position. Column 9 uses this group
     * as its class.
     */
    public static class SessionRBBtnGroup extends ABSRBBtnGroupModel {

        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");

        /**
         * Creates a new instance of RBtnGroup
         */
        public SessionRBBtnGroup() {
            optionValues = new int[4];
            optionText = new String[4];
            optionValues[0] = 0;
            optionText[0] = res.getString("rbSession0");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbSession1");
            optionValues[2] = 2;
            optionText[2] = res.getString("rbSession2");
            optionValues[3] = 3;
            optionText[3] = res.getString("rbSession3");
        }
    }

    /**
     * This group is the class of column 23. Values 0 to 2 pair with the keyboard-only,
     * low-duty-cycle and sensor labels.
     */
    public static class ReaderStartStopControlRBBtnGroup extends ABSRBBtnGroupModel {

        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");

        /**
         * Creates a new instance of RBtnGroup
         */
        public ReaderStartStopControlRBBtnGroup() {
            // The arrays hold three entries, one for each start/stop control option.
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 0;
            optionText[0] = res.getString("READER_START_STOP_KEYBOARD_ONLY");
            optionValues[1] = 1;
            optionText[1] = res.getString("READER_START_STOP_LOW_DUTY_CYCLE");
            optionValues[2] = 2;
            optionText[2] = res.getString("READER_START_STOP_SENSOR");
        }
    }

    /**
     * Values run from 1 to 3 rather than 0 to 2. The combo helpers above build their options from
     * this group, and column 24 uses it as its class.
     */
    public static class SensorConfigRBBtnGroup extends ABSRBBtnGroupModel {

        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");

        /**
         * Creates a new instance of RBtnGroup
         */
        public SensorConfigRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("SENSOR_CONFIG_PORTAL_IN");
            optionValues[1] = 2;
            optionText[1] = res.getString("SENSOR_CONFIG_PORTAL_OUT");
            optionValues[2] = 3;
            optionText[2] = res.getString("SENSOR_CONFIG_OPTICAL_SENSOR");
        }
    }  
}
