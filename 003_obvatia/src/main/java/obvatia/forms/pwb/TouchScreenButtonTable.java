package obvatia.forms.pwb;

import obvatia.bl.pwb.TouchScreenPage;
import obvatia.models.pwb.TouchScreenButtonTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * DataEntryTable that extends JABSTablePanel.
 */
public class TouchScreenButtonTable extends JABSTablePanel {

    /** Instance of the i18n resource bundle. */
    ABSResourceBundle res = ABSResourceBundle
            .getBundle( "TouchScreenButton_Res" );

    /** JLabel representing applicationComboBox. */
    private JLabel labelApplication;
    /** applicationComboBox object */
    private JABSOptionsComboBox applicationComboBox;
    /** group corresponding with the comboBox. */
    private TouchScreenButtonTableModel.TouchScreenAppRBGroup applicationComboGroup;
    /** should the little comboBox (choice of application) be enabled or disabled ? */
    private static boolean comboShoulBeEnabled;
    /** Indicates if the plant has the module VariableServices. */
    private boolean hasVariableServices;

    /**
     * Constructor.
     * @param parent parent
     */
    public TouchScreenButtonTable( final Frame parent ) {
        // The application combo has to exist by this point, because its selection filters the
        // first load.
        super( true, 111 );
        setTitle( res.getString( "titleTouchScreenButtons" ) );

        SelectionCriteria sc = new SelectionCriteria();
        // Only the pages of the application selected in the header are loaded.
        sc.addEqualCondition( "application", applicationComboBox.getSelectedOption() );

        populate( sc );
    }

    /**
     * returns the actual dataEntryDialog.
     * @return newly created JDataEntryDialog
     * @throws Exception when new instance of JDataEntryDialog can't be created
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new TouchScreenPageDialog( getAccessLevel(), tableModel );
    }

    /**
     * Method that is called when a record is selected for deleting.
     * @param id IdField of the selected object
     * @throws Exception exception from the backend
     */
    public void deleteRecord( final long id ) throws Exception {
        ProxyAppServer.getInstance().getPWBMgr().genericDelete( id, TouchScreenPage.class );
    }

    /**
     * Initializes TableModel to use for this table panel.
     * @return newly created Table model
     */
    protected IABSTableModel initTableModel() {
        return new TouchScreenButtonTableModel(); // use custom table model
    }

    /**
     * initTableColumnModel.
     * @return TableColumnModel Return a TableColumnModel.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model indexes 0 to 2 must match the columns of TouchScreenButtonTableModel.
        tcm.addColumn( new TableColumn( 0, 100 ) );
        tcm.addColumn( new TableColumn( 1, 300 ) );
        tcm.addColumn( new TableColumn( 2, 100 ) );
        return tcm;
    }

    /**
     * returns a collection of records.
     * @param sc the conditions the records should match
     * @throws Exception Exception
     * @return Collection collection of records.
     */
    public Collection getCollection( final SelectionCriteria sc ) throws Exception {
        return ProxyAppServer.getInstance().getPWBMgr().genericGetAll( sc, TouchScreenPage.class );
    }

    /**
     * Method for configuring the JTable.
     */
    protected void configureTable() {
        // Cells whose column class is Color are drawn by the colour renderer.
        table.setDefaultRenderer( Color.class, new TouchScreenButtonTable.MyColorCellRenderer() );
    }

    /**
     * Creates the panel which will be placed above the table in the framework of the top-window.
     */
    protected void createHeaderPanel() {
        headerPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );

        if ( res == null ) {
            // the field initializer has not run yet when this is called from the super constructor
            res = ABSResourceBundle.getBundle( "TouchScreenButton_Res" );
        }

        // Instantiating the attributes.

