/*
 * Builds and validates a Swing dialog for approving selected work orders. The operator may
 * override the reason code and must enter the stockroom password. Depending on module and system
 * settings read from the application server, the dialog also offers a start-rent rule and date, a
 * discount and print option, and a confirmed delivery date. The deliverFrom code chooses the
 * title, the reason-code filter and which optional rows exist; code 8 leaves out the start-rent
 * and discount rows. The constructor captures the table's selected rows before calling the
 * per-selection hook. validateSelections checks the inputs against the stockroom and the settings,
 * and redisplayFields shows or hides rows by a work order's origin.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.scan.JIssueGarments;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPasswordField;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ApproveWorkOrderDialog extends ABSSelectionDialog {

	  protected static final long serialVersionUID = 1L;
	  protected transient ABSResourceBundle res;
	  protected JABSTablePanel table;
	  protected JLabel lblReasonCode;
	  protected ReasonCodeComboBox cmbReasonCode;
	  protected JABSRedisplayField txtReasonCode;
	  protected JABSCheckBox cbOverwrite;
	  protected JABSOptionsComboBox cmbStartRent;
	  protected JABSDateField txtStartDateRent;
	  protected int determineStartRent;

	  protected long deliverFrom; 
	  protected JABSCheckBox cbDiscount, cbPrint;
	  protected JABSRealTextField txtDiscount;
	  protected JLabel lblPercent;
	  protected boolean hasWorkOrderDiscount;
	  protected String wearerSalesReport = "WearerSales.rpt"; 
	  protected boolean cbDiscountAndPrintEnabled;
	  protected JLabel lblStartRent, lblStartDateRent;
	  private JABSFaddingLabel lblEnterPassword;
	  private JLabel lblPassword;
	  private JABSPasswordField txtPassword;
	  private long stockRoomID;
	  private boolean hasCentralStock;
	  protected int automProcintPOSetting;
	  protected JLabel lblConfirmedDeliveryDate;
	  protected JABSDateField dfConfirmedDeliveryDate;
	  protected int[] selectedRows;
	  protected int settingAllowPartialApprovalSDO;
	  protected boolean hasAdvancedPurchasing;
	  
	  /**
	   * Passes a null table and stockroom -1, so selectedRows is empty and the stockroom and
	   * password checks in validateSelections are skipped.
	   */
	  public ApproveWorkOrderDialog() {
	    this(MainFrame.getInstance(), null, 1, -1);
	  }

	  public ApproveWorkOrderDialog(Frame frame, JABSTablePanel table, long deliverFrom, long stockRoomID) {
	    super(frame);
	    this.table = table;
	    this.deliverFrom = deliverFrom;
	    this.stockRoomID = stockRoomID;
	    setDialogTitle(deliverFrom);
	    initializeModulesAndSystemSettings();
	    // Must run before setFieldsForSelectedLines, because the overriding hook reads
	    // selectedRows; a null table yields an empty array rather than null.
	    selectedRows = table == null ? new int[0] : table.getTable().getSelectedRows();
	    setFieldsForSelectedLines(table, deliverFrom);
	  }

	  /**
	   * A failed lookup leaves hasAdvancedPurchasing false and the partial-approval setting at 0,
	   * which disables the origin check in validateSelections; failures are only logged, not
	   * shown.
	   */
	  private void initializeModulesAndSystemSettings() {
		try {
			hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
		} 
		catch (Exception e) { hasAdvancedPurchasing = false; ExceptionHandler.handleWithLogOnly(e, ""); }		
	  	try { settingAllowPartialApprovalSDO = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWPARTIALAPPROVALSDO"); } 
	  	catch (Exception e) { ExceptionHandler.handleWithLogOnly(e, ""); }		
	  }

	/**
	 * Value 2 selects the stock title, 8 the driver-sales-note title, and any other value the
	 * purchase-order title.
	 */
	private void setDialogTitle(long deliverFrom) {
		if (deliverFrom != 8)
			setTitle(deliverFrom == 2 ? res.getString("titleDelivery_From_Stock") : res.getString("titleDelivery_From_Purchase_Order"));
	    else
	    	setTitle(res.getString("titleDriver_Sales_Note_Approval"));
	}

	protected void setFieldsForSelectedLines(JABSTablePanel table, long deliverFrom) {
			/* hook for subclasses */
	  }

	  @Override
	  public void initializeMainPanel() {
		res = ABSResourceBundle.getBundle("WorkOrderApproval_Res");

	    // ReasonCode
		lblReasonCode = new JLabel();
		lblReasonCode.setText(res.getString("lblReason_Code"));

		txtReasonCode = new JABSRedisplayField();
		txtReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblReasonCode.setLabelFor(txtReasonCode);

		cbOverwrite = new JABSCheckBox();
		cbOverwrite.setText(res.getString("lblOverwrite"));
		cbOverwrite.setSelected(false);
	
		// Unchecking clears and disables the override combo and restores the discount and print
		// boxes to the stored cbDiscountAndPrintEnabled state; the combo is created below, but
		// this only runs on a click.
		cbOverwrite.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (cbOverwrite.isSelected()) {
					cmbReasonCode.setEnabled(true);
				} else {
					cmbReasonCode.setEnabled(false);
					cmbReasonCode.setSelectedItem(null);
					if (hasWorkOrderDiscount) {
						cbDiscount.setEnabled(cbDiscountAndPrintEnabled);
						cbPrint.setEnabled(cbDiscountAndPrintEnabled);
					}
				}
			}
		});
	
		cmbReasonCode = ReasonCodeComboBox.createComboBox(true, "WorkOrderApproval");
		cmbReasonCode.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		SelectionCriteria sc = new SelectionCriteria();
		// The reason-code list is filtered to driver-sales codes for code 8, otherwise to garment
		// reasons, and also to central-stockroom codes when that module is present.
		if (deliverFrom != 8) 	sc.addCondition("garmentReason", 1, "Y", 9); 
		else  					sc.addCondition("driversales", 1, "Y", 9);	
		try { 
			   hasCentralStock = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK"); 
		} catch(Exception ex) { ExceptionHandler.handle(ex); }
		if (hasCentralStock)
			sc.addCondition("forCentralStockRoom", 1, "Y", 9);
		
		cmbReasonCode.refresh(sc);
		cmbReasonCode.setEnabled(false);
		// Discount and print become usable only while a reason code with inventory trigger 9 is
		// chosen; the guard matches the case where those boxes are created further down.
		cmbReasonCode.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if ((deliverFrom != 8) && hasWorkOrderDiscount) {
					cbDiscount.setEnabled(cmbReasonCode.getSelectedItem() != null && 
						((ReasonCode) cmbReasonCode.getSelectedItem()).getInventoryTrigger() == 9);
					cbPrint.setEnabled(cmbReasonCode.getSelectedItem() != null && ((ReasonCode) cmbReasonCode.getSelectedItem()).getInventoryTrigger() == 9);
				}
			}
		});

		// determineStartRent stays 0 for code 8, so every later start-rent branch, including
		// redisplayFields, is skipped and these components stay null.
		if (deliverFrom != 8) {
			determineStartRent = 0;
			try { determineStartRent = ProxyAppServer.getInstance().getIntegerSettingValue("DETERMINESTARTRENT"); } 
			catch (Exception e) {ExceptionHandler.handle(e); }
			lblStartRent = null;
			lblStartDateRent = null;
			if (determineStartRent > 0) {
				lblStartRent = new JLabel();
				lblStartRent.setText(res.getString("lblStart_Rent"));
				cmbStartRent = new JIssueGarments.StartRentRBGroup(lblStartRent, true).createComboBox();
				cmbStartRent.addItemListener(new MyStartRentListener());
				lblStartDateRent = new JLabel();
				lblStartDateRent.setText(res.getString("lblStart_Rent_Date"));
				txtStartDateRent = new JABSDateField();
				txtStartDateRent.setDate(null);
				int defaultStartRent = 1;
				try { defaultStartRent = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTSTARTRENT"); } 
				catch (Exception e) {ExceptionHandler.handle(e); }
				cmbStartRent.setSelectedOption(defaultStartRent);
				// For example, if DEFAULTSTARTRENT names a hidden option, nothing is selected, so
				// option 1 is made visible and chosen instead.
				if (cmbStartRent.getSelectedItem() == null) { // configured option not available: fall back to option 1
					cmbStartRent.setOptionVisible(1, true);
					cmbStartRent.setSelectedOption(1);
				}
			}
		}
		automProcintPOSetting = 0;
		try { automProcintPOSetting = ProxyAppServer.getInstance().getIntegerSettingValue("AUTOMPROCINTPO"); } 
		catch (Exception e) { ExceptionHandler.handle(e); }
		
		if (automProcintPOSetting > 0) {
			lblConfirmedDeliveryDate = new JLabel();
			lblConfirmedDeliveryDate.setText(res.getString("lblConfirmedDeliveryDate"));
			dfConfirmedDeliveryDate = new JABSDateField();
			dfConfirmedDeliveryDate.setDate(null);
			// A cleared date or one before today is reset to today with an error message, so the
			// confirmed delivery date is never left empty or in the past.
			dfConfirmedDeliveryDate.addDateChangeListener(new DateChangeListener() {
				@Override
				public void dateChanged(DateChangeEvent e) {
					Date today = new Date(System.currentTimeMillis());
					if (dfConfirmedDeliveryDate.getSQLDate() == null || (dfConfirmedDeliveryDate.getSQLDate() != null && 
						ABSUtil.compareSQLDates(dfConfirmedDeliveryDate.getSQLDate(), today) < 0)) {
						dfConfirmedDeliveryDate.setDate(today);
						JOptionPane.showMessageDialog(dfConfirmedDeliveryDate, res.getString("msgConfirmedDeliveryDatePast"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		}

		// password
		lblEnterPassword = new JABSFaddingLabel();
		lblEnterPassword.setText(res.getString("titleEnterPassword"));
		lblPassword = new JLabel();
		lblPassword.setText(res.getString("lblPassword_Text"));

		txtPassword = new JABSPasswordField();
		txtPassword.setNoOfChars(20);
		txtPassword.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblPassword.setLabelFor(txtPassword);
		txtPassword.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Pressing Enter in the password field submits the dialog as if OK were clicked.
				btnOk.doClick();
			}
		});

		// Running grid row counter: each optional group consumes rows only when its setting
		// created the components, so later rows shift up when a group is absent.
		byte line = 1;
	    mainPanel = new ABSGridBagPanel();
	    mainPanel.addComponent(lblReasonCode, line, 1);
	    mainPanel.addComponent(txtReasonCode, line, 2, 3, 1);
	    line++;
	    mainPanel.addComponent(cbOverwrite, line, 2);
	    mainPanel.addComponent(cmbReasonCode, line, 3, 2, 1);
	    line++;
	    if (deliverFrom != 8) {
	   		if (determineStartRent > 0) {
				mainPanel.addComponent(lblStartRent, line, 1);
				mainPanel.addComponent(cmbStartRent, line, 2);
				line++;
				mainPanel.addComponent(lblStartDateRent, line, 1);
				mainPanel.addComponent(txtStartDateRent, line, 2);
				line++;
			}
		    // Discount, Print
		    try { hasWorkOrderDiscount = ProxyAppServer.getInstance().getBooleanSettingValue("WORKORDERDISCOUNT"); }	
		    catch (Exception e) { ExceptionHandler.handle(e);} 
		    
		    if  (hasWorkOrderDiscount) { // do we have it in settings?
			    cbDiscount = new JABSCheckBox(res.getString("cbDiscount"));
				cbDiscount.addActionListener(new ActionListener() {
				    @Override
				    public void actionPerformed(ActionEvent e) {
				    	// Unchecking discount also zeroes the value, so a stale percentage is not
				    	// kept.
				    	txtDiscount.setEnabled(cbDiscount.isSelected());
				    	if (!cbDiscount.isSelected()) txtDiscount.setValue(0.0);
				    }
				});
				
				txtDiscount = new JABSRealTextField();
				txtDiscount.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
				cbPrint= new JABSCheckBox(res.getString("cbPrint"));  
				lblPercent = new JLabel(res.getString("lblDiscountPercentage"));
				mainPanel.addComponent(cbDiscount, line, 2);
			    mainPanel.addComponent(txtDiscount, line, 3);
			    mainPanel.addComponent(lblPercent, line, 4);
			    line++;
			    mainPanel.addComponent(cbPrint, line, 2);
			    line++;
		    }		    
		}
	    
	    if (automProcintPOSetting > 0) {
	    	mainPanel.addComponent(lblConfirmedDeliveryDate, line, 1);
	    	mainPanel.addComponent(dfConfirmedDeliveryDate, line, 2);
	    	line++;
	    }
	    
		// password
	    mainPanel.addFilledComponent(lblEnterPassword, line++, 1, 5, 1, 2);
	    mainPanel.addComponent(lblPassword, line, 1);
	    mainPanel.addComponent(txtPassword, line, 2);
	}
  
	  @Override
	  public boolean actionOk() {
	    boolean result = true;
	    return result;
	  }

	  protected boolean validateSelections() {
	    // Stockroom and password checks apply only when a real stockroom id (> 0) was given.
	    if (stockRoomID > 0) {
	  	  ReasonCode reasonCode = (ReasonCode) cmbReasonCode.getSelectedItem();
	  	  StockRoom WOProcessingStockroom = null;
	  	  try {
	  		   WOProcessingStockroom = (StockRoom)ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(stockRoomID, StockRoom.class);
	  	  } catch(Exception e) { ExceptionHandler.handle(e); }
	  	  // With central stock, the chosen reason code's default stockroom for the current
	  	  // business unit must be the processing stockroom; the message names both stockroom
	  	  // codes.
	  	  if (hasCentralStock && reasonCode != null && reasonCode.getDefaultStockroom(ABSSettings.getCurrentBusinessUnit()) != null && 
	  			  stockRoomID != reasonCode.getDefaultStockroom(ABSSettings.getCurrentBusinessUnit()).getID()) {
	  		JOptionPane.showMessageDialog(this, res.getString("wrongReasonCode1") + reasonCode.getDefaultStockroom(ABSSettings.getCurrentBusinessUnit()).getCode() +
	  				" " + res.getString("wrongReasonCode2") + WOProcessingStockroom.getCode() + " " + res.getString("wrongReasonCode3"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	  		return false;
	  	  }
		  // A failed password lookup rejects the approval instead of continuing without a
		  // password.
		  String stockRoomPasword = "";
		  try { stockRoomPasword = ProxyAppServer.getInstance().getStockRoomMgr().getStockroomPassword(stockRoomID); }
		  catch (Exception e) { ExceptionHandler.handle(e); return false; }

		  boolean acceptPassword = true;
	      // Rules: with no stored password (null or empty), the typed text must be empty; with a
	      // stored password, the typed text must equal it exactly. Example: stored "", typed ""
	      // passes; stored "abc", typed "" fails.
	      if ((stockRoomPasword == null || "".equals(stockRoomPasword)) && 
	          (txtPassword.getText() != null && !txtPassword.getText().equals(""))) 
	    	  acceptPassword = false;
	      
	      if (acceptPassword && stockRoomPasword != null && 
	          (txtPassword.getText() == null || !stockRoomPasword.equals(txtPassword.getText()))) 
	    	  acceptPassword = false;
		  
		  if (!acceptPassword) {
		      JOptionPane.showMessageDialog(this, res.getString("msgWrongPass"));
		      return false;
		  }
	    }
	    
		if (deliverFrom != 8) {
		    if (determineStartRent > 0) {
				// Hidden by redisplayFields for origin 8, in which case the start-rent checks are
				// skipped.
				if (cmbStartRent.isVisible()) {
			    	if(!cmbStartRent.isFilled()){
			        	JOptionPane.showMessageDialog(this, res.getString("msgStartRent"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
			    	}
			    	if (txtStartDateRent.isNotNull())
						if (!txtStartDateRent.isFilled()) {
				        	JOptionPane.showMessageDialog(this, res.getString("msgStartRentDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						    return false;
						}
				    	
			    	// Option 4 requires a start date no earlier than today; option 5, below,
			    	// requires one no later than today.
			    	if ((cmbStartRent.getSelectedOption() == 4) && (ABSUtil.compareSQLDates(txtStartDateRent.getSQLDate(), new Date(System.currentTimeMillis())) < 0)) {
			        	JOptionPane.showMessageDialog(this, res.getString("msgStartRentDateFuture"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
			    	}
			    	if ((cmbStartRent.getSelectedOption() == 5) && (ABSUtil.compareSQLDates(txtStartDateRent.getSQLDate(), new Date(System.currentTimeMillis())) > 0)) {
			        	JOptionPane.showMessageDialog(this, res.getString("msgStartRentDatePast"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
				    }	
				}
			}
		    // discount & print
		    if (hasWorkOrderDiscount) {
				if (cbDiscount.isSelected()) {
				    // Accepted range is greater than 0 up to 100 inclusive: 0 and 100.5 fail, 100
				    // passes.
				    if (txtDiscount.getValue() <= 0 || txtDiscount.getValue() > 100) {
				    	JOptionPane.showMessageDialog(this, res.getString("msgDiscount"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
				    }
				}
		    }
		}
	    // The first selected work order with origin 8 blocks the whole approval and is named in
	    // the message; view rows are converted to model rows so sorting does not pick the wrong
	    // order.
	    if (hasAdvancedPurchasing && deliverFrom == 2 && settingAllowPartialApprovalSDO == 1) {
	    	for (int i = 0; i < selectedRows.length; i ++) {
	    		WorkOrder wo = (WorkOrder)table.getTableModel().getObjectAt(table.getTable().convertViewRowToModelRow(selectedRows[i]));
	    		if (wo.getOrigin() == 8) {
	   			    String message = MessageFormat.format(res.getString("msgWorkOrderCannotBeApproved"), String.valueOf(wo.getWorkOrderNumber()));
					JOptionPane.showMessageDialog(this, message, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
	    		}
	    	}
	    }
	    return true;
	  }

	  /**
	   * Origin 8 hides the start-rent and discount rows and shows the confirmed delivery date; any
	   * other origin does the reverse. Each group is guarded because its components exist only
	   * when its setting is on.
	   */
	  public void redisplayFields(int origin) {
	    if (determineStartRent > 0) {
	    	lblStartRent.setVisible(origin != 8);
	    	cmbStartRent.setVisible(origin != 8);
	    	lblStartDateRent.setVisible(origin != 8);
	    	txtStartDateRent.setVisible(origin != 8);
	    }
	    if (hasWorkOrderDiscount) {
		    cbDiscount.setVisible(origin != 8);
		    txtDiscount.setVisible(origin != 8);
		    cbPrint.setVisible(origin != 8);
		    lblPercent.setVisible(origin != 8);
	    }
	    if (automProcintPOSetting > 0) {
		    lblConfirmedDeliveryDate.setVisible(origin == 8);
		    dfConfirmedDeliveryDate.setVisible(origin == 8);
	    }
	  }
	  
	  /**
	   * Ignored when the confirmed-delivery-date field was not created.
	   */
	  public void setConfirmedDeliveryDate(Date date) {
	     if (automProcintPOSetting > 0)
	    	 dfConfirmedDeliveryDate.setDate(date);
	  }
	  
	protected class MyStartRentListener implements ItemListener {
	    @Override
	    public void itemStateChanged(ItemEvent e) {
	    	// Any option change clears the date. Options 1–3 disable it and make it optional,
	    	// while 4 and 5 enable it and require it.
	    	switch (cmbStartRent.getSelectedOption()) {
			case 1:	case 2:	case 3:	
				txtStartDateRent.setEnabled(false);
				txtStartDateRent.setNotNull(false);
				txtStartDateRent.setDate(null);
				break;
			case 4:	case 5:
				txtStartDateRent.setEnabled(true);
				txtStartDateRent.setNotNull(true);
				txtStartDateRent.setDate(null);
				break;
			}
	    }
	}
}
