/*
 * A two-list picker that moves report dialogs between an available list and a selected list for
 * one report server cluster, then saves the result. The constructor replaces a null parent with a
 * placeholder cluster of ID -1, runs initialSettings, and then reads both lists' data arrays into
 * availOrg and selectOrg. getInitialCollectionAvailable and getCollectionSelected query Dialogs
 * through the application access manager. For a cluster with ID -1, the selection lives in the
 * cluster's in-memory connected list instead. saveSelectedItems compares the current lists with
 * availOrg and selectOrg to find the dialogs that moved, then either stores them or hands the
 * selected list to the parent table.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.models.applicationaccess.DialogsConnectedTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AddReportServerDialog extends JABSAvailableOptions
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReportServerCluster_Res");

    private JLabel lblReportServerCluster;
    private JABSRedisplayField txtRedisplayReportServerCluster;
    private ArrayList allDialogAvailable;
    /**
     * Data arrays of the two lists, read once in the constructor. saveSelectedItems checks
     * membership in them to tell which dialogs the user moved.
     */
    private ArrayList availOrg;
    private ArrayList selectOrg;
    private boolean populatemodel = false;
    /**
     * The cluster whose dialogs are edited. It is not null once the constructor has finished, and
     * an ID of -1 marks a cluster that has not been saved.
     */
    private ReportServerCluster parentObj;
    
    public AddReportServerDialog(int accessLevel, JABSTablePanel tp, PersistentObject po)
    {
        super(accessLevel, tp);
        
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportServerCluster_Res");
        
        this.setTitleForm(res.getString("titleAddDialogReport"));
        this.setTitleAvailable(res.getString("titleAvailable"));
        this.setTitleSelected(res.getString("titleSelected"));

        parentObj = (ReportServerCluster) po;
        
        // The placeholder gets ID -1, so the list and save methods take the in-memory path for it.
        if ( parentObj == null )
            parentObj = new ReportServerCluster(-1L);
        
        initialSettings();
 
        availOrg = getTableModelAvailable().getDataArray();
        selectOrg = getTableModelSelected().getDataArray();
    }
    
    @Override
    protected IABSTableModel initTableModel()
    {
        return new myTableModel();
	}
    
    @Override
    protected TableColumnModel initTableColumnModel()
    {
    	TableColumnModel tcm = new DefaultTableColumnModel();
    	// Widths 80 and 150 for the two columns that myTableModel reports.
    	tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 150));
        return tcm;
    }

    @Override
    public ArrayList getInitialCollectionAvailable()
    {
        // Stays an empty list if the query throws, because the exception goes to ExceptionHandler
        // and is not rethrown.
        ArrayList allData = new ArrayList();
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("DIALOGTYPE",4,Integer.valueOf(1),9);
        sc.addCondition("DIALOGTYPE",5,Integer.valueOf(2),9);
        
        // Only report type 1 adds a REPORTTYPE condition, with that same value. Other types leave
        // report type unfiltered.
        if ( parentObj != null && parentObj.getReportType() == 1 )
            sc.addCondition("REPORTTYPE",1,Integer.valueOf(parentObj.getReportType()),9);

        sc.addCondition("reportClusterIsNull",1,Long.valueOf(-1L),9);

        try
        {
            allData = (ArrayList) ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc,Dialogs.class);
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
        
        // An unsaved cluster keeps its connected dialogs in memory only, so hide them here
        if ( parentObj != null && parentObj.getID() == -1 && parentObj.getDialogsConnected() != null )
        {
            // Removal relies on Dialogs equality matching a queried object to its in-memory
            // counterpart. A dialog that fails that match stays listed on both sides.
            Iterator connectedDialogsIter = parentObj.getDialogsConnected().iterator();
            while ( connectedDialogsIter.hasNext() )
            {
                Dialogs dlg = (Dialogs) connectedDialogsIter.next();
                if ( allData.contains(dlg) )
                    allData.remove(dlg);
            }
            return allData;
        }
        
        return allData;
    }

    @Override
    public ArrayList getCollectionSelected()
    {
        // Returns the cluster's own list, not a new one. After saveSelectedItems stores the
        // selection there, reopening the picker shows the same selection.
        if ( parentObj != null && parentObj.getID() == -1 && parentObj.getDialogsConnected() != null )
            return parentObj.getDialogsConnected();
        
        if ( parentObj == null )
            return new ArrayList();
        
        ArrayList allData = new ArrayList();
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("DIALOGTYPE",4,Integer.valueOf(1),9);
        sc.addCondition("DIALOGTYPE",5,Integer.valueOf(2),9);
        
        if ( parentObj.getReportType() == 1 )
            sc.addCondition("REPORTTYPE",1,Integer.valueOf(parentObj.getReportType()),9);

        // A saved cluster lists the dialogs whose REPORTSERVERCLUSTER_ID equals its ID, under the
        // same DIALOGTYPE and REPORTTYPE conditions as the available list. If the query throws, an
        // empty list is returned.
        sc.addCondition("REPORTSERVERCLUSTER_ID",1,Long.valueOf(parentObj.getID()),9);

        try
        {
            allData = (ArrayList)ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc,Dialogs.class);
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }

        return allData;
    }

    @Override
    public void fillHeaderPanelControls()
    {
        if ( parentObj != null )
        {
            // The field is created in createHeaderPanel, which must therefore have run before this
            // call.
            txtRedisplayReportServerCluster.setText(parentObj.getDescription());
        }
    }

    @Override
    protected void createHeaderPanel()
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportServerCluster_Res");
        
        ABSGridBagPanel panel = new ABSGridBagPanel();

        headerPanel = new JPanel();
        lblReportServerCluster = new JLabel();
        lblReportServerCluster.setText(res.getString("titleReportServerCluster"));

        txtRedisplayReportServerCluster = new JABSRedisplayField();
        txtRedisplayReportServerCluster.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

        lblReportServerCluster.setLabelFor(txtRedisplayReportServerCluster);

        int idx = 1;

        panel.addComponent(lblReportServerCluster, idx, 1, 1, 1);
        panel.addComponent(txtRedisplayReportServerCluster, idx, 2, 1, 1);
        
        headerPanel.setLayout(new BorderLayout());
        headerPanel.add(panel, BorderLayout.WEST);
    }
        
    @Override
    public PersistentObject selectedObject2TableObject(PersistentObject po)
    {
        // Returns the same object, only cast. saveSelectedItems edits whatever this returns, so
        // its changes land on the list rows themselves.
        Dialogs dlg = (Dialogs) po;
        
         return dlg;
    }

    /**
     * Fixes the column count at 2 to match initTableColumnModel.
     */
    private class myTableModel extends DialogsConnectedTableModel
    {
        @Override
        public int getColumnCount()
        {
            return 2;
        }
    }
    
    @Override
    protected boolean saveSelectedItems()
    {
        // The changed flag is cleared first and set again only in the catch block, so a failed
        // save leaves the dialog marked as changed.
        setSomethingChanged(false);
        Iterator it =  getTableModelSelected().getDataArray().iterator();
        Dialogs dlg;
        Dialogs tablePo;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            ArrayList addToRSC = new ArrayList();
        
            // For a saved cluster, two kinds of dialog go into addToRSC. A dialog newly in the
            // selected list with no cluster gets this one, and a dialog newly in the available
            // list that has a cluster loses it. For example, moving A right and B left gives
            // addToRSC = [A with cluster set, B with cluster null]. Dialogs that did not move are
            // left out.
            if ( parentObj != null && parentObj.getID() != -1 )
            {
                while ( it.hasNext() )
                {
                    dlg = (Dialogs) it.next();
                    if ( ! selectOrg.contains(dlg) )
                    {
                        tablePo = (Dialogs) selectedObject2TableObject(dlg);
                        if ( tablePo.getReportServerCluster() == null )
                        {
                            tablePo.setReportServerCluster(parentObj);
                            addToRSC.add(tablePo);
                        }
                    }
                }
                it = getTableModelAvailable().getDataArray().iterator();
                while ( it.hasNext() )
                {
                    dlg = (Dialogs) it.next();
                    if ( ! availOrg.contains(dlg) )
                    {
                        tablePo = (Dialogs) selectedObject2TableObject(dlg);
                        if ( tablePo.getReportServerCluster() != null )
                        {
                            tablePo.setReportServerCluster(null);
                            addToRSC.add(tablePo);
                        }
                    }
                }
            }
           
            if ( parentObj != null )
            {
                // An unsaved cluster sends nothing to the server. The whole selected list becomes
                // both its connected list and the parent table's data.
                if ( parentObj.getID() == -1 )
                {
                    addToRSC = getTableModelSelected().getDataArray();
                    parentObj.setDialogsConnected(addToRSC);
                    ((DialogsConnectedTable)parentTablePanel).getTableModel().setDataArray(addToRSC);
                }
                else 
                {
                    // A saved cluster stores only the changed dialogs, then clears the in-memory
                    // list and has the parent table populate again.
                    ProxyAppServer.getInstance().getApplicationAccessMgr().storeDialogs(addToRSC);
                    parentObj.setDialogsConnected(null);
                    ((DialogsConnectedTable)parentTablePanel).populate();
                }
            }
            setCursor(Cursor.getDefaultCursor());
        }
        catch (Exception ex)
        {
            // The cursor is reset on both paths. Returning false tells the caller the save did not
            // complete.
            setCursor(Cursor.getDefaultCursor());
            setSomethingChanged(true);
            ExceptionHandler.handle(ex);
            return false;
        }
        return true;
    }
}
