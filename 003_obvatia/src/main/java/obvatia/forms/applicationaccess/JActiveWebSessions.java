/*
 * Shows one web portal session without writing anything back. mapObjectToScreen fills the login
 * name, session number and timestamp of the current event. It then loads every event with the same
 * session number through the application access manager into the events grid. The constructor sets
 * an empty event as the current object, so the screen holds an object before any is loaded.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebPortalEvent;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The details of an active web session (read only): web user, session number and login time, with the events of the
 * session.
 */
public class JActiveWebSessions extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ActiveWebSessionsTable_Res");
    protected JABSRedisplayField txtWebUser;
    protected JABSRedisplayField txtSessionNumber;
    protected JABSRedisplayField txtLoginTimestamp;
    protected WebPortalEventTable eventsTable;

    public JActiveWebSessions() {
        super();
        setCurrentObject(new WebPortalEvent());
    }

    protected void mapScreenToObject(PersistentObject po) {
        // read only
    }

    protected void mapObjectToScreen(PersistentObject po) {
        WebPortalEvent event = (WebPortalEvent) po;
        // A missing web user or timestamp is shown as empty text instead of failing on null.
        txtWebUser.setText(event.getWebUser() == null ? "" : event.getWebUser().getLoginName());
        txtSessionNumber.setText(String.valueOf(event.getSessionNumber()));
        txtLoginTimestamp.setText(event.getTimestamp() == null ? "" : event.getTimestamp().toString());
        // the events of the session, each of the session's web user
        ArrayList<WebPortalEvent> events = new ArrayList<WebPortalEvent>();
        try {
            SelectionCriteria sc = new SelectionCriteria();
            // Only events whose sessionNumber equals the shown event's number are selected.
            sc.addCondition("sessionNumber", 1, Long.valueOf(event.getSessionNumber()), 9);
            events = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, WebPortalEvent.class);
            for (WebPortalEvent e : events) {
                // Every loaded event is given the session number and web user of the shown event,
                // so each grid row matches the fields above.
                e.setSessionNumber(event.getSessionNumber());
                e.setWebUser(event.getWebUser());
            }
        } catch (Exception e) {
            // If the load fails, the error is handed to the handler and events stays the empty
            // list made above, so the grid is cleared and does not keep the previous session.
            ExceptionHandler.handle(e);
        }
        // The grid's data is replaced each time an event is shown.
        eventsTable.getTableModel().setDataArray(events);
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
        // The events grid is added at CENTER below, where it takes all space the fields leave.
        eventsTable = new WebPortalEventTable(this);
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblWebUser_Text")), 1, 1);
        panel.addComponent(txtWebUser, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblSessionNumber_Text")), 2, 1);
        panel.addComponent(txtSessionNumber, 2, 2);
        panel.addComponent(new JLabel(res.getString("lblLoginTimestamp_Text")), 3, 1);
        panel.addComponent(txtLoginTimestamp, 3, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(eventsTable, BorderLayout.CENTER);
    }
}
