/*
 * Lets the user upload a new license file with a remark. The user picks a file through a chooser
 * button linked to the file name field, and actionOk does the work in two server calls. First the
 * file bytes and bare file name are sent for validation. Then a LicenseInfo holding the content,
 * file name, current time and remark is uploaded, and a LicenseChangeDialog compares the license
 * passed in at construction with the latest license the server now holds. Every rejection or
 * upload failure shows a message, or is logged, and makes actionOk return false; only a full
 * upload returns true.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.exceptions.ApplicationServerMissingFromLicense;
import obvatia.exceptions.DuplicateLicenseException;
import obvatia.exceptions.InvalidEnvironmentStageException;
import obvatia.exceptions.InvalidLicenseException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.LicenseChangeDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Class that contains components for upload new license 
 */
public class UploadLicenseDialog extends ABSSelectionDialog implements ActionListener{

    /** resource bundle */
    private static ABSResourceBundle res = ABSResourceBundle.getBundle("LicenseInfo_Res");
    
    /** Label for file info */
    private JLabel lblFileName;
    
    /** File Name field */
    private JABSStringTextField txtFileName;
    
    /** Button that has an associated JFileChooser. */
    private ABSFileChooserButton btnChooseFile;
    
    /** Label field */
    private JLabel lblCreationTimestamp;
    
    /** Creation timestamp date field */
    private JABSDateField dfCreationTimestamp;
    
    /** Label field */
    private JLabel lblRemark;
    
    /** Remark field */
    private JABSTextArea txtRemark;
    
    /** License that is curretly in program */
    private LicenseInfo currentLicense;
 
    /**
     * The current license is kept only to pass to the change dialog after a successful upload.
     */
    public UploadLicenseDialog(Frame f, LicenseInfo currentLicense) {
        super(f, false, true, res.getString("titleUploadLicense"));
        this.currentLicense = currentLicense;
    }

    @Override
    public void initializeMainPanel() {
        setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));
        
        lblFileName = new JLabel(res.getString("lblLicenseFile"));
        
        txtFileName = new JABSStringTextField();
        txtFileName.setNotNull(true);
        txtFileName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtFileName.addActionListener(this);

        lblFileName.setLabelFor(txtFileName);
        
        btnChooseFile = new ABSFileChooserButton(true);
        btnChooseFile.setTitle("Choose File To Import");
        // Links the chooser to txtFileName, so the chosen path ends up in the field that actionOk
        // reads.
        btnChooseFile.setSyncronizeTextField(txtFileName);
        btnChooseFile.setPreferredSize(new Dimension(20, 20));
        btnChooseFile.setStartedLocation(System.getProperty("user.home"));
        
        lblCreationTimestamp = new JLabel();
        lblCreationTimestamp.setText(res.getString("lblCreationTimestamp"));
        
        dfCreationTimestamp = new JABSDateField();
        // Disabled so the creation time cannot be typed in; the uploaded timestamp is always set
        // in actionOk.
        dfCreationTimestamp.setEnabled(false);
        
        lblRemark = new JLabel(res.getString("tabRemark"));
        txtRemark = new JABSTextArea();
        // Sets the remark's character count to 500.
        txtRemark.setNoOfChars(500);
        txtRemark.setPreferredSize(new Dimension(450, 150));
      
        mainPanel = new ABSGridBagPanel();  
        // The first two numbers give row and column: labels in column 1, inputs in column 2, the
        // chooser button in column 3 of the first row.
        mainPanel.addComponent(lblFileName, 1, 1);
        mainPanel.addComponent(txtFileName, 1, 2);
        mainPanel.addComponent(btnChooseFile, 1, 3);
        mainPanel.addComponent(lblCreationTimestamp, 2, 1);
        mainPanel.addComponent(dfCreationTimestamp, 2, 2, 2, 1);
        mainPanel.addComponent(lblRemark, 3, 1);
        mainPanel.addComponent(txtRemark, 3, 2, 2, 1);
        
    }
    
    @Override
    public boolean actionOk() {
        
        byte[] licenseContent = ABSUtil.getFileContent(txtFileName.getText());
        // Only the last path element is sent, e.g. "/home/u/license.lic" becomes "license.lic".
        String licenseFilename = Paths.get(txtFileName.getText()).getFileName().toString();
        boolean isValidLicense = false;

        try {
            isValidLicense = ProxyAppServer.getInstance().getApplicationAccessMgr().validateLicense(licenseContent, licenseFilename);
        } catch (Exception e2) {
              // Any exception from validation counts as an invalid file; its message is appended
              // on a new line when it has one.
              JOptionPane.showMessageDialog(this, res.getString("msgNotValidFile") + ((e2.getMessage() != null ? "\n" + e2.getMessage(): "")));
              return false;
        }

       // Validation can also finish normally but answer false, which gets the same message without
       // details.
       if (!isValidLicense) {
           JOptionPane.showMessageDialog(this, res.getString("msgNotValidFile") );
           return false;
       }

        LicenseInfo li = new LicenseInfo();
        // The content is read again from the path in the text field rather than taken from
        // licenseContent.
        li.setLicense(ABSUtil.getFileContent(txtFileName.getText()));
        li.setLicenseFilename(licenseFilename);
        // The creation time is the client's clock at the moment OK is pressed.
        li.setCreationTimestamp(new Timestamp(Calendar.getInstance().getTimeInMillis()));
        li.setRemark(txtRemark.getText());
        try {
            ProxyAppServer.getInstance().getApplicationAccessMgr().uploadNewLicense(li);
            
            // The second license is fetched from the server after the upload, so the change dialog
            // compares the old license with the one just stored.
            LicenseChangeDialog dlgLicenseChange = new LicenseChangeDialog(MainFrame.getInstance(), currentLicense, ProxyAppServer.getInstance().getApplicationAccessMgr().getLatestAddedLicense(), false);
            dlgLicenseChange.setVisible(true);
             
        } catch (UniqueConstrainedException uce) {
            // A unique-constraint clash is reported as an existing license file name.
            JOptionPane.showMessageDialog(this, res.getString("msgLicenseFileNameExists"));
            return false;
        } catch (DuplicateLicenseException dle) {
            JOptionPane.showMessageDialog(this, res.getString("msgDuplicateLicense"), res.getString("titleError"), JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (ApplicationServerMissingFromLicense asml) {
            // The exception's message is substituted into the resource text through MessageFormat
            // placeholders.
            String message = MessageFormat.format(res.getString("msgFileNotLicensedForMac"), asml.getMessage());
            JOptionPane.showMessageDialog(this, message, res.getString("titleError"), JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (InvalidEnvironmentStageException iese) {
            JOptionPane.showMessageDialog(this, iese.getMessage());
            return false;
        } catch (InvalidLicenseException ile) {
            JOptionPane.showMessageDialog(this, ile.getMessage());
            return false;
        } catch (ServerArchipelException sae) {
            // This failure is only logged and the user sees no message, although actionOk still
            // returns false.
            ExceptionHandler.handleWithLogOnly(sae, "");
            return false;
        }

        return true;

  }

}
