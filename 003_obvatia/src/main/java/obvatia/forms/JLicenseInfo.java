package obvatia.forms;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.LicenseInfoEvent;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.forms.applicationaccess.ApplicationServerComboBox;
import obvatia.forms.applicationaccess.ApplicationServerTable;
import obvatia.forms.applicationaccess.HistoryTotalPeakUsersTable;
import obvatia.forms.applicationaccess.LicenseInfoEventTable;
import obvatia.forms.applicationaccess.LicenseInfoTable;
import obvatia.forms.applicationaccess.ModuleTable;
import obvatia.forms.applicationaccess.PeakUsersTable;
import obvatia.forms.applicationaccess.ServerTotalPeakUsersTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Class for displaying license information for the ABS application,
 * including license management when online licensing is activated.
 */
public class JLicenseInfo extends JDialog {
    ABSResourceBundle res = ABSResourceBundle.getBundle( "LicenseInfo_Res" );
    JABSOKButton btnOK = new JABSOKButton();
    JLabel lblAccountCode; // account code field label
    JABSRedisplayField dfAccountCode; // account code field
    JABSFaddingLabel lblUserLicenses;
    JLabel lblLicensed; // label of the license fields showing the number of licenses
    JLabel lblCurrent; // label of the license fields showing the current user count
    JLabel lblPeak; // label of the license fields showing the peak user count
    JLabel lblSingleTaskUsers;
    JLabel lblFullTaskUsers;
    JABSRedisplayField dfSingleLicensed; // number of Single Task licenses
    JABSRedisplayField dfSingleCurrent; // current number of Single Task users
    JABSRedisplayField dfSinglePeak; // peak number of Single Task users
    JABSRedisplayField dfFullLicensed; // number of Multi Task licenses
    JABSRedisplayField dfFullCurrent; // current number of Multi Task users
    JABSRedisplayField dfFullPeak; // peak number of Multi Task users
    ApplicationServerTable serverKeysTable;
    PeakUsersTable peakUsersTable; // actual peak users history
    HistoryTotalPeakUsersTable historyTotalTable; // peak users history
    ServerTotalPeakUsersTable serverTotalTable; // total peak users (entire history)
    ModuleTable moduleTable; // module information and status
    LicenseInfoTable licenseInfoTable; // license history
    LicenseInfoEventTable licenseInfoEventTable; // application server history
    SysUserProfile currentUser; // so it can be checked whether the user may manage licenses
    JLabel lblAppServer; // label for application servers combo box
    ApplicationServerComboBox cmbAppServer; // combo box for application servers
    JLabel lblCurrentLicense; // label for the current active license
    JABSRedisplayField txtCurrentLicense; // text field showing current license
    boolean isOnlineLicenseActivated = false; // flag showing if the online licensing functionality is activated
    
    /**
     * Default Constructor
     * @param parent
     */
    public JLicenseInfo( Frame parent ) {
        // Window events are enabled so they reach processWindowEvent even when no window listener
        // is registered.
        super( parent );
        enableEvents( AWTEvent.WINDOW_EVENT_MASK );
        // Any failure while building the screen is only printed; the dialog is still packed and
        // returned, possibly with missing parts.
        try {
            jbInit();
            // Sizing is fixed before pack so the packed size is the final one.
            setResizable(false);
            pack();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Sets main window visible false and dispose it from application
     */
    private void btnOK_actionPerformed() {
        setVisible( false );
        dispose();
    }

    /**
     * Sets values for labels, buttons and other components.
     * @throws java.lang.Exception
     */
    private void initialize() throws Exception {
        // The title comes from the bundle, with the edition suffix added only in enterprise mode.
        String title = res.getString( "titleTitle" );
        if( ABSSettings.isEnterpriseMode() ) {
            title += " " + "Enterprise Edition";
        }
        this.setTitle( title );
        
        // This flag decides whether the management components exist at all; initialize must set it
        // before jbInit reads it, because every later check of it depends on the components built
        // here.
        isOnlineLicenseActivated = ProxyAppServer.getInstance().getApplicationAccessMgr().isOnlineLicenseActivated();

        btnOK.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                btnOK_actionPerformed();
            }
        } );

