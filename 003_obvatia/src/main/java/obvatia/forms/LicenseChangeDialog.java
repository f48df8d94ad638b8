/*
 * Dialog that compares two licenses: the current one and the new one are shown in two combo boxes,
 * with a table of their differences below. The constructor stores both licenses and the mode, then
 * fills the combo boxes and the table and sets up the buttons. Both steps use components and
 * buttons that must already exist when the constructor reaches them. In activation mode the OK
 * button becomes Activate: it refuses a license whose filename matches the latest license, asks
 * for confirmation and then activates it. Otherwise the dialog is view-only, with Cancel hidden
 * and OK closing it.
 */
package obvatia.forms;

import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.exceptions.ApplicationServerMissingFromLicense;
import obvatia.forms.applicationaccess.LicenseChangesTable;
import obvatia.forms.applicationaccess.LicenseInfoComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.awt.Frame;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class LicenseChangeDialog extends ABSSelectionDialog {
    private static final long serialVersionUID = 1L;

    static ABSResourceBundle res = ABSResourceBundle.getBundle( "LicenseInfo_Res" );

    private LicenseChangesTable changesTable;
    private JLabel lblFirstLicence;
    private LicenseInfoComboBox cmbFirstLicenceInfo;
    private JLabel lblSecondLicence;
    private LicenseInfoComboBox cmbSecondLicenceInfo;
    private ABSGridBagPanel firstLinePanel;
    private JLabel lblEmpty;

    private LicenseInfo currentLicenseInfo;
    private LicenseInfo newLicenseInfo;
    private boolean isActivationScreen;

    public LicenseChangeDialog( Frame fr, LicenseInfo currentLicenseInfo, LicenseInfo newLicenseInfo, boolean isActivationScreen ) {
        super(fr, false, true, res.getString( "titleLicenseChanges" ));
        this.currentLicenseInfo = currentLicenseInfo;
        this.newLicenseInfo = newLicenseInfo;
        this.isActivationScreen = isActivationScreen;

        // Both licenses go to their combo boxes and to the changes table before the buttons are
        // adjusted.
        refreshData();

        setButtons();
    }

    public void initializeMainPanel() {
        setIconImage( ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png") );

        initComponents();

        addComponents();
    }

    private void initComponents() {
        changesTable = new LicenseChangesTable();
        changesTable.setPreferredSize( new Dimension( 1000, 430 ) );

        cmbFirstLicenceInfo = LicenseInfoComboBox.createComboBox();
        cmbFirstLicenceInfo.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cmbSecondLicenceInfo = LicenseInfoComboBox.createComboBox();
        cmbSecondLicenceInfo.setPreferredSize( ABSGridBagPanel.LONG_FIELD );

        lblFirstLicence = new JLabel( res.getString( "lblCurrentLicense" ) );

        lblSecondLicence = new JLabel( res.getString( "lblSNewLicense" ) );

        lblEmpty = new JLabel();
        
        // spacer between the two licence selections
        lblEmpty = new JLabel( "                                            " );
        // mainPanel is not declared in this class; it is replaced here by a grid-bag panel that
        // addComponents fills.
        mainPanel = new ABSGridBagPanel();
        firstLinePanel = new ABSGridBagPanel();
    }

    private void addComponents() {
        // Row 1 holds the line with both license selections, and row 2 holds the changes table.
        mainPanel.addComponent( firstLinePanel, 1, 1 );

        firstLinePanel.addComponent( lblFirstLicence, 1, 1 );
        firstLinePanel.addComponent( cmbFirstLicenceInfo, 1, 2 );
        firstLinePanel.addComponent(lblEmpty, 1, 3);        
        firstLinePanel.addComponent( lblSecondLicence, 1, 4 );
        firstLinePanel.addComponent( cmbSecondLicenceInfo, 1, 5 );

        mainPanel.addComponent( changesTable, 2, 1 );
    }

    public boolean actionOk() {
        if( isActivationScreen ) {
        	try {
        		// A new license whose filename equals the latest license's filename is rejected
        		// with an error, and nothing is activated. If looking up the latest license
        		// throws, the error is handled and the flow still goes on to the confirmation.
        		if( newLicenseInfo.getLicenseFilename().equals (ProxyAppServer.getInstance().getApplicationAccessMgr().getLatestLicense().getLicenseFilename())){
        			JOptionPane.showMessageDialog( LicenseChangeDialog.this, res.getString( "msgDuplicateLicense" ), res.getString( "titleError" ), JOptionPane.ERROR_MESSAGE );
        			return false;
        		}
        	} catch( Exception e ) {
                ExceptionHandler.handle( e );
        	}
        	// The prompt is the message text, then the new filename, then " ?", so the user sees
        	// which file will be activated.
        	int option = JOptionPane.showConfirmDialog( LicenseChangeDialog.this,
        			res.getString( "msgActivate" ) + " " + newLicenseInfo.getLicenseFilename() + " ?",
        			res.getString( "msgWarning" ), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
            // Any answer other than Yes, including closing the prompt, returns false without
            // activating.
            if( option != JOptionPane.YES_OPTION ) {
            	return false;
            } 
            // do activate process
            try {
                ProxyAppServer.getInstance().getApplicationAccessMgr().activateLicense( newLicenseInfo );
            } catch( Exception e ) {
                ExceptionHandler.handle( e );
                // For this exception type the message text holds the missing MAC addresses. It is
                // passed as the first argument to the localized pattern and shown after the
                // general handling.
                if( e instanceof ApplicationServerMissingFromLicense ) {
                	// show notification with the missing MAC addresses... they are found in the e.getMessage()
                	MessageFormat messageFormat = new MessageFormat(res.getString( "msgLicenseShouldContainTheFollowingMACAddresses" ));
                	JOptionPane.showMessageDialog( LicenseChangeDialog.this, messageFormat.format( new Object[] {e.getMessage()} ), res.getString( "titleError" ), JOptionPane.ERROR_MESSAGE );
                }
                // return false and inform the user about issues on activate process
                return false;
            }
        } else {
            // Only view mode disposes the dialog here; after a successful activation the method
            // just returns true.
            dispose();
        }

        return true;
    }

    private void refreshData() {
        cmbFirstLicenceInfo.refreshDataForLicenseInfo( currentLicenseInfo ); 
        cmbSecondLicenceInfo.refreshDataForLicenseInfo( newLicenseInfo );
        changesTable.refreshData( currentLicenseInfo, newLicenseInfo );
    }

    private void setButtons() {
        if( isActivationScreen ) {
            // In activation mode the OK button is relabelled and Cancel stays visible, so the user
            // can back out.
            btnOk.setText( res.getString( "btnActivate" ) );
        } else {
            btnCancel.setVisible( false );
        }
    }
}
