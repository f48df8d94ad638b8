package obvatia.forms.pwb;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.LTXSortingStation;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.models.pwb.SortingStationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * DataEntryTable that extends JABSTablePanel.
 */
public class SortingStationTable extends JABSTablePanel {

    /** Instance of the i18n resource bundle */
    private ABSResourceBundle i18n = ABSResourceBundle
            .getBundle( "SortingStation_Res" );

    /** JLabel representing BusinessUnit. */
    private JLabel lblBusinessUnit;
    /** ComboBox representing BusinessUnit. */
    private BusinessUnitComboBox cmbBusinessUnit;

    /**
    * Constructor.
    * @param frame Frame
    */
    public SortingStationTable( final Frame frame ) {
        // The grid is filled right after construction for the business unit already selected in
        // the header combo.
        super( true, 111 );
        populateGrid();
    }

    /**
     * Method that creates the header panel.
     */
    protected void createHeaderPanel() {
        // The bundle is loaded here because this method may run before the field initializer has
        // assigned i18n.
        i18n = ABSResourceBundle.getBundle( "SortingStation_Res" );

        ABSGridBagPanel containerPanel = new ABSGridBagPanel();

        lblBusinessUnit = new JLabel( i18n.getString( "lblBusinessUnit" ) );
        cmbBusinessUnit = new BusinessUnitComboBox();
        cmbBusinessUnit.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        // The combo offers only the business units of the current system user. It then preselects
        // the session's current unit.
        cmbBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        cmbBusinessUnit.refresh();
        cmbBusinessUnit.setSelectedItem( ABSSettings.getCurrentBusinessUnit() );

        // Any open dialog is kept in step with the combo, so new stations are tied to the unit now
        // selected.
        cmbBusinessUnit.addItemListener( new ItemListener() {
            public void itemStateChanged( ItemEvent evt ) {
                if ( getDataEntryFormIC() != null ) {
                    ( ( SortingStationDialog ) getDataEntryFormIC() ).setBusinessUnit( ( BusinessUnit ) cmbBusinessUnit.getSelectedItem() );
                }
            }
        } );
        // Every selection action reloads the grid for the chosen unit.
        cmbBusinessUnit.addActionListener( new ActionListener() {
            public void actionPerformed( final ActionEvent event ) {
                populateGrid();
            }
        } );

        containerPanel.addComponent( lblBusinessUnit, 1, 1 );
        containerPanel.addComponent( cmbBusinessUnit, 1, 2 );

        headerPanel = new JPanel( new BorderLayout() );
        headerPanel.add( containerPanel, BorderLayout.WEST );
    }

    /**
     * returns the actual dataEntryDialog.
     * @return newly created JDataEntryDialog
     * @throws Exception when new instance of JDataEntryDialog can't be created
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The anonymous subclass makes the dialog read its business unit live from this panel's
        // combo instead of keeping a copy.
        SortingStationDialog dialog = new SortingStationDialog( getAccessLevel(), getTableModel() ) {

            protected BusinessUnit getBusinessUnit() {
                return ( BusinessUnit ) SortingStationTable.this.cmbBusinessUnit.getSelectedItem();
            }
        };
        return dialog;
    }

    /**
     * Initializes TableModel to use for this table panel.
     * @return newly created Table model
     */
    protected IABSTableModel initTableModel() {
        return new SortingStationTableModel(); // use custom table model
    }

    /**
     * initTableColumnModel.
     * @return TableColumnModel
     */
    protected TableColumnModel initTableColumnModel() {
        // Model indexes 0 to 4 must match the columns of SortingStationTableModel. The numbers are
        // the starting widths.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn( new TableColumn( 0, 120 ) );
        tcm.addColumn( new TableColumn( 1, 150 ) );
        tcm.addColumn( new TableColumn( 2, 140 ) );
        tcm.addColumn( new TableColumn( 3, 300 ) );
        tcm.addColumn( new TableColumn( 4, 80 ) );
        return tcm;
    }

    /**
     * returns a collection of records.
     * @param conditions the conditions the records should match
     * @return a Collection of records for this datatable
     * @throws Exception Exception
     */
    public Collection getCollection( final SelectionCriteria conditions ) throws Exception {
        // The server applies the criteria. From populateGrid, these filter on businessunit_id.
        return ProxyAppServer.getInstance().getPWBMgr().genericGetAll( conditions, LTXSortingStation.class );
    }

    /**
     * Method that is called when a record is selected for deleting.
     * @param id IdField of the selected object
     * @throws Exception exception from the backend
     */
    public void deleteRecord( final long id ) throws Exception {
        ProxyAppServer.getInstance().getPWBMgr().genericDelete( id, LTXSortingStation.class );
    }

    /**
     * Method that populates the grid with the stations of the selected business unit.
     */
    private void populateGrid() {

        // With no unit selected, the grid is left as it is rather than loading every station.
        if ( cmbBusinessUnit.getSelectedItem() == null ) {
            return;
        }

        SelectionCriteria sc = new SelectionCriteria();
        // The condition filters on the selected unit's id. The codes 1 and 9 are passed to
        // SelectionCriteria as they stand.
        sc.addCondition( "businessunit_id",
                         1,
                         Long.valueOf( ( ( BusinessUnit ) cmbBusinessUnit.getSelectedItem() ).getID() ),
                         9 );
        populate( sc );
    }
    /**
     * Getter for businessUnitComboBox.
     * @return BusinessUnitComboBox
     */
    public BusinessUnitComboBox getCmbBusinessUnit() {
        return cmbBusinessUnit;
    }
}
