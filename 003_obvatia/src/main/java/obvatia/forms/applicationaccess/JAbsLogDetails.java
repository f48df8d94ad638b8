/*
 * Shows and saves one application log entry. mapObjectToScreen copies source, type, priority and
 * message into the fields, and mapScreenToObject copies them back. create, load, remove and store
 * hand the current object, or its ID with the AbsLog class, to the generic calls of the
 * application access manager. create writes the ID returned by the server onto the current object,
 * and store and remove then address the record by that ID.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Details of one log message of the application: source, type, priority and message. Read only.
 */
public class JAbsLogDetails extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AbsLogForm_Res");
    protected JABSStringTextField txtLogSource;
    protected JABSSpinField spLogType;
    protected JABSSpinField spPriority;
    protected JABSStringTextField txtMessage;

    public JAbsLogDetails(DataEntryFormIC dataEntryFormIC) {
        super(dataEntryFormIC);
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The returned ID is stored on the object, so a following store or remove targets the
        // record just created and not the object's earlier ID.
        po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(id, AbsLog.class);
    }

    public void remove() throws Exception {
        // The delete is by ID and class only, so the field values of the current object play no
        // part in it.
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(getCurrentObject().getID(), AbsLog.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        AbsLog o = (AbsLog) po;
        o.setLogSource(txtLogSource.getText());
        // Log type and priority are kept as plain integers taken from the spin fields, with no
        // check against a fixed list of values.
        o.setLogType(spLogType.getIntValue());
        o.setPriority(spPriority.getIntValue());
        o.setMessage(txtMessage.getText());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        AbsLog o = (AbsLog) po;
        txtLogSource.setText(o.getLogSource());
        spLogType.setIntValue(o.getLogType());
        spPriority.setIntValue(o.getPriority());
        txtMessage.setText(o.getMessage());
    }

    public JComponent getFocusedComponent(int mode) {
        return txtLogSource;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("AbsLogForm_Res");
        txtLogSource = new JABSStringTextField();
        // The source may be left empty and holds at most 40 characters, while the message below
        // allows 4000.
        txtLogSource.setNotNull(false);
        txtLogSource.setNoOfChars(40);
        txtLogSource.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        spLogType = new JABSSpinField();
        spPriority = new JABSSpinField();
        txtMessage = new JABSStringTextField();
        txtMessage.setNotNull(false);
        txtMessage.setNoOfChars(4000);
        txtMessage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        // Labels sit in column 1 and their fields in column 2, one pair per row from 1 to 4.
        panel.addComponent(new JLabel(res.getString("lblLogSource")), 1, 1);
        panel.addComponent(txtLogSource, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblLogType")), 2, 1);
        panel.addComponent(spLogType, 2, 2);
        panel.addComponent(new JLabel(res.getString("lblPriority")), 3, 1);
        panel.addComponent(spPriority, 3, 2);
        panel.addComponent(new JLabel(res.getString("lblMessage")), 4, 1);
        panel.addComponent(txtMessage, 4, 2);
        setLayout(new BorderLayout());
        // Placing the panel at NORTH keeps the fields at their preferred height at the top of the
        // screen.
        add(panel, BorderLayout.NORTH);
    }
}
