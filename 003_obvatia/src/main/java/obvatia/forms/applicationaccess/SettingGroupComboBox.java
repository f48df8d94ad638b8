/*
 * Builds combo boxes of system setting groups loaded from the configuration server, removing some
 * groups before the list reaches the model. createComboBox drops the BNL group unless the database
 * code matches that customer, can also drop the file locations group, and appends an entry for all
 * groups. createComboBoxByModules drops each group the caller marks as not allowed. Both return
 * null when loading fails.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.SettingGroup;
import obvatia.bl.customer.CustomerCode;
import obvatia.models.applicationaccess.SettingGroupComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class SettingGroupComboBox extends JABSComboBox {

	private SettingGroupComboModel comboModel;

	private SettingGroupComboBox(final SettingGroupComboModel comboModel) {
		super(comboModel);
		this.comboModel = comboModel;
	}

	public static SettingGroupComboBox createComboBox() {
		return createComboBox(false);
	}

	public static SettingGroupComboBox createComboBox(boolean excludeFileLoc) {
		try {
			ABSResourceBundle res = ABSResourceBundle.
					getBundle("SystemSetting_Res");
			ArrayList data = ProxyAppServer.getInstance().
					getConfigurationMgr().getAllSettingGroups();
			SettingGroupComboModel model = new SettingGroupComboModel();
			
			boolean isCustomerBNL = false;
			// If the database code cannot be read, isCustomerBNL stays false and the BNL group is
			// removed.
			try {
				isCustomerBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			if (!isCustomerBNL) {
				SettingGroup bnlSettingGroup = new SettingGroup();
				bnlSettingGroup.setGroupName("BNL specific settings");
				// ArrayList.remove drops the first entry equal to this name-only SettingGroup, and
				// does nothing when no entry is equal.
				data.remove(bnlSettingGroup);
			}
			
			if (excludeFileLoc) {
				SettingGroup fileLocGroup = new SettingGroup();
				fileLocGroup.setGroupName("File Locations");
				data.remove(fileLocGroup);
			}

			SettingGroupComboBox cmb = new SettingGroupComboBox(model);
			SettingGroup allGroup = new SettingGroup();
			allGroup.setGroupName(res.getString("lblSettingAll"));
			// The all-groups entry is added last, after the removals, so it always ends the list.
			data.add(allGroup);
			model.setDataArray(data);
			return cmb;
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		return null;
	}

	/**
	 *
	 * @param accessible Object[][] - { {String groupName, Boolean accessAllowed } }
	 * @return SettingGroupComboBox
	 */
	public static SettingGroupComboBox createComboBoxByModules(Object[][] accessible) {
		try {
			ArrayList data = ProxyAppServer.getInstance().
					getConfigurationMgr().getAllSettingGroups();
			SettingGroupComboModel model = new SettingGroupComboModel();
			for (int i = 0; i < accessible.length; i++) {
				SettingGroup settingGroup = new SettingGroup((String) accessible[i][0]);
				// A null flag fails on unboxing, and a name that is not a String fails on the
				// cast; either failure is reported and null is returned. For example, {{"File
				// Locations", false}} removes that group, while true keeps it.
				boolean leave = (Boolean) accessible[i][1];
				if(!leave){
					data.remove(settingGroup);
				}
			}
			SettingGroupComboBox cmb = new SettingGroupComboBox(model);
			model.setDataArray(data);
			return cmb;
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		return null;
	}

}