        this.lblAccountCode = new JLabel();
        this.lblAccountCode.setText( res.getString( "lblAccountCode_Text" ) );
        this.dfAccountCode = new JABSRedisplayField();
        this.dfAccountCode.setPreferredSize( ABSGridBagPanel.SHORT_FIELD );
        lblAccountCode.setLabelFor( dfAccountCode );
        this.dfAccountCode.setText( ProxyAppServer.getInstance().getDatabaseCode() );

        this.lblUserLicenses = new JABSFaddingLabel();
        this.lblUserLicenses.setText( res.getString( "lblUserLicenses_Text" ) );

        this.lblLicensed = new JLabel();
        this.lblLicensed.setText( res.getString( "lblLicensed_Text" ) );

        this.lblCurrent = new JLabel();
        this.lblCurrent.setText( res.getString( "lblCurrent_Text" ) );

        this.lblPeak = new JLabel();
        this.lblPeak.setText( res.getString( "lblPeak_Text" ) );

        this.lblSingleTaskUsers = new JLabel();
        this.lblSingleTaskUsers.setText( res.getString( "lblSingleTaskUsers_Text" ) );

        this.lblFullTaskUsers = new JLabel();
        this.lblFullTaskUsers.setText( res.getString( "lblFullTaskUsers_Text" ) );

        this.dfSingleLicensed = new JABSRedisplayField();
        this.dfSingleLicensed.setPreferredSize( ABSGridBagPanel.TINY_FIELD );

        this.dfSingleCurrent = new JABSRedisplayField();
        this.dfSingleCurrent.setPreferredSize( ABSGridBagPanel.TINY_FIELD );

        this.dfSinglePeak = new JABSRedisplayField();
        this.dfSinglePeak.setPreferredSize( ABSGridBagPanel.TINY_FIELD );

        this.dfFullLicensed = new JABSRedisplayField();
        this.dfFullLicensed.setPreferredSize( ABSGridBagPanel.TINY_FIELD );

        this.dfFullCurrent = new JABSRedisplayField();
        this.dfFullCurrent.setPreferredSize( ABSGridBagPanel.TINY_FIELD );

        this.dfFullPeak = new JABSRedisplayField();
        this.dfFullPeak.setPreferredSize( ABSGridBagPanel.TINY_FIELD );

