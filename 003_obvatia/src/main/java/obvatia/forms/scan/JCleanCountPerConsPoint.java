/*
 * Enters one CleanCountDelivery line for a single distribution point. setDistributionPoint
 * supplies the context: the point, delivery date, batch job and business-unit IDs. It fills the
 * read-only customer, department and point fields and loads the products valid for that context.
 * Choosing a product reloads the size and finishing-method lists. mapScreenToObject merges the
 * context and the choices into the current object, and create sends it to the delivery manager.
 * validateObject checks four things before a line is accepted: duplicates in the parent dialog's
 * table, the plant department, use at another workstation, and batch membership.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.BatchJob;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * 
 * <p>Data entry form for the CleanCountDeliveryPerConsumptionPoint-class</p>
 * 
 */

public class JCleanCountPerConsPoint extends JABSPresentationObject {

	/**
	 * Assigned in jbInit from the SoilCountEntryPerConsPoint_Res bundle.
	 */
	ABSResourceBundle res;
	
	JLabel lblCustomer;
	JABSRedisplayField txtCustomer;
	
	JLabel lblDepartment;
	JABSRedisplayField txtDepartment;
	
	JLabel lblDistributionPoint;
	JABSRedisplayField txtDistributionPoint;
	
	JLabel lblProduct;
	ProductComboBox cmbProduct;
	
	JLabel lblSize;
	SizeDefinitionComboBox cmbSize;
	
	JLabel lblFinishingMethod;
	FinishingMethodComboBox cmbFinishingMethod;
	
	JLabel lblQuantity;
	JABSSpinField sfQuantity;
	
	JLabel lblQuantityCOG;
	JABSSpinField sfQuantityCOG;
	
	/**
	 * These context fields are set only through setDistributionPoint. customer stays null until a
	 * non-null point is given.
	 */
	DistributionPoint distributionPoint;
	Date deliveryDate;
	BatchJob batchJob;
	Customer customer;
	
	public JCleanCountPerConsPoint() {
		setCurrentObject(new CleanCountDelivery());
	}
	
