/*
 * Shows one imported invoice line type record in a panel of five labelled redisplay fields that
 * only display values. initialize creates the labels and fields and loads the resource bundle,
 * jbInit lays them out, and mapObjectToScreen fills them from the record. The status text comes
 * from the same bundle, so initialize must have run before any record is shown. Records are loaded
 * through the customer manager's generic load, while mapScreenToObject, store, create and remove
 * do nothing.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Imp_ContractPOInvLineType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;

/**
 * View of one imported invoice line type of a contract purchase order: its purchase order, line
 * type, processing status (coloured as on the purchase order form), message and time of
 * processing. Imported records are read only.
 */
public class JImp_ContractPOInvLineType extends JABSPresentationObject {
    /**
     * Bundle "Imp_ContractPO_Res", set in initialize and null until then; it supplies both the
     * label texts and the status texts.
     */
    private ABSResourceBundle res;
    protected JLabel lblPONumber, lblLineType, lblStatus, lblMessage, lblDateTime;
    protected JABSRedisplayField txtPONumber, txtLineType, txtStatus, txtMessage, txtDateTime;

    public JImp_ContractPOInvLineType() {
        setCurrentObject(new Imp_ContractPOInvLineType());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        Imp_ContractPOInvLineType line = (Imp_ContractPOInvLineType) po;
        txtPONumber.setText(line.getPoNumber());
        // Empty when the line has no line type or that type has no description in the current
        // language; otherwise the description text for that language. The description is fetched
        // twice, once for the null check and once for the value.
        txtLineType.setText(line.getInvLineType() == null || line.getInvLineType().getDescription(ABSSettings.getCurrentLanguage()) == null ? ""
                : line.getInvLineType().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        // 0 new, 1 imported, -1 intermediate record processed, anything else an error in red
        switch (line.getStatus()) {
        case 0:
            txtStatus.setText(res.getString("txtNew"));
            txtStatus.setBackground(Color.WHITE);
            break;
        case 1:
            txtStatus.setText(res.getString("txtImported"));
            txtStatus.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
            break;
        case -1:
            txtStatus.setText(res.getString("txtIntermediateRecordProcessed"));
            txtStatus.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
            break;
        default:
            txtStatus.setText(res.getString("txtError"));
            txtStatus.setBackground(Color.RED);
        }
        txtMessage.setText(line.getMessage());
        // A null timestamp shows as empty text; any other value is shown through String.valueOf,
        // so its format is the timestamp's own string form.
        txtDateTime.setText(line.getProcessingTimestmap() == null ? "" : String.valueOf(line.getProcessingTimestmap()));
    }

    protected void mapScreenToObject(PersistentObject po) {
        // imported records are not edited
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, Imp_ContractPOInvLineType.class);
    }

    /**
     * Calling store, create or remove sends nothing to the server, so any value on screen is never
     * written back.
     */
    public void store() throws Exception {
    }

    public void create() throws Exception {
    }

    public void remove() throws Exception {
    }

    /**
     * Gives each of the five values the same long field width.
     */
    private JABSRedisplayField field() {
        JABSRedisplayField f = new JABSRedisplayField();
        f.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        return f;
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("Imp_ContractPO_Res");
        lblPONumber = new JLabel(res.getString("colPONumber"));
        txtPONumber = field();
        lblLineType = new JLabel(res.getString("colLineType"));
        txtLineType = field();
        lblStatus = new JLabel(res.getString("lblStatus"));
        txtStatus = field();
        lblMessage = new JLabel(res.getString("colMessage"));
        txtMessage = field();
        lblDateTime = new JLabel(res.getString("colProcessingTimestamp"));
        txtDateTime = field();
    }

    /**
     * The labels and fields arrays are paired by index: row i + 1 gets labels[i] in column 1 and
     * fields[i] in column 2. For example, lblStatus at index 2 lands on row 3. A new value must go
     * into both arrays at the same position.
     */
    protected void jbInit() {
        initialize();
        ABSGridBagPanel panel = new ABSGridBagPanel();
        JLabel[] labels = { lblPONumber, lblLineType, lblStatus, lblMessage, lblDateTime };
        java.awt.Component[] fields = { txtPONumber, txtLineType, txtStatus, txtMessage, txtDateTime };
        for (int i = 0; i < labels.length; i++) {
            panel.addComponent(labels[i], i + 1, 1);
            panel.addComponent(fields[i], i + 1, 2);
        }
        setLayout(new BorderLayout());
        // WEST keeps the grid at its preferred width instead of stretching it across the form.
        add(panel, BorderLayout.WEST);
    }
}
