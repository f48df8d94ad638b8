/*
 * Edits one form print configuration of a workstation. The screen combo narrows the report combo
 * to that screen's reports. The chosen report, the copy count and the preview flag are mapped into
 * a FormPrintConfiguration. When a configuration is shown, the screen is taken from its report,
 * the report list is reloaded for that screen, and only then is the report selected. create, load,
 * remove and store pass the current object, or its ID with the class, to the application access
 * manager's generic calls.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Print settings of a form on a workstation: the screen and its predefined report, the number of copies and whether a
 * preview is shown.
 */
public class JFormPrintConfiguration extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");
    protected ScreenComboBox cmbScreen;
    protected ReportComboBox cmbReport;
    protected JABSSpinField spNumberOfCopies;
    protected JABSCheckBox cbPreview;

    public JFormPrintConfiguration() {
        super();
        // A new configuration is current from the start, so the fields have an object to map
        // before a record is loaded.
        setCurrentObject(new FormPrintConfiguration(-1));
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID returned by the server is written back, so store and remove then target the
        // record just created.
        po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(id, FormPrintConfiguration.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(getCurrentObject().getID(), FormPrintConfiguration.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        FormPrintConfiguration o = (FormPrintConfiguration) po;
        // the settings belong to the workstation of the form that holds their table
        if (getParentObject() instanceof Workstation)
            o.setWorkstation((Workstation) getParentObject());
        // Only the report is stored; the screen is not kept on the object and is recovered from
        // the report's dialog each time the configuration is shown.
        o.setPredefinedReportSettings((PredefinedReport) cmbReport.getObjectSelected());
        o.setNumberOfCopies(spNumberOfCopies.getIntValue());
        o.setPreview(cbPreview.isSelected());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        FormPrintConfiguration o = (FormPrintConfiguration) po;
        PredefinedReport report = o.getPredefinedReportSettings();
        // A missing report gives no screen, and -1 is then passed for both the screen and the
        // report selection.
        Dialogs screen = report == null ? null : report.getDialogs();
        cmbScreen.setSelectedItemByID(screen == null ? -1 : screen.getID());
        // The report list is reloaded for the screen before the report is selected, because a
        // report ID can only be selected while it is in the list.
        cmbReport.refresh(screen == null ? -1 : screen.getID());
        cmbReport.setSelectedItemByID(report == null ? -1 : report.getID());
        spNumberOfCopies.setIntValue(o.getNumberOfCopies());
        cbPreview.setSelected(o.isPreview());
    }

    public JComponent getFocusedComponent(int mode) {
        return cmbScreen;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("Workstation_Res");
        cmbScreen = ScreenComboBox.createComboBox();
        cmbScreen.setNotNull(true);
        cmbScreen.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbReport = ReportComboBox.createComboBox();
        // Both combos are required, so a configuration is not taken without a screen and a report.
        cmbReport.setNotNull(true);
        cmbReport.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // the reports offered are those of the screen chosen
        cmbScreen.addActionListener(e -> {
            Dialogs screen = (Dialogs) cmbScreen.getObjectSelected();
            cmbReport.refresh(screen == null ? -1 : screen.getID(), screen == null ? null : screen.getCode());
        });
        spNumberOfCopies = new JABSSpinField();
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview"));

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblScreen")), 1, 1);
        panel.addComponent(cmbScreen, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblReport")), 2, 1);
        panel.addComponent(cmbReport, 2, 2);
        panel.addComponent(new JLabel(res.getString("lblNumberOfCopies")), 3, 1);
        panel.addComponent(spNumberOfCopies, 3, 2);
        // The preview box has no separate label; its own text stands in column 2 under the other
        // fields.
        panel.addComponent(cbPreview, 4, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
