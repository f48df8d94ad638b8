/*
 * Lists the uploaded licences from the server in a grid of file name, creation time and remark,
 * and fills it as soon as the grid is built. getCollection supplies the rows through the manager's
 * generic get-all for LicenseInfo with the given criteria. Add runs the upload dialog and reloads
 * the list afterwards. Modify opens LicenseInfoDialog, which shows a JLicenseInfoDetail on the
 * same table model. The anonymous model and the column model set the three columns and their
 * widths in the same order.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The licences uploaded so far: file name, creation time and remark. A licence is only added by its upload (Add opens
 * UploadLicenseDialog, which hands the file to the server's licence check); its remark is changed in JLicenseInfoDetail.
 */
public class LicenseInfoTable extends JABSTablePanel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LicenseInfo_Res");

    public LicenseInfoTable() {
        // Add, modify, column chooser, print and refresh are enabled; there is no delete.
        super(false, CONFIG_ADD | CONFIG_MODIFY | CONFIG_SHOW_COLUMNS | CONFIG_PRINT | CONFIG_REFRESH);
        res = ABSResourceBundle.getBundle("LicenseInfo_Res");
        setTitle(res.getString("tabLicenses"));
        // The list is loaded at once, so the grid is filled when first shown.
        populate();
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // The criteria are passed on unchanged, null included.
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, LicenseInfo.class);
    }

    protected IABSTableModel initTableModel() {
        // A local bundle is used, so the headers do not rely on the res field being set when the
        // model is built.
        final ABSResourceBundle res = ABSResourceBundle.getBundle("LicenseInfo_Res");
        return new ABSPOTableModel() {
            public int getColumnCount() {
                return 3;
            }

            public String getColumnName(int col) {
                switch (col) {
                case 0:
                    return res.getString("lblLicenseFilename");
                case 1:
                    return res.getString("lblCreationTimestamp");
                case 2:
                    return res.getString("tabRemark");
                default:
                    return "";
                }
            }

            public Class getColumnClass(int col) {
                switch (col) {
                case 0:
                    return String.class;
                case 1:
                    // Typed as Timestamp, so JTable finds its date renderer through the Date
                    // superclass instead of showing plain text.
                    return java.sql.Timestamp.class;
                case 2:
                    return String.class;
                default:
                    return String.class;
                }
            }

            public Object getValueAt(int row, int col) {
                // Every row is cast to LicenseInfo, so the data array must hold only licences.
                LicenseInfo o = (LicenseInfo) getObjectAt(row);
                switch (col) {
                case 0:
                    return o.getLicenseFilename();
                case 1:
                    return o.getCreationTimestamp();
                case 2:
                    return o.getRemark();
                default:
                    return null;
                }
            }
        };
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Widths are 200, 120 and 120 for model columns 0 to 2.
        tcm.addColumn(new TableColumn(0, 200));
        tcm.addColumn(new TableColumn(1, 120));
        tcm.addColumn(new TableColumn(2, 120));
        return tcm;
    }

    /** uploads a licence file, compared afterwards with the latest licence added so far; the list then shows it */
    protected void addAction() {
        try {
            // The latest added licence is fetched first and handed to the dialog; if that fetch
            // fails, the dialog is not shown and the error appears in a message dialog.
            new UploadLicenseDialog(MainFrame.getInstance(), ProxyAppServer.getInstance().getApplicationAccessMgr().getLatestAddedLicense())
                    .setVisible(true);
            // The list is reloaded after setVisible returns, so a licence added by the upload
            // appears in it.
            populate();
        } catch (Exception e) {
            // The exception is shown together with its own message.
            ExceptionHandler.handleWithDialog(e, e.getMessage());
        }
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog gets this grid's access level and shares its table model.
        return new LicenseInfoDialog(getAccessLevel(), tableModel);
    }

    /**
     * Data entry dialog of one uploaded licence.
     */
    public class LicenseInfoDialog extends JDataEntryDialog {
        public LicenseInfoDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            // The inner class reads the outer table's res for its title.
            setTitleForm(res.getString("lblLicenseFile"));
        }

        protected JABSPresentationObject createPresentationObject() {
            // Each dialog builds a fresh detail screen.
            return new JLicenseInfoDetail();
        }
    }
}
