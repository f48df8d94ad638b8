/*
 * Lets the user put a chosen flag on, or take it off, every unique item listed in a given table
 * panel for one fabric charge, whose fabric, charge and charge date are shown at the top. The
 * constructor builds the dialog through jbInit, which loads the resource bundle, creates the
 * widgets, lays them out and fills the charge fields, in that order. The Put/Remove radio group
 * turns the extra-info field on and off. The save button checks that a flag is chosen, sends all
 * table rows with the flag ID, the optional extra info and the put/remove choice to the scan
 * manager in one call, then repopulates the table panel and disposes the dialog.
 */
package obvatia.forms.product;

import obvatia.bl.garment.Flag;
import obvatia.bl.product.FabricCharge;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.forms.garment.FlagComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class PutRemoveFlagsPerItemPerFabricChargeDialog
	extends JDialog
{
	/**
	 * Loaded in createToolbar, which runs first in jbInit; every later step that reads a label
	 * text depends on it.
	 */
	private transient ABSResourceBundle res;
	/**
	 * The panel whose rows are flagged and which is repopulated after the server call.
	 */
	private JABSTablePanel tablePanel;
	private JABSFaddingLabel titleLabel;
	private JABSScrollableToolBar toolBar;
	private JABSSaveAndExitButton btnPutRemoveFlag;
	private JABSCancelButton btnCancel;

	private JLabel lblFabric;
	private JABSRedisplayField txtFabric;
	private JLabel lblCharge;
	private JABSRedisplayField txtCharge;
	private JLabel lblDate;
	private JABSRedisplayDate txtDate;	

	private ABSRBBtnGroup rbPutRemoveFlag;	
	private JLabel lblExtraInfo;
	private JABSStringTextField txtExtraInfo;	
	private JLabel lblFlag;
	private FlagComboBox cmbFlag;

	private FabricCharge fabricCharge;
	
	/**
	 * Option values stored in the radio group model and compared against getSelectedValue; 0 means
	 * put, 1 means remove.
	 */
	public final static byte PUT_FLAG = 0;
	public final static byte REMOVE_FLAG = 1;
	
	public PutRemoveFlagsPerItemPerFabricChargeDialog(Frame frame, JABSTablePanel tablePanel, FabricCharge fabricCharge)
	{
		super(frame);
		this.tablePanel = tablePanel; 
		this.fabricCharge = fabricCharge;
		
		try
		{
			// An exception here is only printed, so the dialog can still be packed and shown with
			// some widgets missing.
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// pack must run before centerDialog, because centerDialog reads getSize, which stays zero
		// until the dialog is packed.
		pack();
		centerDialog();
		setLocationRelativeTo(frame);
	}

	public void jbInit()
		throws Exception
	{
		// createToolbar must come first since it loads res, which initialize and RBPutRemoveFlag
		// read; paint then needs both the toolbar and the widgets, and mapObjectToScreen needs the
		// text fields.
		createToolbar();
		initialize();
		paint();
		mapObjectToScreen();
	}
	
	private void initialize()
	{
		setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));
		titleLabel = new JABSFaddingLabel();
		titleLabel.setText(res.getString("titlePutRemoveFlags"));
		setTitle(res.getString("titlePutRemoveFlags"));

		lblFabric = new JLabel();
		lblFabric.setText(res.getString("lblFabric"));
		txtFabric = new JABSRedisplayField();
		txtFabric.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		txtFabric.setName("txtFabric");
		lblFabric.setLabelFor(txtFabric);
		
		lblCharge = new JLabel();
		lblCharge.setText(res.getString("lblCharge"));
		txtCharge = new JABSRedisplayField();
		txtCharge.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);
		txtCharge.setName("txtCharge");
		lblCharge.setLabelFor(txtCharge);

		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate"));
		txtDate = new JABSRedisplayDate(4);
		txtDate.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		txtDate.setName("txtDate");
		lblDate.setLabelFor(txtDate);
		
		lblExtraInfo =  new JLabel();
		lblExtraInfo.setText(res.getString("lblExtraInfo"));
		txtExtraInfo = new JABSStringTextField();
		txtExtraInfo.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		txtExtraInfo.setNoOfChars(80);
		txtExtraInfo.setName("txtExtraInfo");
		lblExtraInfo.setLabelFor(txtExtraInfo);
	
		// The inner model reads the outer res, so it can only be built after createToolbar has
		// loaded the bundle.
		rbPutRemoveFlag = new RBPutRemoveFlag().createABSRBBtnGroup();
		// txtExtraInfo is already created above, so the listener can reach it on any selection
		// change, including the one made on the next line.
		rbPutRemoveFlag.addPropertyChangeListener(ev -> actionPutOrRemoveFlagOptionChanged());
		rbPutRemoveFlag.setSelectedValue(PUT_FLAG);
		rbPutRemoveFlag.setName("rbPutRemoveFlag");
		
		lblFlag = new JLabel();
		lblFlag.setText(res.getString("lblFlag"));
		cmbFlag = FlagComboBox.createComboBox();
		cmbFlag.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cmbFlag.refresh(1, "FabricCharge", true);
		cmbFlag.setNotNull(true);
		cmbFlag.setName("cmbFlag");
		lblFlag.setLabelFor(cmbFlag);
	}

	
	private void actionPutOrRemoveFlagOptionChanged()
	{
		// Extra info only goes to the server when putting a flag, so the field is disabled for
		// removal and gets the focus when Put is chosen again.
		if(rbPutRemoveFlag.getSelectedValue() == PUT_FLAG)
		{
			txtExtraInfo.setEnabled(true);
			txtExtraInfo.grabFocus();
		}
		else
		{	
			txtExtraInfo.setEnabled(false);
		}
	}

	private void paint()
	{
		//add the form elements to a panel
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// line++ is used on the last component of each row, so a row's components share one value
		// and the next row starts one higher: fabric sits on row 1, charge and date on row 2, flag
		// on row 3, the Put button on row 4, the extra-info panel on row 5 and the Remove button
		// on row 6.
		int line = 1;

		panel.addComponent(lblFabric, line, 1);
		panel.addComponent(txtFabric, line++, 2, 3, 1);
		
		panel.addComponent(lblCharge, line, 1);
		panel.addComponent(txtCharge, line, 2);
		panel.addComponent(lblDate, line, 3);
		panel.addFilledComponent(txtDate, line++, 4);
		
		panel.addComponent(lblFlag, line, 1);
		panel.addFilledComponent(cmbFlag, line++, 2, 3, 1, GridBagConstraints.WEST);
		
		// Button indices 0 and 1 follow the option order in RBPutRemoveFlag, so the extra-info
		// panel sits directly under Put.
		panel.addComponent(rbPutRemoveFlag.getRBButton(0), line++,2);
		ABSGridBagPanel panelExtraInfo = new ABSGridBagPanel();
		
		panelExtraInfo.addComponent(lblExtraInfo, 1, 1);
		panelExtraInfo.addComponent(txtExtraInfo, 1, 2);
		panel.addFilledComponent(panelExtraInfo, line++, 2, 3, 1, GridBagConstraints.WEST);
		
		panel.addComponent(rbPutRemoveFlag.getRBButton(1), line++, 2);
		
		//add the panel to the window
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(toolBar, BorderLayout.NORTH);
		centerPanel.add(panel, BorderLayout.CENTER);
		
		JPanel contentPane = (JPanel)this.getContentPane();
		contentPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		contentPane.setLayout(new BorderLayout());
		contentPane.add(titleLabel, BorderLayout.NORTH);
		contentPane.add(centerPanel, BorderLayout.CENTER);
	}

	private void createToolbar()
	{
		res = ABSResourceBundle.getBundle("Fabric_Res");
		
		ArrayList listToolBar = new ArrayList();

		btnPutRemoveFlag = new JABSSaveAndExitButton(true);
		btnPutRemoveFlag.setText(res.getString("btnPutRemoveFlag"));
		btnPutRemoveFlag.setToolTipText(res.getString("btnPutRemoveFlag"));
		btnPutRemoveFlag.setTABTraverseable(false);
		btnPutRemoveFlag.addActionListener(ev -> actionPutRemoveFlag());

		btnCancel = new JABSCancelButton(true);
		btnCancel.setTABTraverseable(false);
		// Escape on key release anywhere in the dialog maps to the "cancel" key; the action map
		// entry added below under the same name is what makes the key close the dialog.
		btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
		btnCancel.addActionListener(ev -> actionCancel());

		AbstractAction cancelAction = new AbstractAction("cancel")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionCancel();
			}
        	};
        	
        	// The action map key is taken from the action's NAME, "cancel", so it matches the
        	// input map entry exactly.
        	btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
		
		listToolBar.add(btnPutRemoveFlag);
		listToolBar.add(btnCancel);

		toolBar = new JABSScrollableToolBar(listToolBar);
	}

	private void mapObjectToScreen()
	{
		// The fabric is optional; when it is missing the fabric field is left empty while charge
		// and date are still shown.
		if(fabricCharge.getFabric() != null)	
			txtFabric.setText(fabricCharge.getFabric().getCode(),
					fabricCharge.getFabric().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		
		txtCharge.setText(fabricCharge.getCharge());
		txtDate.setDate(fabricCharge.getChargeDate());
	}
	
	private void actionCancel()
	{
		dispose();
	}

	@SuppressWarnings("unchecked")
	private void actionPutRemoveFlag()
	{
		if(cmbFlag.getSelectedItem() == null)
		{
			JOptionPane.showMessageDialog(this, this.res.getString("msgSelectAFlag"),
					this.res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Takes every row held by the table model, not just selected ones, so the flag change
		// applies to all items the panel currently lists.
		ArrayList<UniqueItemPool> uniqueItems = tablePanel.getTableModel().getDataArray();
		boolean putFlag = rbPutRemoveFlag.getSelectedValue() == PUT_FLAG;
		
		// Extra info is sent only for a put with non-empty text; for example, choosing Remove with
		// "abc" typed, or Put with an empty field, sends null.
		String extraInfo = ((putFlag) && txtExtraInfo.getText()!=null && !txtExtraInfo.getText().equals(""))
				?txtExtraInfo.getText():null;
		
		try
		{
			
			ProxyAppServer.getInstance().getScanMgr().putOrRemoveFlagForUniqueItemsPerFabricCharge(uniqueItems,
					((Flag)cmbFlag.getSelectedItem()).getID(),extraInfo,putFlag);
		 
		} catch (Exception ex)
		{
			// A failed update is reported in a dialog, but the code still falls through to
			// repopulate the table and close this dialog.
			ExceptionHandler.handleWithDialog(ex, res.getString("msgFailedToUpdateUniqueItems"));
		}
		tablePanel.populate();	
		actionCancel();
	}
	
	protected void centerDialog()
	{
		//get current size of the parent frame
		Dimension screenSize = ((Frame)this.getParent()).getSize();
		
		//get location of parent frame
		Point p = ((Frame)this.getParent()).getLocation();
		
		//get the size of this dialog
		Dimension frameSize = this.getSize();
		
		// Clamping the dialog size to the parent size keeps the offsets below from going negative,
		// so the dialog never starts left of or above the parent.
		if (frameSize.height > screenSize.height) {frameSize.height = screenSize.height;}
		if (frameSize.width > screenSize.width)   {frameSize.width = screenSize.width;}
		
		// Centers within the parent's bounds: a 1000x800 parent at (100,50) with a 400x300 dialog
		// gives (100+300, 50+250) = (400,300).
		this.setLocation((int)p.getX() + (screenSize.width - frameSize.width) / 2, (int)p.getY() + (screenSize.height - frameSize.height) / 2);
	}
	
	/**
	 * Two-option model for the radio group: index 0 is Put with value PUT_FLAG, index 1 is Remove
	 * with value REMOVE_FLAG, with texts from the outer dialog's bundle.
	 */
	private class RBPutRemoveFlag
		extends ABSRBBtnGroupModel
	{
		//Constructor
		RBPutRemoveFlag()
		{
			// Initialization of the individual Option value
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = PUT_FLAG;
			optionText[0] = PutRemoveFlagsPerItemPerFabricChargeDialog.this.res.getString("rbPutFlag");
			optionValues[1] = REMOVE_FLAG;
			optionText[1] = PutRemoveFlagsPerItemPerFabricChargeDialog.this.res.getString("rbRemoveFlag");
		}
	}

}
