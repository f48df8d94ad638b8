/*
 * Shows the menu group, report and layout parameter assigned to one web user. The owning JWebUser
 * form supplies the WebUserDialog, and the parent object supplies the WEBUser. All fields are
 * read-only except the report layout parameter, which store sends through updateWebUserDialog on
 * the application access manager.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebUserDialog;
import obvatia.bl.customer.WEBUser;
import obvatia.forms.customer.JWebUser;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSRedisplayLargeField;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JWebUserMenuDialog extends JABSPresentationObject {
	ABSResourceBundle res;
	
	JLabel lblLoginName;
	JABSRedisplayLargeField txtLoginName;
	
	JLabel lblMenuGroup;
	JABSRedisplayField txtMenuGroup;

	JLabel lblReport;
	JABSRedisplayField txtReport;
	
	JLabel lblReportLayoutParameter;
	JABSTextField txtReportLayoutParameter;

	public JWebUserMenuDialog() {
		setCurrentObject(new WebUserDialog());
	}

	@Override
	public PersistentObject load(long id) throws Exception {
		// The id is ignored: the record comes from the parent JWebUser form, so this form only
		// works when that form is its parent presentation object.
		return ((JWebUser)getParentPresObj()).getWebUserDialog();
	}
	
	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getApplicationAccessMgr().updateWebUserDialog((WebUserDialog)getCurrentObject());
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		WebUserDialog obj = (WebUserDialog)po;
		// Only the layout parameter is copied back, because the other fields are read-only.
		obj.setReportLayoutParameter(txtReportLayoutParameter.getText());
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		WebUserDialog webUserDialog = (WebUserDialog)po;
		WEBUser webuser = (WEBUser)getParentObject();
		
		// Without a parent user the method stops here, and the fields keep whatever they showed
		// before.
		if(webuser == null) {
			return;
		}
		
		// The field may show a truncated login name, so the full name is also set as both
		// tooltips.
		txtLoginName.setTruncatedText(webuser.getLoginName());
		txtLoginName.setABSToolTipText(webuser.getLoginName());
		txtLoginName.setToolTipText(webuser.getLoginName());
		
		// Both descriptions are looked up in the web user's own language, not the current UI
		// language.
		txtMenuGroup.setText(webUserDialog.getWebMenuDialog().getWebMenuGroup().getDescription(webuser.getLanguage()).getDescription());
		txtReport.setText(webUserDialog.getWebMenuDialog().getDescription(webuser.getLanguage()).getDescription());
		
		txtReportLayoutParameter.setText(webUserDialog.getReportLayoutParameter());
	}
	
	protected void initialize() {
		res = ABSResourceBundle.getBundle("WebUser_Res");
        
        lblLoginName = new JLabel();
        lblLoginName.setText(res.getString("lblWebUser"));
        txtLoginName = new JABSRedisplayLargeField();
        txtLoginName.setNoOfVisibleChars(45);
        txtLoginName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblLoginName.setLabelFor(txtLoginName);
        
        lblMenuGroup = new JLabel();
        lblMenuGroup.setText(res.getString("lblMenuGroup"));
        txtMenuGroup = new JABSRedisplayField();
        txtMenuGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblMenuGroup.setLabelFor(txtMenuGroup);
        
        lblReport = new JLabel();
        lblReport.setText(res.getString("lblReport"));
        txtReport = new JABSRedisplayField();
        txtReport.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblReport.setLabelFor(txtReport);
        
        lblReportLayoutParameter = new JLabel();
        lblReportLayoutParameter.setText(res.getString("lblLayoutParameter"));
        txtReportLayoutParameter = new JABSTextField();
        txtReportLayoutParameter.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblReportLayoutParameter.setLabelFor(txtReportLayoutParameter);
	}
	
	@Override
	protected void jbInit() {
		initialize();
		
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		int line = 1;
		// Each label takes the current row and then increments line, so its field uses line-1 to
		// sit on the same row. The four pairs therefore fill rows 1 to 4.
		gridBagPanel.addComponent(lblLoginName, line++, 1);
		gridBagPanel.addComponent(txtLoginName, line-1, 2);
		
		gridBagPanel.addComponent(lblMenuGroup, line++, 1);
		gridBagPanel.addComponent(txtMenuGroup, line-1, 2);
		
		gridBagPanel.addComponent(lblReport, line++, 1);
		gridBagPanel.addComponent(txtReport, line-1, 2);
		
		gridBagPanel.addComponent(lblReportLayoutParameter, line++, 1);
		gridBagPanel.addComponent(txtReportLayoutParameter, line-1, 2);
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(gridBagPanel, BorderLayout.WEST);
		
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
	}
}
