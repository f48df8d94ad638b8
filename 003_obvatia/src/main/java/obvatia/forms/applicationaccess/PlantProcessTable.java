package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.plant.Plant;
import obvatia.forms.plant.PlantComboBox;
import obvatia.models.applicationaccess.PlantProcessTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PlantProcessTable extends JABSTablePanel {
	
	/**
	 * Bundle PlantProcess_Res; it has no initializer and is assigned only in createHeaderPanel and
	 * getButtonsToolBarSpecial, yet the constructor reads it, so one of those must run first.
	 */
	ABSResourceBundle res;
	
	private JLabel lblPlant;
	private PlantComboBox cmbPlant;
	private Plant plant;
	
	/**
	 * Criteria for the current plant, null while no plant is chosen; populate resets and refills
	 * it, and getCollection appends to the same object.
	 */
	SelectionCriteria conditions;
	
	/**
	 * Customer flags (isANG, isTVN, isLLG, isAMM) are set once in the constructor, while the
	 * module and has flags are refreshed by populate for the selected plant; every flag starts
	 * false, and false is also the value used when a check fails.
	 */
	private boolean isANG = false;
	boolean moduleINTERFACEINDAUT = false;
	boolean moduleExpStock = false;
	boolean moduleCommission = false;
	boolean moduleDocuware = false;
	boolean moduleCobra = false;
	boolean moduleStralfors = false;
	boolean moduleFinInterfacePos = false;
	private boolean isTVN = false;
	boolean moduleHL7 = false;
	boolean moduleRAS = false;
	boolean moduleBKLBASIS = false;
	boolean moduleWISBASIS = false;
	boolean moduleINVOICEJOB = false;
	boolean moduleMAG = false;
	boolean moduleWASHROOM = false;
	boolean moduleSOILSCANINTERFACE = false;
	boolean moduleSAMPLE = false;
	boolean moduleHTSStockTrans = false;
	boolean moduleRouteAssistantPDS = false;
	boolean moduleBusinessIntelligence = false;
	boolean moduleExportInvoicesEtra = false;
	boolean moduleIntegrationToolkit = false;
	
	private boolean hasExportInvoicesItella = false;
	private boolean hasInvoicePerActivity = false;
	private boolean hasLctTransactions = false;
	private boolean hasWmuWebSales = false;
	private boolean hasLossForPool = false;
	private boolean hasPrintPickOrder = false;
	private boolean hasCIWModule = false;
	private boolean hasEXPORTINVOICESSMG = false;
	private boolean hasOMDINTERFACE = false;
	private boolean hasSOILCOUNTSIZESPLIT = false;
	private boolean hasCONTRACTPO = false;
	private boolean hasCREDITCARDPORTAL = false;
	private boolean hasUHFBuffer = false;
	private boolean isAMM = false;
	/**
	 * Client-to-server offset in milliseconds, 0 until the constructor computes it or when that
	 * computation fails.
	 */
	private long timezoneDiff = 0L;
	private JABSButton btnRestartProcesses;
	private JGenerationProgress progressDlg;
	private boolean isLLG;
	private boolean hasScrutiny=false;
	private boolean hasORS=false;
	/**
	 * Raised by actionDestroy and polled by the cluster thread between passes.
	 */
	private boolean shouldCloseThread=false;
	
	/**
	 * Shared by every instance: maps a cluster code to a Boolean up state, written by the poller
	 * thread and read by the static cluster renderer on the Swing thread; Hashtable's methods are
	 * synchronized.
	 */
	public static Hashtable appServerClustersHashTable=new Hashtable();

    public PlantProcessTable(Frame f) {
        // super runs before this class's field initializers, so if it calls createHeaderPanel or
        // getButtonsToolBarSpecial, the values they give res and cmbPlant survive, since those
        // fields have no initializer, whereas fields with initializers such as
        // hasReferenceWeighing are reset once super returns.
        super(true, 103);
            
        // res must already be non-null here, which holds only if createHeaderPanel or
        // getButtonsToolBarSpecial has run.
        setTitle(res.getString("titlePlantProcesss"));
        setParentObject(null);
        
        // The poller starts only under the new scheduling mechanism, the same test configureTable
        // uses to install the cluster renderer.
        if(newScheduling()) {
        	Thread thread = new Thread() {
    			public void run() {
    				boolean clusterUp=false;
    				// The flag is checked once per pass, so after actionDestroy the thread keeps
    				// running until its current pass and sleep end.
    				while(!shouldCloseThread) {
    					try {
    						// Rows are re-read on every pass, so rows loaded for a newly chosen
    						// plant are polled from the next pass on; a null list goes straight to
    						// the sleep.
    						ArrayList list = getTableModel().getDataArray();
    						if(list!=null) {
    							for(int i=0;i<list.size();i++) {
    								// Rows are read by index while the grid may be repopulated; if
    								// rows vanish mid-pass, the IndexOutOfBoundsException caught
    								// below ends the pass and skips the sleep, so the next pass
    								// starts at once.
    								PlantProcess plantProcess = (PlantProcess)tableModel.getObjectAt(i);
    								if(plantProcess!=null) {
	    								if(plantProcess.getAppServerCluster()!=null) {
	    									// Reset before each call so a failing call records
	    									// this cluster as down instead of reusing the previous
	    									// row's answer.
	    									clusterUp=false;
	    									// Any server failure is swallowed and leaves clusterUp
	    									// false, so an unreachable cluster is stored as down.
	    									try{
	    										clusterUp = ProxyAppServer.getInstance().getApplicationAccessMgr().isClusterUp(plantProcess.getAppServerCluster().getID());
	    									}catch(Exception e) {} 
	    									// Keyed by cluster code, the same key the cluster
	    									// renderer looks up with the cell value; rows sharing
	    									// a cluster write to one entry.
	    									appServerClustersHashTable.put(plantProcess.getAppServerCluster().getCode(), clusterUp);
	    								}
    								}
    							}
    						}
    						// One-minute pause, 60 × 1000 ms; an interrupt only wakes the loop
    						// early.
    						Thread.sleep(60*1000);
    					}catch(InterruptedException e) {
    					}catch(IndexOutOfBoundsException e) {}
    				}
    			}
    		};
    		thread.start();
        }
        
        // Customer flags are read once per panel, unlike the module flags refreshed on every
        // populate; any failure, a missing connection included, leaves the flag false, and
        // getCollection then adds the conditions tied to it.
        try {
        	isANG = CustomerCode.ANG.getCode().equalsIgnoreCase(
        			ProxyAppServer.getInstance().getCompanyShortName());
        }catch(Exception e) {
        	isANG = false;
        }
        
        try {
			isTVN = CustomerCode.TVN.getCode().equalsIgnoreCase(
					ProxyAppServer.getInstance().getCompanyShortName());
		}catch(Exception e) {
			isTVN = false;
		}
        
        try {
        	isLLG = CustomerCode.LLG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
        } catch (Exception e) {
			isLLG = false;
		}
        
        try {
        	// The operands are the other way round from the three checks above, so here a null
        	// company short name throws and lands in the catch, which also gives false.
        	isAMM = ProxyAppServer.getInstance().getCompanyShortName().equalsIgnoreCase(CustomerCode.AMM.getCode());
        } catch (Exception e) {
			isAMM = false;
		}
        
        try {
            // Element 1 of the server's locale-and-timezone list is taken as the time-zone ID;
            // String.valueOf turns a null element into the text "null", and TimeZone.getTimeZone
            // maps any ID it does not recognise to GMT.
            String serverTimeZoneStr = String.valueOf((Object) ProxyAppServer.getInstance().getAppServerMgr().getDatabaseSettingsLocaleAndTimezone().get(1));
            TimeZone serverTimeZone = TimeZone.getTimeZone(serverTimeZoneStr);
            TimeZone clientTimeZone = TimeZone.getDefault();
            // Hours are turned into milliseconds, so a 2-hour difference gives 2 × 3600 × 1000 =
            // 7,200,000; if anything above throws, the error is only logged and timezoneDiff keeps
            // 0.
            timezoneDiff = (ABSUtil.getTimeZoneHrsDiff(clientTimeZone.getID(),serverTimeZone.getID())*3600*1000L);
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        
        // Runs last so the customer flags and timezoneDiff are set before the first load.
        populate();
    }
    
    // Stops the cluster status polling thread
    public boolean actionDestroy() {
    	// Only raises the flag and does not wait for the poller, which sees it after its current
    	// sleep.
    	shouldCloseThread = true;
    	return super.actionDestroy();
    }
    
    // Override the refresh toolbar method and manage plant code
    protected void refreshToolbar() {
        super.refreshToolbar();
        // Add stays disabled until a plant is chosen, even at access level 0.
        btnAdd.setEnabled((getAccessLevel() == 0) && cmbPlant.getSelectedItem()!=null);
    }
    
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // Uses the plant stored by the last populate, so a plant must be selected when printing.
        header.add(new ABSPrintGridHeaderRow(res.getString("lblPlant_Text"),plant.getCode() , plant.getName()));
        return header;  
    }
    
    public Collection getCollection(SelectionCriteria conditions)
        throws Exception {

        // populate sets conditions to null when no plant is chosen, and then nothing is fetched.
        if (conditions == null) {
            return null;
        }
    	
        // Every check below appends to the criteria populate built, using flags from the last
        // populate; populate resets the criteria first, so each condition is added once per
        // populate, and calling this again on the same criteria appends them a second time.
        if (!moduleExpStock) {
        	// Exact Stock
        	conditions.addCondition("process", 2, Long.valueOf(47L), 9);
        }
    	if (!moduleCommission) {
    		// Commission
    		conditions.addCondition("process", 2, Long.valueOf(51L), 9);
    	}

    	// ANG customer flag from the constructor; it gates ids 40, 41 and 42 together.
    	if (!isANG) {
    		// Invoice Expenses
    		conditions.addCondition("process", 2, Long.valueOf(41L), 9);

    		// CMR data import
    		conditions.addCondition("process", 2, Long.valueOf(42L), 9);

    		// Send mail to suppliers
    		conditions.addCondition("process", 2, Long.valueOf(40L), 9);
    	}
    	
    	// Export Docuware
    	if (!moduleDocuware) {
    		
    		conditions.addCondition("process", 2, Long.valueOf(52L), 9);
    	}

    	// Export to Cobra
    	if (!moduleCobra) {
    		
    		conditions.addCondition("process", 2, Long.valueOf(54L), 9);
    	}

    	if (!moduleStralfors) {
    		
    		conditions.addCondition("process", 2, Long.valueOf(55L), 9);
    	}

    	// Accounts Payable - Interface 
    	if (!moduleFinInterfacePos) {
    		
    		conditions.addCondition("process", 2, Long.valueOf(58L), 9);

    		// Accounts Receivable  - Interface 
    		conditions.addCondition("process", 2, Long.valueOf(59L), 9);

    		// Credit Card Reconciliation 
    		conditions.addCondition("process", 2, Long.valueOf(60L), 9);

    		// Accounts Receivable - Documents for Direct Debits 
    		conditions.addCondition("process", 2, Long.valueOf(61L), 9);

    		// Accounts Receivable - Reconcile Payments
    		conditions.addCondition("process", 2, Long.valueOf(62L), 9);

    		// Financial Audit 
    		conditions.addCondition("process", 2, Long.valueOf(63L), 9);
    	}

    	// TVN customer flag gates ids 66 and 68.
    	if (!isTVN) {
    		
    		conditions.addCondition("process", 2, Long.valueOf(66L), 9);

    		conditions.addCondition("process", 2, Long.valueOf(68L), 9);
    	}

    	// Print HL7
    	if (!moduleHL7) {
    		
    		conditions.addCondition("process", 2, Long.valueOf(67L), 9);
    	}

    	// RAS Import/Export
    	if (!moduleRAS) {
    		
    		conditions.addCondition("process", 2, Long.valueOf(105L), 9);

    		// RAS Sort Analysis
    		conditions.addCondition("process", 2, Long.valueOf(106L), 9);

    		// Grant RAS Roles
    		conditions.addCondition("process", 2, Long.valueOf(114L), 9);

		// RAS - Purchase Order Information
    		conditions.addCondition("process", 2, Long.valueOf(147L), 9);
    	}

    	// Id 74 is added only when the plant has neither BKLBASIS nor WISBASIS; having either one
    	// skips it.
    	if (!moduleBKLBASIS && !moduleWISBASIS) {
    		// REQUESTTOWISBASIS : Request Weightbridge BASIS
    		conditions.addCondition("process", 2, Long.valueOf(74L), 9);
    	}

    	if (!moduleINVOICEJOB) {
    		// Request Pending Invoice Jobs
    		conditions.addCondition("process", 2, Long.valueOf(75L), 9);
    	}

    	// Unlike the check above, id 76 is added when either MAG or WASHROOM is missing; for
    	// example, MAG without WASHROOM still adds 76, while 73 below is skipped.
    	if (!moduleMAG || !moduleWASHROOM) {
    		conditions.addCondition("process", 2, Long.valueOf(76L), 9);
    	}
    	
        if (!moduleINTERFACEINDAUT) {
        	// Soil -  Import Partner data
            conditions.addCondition("process", 2, Long.valueOf(77L), 9);
            
            // Soil - Foreign Drivers
            conditions.addCondition("process", 2, Long.valueOf(78L), 9);
        }
        
        if (!moduleSOILSCANINTERFACE) {
        	// Soil - Soil Properties
            conditions.addCondition("process", 2, Long.valueOf(79L), 9);
        }
        
        if (!moduleSAMPLE) {
        	// Soil  - Interface Sample Results
        	conditions.addCondition("process", 2, Long.valueOf(80L), 9);
        }
        
        if (!moduleMAG) {
        	// Fertimin - Interface Provinces/Districts
        	conditions.addCondition("process", 2, Long.valueOf(73L), 9);
        }
        
        if (!moduleHTSStockTrans) {
        	// HTS - Import Stock Transactions
            conditions.addCondition("process", 2, Long.valueOf(83L), 9);
            
            // HTS - Create stock transactions for harvest delivery receipt moves
    		conditions.addCondition("process", 2, Long.valueOf(84L), 9);
        }
        
        if (!moduleRouteAssistantPDS) {
        	conditions.addCondition("process", 2, Long.valueOf(81L), 9);
        }
        
        // Ids 87 and 88 both follow the BUSINESSINTELLIGENCE flag, in two separate checks.
        if(!moduleBusinessIntelligence) {
        	conditions.addCondition("process", 2, Long.valueOf(87L), 9);
        }
        
        if(!moduleBusinessIntelligence) {
        	conditions.addCondition("process", 2, Long.valueOf(88L), 9);
        }
        
        if (!moduleExportInvoicesEtra) {
        	// Export Invoices Etra
        	conditions.addCondition("process", 2, Long.valueOf(91L), 9);
        }
        
        if (!hasExportInvoicesItella) {
        	// Export Invoices Itella 
        	conditions.addCondition("process", 2, Long.valueOf(94L), 9);
        }
        if (!hasInvoicePerActivity) {
        	// Create Invoices Per Activity
        	conditions.addCondition("process", 2, Long.valueOf(95L), 9);
        }
        if (!hasLctTransactions) {
        	// Process LCT transactions for Invoices
        	conditions.addCondition("process", 2, Long.valueOf(96L), 9);
        }
        if(!hasWmuWebSales) {
        	// 'Create Sales Order in Web Module'
        	conditions.addCondition("process", 2, Long.valueOf(92L), 9);
        	 
        	// 'Send mail to Partner attached to sales order in Web Module'
        	conditions.addCondition("process", 2, Long.valueOf(93L), 9);
        } 
        if (!hasLossForPool) {
        	conditions.addCondition("process", 2, Long.valueOf(104L), 9);
        } 
		if (!hasPrintPickOrder) {
			// Print Pick Order
			conditions.addCondition("process", 2, Long.valueOf(103L), 9);
		}
		if (!hasCIWModule) {
			// Export CIW XML
			conditions.addCondition("process", 2, Long.valueOf(107L), 9);
			
			// Update Settlement reference for CIW delivery notes
			conditions.addCondition("process", 2, Long.valueOf(109L), 9);

			// Import drop-off locations from CIW
			conditions.addCondition("process", 2, Long.valueOf(110L), 9);

			// Update stocks
			conditions.addCondition("process", 2, Long.valueOf(111L), 9);

			// Export Stock Snapshot XML
			conditions.addCondition("process", 2, Long.valueOf(112L), 9);
		}
		if (!hasEXPORTINVOICESSMG) {
			conditions.addCondition("process", 2, Long.valueOf(113L), 9);
		}  
		if (!hasOMDINTERFACE) {
			conditions.addCondition("process", 2, Long.valueOf(115L), 9);
		}  
		if (!hasSOILCOUNTSIZESPLIT) {
			// Soil counting and sizing - Split Process
			conditions.addCondition("process", 2, Long.valueOf(116L), 9);
		}  
		// LLG customer flag from the constructor.
		if (!isLLG) {
			// Link Parent Purchase Order to Each Line's Material
			conditions.addCondition("process", 2, Long.valueOf(118L), 9);
		}  
		if (!hasScrutiny) {
			conditions.addCondition("process", 2, Long.valueOf(119L), 9);
		}  
		if (!hasORS) {
			// 'Post End activities for ORS Invoicing Points'
			conditions.addCondition("process", 2, Long.valueOf(122L), 9);
			// 'Print ORS Invoicing Point'
			conditions.addCondition("process", 2, Long.valueOf(123L), 9);
		}  
		if (!hasCONTRACTPO) {
			// Create Contract PO
			conditions.addCondition("process", 2, Long.valueOf(125L), 9);
		}
		// Id 137 is added only when the company is not AMM and the plant lacks CONTRACTPO, so
		// either one skips it, while 125 above depends on CONTRACTPO alone.
		if (!isAMM && !hasCONTRACTPO) {
			conditions.addCondition("process", 2, Long.valueOf(137L), 9);
		}
		// hasReferenceWeighing is declared at the end of the class and is set in populate like the
		// other flags.
		if (!hasReferenceWeighing) {
			// Process Reference Weighing Records
			conditions.addCondition("process", 2, Long.valueOf(129L), 9);
		} 
		if (!hasCREDITCARDPORTAL) {
			// Creditcard portal
			conditions.addCondition("process", 2, Long.valueOf(135L), 9);
		} 		
		if (!hasUHFBuffer) {
			// UHF Buffer
			conditions.addCondition("process", 2, Long.valueOf(136L), 9);
		}
		 
		// Fetches PlantProcess rows matching the plant condition from populate plus every
		// condition appended here.
		return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(conditions, PlantProcess.class);
    }
    
    public void deleteRecord(long id) throws Exception
    {
		ProxyAppServer.getInstance().getApplicationAccessMgr().deletePlantProcess(id);
    }

    // create the dialog in charge for insert and update
    protected DataEntryFormIC createDataEntryDialog()
    throws Exception
    {
        // The dialog gets this panel's tableModel and its current access level.
        return new PlantProcessDialog(getAccessLevel(), tableModel);
    }
    
    protected IABSTableModel initTableModel()
    {
        // getTimezoneDiff reads the field on each call, so the model gets the offset the
        // constructor computes even if the model was created before it.
        return new PlantProcessTableModel(){
        	protected long getTimezoneDiff() {
		    	return timezoneDiff;
		    }
        };
    }
    
    protected ArrayList getButtonsToolBarSpecial(){
	    if (res == null) {
	        // Loaded here when res is still null, so toolbar building works before
	        // createHeaderPanel has run; createHeaderPanel reloads it unconditionally.
	        res = ABSResourceBundle.getBundle("PlantProcess_Res");
	    }
	    
	    ArrayList listToolBar = new ArrayList();
	    
	    String serverNamePort="";
	    // Host and port only feed the tooltip; on failure the error goes to ExceptionHandler and
	    // the tooltip ends in an empty server part.
	    try {
			 serverNamePort = ProxyAppServer.getInstance().getApplicationAccessMgr().getApplicationServerHostName() +":"+
				 		     ProxyAppServer.getInstance().getApplicationAccessMgr().getApplicationServerPortNumber();
		} catch (Exception e1) {
			ExceptionHandler.handle(e1, "");
		}
	    
	    
	    btnRestartProcesses = new JABSButton(true);
	    btnRestartProcesses.setText(res.getString("btnRestartProcesses_Text"));
	    btnRestartProcesses.setToolTipText(res.getString("btnRestartProcesses_Text")+" "+serverNamePort);
	    btnRestartProcesses.setTABTraverseable(false);
        btnRestartProcesses.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
	    // Each click starts a new MyThread: its constructor shows the progress dialog on the
	    // clicking thread, and the button is disabled only once run begins.
	    btnRestartProcesses.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e) {
    			try {
					new MyThread().start();
				} catch (RemoteException f) {
					ExceptionHandler.handle(f, "");
				}
	        }
	    });
	    
	    listToolBar.add(btnRestartProcesses);
	    
	    return listToolBar;
    }
    
    
    protected TableColumnModel initTableColumnModel()
    {
        // Seven columns mapped to model indices 0 to 6, each with a width in pixels.
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0,214)); // Process
        tcm.addColumn(new TableColumn(1,158)); // Plant
        tcm.addColumn(new TableColumn(2,75)); // Start Time
        tcm.addColumn(new TableColumn(3,78)); // Interval
        tcm.addColumn(new TableColumn(4,78)); // Last Run Status
        tcm.addColumn(new TableColumn(5,70)); // Pre Error
        tcm.addColumn(new TableColumn(6,43)); //Active
        return tcm;
    }
    
    protected void createHeaderPanel()
    {
        // Reloads the bundle every time the header is built, replacing any copy loaded by
        // getButtonsToolBarSpecial.
        res = ABSResourceBundle.getBundle("PlantProcess_Res");

        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // Plant
        lblPlant = new JLabel();
        lblPlant.setText(res.getString("lblPlant_Text"));
        // The combo is marked as required, and the listener added below reloads the grid on every
        // selection change.
        cmbPlant = PlantComboBox.createComboBox(false);
        cmbPlant.setNotNull(true);
        cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        cmbPlant.setABSToolTipText(res.getString("lblPlant_Text"));
        lblPlant.setLabelFor(cmbPlant);
        cmbPlant.addActionListener(new PlantComboActionListener());
        
        headerPanel.add(lblPlant);
        headerPanel.add(cmbPlant);
    }
 
    private class PlantComboActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Any combo action, reselecting the same plant included, reloads the grid and asks for
            // every module licence again.
            populate();
        }
                
    }
    
    /**
     * Rebuilds the criteria for the selected plant and refreshes every module flag before the
     * load; with no plant it empties the grid instead.
     */
    public void populate(){//Populates the grid
        // check for valid input
        plant = (Plant)cmbPlant.getSelectedItem();

        if (plant == null) 
        {
            // With conditions null, getCollection returns null until a plant is chosen again.
            tableModel.removeAllRows();
            conditions = null;
        }
        else
        {
            setParentObject(plant);
			// The criteria object is reused across plants and cleared with resetConditions, so
			// conditions from the previous plant do not carry over.
			if (conditions == null) {
				conditions = new SelectionCriteria();
			}else {
				conditions.resetConditions();
			}
            // The plant condition comes first, and every later condition goes into this same
            // criteria.
            conditions.addCondition("plant", 1, Long.valueOf(plant.getID()), 9);
            
            boolean hasFaxLicense = false;
            try {
            	// The fax licence is checked against the current business unit's plant, not the
            	// plant chosen in the combo as the module checks below are; a failure counts as no
            	// licence and adds ids 26, 27 and 28.
            	hasFaxLicense = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FAXMODULE");
            } catch (Exception ex) {
            	hasFaxLicense = false;
            }
            if (!hasFaxLicense)
            {
                // No Fax licence
                conditions.addCondition("process", 2, Long.valueOf(28L), 9);
                
                conditions.addCondition("process", 2, Long.valueOf(26L), 9);
                
                conditions.addCondition("process", 2, Long.valueOf(27L), 9);    
            }
            
            // Read without a try block, unlike the licence checks; when the setting is off, id 31
            // is added.
            boolean settlementActive = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");
            
            if(!settlementActive)
            	conditions.addCondition("process", 2, Long.valueOf(31L), 9);
            

            // Module checks, needed for hiding certain processes from the tableview
            try{
	            // Each check asks the server about the selected plant's code and turns any
	            // exception into false; getCollection reads these flags, so they are all set
	            // before the load at the end of this method.
	            moduleExpStock = ProxyAppServer.getInstance().hasModule(plant.getCode(), "EXACTSTOCKTRANSACTIONS");
	        } catch (Exception e) {
	        	moduleExpStock = false;
	        }
	        
	        try{
	            moduleCommission = ProxyAppServer.getInstance().hasModule(plant.getCode(), "COMMISSION");
	        } catch (Exception e) {
	        	moduleCommission = false;
	        }
	        
	        try{
	            moduleDocuware = ProxyAppServer.getInstance().hasModule(plant.getCode(), "EXPORTDOCUWARE");
	        } catch (Exception e) {
	        	moduleDocuware = false;
	        }
	        
	        try{
	            moduleCobra = ProxyAppServer.getInstance().hasModule(plant.getCode(), "EXPORTTOCOBRA");
	        } catch (Exception e) {
	        	moduleCobra = false;
	        }
	        
	        try{
	            moduleStralfors = ProxyAppServer.getInstance().hasModule(plant.getCode(), "EXTINVOICESTRALFORS");
	        } catch (Exception e) {
	        	moduleStralfors = false;
	        }
	        
	        try{
	            moduleFinInterfacePos = ProxyAppServer.getInstance().hasModule(plant.getCode(), "FININTERFACEPOS");
	        } catch (Exception e) {
	        	moduleFinInterfacePos = false;
	        }
	        
	        try{
	            moduleHL7 = ProxyAppServer.getInstance().hasModule(plant.getCode(), "HL7");
	        } catch (Exception e) {
	        	moduleHL7 = false;
	        }
	        
	        try{
	            moduleRAS = ProxyAppServer.getInstance().hasModule(plant.getCode(), "RAS");
	        } catch (Exception e) {
	        	moduleRAS = false;
	        }
	        
	        try{
	            moduleBKLBASIS = ProxyAppServer.getInstance().hasModule(plant.getCode(), "BKLBASIS");
	        } catch (Exception e) {
	        	moduleBKLBASIS = false;
	        }
	        
	        try{
	            moduleWISBASIS = ProxyAppServer.getInstance().hasModule(plant.getCode(), "WISBASIS");
	        } catch (Exception e) {
	        	moduleWISBASIS = false;
	        }
	        
	        try{
	            moduleINVOICEJOB = ProxyAppServer.getInstance().hasModule(plant.getCode(), "INVOICEJOBS");
	        } catch (Exception e) {
	        	moduleINVOICEJOB = false;
	        }
	        
	        try{
	            moduleMAG = ProxyAppServer.getInstance().hasModule(plant.getCode(), "MAG");
	        } catch (Exception e) {
	        	moduleMAG = false;
	        }
	        
	        try{
	            moduleWASHROOM = ProxyAppServer.getInstance().hasModule(plant.getCode(), "WASHROOM");
	        } catch (Exception e) {
	        	moduleWASHROOM = false;
	        }
	        
	        try {
	            moduleINTERFACEINDAUT = ProxyAppServer.getInstance().hasModule(plant.getCode(), "INTERFACEINDAUT");
	        } catch (Exception e) {
	        	moduleINTERFACEINDAUT = false;
	        }   
	        
	        try {
	        	moduleSOILSCANINTERFACE = ProxyAppServer.getInstance().hasModule(plant.getCode(), "SOILSCANINTERFACE");
	        }catch (Exception e) {
	        	moduleSOILSCANINTERFACE = false;
	        }
	            
	        try {
	            moduleSAMPLE = ProxyAppServer.getInstance().hasModule(plant.getCode(), "SAMPLE");
	        } catch (Exception e) {
	        	moduleSAMPLE = false;
	        }
	        
	        try {
	        	moduleHTSStockTrans = ProxyAppServer.getInstance().hasModule(plant.getCode(), "HTSSTOCKTRANSACTIONS");
	        } catch (Exception e) {
	        	moduleHTSStockTrans = false;
	        }
	        
	        try {
	        	moduleRouteAssistantPDS = ProxyAppServer.getInstance().hasModule(plant.getCode(), "ROUTEASSISTANTPDS");
	        } catch (Exception e) {
	        	moduleRouteAssistantPDS = false;
	        }
	        
	        try {
	        	moduleBusinessIntelligence = ProxyAppServer.getInstance().hasModule(plant.getCode(), "BUSINESSINTELLIGENCE");
	        } catch (Exception e) {
	        	moduleBusinessIntelligence = false;
	        }
	        
	        try {
	        	moduleExportInvoicesEtra = ProxyAppServer.getInstance().hasModule(plant.getCode(), "EXPORTINVOICESETRA");
	        } catch (Exception e) {
	        	moduleExportInvoicesEtra = false;
	        }
	        
	        try {
	        	moduleIntegrationToolkit = ProxyAppServer.getInstance().hasModule(plant.getCode(), "INTEGRATIONTOOLKIT");
	        } catch (Exception e) {
	        	moduleIntegrationToolkit = false;
	        }
	        
	        try {
	        	hasExportInvoicesItella = ProxyAppServer.getInstance().hasModule(plant.getCode(), "EXPORTINVOICESITELLA");
	        } catch (Exception e) {
	        	hasExportInvoicesItella = false;
	        }
	        
	        try {
	        	hasInvoicePerActivity = ProxyAppServer.getInstance().hasModule(plant.getCode(), "INVOICEPERACTIVITY");
	        } catch (Exception e) {
	        	hasInvoicePerActivity = false;
	        }
	        
	        try {
	        	hasLctTransactions = ProxyAppServer.getInstance().hasModule(plant.getCode(), "LCTTRANSACTIONS");
	        } catch (Exception e) {
	        	hasLctTransactions = false;
	        }
	        
	        try {
	        	hasWmuWebSales = ProxyAppServer.getInstance().hasModule(plant.getCode(), "WMUWEBSALES");
	        } catch (Exception e) {
	        	hasWmuWebSales = false;
	        }
	        
	        try {
	        	hasLossForPool = ProxyAppServer.getInstance().hasModule(plant.getCode(), "LOSSFORPOOL");
	        } catch (Exception e) {
	        	hasLossForPool = false;
	        }
	        
	        try {
	        	hasPrintPickOrder = ProxyAppServer.getInstance().hasModule(plant.getCode(), "PRINTPICKORDER");
	        } catch (Exception e) {
	        	hasPrintPickOrder = false;
	        }
	        
	        try {
	        	hasCIWModule = ProxyAppServer.getInstance().hasModule(plant.getCode(), "CIWINTEGRATION");
	        } catch (Exception e) {
	        	hasCIWModule = false;
	        }
	        
	        try {
	        	hasEXPORTINVOICESSMG = ProxyAppServer.getInstance().hasModule(plant.getCode(), "EXPORTINVOICESSMG");
	        } catch (Exception e) {
	        	hasEXPORTINVOICESSMG = false;
	        }
	        
	        try {
	        	hasOMDINTERFACE = ProxyAppServer.getInstance().hasModule(plant.getCode(), "OMDINTERFACE");
	        } catch (Exception e) {
	        	hasOMDINTERFACE = false;
	        }
	        
	        try {
	        	hasSOILCOUNTSIZESPLIT = ProxyAppServer.getInstance().hasModule(plant.getCode(), "SOILCOUNTSIZESPLIT");
	        } catch (Exception e) {
	        	hasSOILCOUNTSIZESPLIT = false;
	        }
	        
	        try {
	        	hasScrutiny = ProxyAppServer.getInstance().hasModule(plant.getCode(), "SCRUTINY");
	        } catch (Exception e) {
	        	hasScrutiny = false;
	        }
	        
	        try {
	        	hasORS = ProxyAppServer.getInstance().hasModule(plant.getCode(), "ORS");
	        } catch (Exception e) {
	        	hasORS = false;
	        }
	        
	        try {
	        	hasCONTRACTPO = ProxyAppServer.getInstance().hasModule(plant.getCode(), "CONTRACTPO");
	        } catch (Exception e) {
	        	hasCONTRACTPO = false;
	        }
	        
	        try {
	        	hasReferenceWeighing = ProxyAppServer.getInstance().hasModule(plant.getCode(), "REFERENCEWEIGHING");
	        } catch (Exception e) {
	        	hasReferenceWeighing = false;
	        }
	        
	        try {
	        	hasCREDITCARDPORTAL = ProxyAppServer.getInstance().hasModule(plant.getCode(), "CREDITCARDPORTAL");
	        } catch (Exception e) {
	        	hasCREDITCARDPORTAL = false;
	        }
	        
	        try {
	        	hasUHFBuffer = ProxyAppServer.getInstance().hasModule(plant.getCode(), "UHFBUFFER");
	        } catch (Exception e) {
	        	hasUHFBuffer = false;
	        }
	        
        
            // Inherited overload that takes the prepared criteria; the conditions based on modules
            // are added later in getCollection from the flags set above.
            populate(conditions);
           
        }
    }
    
    protected void configureTable()
    {
        // Column 4 is the Last Run Status column of initTableColumnModel; the cluster renderer on
        // column 7 is installed only under the new scheduling mechanism, the same test that starts
        // the poller.
        table.setCellRenderer(4,new PlantProcessStatusColorCellRenderer());
        if(newScheduling()) {
        	table.setCellRenderer(7,new PlantProcessClusterColorCellRenderer());
        }
    }
    
    /**
     * eval records that the server was asked, so isNewSchedulingMechanism is called at most once
     * per panel; a failure still sets eval and leaves the answer false for the panel's lifetime.
     */
    private boolean eval = false;
    private boolean newSchedulingValue = false;
    private boolean newScheduling() {
 	   if(!eval) {
 		   try {
 			   newSchedulingValue = ProxyAppServer.getInstance().getAppServerMgr().isNewSchedulingMechanism();
 		   }catch(Exception e) {
 			  e.printStackTrace();
 		   }
 		   eval = true;
 	   }
 	   return newSchedulingValue;
    }
    
    /**
     * Renderer for integer status codes, where the code picks a background, a foreground and a
     * localized text; one component paints every cell, so each switch branch sets both colours so
     * that no colours carry over from the previous cell.
     */
    public static class PlantProcessStatusColorCellRenderer extends DefaultTableCellRenderer {
    	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PlantProcess_Res");

        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int col) {
        	// Null shows as empty text without reaching the switch.
        	if(value==null) {
        		Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
        		return comp;
        	}
            
        	// A non-null value must be an Integer; any other type throws ClassCastException.
        	int val = ((Integer) value).intValue();
        	
        	// In column 1 the raw number is shown, with 0 as blank, and no colours are set.
        	if(col==1) {
        		return super.getTableCellRendererComponent(table, val==0?"":val, isSelected, hasFocus, row, col);
        	}
        	
        	String text ="";
        	// For example, 3 gives a red background, white text and txtMainProcessFailed, and 6
        	// gives orange with black text and txtProcessedWithErrors.
        	switch (val) {
	    		case 0:
	    			setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
	    			setForeground(Color.WHITE);
	    			text = res.getString("txtWaiting_for_next_run");
	    			break;
	    		case 1:
	    			setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
	    			setForeground(Color.BLACK);
	    			text = res.getString("txtIn_progress");
	    			break;
	    		case 2:
	    			setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
	    			setForeground(Color.WHITE);
	    			text = res.getString("txtRun_successfully");
	    			break;
	    		case 3:
	    			setBackground(ABSStyleProperties.NEW_RED_COLOR);
	    			setForeground(Color.WHITE);
	    			text = res.getString("txtMainProcessFailed");
	    			break;
	    		case 4:
	    			setBackground(ABSStyleProperties.NEW_RED_COLOR);
	    			setForeground(Color.WHITE);
	    			text = res.getString("txtPreScript");
	    			break;
	    		case 5:
	    			setBackground(ABSStyleProperties.NEW_RED_COLOR);
	    			setForeground(Color.WHITE);
	    			text = res.getString("txtPostScript");
	    			break;
	    			
	    		case 6:
	    			setBackground(Color.ORANGE);
	    			setForeground(Color.BLACK);
	    			text = res.getString("txtProcessedWithErrors");
	    			break;
	    		case 99:
	    			setBackground(ABSStyleProperties.NEW_RED_COLOR);
	    			setForeground(Color.WHITE);
	    			text = res.getString("txtMissedExecution");
	    			break;
	    			
	    		// Unknown codes get a white background, black text and empty text.
	    		default:
	    			setBackground(Color.WHITE);
	    			setForeground(Color.BLACK);
	    	}

            // DefaultTableCellRenderer stores the colours set above as its unselected colours, so
            // they show only when the row is not selected, and selected rows use the table's
            // selection colours.
            Component comp = super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, col);
            // Keeps the label opaque so the chosen background is painted.
            setOpaque(true);
            return comp;
        }

    }
    
    /**
     * Colours the cluster cell green when the poller last found the cluster up and red when down.
     * With no poll result yet the default background is used.
     */
    public static class PlantProcessClusterColorCellRenderer extends DefaultTableCellRenderer {
    	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PlantProcess_Res");

        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int col) {
        	// Clears the colour left by the previous cell; with null, DefaultTableCellRenderer
        	// falls back to the table's background for unselected rows.
        	setBackground(null);
        	if(value!=null) {
        		// The cell value is the lookup key, so it must equal the cluster code the poller
        		// stores; a code not yet polled has no entry and keeps the default background.
        		Object obj = appServerClustersHashTable.get(value);
        		if(obj!=null) {
	        		if((Boolean)obj) {
	        			setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
	        		}else {
	        			setBackground(ABSStyleProperties.NEW_RED_COLOR);
	        		}
	        	}
        	}
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            return comp;
        }

    }
    
    
    /**
     * Edit form for one PlantProcess; it loads the selected grid row into its presentation object
     * when opened, and again after closing if a process was started from it.
     */
    private class PlantProcessDialog extends JDataEntryDialog
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("PlantProcess_Res");
        
        public PlantProcessDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel,myModel);
            setTitleForm(res.getString("titlePlantProcess"));
        }

        protected JABSPresentationObject createPresentationObject()
        {
            // Same override that reads timezoneDiff late, as in the table model, so form and grid
            // get the same offset.
            return new JPlantProcess(){
	            protected long getTimezoneDiff() {
			    	return timezoneDiff;
			    }
            };
        }

        public synchronized boolean actionOpen(int mode,JABSTablePanel tablePanel,JABSPresentationObjectGeneric parentPresentationObject)
        {
            // tablePanel is stored before the row is loaded, and the row is loaded before super
            // opens the form.
            this.tablePanel = tablePanel;
            updateObjectIntoGrid();
            return super.actionOpen(mode,tablePanel,parentPresentationObject);
        }
        
        private void updateObjectIntoGrid() {
        	try{
        		int modelRow;
                // Nothing is loaded when no row is selected; the view row is converted because
                // sorting can make view and model rows differ.
                if(PlantProcessTable.this.getTable().getSelectedRow() >= 0){
                	modelRow = PlantProcessTable.this.getTable().convertViewRowToModelRow(PlantProcessTable.this.getTable().getSelectedRow());
                	if (modelRow >= 0){
                		updatePresentationObject(modelRow);
                	}
                }
             }catch(Exception e){
             	ExceptionHandler.handle(e,"");
             }
        }
        
        public synchronized boolean actionClose() {
        	boolean bool = super.actionClose();
        	
        	// Only a form that reports a started process causes the row to be reloaded after
        	// close.
        	if(absPresentationObject!=null && absPresentationObject instanceof JPlantProcess) {
        		if(((JPlantProcess)absPresentationObject).isProcessStarted()) {
		        	try {
		        		// short pause before re-reading the process into the grid
		        		Thread.sleep(100);
					}catch(InterruptedException e) {
						ExceptionHandler.handleWithLogOnly(e, "");
					}
		        	// Reloads whichever row is selected at that moment.
		        	updateObjectIntoGrid(); 
        		}
        	}
        	return bool;
        }

    }
    
    public void actionRefreshGrid() {
    	// A false from actionsBeforeRefresh cancels the whole refresh, actionsAfterRefresh
    	// included.
    	if(!actionsBeforeRefresh()) {
    		return;
    	}
    	// The no-argument populate is called, so module flags are asked for again on every
    	// refresh.
    	populate();
    	actionsAfterRefresh();
    }
    
    /**
     * Background job for the restart button: it shows a progress dialog, asks the server to
     * restart processes and lists each returned process in the dialog.
     */
    private class MyThread extends Thread {
    	
    	public MyThread() throws RemoteException{
    		// Daemon, so an unfinished restart does not keep the JVM running.
    		setDaemon(true);
    		// Created and shown in the constructor, on the thread that creates MyThread and before
    		// start; each click replaces the field.
    		progressDlg = new JGenerationProgress(res.getString("btnRestartProcesses_Text"),false,true,true);
    		progressDlg.setSize(800, 400);
    		progressDlg.setVisible(true);
    	}

    	public void processFinished(){
    	}

    	public void processStarted(){
    	}   	

    	public void run() {
    		
    		try{
    			
    			// The button is disabled here, on the worker thread, after the dialog is already
    			// visible.
    			btnRestartProcesses.setEnabled(false);
    			progressDlg.startProcess();
                progressDlg.setNoOfUnitsBar(1); // one restart request
                String serverNamePort="";
                try {
					serverNamePort = ProxyAppServer.getInstance().getApplicationAccessMgr().getApplicationServerHostName() +":"+
							     ProxyAppServer.getInstance().getApplicationAccessMgr().getApplicationServerPortNumber();
				} catch (Exception e1) {
					ExceptionHandler.handle(e1, "");
				}
                progressDlg.setMessage(res.getString("msgListProcesses")+" "+serverNamePort+":");
                
                // Each returned entry is read below as a PlantProcess with a process and a plant;
                // an empty list adds no lines, and a null list throws and goes to the catch block.
                ArrayList list = ProxyAppServer.getInstance().getApplicationAccessMgr().restartProcesses();
              
                Iterator it = list.iterator();
                
                while(it.hasNext()){
                	PlantProcess pp = (PlantProcess)it.next();
                	// One message per process: its description, the msgFromPlant text and the
                	// plant name.
                	progressDlg.setMessage(pp.getProcess().getDescription()+" "+res.getString("msgFromPlant")+" "+pp.getPlant().getName());
                }
                
                // The single bar unit is completed once, after all messages.
                progressDlg.incrementBar();
                
                progressDlg.endProcess();
    			btnRestartProcesses.setEnabled(true);
        	}
    		catch (Exception e){
    			// On failure the dialog is disposed rather than ended, the button is enabled again
    			// and the error is shown; the success path also re-enables it, so both ways out of
    			// run leave the button usable.
    			progressDlg.dispose();
    			btnRestartProcesses.setEnabled(true);
    			ExceptionHandler.handleWithDialog(e,"");
    		}
    		
    	}

    }
    
    /**
     * Declared apart from the other flags but used the same way: populate sets it from
     * REFERENCEWEIGHING and getCollection reads it for id 129.
     */
    private boolean hasReferenceWeighing=false;
    
}
