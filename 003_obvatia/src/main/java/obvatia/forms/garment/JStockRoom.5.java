package obvatia.forms.garment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.models.garment.LegalEntityComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Form for maintaining stock rooms: the stock room fields, the service and
 * picking options, the purchasing and requisition settings, and the label and
 * batch controls.
 */
public class JStockRoom extends JABSPresentationObject
{
    private transient ABSResourceBundle res; 
    
    // Stock Room data
    JLabel lblCode;
    JABSStringTextField txtCode;
    JLabel lblDescription;
    JABSStringTextField txtDescription;
    JLabel lblBusinessUnit;
    BusinessUnitComboBox cmbBusinessUnit;
    JLabel lblEmployee;
    JABSEmployeeSearchField srfEmployee;
    JLabel lblRemark;
    JABSStringTextField txtRemark;  
    
    JABSFaddingLabel titleServices;
    ABSRBBtnGroup rbServiceToOther;
    JABSButton btnNonBusinessDays;
    JABSFaddingLabel titleWorkOrderApproval;
    JLabel lblPaswordWOAppoval;
    JABSStringTextField txtPaswordWOApproval;
   
    JABSFaddingLabel titleBackOrderAllocation;
    JABSCheckBox cbIncludeBackOrderAllocationsInAvailabilityCalc;    
 
    JABSCheckBox cbUseGradeCategoryDefect;    

    JABSFaddingLabel lblServiceForType;
    JABSCheckBox cbServiceGarments;
    JABSCheckBox  cbServiceNonGarments;

    JABSCheckBox  cbServiceEmblems;

    JABSCheckBox  cbServiceDisposible;

    StockRoomBUTable buTable;
    StockRoomLogisticalSchemeTable logisticalSchemeTable;
    
    // Address data
    JABSFaddingLabel titleAddress;
    GenericAddressPanel deliveryAddress;  
  
    // Purchasing data
    JABSFaddingLabel titlePOApproval;
    JLabel lblPasswordForPOApproval;
    JABSStringTextField txtPasswordForPOApproval;
    JABSFaddingLabel titlePurchasingRoles;
    JABSCheckBox cbInternalSupplier;
    JLabel lblSupplier;
    JABSRedisplayField txtSupplier;
    JABSCheckBox cbInternalCustomer;
    JLabel lblCustomer;
    JABSRedisplayField txtCustomer;
    JABSCheckBox cbBillToCompany;
    LegalEntityComboBox cmbLegalEntity;
    JABSFaddingLabel titlePurchaseRequisitions;
    JABSCheckBox cbAllowLinkPreqToReplenishmentPO;
    JABSCheckBox cbAllowPreqAlternativeSupplier;
    
    // Labels
    StockLabelsTable stockLabelsTableNew;
    StockLabelsTable stockLabelsTableUsed;
    StockroomOOSActionsTable OOSTable;
    
    // Picking
    JABSFaddingLabel titlePickingParam;
    JABSCheckBox cbRegisterPickingStock;
    JABSCheckBox cbWorkOrderPersGarm;
    JABSCheckBox cbWorkOrderGeneralPool;
    JABSCheckBox cbWorkOrderCustRelatedPool;
    JABSCheckBox cbWorkOrderSalesNotes;
    JABSCheckBox cbStockDelivery;
    JABSCheckBox cbMounting;

    /**
     * This list is passed to checkRegisterPicking whenever a picking option is unticked in mode 2.
     */
    ArrayList stockRoomList = new ArrayList();
    /**
     * These old* flags hold the picking settings the listeners compare against. An untick is
     * checked only when the matching flag is true, so a flag left false lets that option be
     * unticked freely.
     */
    boolean oldRegisterPickingForWorkorder;
	boolean oldRegisterPickingForGeneralPool;
    boolean oldRegisterPickingForCustomerPool;
    boolean oldRegisterPickingForSalesNote;
    boolean oldRegisterPickingForStockDeliver;
    boolean oldRegisterPickingForMounting;
    boolean hasWashRoomLicense = false;

