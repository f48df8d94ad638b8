package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebPortalEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The details of an active web session (read only): web user, session number and login time.
 */
public class JActiveWebSessions extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ActiveWebSessionsTable_Res");
    protected JABSRedisplayField txtWebUser;
    protected JABSRedisplayField txtSessionNumber;
    protected JABSRedisplayField txtLoginTimestamp;

    public JActiveWebSessions() {
        super();
        setCurrentObject(new WebPortalEvent());
    }

    protected void mapScreenToObject(PersistentObject po) {
        // read only
    }

    protected void mapObjectToScreen(PersistentObject po) {
        WebPortalEvent event = (WebPortalEvent) po;
        txtWebUser.setText(event.getWebUser() == null ? "" : event.getWebUser().getLoginName());
        txtSessionNumber.setText(String.valueOf(event.getSessionNumber()));
        txtLoginTimestamp.setText(event.getTimestamp() == null ? "" : event.getTimestamp().toString());
    }

    public JComponent getFocusedComponent(int mode) {
        return txtWebUser;
    }

    protected void jbInit() {
        res = ABSResourceBundle.getBundle("ActiveWebSessionsTable_Res");
        txtWebUser = new JABSRedisplayField();
        txtWebUser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtSessionNumber = new JABSRedisplayField();
        txtSessionNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtLoginTimestamp = new JABSRedisplayField();
        txtLoginTimestamp.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblWebUser_Text")), 1, 1);
        panel.addComponent(txtWebUser, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblSessionNumber_Text")), 2, 1);
        panel.addComponent(txtSessionNumber, 2, 2);
        panel.addComponent(new JLabel(res.getString("lblLoginTimestamp_Text")), 3, 1);
        panel.addComponent(txtLoginTimestamp, 3, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
