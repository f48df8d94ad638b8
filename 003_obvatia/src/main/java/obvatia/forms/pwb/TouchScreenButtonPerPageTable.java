package obvatia.forms.pwb;

import obvatia.bl.pwb.TouchScreenButton;
import obvatia.bl.pwb.TouchScreenPage;
import obvatia.models.pwb.TouchScreenButtonPerPageTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * DataEntryTable that extends JABSTablePanel.
 */

public class TouchScreenButtonPerPageTable extends JABSTablePanel {

    /** Instance of the i18n resource bundle */
    ABSResourceBundle res = ABSResourceBundle
            .getBundle( "TouchScreenButton_Res" );

    /** number of the page for which we want to know the buttons that can be pressed. */
    public int pageNumber;

    /**
     * Constructor.
     * @param parentDataEntryForm - The form from where we call this table panel.
     */
    public TouchScreenButtonPerPageTable( JABSPresentationObject parentDataEntryForm ) {
        // The false flag differs from the other panels in this package. The access level and
        // parent are copied from the form that hosts this grid.
        super( false, 111 );
        setTitle( res.getString( "titleButtonsPerPage" ) );
        setAccessLevel( parentDataEntryForm.getAccessLevel() );
        setParentPresentationObject( parentDataEntryForm );
    }

    /**
     * returns the actual dataEntryDialog.
     * @return newly created JDataEntryDialog
     * @throws Exception when new instance of JDataEntryDialog can't be created
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new TouchScreenButtonPageDialog( getAccessLevel(), tableModel );
    }

    /**
     * Method that is called when a record is selected for deleting.
     * @param id IdField of the selected object
     * @throws Exception exception from the backend
     */
    public void deleteRecord( final long id ) throws Exception {
        ProxyAppServer.getInstance().getPWBMgr().genericDelete( id, TouchScreenButton.class );
    }

    /**
     * Initializes TableModel to use for this table panel.
     * @return newly created Table model
     */
    protected IABSTableModel initTableModel() {
        return new TouchScreenButtonPerPageTableModel(); // use custom table model
    }

    /**
     * initTableColumnModel.
     * @return TableColumnModel Return TableColumnModel.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model indexes 0 to 8 must match the columns of TouchScreenButtonPerPageTableModel.
        tcm.addColumn( new TableColumn( 0, 50 ) );
        tcm.addColumn( new TableColumn( 1, 50 ) );
        tcm.addColumn( new TableColumn( 2, 100 ) );
        tcm.addColumn( new TableColumn( 3, 100 ) );
        tcm.addColumn( new TableColumn( 4, 100 ) );
        tcm.addColumn( new TableColumn( 5, 100 ) );
        tcm.addColumn( new TableColumn( 6, 50 ) );
        tcm.addColumn( new TableColumn( 7, 90 ) );
        tcm.addColumn( new TableColumn( 8, 60 ) );
        return tcm;
    }

    /**
     * setPageNumber.
     * @param pageNr Used to connect the button to a certain page.
     */
    public void setPageNumber( int pageNr ) {
        // The page number is stored so that TouchScreenButtonPageDialog can pass it on to the form
        // when it opens.
        this.pageNumber = pageNr;
    }

    /**
     * Returns the pageNumber.
     * @return int - The page number
     */
    public int getPageNumber() {
        return this.pageNumber;
    }

    /**
     * Refreshes the grid from the parent object.
     */
    public void actionRefreshGrid() {
        // The refresh stops if the before-refresh hook returns false, and then the after-refresh
        // hook never runs.
        if ( !actionsBeforeRefresh() ) {
            return;
        }

        // The grid is rebuilt from the parent page's buttons, not from a server query.
        populate();

        actionsAfterRefresh();
    }

    /**
     * getCollection.
     * @param sc SelectionCriteria
     * @throws Exception Exception
     * @return Collection Always null; the data comes from the parent object.
     */
    public Collection getCollection( final SelectionCriteria sc ) throws Exception {
        // Returning null is intentional. Rows are supplied through populate() from the parent
        // page.
        return null;
    }

    /**
     * populates the datatable.
     * @see obvatia.swing.JABSTablePanel#populate( obvatia.util.SelectionCriteria )
     */
    public void populate() {
        TouchScreenPage tsp = ( TouchScreenPage ) getParentObject();
        ABSPOChildTableModel poChildTM = ( ABSPOChildTableModel ) tableModel;

        // The page then shares the model's array, so buttons added in the grid belong to the page.
        poChildTM.populate( tsp.getAllTouchScreenButton() );
        tsp.setAllTouchScreenButton( poChildTM.getDataArray() );
    }

    /**
     * Method for configuring the JTable.
     */
    protected void configureTable() {
        // Cells whose column class is Color are drawn by the colour renderer.
        table.setDefaultRenderer( Color.class, new TouchScreenButtonPerPageTable.MyColorCellRenderer() );
    }

    /**
     * This renderer shows a colour cell as a blank swatch in its background colour. The value must
     * be a Color.
     */
    private class MyColorCellRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int col ) {
            setBackground( ( Color ) value );

            // An empty string is passed, so no colour text is drawn over the swatch.
            Component comp = super.getTableCellRendererComponent( table, "", isSelected, hasFocus, row, col );

            return comp;
        }
    }

    /**
     * Dialog that holds the View-Edit form.
     */
    public class TouchScreenButtonPageDialog extends JDataEntryDialog {

        /** Instance of the i18n resource bundle */
        ABSResourceBundle res = ABSResourceBundle
                .getBundle( "TouchScreenButton_Res" );

        /**
         * Constructor.
         * @param accessLevel int
         * @param myModel IABSTableModel
         * @throws Exception Exception
         */
        public TouchScreenButtonPageDialog( final int accessLevel, final IABSTableModel myModel ) throws Exception {
            super( accessLevel, myModel, true );
            setTitleForm( res.getString( "titleTouchScreenButtons" ) );
        }

        /**
         * Creates a new object with the JABSPresentationObject to show/edit records.
         * @return newly created JDataEntryPresentationObject
         */
        protected JABSPresentationObject createPresentationObject() {
            return new JTouchScreenButtonPerPage();
        }

        /**
         * actionOpen.
         * @param mode int
         * @param tablePanel JABSTablePanel
         * @param parentPresentationObject JABSPresentationObjectGeneric
         * @return boolean
         */
        public boolean actionOpen( final int mode, final JABSTablePanel tablePanel, final JABSPresentationObjectGeneric parentPresentationObject ) {
            // Set the correct page number before opening the page.
            ( ( JTouchScreenButtonPerPage ) getPresentationObject() ).setPageNumber( TouchScreenButtonPerPageTable.this.pageNumber );
            return super.actionOpen( mode, tablePanel, parentPresentationObject );
        }
    }

    /**
     * Populate the grid with extra options.
     * @param pageID The ID of the page we want to fill.
     */
    public void populate( final long pageID ) {
        // Ids of zero or below are ignored and the grid is left unchanged.
        if ( pageID <= 0 ) {
            return;
        }

        SelectionCriteria sc = new SelectionCriteria();
        // The condition filters on the page id. The codes 1 and 9 are passed to SelectionCriteria
        // as they stand.
        sc.addCondition( "touchscreenpage_id", 1, Long.valueOf( pageID ), 9 );

        populate( sc );
    }
}