    /**
     * Index 0 means one pick list and index 1 means a separate pick list per area. The two
     * resource strings passed in below must stay in that order, or the two helpers read and set
     * the wrong option.
     */
    private class ComboBoxSeparatePickListPerArea<E> extends JComboBox {
		public ComboBoxSeparatePickListPerArea(E[] items) {
			super(items);
		}

		boolean isSelectedPerArea() {
			return getSelectedIndex() == 1;
		}

		void selectPerArea(boolean selectPerArea) {
			setSelectedIndex(selectPerArea? 1:0);
		}
	}
    
	private JLabel lblCmbSeparatePickListPerArea;
    private ComboBoxSeparatePickListPerArea cmbSeparatePickListPerArea;
    /**
     * When true, leaving "per area" in mode 2 needs all pick lists processed.
     */
    boolean oldSeparatePickListPerArea;

    /**
     * This is set only by the business unit listener, so it stays null until a business unit has
     * been selected and loaded.
     */
    BusinessUnit currentManagedBU;

    private JLabel lblGroupMinBatch;
    private JABSSpinField spGroupMinBatch;
    private JLabel lblGroupMaxBatch;
    private JABSSpinField spGroupMaxBatch;

    JABSCheckBox cbPrintPickListFromPDA;
    /**
     * When true, unticking print-from-PDA in mode 2 needs the pick list check with true to pass.
     */
    boolean oldPrintPickListFromPDA;    

    /**
     * Option value 1 is shown as "Service_to_this" and value 2 as "Service_also_to_other". The
     * constructor reads res, so it can only run after initialize has loaded the bundle.
     */
    private class ServiceToOtherBURBBtnGroup extends ABSRBBtnGroupModel
    {
        ServiceToOtherBURBBtnGroup()
        {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("Service_to_this");
            
            optionValues[1] = 2;
            optionText[1] = res.getString("Service_also_to_other");
        }
    }      
    
    @Override
    protected void initialize() 
    {
        // This must come first, because every label below and the service option group read their
        // texts from res.
        res = ABSResourceBundle.getBundle("StockRoom_Res"); 
        
        // GENERAL TAB
        // Code
        lblCode = new JLabel(); 
        lblCode.setText(res.getString("lblCode_Text"));
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        // The code is required, at most 12 characters, and upper case.
        txtCode.setNoOfChars(12);
        txtCode.setUppercase(true);
        txtCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCode.setLabelFor(txtCode);
        // Description
        lblDescription = new JLabel(); 
        lblDescription.setText(res.getString("lblDescription_Text")); 
        
        txtDescription = new JABSStringTextField();
        txtDescription.setNoOfChars(30); 
        txtDescription.setNotNull(true);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);
        // Business Unit
        lblBusinessUnit = new JLabel(); 
        lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text"));   
        cmbBusinessUnit = new BusinessUnitComboBox();
        cmbBusinessUnit.setNotNull(true);
        // The combo is filled before the listener is added below, so the initial fill does not
        // trigger the listener.
        cmbBusinessUnit.refresh(null);
        cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblBusinessUnit.setLabelFor(cmbBusinessUnit);
        // On a change, the address is defaulted from the business unit only in mode 1. The
        // selected business unit is then reloaded from the server. If the load throws, the
        // exception is only logged and currentManagedBU keeps its previous value.
        // refreshStoreNonUniquePerLocationSetting runs on every change, even when nothing is
        // selected.
        cmbBusinessUnit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (getMode() == 1)
                    defaultAddressUsingMangedBU(false); 
                
