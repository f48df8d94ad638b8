/*
 * Edits one local print server: its plant, code, description, host name and web-service port, plus
 * a table of the workstations it serves. mapObjectToScreen fills the fields and then acts on the
 * mode. For an existing record it locks the plant and loads the workstation table; for a new
 * record it unlocks the plant and clears the port and the table. mapScreenToObject copies the
 * fields back. validateObject adds uniqueness checks against the rows already listed in the parent
 * LocalPrintServerTable, and records in isDuplicateRecord which rule was broken so that
 * messageDuplicateRecord can pick the error text. jbInit calls initialize first, because the
 * layout uses the components it creates.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.LocalPrintServer;
import obvatia.bl.plant.Plant;
import obvatia.forms.plant.PlantComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JLocalPrintServer extends JABSPresentationObjectGeneric<LocalPrintServer> {

    private ABSResourceBundle res;
    private JLabel lblCode, lblDescription, lblPlant, lblHostName, lblWebsrvPort;
    private JABSStringTextField txtCode, txtDescription, txtHostName;
    private JABSNumberTextField txtWebsrvPort;
    private PlantComboBox cmbPlant;
    private WorkstationPerLocalPrintServerTable servicedWorkstationsTable;
    public static final long MIN_VALUE_FOR_PORT_NUMBER = 1;
    /**
     * 0xffff is 65535, the highest TCP/UDP port number. With the minimum of 1, the port field
     * accepts 1 to 65535 and excludes 0.
     */
    public static final long MAX_VALUE_FOR_PORT_NUMBER = 0xffff;
    /**
     * ID of the record on screen, captured in mapObjectToScreen so that validateObject can tell
     * the record's own row apart from other rows.
     */
    private long localPrintServerID;
    /**
     * Set by validateObject for each row it checks and read by messageDuplicateRecord; null means
     * the current row matched neither rule.
     */
    private DuplicateRecordType isDuplicateRecord;

    /**
     * Default constructor
     */
    public JLocalPrintServer() {
        super();
        setCurrentObject(new LocalPrintServer());
    }

    /**
     * Method from JABSPresentationObjectGeneric class
     */
    @Override
    protected void mapObjectToScreen(LocalPrintServer localPrintServer) {
        localPrintServerID = localPrintServer.getID();
        cmbPlant.setSelectedItem(localPrintServer.getPlant());
        txtCode.setText(localPrintServer.getCode());
        txtDescription.setText(localPrintServer.getDescription());
        txtHostName.setText(localPrintServer.getHostname());
        txtWebsrvPort.setValue(localPrintServer.getWebsrvPort());
        // mode 1: a new record is being added
        if (this.getMode() != 1) {
            // Existing record: the plant can no longer be changed, and the workstations it serves
            // are loaded.
            cmbPlant.setEnabled(false);
            servicedWorkstationsTable.populate();
        } else {
            cmbPlant.setEnabled(true);
            // New record: the port field is blanked and the workstation table is emptied instead
            // of being populated.
            txtWebsrvPort.clearField();
            servicedWorkstationsTable.clearTable();
        }


    }

    /**
     * Method from JABSPresentationObjectGeneric class.
     */
    @Override
    protected void mapScreenToObject(LocalPrintServer localPrintServer) {
        localPrintServer.setPlant((Plant) cmbPlant.getSelectedItem());
        localPrintServer.setCode(txtCode.getText());
        localPrintServer.setDescription(txtDescription.getText());
        localPrintServer.setHostname(txtHostName.getText());
        // The field limits of 1 to 65535 fit within int, so the narrowing cast loses nothing for a
        // value inside those limits.
        localPrintServer.setWebsrvPort((int) txtWebsrvPort.getValue());
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("LocalPrintServer_Res");
        /**
         * Create components.
         */
        lblPlant = new JLabel();
        lblPlant.setText(res.getString("lblPlant_Text"));
        cmbPlant = PlantComboBox.createComboBox(false);
        cmbPlant.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbPlant.setNotNull(true);
        lblPlant.setLabelFor(cmbPlant);

        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode_Text"));
        txtCode = new JABSStringTextField(6);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtCode.setNotNull(true);
        txtCode.setUppercase(true);
        txtCode.setAlfaNumeric(true);
        lblCode.setLabelFor(txtCode);

        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription_Text"));
        txtDescription = new JABSStringTextField(30);
        txtDescription.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription.setNotNull(true);
        lblDescription.setLabelFor(txtDescription);

        lblHostName = new JLabel();
        lblHostName.setText(res.getString("lblHostName_Text"));
        txtHostName = new JABSStringTextField(60);
        txtHostName.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtHostName.setNotNull(true);
        lblHostName.setLabelFor(txtHostName);

        lblWebsrvPort = new JLabel();
        lblWebsrvPort.setText(res.getString("lblWebsrvPort_Text"));
        txtWebsrvPort = new JABSNumberTextField();
        txtWebsrvPort.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtWebsrvPort.setNotNull(true);
        txtWebsrvPort.setMinValue(MIN_VALUE_FOR_PORT_NUMBER);
        txtWebsrvPort.setMaxValue(MAX_VALUE_FOR_PORT_NUMBER);
        lblWebsrvPort.setLabelFor(txtWebsrvPort);

        servicedWorkstationsTable = new WorkstationPerLocalPrintServerTable(this);

    }

    @Override
    protected void jbInit() {
        initialize();
        final ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        //lay out the components on the gridbag panel
        int row = 1;
        gridBagPanel.addComponent(lblPlant, row, 1);
        // row++ hands the current row to the field and then advances, so each label shares its
        // field's row: plant 1, code 2, description 3, host name 4, port 5.
        gridBagPanel.addFilledComponent(cmbPlant, row++, 2, 2, 1, GridBagConstraints.HORIZONTAL);

        gridBagPanel.addComponent(lblCode, row, 1);
        gridBagPanel.addComponent(txtCode, row++, 2);

        gridBagPanel.addComponent(lblDescription, row, 1);
        gridBagPanel.addFilledComponent(txtDescription, row++, 2, 2, 1, GridBagConstraints.HORIZONTAL);

        gridBagPanel.addComponent(lblHostName, row, 1);
        gridBagPanel.addFilledComponent(txtHostName, row++, 2, 2, 1, GridBagConstraints.HORIZONTAL);

        gridBagPanel.addComponent(lblWebsrvPort, row, 1);
        gridBagPanel.addComponent(txtWebsrvPort, row++, 2);

        //this will force the gridBagPanel to the left side of the componentsPanel 
        final JPanel componentsPanel = new JPanel(new BorderLayout());
        componentsPanel.add(gridBagPanel, BorderLayout.WEST);

        final JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(componentsPanel, BorderLayout.NORTH);
        tablePanel.add(servicedWorkstationsTable, BorderLayout.CENTER);
        setLayout(new BorderLayout());
        add(tablePanel, BorderLayout.CENTER);
    }

    /**
     * Names which uniqueness rule a listed row breaks: the same code, or the same host name
     * together with the same port.
     */
    enum DuplicateRecordType {

        CODE, HOSTWEBSRV
    };

    /**
     * Called only after validateObject has set isDuplicateRecord to CODE or HOSTWEBSRV, so one of
     * the two message keys is always used.
     */
    private String messageDuplicateRecord() {
        switch (isDuplicateRecord) {
            case CODE:
                return res.getString("msgUniqueConstraintCode");
            case HOSTWEBSRV:
                return res.getString("msgUniqueConstraintHostnameAndWebsrvPort");
            default:
                return "";
        }
    }

    @Override
    protected boolean validateObject() {
        if (!super.validateObject()) {
            return false;
        }

        LocalPrintServerTable parentTable;
        ArrayList dataArray = null;
        // The casts require this form to be hosted by a LocalPrintServerDialog whose table panel
        // is a LocalPrintServerTable. The check sees only the rows held in that table's model.
        parentTable = (LocalPrintServerTable) ((LocalPrintServerTable.LocalPrintServerDialog) this.getParentDataEntryForm()).getTablePanel();
        dataArray = parentTable.getTableModel().getDataArray();
        for (Iterator<LocalPrintServer> it = dataArray.iterator(); it.hasNext();) {
            LocalPrintServer localPrintServerIter = it.next();
            // Reset for every row so that a match on an earlier row does not carry over.
            isDuplicateRecord = null;
            // A code match takes priority, and host and port are compared only when the codes
            // differ. Text is compared case-insensitively, and the port text must parse as an
            // integer at this point.
            if (localPrintServerIter.getCode().equalsIgnoreCase(txtCode.getText())) {
                isDuplicateRecord = DuplicateRecordType.CODE;
            } else if (localPrintServerIter.getHostname().equalsIgnoreCase(txtHostName.getText()) && localPrintServerIter.getWebsrvPort() == Integer.parseInt(txtWebsrvPort.getText())) {
                isDuplicateRecord = DuplicateRecordType.HOSTWEBSRV;
            }

            if (isDuplicateRecord != null) {
                // In mode 4 any match is rejected; in other modes a match is rejected only when
                // the row has a different ID. Example: editing server 7 with its code unchanged
                // matches row 7 and passes, but if row 9 has the same host name and port, the
                // host/port message appears and validation fails.
                if (this.getMode() == 4) {
                    JOptionPane.showMessageDialog(this, messageDuplicateRecord(), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                } else if (localPrintServerIter.getID() != localPrintServerID) {
                    JOptionPane.showMessageDialog(this, messageDuplicateRecord(), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }

        return true;
    }
}
