/*
 * Lists workstations, by default limited to the current business unit, with a checkbox that widens
 * the list to every unit. The workstation this client runs on is loaded from ABSSettings. Its row
 * is selected after each fill, and its code and description appear in a status strip along the
 * bottom. Editing goes through WorkstationDialog, which warns that a restart is needed after a
 * successful save or a close with external changes. A toolbar button opens a form that copies
 * settings from the selected workstation.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.models.applicationaccess.WorkstationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WorkstationTable extends JABSTablePanel {
    // assigned in getButtonsToolBarSpecial, which runs during the super constructor
    ABSResourceBundle res;
    JABSButton btnCopySettings;
    JPanel southPanel;
    JABSCheckBox cbShowAllBUs;
    /**
     * Workstation configured for this client, or null when loading it threw or none is set. Its ID
     * drives row selection, and getCollection adds it to a filtered list.
     */
    Workstation currentWS;
    
    public WorkstationTable(Frame parent) {
        super(true, 127);
        this.setTitle(res.getString("titleWorkstations"));
        
        currentWS = null;
        // A failure here is only logged, so the table still opens with currentWS left null.
        try {
            currentWS = ABSSettings.getWorkstationSettings();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        populate();
        JLabel lblCurrentWorkstation = new JLabel();
        lblCurrentWorkstation.setText(res.getString("lblCurrentWorkstation_Text"));
        lblCurrentWorkstation.setBackground(SystemColor.scrollbar);
        lblCurrentWorkstation.setForeground(Color.black);
        lblCurrentWorkstation.setPreferredSize(new Dimension(50, 19));
        JLabel txtCurrentWorkstation = new JLabel();
        txtCurrentWorkstation.setBackground(SystemColor.scrollbar);
        txtCurrentWorkstation.setBorder(BorderFactory.createLoweredBevelBorder());
        txtCurrentWorkstation.setForeground(Color.black);
        txtCurrentWorkstation.setPreferredSize(new Dimension(90, 19));
        if (currentWS != null) {
            txtCurrentWorkstation.setText(currentWS.getCode() + " " + currentWS.getDescription());
        } else {
            txtCurrentWorkstation.setText(res.getString("txtCurrentWorkstation_Text"));
        }
        JLabel emptyLabel = new JLabel();
        emptyLabel.setText("        ");
        emptyLabel.setBackground(SystemColor.scrollbar);
        emptyLabel.setForeground(Color.black);
        emptyLabel.setPreferredSize(new Dimension(80, 19));
        JLabel emptyLabel1 = new JLabel();
        emptyLabel1.setText("        ");
        emptyLabel1.setBackground(SystemColor.scrollbar);
        emptyLabel1.setForeground(Color.black);
        emptyLabel1.setPreferredSize(new Dimension(80, 19));
        southPanel = new JPanel();
        southPanel.setLayout(new GridBagLayout());
        southPanel.setMaximumSize(new Dimension(600, 34));
        // Only the first two cells get horizontal weight 1.0, so extra width goes to the caption
        // and the value, while the two blank spacer labels keep their preferred width plus the
        // 50-pixel internal padding.
        southPanel.add(lblCurrentWorkstation, new GridBagConstraints(0, 0, 1, 1, 1.0,
                                                                0.0
                                                                , GridBagConstraints.WEST,
                                                                GridBagConstraints.BOTH,
                                                                new Insets(0, 0, 0, 0), 50, 0));
        southPanel.add(txtCurrentWorkstation, new GridBagConstraints(1, 0, 1, 1, 1.0,
                                                                     0.0
                                                                     , GridBagConstraints.WEST,
                                                                     GridBagConstraints.BOTH,
                                                                     new Insets(0, 0, 0, 0), 50, 0));        
        southPanel.add(emptyLabel, new GridBagConstraints(2, 0, 1, 1, 0.0,
                                                          0.0
                                                          , GridBagConstraints.WEST,
                                                          GridBagConstraints.BOTH,
                                                          new Insets(0, 0, 0, 0), 50, 0));
        southPanel.add(emptyLabel1, new GridBagConstraints(3, 0, 1, 1, 0.0,
                                                          0.0
                                                          , GridBagConstraints.WEST,
                                                          GridBagConstraints.BOTH,
                                                          new Insets(0, 0, 0, 0), 50, 0));
        
        this.add(southPanel, BorderLayout.SOUTH);
        int nrRows = getTableModel().getRowCount();
        // Searches the model for the current workstation's ID and converts its model index to a
        // view index, because the view may be sorted; if no row matches, the first view row is
        // selected.
        if (currentWS != null) {
            long id = currentWS.getID();
            int row = 0;
            for (int i = 0; i < nrRows; i++) {
                if (getTableModel().getRowID(i) == id) {
                    row = getTable().convertModelRowToViewRow(i);
                    break;
                }
            }
            getTable().setRowSelectionInterval(row, row);
        } else getTable().setRowSelectionInterval(0, 0);
    }
    
    /**
     * Besides building the copy-settings button, this method is where res is assigned, so
     * createAddToolPanel and the constructor both rely on it having run first.
     */
    protected ArrayList getButtonsToolBarSpecial() {
        res = ABSResourceBundle.getBundle("Workstation_Res");
        ArrayList listToolBar = new ArrayList();
        btnCopySettings = new JABSButton(true);
        btnCopySettings.setText(res.getString("btnCopySettings_Text"));
        btnCopySettings.setToolTipText(res.getString("btnCopySettings_ToolTipText"));
        btnCopySettings.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Copy.gif"));
        btnCopySettings.setFocusPainted(false);
        btnCopySettings.setTABTraverseable(false);
        btnCopySettings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionCopySettings();
            }
        });
        listToolBar.add(btnCopySettings);
        return listToolBar;
    }
    
    protected void refreshToolbar() {
        // The copy button follows the modify button's enabled state, so copying is allowed exactly
        // when editing the selected row is.
        super.refreshToolbar();
        btnCopySettings.setEnabled(btnModify.isEnabled());
    }
    
    protected void actionCopySettings() {
        // The selected view row is mapped back to its model row to read the record ID, and a
        // Workstation built from that ID is handed to the copy form along with this table.
        Workstation selectedWS = new Workstation(getTableModel().getRowID(table.convertViewRowToModelRow(table.getSelectedRow())));
        CopySettingsWorkstationForm form = new CopySettingsWorkstationForm(getParentFrame(), selectedWS, this);
        form.setVisible(true);
    }
    
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        WorkstationDialog dlg = new WorkstationDialog(this.getAccessLevel(), tableModel);
        // Keeps the dialog's width and forces its height to 700 pixels.
        dlg.setSize(dlg.getWidth(), 700);
        return dlg;
    }
    
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getConfigurationMgr().deleteWorkstation(id);
    }
    
    protected IABSTableModel initTableModel() {
        return new WorkstationTableModel();
    }
    
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 200));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 75));
        return tcm;
    }
    
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // When the checkbox is clear, the criteria gain a condition on the current business unit's
        // ID, and a new criteria object is created if none was passed. When it is set, the same
        // condition is removed from any criteria passed in, so criteria that were filtered before
        // return every unit.
        if (!cbShowAllBUs.isSelected()) {
            if (sc == null) {
                sc = new SelectionCriteria();
            }
            sc.addCondition("businessunit", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);
        } else {
            if (sc != null) {
                sc.removeCondition("businessunit", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);
            }
        }
        ArrayList workstations = ProxyAppServer.getInstance().getConfigurationMgr().getAllWorkstations(sc);
        // In filtered mode, the client's own workstation is appended when it belongs to another
        // unit, so it still appears and can be selected. For example, with the current unit ID 5
        // and the client's workstation in unit 7, the server returns only unit 5's rows and
        // currentWS is added at the end.
        if (!cbShowAllBUs.isSelected()) {
            if (currentWS != null && currentWS.getBusinessUnit().getID() != ABSSettings.getCurrentBusinessUnit().getID()) {
                workstations.add(currentWS);
            }
        }
        return workstations;
    }

    /**
     * Edit dialog for a single workstation row, backed by the table's model and a JWorkstation
     * presentation object.
     */
    public class WorkstationDialog extends JDataEntryDialog {
        public WorkstationDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleWorkstation"));
        }
        
        public boolean actionSave() {
            boolean saved = super.actionSave();
            // The warning appears only when the save succeeded.
            if (saved) showWarningRestartNeeded();
            return saved;
        }

        public synchronized boolean actionClose() {
            boolean actionClose = super.actionClose();
            // Checks the presentation object's external-change flag after the superclass close and
            // warns if it is set.
            if (this.getPresentationObject().isExternalDataChanged()) showWarningRestartNeeded();
            return actionClose;
        }
        
        private void showWarningRestartNeeded() {
            JOptionPane.showMessageDialog(this, res.getString("msgActionSave"), "Warning", JOptionPane.WARNING_MESSAGE);
            // Clearing the flag stops a later close from warning again about changes that were
            // already reported.
            this.getPresentationObject().setExternalDataChanged(false);
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JWorkstation();
        }
    }
    
    public void populate(SelectionCriteria sc) {
        // After the superclass refills the model, the current workstation's row is selected again.
        // The lookup works as in the constructor, and row 0 is selected when there is no match.
        // When currentWS is null, the selection is left as the superclass set it.
        super.populate(sc);
        if (currentWS != null) {
            long id = currentWS.getID();
            int row = 0;
            int nrRows = getTableModel().getRowCount();
            for (int i = 0; i < nrRows; i++) {
                if (getTableModel().getRowID(i) == id) {
                    row = getTable().convertModelRowToViewRow(i);
                    break;
                }
            }
            getTable().setRowSelectionInterval(row, row);
        }
    }

    protected void createAddToolPanel() {        
        cbShowAllBUs = new JABSCheckBox();
        // Reads res, which is assigned only in getButtonsToolBarSpecial.
        cbShowAllBUs.setText(res.getString("cbShowAllBUs_Text"));
        cbShowAllBUs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Toggling the checkbox reloads with the stored criteria, so getCollection adds or
                // removes the business-unit condition according to the new checkbox state.
                populate(getSelectionCriteriaFromDB());
            }
        });
        addToolPanel = new JPanel();
        addToolPanel.add(cbShowAllBUs);
    }   
}