                if(cmbBusinessUnit.getSelectedItem() != null) {
                    try
                    {
                        currentManagedBU = (BusinessUnit)ProxyAppServer.getInstance().getPlantMgr().genericLoad(((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID(), BusinessUnit.class); 
                    } 
                    catch (Exception ex)
                    {  
                        ExceptionHandler.handleWithLogOnly(ex, ex.getMessage()); 
                    }
                }
                
                refreshStoreNonUniquePerLocationSetting();
            }
        });        
        // Employee
        lblEmployee = new JLabel(); 
        lblEmployee.setText(res.getString("lblEmployee_Text"));  
        // The search is limited to the active plant and dialog.
        srfEmployee = new JABSEmployeeSearchField("StockRoom");        
        srfEmployee.setNotNull(true);
        srfEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfEmployee.setFilterForActivePlantAndDialog(true);
        lblEmployee.setLabelFor(srfEmployee);
        // Remark
        lblRemark = new JLabel(); 
        lblRemark.setText(res.getString("lblRemark_Text"));  
        txtRemark = new JABSStringTextField();
        txtRemark.setNoOfChars(80);  
        txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD); 
        lblRemark.setLabelFor(txtRemark);
        
        btnNonBusinessDays = new JABSButton();
        btnNonBusinessDays.setText(res.getString("btnNonBusinessDays"));
        btnNonBusinessDays.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	actionNonBusinessDays();
            }
        });
        
        // Services
        titleServices = new JABSFaddingLabel();
        titleServices.setText(res.getString("titleServices_Text"));       
        // The option group is built from the model above, and changes go to
        // ServiceToOtherBUChangeListener.
        rbServiceToOther = (new ServiceToOtherBURBBtnGroup()).createABSRBBtnGroup();
        rbServiceToOther.addPropertyChangeListener(
            new ServiceToOtherBUChangeListener());
        // Work Order Approval
        titleWorkOrderApproval = new JABSFaddingLabel();
        titleWorkOrderApproval.setText(res.getString("titleWorkOrderApproval"));       
        lblPaswordWOAppoval = new JLabel();
        lblPaswordWOAppoval.setText(res.getString("lblPaswordWOAppoval"));
        txtPaswordWOApproval = new JABSStringTextField();
        txtPaswordWOApproval.setNoOfChars(20);    
        txtPaswordWOApproval.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblPaswordWOAppoval.setLabelFor(txtPaswordWOApproval);
        
        // Wash room license
        try {
        	// Any failure in the module check counts as "no license", so the form still opens.
        	hasWashRoomLicense = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WASHROOM");
        }catch(Exception e) {
        	hasWashRoomLicense = false;
        }

        // Backorder Allocation
        titleBackOrderAllocation = new JABSFaddingLabel();
        titleBackOrderAllocation.setText(res.getString("titleBackOrderAllocation"));       
        cbIncludeBackOrderAllocationsInAvailabilityCalc = new JABSCheckBox();
        cbIncludeBackOrderAllocationsInAvailabilityCalc.setText(
            res.getString("cbIncludeBackOrderAllocationsInAvailabilityCalc"));
        
        cbIncludeBackOrderAllocationsInAvailabilityCalc.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if(!cbIncludeBackOrderAllocationsInAvailabilityCalc.isSelected()){
                    // Unticking only shows a warning; the box stays unticked.
                    JOptionPane.showMessageDialog(getParentFrame(),
                                                  res.getString("msgIncludeBackordersInAvailCalc"), 
                                                  res.getString("Warning"), 
                                                  JOptionPane.WARNING_MESSAGE);
                }
            }
        }); 
        // Use Grade Category for Defect
        if (hasWashRoomLicense)
        	{
        		cbUseGradeCategoryDefect = new JABSCheckBox();
        		cbUseGradeCategoryDefect.setText(res.getString("Use_Grade_Category_Defect"));
        		cbUseGradeCategoryDefect.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) { 
                        // The box cannot be unticked while isDefect() returns true; the tick is
                        // put back straight away.
                        if(cbUseGradeCategoryDefect.isSelected() == false && isDefect())
                        	cbUseGradeCategoryDefect.setSelected(true);
                    }
                });	
        	}
        
        lblServiceForType = new JABSFaddingLabel();
        lblServiceForType.setText(res.getString("lblServiceForType_Text" ));

        cbServiceGarments = new JABSCheckBox();
        cbServiceGarments.setText(res.getString("cbServiceGarments_Text"));

        cbServiceNonGarments = new JABSCheckBox(); 
        cbServiceNonGarments.setText(res.getString("cbServiceNonGarments_Text"));

        cbServiceEmblems = new JABSCheckBox();
        cbServiceEmblems.setText(res.getString("cbServiceEmblems_Text"));

        cbServiceDisposible = new JABSCheckBox();
        cbServiceDisposible.setText(res.getString("cbServiceDisposible_Text"));  
             
        // Business Units tab
        buTable = new StockRoomBUTable(this); 

        // Logistical Scheme
        logisticalSchemeTable = new StockRoomLogisticalSchemeTable(this);        
                 
        // Address tab
        titleAddress = new JABSFaddingLabel();
        titleAddress.setText(res.getString("titleAddress_Text"));        
        // The address panel uses the country of the current business unit's plant.
        deliveryAddress = new GenericAddressPanel(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry());       
        
        // Purchasing tab
        // PO Approval
        titlePOApproval = new JABSFaddingLabel();
        titlePOApproval.setText(res.getString("lblPasswordPO_Text1"));      
        lblPasswordForPOApproval = new JLabel();
        lblPasswordForPOApproval.setText(res.getString("lblPasswordForPOApproval"));  
        txtPasswordForPOApproval = new JABSStringTextField();
        txtPasswordForPOApproval.setNoOfChars(20);   
        txtPasswordForPOApproval.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblPasswordForPOApproval.setLabelFor(txtPasswordForPOApproval);
        // Purchase Roles
        titlePurchasingRoles = new JABSFaddingLabel();
        titlePurchasingRoles.setText(res.getString("titlePurchasingRoles"));
        cbInternalSupplier = new JABSCheckBox();        
        cbInternalSupplier.setText(res.getString("cbInternalSupplier_Text"));
        lblSupplier = new JLabel();
        lblSupplier.setText(res.getString("lblSupplier"));  
        txtSupplier = new JABSRedisplayField();  
        txtSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblSupplier.setLabelFor(txtSupplier);
        cbInternalCustomer = new JABSCheckBox();        
        cbInternalCustomer.setText(res.getString("cbInternalCustomer_Text"));
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer"));  
        txtCustomer = new JABSRedisplayField();  
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(txtCustomer);               
        cbBillToCompany = new JABSCheckBox();
        cbBillToCompany.setText(res.getString("cbBillToCompany_Text"));
        // This listener uses cmbLegalEntity, which is created a few lines below. That works
        // because the listener only runs on a user click, after initialize has finished. Unticking
        // also clears the chosen legal entity, not only disables the combo.
        cbBillToCompany.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) { 
                if (cbBillToCompany.isSelected() == false) {
                    cmbLegalEntity.setSelectedItem(null);
                    cmbLegalEntity.setEnabled(false);
                }
                else {
                    cmbLegalEntity.setEnabled(true);
                }              
            }
        });	        
        cmbLegalEntity = LegalEntityComboBox.createComboBox();
        cmbLegalEntity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Purchase requisitions
        titlePurchaseRequisitions = new JABSFaddingLabel();
        titlePurchaseRequisitions.setText(res.getString("titlePurchaseRequisitions"));
        cbAllowLinkPreqToReplenishmentPO = new JABSCheckBox();        
        cbAllowLinkPreqToReplenishmentPO.setText(res.getString("cbAllowLinkPreqToReplenishmentPO"));
        cbAllowPreqAlternativeSupplier = new JABSCheckBox();        
        cbAllowPreqAlternativeSupplier.setText(res.getString("cbAllowPreqAlternativeSupplier"));
        
        //Labels
        stockLabelsTableNew = new StockNewLabelsTable(this);  
        // The new-label and used-label tables share a preferred size of 300 by 200.
        stockLabelsTableNew.setPreferredSize(new Dimension(300,200));
        stockLabelsTableUsed = new StockUsedLabelsTable(this);
        stockLabelsTableUsed.setPreferredSize(new Dimension(300,200));

        // Picking
        titlePickingParam = new JABSFaddingLabel();
        titlePickingParam.setText(res.getString("titlePickingParam"));
        cbRegisterPickingStock = new JABSCheckBox();        
        cbRegisterPickingStock.setText(res.getString("cbRegisterPickingStock_Text"));
        
        cbRegisterPickingStock.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) { 
                                
                // Unticking is undone when checkCheckBoxes() returns false. The final state of the
                // box then decides whether the picking option boxes are enabled, so they always
                // follow the box as it ends up.
                if(cbRegisterPickingStock.isSelected() == false && checkCheckBoxes() == false)
                	cbRegisterPickingStock.setSelected(true);
                	
                if(cbRegisterPickingStock.isSelected() == true)
                	enableCheckBoxes(true);
                
                if(cbRegisterPickingStock.isSelected() != true)
                	enableCheckBoxes(false);
                
            
            }
        }); 
        // Unticking a picking option in update mode is only kept when
        // checkRegisterPicking allows it for the given origins
        cbWorkOrderPersGarm = new JABSCheckBox();        
        cbWorkOrderPersGarm.setText(res.getString("cbWorkOrderPersGarm_Text"));
        cbWorkOrderPersGarm.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
                	// This option checks origins 1, 3 and 4 together.
                	if(getMode() == 2 && oldRegisterPickingForWorkorder == true && cbWorkOrderPersGarm.isSelected() == false){
                    	ArrayList originList = new ArrayList();
                    	originList.add(Integer.valueOf(1));
                    	originList.add(Integer.valueOf(3));
                    	originList.add(Integer.valueOf(4));
                    	if(checkRegisterPicking(originList,stockRoomList) != true)
                    		cbWorkOrderPersGarm.setSelected(true);
					}
				}
		});  
        cbWorkOrderGeneralPool = new JABSCheckBox();        
        cbWorkOrderGeneralPool.setText(res.getString("cbWorkOrderGeneralPool_Text"));
        cbWorkOrderGeneralPool.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent e) {
                    	// General pool and customer related pool both check origin 2.
                    	if(getMode() == 2 && oldRegisterPickingForGeneralPool == true && cbWorkOrderGeneralPool.isSelected() == false){
                        	ArrayList originList = new ArrayList();
                        	originList.add(Integer.valueOf(2));
                        	if(checkRegisterPicking(originList,stockRoomList) != true)
                        		cbWorkOrderGeneralPool.setSelected(true);
    					}
					}
		}); 
        cbWorkOrderCustRelatedPool = new JABSCheckBox();        
        cbWorkOrderCustRelatedPool.setText(res.getString("cbWorkOrderCustRelatedPool_Text"));
        cbWorkOrderCustRelatedPool.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent e) {
                    	if(getMode() == 2 && oldRegisterPickingForCustomerPool == true && cbWorkOrderCustRelatedPool.isSelected() == false){
                        	ArrayList originList = new ArrayList();
                        	originList.add(Integer.valueOf(2));
                        	if(checkRegisterPicking(originList,stockRoomList) != true)
                        		cbWorkOrderCustRelatedPool.setSelected(true);
    					}
					}
		}); 
        cbWorkOrderSalesNotes = new JABSCheckBox();        
        cbWorkOrderSalesNotes.setText(res.getString("cbWorkOrderSalesNotes_Text"));
        cbWorkOrderSalesNotes.addActionListener( new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
                	if(getMode() == 2 && oldRegisterPickingForSalesNote == true && cbWorkOrderSalesNotes.isSelected() == false){
                    	ArrayList originList = new ArrayList();
                    	originList.add(Integer.valueOf(6));
                    	
                    	if(checkRegisterPicking(originList,stockRoomList) != true)
                    		cbWorkOrderSalesNotes.setSelected(true);
					}
				}
		}); 
        cbStockDelivery = new JABSCheckBox();        
        cbStockDelivery.setText(res.getString("cbStockDelivery_Text"));
        cbStockDelivery.addActionListener( new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
                	// Stock delivery checks origins 8 and 9 together.
                	if(getMode() == 2 && oldRegisterPickingForStockDeliver == true && cbStockDelivery.isSelected() == false){
                    	ArrayList originList = new ArrayList();
                    	originList.add(Integer.valueOf(8));
                    	originList.add(Integer.valueOf(9));
                    	
                    	if(checkRegisterPicking(originList,stockRoomList) != true)
                    		cbStockDelivery.setSelected(true);
					}
				}
		}); 

        cbMounting = new JABSCheckBox();        
        cbMounting.setText(res.getString("cbMounting_Text"));
        cbMounting.addActionListener( new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
                	if(getMode() == 2 && oldRegisterPickingForMounting == true && cbMounting.isSelected() == false){
                    	ArrayList originList = new ArrayList();
                    	originList.add(Integer.valueOf(10));
                    	if(checkRegisterPicking(originList,stockRoomList) != true)
                    		cbMounting.setSelected(true);
					}
				}
		});

        // Separate pick list per area
        lblCmbSeparatePickListPerArea = new JLabel();
        lblCmbSeparatePickListPerArea.setText(res.getString("lblCmbSeparatePickListPerArea"));
        cmbSeparatePickListPerArea = new ComboBoxSeparatePickListPerArea(new String[] {
        		res.getString("cmbSeparatePickListPerArea_Text_Value_0")
        		, res.getString("cmbSeparatePickListPerArea_Text_Value_1")  });
        lblCmbSeparatePickListPerArea.setLabelFor(cmbSeparatePickListPerArea);

        cmbSeparatePickListPerArea.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// In mode 2, leaving "per area" is refused while the stock room still has pick
				// lists that are not processed; the combo is set back to per area. If the server
				// call throws, a dialog is shown and the combo stays on the new choice.
				if ( getMode() == 2
						&& oldSeparatePickListPerArea
						&& ! cmbSeparatePickListPerArea.isSelectedPerArea() ) {
					try {
						boolean allPLProcessed = ProxyAppServer.getInstance().getStockRoomMgr().allPickListsProcessed(getCurrentObject().getID());
						if ( !allPLProcessed ) {
							JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgNotAllPickListsCompleted"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				    		cmbSeparatePickListPerArea.selectPerArea(true);
						}
					} catch (Exception ex) {
						ExceptionHandler.handleWithDialog(ex, ex.getMessage());
					}
				}
			}
        });
        
		// Group batch limits
    	lblGroupMinBatch = new JLabel();
		spGroupMinBatch = new JABSSpinField();
		// Both batch limits accept 0 to 9999. The two spinners are set up the same way and do not
		// depend on each other here.
		spGroupMinBatch.setMinMaxValues(0, 9999);
        lblGroupMinBatch.setText(res.getString("spGroupMinBatch"));
        lblGroupMinBatch.setLabelFor(spGroupMinBatch);
        lblGroupMaxBatch = new JLabel();
		spGroupMaxBatch = new JABSSpinField();
		spGroupMaxBatch.setMinMaxValues(0, 9999);
        lblGroupMaxBatch.setText(res.getString("spGroupMaxBatch"));
        lblGroupMaxBatch.setLabelFor(spGroupMaxBatch);

        // Print pick list from PDA
        cbPrintPickListFromPDA = new JABSCheckBox();
        cbPrintPickListFromPDA.setText(res.getString("cbPrintPickListFromPDA_Text"));
        
        cbPrintPickListFromPDA.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if ( getMode() == 2
						&& oldPrintPickListFromPDA
						&& ! cbPrintPickListFromPDA.isSelected() ) {
					try {
						// This is the same guard as for the per-area combo, but it uses the
						// two-argument check with true and shows its own message. On an exception
						// the box stays unticked.
						boolean allPLProcessed = ProxyAppServer.getInstance().getStockRoomMgr().allPickListsProcessed(getCurrentObject().getID(), true);
						if ( !allPLProcessed ) {
							JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgNotAllPickListsCompleted2"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				    		cbPrintPickListFromPDA.setSelected(true);
						}
					} catch (Exception ex) {
						ExceptionHandler.handleWithDialog(ex, ex.getMessage());
					}
				}
			}
        });

        // This runs once during initialize, before any business unit change has loaded
        // currentManagedBU, so it must cope with that field being null.
        refreshStoreNonUniquePerLocationSetting();
        
        // The special, PO split, supplier and stock location tabs are set up after all fields
        // above exist.
        initializeTabSpecial();
        initializeTabPOSplit();
              
        initializeTabSuppliers();
        initializeTabStockLocations();
        // The out-of-stock actions table is built last, after the tab setup methods, and gets the
        // same 300 by 200 size as the label tables.
        OOSTable = new StockroomOOSActionsTable(this);
        OOSTable.setPreferredSize(new Dimension(300,200));
    }
}
