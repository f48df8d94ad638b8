/*
 * Lets the user pick contracts for the parent customer and turns them into ContractCustomer rows.
 * createHeaderPanel builds the controls, shows the customer, sets defaults and enables the source
 * options from the customer's master-account settings. The search button calls
 * getInitialCollectionAvailable, which asks the contract manager for contracts by source option,
 * filter text, customer ID and either the master-account ID or the linked customer ID.
 * selectedObject2TableObject converts each chosen Contract into a ContractCustomer whose start
 * date is the later of the active date and the contract's start. Saving and cancelling both open
 * the missing-prices view of a ContractCustomerTable parent for the active date.
 */
package obvatia.forms.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AvailableContractsPerCustomer extends JABSAvailableOptions {
	
		private ABSResourceBundle res1 = ABSResourceBundle.getBundle("Contract_Res");

		
     /**
      * Assigned only in getInitialCollectionAvailable. selectedObject2TableObject,
      * validateSelectedValues and the option listener read it after a search has run, while
      * fillHeaderPanelControls uses its own local variable.
      */
     Customer c;

	private JLabel lblCustomer1;

	private JABSRedisplayField txtCustomer;

	JButton btnSearch;

	JLabel lblSelect;

	ABSRBBtnGroup rbSelectContracts;

	private JABSRedisplayField txtMaster;
		
	JABSCustomerSearchField srfCustomer1;

	JABSCheckBox cbContains;

	JABSTextField txtContainsValue;

	JLabel lblDateActive;

	JABSDateField dfDateActive;

	
	public AvailableContractsPerCustomer(int accessLevel, JABSTablePanel tablePanel
			, boolean dbAccessEnabled) {
		
		super(accessLevel, tablePanel, dbAccessEnabled);
		
		setTitleForm(res1.getString("titleContracts_Per_Customer"));
		setTitleAvailable(res1.getString("lblAvailable_Contracts"));
		setTitleSelected(res1.getString("lblSelected_ContractsPerCustomer"));
	}
	
	
	/**
	 * The available list uses myTableModel, which shows Contract rows as code, description and
	 * owner.
	 */
	protected IABSTableModel initTableModel() {
		return new myTableModel();
	}
	
	/**
	 * Reads the controls built in createHeaderPanel, so it must not run before that method. Any
	 * exception goes to ExceptionHandler, and the list held at that moment is returned, which is
	 * empty if the manager call never completed.
	 */
	public ArrayList getInitialCollectionAvailable() {
		ArrayList contracts = new ArrayList();
		try {
			c = (Customer)getParentObject();
				 int option = rbSelectContracts.getSelectedValue();
				 long linkedCustID;
				 if (srfCustomer1.getSelectedCustomer() == null) {
					 // -1 marks "no linked customer chosen" and is passed as the last argument for
					 // options 2 and 3.
					 linkedCustID = -1;
				 } else {
					 linkedCustID = srfCustomer1.getSelectedCustomer().getID();
				 }

				 String containsStr = txtContainsValue.getText();
			 
			 // Option 1 loads the contracts of the master account, the others those of the linked customer
			 if (option == 1)
			 {
				 long masterAccount_ID;
	             // Option 1 reads the master account's ID, so the customer needs a master account
	             // here.
	             masterAccount_ID = c.getMasterAccount().getID();
	             contracts = ProxyAppServer.getInstance().getContractMgr().loadAllAvailableContracts(null  
	            		 , option, containsStr
	    				 , c.getID(), masterAccount_ID);
			 } else 
			 {
			   contracts = ProxyAppServer.getInstance().getContractMgr().loadAllAvailableContracts(null  
	             , option, containsStr
				 , c.getID(), linkedCustID);
			 }
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		return contracts;
	}
	
	/**
	 * Three columns with widths 50, 100 and 100, matching the three columns of myTableModel.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 50));
		tcm.addColumn(new TableColumn(1, 100));
		tcm.addColumn(new TableColumn(2, 100));
		return tcm;
	}
	
	/**
	 * Copies the parent table panel's rows in order, casting each one to ContractCustomer.
	 */
	public ArrayList getCollectionSelected() {
		ArrayList selectedArray = new ArrayList();
		ContractCustomer contractCust;
		Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
		while (it.hasNext()) {
		  contractCust = (ContractCustomer)it.next();	
		  selectedArray.add(contractCust);
		}
		return selectedArray;
	}
	
	/**
	 * Rows that are already ContractCustomer objects, such as rows moved back from the selected
	 * side, are re-flagged 'U' and returned as they are. Only Contracts get a new row.
	 */
	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		if (po instanceof ContractCustomer) {
			((IPOChild)po).setDbFlag('U');
			return po;
			}
        Contract contract = (Contract)po;    
		ContractCustomer contractCust= new ContractCustomer(contract.getID());
	
        contractCust.setContractID(contract.getID());
        contractCust.setCustomerID(c.getID());
        contractCust.setCode(contract.getCode());
        contractCust.setDescription(contract.getDescription());
        contractCust.setOwner(contract.getOwner());
        
        // Start date example: if the active date lies one month before the contract's start, the
        // contract's start date is used; if it lies after, the active date is used.
        Date dateActive = dfDateActive.getSQLDate();
        if (dateActive.compareTo(contract.getStartDate()) < 0) {
        	contractCust.setStartDateCustomerContract(contract.getStartDate());
        	
        } else {
        contractCust.setStartDateCustomerContract(dateActive);
        }
        // The end date always comes from the contract's termination date, whatever the active
        // date.
        contractCust.setEndDateCustomerContract(contract.getTerminationDate());      
        // New rows get flag 'I', while reused ContractCustomer rows get 'U'.
        contractCust.setDbFlag('I');

        
      
		return contractCust;
	}
	
	public void fillHeaderPanelControls() {
		
		Customer c = (Customer)getParentObject();
		try {
			// Shows the customer's number and name in the read-only header field. Errors are only
			// reported through ExceptionHandler.
			txtCustomer.setText(String.valueOf(c.getNumber()), c.getName());
	        } catch (Exception ex) {
	            ExceptionHandler.handle(ex);
	        }
		
	}
	
		/**
		 * Turns the "contains" filter off and clears its text, then sets the active date to today.
		 */
		private void fillDefaults() {
			cbContains.setSelected(false);
			txtContainsValue.setEnabled(false);
			txtContainsValue.setText(null);
			dfDateActive.setDate(new Date(System.currentTimeMillis()));
		}
		
		// Enables the selection options according to the customer's use of a master account
		private void enableSelectRBBtnGroup(Customer cust) {
			// Value 1: option 1 is disabled, option 2 is preselected and the customer search is
			// disabled. Value 2 does the same but leaves the customer search field as it is.
			if (cust.getUseMasterAccount() == 1) {
				rbSelectContracts.getRBButton(1).setEnabled(false);
				rbSelectContracts.getRBButton(2).setEnabled(true);
				rbSelectContracts.getRBButton(2).setSelected(true);
				rbSelectContracts.getRBButton(3).setEnabled(true);
				srfCustomer1.setEnabled(false);
			} else if (cust.getUseMasterAccount() == 3) {
				// Without a master account neither relation applies and the options stay as they
				// are.
				if (cust.getMasterAccount() != null && cust.getMasterAccount().getMasterAccountRelation() == 1) {
					if (cust.getMasterAccount() != null) {
						txtMaster.setText(cust.getMasterAccount().getNumber() + "  |  " + cust.getMasterAccount().getName());
					}
					rbSelectContracts.getRBButton(1).setEnabled(true);
					rbSelectContracts.getRBButton(1).setSelected(true);
					rbSelectContracts.getRBButton(2).setEnabled(false);
					rbSelectContracts.getRBButton(3).setEnabled(false);
					srfCustomer1.setEnabled(false);
				} else if (cust.getMasterAccount() != null && cust.getMasterAccount().getMasterAccountRelation() == 2) {
					if (!cust.getMasterAccount().isAllowOtherContracts()) {
						if (cust.getMasterAccount() != null) {
							txtMaster.setText(cust.getMasterAccount().getNumber() + "  |  " + cust.getMasterAccount().getName());
						}
						rbSelectContracts.getRBButton(1).setEnabled(true);
						rbSelectContracts.getRBButton(1).setSelected(true);
						rbSelectContracts.getRBButton(2).setEnabled(false);
						rbSelectContracts.getRBButton(3).setEnabled(false);
						srfCustomer1.setEnabled(false);
					} else {
						if (cust.getMasterAccount() != null) {
							txtMaster.setText(cust.getMasterAccount().getNumber() + "  |  " + cust.getMasterAccount().getName());
						}
						rbSelectContracts.getRBButton(1).setEnabled(true);
						rbSelectContracts.getRBButton(1).setSelected(true);
						rbSelectContracts.getRBButton(2).setEnabled(true);
						rbSelectContracts.getRBButton(3).setEnabled(true);
						srfCustomer1.setEnabled(true);
					}
				}
			} else if (cust.getUseMasterAccount() == 2) {
				rbSelectContracts.getRBButton(1).setEnabled(false);
				rbSelectContracts.getRBButton(2).setEnabled(true);
				rbSelectContracts.getRBButton(2).setSelected(true);
				rbSelectContracts.getRBButton(3).setEnabled(true);
			}
		}
		
		/**
		 * Keeps the search button and the linked-customer field consistent with the chosen source
		 * option.
		 */
		private class SelectContractsLinkedToChangeListener implements PropertyChangeListener {
	        public void propertyChange(PropertyChangeEvent evt) {
	            if (evt.getSource() == rbSelectContracts) {
	                switch (rbSelectContracts.getSelectedValue()) {
	                // Option 1 clears and locks the linked customer and shows the master account
	                // next to the option.
	                case 1:
	                	   srfCustomer1.clearField();
	                	   srfCustomer1.setEnabled(false);
	                	   btnSearch.setEnabled(true);
	                	 if (c != null && c.getMasterAccount() != null) {
	                   	        txtMaster.setText(c.getMasterAccount().getNumber() + "  |  " + c.getMasterAccount().getName());
	                     }
	                	 // With "contains" checked, a blank filter text disables the search.
	                	 if (cbContains.isSelected() && (txtContainsValue.getText() == null || txtContainsValue.getText().trim().equals(""))) {
	                		 btnSearch.setEnabled(false);
	                	 } else {
	                		 btnSearch.setEnabled(true);
	                	 }
	                	 break;
	                case 2:
	                	 srfCustomer1.clearField();
	                     srfCustomer1.setEnabled(false);
	                     if (cbContains.isSelected() && (txtContainsValue.getText() == null || txtContainsValue.getText().trim().equals(""))) {
	                		 btnSearch.setEnabled(false);
	                	 } else {
	                		 btnSearch.setEnabled(true);
	                	 }
	                	 break;
	                // Option 3 keeps the field filled and allows searching only once a customer
	                // has been chosen.
	                case 3:
	                	  srfCustomer1.setEnabled(true);
	                	  if (srfCustomer1.getSelectedCustomer() == null) {
	                		  btnSearch.setEnabled(false);
	                	  } else {
	                		  btnSearch.setEnabled(true);
	                	  }
	                	  break;	
	                }
	            }
	        }
	    }
		
		/**
		 * Values 1 to 3 match the indexes passed to getRBButton elsewhere in this class and the
		 * option numbers sent to loadAllAvailableContracts.
		 */
		private class SelectContractsLinkedToRBBtnGroup extends ABSRBBtnGroupModel {
			SelectContractsLinkedToRBBtnGroup() {
	            optionValues = new int[3];
	            optionText = new String[3];

	            optionValues[0] = 1;
	            optionText[0] = res1.getString("rbMasterContract");

	            optionValues[1] = 2;
	            optionText[1] = res1.getString("rbNotLinked");

	            optionValues[2] = 3;
	            optionText[2] = res1.getString("rbLinkedToCustomer");

	        }
		}
		
		/**
		 * The order matters: every control must exist before fillDefaults and
		 * enableSelectRBBtnGroup set their state. The grid calls give row and column first, then
		 * the optional column and row span.
		 */
		protected void createHeaderPanel() {
	        if (res1 == null) {
	            res1 = ABSResourceBundle.getBundle("Contract_Res");
	        }
	        headerPanel = new ABSGridBagPanel();

	        lblCustomer1 = new JLabel();
	        lblCustomer1.setText(res1.getString("lblCustomer"));

	        txtCustomer = new JABSRedisplayField();
	        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	        lblCustomer1.setLabelFor(txtCustomer);
	        
	        btnSearch = new JButton();
	        btnSearch.setText(res1.getString("lblSearch"));
	        btnSearch.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent e) {
	        		// Each search reloads initialCollectionAvailable from the server before the
	        		// available list is refilled.
	        		initialCollectionAvailable = getInitialCollectionAvailable();
	        		populateAvailable();
	        	}
	        });
	        btnSearch.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
	        
	        lblSelect = new JLabel();
	        lblSelect.setText(res1.getString("lblSelect_text"));

	        rbSelectContracts = new SelectContractsLinkedToRBBtnGroup().createABSRBBtnGroup();
	        rbSelectContracts.addPropertyChangeListener(new SelectContractsLinkedToChangeListener());
	        rbSelectContracts.getRBButton(1).setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
	        rbSelectContracts.getRBButton(2).setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	        rbSelectContracts.getRBButton(3).setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

	        txtMaster = new JABSRedisplayField();
	        txtMaster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	        srfCustomer1 = new JABSCustomerSearchField();
	        srfCustomer1.setNoOfChars(12);
	        srfCustomer1.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	        // Picking a customer in the search field enables the search button.
	        srfCustomer1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               if (srfCustomer1.getSelectedCustomer() != null) {
            	   btnSearch.setEnabled(true);
               }
            }
		});
	        
	        cbContains = new JABSCheckBox();
	        cbContains.setText(res1.getString("cbDescriptionContains_Text"));
	        // When checked, this listener disables the search button and enables the text field.
	        // When unchecked, it clears and disables the field and re-enables the search unless
	        // option 3 still lacks a customer. It refers to txtContainsValue, which is created a
	        // few lines later; this works because the field is read only when the event fires.
	        cbContains.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent e) {
	        		if (cbContains.isSelected()) {
	        		if ((rbSelectContracts.getSelectedValue() != 3) && (txtContainsValue.getText() == null) && txtContainsValue.getText().trim().equals("")) {
	        			btnSearch.setEnabled(false);
	        		} else {
	        			btnSearch.setEnabled(false);
	        		}
	        		txtContainsValue.setEnabled(true);
	        		} else {
	        			txtContainsValue.setText(null);
	        			txtContainsValue.setEnabled(false);
	        			if ((rbSelectContracts.getSelectedValue() == 3) && (srfCustomer1.getSelectedCustomer() == null)) {
	        				btnSearch.setEnabled(false);
	        			} else {
	        				btnSearch.setEnabled(true);
	        			}
	        		}
	        	}
	        }
	        );
	        
	        
	        txtContainsValue = new JABSTextField();
	        txtContainsValue.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	        // An action in the filter field (typically pressing Enter) is what enables the search
	        // again after "contains" was checked.
	        txtContainsValue.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	               btnSearch.setEnabled(true);
	            }
			});
	        
	        lblDateActive = new JLabel();
	        lblDateActive.setText(res1.getString("lblDateActive_Text"));
	        dfDateActive = new JABSDateField();
	        // The active date may not be empty, since selectedObject2TableObject and
	        // validateSelectedValues compare it directly.
	        dfDateActive.setNotNull(true);
	        lblDateActive.setLabelFor(dfDateActive);
            
	        fillHeaderPanelControls();

	        ((ABSGridBagPanel) headerPanel).addComponent(lblCustomer1, 1, 1);
	        ((ABSGridBagPanel) headerPanel).addComponent(txtCustomer, 1, 2, 2, 1);
	        ((ABSGridBagPanel) headerPanel).addComponent(lblSelect, 2, 1);
	        ((ABSGridBagPanel) headerPanel).addComponent(rbSelectContracts.getRBButton(1), 2, 2, 1, 1);
	        ((ABSGridBagPanel) headerPanel).addComponent(txtMaster, 2, 3, 2, 1);
	        ((ABSGridBagPanel) headerPanel).addComponent(rbSelectContracts.getRBButton(2), 3, 2, 2, 1);
	        ((ABSGridBagPanel) headerPanel).addComponent(rbSelectContracts.getRBButton(3), 4, 2, 1, 1);
	        ((ABSGridBagPanel) headerPanel).addComponent(srfCustomer1, 4, 3, 2, 1);
	        ((ABSGridBagPanel) headerPanel).addComponent(cbContains, 5, 2, 1, 1);
	        ((ABSGridBagPanel) headerPanel).addComponent(txtContainsValue, 5, 3, 2, 1);
	        ((ABSGridBagPanel) headerPanel).addComponent(lblDateActive, 6, 1, 1, 1);
	        ((ABSGridBagPanel) headerPanel).addComponent(dfDateActive, 6, 2, 1, 1);
	        ((ABSGridBagPanel) headerPanel).addComponent(btnSearch, 6, 4, 1, 1);
	        
	        fillDefaults();
	        enableSelectRBBtnGroup((Customer)getParentObject()); 
	      }
		
		/**
		 * Model for the available side. Rows equal to the placeholder nullValue show as empty, and
		 * all other rows are cast to Contract.
		 */
		private class myTableModel extends ABSPOTableModel {

            public myTableModel() {
                super();
            }

            private myTableModel(ArrayList objectList) {
                super(objectList);
            }

            public int getColumnCount() {
                return 3;
            }

            /**
             * Column names are read from a freshly obtained Contract_Res bundle on every call.
             */
            public String getColumnName(int col) {
            	ABSResourceBundle res2 = ABSResourceBundle.getBundle("Contract_Res");
                switch (col) {
                    case 0:
                        return res2.getString("lblCode");
                    case 1:
                        return res2.getString("lblDescription");
                    case 2:
                   	    return res2.getString("lblContractOwner");
                    
                }
                return null;
            }

            public Object getValueAt(int row, int col) {
                if (getObjectAt(row).equals(nullValue)) {
                    return null;
                }

                Contract contract = (Contract)getObjectAt(row);
                switch (col) {
                    case 0:
                        return contract.getCode();                       
                    case 1:
                        return contract.getDescription();                   
                        
                    case 2:
                        return contract.getOwner(); 
                        
                    
                }
                return null;
            }

           
        }
		
		 /**
		  * After the base checks pass, an active date earlier than the customer's own active date
		  * is rejected. The user sees a warning, the field is reset to the customer's date and
		  * false is returned.
		  */
		 public boolean validateSelectedValues() {
		     
			 if (!super.validateSelectedValues()) {
				 return false;
			 }
			 if (ABSUtil.compareSQLDates(dfDateActive.getSQLDate(), c.getDateActive()) < 0)
			 {
		            JOptionPane.showMessageDialog(this, res1.getString("msgDateActive"), res1.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
		    		dfDateActive.setDate(c.getDateActive());
	                return false;
	          } 
			 return true;
		 }
		 
		 /**
		  * Only a ContractCustomerTable parent shows missing prices; with any other parent nothing
		  * happens.
		  */
		 private void openMissingPricesDialog() {
			 if(getParentTablePanel() != null
					 && getParentTablePanel() instanceof ContractCustomerTable) {
				((ContractCustomerTable)getParentTablePanel()).actionShowMissingPrices(dfDateActive.getSQLDate());
			 }
		 }
		 
		 /**
		  * Runs the base cancel first, then shows the missing prices for the current active date.
		  */
		 public void actionCancel()
		   {
		       super.actionCancel();
		       openMissingPricesDialog();
		   }
		
		 /**
		  * Shows missing prices after saving, whether or not the save succeeded, and returns the
		  * base result unchanged.
		  */
		 public boolean actionSave() {
		        boolean b = super.actionSave();
		        openMissingPricesDialog();
		        return b;
		 }
		
}