	/**
	 * Uses cmbProduct and the text fields, so jbInit must have run. A null point still stores the
	 * date and batch job, but leaves the displays and product list unchanged. The two
	 * business-unit IDs are used only for the product refresh and are not kept.
	 */
	public void setDistributionPoint(DistributionPoint dp,Date deliveryDate,BatchJob batchJob,
			long processingBusinessUnitId,long internalBusinessUnitId) {
		distributionPoint = dp;
		this.deliveryDate = deliveryDate;
		this.batchJob = batchJob;
		if (distributionPoint != null) {
			customer = distributionPoint.getDepartment().getCustomer();
			// The product list is limited by customer, both business units, distribution point and
			// delivery date converted to a long.
			long lDate = ABSUtil.fromDateToLong(deliveryDate);
			cmbProduct.refreshCleanCount(
					distributionPoint.getDepartment().getCustomer().getID(),processingBusinessUnitId,
					internalBusinessUnitId,distributionPoint.getID(),lDate);
			// Each display field gets the number converted to text, plus a name or description.
			txtCustomer.setText(distributionPoint.getDepartment().getCustomer().getNumber() + "",
					distributionPoint.getDepartment().getCustomer().getName());
			txtDepartment.setText(distributionPoint.getDepartment().getNumber() + "",
					distributionPoint.getDepartment().getDescription());
			txtDistributionPoint.setText(distributionPoint.getDistributionPointNumber() + "",
					distributionPoint.getDescription());
		}
	}
	
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The ID returned by the delivery manager is written back onto the current object.
		po.setID(ProxyAppServer.getInstance().getDeliveryMgr().addCleanCountDelivery(po));
	}

	public PersistentObject load(long id) throws Exception {
		return null;
	}

	public void remove() throws Exception {
		
	}

	public void store() throws Exception {
		
	}
	
	public JComponent getFocusedComponent(int mode) 	{		
		// The product combo gets focus whatever the mode.
		return cmbProduct;	
	}

	protected void mapScreenToObject(PersistentObject po) {
		CleanCountDelivery ccd = (CleanCountDelivery)po;
		
		// The point and date come from the context given to setDistributionPoint, not from any
		// widget.
		ccd.setDistributionPoint(distributionPoint);
		ccd.setDeliveryDate(deliveryDate);
		
		ccd.setProduct((Product)cmbProduct.getSelectedItem());
		ccd.setSizeDefinition((SizeDefinition)cmbSize.getSelectedItem());
		ccd.setFinishingMethod((FinishingMethod)cmbFinishingMethod.getSelectedItem());
		ccd.setQuantity(sfQuantity.getIntValue());
		ccd.setQuantityCOG(sfQuantityCOG.getIntValue());
	}

	public int getQuantity() {
		// Reads the spin field directly, without mapping to the object.
		return sfQuantity.getIntValue();
	}
	
	protected void mapObjectToScreen(PersistentObject po) {
		CleanCountDelivery ccd = (CleanCountDelivery)po;
		
		// The product is set first because its action listener reloads the size and finishing
		// lists that the next two lines select from. Customer, department and point displays are
		// not touched here.
		cmbProduct.setSelectedItem(ccd.getProduct());
		cmbSize.setSelectedItem(ccd.getSizeDefinition());
		cmbFinishingMethod.setSelectedItem(ccd.getFinishingMethod());
		sfQuantity.setIntValue(ccd.getQuantity());
		sfQuantityCOG.setIntValue(ccd.getQuantityCOG());
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("SoilCountEntryPerConsPoint_Res");
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblCustomer.setLabelFor(txtCustomer);
		
		lblDepartment = new JLabel();
		lblDepartment.setText(res.getString("lblDepartment_Text"));
		txtDepartment = new JABSRedisplayField();
		txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblDepartment.setLabelFor(txtDepartment);
		
		lblDistributionPoint = new JLabel();
		lblDistributionPoint.setText(res.getString("lblConsumptionPoint_Text"));
		txtDistributionPoint = new JABSRedisplayField();
		txtDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblDistributionPoint.setLabelFor(txtDistributionPoint);
		
		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text"));
		cmbProduct = ProductComboBox.createComboBox();
		cmbProduct.setNotNull(true);
		cmbProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblProduct.setLabelFor(cmbProduct);
		cmbProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cmbProduct.getSelectedItem() != null) {
					// With a known customer, both lists are limited to that customer and product.
					// Otherwise they depend on the product alone, and sizes use
					// refreshWithoutStar.
					if (customer != null) {
						// customer known: refresh per customer
						cmbSize.refresh(customer.getID(),((Product)cmbProduct.getSelectedItem()).getID());
						cmbFinishingMethod.refresh(customer.getID(),((Product)cmbProduct.getSelectedItem()).getID());
					} else {
						// no customer: refresh per product only
						cmbSize.refreshWithoutStar(((Product)cmbProduct.getSelectedItem()).getID());
						cmbFinishingMethod.refresh(((Product)cmbProduct.getSelectedItem()).getID());
					}
				} else {
					// Without a product there are no valid sizes or finishing methods, so both
					// lists are emptied.
					cmbSize.removeAllItems();
					cmbFinishingMethod.removeAllItems();
				}
			}
		});
			
		lblSize = new JLabel();
		lblSize.setText(res.getString("lblSize_Text"));
		cmbSize = SizeDefinitionComboBox.createComboBox();
		cmbSize.setNotNull(true);
		cmbSize.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblSize.setLabelFor(cmbSize);
		
		lblFinishingMethod = new JLabel();
		lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));
		cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFinishingMethod.setNotNull(true);
		cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblFinishingMethod.setLabelFor(cmbFinishingMethod);
		
		lblQuantity = new JLabel();
		lblQuantity.setText(res.getString("lblQuantity_Text"));
		sfQuantity = new JABSSpinField();
		// Both quantities accept 0 to 99999 and must not be empty.
		sfQuantity.setMinMaxValues(0,99999);
		sfQuantity.setNotNull(true);
		sfQuantity.setLabel(res.getString("lblQuantity_Text"));
		
		lblQuantityCOG = new JLabel();
		lblQuantityCOG.setText(res.getString("lblQuantityCOG_Text"));
		sfQuantityCOG = new JABSSpinField();
		sfQuantityCOG.setMinMaxValues(0,99999);
		sfQuantityCOG.setNotNull(true);
		sfQuantityCOG.setLabel(res.getString("lblQuantityCOG_Text"));
		
		ABSGridBagPanel panel = new ABSGridBagPanel();
		
		// Labels sit in column 1 and fields in column 2, one pair per row from 1 to 8.
		panel.addComponent(lblCustomer,1,1);
		panel.addComponent(txtCustomer,1,2,1,1);
		
		panel.addComponent(lblDepartment,2,1);
		panel.addComponent(txtDepartment,2,2,1,1);
		
		panel.addComponent(lblDistributionPoint,3,1);
		panel.addComponent(txtDistributionPoint,3,2,1,1);
		
		panel.addComponent(lblProduct,4,1);
		panel.addComponent(cmbProduct,4,2,1,1);
		
		panel.addComponent(lblSize,5,1);
		panel.addComponent(cmbSize,5,2,1,1);
		
		panel.addComponent(lblFinishingMethod,6,1);
		panel.addComponent(cmbFinishingMethod,6,2,1,1);
		
		panel.addComponent(lblQuantity,7,1);
		panel.addComponent(sfQuantity,7,2,1,1);
		
		panel.addComponent(lblQuantityCOG,8,1);
		panel.addComponent(sfQuantityCOG,8,2,1,1);
		
		
		setLayout(new BorderLayout());
		add(panel,BorderLayout.CENTER);
		
	}
	
	protected boolean validateObject() {
		boolean ret;
		
		ret = super.validateObject();
		if (!ret)
			return false;
		
		// check if line is not yet in table
		if (((CleanCountDeliveryTable)((JDataEntryDialog)getParentDataEntryForm()).getTablePanel()).containsLine(
				(CleanCountDelivery)getCurrentObject())) {
			JOptionPane.showMessageDialog(this,res.getString("msgLineAlreadyInGrid"));
			return false;
		}
		
		// with a batch job and no plant department on the department => check the customer's plant department
		if (batchJob != null && distributionPoint.getDepartment().getPlantDepartment() == null) {
			long id = 0;
			try {
				id = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("CUSTOMER","CUSTOMER_ID","PLANTDEPARTMENT_ID",
								Long.valueOf(distributionPoint.getDepartment().getCustomer().getID()));
			} catch (Exception ex) {				
			}
			if (id > 0 && ABSSettings.getCurrentPlantDepartment() != null &&
					ABSSettings.getCurrentPlantDepartment().getID() != id) {
				JOptionPane.showMessageDialog(this,res.getString("msgCustomerNotProcessByPlantDepartment"));
				return false;
			}
		}
		
		// department check
		try {
			String ws = ProxyAppServer.getInstance().getScanMgr().useAtAnotherWorkstation(
				distributionPoint.getDepartment().getID());
			// A non-null result means the department is in use at another workstation. Yes accepts
			// at once and skips the batch-content check below; No refuses.
			if (ws != null) {
				ABSResourceBundle res2 = ABSResourceBundle.getBundle("OutscanForm_Res");
				int i = JOptionPane.showConfirmDialog(this,res2.getString("msgDepartmentOnAnotherWS"),
						   res2.getString("msgWarning"),JOptionPane.YES_NO_OPTION);
				if (i == JOptionPane.YES_OPTION) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception ex) {
			// A failed workstation lookup is reported and validation continues.
			ExceptionHandler.handle(ex);
		}
		
		// batchjobcontent check
		if (batchJob != null) {
			try {
				// The returned ID is not used; only an exception matters here.
				ProxyAppServer.getInstance().getHelperMgr().getIDByCode("BATCHJOBCONTENT","BATCHJOBCONTENT_ID",
						"BATCHJOB_ID",Long.valueOf(batchJob.getID()),"DEPARTMENT_LINK_ID",
						Long.valueOf(distributionPoint.getDepartment().getID()));
			} catch (Exception ex) {
				// Any exception from the lookup is taken as the department not belonging to the
				// batch, and the user decides whether to continue.
				ABSResourceBundle res2 = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
				int i = JOptionPane.showConfirmDialog(this,res2.getString("msgItemNotBelongCurrentBatch"),
						res2.getString("Warning"),JOptionPane.YES_NO_OPTION);
				if (i != JOptionPane.YES_OPTION)
					return false;
			}
		}
		
		// Every check passed or was confirmed by the user.
		return true;
	}
}
