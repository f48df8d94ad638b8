/*
 * Displays a garment batch loaded through the garment manager: year, week, batch number, delivery
 * date, status, infection flag and remark in a header, with two tabs listing the batch's boxes and
 * scans. mapScreenToObject copies nothing back, so changes on this screen do not reach the
 * GarmentBatch object. mapObjectToScreen fills the header and then calls populateTables, which
 * loads both tables by batch ID. The nested StatusRBTnGroup turns the numeric batch status into
 * its resource text.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.GarmentBatch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JGarmentBatch extends JABSPresentationObject
{
	private ABSResourceBundle res;
	private JLabel lblYear;
	private JABSRedisplayField txtYear;
	private JABSRedisplayField txtWeek;
	
	private JLabel lblBatchNumber;
	private JABSNumberTextField txtBatchNumber;

	private JLabel lblDeliveryDate;
	private JABSRedisplayDate txtDeliveryDate;

	private JLabel lblStatus;
	private JABSRedisplayField txtStatus;

	private JABSCheckBox cbInfection;

	private JLabel lblRemark;
	private JABSRedisplayField txtRemark;

	GarmentBatchBoxesTable garmentBatchBoxesTable;
	GarmentBatchScansTable garmentBatchScansTable;
	
	/**
	 * Year and week taken from the parent GarmentBatchTable in mapObjectToScreen; the header
	 * fields show the batch's own year and week instead.
	 */
	int year,week;

	public JGarmentBatch()
	{
		// Starts with an empty GarmentBatch until load supplies a stored one.
		setCurrentObject(new GarmentBatch());
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po)
	{
		GarmentBatch garmentBatch = (GarmentBatch) po;
		if (getParentDataEntryForm()!=null)
		{	
			// The parent must be a JDataEntryDialog whose table panel is a GarmentBatchTable; any
			// other parent type throws ClassCastException here.
			year=((GarmentBatchTable)((JDataEntryDialog)getParentDataEntryForm()).getTablePanel()).getYear();
			week=((GarmentBatchTable)((JDataEntryDialog)getParentDataEntryForm()).getTablePanel()).getWeek();
		}	
		txtYear.setText(garmentBatch.getYear() + "");
		txtWeek.setText(garmentBatch.getWeek() + "");
		txtBatchNumber.setValue(garmentBatch.getGarmentBatchNumber());
		txtDeliveryDate.setDate(garmentBatch.getDeliveryDate());
		// A new StatusRBTnGroup maps the status number to its text; for example status 3 shows the
		// Status_Scanning_Out resource string.
		txtStatus.setText(new StatusRBTnGroup().getOptionText(garmentBatch.getBatchStatus()));
		cbInfection.setSelected(garmentBatch.isInfection());
		txtRemark.setText(garmentBatch.getRemark());
		populateTables(garmentBatch);

	}

	protected void populateTables(GarmentBatch garmentBatch)
	{
		// A batch without a positive ID, such as the empty one from the constructor, has nothing
		// stored to list, so both tables are left untouched.
		if (garmentBatch.getID()>0)//saved batch id exists
		{
			garmentBatchBoxesTable.populate(garmentBatch.getID());
			garmentBatchScansTable.populate(garmentBatch.getID());
		}		
	}	

	@Override
	protected void mapScreenToObject(PersistentObject po)
	{	
		
	}

	@Override
	public PersistentObject load(long oID) throws Exception
	{
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(oID, GarmentBatch.class);
	}

	protected void initialize()
	{
		res = ABSResourceBundle.getBundle("GarmentBatch_Res");

		lblYear = new JLabel();
		lblYear.setText(res.getString("lblYear_Week"));
		txtYear = new JABSRedisplayField();
		txtYear.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblYear.setLabelFor(txtYear);
		txtWeek = new JABSRedisplayField();
		txtWeek.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
		
		lblBatchNumber = new JLabel();
		lblBatchNumber.setText(res.getString("lblBatchNumber"));
		txtBatchNumber = new JABSNumberTextField();
		// The batch number field is limited to 6 characters.
		txtBatchNumber.setNoOfChars(6);
		txtBatchNumber.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		lblBatchNumber.setLabelFor(txtBatchNumber);
		
		lblDeliveryDate = new JLabel();
		lblDeliveryDate.setText(res.getString("lblDeliveryDate"));
		txtDeliveryDate = new JABSRedisplayDate(4);
		txtDeliveryDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblDeliveryDate.setLabelFor(txtDeliveryDate);
		
		lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblStatus"));
		txtStatus = new JABSRedisplayField();
		txtStatus.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblStatus.setLabelFor(txtStatus);
		
		cbInfection=new JABSCheckBox();
		cbInfection.setText(res.getString("lblInfection"));

		lblRemark = new JLabel();
		lblRemark.setText(res.getString("lblRemark"));
		txtRemark = new JABSRedisplayField();
		txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblRemark.setLabelFor(txtRemark);
		
		garmentBatchBoxesTable = new GarmentBatchBoxesTable();
		// Both tables get the same 400 by 200 preferred size, which sets the size the tab pane
		// asks for.
		garmentBatchBoxesTable.setPreferredSize(new Dimension(400, 200));
		garmentBatchScansTable = new GarmentBatchScansTable();
		garmentBatchScansTable.setPreferredSize(new Dimension(400, 200));
	}

	@Override
	protected void jbInit()
	{
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblYear, 1, 1);
		gridBagPanel.addComponent(txtYear, 1, 2);
		gridBagPanel.addComponent(txtWeek, 1, 3);
		
		gridBagPanel.addComponent(lblBatchNumber, 2, 1);
		gridBagPanel.addFilledComponent(txtBatchNumber, 2, 2,2,1,GridBagConstraints.WEST);

		gridBagPanel.addComponent(lblRemark, 3, 1);
		gridBagPanel.addFilledComponent(txtRemark, 3, 2,5,1,GridBagConstraints.WEST);
		
		
		// The delivery date and status pairs use columns 5 and 6, and the infection checkbox
		// column 7, placing them to the right of year, week and batch number in columns 1 to 3.
		gridBagPanel.addComponent(lblDeliveryDate, 1, 5);
		gridBagPanel.addComponent(txtDeliveryDate, 1, 6);

		gridBagPanel.addComponent(lblStatus, 2, 5);
		gridBagPanel.addComponent(txtStatus, 2, 6);

		gridBagPanel.addComponent(cbInfection, 1, 7);

		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.add(gridBagPanel, BorderLayout.WEST);
		JTabbedPane tabPanel = new JTabbedPane();
		tabPanel.addTab(res.getString("tabBoxes"), garmentBatchBoxesTable);
		tabPanel.addTab(res.getString("tabScans"), garmentBatchScansTable);
		
		setLayout(new BorderLayout());
		add(northPanel, BorderLayout.NORTH);
		add(tabPanel, BorderLayout.CENTER);

	}
	@SuppressWarnings("serial")
	public static class StatusRBTnGroup extends ABSRBBtnGroupModel
	{
		public StatusRBTnGroup()
		{
			// The bundle is fetched again for every instance, and mapObjectToScreen creates a new
			// instance each time it runs.
			ABSResourceBundle res =	ABSResourceBundle.getBundle("GarmentBatch_Res");
			// noOptions must equal the number of entries filled below; a higher count leaves null
			// text slots and a lower one overflows the arrays.
			int noOptions = 5;
			optionValues = new int[noOptions];
			optionText = new String[noOptions];
			// index++ on each text assignment advances both arrays together, so values 0 to 4 line
			// up with the texts New, Closed, Sorted, Scanning_Out and Completed.
			int index = 0;
			optionValues[index] = 0;
			optionText[index++] = res.getString("Status_New");
			optionValues[index] = 1;
			optionText[index++] = res.getString("Status_Closed");
			optionValues[index] = 2;
			optionText[index++] = res.getString("Status_Sorted");
			optionValues[index] = 3;
			optionText[index++] = res.getString("Status_Scanning_Out");
			optionValues[index] = 4;
			optionText[index++] = res.getString("Status_Completed");
		}
	}
	
}
