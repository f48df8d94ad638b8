/*
 * Edits a web menu group: a description with per-language variants, a remark, an active flag and
 * its table of menu dialogs. The framework-driven hooks connect this form to the application
 * access manager on the proxy app server: create adds a group, load reads one by id, and store
 * updates it together with the updateSequences flag. mapObjectToScreen fills the widgets from a
 * WebMenuGroup and mapScreenToObject copies them back. jbInit must run initialize first, because
 * the layout uses the widgets that initialize builds.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JWebMenuGroup extends JABSPresentationObject {
	transient ABSResourceBundle res;
	
	JLabel lblDescription;
	JABSDescriptionField txtDescription;
	
	JLabel lblRemark;
	JABSTextField txtRemark;
	
	public JABSCheckBox cbActive;
	
	WebMenuDialogTable webMenuDialogTable;
	
	JABSDescriptionsGrid descriptionsGrid;
	
	/**
	 * Sent to the server with each store; it is false until a caller sets it through
	 * setUpdateSequences.
	 */
	boolean updateSequences;
	
	public JWebMenuGroup() {
		setCurrentObject(new WebMenuGroup());
	}
	
	@Override
	public void create() throws Exception {
		WebMenuGroup wmg = (WebMenuGroup)getCurrentObject();
		// The id returned by addWebMenuGroup is written back onto the current object, so later
		// stores update that same record.
		wmg.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().addWebMenuGroup(wmg));
	}
	
	@Override
	public PersistentObject load(long id) throws Exception {
		PersistentObject po = ProxyAppServer.getInstance().getApplicationAccessMgr().getWebMenuGroup(id);
		return po;
	}
	
	@Override
	public void remove() throws Exception {
	}
	
	@Override
	public void store() throws Exception {
		// Update
		ProxyAppServer.getInstance().getApplicationAccessMgr().updateWebMenuGroup(getCurrentObject(), updateSequences);
	}
	
	@Override
	protected void mapScreenToObject(PersistentObject po) {
		if (po == null) return;
		
		WebMenuGroup obj = (WebMenuGroup)po;
		obj.setAllDescriptions(descriptionsGrid.getAllDescriptions());
		// This runs after setAllDescriptions, so the main description field is added on top of the
		// foreign descriptions taken from the grid.
		obj.addDescription(txtDescription.getDescriptionObject());
		obj.setRemark(txtRemark.getText());
		obj.setActive(cbActive.isSelected());
		
		// The table's data array becomes the group's dialog list.
		obj.setAllMenuDialogs(webMenuDialogTable.getTableModel().getDataArray());
	}
	
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		WebMenuGroup webMenuGroup = (WebMenuGroup)po;
		// Only the descriptions in languages other than the current one go to the grid; the
		// current-language description goes to txtDescription on the next line.
		ArrayList foreignDesc = (ArrayList)webMenuGroup.getForeignDescriptions(ABSSettings.getCurrentLanguage());
		descriptionsGrid.setAllDescriptions(foreignDesc);
		txtDescription.setDescriptionObject(webMenuGroup.getDescription(ABSSettings.getCurrentLanguage()));

		// When getMode() returns 1, the remark, active flag, dialog table and foreign-description
		// grid are blanked, and the grid filled just above is replaced with an empty list. The
		// description field keeps the value that was set before this branch.
		if(getMode() == 1) {
			txtRemark.setText("");

			cbActive.setSelected(false);
			webMenuDialogTable.getTableModel().setDataArray(null);
			descriptionsGrid.setAllDescriptions(new ArrayList());
		} else {
			txtRemark.setText(webMenuGroup.getRemark());

			cbActive.setSelected(webMenuGroup.isActive());
			// The table is told which group it belongs to before populate, which fills it for that
			// group.
			webMenuDialogTable.setWebMenuGroup(webMenuGroup);
			
			webMenuDialogTable.populate();
		}
	}
	
	protected void initialize() {
		res = ABSResourceBundle.getBundle("WebMenuGroupDlg_Res");
        
        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription"));
        txtDescription = new JABSDescriptionField();
        txtDescription.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        txtDescription.setNoOfChars(40);
        txtDescription.setNotNull(true);
        lblDescription.setLabelFor(txtDescription);

        lblRemark = new JLabel();
        lblRemark.setText(res.getString("lblRemark"));
        txtRemark = new JABSTextField();
        txtRemark.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        txtRemark.setNoOfChars(80);
        lblRemark.setLabelFor(txtRemark);
        
		webMenuDialogTable = new WebMenuDialogTable(this);
		webMenuDialogTable.setPreferredSize(new Dimension(300, 200));
		
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("lblActive"));
		// The two checks run in order on the same event. For example, if the user unticks the box
		// on the "Main" group and answers No, the box is ticked again. The second check then sees
		// it ticked, and if the table holds 0 dialogs it shows the error and unticks it after all.
		cbActive.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(e == null || e.getSource() == null) {
					return;
				}
				
				// 1. Deactivating the "Main" menu group prevents login, so the user has to confirm it.
				// 2. A group without dialogs cannot be set active.
				if(!((JABSCheckBox)e.getSource()).isSelected()) {
					if(currentObject != null) {
						if(((WebMenuGroup)currentObject).getFactoryDescription() != null &&
								((WebMenuGroup)currentObject).getFactoryDescription().equals("Main")) {
							
							boolean ok = (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(JWebMenuGroup.this,
									res.getString("msgUnableToLogin"), res.getString("msgWarning"),
									  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE));
									
							if(!ok) {
								((JABSCheckBox)e.getSource()).setSelected(true);
							}
						}
					}
				}
				
				if(((JABSCheckBox)e.getSource()).isSelected()) {
					if(webMenuDialogTable.getTableModel().getDataArray().size() == 0) {
						JOptionPane.showMessageDialog(JWebMenuGroup.this, res.getString("msgCannotSetActive"),
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						
						((JABSCheckBox)e.getSource()).setSelected(false);
					}
				}
			}
		});
       
        descriptionsGrid = new JABSDescriptionsGrid();
        descriptionsGrid.setDescriptionLength(30);
	}
	
	@Override
	protected void jbInit() {
		initialize();
		
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblDescription, 1, 1);
		gridBagPanel.addComponent(txtDescription, 1, 2);
		
		gridBagPanel.addComponent(lblRemark, 2, 1);
		gridBagPanel.addComponent(txtRemark, 2, 2);
		
		gridBagPanel.addComponent(cbActive, 3, 2);
		
		JPanel fieldsPanel = new JPanel(new BorderLayout());
		fieldsPanel.add(gridBagPanel, BorderLayout.WEST);
		
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(res.getString("titleWebMenuDialogTable"), webMenuDialogTable);
		// The foreign-descriptions tab is added only when more than one language is configured.
		// The grid is still built and still read by mapScreenToObject when the tab is hidden.
		if(ABSSettings.getAllConfiguredLanguages().size() > 1) {
			JPanel panelLang = new JPanel(new BorderLayout());
			panelLang.add(descriptionsGrid, BorderLayout.CENTER);
			
			tabs.addTab(res.getString("titleForeign_descriptions"), panelLang);
		}

		setLayout(new BorderLayout());
		add(fieldsPanel, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
	}
	
	public void setUpdateSequences(boolean updateSequences) {
		this.updateSequences = updateSequences;
	}
	
	public boolean isUpdateSequences() {
		return updateSequences;
	}
	
	/**
	 * Changes only the checkbox; the object gets the value on the next mapScreenToObject. Calling
	 * setSelected this way does not run the action listener's checks.
	 */
	public void setActive(boolean active) {
		cbActive.setSelected(active);
	}
}
