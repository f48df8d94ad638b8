/*
 * Shows the stored LDAP settings in a table and lets the user add or edit them through a modal
 * data entry dialog. Rows are fetched and deleted through the application access manager on the
 * app server. Every selection change refreshes the toolbar, which allows adding only while the
 * table is empty and testing only while it has a row, so at most one record can be added from
 * here. The extra toolbar button tries a live bind with the settings held by LDAPInfo rather than
 * with the selected row.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.ldap.LDAPSettings;
import obvatia.ldap.LDAPConnectionFactory;
import obvatia.ldap.LDAPException;
import obvatia.ldap.LDAPInfo;
import obvatia.models.applicationaccess.LDAPSettingsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LDAPSettingsTable extends JABSTablePanel implements ListSelectionListener {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("LDAP_Res");
    private JABSButton btnTestConnection;

    /**
     * The title comes from the LDAP bundle, the panel registers itself on its own table model, and
     * populate() fills the rows from getCollection before the panel is used.
     */
    public LDAPSettingsTable(Frame f) {
        super(true, 111);
        setTitle(res.getString("lblTitle"));
        getTableModel().addTableModelListener(this);
        populate();
    }

    public Collection<LDAPSettings> getCollection(SelectionCriteria conditions) throws Exception {
        Collection<LDAPSettings> ldapSettings = ProxyAppServer.getInstance().
                getApplicationAccessMgr().genericGetAll(conditions, LDAPSettings.class);
        return ldapSettings;
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().
                genericDelete(id, LDAPSettings.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new LDAPSettingsDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel() {
        return new LDAPSettingsTableModel();
    }

    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();
        // Add is enabled only when the table has no rows, and the test button only when it has at
        // least one. Both lines read btnTestConnection, so getButtonsToolBarSpecial must have
        // built that button before this runs.
        setEnabledAddButton(tableModel.getDataArray().size() == 0);
        btnTestConnection.setEnabled(tableModel.getDataArray().size() > 0);
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Each TableColumn pairs a model column index with a preferred width. Index 9 is skipped,
        // so that model column is never displayed and the view shows ten columns.
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 143));
        tcm.addColumn(new TableColumn(2, 125));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 171));
        tcm.addColumn(new TableColumn(6, 132));
        tcm.addColumn(new TableColumn(7, 100));
        tcm.addColumn(new TableColumn(8, 103));
        tcm.addColumn(new TableColumn(10, 150));
        return tcm;
    }

    /**
     * Called on each list selection change so that the add and test buttons follow the current row
     * count.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        refreshToolbar();
    }

    /**
     * The edit dialog shares the outer table model and resource bundle, and it hosts a
     * JLDAPSettings form for the record being added or edited.
     */
    private class LDAPSettingsDialog extends JDataEntryDialog {

        public LDAPSettingsDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("lblTitle"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JLDAPSettings();
        }
    }

    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();
        // The bundle is loaded again here because this method may run during the superclass
        // constructor, before the field initializer on res has run, in which case res would still
        // be null.
        res = ABSResourceBundle.getBundle("LDAP_Res");
        btnTestConnection = new JABSButton(true);
        btnTestConnection.setText(res.getString("btnTestConnection"));
        btnTestConnection.setTABTraverseable(false);
        String buttonIcon = "/obvatia/icons/NewLook/testConnection.gif";
        btnTestConnection.setIcon(ABSIconProvider.getInstance().getImageIcon(buttonIcon));
        btnTestConnection.addActionListener(new ActionListener() {
                                                @Override
                                                public void actionPerformed(ActionEvent e) {
                                                    testConnection();
                                                }
                                            }
        );

        listToolBar.add(btnTestConnection);
        return listToolBar;
    }

    private void testConnection() {
        try {
            // Uses the settings held by LDAPInfo, not the selected table row. Hostname and port
            // are joined as host:port, so H with port 389 becomes H:389, and that string is passed
            // with the bind credentials, RDN attribute and domain names.
            LDAPSettings ldapSetting = LDAPInfo.getInstance().getLdapSettings();
            LDAPConnectionFactory connectionFactory = new LDAPConnectionFactory();
            // Give it a try to see if it really works
            connectionFactory.getLDAPConnection().authenticate(
                    ldapSetting.getHostname() + ":" + ldapSetting.getPortnumber(), ldapSetting.getBindUsername(),
                    ldapSetting.getBindPassword(), ldapSetting.getRdnAttribute(), ldapSetting.getFqDomainName(),
                    ldapSetting.getDomain());
            // Reached only if authenticate returns without throwing.
            JOptionPane.showMessageDialog(this,
                    res.getString("msgLDAPConnectionSuccessful"),
                    res.getString("msgInfo"),
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (LDAPException | NamingException e) {
            String errorMessage;
            // AuthenticationException is a NamingException subclass, so wrong bind credentials get
            // their own message and every other failure gets the general connection message.
            if (e instanceof AuthenticationException) {
                errorMessage = ABSResourceBundle.getBundle("MainFrame_Res").getString("msgErrorLDAPWrongBindCredential");
            } else {
                errorMessage = ABSResourceBundle.getBundle("MainFrame_Res").getString("msgErrorLDAPConnection");
            }
            JOptionPane.showMessageDialog(this,
                    errorMessage,
                    res.getString("msgWarning"),
                    JOptionPane.WARNING_MESSAGE);
            // showMessageDialog is modal, so the error is logged only after the user closes the
            // warning.
            ExceptionHandler.handleWithLogOnly(e,errorMessage);
        }
    }
}
