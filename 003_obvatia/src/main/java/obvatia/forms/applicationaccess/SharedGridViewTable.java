/*
 * Grid-view list for shared views that adds a Personalize button. Personalizing reloads the
 * selected shared view from the server and turns it into an unshared copy owned by the current
 * user. It flags all the copy's columns, filters, misc filters and descriptions, creates the copy
 * as a new record, and then refreshes the views in gridSettingsCommon. refreshButtons runs on each
 * selection change and enables the toolbar from the access level and whether the current user is a
 * system administrator.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.ViewColumn;
import obvatia.bl.applicationaccess.ViewFilter;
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

public class SharedGridViewTable extends GridViewTable {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SelectionCriteria_Res");

	public SharedGridViewTable(final JABSGridSettingsCommon gsc, final String listName) {
		super(gsc, listName, true);
	}
	
	protected ArrayList getButtonsToolBarOthers() {
		ArrayList tbList = super.getButtonsToolBarOthers();

		// Personalize View
		btnPersonalizeView = new JABSButton(true);

		// If this runs before the field initializer, for example during superclass construction,
		// or after deserialization leaves the transient field null, res is loaded here.
		if (res == null)
			res = ABSResourceBundle.getBundle("SelectionCriteria_Res");

		btnPersonalizeView.setText(res.getString("lblPersonalize"));
		btnPersonalizeView.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/personal_toolbar.gif"));
		btnPersonalizeView.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				personalizeView();
			}
		});
		
		tbList.add(btnPersonalizeView);
		return tbList;
	}

	private void personalizeView() {
		if (gridSettingsCommon == null) return;
		GridView gv = (GridView) getSelectedObject();
		try {
			// get shared grid
			gv = (GridView) ProxyAppServer.getInstance().
				getApplicationAccessMgr().genericLoad(gv.getID(), GridView.class);
			// If gridSettingsCommon already reports this view, nothing is created; this return
			// still runs the finally block, so the list is refreshed.
			if (gridSettingsCommon.existsGridView(true, gv)) return;

			// create a new unshared grid with personalized settings
			gv.setShared(false);
			gv.setOwnerUser(ProxyAppServer.getInstance().getSysUserProfile());

			Iterator<ViewColumn> itVC = gv.getViewColumns().iterator();
			while(itVC.hasNext()) {
				ViewColumn vc = itVC.next();
				// Each child object gets db flag 'I' before genericCreate stores the unshared
				// copy; the same is done for filters, misc filters and descriptions below.
				vc.setDbFlag('I');
			}

			Iterator<ViewFilter> itVF = gv.getViewFilters().iterator();
			while(itVF.hasNext()) {
				ViewFilter vf = itVF.next();
				vf.setDbFlag('I');
			}

			Iterator<ViewMiscFilter> itVMF = gv.getViewMiscFilter().iterator();
			while(itVMF.hasNext()) {
				ViewMiscFilter vmf = itVMF.next();
				vmf.setDbFlag('I');
			}

			Iterator<DescriptionObject> itDO = gv.getAllDescriptions().iterator();
			while(itDO.hasNext()) {
				DescriptionObject descObj = itDO.next();
				descObj.setDbFlag('I');
			}
			
			// genericCreate returns the new record's ID, which replaces the shared view's ID on
			// gv.
			gv.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(gv));
			JOptionPane.showMessageDialog(null,
					res.getString("msg_PersonalizeSuccess"), res.getString("msg_PersonalizeAlert"),
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		} finally {
			// Runs after success, failure or the early return, so the view list is reloaded in
			// every case once the null check at the top has passed.
			gridSettingsCommon.populateGridView(false);
		}
   	}

	public void valueChanged(final ListSelectionEvent e) {
		refreshButtons();
	}

	public void refreshButtons() {
		// get the selected grid view, if any
		int row = table.getSelectedRow();
		int modelRow = table.convertViewRowToModelRow(row);
		// When modelRow is negative, gridView is null and is passed on to acceptLine.
		GridView gridView = modelRow >= 0 ? (GridView) getTableModel().getObjectAt(modelRow) : null;
		
		// delete requires data entry access and an accepted line
		boolean enableModify = (getAccessLevel() == 0)
			&& acceptLine(gridView);
			
		// Add and Duplicate need access level 0 and a system administrator, Modify needs only the
		// administrator, Delete also needs an accepted line, and Personalize needs only access
		// level 0. A button that is null is skipped.
		if (btnAdd != null)
			btnAdd.setEnabled((getAccessLevel() == 0)
				&& currentUser.isSysadmin());
		if (btnModify != null)
			btnModify.setEnabled(currentUser.isSysadmin());
		if (btnDuplicate != null)
			btnDuplicate.setEnabled((getAccessLevel() == 0)
				&& currentUser.isSysadmin());
		if (btnDelete != null)
			btnDelete.setEnabled(enableModify && currentUser.isSysadmin());
		if (btnPersonalizeView != null)
			btnPersonalizeView.setEnabled(getAccessLevel() == 0);
	}
}
