/*
 * Lets the user put away the quantity checked in for one check-in monitor entry: it lists
 * replenishment lines, shows the checked-in and put-away totals, and asks for a reason code.
 * Loading an entry fills the table for the current stockroom location and resets the put-away
 * total to zero. Confirm checks the reason code and the totals, then sends the lines marked for
 * processing to the stockroom manager, using the stockroom and check-in location of the parent
 * CheckinMonitorDialog. Cancel asks the user what to do if the table was edited. Row-location
 * picks from that dialog arrive through propertyChange and are written onto the selected line.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.models.garment.CheckinMonitorReplenishmentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JCheckinMonitorPutAway extends JCheckinMonitorAbstract
{
	private CheckinMonitorReplenishmentTable	replenishmentTable;

	private JABSFaddingLabel					titlePrepareWO;

	private JLabel								lblQtyCheckedin;
	private JLabel								lblQtyPutAway;
	protected JABSRedisplayField				txtQtyCheckedin;
	protected JABSRedisplayField				txtQtyPutAway;
	
	private JLabel 								lblReasonCode;
	private ReasonCodeComboBox					cmbReasonCode;
	
	public JCheckinMonitorPutAway()
	{
		super();
	}

	// Object to Frontend mapping
	protected void mapObjectToScreen(DTOCheckinMonitor dto)
	{
		super.mapObjectToScreen(dto);
		// replenishmentTable is created in initialize, so initialize must have run before any
		// entry is mapped to the screen.
		replenishmentTable.setPurchaseOrderInformation(currentStockroomLocationID, dtoCheckinMonitor);
		replenishmentTable.actionRefresh();
		// The put-away total restarts at zero on every load. With 10 checked in, the field shows 0
		// on a yellow background.
		setTotalQuantities(0);
		txtQtyCheckedin.setText(String.valueOf(dto.getQuantityInCheckIn()));
	}

	protected void mapScreenToObject(DTOCheckinMonitor dto)
	{
	}

	protected void initialize()
	{
		// The bundle is loaded only when none is set yet, so a bundle that is already set is kept.
		if (res == null)
			res = (ABSResourceBundle)ABSResourceBundle.getBundle("CheckinMonitor_Res");

		replenishmentTable = new CheckinMonitorReplenishmentTable(getParentFrame());
		replenishmentTable.setParentPresentationObject(this);
		replenishmentTable.getTable().updateSortCriterias(1,false);

		titlePrepareWO = new JABSFaddingLabel();
		titlePrepareWO.setText(res.getString("titlePrepareWO"));

		lblQtyCheckedin = new JLabel(res.getString("lblQtyCheckedin"));
		lblQtyCheckedin.setName("lblQtyCheckedin");
		txtQtyCheckedin = new JABSRedisplayField();
		txtQtyCheckedin.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtQtyCheckedin.setHorizontalAlignment(JABSRedisplayField.RIGHT);
		txtQtyCheckedin.setName("txtQtyCheckedin");
		lblQtyCheckedin.setLabelFor(txtQtyCheckedin);
		lblQtyPutAway = new JLabel(res.getString("lblQtyPutAway"));
		lblQtyPutAway.setName("lblQtyPutAway");
		txtQtyPutAway = new JABSRedisplayField();
		txtQtyPutAway.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtQtyPutAway.setHorizontalAlignment(JABSRedisplayField.RIGHT);
		txtQtyPutAway.setName("txtQtyPutAway");
		lblQtyPutAway.setLabelFor(txtQtyPutAway);
		lblReasonCode = new JLabel(res.getString("lblReasonCode"));
		lblReasonCode.setName("lblReasonCode");
		// The same key is passed when the combo is created and when its reason codes are
		// refreshed.
		cmbReasonCode = ReasonCodeComboBox.createComboBox(false, "CheckInItemsFromPO");
		cmbReasonCode.setName("cmbReasonCode");
		cmbReasonCode.refreshForNotInventoryTriggerAndNotInvoiceAdjustment("CheckInItemsFromPO");
		cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// The fields are created before super.initialize() runs, because getSouthSplitPane and
		// getSouthPane would add null components if they were called any earlier.
		super.initialize();
	}

	/**
	 * Colours the total against the checked-in quantity. With 10 checked in, 7 gives yellow, 10
	 * gives green and 12 gives red. A red total is later refused by validations when the user
	 * confirms.
	 */
	protected void setTotalQuantities(int totalQtyPrepared)
	{
		txtQtyPutAway.setText(String.valueOf(totalQtyPrepared));
		// dtoCheckinMonitor must already be set here, or reading its quantity fails.
		if (totalQtyPrepared < dtoCheckinMonitor.getQuantityInCheckIn())
		{
			txtQtyPutAway.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
		}
		else if (totalQtyPrepared == dtoCheckinMonitor.getQuantityInCheckIn())
		{
			txtQtyPutAway.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
		}
		else
		{
			txtQtyPutAway.setBackground(ABSStyleProperties.NEW_RED_COLOR);
		}
	}

	protected JPanel getSouthSplitPane()
	{
		JPanel pane = new JPanel(new BorderLayout());

		ABSGridBagPanel northPane = new ABSGridBagPanel();
		
		// index counts grid rows: the title takes row 1 and is five columns wide, and both
		// quantity pairs share row 2.
		int index = 1;
		northPane.addFilledComponent(titlePrepareWO, index++, 1, 5, 1, 2);
		
		northPane.addComponent(lblQtyCheckedin, index, 1 , 1, 1);
		northPane.addComponent(txtQtyCheckedin, index, 2, 1, 1);
		
		northPane.addComponent(lblQtyPutAway, index, 3, 1, 1);
		northPane.addComponent(txtQtyPutAway, index, 4, 1, 1);
		
		pane.add(northPane, BorderLayout.NORTH);
		pane.add(replenishmentTable, BorderLayout.CENTER);
		return pane;
	}
	
	protected JPanel getSouthPane()
	{
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addAnchoredComponent(lblReasonCode, 1, 1, 12);
		gridBagPanel.addComponent(cmbReasonCode, 1, 2);
		return gridBagPanel;
	}

	protected JPanel getNorthSplitPane()
	{
		// This form has no north split pane.
		return null;
	}

	/**
	 * validates the user entries and puts the lines for processing away in the stockroom of the parent dialog
	 */
	@Override
	public boolean actionConfirm()
	{
		// check if we have a reason code selected, and checked in quantity is not smaller than prepared quantity
		if (!validations())
			return false;

		// Gives three results: false if validation fails, if the parent is not a
		// CheckinMonitorDialog, or if the server call throws; true if there are no lines to
		// process, in which case nothing is sent; true after a successful put-away.
		StockRoom stockroom = null;
		StockRoomLocation checkinLocationForStockRoom = null;
		// get stockroom and check-in location from the parent dialog
		if (getParentDataEntryForm() instanceof CheckinMonitorTable.CheckinMonitorDialog)
		{
			stockroom = ((CheckinMonitorTable.CheckinMonitorDialog)getParentDataEntryForm()).getStockroom();
			checkinLocationForStockRoom = ((CheckinMonitorTable.CheckinMonitorDialog)getParentDataEntryForm()).getStockroomLocation();
			List<DTOCheckinMonitorReplenishment> linesForProcessing = ((CheckinMonitorReplenishmentTableModel)replenishmentTable.getTableModel()).getLinesForProcessing();
			if (linesForProcessing.isEmpty())
				return true;
			
			try
			{
				// validations already made sure a reason code is selected, so the cast gets an
				// item. On an exception, an error dialog is shown and false is returned, which
				// lets actionCancel leave the form open.
				ProxyAppServer.getInstance().getStockRoomMgr().putAwayItemsBasedOnCheckedInQuantities(stockroom, checkinLocationForStockRoom, getObject().getStockReservationPerGradeID(), getObject().getTypeOfMerchandise(), ((ReasonCode)cmbReasonCode.getSelectedItem()).getID(), linesForProcessing);
				return true;
			}
			catch (Exception e)
			{
				ExceptionHandler.handleWithDialog(e, res.getString("msgErrorWhileProcessing"));
				return false;
			}
		}		
		return false;
	}
	
	/**
	 * Validates entered reason code and received prepared/checked in quantities
	 */
	private boolean validations()
	{
		// check if we have a reason code selected
		if(cmbReasonCode.getSelectedItem() == null)
		{   
			JOptionPane.showMessageDialog(this, res.getString("msgReasonCodeMustBeFilled"), res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// check if user entered more prepared quantity than received checked in quantity
		if(ABSUtil.toInt(txtQtyCheckedin.getText(), 0) < ABSUtil.toInt(txtQtyPutAway.getText(), 0))
		{
			JOptionPane.showMessageDialog(this, res.getString("msgNotEnoughQuantityToPutAway"), res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * handles cancel process on different statuses of action to close form
	 */
	@Override
	public void actionCancel()
	{
		if (replenishmentTable.isTableValueChanged())
		{
			// show message dialog asking the option to the user
			int nRet = this.showMessageDialog(res.getString("msgUnconfirmedPutAwayQuantities"), res.getString("btnConfirmPutAway"), res.getString("btnCancelPutAway"), res.getString("btnReturnToPutAway"));
			// The button index picks the branch: 0 confirms and closes only if the confirm
			// succeeds, and 1 discards and closes. Any other index, such as the return button,
			// leaves the form open.
			if (nRet == 0)
			{
				// confirm case
				// execute confirm process then close the form
				if (actionConfirm())
					getParentDataEntryForm().setVisible(false);
			}
			else if (nRet == 1)
			{
				// close the form logic
				replenishmentTable.actionRefresh();
				// The refresh above runs before hiding, so the unconfirmed edits are thrown away.
				getParentDataEntryForm().setVisible(false);
			}
		}
		else
		{
			getParentDataEntryForm().setVisible(false);
		}

	}
	
	private void selectRowLocation()
	{
		// This assumes the parent form is a CheckinMonitorDialog, since the cast is not checked.
		RowLocationButton btnRowLocation = ((CheckinMonitorTable.CheckinMonitorDialog)getParentDataEntryForm()).btnRowLocation;
		ArrayList<StockRoomLocation> stockRoomLocations = btnRowLocation.getSelectedLocations();
		
		if (stockRoomLocations.size() > 0)
		{
			// The view row is converted to a model row because the table can be sorted, so the two
			// row orders can differ.
			int row = replenishmentTable.getTable().convertViewRowToModelRow(replenishmentTable.getTable().getSelectedRow());
			DTOCheckinMonitorReplenishment line = (DTOCheckinMonitorReplenishment)replenishmentTable.getTableModel().getObjectAt(row);
			if (line != null)
			{
				// Only the first selected location is used; any further picks are ignored.
				StockRoomLocation stl = stockRoomLocations.get(0);
				line.setArea(stl.getAreaCode());
				line.setRow(stl.getRowCode());
				line.setLocation(stl.getLocationCode());
				line.setSelectedStockroomLocationID(stl.getID());
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		super.propertyChange(evt);

		// The table is told its data changed so that the area, row and location written onto the
		// line are redrawn.
		if (evt.getPropertyName().equals("locationschanged"))
		{
			// row location changed
			// get new selected stockroomLocationIDs
			selectRowLocation();
			((ABSPOTableModel)replenishmentTable.getTableModel()).fireTableDataChanged();
		}
		
	}
		
}
