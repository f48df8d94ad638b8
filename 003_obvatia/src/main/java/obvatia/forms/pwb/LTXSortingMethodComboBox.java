/*
 * Combo box of LTX sorting methods, with each entry shown as code and description. Lists come from
 * the server through the PWB manager's genericGetAll, either unfiltered or filtered by selection
 * criteria. If a fetch fails, the error goes to the exception handler and the list is emptied. A
 * remembered sort type lets refresh(int) skip a reload when the type has not changed.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.LTXSortingMethod;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class LTXSortingMethodComboBox extends JABSComboBox {


    private LTXSortingMethodComboModel model;
    /**
     * The value -999 is never a real type, so the first refresh(int) call always loads.
     */
    private int prevSortType = -999;
    
    private LTXSortingMethodComboBox( LTXSortingMethodComboModel model ) {
        super( model );
        this.model = model;
    }

    public static LTXSortingMethodComboBox createComboBox() {

        LTXSortingMethodComboModel tableModel = new LTXSortingMethodComboModel();
        LTXSortingMethodComboBox cmb = new LTXSortingMethodComboBox( tableModel );
        return cmb;
    }

    /**
     * Loads every sorting method and does not update prevSortType.
     */
    public void refresh() {

        try {
            model.setDataArray(ProxyAppServer.getInstance().getPWBMgr().genericGetAll(null, LTXSortingMethod.class));
        } catch ( Exception ex ) {
            ExceptionHandler.handle(ex);
            // Clearing the rows after a failed fetch leaves an empty list rather than stale
            // entries.
            model.removeAllRows();
        }
    }
    
    //-----------------------------------------------------------------
    //
    // To be invoked everytime sort type selection changes on screen
    //
    public void refresh( int sortType ) {

        try {
            if(sortType == prevSortType) {
                return;
            }
            
            // A sort type of -1 loads every method, and any other value loads through the
            // selection criteria.
            if(sortType == -1) {
                model.setDataArray(ProxyAppServer.getInstance().getPWBMgr().genericGetAll(null, LTXSortingMethod.class));
            } else {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition( "SORTTYPE", 1, Integer.valueOf(0), 9 );
                
                model.setDataArray(ProxyAppServer.getInstance().getPWBMgr().genericGetAll(sc, LTXSortingMethod.class));
            }
            
            // Recorded only after a successful load, so after an exception the next call with the
            // same type tries again.
            prevSortType = sortType;
            
        } catch ( Exception ex ) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    public static final class LTXSortingMethodComboModel
        extends
            ABSCodeDescriptionTableModel {


        public LTXSortingMethodComboModel() {
            
            super();
        }

        @Override
        public Object getValueAt( int row, int col ) {

            // Column 0 is the code and column 1 the description, and any other column gives null.
            switch ( col ) {

            case 0:
                return ( ( LTXSortingMethod ) getObjectAt( row ) ).getCode();

            case 1:
                return ( ( LTXSortingMethod ) getObjectAt( row ) ).getDescription();
            }

            return null;
        }
    }
    
    /**
     * Replaces the rows with no server call and leaves prevSortType unchanged.
     */
    public void setModelData(ArrayList data) {
        model.setDataArray(data);
    }
}
