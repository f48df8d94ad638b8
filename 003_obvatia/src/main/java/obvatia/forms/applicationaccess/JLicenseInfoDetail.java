/*
 * Edits one license record: it shows the file name and remark, and lists the record's events in a
 * table on a second tab. The constructor starts with an empty LicenseInfo. load fetches a record
 * by ID through the customer manager, mapObjectToScreen copies its file name and remark into the
 * fields, and store sends the current object back with genericUpdate. Only the remark is copied
 * back in mapScreenToObject, so edits to the file name field are not saved. jbInit calls
 * initialize to create the components and then lays out the header fields with the remark and
 * events tabs beneath them.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class JLicenseInfoDetail extends JABSPresentationObject {

    /**
     * Static, so the bundle is loaded once when the class is initialized and is shared by every
     * instance.
     */
    private static ABSResourceBundle res = ABSResourceBundle.getBundle("LicenseInfo_Res");
    //Global
    JLabel lblFileName;
    JABSStringTextField txtFileName;
    // Information
    JLabel lblCreationTimestamp;
    JABSDateField dfCreationTimestamp;
    // Remark
    JABSTextArea txtRemark;
    // License Events
    LicenseInfoEventTable licenseInfoEventTable;
    private JScrollPane scrollPane;

    public JLicenseInfoDetail() {
        super();
        setCurrentObject(new LicenseInfo());
    }

    @Override
    public PersistentObject load(long id) throws Exception {
        PersistentObject po = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, LicenseInfo.class);

        return po;
    }

    @Override
    public void store() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
        LicenseInfo licenseInfo = (LicenseInfo) po;
        // The cast requires po to be a LicenseInfo. The file name and creation timestamp on the
        // object are left untouched.
        licenseInfo.setRemark(txtRemark.getText());

    }

    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        LicenseInfo licenseInfo = (LicenseInfo) po;
        txtFileName.setText(licenseInfo.getLicenseFilename());
        txtRemark.setText(licenseInfo.getRemark());
    }

    protected void initialize() {

        // Global
        lblFileName = new JLabel();
        lblFileName.setText(res.getString("lblLicenseFilename"));
        txtFileName = new JABSStringTextField();
        lblFileName.setLabelFor(txtFileName);

        // Information
        lblCreationTimestamp = new JLabel();
        lblCreationTimestamp.setText(res.getString("lblCreationTimestamp"));
        dfCreationTimestamp = new JABSDateField();
        // The creation timestamp is display-only: it is disabled here and is not written back by
        // mapScreenToObject.
        dfCreationTimestamp.setEnabled(false);

        // Remark
        txtRemark = new JABSTextArea();
        txtRemark.setNoOfChars(500);

        // License Events
        licenseInfoEventTable = new LicenseInfoEventTable();
        scrollPane = new JScrollPane(licenseInfoEventTable);
        // Gives the scroll pane holding the event table a preferred size of 200 by 100 pixels.
        scrollPane.setPreferredSize(new Dimension(200, 100));

    }

    @Override
    protected void jbInit() {

        initialize();

        // the 'Global' panel
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblFileName, 1, 1);
        gridBagPanel.addComponent(txtFileName, 1, 2);

        gridBagPanel.addComponent(lblCreationTimestamp, 1, 3);
        gridBagPanel.addComponent(dfCreationTimestamp, 1, 4);


        // the 'Remark' panel
        ABSGridBagPanel panelRemark = new ABSGridBagPanel();
        panelRemark.addFilledComponent(txtRemark, 1, 1, 1);

        // the 'LicenseEventTable' panel
        ABSGridBagPanel panelEvents = new ABSGridBagPanel();
        panelEvents.addFilledComponent(scrollPane, 1, 1, 1);

        JTabbedPane tabLicenseDetail = new JTabbedPane();

        tabLicenseDetail.addTab(res.getString("tabRemark"), panelRemark);
        tabLicenseDetail.addTab(res.getString("tabEvents"), panelEvents);

        // The tabbed pane goes on row 2, beneath the label and field components placed on row 1.
        gridBagPanel.addFilledComponent(tabLicenseDetail, 2, 1, 4, 4, 1);

        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);
    }
}
