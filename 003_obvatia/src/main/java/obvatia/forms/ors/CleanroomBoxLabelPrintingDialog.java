/*
 * Modal dialog for printing box labels of one cleanroom batch, one box number at a time.
 * Construction builds the fields, then createGrid asks the ORS manager for the next box label
 * number, which becomes both the current and the highest box, and builds the products table for
 * that box. The header fields are then filled from the given batch details. The next and previous
 * buttons step the box number between 1 and that highest value, first asking whether to drop
 * unsaved table changes, then reload header data for the new box from the server and point the
 * table at it. Choosing a consumption point updates the department and customer fields and hands
 * the point to the table, and the combo box is enabled only while the table's box ID is negative.
 */
package obvatia.forms.ors;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.dto.ors.DTOCleanroomBatchContent;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.DistributionPointCleanRoomComboBox;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRealRedisplayField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

@SuppressWarnings({"rawtypes", "unchecked"})
public class CleanroomBoxLabelPrintingDialog extends JDialog 
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");
	
	private JABSRedisplayCustomer txtCustomer;
	private JLabel lblCustomer;
	private JABSRedisplayField txtDepartment;
	private JLabel lblDepartment;
	private JLabel lblRoute;
	private JABSRedisplayField txtRoute;
	private JLabel lblBox, lblConsumptionPoint;
	private DistributionPointCleanRoomComboBox cmbConsumptionPoint;
	
	private JLabel lblDeliveryDate;
	private JABSRedisplayDate txtDeliveryDate;
	
	private CleanroomBoxLabelProductsTable cleanroomBoxTable;
	private JABSButton nextBox, previousBox;
	protected JABSRealRedisplayField txtBoxNumber;
	private JABSRealRedisplayField txtMaxBox;
	
	private JABSFaddingLabel titleFaddingLabel;
	
	private long batchID;
	private JABSFaddingLabel lblBoxLabelsSection;
	
	// Used both as the table's preferred size and the initial dialog size.
	private static final Dimension GRID_BIG = new Dimension(613, 400);
			
	public CleanroomBoxLabelPrintingDialog(Frame parentFrame, DTOCleanroomBatchDetails batchDetails, long batchID) 
	{
		super(parentFrame);
		this.setTitle(res.getString("lblBoxLabelPrinting"));
		// batchID must be set before jbinit, because initialize refreshes the consumption point
		// combo and createGrid fetches the box number with it.
		this.batchID = batchID;
		jbinit();
		mapObjectToScreen(batchDetails);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setModal(true);
		this.setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));
		this.setSize(GRID_BIG);
		// pack resizes the window to the layout's preferred sizes, including the table's GRID_BIG
		// preferred size.
		this.pack();
		this.setLocationRelativeTo(parentFrame);
	}
	
	private void jbinit()
	{
		initialize();
		ABSGridBagPanel headerPanel = new ABSGridBagPanel();
		
		// Row counter advanced after each label and field pair: title 1, consumption point 2,
		// customer 3, department 4, delivery date 5, route 6, section label 7, box controls 8.
		int indx = 1;
		headerPanel.addFilledComponent(titleFaddingLabel, indx++, 1, 8, 1, GridBagConstraints.HORIZONTAL);
		
		headerPanel.addComponent(lblConsumptionPoint, indx, 1, 1, 1);
		headerPanel.addComponent(cmbConsumptionPoint, indx++, 2, 6, 1);
		
		headerPanel.addComponent(lblCustomer, indx, 1, 1, 1);
		headerPanel.addComponent(txtCustomer, indx++, 2, 6, 1);
	
		headerPanel.addComponent(lblDepartment, indx, 1, 1, 1);
		headerPanel.addComponent(txtDepartment, indx++, 2, 6, 1);
		
		headerPanel.addComponent(lblDeliveryDate, indx, 1, 1, 1);
		headerPanel.addComponent(txtDeliveryDate, indx++, 2, 6, 1);
		
		headerPanel.addComponent(lblRoute, indx, 1, 1, 1);
		headerPanel.addComponent(txtRoute, indx++, 2, 6, 1);
		
		headerPanel.addFilledComponent(lblBoxLabelsSection, indx++, 1, 8, 1, GridBagConstraints.HORIZONTAL);
		
		headerPanel.addComponent(lblBox, indx, 1, 1, 1);
		JPanel boxLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		boxLabelPanel.add(previousBox);
		boxLabelPanel.add(txtBoxNumber);
		boxLabelPanel.add(nextBox);
		boxLabelPanel.add(txtMaxBox);
		headerPanel.addComponent(boxLabelPanel, indx++, 2, 6, 1);
		
		this.setLayout(new BorderLayout());
		this.add(headerPanel, BorderLayout.NORTH);
		this.add(cleanroomBoxTable, BorderLayout.CENTER);
		
	}
	
	private void initialize()
	{
		res = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");
		
		titleFaddingLabel = new JABSFaddingLabel();
		titleFaddingLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
		titleFaddingLabel.setText(res.getString("lblBoxLabelPrinting"));
		
		lblConsumptionPoint = new JLabel(res.getString("lblConsumptionPoint"));
		cmbConsumptionPoint = DistributionPointCleanRoomComboBox.createComboBox();
		cmbConsumptionPoint.refreshForCleanroomBatch(batchID);
		cmbConsumptionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblConsumptionPoint.setLabelFor(cmbConsumptionPoint);
		// Either listener refreshes department, customer and the table's distribution point from
		// the current selection.
		cmbConsumptionPoint.addItemListener(ev -> refreshFieldsForDistributionPoint((DistributionPoint) cmbConsumptionPoint.getSelectedItem()));
		cmbConsumptionPoint.addActionListener(ev -> refreshFieldsForDistributionPoint((DistributionPoint) cmbConsumptionPoint.getSelectedItem()));

		lblCustomer = new JLabel(res.getString("lblCustomer"));
		txtCustomer = new JABSRedisplayCustomer();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(txtCustomer);
		
		lblDepartment = new JLabel(res.getString("lblDepartment"));
		txtDepartment = new JABSRedisplayField();
		txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDepartment.setLabelFor(txtDepartment);

		lblDeliveryDate = new JLabel(res.getString("colDeliveryDate"));
		txtDeliveryDate = new JABSRedisplayDate();
		txtDeliveryDate.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDeliveryDate.setLabelFor(txtDeliveryDate);
		
		lblRoute = new JLabel(res.getString("colRoute"));
		txtRoute = new JABSRedisplayField();
		txtRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblRoute.setLabelFor(txtRoute);
		
		lblBoxLabelsSection = new JABSFaddingLabel();
		lblBoxLabelsSection.setText(res.getString("lblBoxLabelSection"));
		
		lblBox = new JLabel(res.getString("lblBox"));
		txtBoxNumber = new JABSRealRedisplayField(4,0);
		txtBoxNumber.setPreferredSize(new Dimension(80, 30));
		// Disabled, so the box number changes only through the navigation buttons and
		// getNextBoxValue.
		txtBoxNumber.setEnabled(false);
		
		nextBox = new JABSButton();
        nextBox.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/next.gif"));
        nextBox.addActionListener(new ActionListener() 
        {
      	  public void actionPerformed(ActionEvent e) 
      	  {
      		  // Navigation is cancelled only when the table has unsaved changes and the user
      		  // answers No.
      		  if(!saveChangesBefore())
      		  {
			      // No upper bound check here: the button is disabled on reaching the highest box.
			      // Example with highest 5: box 4 becomes 5, previous is enabled and next
			      // disabled.
			      txtBoxNumber.setValue(txtBoxNumber.getValue() + 1);
			      if (txtBoxNumber.getValue() > 1) 
			      {
			  		previousBox.setEnabled(true);
			  	  }
			      if (txtBoxNumber.getValue() == txtMaxBox.getValue()) 
			      {
					nextBox.setEnabled(false);
			      }
			      
			    // If the server lookup fails the header keeps its old values, but the table still
			    // moves to the new box number.
			    mapObjectToScreen(getCustomerBatchInfo((int)txtBoxNumber.getValue()));
			    cleanroomBoxTable.refreshBoxNumber((int)txtBoxNumber.getValue());
			    enableConsumptionPointSelection();
      		  }
      	  }
        });
		
		previousBox = new JABSButton();
		previousBox.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/prior.gif"));
		previousBox.addActionListener(new ActionListener() 
		{
		  public void actionPerformed(ActionEvent e) 
		  {
			  if(!saveChangesBefore())
			  {
				  // Guards against going below box 1. Example with highest 5: box 2 becomes 1,
				  // previous is disabled and next is enabled because 1 is below 5.
				  if (txtBoxNumber.getValue() <= 1) 
				  {
					  return;
				  }
				  txtBoxNumber.setValue(txtBoxNumber.getValue() - 1);
				  if (txtBoxNumber.getValue() == 1) 
				  {
					  previousBox.setEnabled(false);
				  }
				  if (txtBoxNumber.getValue() < txtMaxBox.getValue()) 
				  {
					  nextBox.setEnabled(true);
				  }
				  
				  mapObjectToScreen(getCustomerBatchInfo((int)txtBoxNumber.getValue()));
				  cleanroomBoxTable.refreshBoxNumber((int)txtBoxNumber.getValue());
				  enableConsumptionPointSelection();
			  }
		 }
	   });
		
	   txtMaxBox = new JABSRealRedisplayField(4,0);
	   txtMaxBox.setEnabled(false);
	   txtMaxBox.setPreferredSize(new Dimension(80, 30));
	   
	   // Must run last, because getNextBoxValue sets the navigation buttons and txtMaxBox, which
	   // are created above.
	   createGrid();
	}
	
	private void enableConsumptionPointSelection() 
	{
		cmbConsumptionPoint.setEnabled(cleanroomBoxTable.getCleanroomBatchBoxID() < 0);
	}
	
	private boolean saveChangesBefore()
	{
		// A Yes answer, or closing the prompt, returns false, so navigation goes on without saving
		// anything here.
		if(cleanroomBoxTable.isEnableSaveButton())
		{
			int option = JOptionPane.showConfirmDialog(this, res.getString("msgAreYouSure"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
	        if(option == JOptionPane.NO_OPTION)
	        {
	        	return true;
	        }
		}
		return false;
	}
	
	private DTOCleanroomBatchContent getCustomerBatchInfo(int boxNumber) 
	{
		try 
		{
			return ProxyAppServer.getInstance().getOrsMgr().getBatchInfoForBoxNumber(batchID, boxNumber);
		}
		catch (ServerArchipelException e) 
		{
			// Logs the failure and returns null, which mapObjectToScreen treats as nothing to
			// show.
			ExceptionHandler.handleWithLogOnly(e,"");
			return null;
		}
	}
	
	// Sets previous from whether the box is above 1 and disables next at the highest box; next is
	// never re-enabled here.
	public void enableNextPreviousBoxButtons() 
	{
		if (txtBoxNumber.getValue() == 1) 
		{
			previousBox.setEnabled(false);
		}
		if (txtBoxNumber.getValue() > 1) 
		{
			previousBox.setEnabled(true);
		}
		if (txtBoxNumber.getValue() == txtMaxBox.getValue()) 
		{
			nextBox.setEnabled(false);
		}
	}
	
	public void createGrid() 
	{
		// Runs before the table exists, so getNextBoxValue skips refreshBoxNumber, and the new
		// table is built with the fetched number instead.
		getNextBoxValue();
		cleanroomBoxTable = new CleanroomBoxLabelProductsTable(this, batchID, (int)txtBoxNumber.getValue());
		cleanroomBoxTable.setPreferredSize(GRID_BIG);
	}
	
	protected void getNextBoxValue() 
	{
		try 
		{
			txtBoxNumber.setValue(ProxyAppServer.getInstance().getOrsMgr().getNextBoxLabelNumber(batchID));
	 	}
		catch (Exception ex) 
		{
			ExceptionHandler.handle(ex);
	 	}
		
	 	// The highest box equals the fetched box, so the dialog opens on the last box. Example:
	 	// server returns 3, box shows 3 of 3, previous enabled, next disabled.
	 	txtMaxBox.setText(String.valueOf(txtBoxNumber.getValue()));
	 	if (cleanroomBoxTable != null) 
	 	{
	 		cleanroomBoxTable.refreshBoxNumber((int)txtBoxNumber.getValue());
	 	}
	 	enableNextPreviousBoxButtons();
	}
	
	private void mapObjectToScreen(DTOCleanroomBatchContent batchDetails)
	{
		if(batchDetails == null)
		{
			return;
		}
		
		// The combo box is matched with a DistributionPoint built from the consumption point ID
		// alone.
		cmbConsumptionPoint.setSelectedItem(new DistributionPoint(batchDetails.getConsPointID()));
		txtCustomer.setText(String.valueOf(batchDetails.getCustomerNumber()), batchDetails.getCustomerName());
		txtDepartment.setText(String.valueOf(batchDetails.getDepartmentNo()), batchDetails.getDepartmentName());
		txtRoute.setText(String.valueOf(batchDetails.getRouteNumber()));
		txtDeliveryDate.setText(String.valueOf(batchDetails.getDeliveryDate()));
		
		// The table receives whatever the combo box actually selected, not the ID from the DTO.
		cleanroomBoxTable.setDistributionPoint((DistributionPoint) cmbConsumptionPoint.getSelectedItem());
		cleanroomBoxTable.requestFocus();
	}
	
	private void refreshFieldsForDistributionPoint(DistributionPoint distributionPoint)
	{
		Department dep = null;
		Customer customer = null;
		
		// With a null point the department and customer fields keep their values, while the table
		// still receives null.
		if(distributionPoint != null)
		{
			dep = distributionPoint.getDepartment();
		}
		
		if(dep != null)
		{
			customer = dep.getCustomer();
			txtDepartment.setText(String.valueOf(dep.getNumber()), dep.getDescription());
		}
		// A department without a customer updates only the department field.
		if(customer != null)
		{
			txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		}
		
		cleanroomBoxTable.setDistributionPoint(distributionPoint);
	}
}
