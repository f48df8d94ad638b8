/*
 * Shows a filterable table of invoice headers, which the constructors open with status "2" unless
 * one is passed in. The header panel collects a date range, an amount range, an optional search
 * field, operator and value, an invoice frequency and an invoice type. The load button checks
 * these inputs and calls populate, which turns them into SelectionCriteria through
 * createExtendedSelectionCriteria before the superclass loads rows through getCollection.
 * initTableModel picks one of two anonymous table models by forPWBClientInvoice; only the
 * non-client one shows and saves email status in column 9, gated by system settings read at that
 * point. The inner option models fill the combo boxes and radio group, and the search field list
 * grows when the external-print or BDE module is present.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.forms.customer.EmailStatus;
import obvatia.models.billing.InvoiceHeaderModelListener;
import obvatia.models.billing.InvoiceHeaderNoContainerTableModel;
import obvatia.models.billing.InvoiceHeaderTableModel;
import obvatia.models.billing.InvoiceHeaderWithoutMissingPricesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSLoadButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.Calendar;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class InvoiceHeaderTableAllSettled extends InvoiceHeaderTableForStatus
{
	private static final long serialVersionUID = 1L;
	/**
	 * Shared resource bundle; createHeaderPanel loads it, and each inner option model loads it
	 * only if it is still null.
	 */
	ABSResourceBundle res;
	
	/**dateField lower border (show from...)*/
	protected JLabel lblShowFrom;
	protected JABSDateField dfShowFrom;
	
	/**dateField upper border (...to)*/
	protected JLabel lblShowTo;
	protected JABSDateField dfShowTo;	
	
	/**
	 * Hold the SQL dates of the date fields as they were at the last populate call.
	 */
	protected Date prevFromDate=null;
	protected Date prevToDate=null;   	
	
    /**
     * txtAmountBig acts as the lower amount bound and txtAmountSmall as the upper one; see the
     * load button check and populate.
     */
    protected JABSRealTextField txtAmountBig;
    protected JABSRealTextField txtAmountSmall;
    protected JLabel lblAmountBig;
    protected JLabel lblAmountSmall;

	
	protected JABSLoadButton btnLoad;
	
	/** cbSelect ... if true: search field, search option and search value have to be filled*/
	private JABSCheckBox cbSelect;
	
	/**CMB: Select field: customer numbers and search names, cluster, chain, invoice number */
	private JABSOptionsComboBox cmbSearchField;
	
	/**CMB: Operator: Begins with, contains, equals*/
	private JABSOptionsComboBox cmbSearchOptionStr;

	/**TEXTField: here you may enter aSearchString*/
	private JABSStringTextField txtSearchValue;

	/**CMB: invoice frequency*/
	private JABSCheckBox cbInvoiceFrequency;
	/**
	 * Enabled only while cbInvoiceFrequency is checked, and cleared when it is unchecked.
	 */
	private InvoiceFrequencyComboBox cmbInvoiceFrequency;
	
	/** RADIO BUTTON: select invoices: all, in arrear, in advance*/ 
	private ABSRBBtnGroup rbInvoiceType;
	private JLabel lblInvoiceFor;
		
	/**
	 * Module flags filled by isExternalInvoicePrint and isBDEModule, which query the server only
	 * while the matching settingRead flag is false.
	 */
	private boolean hasExternalInvoicePrint;
	private boolean hasBDE;
	private boolean settingReadExt;
	private boolean settingReadBde;
	/**
	 * Read in initTableModel from the SHOWINVOICESONWEB setting and passed to the non-client table
	 * model.
	 */
	private boolean isShowInvoicesOnWebSystemSetting;
	
	/**
	 * Editor combo box for the email status column; setValueAt reads its selected item to decide
	 * whether an email address is required.
	 */
	private JABSComboBox emailStatusTableComboBox;
	/**
	 * Only the value 1 lets isCellEditable open column 9; it falls back to 2 when the setting
	 * cannot be read.
	 */
	private int settingEditableEmailStatusInv;


	/**
	 * @param parentDataEntryForm
	 * @param currentConfig
	 * @param status
	 */
	public InvoiceHeaderTableAllSettled(JABSPresentationObject parentDataEntryForm, int currentConfig,String status)
	{
		// Same superclass arguments as the other constructors, except that the status comes from
		// the caller.
		super(parentDataEntryForm, status, true, currentConfig, false, true, false,true);	
	}	

	public InvoiceHeaderTableAllSettled(JABSPresentationObject parentDataEntryForm, int currentConfig)
	{
		super(parentDataEntryForm, "2", true, currentConfig, false, true, false,true);	
		// cbSelect is created in createHeaderPanel, so this call needs the header panel to have
		// been built during the superclass constructor; the field has no initializer, so the
		// instance survives past super().
		cbSelect.setSelected(false);
	}

	public InvoiceHeaderTableAllSettled(JABSPresentationObject parentDataEntryForm)
	{
		// Uses status "2" and configuration 119 as defaults.
		super(parentDataEntryForm, "2", true, 119, false, true, false,true);		
	}


	protected IABSTableModel initTableModel() 
	{			
		loadSystemSettingsForTableModel();
			try 
			{				
				// Any nonzero integer setting turns the flag on; on any failure it is reported and
				// the flag stays false.
				isShowInvoicesOnWebSystemSetting = (Integer.valueOf(ProxyAppServer.getInstance().getIntegerSettingValue("SHOWINVOICESONWEB")))!=0?true:false;
			} 
			catch (Exception e) 
			{
				ExceptionHandler.handle(e);
				isShowInvoicesOnWebSystemSetting = false;
			}
			try 
			{
				// Read before either model is built because the anonymous isCellEditable below
				// compares it on every call.
				settingEditableEmailStatusInv = ProxyAppServer.getInstance().getIntegerSettingValue("EDITABLEEMAILSTATUSINV");
			} 
			catch (Exception e) 
			{
				ExceptionHandler.handle(e);
				settingEditableEmailStatusInv = 2;
			}
			
		// Non-client invoices get the model with email status handling; client invoices get the
		// plainer model in the else branch.
		if(!forPWBClientInvoice)
		{
			InvoiceHeaderNoContainerTableModel tm =
				new InvoiceHeaderNoContainerTableModel(isSettlementActive,isEDITPAIDAMOUNT, isUnderuseWeekly, "2",isShowInvoicesOnWebSystemSetting)
				{
					// This res shadows the outer field and serves the column headers and error
					// dialogs of this model.
					ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
					@Override
					public Color getBackgroundColorForRow(int modelRow)
					{
						// Row colours come from the inherited getBackgroundColorForRow2, so both
						// models colour rows the same way.
						return getBackgroundColorForRow2(modelRow);
					};
					
					@Override
		        	public String getColumnName(int col)
		        	{
						// Replaces the headers of model columns 1, 5, 10, 11, 12, 35 and 65; every
						// other column keeps the superclass header.
						switch (col)
						{
							case 1:
				        		return res.getString("Manual_Generated");
				        	case 5:
				        		return res.getString("End_Month");
				        	case 10:
				        		return res.getString("Payment_Type");
				        	case 11:
				        		return res.getString("RealPayment_Type");
				        	case 12:
				        		return res.getString("Prebill_Amt_");	      	
				        	case 35:
				        		return res.getString("Stopnumber");
				        	case 65:
				        		return res.getString("lblPaidAmount");
				        	}
				        	return super.getColumnName(col);
		        	};
                     
                     @Override
                     public Object getValueAt(int row, int col)
                     {
                    	 // The header object is needed because column 9 is shown from its email
                    	 // status code and not from the superclass value.
                    	 InvoiceHeader invoiceheader =(InvoiceHeader) this.getObjectAt(row);                	 
                    	 Object value = super.getValueAt(row, col);
                    	 if(col== 9)
                         {
                    		 // Column 9 shows the description mapped from the stored code, so the
                    		 // cell editor works with descriptions.
                    		 return EmailStatus.getEmailStatusDescriptionFromCode(invoiceheader.getEmailStatus());
                         }
                    	 return  value; 
                     }
                     
                     @Override
                     public void setValueAt(Object value, int row, int col)
                     {
                    	 // The superclass setter runs first; the email status work below only adds
                    	 // a server update on top of it.
                    	 super.setValueAt(value, row, col);
                    	 InvoiceHeader invoiceheader = (InvoiceHeader) this.getObjectAt(row);
                    	 
                    	 // Only column 9 with a non-null value is handled here; the value is a
                    	 // description string from the editor.
                    	 if(col== 9 && value!=null)
                    	 {
                    		 String es=(String) value;
                    		 String emailAddress=null;
                    		
                    		 boolean errorNoEmail = false;
                    		 
                    		 // A server call happens only when the chosen description maps to a
                    		 // code other than the current one, so picking the same status again
                    		 // does nothing.
                    		 if(EmailStatus.getEmailStatusCodeFromDescription(es) != invoiceheader.getEmailStatus())
                    		 {	                    			 
	                 			try
	                 			{
	                 				// The check uses the editor combo box, so
	                 				// setEmailStatusTableComboBox must have been called before
	                 				// column 9 is edited; code 1 needs an email address on the
	                 				// server.
	                 				if(EmailStatus.getEmailStatusCodeFromDescription((String)getEmailStatusTableComboBox().getSelectedItem()) == 1)
	                    		 	{
	                    		 		emailAddress = ProxyAppServer.getInstance().getBillingMgr().getEmailAddressForInvoiceHeader(invoiceheader.getID());
	                    		 		// With no address an error dialog shows, no update is
	                    		 		// sent, and the header keeps its old code.
	                    		 		if(emailAddress==null) //if no email address has been defined
	                    		 		{	                    		 			    
	                    		 			errorNoEmail = true;
	                    		 			JOptionPane.showMessageDialog(getParent(),res.getString("msgEmailStatusError"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);		                    		 			                    		 			
	                    		 		}
	                    		 	}
	                    		 	if(!errorNoEmail)
	                    		 	{
	                    		 		// Writes the new code to the EMAILSTATUS column for this
	                    		 		// header's ID, then copies it into the object so
	                    		 		// getValueAt shows it; if updateColumn throws,
	                    		 		// setEmailStatus is skipped and the error goes to
	                    		 		// ExceptionHandler.
	                    		 		ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER","EMAILSTATUS", invoiceheader.getID(), EmailStatus.getEmailStatusCodeFromDescription(es), 4); 
	                    		 		invoiceheader.setEmailStatus(EmailStatus.getEmailStatusCodeFromDescription(es));               		 		
	                    		 	}
	                 			}
	                 			catch (Exception e)
	                 			{
	                 				ExceptionHandler.handle(e);
	                 			}
                    		 }                    		 
                    	 }                         
                    									 
                     };
					
                     @Override
					public boolean isCellEditable(int row, int col) 
		        	{
		        		boolean editable = super.isCellEditable(row, col);
		        				
		        		InvoiceHeader invoiceHeader = (InvoiceHeader)this.getObjectAt(row);
		        		// Column 9 opens only if the status is not 2, the setting is 1,
		        		// sendInvoiceBy is 2 and the invoice number is nonzero; for example status
		        		// 0, setting 1, sendInvoiceBy 2 and number 1005 gives true, while setting
		        		// 2 falls back to the superclass answer.
		        		if(col == 9 && invoiceHeader.getEmailStatus()!=2 && InvoiceHeaderTableAllSettled.this.settingEditableEmailStatusInv==1 && invoiceHeader.getDTODebtor().getDTOCustomerBillingInfo().getSendInvoiceBy()==2 && invoiceHeader.getInvoiceNumber()!=0)                    
		        		{
		        			return true;
		        		}        		               
		        		return editable;                        		
		        	};
				}; 
				
				tm.addInvoiceHeaderModelListener
		        (
		        	new InvoiceHeaderModelListener()
		        	{
		        		public void invoiceTableModelChanged()
		        		{
		        			// Any model change enables the show-on-web button if it exists and is
		        			// visible; populate disables it before each reload.
		        			if (btnShowOnWeb!=null && btnShowOnWeb.isVisible()) btnShowOnWeb.setEnabled(true);
		        		}
		        	}
		        );
				tm.setShowPAIDAMOUNT(true);
			return tm;
		}
		else
		{
			// This model gets false as its second argument and no web flag, and has no email
			// status overrides.
			InvoiceHeaderTableModel tm =					
				new InvoiceHeaderWithoutMissingPricesTableModel(isSettlementActive,false,isEDITPAIDAMOUNT, isUnderuseWeekly, "2")
        			{
        				ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

        				public Color getBackgroundColorForRow(int modelRow)
        				{
        					return getBackgroundColorForRow2(modelRow);
        				};
        				
        				@Override
        	        	public String getColumnName(int col)
        	        	{
        					// Headers depend on isSettlementActive: with settlement, column 12 is
        					// the prebill amount, 35 the stop number and 66 the paid amount;
        					// without it, 12 is the amount and 57 the paid amount.
        					if(isSettlementActive)
		        			{
		        				switch (col)
		        				{
	        						case 1:
	        			        		return res.getString("Manual_Generated");
	        			        	case 5:
	        			        		return res.getString("End_Month");
	        			        	case 10:
	        			        		return res.getString("Payment_Type");
	        			        	case 11:
	        			        		return res.getString("RealPayment_Type");
	        			        	case 12:
	        			        		return res.getString("Prebill_Amt_");
	        			        	case 35:
	        			        		return res.getString("Stopnumber");        			        		
	        			        	case 66:
	                                    return res.getString("lblPaidAmount");        			        		
		        				}
		        				return super.getColumnName(col);
		        			}
		        			else
		        			{
		        				switch (col)
		        				{
		        					case 1:
		        						return res.getString("Manual_Generated");
		        					case 5:
		        						return res.getString("End_Month");
		        					case 10:
		        						return res.getString("Payment_Type");
		        					case 11:
		        						return res.getString("RealPayment_Type");
		        					case 12:
		        						return res.getString("Amount");
		        					case 57:
                                        return res.getString("lblPaidAmount");		        						
		        				}
		        				return super.getColumnName(col);
		        			}
        	        	};
                };
                tm.setShowPAIDAMOUNT(true);
    		return tm;
			
		}			
	}

	
    protected void configureTable()
    {
    	super.configureTable();
    	// The colour renderer goes on column 88 only for the settlement, non-client model.
    	if(isSettlementActive && !forPWBClientInvoice)
    		table.setCellRenderer(88, new InvoiceHeaderTableForStatus.MyColorCellRenderer());
    }
       
	/***
	 * @param text
	 * @return true if the text is null, empty or "?"
	 */
	private boolean isEmpty(String text)
	{
		// Used by the load button on the amount fields, so a "?" there counts as no bound for the
		// range check.
		if( (text!=null && !text.equals("") && !text.equals("?")))
			return false;
		else
			return true;
	}
	

	/***
	 * header rows:
	 * <ol>
	 * <li>Show From... To... + load button</li>
	 * <li>CB-Selection + CMBs: select field + operator + txt-field</li>
	 * <li>CB + CMB: invoice frequency</li>
	 * <li>amount range</li>
	 * <li>invoice type radio buttons</li>
	 * </ol>
	 */
	protected void createHeaderPanel()
	{
		// Loaded here first so the inner option models created below find res already set.
		res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
		
		// default: one week ago
		Calendar oneWeekAgo = Calendar.getInstance();
		// Calendar.add moves across month ends, so the default range runs from seven days ago to
		// today; opened on day 3, the from date falls in the previous month.
		oneWeekAgo.add(Calendar.DAY_OF_MONTH,-7);
		headerPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		lblShowFrom = new JLabel();
		lblShowFrom.setText(res.getString("lblShowFrom_Text"));
        dfShowFrom = new JABSDateField(oneWeekAgo);
        lblShowFrom.setLabelFor(dfShowFrom);
		
		lblShowTo = new JLabel();
		lblShowTo.setText(res.getString("lblShowTo_Text"));
		
        dfShowTo = new JABSDateField(Calendar.getInstance());
        
        lblAmountBig = new JLabel(); 
        lblAmountBig.setText(res.getString("lblAmountBig"));
        // Both amount fields share an 80 by 19 size and start cleared, which means no amount bound
        // until the user types one.
        Dimension dimAmount = new Dimension(80,19);
        txtAmountBig = new JABSRealTextField(6, 2);
        txtAmountBig.setPreferredSize(dimAmount);
        txtAmountBig.setMinimumSize(dimAmount);
        txtAmountBig.setNotNull(false);        
        txtAmountBig.setNoOfChars(10);
        txtAmountBig.clearField();
        lblAmountBig.setLabelFor(txtAmountBig);
        txtAmountBig.setPositive(false);
        
        lblAmountSmall = new JLabel(); 
        lblAmountSmall.setText(res.getString("lblAmountSmall"));

        txtAmountSmall = new JABSRealTextField(6, 2);
        txtAmountSmall.setPreferredSize(dimAmount);
        txtAmountSmall.setMinimumSize(dimAmount);
        txtAmountSmall.setMaximumSize(dimAmount);
        txtAmountSmall.setNoOfChars(10);
        txtAmountSmall.setNotNull(false);
        txtAmountSmall.setPositive(false);
        lblAmountSmall.setLabelFor(txtAmountSmall);
        txtAmountSmall.clearField();
        
        //cb Select
		cbSelect = new JABSCheckBox();
		// Starting unchecked keeps the search combos disabled and the search text read-only until
		// actionCheckSelect runs.
		cbSelect.setSelected(false);
		cbSelect.setText(res.getString("cbSelect"));
		cbSelect.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent ev)
					{
						actionCheckSelect();
					}
				}
			);

		// cmbSearchField: select field (customer numbers and search names, cluster, chain, invoice number)
		cmbSearchField = new SearchFieldComboModel().createComboBox();
		// Enabled only through actionCheckSelect or setHeaderControlsEnabled, following cbSelect.
		cmbSearchField.setEnabled(false);
		cmbSearchField.clearField();
		cmbSearchField.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cmbSearchField.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
			}
		});
		
		//cmbSearchOption - begins with, contains, equals
		cmbSearchOptionStr = new SearchOptionComboModel().createComboBox();
		cmbSearchOptionStr.clearField();
		cmbSearchOptionStr.setEnabled(false);
		cmbSearchOptionStr.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cmbSearchOptionStr.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
			}
		});

		// text field for search: Allows search-text
		txtSearchValue = new JABSStringTextField();
		txtSearchValue.setEditable(false);
		txtSearchValue.clearField();
		// Search text is uppercased as typed; no other case change is applied before it goes into
		// the criteria.
		txtSearchValue.setUppercase(true);
		txtSearchValue.setPreferredSize(new Dimension(130,19));
		
		//CMBs for invoice frequency
		
		// cb for selection frequency
		cbInvoiceFrequency = new JABSCheckBox();
		cbInvoiceFrequency.setText(res.getString("cbInvoiceFrequency"));
		// The checkbox's item listener enables or clears the frequency combo on every toggle.
		cbInvoiceFrequency.addItemListener(
			new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					actionCheckInvoiceFrequency();
				}
			}
		);
		// cmb for the necessary frequency
		cmbInvoiceFrequency = InvoiceFrequencyComboBox.createComboBox();
		cmbInvoiceFrequency.setEnabled(false);
		cmbInvoiceFrequency.clearField();
		cmbInvoiceFrequency.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbInvoiceFrequency.addActionListener(
				new ActionListener(){
					
					@Override
					public void actionPerformed(ActionEvent arg0) {
					}
				}
		);
					
		// rb buttons select type of invoices: all, in advance, in arrears 
		rbInvoiceType = new SelectInvoicesBtnGroupModel().createABSRBBtnGroup();
		// Value 0 is the "all" option, for which createExtendedSelectionCriteria adds no
		// invoiceType condition.
		rbInvoiceType.setSelectedValue(0); // default select all invoices
		lblInvoiceFor = new JLabel(res.getString("lblInvoiceFor"));
		
		// button for loading the invoices
		btnLoad = new JABSLoadButton();
		btnLoad.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/LoadAll.gif"));
		btnLoad.setPreferredSize(new Dimension(170,20));
		btnLoad.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				
				// the lower amount must not be greater than the upper amount
				if (!isEmpty(txtAmountBig.getText()) && !isEmpty(txtAmountSmall.getText()) && txtAmountBig.getValue()>txtAmountSmall.getValue())
				{
					JOptionPane.showMessageDialog(txtAmountSmall.getParent(), res.getString("msgAmount"));
					return;
				}
				
				// without a search selection both dates are required
				if(!cbSelect.isSelected() && (dfShowFrom.getDate()==null || dfShowTo.getDate()==null))
				{
					JOptionPane.showMessageDialog(dfShowTo.getParent(), res.getString("msgBoth_dates_should_be"));
					return;
				}
				// showFrom and ShowTo - both are not null... showFrom cannot be AFTER showTo
				if(dfShowFrom.getDate()!=null && dfShowTo.getDate()!=null && dfShowFrom.getDate().after(dfShowTo.getDate()))
				{
					JOptionPane.showMessageDialog(dfShowTo.getParent(), res.getString("msgTo_date_OF_COURSE"));
					return;
				}
				
				//if select check box is selected - search field, option and value have to be filled
				if(cbSelect.isSelected())
				{
					if(cmbSearchField.getSelectedItem()==null || cmbSearchOptionStr.getSelectedItem()==null || txtSearchValue==null || txtSearchValue.getText().trim().equals(""))
					{
						JOptionPane.showMessageDialog(dfShowTo.getParent(),res.getString("msgSelectFieldsAreMandatory"));
						return;
					}
				}
				//if the SearchField is numerical, Select value must be numerical 
				if (cbSelect.isSelected() && txtSearchValue!=null && !txtSearchValue.getText().trim().equals("") && (cmbSearchField.getSelectedOption()==SearchFieldComboModel.IHSEARCHFIELD_CUSTOMER || 
						cmbSearchField.getSelectedOption()==SearchFieldComboModel.IHSEARCHFIELD_BILLTOCUSTOMER ||
						cmbSearchField.getSelectedOption()==SearchFieldComboModel.IHSEARCHFIELD_PAYBY_CUSTOMER ||
						cmbSearchField.getSelectedOption()==SearchFieldComboModel.IHSEARCHFIELD_COMMON_CUSTOMER ||
						cmbSearchField.getSelectedOption()==SearchFieldComboModel.IHSEARCHFIELD_MASTERACC_CUSTOMER ||
						cmbSearchField.getSelectedOption()==SearchFieldComboModel.IHSEARCHFIELD_INVOICE_NUMBER ))
				{
					try
					{
						Double.parseDouble(txtSearchValue.getText());
					}
					catch(NumberFormatException nfe)
					{
						JOptionPane.showMessageDialog(dfShowTo.getParent(),res.getString("msgValueMustBeANumber"));
						return;
					}
				}
				
			    // A checked frequency box with no chosen frequency stops the load, since the
			    // condition would otherwise be dropped in createExtendedSelectionCriteria.
			    if(cbInvoiceFrequency.isSelected() && cmbInvoiceFrequency.getSelectedItem()==null)
			    {
			    	JOptionPane.showMessageDialog(null,res.getString("msgSelectInvoiceFrequency"));     
			    	return;
			    }
			    
			    // populate rebuilds the header filters itself; the criteria passed here go on to
			    // the superclass populate.
			    populate(getSelectionCriteriaFromDB());					
			}
			
		});
		 ABSGridBagPanel myPanel = new ABSGridBagPanel();
		 // idRow++ moves to the next grid row after each row's last component: dates on row 1,
		 // search on 2, frequency on 3, amounts on 4 and invoice type on 5.
		 int idRow = 1;
		 myPanel.addFilledComponent(lblShowFrom, idRow, 1);
		 myPanel.addFilledComponent(dfShowFrom, idRow, 2);
		 myPanel.addFilledComponent(lblShowTo, idRow, 3);
		 myPanel.addFilledComponent(dfShowTo, idRow++, 4, 2, 1, 1);
		 // The load button is placed at row 1, column 6 beside the date fields.
		 myPanel.addFilledComponent(btnLoad, 1, 6, 4, 2, 1);
		 myPanel.addComponent(cbSelect,idRow,1, 1,1);
		 myPanel.addComponent(cmbSearchField,idRow,2, 1,1);
		 myPanel.addComponent(cmbSearchOptionStr,idRow,3, 2,1);
		 myPanel.addFilledComponent(txtSearchValue, idRow++,5,1,1,2);
		 cbSelect.setSelected(false);
		 myPanel.addComponent(cbInvoiceFrequency,idRow, 1,1,1);
		 myPanel.addFilledComponent(cmbInvoiceFrequency,idRow++,2,4,1,2);
		 myPanel.addFilledComponent(lblAmountBig, idRow, 1);
		 myPanel.addFilledComponent(txtAmountBig, idRow, 2);
		 myPanel.addFilledComponent(lblAmountSmall, idRow, 3);
		 myPanel.addFilledComponent(txtAmountSmall, idRow++, 4,2,1,2);
		 // button to save paid amount
		 createSaveBtnPaidAmount();
		 if(btnSavePaidAmount!=null)
		 {
	    	 myPanel.addFilledComponent(btnSavePaidAmount, 1,11);
		 }
		 myPanel.addAnchoredComponent(lblInvoiceFor,idRow,1,1,1,GridBagConstraints.WEST);
		 ABSGridBagPanel rbPanel2 = new ABSGridBagPanel();
	     // The three radio buttons are laid out on one row of their own panel in option order:
	     // all, in arrears, in advance.
	     rbPanel2.addComponent(rbInvoiceType.getRBButton(0),1,1,1,1);
	     rbPanel2.addComponent(rbInvoiceType.getRBButton(1),1,2,1,1);
		 rbPanel2.addComponent(rbInvoiceType.getRBButton(2),1,3,1,1);
		 
		 myPanel.addAnchoredComponent(rbPanel2,idRow++,2,4,1,GridBagConstraints.WEST);		 
		 JPanel centerPanel = new JPanel();
		 centerPanel.setLayout(new BorderLayout());
		 centerPanel.add(myPanel, BorderLayout.CENTER);
		 headerPanel.add(centerPanel);
	}

	protected javax.swing.table.TableColumnModel initTableColumnModel()
    {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Each TableColumn takes a model index and a width, and view order follows add order; with
		// settlement there are 11 columns using indices 27, 28, 43 and 44, and without it 10
		// columns using 24, 25 and 36.
		if(isSettlementActive)
		{
			tcm.addColumn(new TableColumn(3, 70));
			tcm.addColumn(new TableColumn(2, 50));
			tcm.addColumn(new TableColumn(1, 100));
			tcm.addColumn(new TableColumn(11, 90));
			tcm.addColumn(new TableColumn(27, 75));
			tcm.addColumn(new TableColumn(28, 175));
			tcm.addColumn(new TableColumn(12, 75));
			tcm.addColumn(new TableColumn(43, 75));
			tcm.addColumn(new TableColumn(44, 75));
			tcm.addColumn(new TableColumn(6, 75));
			tcm.addColumn(new TableColumn(7, 75));
		}
		else
		{
			tcm.addColumn(new TableColumn(3, 70));
			tcm.addColumn(new TableColumn(2, 50));
			tcm.addColumn(new TableColumn(1, 100));
			tcm.addColumn(new TableColumn(11, 90));
			tcm.addColumn(new TableColumn(24, 75));
			tcm.addColumn(new TableColumn(25, 175));
			tcm.addColumn(new TableColumn(12, 75));
			tcm.addColumn(new TableColumn(36, 75));
			tcm.addColumn(new TableColumn(6, 75));
			tcm.addColumn(new TableColumn(7, 75));
		}
		return tcm;
    }

	/***
	 * covers criterias which are additionally set to those ones, created in superclasses (InvoiceHeaderTable) 
	 * and their fields created here in header panel
	 * 
	 * ( CB Select with search field, option and value, CB Invoice frequency, selection invoices for (all, in advance, in arrears))
	 * @param sc
	 */
	public void createExtendedSelectionCriteria(SelectionCriteria sc)
	{
		
		// A search condition is added only when the box is checked and field, operator and value
		// are all set with non-negative options.
		if (cbSelect.isSelected())
		{
			
			int srcField = cmbSearchField.getSelectedOption(); // chosen search field
			int srcCond = cmbSearchOptionStr.getSelectedOption(); // chosen condition 
			String srcVal = txtSearchValue.getText(); // the given search Value
			if(srcField>=0 && srcCond>=0 && srcVal!=null && !"".equals(srcVal))
			{
				String condString = null;
				// Maps the option value to the criteria field name; an option not listed leaves
				// condString null and no condition is added.
				switch(srcField)
				{
					case InvoiceHeaderTableAllSettled.SearchFieldComboModel.IHSEARCHFIELD_CUSTOMER:
						condString = "deltocustomernumber";
					break;
					
				case InvoiceHeaderTableAllSettled.SearchFieldComboModel.IHSEARCHFIELD_CUSTOMER_SEARCHNAME:
					condString = "EXTENDED_DELCUST_SEARCHNAME";
					break;
					
					case InvoiceHeaderTableAllSettled.SearchFieldComboModel.IHSEARCHFIELD_BILLTOCUSTOMER:
						condString = "billtocustomernumber";
						break;
						
					case InvoiceHeaderTableAllSettled.SearchFieldComboModel.IHSEARCHFIELD_BILLTOCUSTOMER_SEARCHNAME:
						condString = "EXTENDED_BILLTOCUST_SEARCHNAME";
					break;
				
					case InvoiceHeaderTableAllSettled.SearchFieldComboModel.IHSEARCHFIELD_PAYBY_CUSTOMER:
						condString = "EXTENDED_PAYBY_NUMBER";
					break;
					case InvoiceHeaderTableAllSettled.SearchFieldComboModel.IHSEARCHFIELD_PAYBY_CUSTOMER_SEARCHNAME:
						condString = "EXTENDED_PAYBY_SEARCHANAME";
					break;
					case InvoiceHeaderTableAllSettled.SearchFieldComboModel.IHSEARCHFIELD_COMMON_CUSTOMER:
						condString = "EXTENDED_COMMON_NUMBER";
					break;
					case InvoiceHeaderTableAllSettled.SearchFieldComboModel.IHSEARCHFIELD_COMMON_CUSTOMER_SEARCHNAME:
						condString = "EXTENDED_COMMON_SEARCHANAME";
					break;
					case InvoiceHeaderTableAllSettled.SearchFieldComboModel.IHSEARCHFIELD_MASTERACC_CUSTOMER:
						condString = "EXTENDED_MASTERACC_NUMBER";
					break;
					case InvoiceHeaderTableAllSettled.SearchFieldComboModel.IHSEARCHFIELD_MASTERACC_CUSTOMER_SEARCHNAME:
						condString = "EXTENDED_MASTERACC_SEARCHANAME";
					break;
					case InvoiceHeaderTableAllSettled.SearchFieldComboModel.IHSEARCHFIELD_CLUSTER:
						condString = "EXTENDED_CLUSTER";
					break;
					case InvoiceHeaderTableAllSettled.SearchFieldComboModel.IHSEARCHFIELD_CHAIN:
						condString = "EXTENDED_CHAIN_CODE";
					break;
				case InvoiceHeaderTableAllSettled.SearchFieldComboModel.IHSEARCHFIELD_INVOICE_NUMBER:
					condString = "invoiceNumber";
					break;				
				}
				
				boolean isNumber = false;
				
				switch(srcField)
				{ 					
				}
					
				if (condString != null)
				{
					// isNumber stays false, so the equals option value 1 is sent as 16, while the
					// values 11 and 12 go through unchanged.
					if (!isNumber && 1 == srcCond)
					{
						srcCond = 16;
					}
					sc.addCondition(condString, srcCond, srcVal, 9);
				}
			}
		}
		if (cbInvoiceFrequency.isSelected())
		{
			// The frequency condition uses the frequency's ID as a Long with operator 1.
			InvoiceFrequency ifq = (InvoiceFrequency)cmbInvoiceFrequency.getSelectedItem();
			if (ifq!=null)
			{
				sc.addCondition("invoiceFrequency", 1, Long.valueOf(ifq.getID()), 9);
			}
		}
		int invoiceType = rbInvoiceType.getSelectedValue();
		// Only the in-arrears (1) or in-advance (2) choice adds a condition, carrying the option
		// value as an Integer.
		if(invoiceType!=InvoiceHeaderTableAllSettled.SelectInvoicesBtnGroupModel.IHSELECTINVOICE_ALL)
		{
			
			sc.addCondition("invoiceType", 1, Integer.valueOf(invoiceType), 9);
		}		
	}
	

	/***
	 * covers dates for show from -  show to data and the amount range
	 * 
	 */
	@Override
	public void populate(SelectionCriteria selectionCriteria) 
	{
		// Recorded before the criteria are built, including null when a date field is empty.
		prevFromDate=dfShowFrom.getSQLDate();
		prevToDate=dfShowTo.getSQLDate();
		// constant filter section + extended...
		SelectionCriteria sc = new SelectionCriteria();
				
		if(dfShowFrom.getSQLDate()!=null)
		{
			// The from date goes in with code 4 and the to date with code 5; the amounts below use
			// the same pair of codes.
			sc.addCondition("invoiceDate",4, dfShowFrom.getSQLDate(), 9);
		}
		if (dfShowTo.getSQLDate()!=null)
		{
			sc.addCondition("invoiceDate", 5, dfShowTo.getSQLDate(), 9);
		}
		
		// Only an empty string skips an amount bound here, while the load button also treats "?"
		// as empty.
		if (!txtAmountBig.getText().equals(""))
			sc.addCondition("payThisAmount",4,Double.valueOf(txtAmountBig.getValue()), 9);
			
		if (!txtAmountSmall.getText().equals(""))
			sc.addCondition("payThisAmount",5,Double.valueOf(txtAmountSmall.getValue()), 9);
		// The header filters are stored as extra criteria before the superclass load, which
		// receives the caller's criteria separately.
		createExtendedSelectionCriteria(sc);
		setExtraSelectionCriteria(sc);
		btnMarkAll.setEnabled(true);
		btnUnMarkAll.setEnabled(true);
		// Stays disabled until the model listener re-enables it after the table model changes.
		btnShowOnWeb.setEnabled(false);
		super.populate(selectionCriteria);
	}
		
	/***
	 * returns a collection of invoice headers by DB query
	 * @param conditions - selection criteria, may be null
	 */
	
	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		// A null argument becomes an empty criteria object, so both server calls always receive
		// one.
		if(conditions == null)
			conditions = new SelectionCriteria();
    	if(forPWBClientInvoice)
		{			
			// Client invoices come from getAllClientInvoiceHeaders; both branches pass the same
			// invoiceDate, true and 2 arguments.
			return ProxyAppServer.getInstance().getBillingMgr().getAllClientInvoiceHeaders(conditions,"invoiceDate",Boolean.valueOf(true),2);
				
		}
		else
		{
			// Adds 87 to the visible columns of the passed criteria object itself before the
			// query, only for non-client invoices.
			conditions.getVisibleColumns().add(Integer.valueOf(87));
			return  ProxyAppServer.getInstance().getBillingMgr().getAllInvoiceHeaders(conditions,"invoiceDate",Boolean.valueOf(true),2);
		}
	}
	
	/** 
	 * *******************************************************************************************************************
	 * 
	 *    Combo models start here
	 *    
	 *********************************************************************************************************************
	 *    SearchField: customer numbers and search names, cluster, chain, invoice number
	 */
	public class SearchFieldComboModel extends ABSRBBtnGroupModel
	{
		/**
		 * These constants are option values, not list positions; createExtendedSelectionCriteria
		 * and the load button match on them by value.
		 */
		private static final int IHSEARCHFIELD_CUSTOMER                   = 0;
		private static final int IHSEARCHFIELD_CUSTOMER_SEARCHNAME        = 1;
		private static final int IHSEARCHFIELD_BILLTOCUSTOMER             = 2;
		private static final int IHSEARCHFIELD_BILLTOCUSTOMER_SEARCHNAME  = 3;
		private static final int IHSEARCHFIELD_PAYBY_CUSTOMER             = 4;	
		private static final int IHSEARCHFIELD_PAYBY_CUSTOMER_SEARCHNAME  = 5;
		private static final int IHSEARCHFIELD_COMMON_CUSTOMER			  = 6;	
		private static final int IHSEARCHFIELD_COMMON_CUSTOMER_SEARCHNAME = 7;
		private static final int IHSEARCHFIELD_MASTERACC_CUSTOMER 		  = 8;	
		private static final int IHSEARCHFIELD_MASTERACC_CUSTOMER_SEARCHNAME = 9;
		private static final int IHSEARCHFIELD_CLUSTER 						= 10;
		private static final int IHSEARCHFIELD_CHAIN 						= 11;
		private static final int IHSEARCHFIELD_INVOICE_NUMBER 				= 12;
		
		public SearchFieldComboModel()
		{
			if(res==null)
			{
				res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
			}
			boolean ext = isExternalInvoicePrint();
			boolean bde = isBDEModule();
			// Nine base options, plus two for external invoice print and two for BDE; for example
			// with only external print there are 11 entries, pay-by at positions 4 and 5 and
			// master account from position 6.
			int noOfOptions = 9;
			if (ext) noOfOptions+=2;
			if (bde) noOfOptions+=2;
			optionValues = new int[noOfOptions];
			optionText = new String[noOfOptions];

			int idx = 0;
			optionValues[idx] = IHSEARCHFIELD_CUSTOMER;
			optionText[idx]   = res.getString("sfCustNumber");
			idx++;
			optionValues[idx] = IHSEARCHFIELD_CUSTOMER_SEARCHNAME;
			optionText[idx]   = res.getString("sfCustSearchName");
			idx++;
			optionValues[idx] = IHSEARCHFIELD_BILLTOCUSTOMER;
			optionText[idx]   = res.getString("sfBillToCustNumber");		
			idx++;
			optionValues[idx] = IHSEARCHFIELD_BILLTOCUSTOMER_SEARCHNAME;
			optionText[idx]	= res.getString("sfBillToCustSearchName");		
			idx++;
									
			// Pay-by options appear only when isExternalInvoicePrint answers true at construction
			// time.
			if (ext)
			{
				optionValues[idx] = IHSEARCHFIELD_PAYBY_CUSTOMER;
				optionText[idx]   = res.getString("sfPayByCustNumber");				
				idx++;
				optionValues[idx] = IHSEARCHFIELD_PAYBY_CUSTOMER_SEARCHNAME;
				optionText[idx]   = res.getString("sfPayByCustSearchName");
				idx++;				
			}						
			
			// Common customer options appear only when isBDEModule answers true at construction
			// time.
			if(bde)
			{
				optionValues[idx] = IHSEARCHFIELD_COMMON_CUSTOMER;
				optionText[idx]   = res.getString("sfCommonCustNumber");			
				idx++;
				optionValues[idx] = IHSEARCHFIELD_COMMON_CUSTOMER_SEARCHNAME;
				optionText[idx]   = res.getString("sfCommonCustSearchName");
				idx++;				
			}				
			
			optionValues[idx] = IHSEARCHFIELD_MASTERACC_CUSTOMER;
			optionText[idx]   = res.getString("sfMasterAccCustNumber");		
			idx++;
			optionValues[idx] = IHSEARCHFIELD_MASTERACC_CUSTOMER_SEARCHNAME;
			optionText[idx]   = res.getString("sfCMasterAccustSearchName");
			idx++;					
			optionValues[idx] = IHSEARCHFIELD_CLUSTER;
			optionText[idx]   = res.getString("sfCluster");		
			idx++;
			optionValues[idx] = IHSEARCHFIELD_CHAIN;
			optionText[idx]   = res.getString("sfChain");		
			idx++;
			optionValues[idx] = IHSEARCHFIELD_INVOICE_NUMBER;
			optionText[idx]   = res.getString("sfInvoiceNumber");		
			idx++;
		}
	}
	private void actionCheckSelect()
	{
		// The three search controls follow the checkbox, and unchecking clears them so a later
		// check starts empty.
		cmbSearchField.setEnabled(cbSelect.isSelected());
		cmbSearchOptionStr.setEnabled(cbSelect.isSelected());
		txtSearchValue.setEditable(cbSelect.isSelected());
		if(!cbSelect.isSelected())
		{
			cmbSearchField.clearField();
			cmbSearchOptionStr.clearField();
			txtSearchValue.clearField();
		}
	}
	
	private void actionCheckInvoiceFrequency()
	{
		// Unchecking clears the frequency combo, so re-checking shows no frequency until one is
		// picked.
		cmbInvoiceFrequency.setEnabled(cbInvoiceFrequency.isSelected());
		if(!cbInvoiceFrequency.isSelected())
		{
			cmbInvoiceFrequency.clearField();
		}
	}
	/**
	 * 
	 *         SearchOption: begins with, contains, equals
	 *
	 */
	public class SearchOptionComboModel  extends ABSRBBtnGroupModel
	{				

		public SearchOptionComboModel()
		{

			if(res==null)
			{
				res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
			}
			// The option values go into addCondition as operator codes; the labels name begins
			// with, contains and equal to, in that order.
			optionValues=new int[3];
			optionText=new String[3];

			optionValues[0]=11;
			optionText[0]=res.getString("lblBeginsWith");
			optionValues[1]=12;
			optionText[1]=res.getString("lblContains");
			optionValues[2]=1;
			optionText[2]=res.getString("lblEqualTo");

		}
	}
	
	public class SelectInvoicesBtnGroupModel extends ABSRBBtnGroupModel
	{
		private static final int IHSELECTINVOICE_ALL = 0;
		private static final int IHSELECTINVOICE_INARREARS = 1;
		private static final int IHSELECTINVOICE_INADVANCS = 2;

		public SelectInvoicesBtnGroupModel()
		{

			if(res==null)
			{
				res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
			}
			// Option values 0, 1 and 2 are passed as the invoiceType condition value unchanged,
			// except 0, which adds nothing.
			optionValues=new int[3];
			optionText=new String[3];

			optionValues[0]=IHSELECTINVOICE_ALL;
			optionText[0]  =res.getString("rbSelectInvoicesAll");
			optionValues[1]=IHSELECTINVOICE_INARREARS;
			optionText[1]=res.getString("rbSelectInvoicesInArrear");
			optionValues[2]=IHSELECTINVOICE_INADVANCS;
			optionText[2]=res.getString("rbSelectInvoicesInAdvance");
		}
	}
		/*****************************************************************************************************************
		 * 
		 *    Private helper methods
		 *    
		 *****************************************************************************************************************/
		
		private boolean isExternalInvoicePrint()
		{
			// Asks the server whether the current plant has the module; on failure the error is
			// reported and the last stored value, false at first, is returned.
			if (!settingReadExt)
			{
				try
				{
					hasExternalInvoicePrint = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTINVOICESTRALFORS");
				}
				catch(Exception e)
				{
					ExceptionHandler.handle(e);
				}
			}
			return hasExternalInvoicePrint;
		}
		
		private boolean isBDEModule()
		{
			if (!settingReadBde)
			{
				try
				{
					// Same pattern as isExternalInvoicePrint but for the BDE module; both are
					// called from the SearchFieldComboModel constructor.
					hasBDE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BDE");
				}
				catch (Exception e)
				{
					ExceptionHandler.handle(e);
				}
			}
			return hasBDE;
		}

	protected void setHeaderControlsEnabled(boolean bl)
	{
		super.setHeaderControlsEnabled(bl);
		
		// After the superclass pass, the search and frequency controls follow their checkboxes
		// instead of the bl argument.
		cmbSearchField.setEnabled(cbSelect.isSelected());
		cmbSearchOptionStr.setEnabled(cbSelect.isSelected());
		txtSearchValue.setEditable(cbSelect.isSelected());
		
		cmbInvoiceFrequency.setEnabled(cbInvoiceFrequency.isSelected());
	}
	
	public void setEmailStatusTableComboBox(JABSComboBox emailStatusTableComboBox)
	{
		// The combo set here is read in the non-client model's setValueAt when column 9 changes.
		this.emailStatusTableComboBox = emailStatusTableComboBox;
	}
	
	public JABSComboBox getEmailStatusTableComboBox()
	{
		return emailStatusTableComboBox;
	}

}
