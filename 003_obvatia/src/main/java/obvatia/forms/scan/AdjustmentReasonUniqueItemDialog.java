/*
 * Asks for an adjustment reason for a unique item, optionally with a flag and free text, and shows
 * the item's customer along with whether that customer is charged for residual value. Callers set
 * the item with setObject, which decides whether the customer row is visible and looks up the
 * charge setting on the server. OK checks the reason and flag inputs and sets result to 0; Cancel
 * sets it to 3. After closing, callers read the chosen reason code and the new flag.
 */
package obvatia.forms.scan;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.FlagComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSLabel;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class AdjustmentReasonUniqueItemDialog extends ABSSelectionDialog 
{
	private ReasonCodeComboBox cmbReasonCode;
	private ReasonCode adjustmentReasonCode=null;
	private JLabel lblReason;
	private JLabel lblFreeText;
	private ABSResourceBundle res;
	private JABSCheckBox cbAddFlag;
	private FlagComboBox cmbFlag;
	private JABSTextField txtFreeText;
	private UniqueItemNonPool uniqueItem;
	/**
	 * 0 after OK passes its checks, 3 after Cancel; read through getResultDlg.
	 */
	private int result;
	private JABSLabel lblCustomer;
	private JABSCustomerSearchField srfCustomer;
	private JABSCheckBox cbChargeResValue;
	/**
	 * Item passed to setObject; only UniqueItemPool and UniqueItemNonPool show the customer row.
	 */
	private Object obj;


	public AdjustmentReasonUniqueItemDialog(Frame frame)
	{
		super(frame, false, true, "");
	}

	/**
	 * The argument is ignored: the title always comes from the titleReason key. The bundle is
	 * loaded here too, so it is ready for initializeMainPanel.
	 */
	public void setTitle(String title)
	{
		res = ABSResourceBundle.getBundle("MaintainUnique_Res");
		super.setTitle(res.getString("titleReason"));
	}

	public void initializeMainPanel() throws Exception
	{
		// Loads the bundle only if setTitle has not already done so.
		if(res==null)
			res=ABSResourceBundle.getBundle("MaintainUnique_Res");
		
		lblCustomer = new JABSLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setEnabled(false);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		cbChargeResValue =  new JABSCheckBox();
		cbChargeResValue.setEnabled(false);
		cbChargeResValue.setText(res.getString("lblChargeResValue"));
		
		lblReason = new JLabel();
		lblReason.setText(res.getString("lblReason_Text"));
		lblFreeText = new JLabel();
		lblFreeText.setText(res.getString("lblFreeText"));
		cmbReasonCode = ReasonCodeComboBox.createComboBoxEmpty("UniqueItem");
		cmbReasonCode.refreshGarmentReason("UniqueItem");
		cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cbAddFlag = new JABSCheckBox(res.getString("cbAddFlag"));
		// Free text and flag choice are editable only while the box is checked; unchecking clears
		// both, so no flag data is left over.
		cbAddFlag.addItemListener(new ItemListener()	{
            public void itemStateChanged(final ItemEvent e)
            {
						txtFreeText.setEnabled(cbAddFlag.isSelected());
						cmbFlag.setEnabled(cbAddFlag.isSelected());
						if(!cbAddFlag.isSelected())
						{
							txtFreeText.setText("");
							cmbFlag.setSelectedItem(null);
						}
            }
				});
		cmbFlag = FlagComboBox.createComboBox();
		cmbFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFlag.refresh(1, "UniqueItem", true);
		cmbFlag.getAccessibleContext().setAccessibleName(cbAddFlag.getText());
		txtFreeText = new JABSStringTextField();
		txtFreeText.setNoOfChars(80);
		txtFreeText.setPreferredSize(ABSGridBagPanel.DIMENSION_520);

		mainPanel = new ABSGridBagPanel();
		
		mainPanel.addComponent(lblCustomer,1,1);
		mainPanel.addComponent(srfCustomer,1,2);
		mainPanel.addComponent(cbChargeResValue,2,2);
		mainPanel.addComponent(lblReason,3,1);
		mainPanel.addComponent(cmbReasonCode,3,2);
		mainPanel.addComponent(cbAddFlag,4,1);
		mainPanel.addComponent(cmbFlag,4,2);
		mainPanel.addComponent(lblFreeText,5,1);
		mainPanel.addFilledComponent(txtFreeText,5,2,3,1,java.awt.GridBagConstraints.HORIZONTAL);
		
	}
	public void setDisableAddFlag(boolean baddFlg){
		// A request to enable adding a flag is dropped when the flag list is empty; the box is
		// always unchecked, so both flag fields end up disabled.
		if (baddFlg && (((POCodeMLDescriptionTableModel)cmbFlag.getModel()).getDataArray().size() <=0))
			baddFlg=false;
		
		cbAddFlag.setEnabled(baddFlg);
		cbAddFlag.setSelected(false);
		txtFreeText.setEnabled(cbAddFlag.isSelected());
		cmbFlag.setEnabled(cbAddFlag.isSelected());
		
	}
	public void actionCancel()
	{
		super.actionCancel();
		result = 3;
	}
	public void setUniqueItem(UniqueItemNonPool ui){
		uniqueItem=ui;
	}
	public boolean actionOk()
	{
		// A checked box needs a chosen flag, and a reason code is always required; each failure
		// shows a message and returns false, keeping the dialog open.
		if(cbAddFlag.isSelected() && cmbFlag.getSelectedItem() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgFlag"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		adjustmentReasonCode = (ReasonCode)cmbReasonCode.getSelectedItem();
		if(adjustmentReasonCode == null)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		result = 0;
		return true;
	}

	public int getResultDlg()
	{
		return result;
	}
	public ReasonCode getSelectedReasonCode()
	{
		return (ReasonCode)cmbReasonCode.getSelectedItem();
	}
	public UniqueItemFlag getUniqueItemFlag()
	{
		// Returns null when the box is unchecked or no flag is chosen.
		if(!cbAddFlag.isSelected())
			return null;

		UniqueItemFlag uif = null;
		if(cmbFlag.getSelectedItem()!=null)
		{
			// The flag is stamped with the current date as a java.sql.Date, and the free text is
			// stored as entered.
			uif = new UniqueItemFlag((Flag)cmbFlag.getSelectedItem(),new java.sql.Date(java.util.Calendar.getInstance().getTime().getTime()),txtFreeText.getText());
			((IPOChild)uif).setDbFlag('I');
		}
		return uif;
	}
	public void setObject(Object obj) {
		this.obj=obj;
		adjustElementsOnScreen();
	}
	
	private void makeElementsVisible(boolean visible){
		lblCustomer.setVisible(visible);
		srfCustomer.setVisible(visible);
		cbChargeResValue.setVisible(visible);
	}
	
	private boolean isCustomerChargedForResValue(long cust_id){
		try {
			// True only when the lookup returns exactly "Y"; any other value or an exception gives
			// false, with the exception passed to ExceptionHandler.
			return "Y".equals(ProxyAppServer.getInstance().getHelperMgr().getObjectByCode("CUSTOMER", "CHARGERESIDUALVALUE", 1, new String[]{"CUSTOMER_ID"}, new Long[]{cust_id}));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		return false;
	}
	
	private void adjustElementsOnScreen() {
		// A null object leaves the customer row as it is.
		if  (obj==null)
			return;
		
		if ((!(obj instanceof UniqueItemPool)) && (!(obj instanceof UniqueItemNonPool))){
			makeElementsVisible(false);
			return;
		}
			
		if (obj instanceof UniqueItemPool){
			UniqueItemPool uip =(UniqueItemPool)obj;
			// A pool item without a distribution point has no customer to show, so the row is
			// hidden; otherwise the customer comes from the distribution point's department.
			if (uip.getDistributionPoint() == null){
				makeElementsVisible(false);
				return;
			}
			
			makeElementsVisible(true);
			
			Customer c=(Customer)uip.getDistributionPoint().getDepartment().getCustomer();
			
			srfCustomer.setPersistentObject(c);
			cbChargeResValue.setSelected(isCustomerChargedForResValue(c.getID()));		
			
			return;
		}
		
		if (obj instanceof UniqueItemNonPool){
			UniqueItemNonPool uinp=(UniqueItemNonPool)obj;
			
			// A non-pool item needs a wearer employment; its customer comes from the wearer, and
			// the charge box is filled the same way as for pool items.
			if (uinp.getWearerEmployment() == null){
				makeElementsVisible(false);
				return;
			}
			
			makeElementsVisible(true);
			
			Customer c=(Customer)uinp.getWearerEmployment().getWearer().getCustomer();
			srfCustomer.setPersistentObject(c);
			cbChargeResValue.setSelected(isCustomerChargedForResValue(c.getID()));		
		}
		
	}
}
