/*
 * Combo box of LTX sorting schemes, with each entry shown as code and description. The server
 * returns the full scheme list through the PWB manager's genericGetAll. A failed fetch is passed
 * to the exception handler and leaves the list empty.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.LTXSortingScheme;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class LTXSortingSchemeComboBox extends JABSComboBox {


    private LTXSortingSchemeComboModel model;
    private int prevSortType = -999;
    
    private LTXSortingSchemeComboBox( LTXSortingSchemeComboModel model ) {
        super( model );
        this.model = model;
    }

    public static LTXSortingSchemeComboBox createComboBox() {

        LTXSortingSchemeComboModel tableModel = new LTXSortingSchemeComboModel();
        LTXSortingSchemeComboBox cmb = new LTXSortingSchemeComboBox( tableModel );
        return cmb;
    }

    public void refresh() {

        try {
            model.setDataArray(ProxyAppServer.getInstance().getPWBMgr().genericGetAll(null, LTXSortingScheme.class));
        } catch ( Exception ex ) {
            ExceptionHandler.handle(ex);
            // Clearing the rows after a failure leaves an empty list rather than stale entries.
            model.removeAllRows();
        }
    }
    
    //-----------------------------------------------------------------
    //
    // To be invoked every time sort type selection changes on screen
    //
    public void refresh( int sortType ) {

        try {
            // The sort type does not filter here: every call reloads the full list. Because
            // refresh handles its own exceptions, the type is recorded even when the load fails.
            refresh();
            
            prevSortType = sortType;
            
        } catch ( Exception ex ) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    public static final class LTXSortingSchemeComboModel
        extends
            ABSCodeDescriptionTableModel {


        public LTXSortingSchemeComboModel() {
            
            super();
        }

        @Override
        public Object getValueAt( int row, int col ) {

            // Column 0 is the code and column 1 the description, and any other column gives null.
            switch ( col ) {

            case 0:
                return ( ( LTXSortingScheme ) getObjectAt( row ) ).getCode();

            case 1:
                return ( ( LTXSortingScheme ) getObjectAt( row ) ).getDescription();
            }

            return null;
        }
    }
    
    /**
     * Replaces the rows with no server call.
     */
    public void setModelData(ArrayList data) {
        model.setDataArray(data);
    }
}
