package obvatia.swing.button;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSFolders;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * This button is used for every input text field witch have an associated file in the StringTextField.
 */
public class JABSOpenButton extends JABSButton {

    /** The language settings. */
    protected ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    /** The associated string text field. */
    protected JABSStringTextField txtField = null;

    /** The browser path. */
    protected String browserPath = null;

    /** The file path. */
    protected String filePath = null;

    /**
     * Constructs an JOpenButton object.
     */
    public JABSOpenButton() {
        this(null);
    }

    /**
     * Constructs a JOpenButton object with a default browser path.
     * 
     * @param browserPath
     *            the browser path
     */
    public JABSOpenButton(final String browserPath) {
        // The browser path is assigned after init, so init cannot depend on it.
        init();
        this.browserPath = browserPath;
    }

    /**
     * Constructs an JOpenButton object to be used within the tollBar.
     * 
     * @param withinToolBar
     *            determine if button is used within tool bar
     */
    public JABSOpenButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    /**
     * Initializes the button.
     */
    public void init() {
        // The text is set to null. In toolbar mode this stores null as the ABS text.
        setSize(new Dimension(30, 30));
        setText(null);
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/next.gif"));
        setPreferredSize(ABSGridBagPanel.DIMENSION_25);
        setToolTipText(res.getString("btnOpen_ToolTipText"));
        addActionListener(new MyActionListener());
    }

    /**
     * Sets the alternative browser path.
     * 
     * @param browserPath
     *            the browser path
     */
    public void setBrowserPath(final String browserPath) {
        this.browserPath = browserPath;
    }

    /**
     * Returns the alternative browser path.
     * 
     * @return the browser path
     */
    public String getBrowserPath() {
        return browserPath;
    }

    /*
     * (non-Javadoc)
     * @see java.awt.Component#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean aFlag) {
        if (accessRight != null) {
            // Enabling is allowed only for access right 0. A null right leaves the flag unchanged.
            aFlag = aFlag && accessRight.intValue() == 0;
        }
        super.setEnabled(aFlag);
    }

    /*
     * (non-Javadoc)
     * @see java.awt.Component#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean aFlag) {
        if (accessRight != null) {
            aFlag = aFlag && accessRight.intValue() != 2;
        }
        super.setVisible(aFlag);
    }

    /**
     * Performs the open button behavior.
     * 
     */
    public class MyActionListener extends AbstractAction {
        /**
         * Perform the action.
         * 
         * @param e
         *            the event
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            actionFileOpen();
        }
    }

    /**
     * Sets the associated string text field.
     * 
     * @param textField
     *            the new text field for open, if the object has an associated file
     */
    public void setTextFieldForFile(final JABSStringTextField textField) {
        this.txtField = textField;
    }

    /**
     * Sets the path of the associated string text field.
     * 
     * @param filePath
     *            the new path
     */
    public void setPathForFile(final String filePath) {
        this.filePath = filePath;
    }

    /**
     * Opens the file from the supplied JStringTexField set as a parameter, that is denoted its text value.
     */
    public void actionFileOpen() {
        // Without a linked text field, clicking does nothing.
        if (txtField == null) {
            return;
        }
        try {
            String absoluteFilePath = txtField.getText();
            // The directory is joined with a backslash, which assumes Windows-style paths. For
            // example "C:\docs" and "a.pdf" give "C:\docs\a.pdf".
            if (filePath != null && !filePath.equals("")) {
                absoluteFilePath = filePath + "\\" + txtField.getText();
            }
            // When there is no browser path, the path is handed to the associated application with
            // no existence check, URL check or download.
            if (browserPath == null) { // open with the associated application
                ABSUtil.launchAssociatedApp(absoluteFilePath);
            } else {
                try {
                    File f = new File(absoluteFilePath);
                    // A file that exists locally is always opened directly, even when a browser
                    // path is set.
                    if (f.exists()) {
                        ABSUtil.launchAssociatedApp(absoluteFilePath);
                    } else {
                        // This is a prefix test only. Text that does not start with http, https//
                        // or ftp is treated as a server path.
                        boolean match1 = Pattern.matches("^(http|https//|ftp).*", absoluteFilePath);
                        if (match1) // the file represent an URL.
                        {
                            boolean match = Pattern
                                    .matches(
                                            "(/^(http|https//|ftp)/:(\\\\\\\\|//))?([\\w\\W&&\\S]*\\.)*[\\w\\W&&\\S]*\\.[\\w\\W&&\\S]+",
                                            absoluteFilePath);
                            // The text is opened in the browser only if it has at least one
                            // dot-separated segment. Otherwise a file-not-found warning is shown.
                            if (match) { // the value represent an URL.
                                try {
                                    ABSUtil.launchAssociatedWebApp(absoluteFilePath, browserPath);
                                } catch (Exception hf) {
                                    ExceptionHandler.handle(hf);
                                }
                            } else if (!match) {
                                javax.swing.JOptionPane.showMessageDialog(this.getParent(), res
                                        .getString("msgFileDoesNotExist"), res.getString("msgWarning"),
                                        javax.swing.JOptionPane.WARNING_MESSAGE);
                            }
                        } else {// remote path? try to get the file through app server.
                            downloadAndOpenFile(absoluteFilePath);
                        }
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /**
     * Downloads the file from the application server into the user reports folder and opens it.
     * 
     * @param remotePath
     *            the remote path
     * @throws Exception
     *             the exception
     */
    protected void downloadAndOpenFile(final String remotePath) throws Exception {
        // The file keeps its server-side name inside the user's reports folder.
        String fileName = ProxyAppServer.getInstance().getFileName(remotePath);
        String localPath = ABSFolders.getInstance().getUserReportsFolder() + fileName;
        try {
            // A failed download is handled here and does not stop the method. The existence check
            // below then decides between opening the file and warning the user.
            ProxyAppServer.getInstance().getFile(remotePath, localPath);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        File f = new File(localPath);
        if (f.exists()) {// local path
            ABSUtil.launchAssociatedApp(localPath);
        } else {
            javax.swing.JOptionPane.showMessageDialog(this.getParent(), res.getString("msgFileDoesNotExist"),
                    res.getString("msgWarning"), javax.swing.JOptionPane.WARNING_MESSAGE);
        }
    }
}
