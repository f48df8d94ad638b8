/*
 * Combo box of LTX sorting devices, with each entry shown as code and description. createComboBox
 * pairs a new private model with the box, and refresh fills it with every device from the server.
 * A failed fetch goes to the exception handler and empties the list.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.LTXSortingDevice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;

public class LTXSortingStationComboBox extends JABSComboBox {


    private LTXSortingStationComboModel model;
    
    public LTXSortingStationComboBox(LTXSortingStationComboModel model) {
        super(model);
        this.model = model;
    }
    
    public static LTXSortingStationComboBox createComboBox() {
        LTXSortingStationComboModel model = new LTXSortingStationComboModel();
        LTXSortingStationComboBox combo = new LTXSortingStationComboBox(model);
        
        return combo;
    }
    
    public void refresh() {
        try {
            model.setDataArray(ProxyAppServer.getInstance().getPWBMgr().genericGetAll(null, LTXSortingDevice.class));
        } catch ( Exception ex ) {
            ExceptionHandler.handle(ex);
            // Clearing the rows after a failure leaves an empty list rather than stale entries.
            model.removeAllRows();
        }
    }

    private static class LTXSortingStationComboModel extends ABSCodeDescriptionTableModel {
        
        @Override
        public Object getValueAt( int row, int col ) {

            // Column 0 is the code and column 1 the description, and any other column gives null.
            switch ( col ) {

            case 0:
                return ((LTXSortingDevice)getObjectAt(row)).getCode();

            case 1:
                return ((LTXSortingDevice)getObjectAt(row)).getDescription();
            }

            return null;
        }
    }
}
