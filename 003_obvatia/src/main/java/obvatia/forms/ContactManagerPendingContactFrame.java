/*
 * Shows a small window with a system user's pending contact counts in three fields: new, in
 * progress and needs follow-up. The counts are taken from the caller's counters list. OK or
 * closing the window disposes it and restores the parent frame if that frame is minimized. Open
 * Contacts disposes it and then searches the user's menu tree for the "Contact" dialog, switching
 * the main frame's workspot if needed before opening that menu item. The constructor builds all
 * components in jbInit before pack and centering, so field values are fixed when the window is
 * created.
 */
package obvatia.forms;

import obvatia.bl.applicationaccess.Menu;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ContactManagerPendingContactFrame extends JFrame {
	ABSResourceBundle res;
	JABSFaddingLabel titleLabel;
	JLabel lblSystemUser;
	JABSRedisplayField txtSystemUser;
	JLabel lblStatus;
	JLabel lblPendingContacts;
	JLabel lblNew;
	JABSRedisplayField txtNew;
	JLabel lblInProgress;
	JABSRedisplayField txtInProgress;
	JLabel lblNeedsFollowUp;
	JABSRedisplayField txtNeedsFollowUp;
	JButton btnOk;
	JButton btnOpenContacts;
	SysUserProfile user;
	ArrayList counters;
	JFrame parentFrame;

	/**
	 * counters must hold at least three Integer values: index 0 is new, 1 is needs follow-up and 2
	 * is in progress. A shorter list or a non-Integer element makes jbInit throw. parentFrame must
	 * be non-null, because closing the window reads its state.
	 */
	public ContactManagerPendingContactFrame(JFrame parentFrame, SysUserProfile user, ArrayList counters) throws Exception {
		this.user = user;
		this.counters = counters;
		this.parentFrame = parentFrame;
		jbInit();
		setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));
		pack();
		setLocationRelativeTo(parentFrame);
	}

	protected void actionCancel() {
		this.dispose();

		// Restores a minimized parent so the user returns to the main window after dismissing this
		// one.
		if (parentFrame.getState() == JFrame.ICONIFIED) parentFrame.setState(JFrame.NORMAL);
	}

	protected void actionOpenContacts() {
		this.dispose();
		openContactsForm();
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Routes the title-bar close through actionCancel so it behaves like OK, then lets JFrame
		// finish its normal close handling.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) actionCancel();

		super.processWindowEvent(e);
	}

	private void jbInit() {
		res = ABSResourceBundle.getBundle("ContactManager_Res");
		this.titleLabel = new JABSFaddingLabel();
		titleLabel.setText(res.getString("titlePendingContacts"));
		setTitle(res.getString("titlePendingContacts"));
		this.lblSystemUser = new JLabel();
		lblSystemUser.setText(res.getString("lblSystemUser"));
		this.txtSystemUser = new JABSRedisplayField();
		txtSystemUser.setPreferredSize(new Dimension(250, 19));
		txtSystemUser.setText(this.user.getFullName());
		this.lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblStatus"));
		this.lblPendingContacts = new JLabel();
		lblPendingContacts.setText(res.getString("lblPendingContacts"));
		this.lblNew = new JLabel();
		lblNew.setText(res.getString("lblNew"));
		this.txtNew = new JABSRedisplayField();
		txtNew.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		// Counter index 0 feeds the new field; note that index 2 feeds in progress and index 1
		// feeds needs follow-up below.
		txtNew.setText(((Integer)counters.get(0)).intValue() +"");
		this.lblInProgress = new JLabel();
		lblInProgress.setText(res.getString("lblIn_Progress"));
		this.txtInProgress = new JABSRedisplayField();
		txtInProgress.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtInProgress.setText(((Integer)counters.get(2)).intValue() +"");
		this.lblNeedsFollowUp = new JLabel();
		lblNeedsFollowUp.setText(res.getString("lblNeeds_Follow_up"));
		this.txtNeedsFollowUp = new JABSRedisplayField();
		txtNeedsFollowUp.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtNeedsFollowUp.setText(((Integer)counters.get(1)).intValue() +"");
		this.btnOk = new JABSOKButton(false);
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}
		});
		btnOk.setPreferredSize(new Dimension(120, 35));
		this.btnOpenContacts = new JABSButton();
		btnOpenContacts.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/phone.gif"));
		btnOpenContacts.setText(res.getString("btnOpenContacts_Text"));
		btnOpenContacts.setPreferredSize(new Dimension(150, 35));
		btnOpenContacts.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionOpenContacts();
			}
		});
		// Layout puts the fading title at the top and the grid panel in the center; grid row 1
		// holds the user, row 2 the column headings, rows 3 to 5 the three counts and row 6 the
		// two buttons.
		JPanel contentPane = (JPanel)this.getContentPane();
		contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
		contentPane.setLayout(new BorderLayout());
		contentPane.add(titleLabel, BorderLayout.NORTH);
		JPanel centerPanel = new JPanel(new BorderLayout());
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblSystemUser, 1, 1);
		panel.addComponent(txtSystemUser, 1, 2, 2, 1);
		panel.addComponent(lblStatus, 2, 2);
		panel.addComponent(lblPendingContacts, 2, 3);
		panel.addComponent(lblNew, 3, 2);
		panel.addComponent(txtNew, 3, 3);
		panel.addComponent(lblInProgress, 4, 2);
		panel.addComponent(txtInProgress, 4, 3);
		panel.addComponent(lblNeedsFollowUp, 5, 2);
		panel.addComponent(txtNeedsFollowUp, 5, 3);
		panel.addFilledComponent(btnOk, 6, 1, 2, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(btnOpenContacts, 6, 3, 1, 1, GridBagConstraints.HORIZONTAL);
		centerPanel.add(panel, BorderLayout.CENTER);
		contentPane.add(centerPanel, BorderLayout.CENTER);
	}

	public void openContactsForm() {
		ArrayList workspots = null;
		try {
			// For a user whose group name is ABSADM, -999 is passed in place of the group ID; the
			// plant comes from the current business unit. A failure is handled and reported to the
			// user as the form not being found.
			workspots = ProxyAppServer.getInstance().getApplicationAccessMgr().getMenuTreePerUserGroup(user.getUserGroup().getGroupName().equals("ABSADM") ? -999 : user.getUserGroup().getID(), ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			JOptionPane.showMessageDialog(this, res.getString("msgContactsFormNotFound"));
			return;
		}

		if (workspots == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgContactsFormNotFound"));
			return;
		}

		// Walks every menu, every group in it and every item in each group; the loop does not stop
		// at a match, so every item whose dialog code is "Contact" is opened in turn.
		Iterator it = workspots.iterator();
		boolean found = false;

		while (it.hasNext()) {
			Menu workspot = (Menu) it.next();

			for (int g = 0; g < workspot.getMenuGroups().size(); g++) {
				MenuGroup menuGroup = workspot.getMenuGroup(g);

				for (int item = 0; item < menuGroup.getMenuItems().size(); item++) {
					MenuItem mi = menuGroup.getMenuItem(item);

					if (mi.getDialogs().getCode().equals("Contact")) {
						found = true;
						// When the item's menu is not the current workspot, the menu bar switches
						// to it and marks it selected before the item is opened, so the item opens
						// inside its own workspot.
						if (!ABSSettings.getCurrentWorkspot().equals(ABSSettings.getWorkspotDescription(mi.getMenuGroup().getMenu()))) {
							MainFrame.getInstance().getABSMenuBar().actionWorkspotChanged(mi.getMenuGroup().getMenu());
							MainFrame.getInstance().getABSMenuBar().setSelectedWorkspot(mi.getMenuGroup().getMenu());
						}

						MainFrame.getInstance().getABSMenuBar().actionMenuItemChanged(mi);
					}
				}
			}
		}

		// The not-found message appears only when no item in the tree matched.
		if (!found) JOptionPane.showMessageDialog(this, res.getString("msgContactsFormNotFound"));
	}
}
