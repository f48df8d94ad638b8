/*
 * Lists a user's personal grid views and adds a Share button that only sysadmins can see. Sharing
 * reloads the selected GridView and returns early when existsGridView(false, gv) is true.
 * Otherwise it flags every view column and misc filter 'I', marks the view shared with no owner,
 * saves it, and copies the stored update user and timestamp back onto it. The grid settings and
 * this table are refreshed whether or not the save succeeds. Modify, duplicate, delete and share
 * are enabled only at access level 0 for rows that acceptLine accepts.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.ViewColumn;
import obvatia.bl.applicationaccess.ViewMiscFilter;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSGridSettingsCommon;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;

public class PersonalGridViewTable extends GridViewTable
{
  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SelectionCriteria_Res");

  public PersonalGridViewTable(JABSGridSettingsCommon jabsGridSettingsCommon, String className)
  {
    super(jabsGridSettingsCommon, className, false);
  }

  @Override
  protected ArrayList getButtonsToolBarOthers()
  {
    ArrayList tbList = super.getButtonsToolBarOthers();

    btnShareView = new JABSButton(true);
    // res is reloaded when null. That happens for a transient field after deserialisation, or
    // before its field initialiser has run.
    if (res == null) res = ABSResourceBundle.getBundle("SelectionCriteria_Res");
    btnShareView.setText(res.getString("lblShare"));
    btnShareView.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/shared_toolbar.gif"));
    btnShareView.setVisible(currentUser.isSysadmin());
    btnShareView.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {shareView();}});

    tbList.add(btnShareView);

    return tbList;
  }

  private void shareView()
  {
    if (gridSettingsCommon == null) return;

    POUpdateInfo po = null;
    GridView gv = (GridView)getSelectedObject();

    try
    {
      // If the reload fails, the error is handled and the row object from the table is used
      // instead.
      gv = (GridView)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(gv.getID(), GridView.class);
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }

    if (gridSettingsCommon.existsGridView(false, gv)) return;

    Iterator it = gv.getViewColumns().iterator();
    while (it.hasNext())
    {
      ViewColumn vc = (ViewColumn)it.next();
      vc.setDbFlag('I');
    }
    Iterator it2 = gv.getViewMiscFilter().iterator();
    while (it2.hasNext())
    {
      ViewMiscFilter vmf = (ViewMiscFilter)it2.next();
      vmf.setDbFlag('I');
    }
    gv.setShared(true);
    gv.setOwnerUser(null);
    try
    {
      ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(gv);
      // The update user and timestamp are read back after the save so the in-memory view carries
      // the values stored for it under "GRIDVIEW".
      po = ProxyAppServer.getInstance().getConfigurationMgr().getPOUpdateInfo("GRIDVIEW", gv.getID());
      gv.setSystemUserID(po.getSystemUserID());
      gv.setTimestamp(po.getTimestamp());
      JOptionPane.showMessageDialog(null, res.getString("msg_ShareSuccess"), res.getString("msg_ShareAlert"), JOptionPane.INFORMATION_MESSAGE);
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
    finally
    {
      // This runs whether or not the save succeeded, so both the grid settings and this list are
      // reloaded.
      gridSettingsCommon.populateGridView(true);
      populate();
    }
  }

  public void valueChanged(ListSelectionEvent e) {
    refreshButtons();
  }

  public void refreshButtons() {
    int row = table.getSelectedRow();
    // The view row is converted to a model row so the right object is picked when the table is
    // sorted. A negative model row gives a null gridView, which is still passed to acceptLine.
    int modelRow = table.convertViewRowToModelRow(row);

    GridView gridView = (modelRow >= 0) ? ((GridView)getTableModel().getObjectAt(modelRow)) : null;
    // Editing needs access level 0 and a row that acceptLine accepts. Share also requires a
    // sysadmin user.
    boolean enableModify = (getAccessLevel() == 0) && acceptLine(gridView);

    if (btnModify != null) btnModify.setEnabled(enableModify);
    if (btnDuplicate != null) btnDuplicate.setEnabled(enableModify);
    if (btnDelete != null) btnDelete.setEnabled(enableModify);
    if (btnShareView != null) btnShareView.setEnabled(enableModify && currentUser.isSysadmin());
  }
	
}