        // The history tables share one preferred size so the tabs stay the same size; the module
        // table is wider.
        this.serverKeysTable = new ApplicationServerTable();
        this.serverKeysTable.setPreferredSize( new Dimension( 600, 350 ) );
        this.peakUsersTable = new PeakUsersTable();
        this.peakUsersTable.setPreferredSize( new Dimension( 600, 350 ) );
        this.historyTotalTable = new HistoryTotalPeakUsersTable();
        this.historyTotalTable.setPreferredSize( new Dimension( 600, 350 ) );
        this.serverTotalTable = new ServerTotalPeakUsersTable();
        this.serverTotalTable.setPreferredSize( new Dimension( 600, 350 ) );
        this.moduleTable = new ModuleTable();
        this.moduleTable.setPreferredSize( new Dimension( 710, 350 ) );
        // The management table, the server combo and the current license field are only created
        // when online licensing is on, so they stay null otherwise and must not be used outside
        // this branch.
        if( isOnlineLicenseActivated ) {
            this.licenseInfoTable = new LicenseInfoTable();
            this.licenseInfoTable.setPreferredSize( new Dimension( 600, 350 ) );
            this.licenseInfoEventTable = new LicenseInfoEventTable();
            this.licenseInfoEventTable.setPreferredSize( new Dimension( 600, 350 ) );
            this.lblAppServer = new JLabel();
            this.lblAppServer.setText( res.getString( "lblApplicationServer" ) );
            this.cmbAppServer = ApplicationServerComboBox.createComboBox();
            // Choosing another application server reloads that server's history, which in turn
            // refreshes the current license field through the table model listener.
            this.cmbAppServer.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    licenseInfoEventTable.populate( (ApplicationServer) cmbAppServer.getSelectedItem() );
                }
            } );
            // clear the table when entering the screen
            licenseInfoEventTable.getTableModel().setDataArray( null );

            // The listener reads txtCurrentLicense, which is assigned further down; that works
            // because the listener only fires after construction, when the field already exists.
            licenseInfoEventTable.getTableModel().addTableModelListener( new TableModelListener() {
                /**
                 * Listener to the LicenseInfoEventTable (AppServer history) so when a new License is activated for an App Server this event should refresh
                 * the current license textfield on the license & App Server screen.
                 */
                public void tableChanged( TableModelEvent e ) {
                    ArrayList<LicenseInfoEvent> list = ( ArrayList<LicenseInfoEvent> ) licenseInfoEventTable.getTableModel().getDataArray();
                    // A null or empty history leaves the current license field blank.
                    if( list == null || list.isEmpty() ) {
                        txtCurrentLicense.setText( "" );
                    } else {
                        // sort the App Server history entries by ID descending (the latest at top) and get the 1st
                        LicenseInfoEvent licenseInfoEvent = list.stream().sorted( Comparator.comparing( PersistentObject::getID ).reversed() ).findFirst().get();
                        txtCurrentLicense.setText( licenseInfoEvent.getLicenseInfo().getLicenseFilename() );
                    }
                }
            } );

            this.cmbAppServer.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
            this.lblAppServer.setLabelFor( cmbAppServer );
            this.lblCurrentLicense = new JLabel( res.getString( "lblCurrentLicense" ), SwingConstants.RIGHT );
            this.lblCurrentLicense.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
            this.txtCurrentLicense = new JABSRedisplayField();
            this.txtCurrentLicense.setPreferredSize( ABSGridBagPanel.LONG_5_FIELD );
        }
    }

    /**
     * initialize must run first because the layout below uses the components it creates and the
     * isOnlineLicenseActivated flag it sets.
     */
    private void jbInit() throws Exception {
        initialize();
        ABSGridBagPanel panel = new ABSGridBagPanel();

        ABSGridBagPanel header = new ABSGridBagPanel();
        header.addComponent( this.lblAccountCode, 1, 1 );
        header.addAnchoredComponent( this.dfAccountCode, 1, 2, GridBagConstraints.WEST );

        panel.addAnchoredComponent( header, 1, 1, GridBagConstraints.WEST );

        ABSGridBagPanel panelUserLicenses = new ABSGridBagPanel();
        // The section label spans the four grid columns above the licensed, current and peak
        // columns.
        panelUserLicenses.addFilledComponent( lblUserLicenses, 1, 1, 4, 1, 1 );
        panelUserLicenses.addComponent( lblLicensed, 2, 2 );
        panelUserLicenses.addComponent( lblCurrent, 2, 3 );
        panelUserLicenses.addComponent( lblPeak, 2, 4 );

        panelUserLicenses.addComponent( lblSingleTaskUsers, 3, 1 );
        panelUserLicenses.addComponent( lblFullTaskUsers, 4, 1 );

        panelUserLicenses.addComponent( dfSingleLicensed, 3, 2 );
        panelUserLicenses.addComponent( dfSingleCurrent, 3, 3 );
        panelUserLicenses.addComponent( dfSinglePeak, 3, 4 );

        panelUserLicenses.addComponent( dfFullLicensed, 4, 2 );
        panelUserLicenses.addComponent( dfFullCurrent, 4, 3 );
        panelUserLicenses.addComponent( dfFullPeak, 4, 4 );

        // The counts are fetched once, while the dialog is built; they are not refreshed while it
        // stays open.
        getUsersData();

        ABSGridBagPanel panelActualPeakUsers = new ABSGridBagPanel();
        panelActualPeakUsers.addFilledComponent( peakUsersTable, 1, 1, 4, 1, 1 );
        ABSGridBagPanel panelHistoryPeakUsers = new ABSGridBagPanel();
        panelHistoryPeakUsers.addFilledComponent( historyTotalTable, 1, 1, 4, 1, 1 );
        ABSGridBagPanel panelServerPeakUsers = new ABSGridBagPanel();
        panelServerPeakUsers.addFilledComponent( serverTotalTable, 1, 1, 4, 1, 1 );
        JTabbedPane licensetab = new JTabbedPane();
        licensetab.addTab( res.getString( "firstTabTitle" ), panelActualPeakUsers );
        licensetab.addTab( res.getString( "secondTabTitle" ), panelHistoryPeakUsers );
        licensetab.addTab( res.getString( "thirdTabTitle" ), panelServerPeakUsers );
        // The peak user tabs sit below the count rows, in grid row 5, across all four columns.
        panelUserLicenses.addFilledComponent( licensetab, 5, 1, 4, 4, 1 );

        ABSGridBagPanel panelServerLicenses = new ABSGridBagPanel();
        panelServerLicenses.addFilledComponent( serverKeysTable, 1, 1, 4, 2, 1 );

        ABSGridBagPanel panelModuleLicenses = new ABSGridBagPanel();
        panelModuleLicenses.addFilledComponent( moduleTable, 1, 1, 4, 2, 1 );

        // This panel stays null without online licensing and is then never added as a tab.
        ABSGridBagPanel panelLicenseManagement = null;
        if( isOnlineLicenseActivated ) {
            panelLicenseManagement = new ABSGridBagPanel();
            ABSGridBagPanel panelApplicationServer = new ABSGridBagPanel();
            panelApplicationServer.addComponent( lblAppServer, 1, 1 );
            panelApplicationServer.addComponent( cmbAppServer, 1, 2 );
            panelApplicationServer.addComponent( lblCurrentLicense, 1, 3 );
            panelApplicationServer.addComponent( txtCurrentLicense, 1, 4 );
            panelApplicationServer.addFilledComponent( licenseInfoEventTable, 2, 1, 4, 2, 1 );
            JTabbedPane tabLicenseManagement = new JTabbedPane();
            tabLicenseManagement.addTab( res.getString( "tabLicenses" ), licenseInfoTable );
            tabLicenseManagement.addTab( res.getString( "tabApplicationServer" ), panelApplicationServer );
            panelLicenseManagement.addFilledComponent( tabLicenseManagement, 1, 1, 4, 2, 1 );

            // The server history is only loaded when tab index 1, the application server tab, is
            // selected. Reordering the tabs added just above would break this index.
            tabLicenseManagement.addChangeListener( new ChangeListener() {
                /**
                 * Listener for the App Server tab selection of the JLicenseInfo (Manage Licenses) screen, so the App Servers history could be loaded
                 * from database. The History is not loaded by default because it might be a big number of records and the transaction would
                 * became slow.
                 */
                public void stateChanged( ChangeEvent e ) {
                    int index = ( (JTabbedPane) e.getSource() ).getSelectedIndex();
                    if( index == 1 ) {
                        licenseInfoEventTable.populate( (ApplicationServer) cmbAppServer.getSelectedItem() );
                    }
                }
            } );
        }

        JTabbedPane tab = new JTabbedPane();
        tab.addTab( res.getString( "lblUserLicenses_Text" ), panelUserLicenses );
        tab.addTab( res.getString( "tabApplication_Server" ), panelServerLicenses );
        tab.addTab( res.getString( "tabModule_Licenses" ), panelModuleLicenses );
        // Add the license management tab only for users allowed to manage licenses when the online licensing is activated.
        // load current user entity to get the correct authorization
        try{
            // The full user profile is loaded so the license management permission can be checked
            // below. If loading fails, currentUser stays null and the check below would throw.
            currentUser = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad( ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class );
        } catch( Exception ex ){
            ExceptionHandler.handleWithDialog( ex, res.getString( ""));
        }

        // The management tab is shown when online licensing is on and the user either has the
        // manage licenses right or belongs to the ABSADM group.
        if( isOnlineLicenseActivated && ( currentUser.isManageLicenses() || currentUser.getUserGroup().getGroupName().equals( "ABSADM" ) )) {
            tab.addTab( res.getString( "tabLicenseManagement" ), panelLicenseManagement );
        }

        panel.addComponent( tab, 2, 1 );

        JPanel panelSouth = new JPanel();
        // JPanel uses FlowLayout by default, so the CENTER constraint has no effect and the button
        // is simply centred by the flow.
        panelSouth.add( btnOK, BorderLayout.CENTER );
        panel.addFilledComponent( panelSouth, 3, 1 );

        this.getContentPane().add( panel );
    }

    /**
     * Query the server to get the current users data
     */
    private void getUsersData() {
        try {
            ArrayList<Integer> list = ProxyAppServer.getInstance().getConfigurationMgr().getDataForLicenseScreen();
            if( list != null ) {
                this.dfSingleLicensed.setText( list.get( 0 ).toString() );
                this.dfFullLicensed.setText( list.get( 1 ).toString() );
                this.dfFullCurrent.setText( list.get( 3 ).toString() );
                this.dfSingleCurrent.setText( list.get( 2 ).toString() );
                this.dfSinglePeak.setText( list.get( 4 ).toString() );
                this.dfFullPeak.setText( list.get( 5 ).toString() );
            }
        } catch( Exception e ) {
            ExceptionHandler.handle( e );
        }
    }
}
