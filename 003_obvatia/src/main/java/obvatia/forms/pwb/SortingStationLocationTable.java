package obvatia.forms.pwb;

import obvatia.bl.pwb.LTXSortingStation;
import obvatia.bl.pwb.LTXSortingStationLocation;
import obvatia.models.pwb.SortingStationLocationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * DataEntryTable that extends JABSTablePanel.
 */
public class SortingStationLocationTable extends JABSTablePanel
{

    /** Instance of the i18n resource bundle */
    private ABSResourceBundle i18n = ABSResourceBundle
            .getBundle( "SortingStation_Res" );

    /**
     * Constructor.
     */
    public SortingStationLocationTable() {
        // The same flags are used by the other table panels in this package.
        super( true, 111 );
        setTitle( i18n.getString( "titleSortingStationLocations" ) );
    }

    /**
     * returns the actual dataEntryDialog.
     * @return newly created JDataEntryDialog
     * @throws Exception when new instance of JDataEntryDialog can't be created
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog shares this panel's table model and access level, so edits made in it show up
        // in this grid.
        SortingStationLocationDialog dialog = new SortingStationLocationDialog( getAccessLevel(), getTableModel() );
        return dialog;
    }

    /**
     * Initializes TableModel to use for this table panel.
     * @return newly created Table model
     */
    protected IABSTableModel initTableModel() {
        return new SortingStationLocationTableModel(); // use custom table model
    }

    /**
     * initTableColumnModel.
     * @return TableColumnModel
     */
    protected TableColumnModel initTableColumnModel() {
        // Model indexes 0 to 4 must match the columns of SortingStationLocationTableModel. The
        // second argument is only the initial width in pixels.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn( new TableColumn( 0, 60 ) );
        tcm.addColumn( new TableColumn( 1, 60 ) );
        tcm.addColumn( new TableColumn( 2, 80 ) );
        tcm.addColumn( new TableColumn( 3, 80 ) );
        tcm.addColumn( new TableColumn( 4, 60 ) );
        return tcm;
    }

    /**
     * causes the toolbar buttons to be updated according to the selected row.
     */
    protected void refreshToolbar() {
        super.refreshToolbar();

        // The cast assumes initTableModel returns an ABSPOChildTableModel subclass.
        ABSPOChildTableModel poChildTM = ( ABSPOChildTableModel ) tableModel;

        // count the locations that are not marked as deleted
        int numberOfRows = 0;
        // Rows flagged 'D' are still in the data array but do not count toward the device limit.
        for ( Iterator i = poChildTM.getDataArray().iterator(); i.hasNext(); ) {
            LTXSortingStationLocation loc = ( LTXSortingStationLocation ) i.next();
            if ( loc.getDbFlag() != 'D' ) {
                numberOfRows++;
            }
        }

        // With no parent station or no sorting device, no limit applies and only the access level
        // decides.
        LTXSortingStation station = ( LTXSortingStation ) getParentObject();
        if ( station != null && station.getSortingDevice() != null
                && station.getSortingDevice().getMaxLocations() <= numberOfRows ) {
            btnAdd.setEnabled( false );
            btnDuplicate.setEnabled( false );
        } else {
            // Access level 0 is the only level that enables adding and duplicating.
            btnAdd.setEnabled( getAccessLevel() == 0 );
            btnDuplicate.setEnabled( getAccessLevel() == 0 );
        }

    }

    /**
     * returns a collection of records.
     * @param conditions the conditions the records should match (in this case null)
     * @return a Collection of records for this datatable
     * @throws Exception exception
     */
    public Collection getCollection( final SelectionCriteria conditions ) throws Exception {
        // The conditions are ignored. The data always comes from the parent station.
        populate();
        return tableModel.getDataArray();
    }

    /**
     * populates the data table.
     */
    public void populate() {
        LTXSortingStation ws = ( LTXSortingStation ) getParentObject();
        ABSPOChildTableModel poChildTM = ( ABSPOChildTableModel ) tableModel;

        // The locations are reloaded from the server only when the station holds none in memory.
        // If the load fails, the exception is handled and the in-memory station is kept.
        if ( ws.getAllSortingStationLocations().size() == 0 ) {
            try {
                ws = ( LTXSortingStation ) ProxyAppServer.getInstance().getPWBMgr().genericLoad( ws.getID(), LTXSortingStation.class );
            } catch ( Exception ex ) {
                ExceptionHandler.handle( ex );
            }
        }

        poChildTM.populate( ws.getAllSortingStationLocations() );
        // The station is pointed at the model's array, so grid edits and the station share one
        // list.
        ws.setAllSortingStationLocations( poChildTM.getDataArray() );
    }

    /**
     * populates the data table.
     * @param data ArrayList - The ArrayList which has to be populated
     */
    public void populate( final ArrayList data ) {
        getTableModel().setDataArray( data );

        // The first row is selected only when rows exist, because selecting on an empty table
        // would be out of range.
        if ( tableModel.getRowCount() > 0 ) {
            table.setRowSelectionInterval( 0, 0 ); // select the first record of the grid
        }
    }

    /**
     * Method that is called when a record is selected for deleting.
     * @param id IdField of the selected object
     * @throws Exception exception from the backend
     */
    public void deleteRecord( final long id ) throws Exception {
        // The row is deleted on the server straight away, by id.
        ProxyAppServer.getInstance().getPWBMgr().genericDelete( id, LTXSortingStationLocation.class );
    }

}
