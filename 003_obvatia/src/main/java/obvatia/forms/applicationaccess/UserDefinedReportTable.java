/*
 * Lists user-defined reports in a top-level table panel and lets the user open one for print
 * preview. getCollection loads the reports through the application access manager and narrows them
 * to the caller's user group unless the caller is a sysadmin. setAccessLevel likewise caps
 * non-sysadmins at level 1. The toolbar gets an extra launch button whose enabled state follows
 * the table selection through valueChanged and refreshToolbar. Editing a row opens
 * UserDefinedReportDialog, which shows a JUserDefinedReport form and calls its actionsAfterOpen
 * once the base open has run.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.UserDefinedReport;
import obvatia.models.applicationaccess.UserDefinedReportTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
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

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class UserDefinedReportTable extends JABSTablePanel implements ListSelectionListener{
    /**
     * Has no initializer, so it starts null. The constructor and getButtonsToolBarSpecial each
     * load the bundle only when it is still null, so whichever runs first sets it.
     */
    ABSResourceBundle res;
    /**
     * Created in getButtonsToolBarSpecial; valueChanged and refreshToolbar both rely on it already
     * existing.
     */
    JABSButton btnLaunchReport; 
    
    public UserDefinedReportTable(Frame f) {
        super(true, 127);
        // Registers this panel so that each selection change re-evaluates whether the launch
        // button is enabled.
        table.getSelectionModel().addListSelectionListener(this);
        if(res == null){
            res = ABSResourceBundle.getBundle("UserDefinedReport_Res"); /*NOI18N*/
        }
        setTitle(res.getString("titleUser_Defined_Reports")); /*NOI18N*/
        populate();
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // non-sysadmins only see the reports of their own user group
        if(!ProxyAppServer.getInstance().getSysUserProfile().isSysadmin()) {
            // A null criteria is replaced with a new one so the user-group condition always has an
            // object to go into.
            if(conditions == null) {
                conditions = new SelectionCriteria();
            }
            // Restricts rows to the user group ID of the logged-in profile. The condition is added
            // to the criteria object the caller passed in.
            conditions.addCondition("usergroup", 1, Long.valueOf(ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID()),
                    9);
        }
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(conditions, UserDefinedReport.class);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, UserDefinedReport.class);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new UserDefinedReportTableModel();
    }
    public void valueChanged(ListSelectionEvent e) {
        // The launch button is usable only while a row is selected.
        this.btnLaunchReport.setEnabled(this.getSelectedObject()!=null);
    }
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0,200));
        tcm.addColumn(new TableColumn(1,200));
        return tcm;
    }
    /**
     * Returns the extra toolbar buttons. The list holds only the launch button, and a new button
     * is built on each call.
     */
    protected ArrayList getButtonsToolBarSpecial() {
        if(res == null)
            res = ABSResourceBundle.getBundle("UserDefinedReport_Res"); /*NOI18N*/

        ArrayList listToolBar= new ArrayList();

        btnLaunchReport = new JABSButton(true);
        btnLaunchReport.setText(res.getString("btnLaunchReport_Text")); /*NOI18N*/
        btnLaunchReport.setToolTipText(res.getString("btnLaunchReport_ToolTipText")); /*NOI18N*/
        btnLaunchReport.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif")); /*NOI18N*/
        btnLaunchReport.setFocusPainted(false);
        btnLaunchReport.setTABTraverseable(false);
        btnLaunchReport.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                actionLaunchReport();
            }
        });
        listToolBar.add(btnLaunchReport);
        return listToolBar;
    }
    @Override
    public void setAccessLevel(int accessLevel) {
        // Non-sysadmins get access level 1 whatever value is passed in; sysadmins keep the
        // requested level.
        if(!ProxyAppServer.getInstance().getSysUserProfile().isSysadmin()){
            super.setAccessLevel(1);
        } else {
            super.setAccessLevel(accessLevel);
        }
    }
    @Override
    protected void refreshToolbar(){
        super.refreshToolbar();
        // Repeats the selection check after the base toolbar refresh, so the launch button's state
        // is decided last.
        this.btnLaunchReport.setEnabled(this.getSelectedObject()!=null);
    }
    private void actionLaunchReport(){
        // The selected object is a row list whose element at index 2 is used as the report file
        // name.
        ArrayList row = (ArrayList) this.getSelectedObject();
        if(row == null) return;
        try{
            String reportFileName = (String) row.get(2);
            String ext = ".rpt";
            // Appends .rpt unless the name already ends with it in any letter case: "sales"
            // becomes "sales.rpt", while "Sales.RPT" stays as it is.
            if (!reportFileName.toLowerCase().endsWith(ext)){
                reportFileName = reportFileName.concat(ext);
            }
            final ReportEngineNew ren = new ReportEngineNew(reportFileName);
            PrintingEngineManager.getInstance().printPreview(ren);
        }catch(Exception ex){
            // Any failure, including a failed cast of the row value or a preview error, is shown
            // in a dialog with the bundle's failure message.
            ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_launch")); /*NOI18N*/
        }
    }
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new UserDefinedReportDialog(getAccessLevel(), tableModel);
    }
    /**
     * Edit dialog for one report row, built on this panel's table model.
     */
    private class UserDefinedReportDialog extends JDataEntryDialog {
        @Override
        public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel,
            JABSPresentationObjectGeneric parentPresentationObject){
            // The base open runs first and the form's actionsAfterOpen second; the cast relies on
            // createPresentationObject returning a JUserDefinedReport.
            boolean ret = super.actionOpen(mode, tablePanel, parentPresentationObject);
            ((JUserDefinedReport)absPresentationObject).actionsAfterOpen();
            return ret;
        }
        /**
         * Field initializers run right after the super constructor call, so the bundle is ready
         * when the constructor body sets the title.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("UserDefinedReport_Res");/*NOI18N*/
        public UserDefinedReportDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleUser_Defined_Report")); /*NOI18N*/
        }
        protected JABSPresentationObject createPresentationObject() {
            return new JUserDefinedReport();
        }
    }
}
