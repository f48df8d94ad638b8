/*
 * Lists work orders that wait for approval in two tabs, an approver table and a supervisor table,
 * which share one set of header filters. The refresh button and any tab change both call
 * refreshSelectedTable, which passes the business unit option, the packing department and the
 * stock room to the table in the selected tab. The form edits no single object, so both mapping
 * methods are empty. The two tables differ in their title, the number given to their constructor
 * (0 or 1) and the supervisor table's override of isSuperVisorTab.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.PlantDepartment;
import obvatia.forms.MainFrame;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Work orders waiting for approval, filtered by business unit (processed or created by), packing
 * department and stock room; one tab for the approvers and one for the supervisor.
 */
public class JWorkOrderApproval extends JABSPresentationObject
{
	private ABSResourceBundle res;
	JTabbedPane tabbedPane;
	private WorkOrderApprovalTable approvalTable;
	private WorkOrderApprovalTable supervisorTable;
	private ABSRBBtnGroup rbBU;
	private PlantDepartmentComboBox cmbPlantDepartment;
	private StockRoomComboBox cmbStockroom;

	/**
	 * Nothing to map, because the form shows lists rather than one record.
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po)
	{
	}

	@Override
	protected void mapScreenToObject(PersistentObject po)
	{
	}

	/** Fills the table of the selected tab with the filters of the header. */
	protected void refreshSelectedTable()
	{
		// Index 1 is the supervisor tab, which is added second. Any other index selects the
		// approval table.
		WorkOrderApprovalTable table = tabbedPane.getSelectedIndex() == 1 ? supervisorTable : approvalTable;
		// The radio value, 1 or 2, is narrowed to a byte for the table.
		table.populate((byte) rbBU.getSelectedValue(), (PlantDepartment) cmbPlantDepartment.getSelectedItem(), (StockRoom) cmbStockroom.getSelectedItem());
	}

	@Override
	protected void jbInit()
	{
		res = ABSResourceBundle.getBundle("WorkOrderApproval_Res");
		rbBU = new BURBBtnGroup().createABSRBBtnGroup();
		// Starts on option 1, "processed by".
		rbBU.setSelectedValue(1);
		cmbPlantDepartment = PlantDepartmentComboBox.createComboBox();
		// Loads the departments of the plant that belongs to the current business unit.
		cmbPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), true);
		cmbPlantDepartment.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		// Preselects an entry built with ID -1.
		cmbPlantDepartment.setSelectedItem(new PlantDepartment(-1L));
		cmbStockroom = StockRoomComboBox.createComboBox();
		cmbStockroom.refreshCurrentBU(true, false);
		cmbStockroom.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		// Preselects the entry returned by getAllStockRoom.
		cmbStockroom.setSelectedItem(cmbStockroom.getAllStockRoom());
		JABSButton btnRefresh = new JABSButton();
		btnRefresh.setText(res.getString("btnRefresh_Text"));
		btnRefresh.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshSelectedTable();
			}
		});

		approvalTable = new WorkOrderApprovalTable(MainFrame.getInstance(), res.getString("titleApprove_Work_Orders"), 0);
		// The anonymous subclass differs from the approval table only in its title, the number 1
		// and isSuperVisorTab returning true.
		supervisorTable = new WorkOrderApprovalTable(MainFrame.getInstance(), res.getString("titleSupervisor"), 1)
		{
			protected boolean isSuperVisorTab()
			{
				return true;
			}
		};
		// the tables load their rows when first shown, for the business unit option chosen above
		approvalTable.setRetrieveDataOption((byte) rbBU.getSelectedValue());
		supervisorTable.setRetrieveDataOption((byte) rbBU.getSelectedValue());
		tabbedPane = new JTabbedPane();
		tabbedPane.addTab(res.getString("titleApprove_Work_Orders"), approvalTable);
		tabbedPane.addTab(res.getString("titleSupervisor"), supervisorTable);
		// Switching tabs refreshes the newly selected table with the current filters, so filter
		// changes made while viewing the other tab are applied.
		tabbedPane.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				refreshSelectedTable();
			}
		});

		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblShowWO")), 1, 1);
		// Options 1 and 2 sit side by side in row 1.
		panel.addComponent(rbBU.getRBButton(1), 1, 2);
		panel.addComponent(rbBU.getRBButton(2), 1, 3);
		panel.addComponent(new JLabel(res.getString("lblPackingDept")), 2, 1);
		panel.addComponent(cmbPlantDepartment, 2, 2);
		panel.addComponent(new JLabel(res.getString("lblStockroom_Text")), 2, 3);
		panel.addComponent(cmbStockroom, 2, 4);
		panel.addComponent(btnRefresh, 2, 5);
		JPanel north = new JPanel(new BorderLayout());
		north.add(panel, BorderLayout.WEST);
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
	}

	/** Value 1 "processed by", value 2 "created by" the current business unit. */
	class BURBBtnGroup extends ABSRBBtnGroupModel
	{
		BURBBtnGroup()
		{
			// Values and texts are matched by position: 1 goes with the processed-by text and 2
			// with the created-by text.
			optionValues = new int[] { 1, 2 };
			// Reads res from the outer form, so jbInit must load the bundle before it creates this
			// group, as it does.
			optionText = new String[] { res.getString("lblProcessedBy"), res.getString("lblCreatedBy") };
		}
	}
}