        try {
            // If the module check fails, the error is reported and hasVariableServices stays
            // false.
            hasVariableServices = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                "VARIABLESERVICES" );
        } catch ( Exception e ) {
            ExceptionHandler.handle( e );
        }
        boolean hasPWB = false;
        boolean hasTSSoil = false;
        // If either lookup fails, both flags keep false. That failure is only logged.
        try {
            String plantCode = ABSSettings.getCurrentBusinessUnit().getPlant().getCode();
            hasPWB = ProxyAppServer.getInstance().hasModule( plantCode, "PWBBASIS" );
            hasTSSoil = ProxyAppServer.getInstance().hasModule( plantCode, "TSSOILCOUNT" );
        } catch ( Exception ex ) {
            ExceptionHandler.handleWithLogOnly( ex, "" );
        }

        // The combo only offers the applications that the plant's modules allow.
        applicationComboGroup = TouchScreenButtonTableModel.getAppliComboGroup( hasVariableServices, hasPWB, hasTSSoil );
        applicationComboBox = applicationComboGroup.createComboBox( false );
        applicationComboBox.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        // The combo must always hold a selection. The constructor and openDialog both read
        // getSelectedOption.
        applicationComboBox.setNotNull( true );
        applicationComboBox.setEditable( false );
        applicationComboBox.addItemListener( new ItemListener() {

            public void itemStateChanged( final ItemEvent e ) {
                // The value 1 is ItemEvent.SELECTED, so only a new selection reloads the grid and
                // the deselect event is ignored.
                if ( e.getStateChange() == 1 ) {
                    JABSOptionsComboBox cb = ( JABSOptionsComboBox ) e.getSource();

                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addEqualCondition( "application", cb.getSelectedOption() );

                    populate( sc );
                }
            }
        } );
        // if no choice possible, disable the comboBox.
        comboShoulBeEnabled = applicationComboBox.getItemCount() > 1;
        // The flag is static, so it is shared by every instance of this table. dialogClosed
        // restores this state.
        applicationComboBox.setEnabled( comboShoulBeEnabled );

        labelApplication = new JLabel();
        labelApplication.setText( res.getString( "appliComboLabel" ) );
        labelApplication.setLabelFor( applicationComboBox );

        headerPanel.add( labelApplication );
        headerPanel.add( applicationComboBox );
    }

    /**
     * Return an ArrayList of ABSPrintGridHeaderRows as header for the Grid when printing.
     * @return ArrayList
     */
    public ArrayList getHeaderForPrint() {
        // When printing, the header row shows the label and the text of the selected application.
        ArrayList header = new ArrayList();

        header.add( new ABSPrintGridHeaderRow( res.getString( "appliComboLabel" ),
                                               applicationComboGroup.getOptionText( applicationComboBox.getSelectedOption() ) ) );
        return header;
    }

    /**
     * openDialog.
     * used to create a new TouchScreenPage with application == the one selected in comboBox
     * @param mode int Opening mode parameter.
     * @throws Exception Throws an exception, if anything went wrong.
     */
    protected void openDialog( final int mode ) throws Exception {
        // The super call runs first and creates dataEntryDialog. Only then is the new page filled
        // in.
        super.openDialog( mode );
        // For mode 1, the new page starts with the application code chosen in the combo.
        if ( mode == 1 ) {
            TouchScreenPage tsp = new TouchScreenPage();
            tsp.setApplicationCode( applicationComboBox.getSelectedOption() );

            ( ( TouchScreenPageDialog ) dataEntryDialog ).getPresentationObject().setCurrentObject( tsp );
        }
    }

    /**
     * Re-enables the header controls and notifies the parent when the dialog is closed.
     */
    public void dialogClosed() {
        // Header controls are turned back on only if the combo had more than one choice.
        setHeaderControlsEnabled( comboShoulBeEnabled );
        if ( this.getParentPresentationObject() != null ) {
            this.getParentPresentationObject().childDialogClosed();
        }
        table.requestFocusInWindow();
    }

    /**
     * This renderer shows a colour cell as a blank swatch. The value must be a Color.
     */
    private class MyColorCellRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int col ) {
            setBackground( ( Color ) value );

            Component comp = super.getTableCellRendererComponent( table, "", isSelected, hasFocus, row, col );

            return comp;
        }
    }

    /**
     * Dialog that holds the View-Edit form.
     */
    private class TouchScreenPageDialog extends JDataEntryDialog {

        /**
         * Constructor.
         * @param accessLevel int
         * @param myModel IABSTableModel
         * @throws Exception Exception
         */
        public TouchScreenPageDialog( final int accessLevel, final IABSTableModel myModel ) throws Exception {
            super( accessLevel, myModel, true );
            // The dialog reads the enclosing table's bundle instead of loading its own.
            setTitleForm( TouchScreenButtonTable.this.res.getString( "titleTouchScreenButtons" ) );
        }

        /**
         * Creates a new record with the JABSPresentationObject.
         * @return newly created object
         */
        protected JABSPresentationObject createPresentationObject() {
            // Each dialog gets a fresh page form.
            return new JTouchScreenButton();
        }
    }
}
