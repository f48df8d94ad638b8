/*
 * Builds a dialog that collects week, customer, product, size and finishing-method ranges for the
 * circulation-speed circulating-inventory report, and on OK prints or previews that report from a
 * background thread. initializeMainPanel creates and lays out the fields, wires each All check box
 * to a set...SelectionEnabled helper, then calls fillDefaults. Product changes go through
 * checkProductSelection, which resets the size range and unlocks it only when both range ends hold
 * the same product. actionOk validates every range, swaps in wide bounds where All is ticked and
 * hands the values to MyThread, which fills the report parameters and prints.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The dialog base class supplies mainPanel, linkFromToField and the OK handling that calls
 * actionOk; this class fills the panel and turns the selections into a report run.
 */
public class CirculationSpeedCirculatingInventoryForm extends ABSSelectionDialog {

	  /**
	   * Assigned at the start of initializeMainPanel and then read for every label and error
	   * message; transient, so it is not kept if the dialog is serialized.
	   */
	  private transient ABSResourceBundle res;

	  JABSFaddingLabel lblCustomerSelection;
	  JABSFaddingLabel lblProductSelections;
	  JABSFaddingLabel lblMiscellaneousSelection;

//	From Year/Week
	  private JLabel lblFromYearWeek;
	  private JLabel lblToYearWeek;
	  private JABSSpinField dfFromYear;
	  private JABSSpinField dfToYear;
	  private JABSSpinField dfFromWeek;
	  private JABSSpinField dfToWeek;

//	  Customer selection
	  private JLabel lblFromCustomer;
	  private JLabel lblToCustomer;
	  private JABSCustomerSearchField srfFromCustomer;
	  private JABSCustomerSearchField srfToCustomer;
	  private JABSCheckBox cbAllCustomers;

//      ProductSelection
	  private JLabel lblFromProduct;
	  private JLabel lblToProduct;
	  private JABSProductSearchField srfFromProduct;
	  private JABSProductSearchField srfToProduct;
	  private JABSCheckBox cbAllProducts;

	  private JLabel lblFromSize;
	  private JLabel lblToSize;
	  private SizeDefinitionComboBox cmbFromSize;
	  private SizeDefinitionComboBox cmbToSize;
	  private JABSCheckBox cbAllSizes;

	  private JLabel lblFromFinishingMethod;
	  private JLabel lblToFinishingMethod;
	  private FinishingMethodComboBox cmbFromFinishingMethod;
	  private FinishingMethodComboBox cmbToFinishingMethod;
	  private JABSCheckBox cbAllFinishingMethods;

	  //grouping selection
	  private JLabel lblGroupUserLevelsType;
	  private JLabel lblGroupProductLevelsType;
	  private ABSRBBtnGroup btnGroupUserLevelsType;
	  private ABSRBBtnGroup btnGroupProductLevelsType;

//    other selections
	  private JABSCheckBox cbSelections;
	  private JABSCheckBox cbPreview;

	  /**
	   * Lowest and highest customers loaded from the server in fillDefaults;
	   * setCustomerSelectionEnabled puts them back into the range fields each time the range is
	   * re-enabled.
	   */
	  Customer minCustomer, maxCustomer;
	  /**
	   * Report file name, used both to look up the workstation print configuration and to open the
	   * report engine in MyThread.
	   */
	  private static final String reportName = "CirculationSpeedCirculatingInventory.rpt";

  /**
   * The title lookup reads res, which only initializeMainPanel assigns, so that method must
   * already have run by the time super(frame) returns; otherwise this line fails on a null bundle.
   */
  public CirculationSpeedCirculatingInventoryForm(Frame frame) throws Exception{
    super(frame);
    setTitle(res.getString("titleCirculationSpeedCirculatingInventoryReport"));
  }

  /**
   * Sets the starting state of every field and must run after all components exist, which is why
   * initializeMainPanel calls it last.
   */
  private void fillDefaults(){
	  Date d2 = new Date(Calendar.getInstance().getTime().getTime());
	  // The default range runs from the week one week ago to the current week, so a first run
	  // reports on the last two weeks.
	  Date d1 = ABSUtil.getDatePlusWeeks(d2, -1);

	  // Years come from getYearNumberOfWeek rather than the calendar year, so a date early in
	  // January that belongs to a week of the previous year keeps that week's year.
	  dfFromYear.setIntValue(ABSUtil.getYearNumberOfWeek(d1));
	  dfFromWeek.setIntValue(ABSUtil.getWeekNumber(d1));
	  dfToYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
	  dfToWeek.setIntValue(ABSUtil.getWeekNumber(d2));

      try {
    	  // If either server lookup throws, the handler reports it and the remaining defaults are
    	  // still applied, but the customer fields and minCustomer/maxCustomer may stay empty.
    	  minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0L, false, null);
    	  maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0L, false, null);
    	  srfFromCustomer.setPersistentObject(minCustomer);
          srfToCustomer.setPersistentObject(maxCustomer);
      } catch(Exception e){
          ExceptionHandler.handle(e);
      }
      // Customer range starts enabled and filled with the full min..max span, unlike the product,
      // size and finishing-method ranges, which start on All.
      cbAllCustomers.setSelected(false);

	  //ProductSelection
	  cbAllProducts.setSelected(true);
	  // Disabling also clears both product fields and runs checkProductSelection, which locks the
	  // size range because no product is chosen.
	  setProductSelectionEnabled(false);

	  //management of product sizes - size selection on the suitable range
	  cbAllSizes.setSelected(true); //on default first time
	  // The All-sizes box stays disabled until checkProductSelection finds the same product at
	  // both ends of the range.
	  cbAllSizes.setEnabled(false);
	  setSizeSelectionEnabled(false);

	  //combo box from Finishing method refresh
      cmbFromFinishingMethod.refresh();
      //combo box to Finishing method gets the same data as combo box from
      ((POCodeMLDescriptionTableModel)cmbToFinishingMethod.getModel()).
          setDataArray(((POCodeMLDescriptionTableModel)cmbFromFinishingMethod.getModel()).getDataArray());
      // The to-combo was given the from-combo's data array just above, so the first and last
      // indexes used in setFinishingMethodSelectionEnabled point into the same list.
      cbAllFinishingMethods.setSelected(true);
      setFinishingMethodSelectionEnabled(false);

	  // Value 1 is the first option in each radio group: customer level for users and product
	  // group level for products.
	  btnGroupUserLevelsType.setSelectedValue(1);
	  btnGroupProductLevelsType.setSelectedValue(1);

	  cbSelections.setSelected(true);

	  // A stored print configuration for this report and workstation decides the preview default;
	  // with none, preview is ticked.
	  FormPrintConfiguration fpc = PrintingEngineManager.getInstance().
      hasPrintConfiguration("CirculationSpeedCirculatingInventory", CirculationSpeedCirculatingInventoryForm.reportName,
                            ABSSettings.getWorkstationSettings());
	  cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
  }

  /**
   * Radio model for the user grouping level, offering values 1, 2 and 3 in that order; these
   * integers are sent unchanged as PARAM_SHOWUSERLEVEL.
   */
  private class UserLevelsTypeRBBtnGroup extends ABSRBBtnGroupModel{

	  /**
	   * Loads its own copy of the bundle because it is built from initializeMainPanel only after
	   * the outer res is set, but does not rely on that field.
	   */
	  ABSResourceBundle res = ABSResourceBundle.getBundle("CirculationSpeedCirculatingInventoryForm_Res");

    UserLevelsTypeRBBtnGroup(){
      optionValues= new int[3];
      optionText= new String[3];
      optionValues[0]=1;
      optionText[0]=res.getString("CustomerLevel");

      optionValues[1]=2;
      optionText[1]=res.getString("DepartmentLevel");

      optionValues[2]=3;
      optionText[2]=res.getString("ConsumptionPointLevel");
    }
  }

  /**
   * Radio model for the product grouping level, offering values 1, 2 and 3; the selected value is
   * sent as PARAM_SHOWPRODUCTLEVEL.
   */
  private class ProductLevelsTypeRBBtnGroup extends ABSRBBtnGroupModel{

	  ABSResourceBundle res = ABSResourceBundle.getBundle("CirculationSpeedCirculatingInventoryForm_Res");

	  ProductLevelsTypeRBBtnGroup(){
      optionValues= new int[3];
      optionText= new String[3];
      optionValues[0]=1;
      optionText[0]=res.getString("ProductGroupLevel");

      optionValues[1]=2;
      optionText[1]=res.getString("ProductLevel");

      optionValues[2]=3;
      optionText[2]=res.getString("ProductSizeFinMethLevel");
    }
  }

  /**
   * Clears both fields when disabling, then on enabling restores the min/max customers from
   * fillDefaults, so unticking All always starts from the full range rather than the last user
   * entry.
   */
  private void setCustomerSelectionEnabled(boolean enable){
      if(!enable){
      	srfFromCustomer.clearField();
        srfToCustomer.clearField();
      }
      srfFromCustomer.setEnabled(enable);
      srfToCustomer.setEnabled(enable);
      if(enable){
    	  srfFromCustomer.setPersistentObject(minCustomer);
          srfToCustomer.setPersistentObject(maxCustomer);
          checkCustomerSelection();
      }
  }

  /**
   * Always ends with checkProductSelection, so any change to the product range, whether enabling
   * or disabling, resets the size range to All.
   */
  private void setProductSelectionEnabled(boolean enable){
	  if(!enable){
	      srfFromProduct.clearField();
	      srfToProduct.clearField();
	    }
	    srfFromProduct.setEnabled(enable);
	    srfToProduct.setEnabled(enable);
	    checkProductSelection();
  }

  /**
   * On enabling, the range is preset to the first and last entries, which covers every finishing
   * method until the user narrows it.
   */
  private void setFinishingMethodSelectionEnabled(boolean enable){
	  if(!enable) {
          cmbFromFinishingMethod.clearField();
          cmbToFinishingMethod.clearField();
      }
      cmbFromFinishingMethod.setEnabled(enable);
      cmbToFinishingMethod.setEnabled(enable);
      if(enable){
          cmbFromFinishingMethod.setSelectedIndex(0);
          cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
      }
  }

  /**
   * Size lists depend on a product, so enabling with either product end empty leaves both combos
   * enabled but unrefreshed and empty.
   */
  private void setSizeSelectionEnabled(boolean enable){
	  if(!enable){
	      cmbFromSize.clearField();
	      cmbToSize.clearField();
	    }
	    cmbFromSize.setEnabled(enable);
	    cmbToSize.setEnabled(enable);
	    if(enable){
	      if(srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null)
	        return;
	      // Both combos are loaded from the from-product's ID; this is sound only because
	      // cbAllSizes is enabled solely when both ends hold the same product.
	      cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
	      cmbFromSize.setSelectedIndex(0);
	      cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());
	      cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
	    }
  }

  /**
   * Resets the size range to All and disabled on every product change, then enables the All-sizes
   * box only when both product ends are set and equal, e.g. the range B100..B100 unlocks sizes but
   * B100..B200 does not.
   */
  public void checkProductSelection(){
	  cbAllSizes.setSelected(true);
	  setSizeSelectionEnabled(false);

	  if (srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null) {
	      cbAllSizes.setEnabled(false);
	    }else{
	        cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
	    }
  }

  /**
   * Builds every component first and then lays them out; fillDefaults runs at the end because it
   * reads and sets almost every field created here.
   */
  @Override
  public void initializeMainPanel() throws Exception{
	  res = ABSResourceBundle.getBundle("CirculationSpeedCirculatingInventoryForm_Res");

	  //Year/Week
	  this.lblFromYearWeek = new JLabel();
	  lblFromYearWeek.setText(res.getString("lblFromYearWeek_Text"));

	  // Years are limited to 1980..2099 and weeks to 1..53, so a stored value of 0 in actionOk can
	  // only mean the field is empty.
	  this.dfFromYear=new JABSSpinField();
	  dfFromYear.setMinMaxValues(1980,2099);
	  dfFromYear.setNotNull(true);
	  this.dfToYear=new JABSSpinField();
	  dfToYear.setMinMaxValues(1980,2099);
	  dfToYear.setNotNull(true);
	  this.dfFromWeek=new JABSSpinField();
	  dfFromWeek.setMinMaxValues(1,53);
	  dfFromWeek.setNotNull(true);

	  this.lblToYearWeek = new JLabel();
	  lblToYearWeek.setText(res.getString("lblToYearWeek_Text"));

	  this.dfToWeek=new JABSSpinField();
	  dfToWeek.setMinMaxValues(1,53);
	  dfToWeek.setNotNull(true);

	  //Customer selection
	  this.lblCustomerSelection=new JABSFaddingLabel();
	  lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

	  this.lblFromCustomer = new JLabel();
	  lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

	  srfFromCustomer = new JABSCustomerSearchField();
	  // Both customer search fields share the same filters so the two ends of the range search the
	  // same set of customers, including inactive ones.
	  srfFromCustomer.setSearchForNotExisting(true);
	  srfFromCustomer.setFilterForBU_orPBU_orI_OfCurrentUserGroup(true);
	  srfFromCustomer.setFilterForActive(false);
	  srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	  srfFromCustomer.setNotNull(true);
	  srfFromCustomer.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e){
			  checkCustomerSelection();
		  }
	  });

	  this.lblToCustomer = new JLabel();
	  lblToCustomer.setText(res.getString("lblTo"));

	  srfToCustomer = new JABSCustomerSearchField();
	  srfToCustomer.setSearchForNotExisting(true);
	  srfToCustomer.setFilterForBU_orPBU_orI_OfCurrentUserGroup(true);
	  srfToCustomer.setFilterForActive(false);
	  srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	  srfToCustomer.setNotNull(true);
	  srfToCustomer.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e){
			  checkCustomerSelection();
		  }
	  });
	  linkFromToField(srfFromCustomer, srfToCustomer);

	  cbAllCustomers = new JABSCheckBox();
	  cbAllCustomers.setText(res.getString("lblAll"));
	  // Ticking All disables and clears the customer fields; unticking restores the full min..max
	  // span.
	  cbAllCustomers.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e){
			  setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
		  }
	  });

	  //ProductSelection
	  this.lblProductSelections=new JABSFaddingLabel();
	  lblProductSelections.setText(res.getString("lblProductSelections_Text"));

	  this.lblFromProduct = new JLabel();
	  lblFromProduct.setText(res.getString("lblFromProduct_Text"));

	  srfFromProduct = new JABSProductSearchField();
	  // Both product fields get identical type, merchandise and active filters so both range ends
	  // are chosen from the same product set.
	  srfFromProduct.setType('B');
	  srfFromProduct.setAllowedTypesOfMerchandize(1, 2);
	  srfFromProduct.setNotNull(true);
	  srfFromProduct.setSearchForNotExisting(true);
	  srfFromProduct.setFilterForActive(false);
	  srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	  // Any change to either product end re-evaluates whether a size range is allowed.
	  srfFromProduct.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e){
			  checkProductSelection();
		  }
	  });

      this.lblToProduct = new JLabel();
	  lblToProduct.setText(res.getString("lblTo"));

      srfToProduct = new JABSProductSearchField();
	  srfToProduct.setType('B');
	  srfToProduct.setAllowedTypesOfMerchandize(1, 2);
	  srfToProduct.setNotNull(true);
	  srfToProduct.setSearchForNotExisting(true);
	  srfToProduct.setFilterForActive(false);
	  srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	  srfToProduct.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e){
			  checkProductSelection();
		  }
	  });
	  linkFromToField(srfFromProduct, srfToProduct);

	  this.cbAllProducts = new JABSCheckBox();
	  cbAllProducts.setText(res.getString("lblAll"));
	  cbAllProducts.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e){
			  setProductSelectionEnabled(!cbAllProducts.isSelected());
		  }
	  });

	  //management of product sizes - size selection on the suitable range
	  this.lblFromSize = new JLabel();
	  lblFromSize.setText(res.getString("lblFromSize_Text"));

	  // Size combos stay empty until setSizeSelectionEnabled refreshes them for a single product.
	  cmbFromSize = SizeDefinitionComboBox.createComboBox();
	  cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	  cmbFromSize.setNotNull(true);

	  this.lblToSize = new JLabel();
	  lblToSize.setText(res.getString("lblTo"));

	  cmbToSize = SizeDefinitionComboBox.createComboBox();
	  cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	  cmbToSize.setNotNull(true);
	  linkFromToField(cmbFromSize, cmbToSize);

	  cbAllSizes = new JABSCheckBox();
	  cbAllSizes.setText(res.getString("lblAll"));

	  // Unticking All sizes loads the sizes of the selected product and presets the full
	  // first-to-last span.
	  cbAllSizes.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e){
			 setSizeSelectionEnabled(!cbAllSizes.isSelected());
		  }
	  });

	  //Finishing method panel
	  lblFromFinishingMethod = new JLabel();
	  lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));

	  // Only the from-combo is refreshed from the server in fillDefaults; the to-combo borrows its
	  // data array there.
	  cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
	  cmbFromFinishingMethod.setNotNull(true);
	  cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

	  lblToFinishingMethod = new JLabel();
	  lblToFinishingMethod.setText(res.getString("lblTo"));

	  cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
	  cmbToFinishingMethod.setNotNull(true);
	  cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);

      cbAllFinishingMethods = new JABSCheckBox();
      cbAllFinishingMethods.setText(res.getString("lblAll"));
	  cbAllFinishingMethods.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e){
			  setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
		  }
	  });

	  //GroupUserLevelsType
	  this.lblGroupUserLevelsType = new JLabel();
	  lblGroupUserLevelsType.setText(res.getString("cbShowUserLevel_Text"));

	  //GroupProductLevelsType
	  this.lblGroupProductLevelsType = new JLabel();
	  lblGroupProductLevelsType.setText(res.getString("cbShowProductLevel_Text"));

	  //RBBtnGroup for User Levels
	  this.btnGroupUserLevelsType = (new obvatia.forms.garment.
			  CirculationSpeedCirculatingInventoryForm.UserLevelsTypeRBBtnGroup()).createABSRBBtnGroup();

	  // Each group model builds its own radio group; getRBButton takes the option values 1 to 3
	  // when placing the buttons below.
	  btnGroupProductLevelsType = (new obvatia.forms.garment.
	          CirculationSpeedCirculatingInventoryForm.ProductLevelsTypeRBBtnGroup()).createABSRBBtnGroup();

	  //Miscellaneous Selection
	  this.lblMiscellaneousSelection=new JABSFaddingLabel();
	  lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

	  this.cbSelections = new JABSCheckBox();
	  cbSelections.setText(res.getString("cbSelections_Text"));

	  this.cbPreview = new JABSCheckBox();
	  cbPreview.setText(res.getString("cbPreview_Text"));

	  // Components sharing a first layout argument are placed together in one band: dates,
	  // customers, products with sizes and finishing methods, then grouping and print options.
	  mainPanel = new ABSGridBagPanel();

	  mainPanel.addComponent(this.lblFromYearWeek,1,1);
	  mainPanel.addComponent(this.dfFromYear,1,2,1,1);
	  mainPanel.addComponent(this.dfFromWeek,1,3,1,1);
	  mainPanel.addComponent(this.lblToYearWeek,1,5,2,1);
	  mainPanel.addComponent(this.dfToYear,1,7,1,1);
	  mainPanel.addComponent(this.dfToWeek,1,8,1,1);

	  mainPanel.addFilledComponent(this.lblCustomerSelection,2,1,9,1,2);

	  mainPanel.addComponent(this.lblFromCustomer,3,1);
	  mainPanel.addComponent(this.srfFromCustomer,3,2,3,1);
	  mainPanel.addComponent(this.lblToCustomer,3,5);
	  mainPanel.addComponent(this.srfToCustomer,3,6,3,1);
	  mainPanel.addComponent(this.cbAllCustomers,3,9,1,1);

	  mainPanel.addFilledComponent(this.lblProductSelections,4,1,9,1,2);

	  mainPanel.addComponent(this.lblFromProduct,5,1);
	  mainPanel.addComponent(this.srfFromProduct,5,2,3,1);
	  mainPanel.addComponent(this.lblToProduct,5,5);
	  mainPanel.addComponent(this.srfToProduct,5,6,3,1);
	  mainPanel.addComponent(this.cbAllProducts,5,9);
	  mainPanel.addComponent(this.lblFromSize,6,1);
	  mainPanel.addComponent(this.cmbFromSize,6,2,3,1);
	  mainPanel.addComponent(this.lblToSize,6,5);
	  mainPanel.addComponent(this.cmbToSize,6,6,3,1);
	  mainPanel.addComponent(this.cbAllSizes,6,9);
	  mainPanel.addComponent(this.lblFromFinishingMethod,7,1);
	  mainPanel.addComponent(this.cmbFromFinishingMethod,7,2,3,1);
	  mainPanel.addComponent(this.lblToFinishingMethod,7,5);
	  mainPanel.addComponent(this.cmbToFinishingMethod,7,6,3,1);
	  mainPanel.addComponent(this.cbAllFinishingMethods,7,9,1,1);
	  mainPanel.addFilledComponent(this.lblMiscellaneousSelection,8,1,9,1,2);
      mainPanel.addComponent(this.lblGroupUserLevelsType,9,1);
      mainPanel.addComponent(this.btnGroupUserLevelsType.getRBButton(1),9,2,2,1);
      mainPanel.addComponent(this.cbSelections,9,6,3,1);
      mainPanel.addComponent(this.btnGroupUserLevelsType.getRBButton(2),10,2,2,1);
      mainPanel.addComponent(this.cbPreview,10,6,3,1);
      mainPanel.addComponent(this.btnGroupUserLevelsType.getRBButton(3),11,2,2,1);
      mainPanel.addComponent(this.lblGroupProductLevelsType,12,1);
      mainPanel.addComponent(this.btnGroupProductLevelsType.getRBButton(1),12,2,2,1);
      mainPanel.addComponent(this.btnGroupProductLevelsType.getRBButton(2),13,2,2,1);
      mainPanel.addComponent(this.btnGroupProductLevelsType.getRBButton(3),14,2,2,1);
      fillDefaults();
  }

  /**
   * Returns false after the first failed check so the dialog stays open with an error message;
   * true only after the report thread has started, so report errors surface later through the
   * exception handler, not here.
   */
  @Override
  public boolean actionOk() {
	  int minyear,maxyear;
	  int minweek, maxweek;

	  // Zero means the spin field is empty, since the accepted range starts at 1980.
	  minyear = dfFromYear.getIntValue();
	  if(minyear == 0){
		  JOptionPane.showMessageDialog(this,res.getString("msgMinYear"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
	      return false;
	  }

	  maxyear = dfToYear.getIntValue();
	  if(maxyear == 0){
		  JOptionPane.showMessageDialog(this,res.getString("msgMaxYear"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
	      return false;
	  }

	  // Years are checked before weeks; once this passes, minyear is either equal to maxyear or
	  // earlier.
	  if(minyear > maxyear){
		  JOptionPane.showMessageDialog(this,res.getString("msgMaxYear1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
	      return false;
	  }

	  minweek = dfFromWeek.getIntValue();
	  if(minweek == 0){
		  JOptionPane.showMessageDialog(this,res.getString("msgMinWeek"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
	      return false;
	  }

	  maxweek = dfToWeek.getIntValue();
	  if(maxweek == 0){
		  JOptionPane.showMessageDialog(this,res.getString("msgMaxWeek"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
	      return false;
	  }

	  // Weeks only need ordering within the same year; across years a later year always wins
	  // whatever the week numbers are.
	  if(minyear == maxyear && minweek > maxweek){
		  JOptionPane.showMessageDialog(this,res.getString("msgMaxWeek1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
	      return false;
	  }

	  // the selected interval must be shorter than one year
	  if(((minyear + 1) > maxyear) || (((minyear + 1) == maxyear) && (minweek > maxweek))){

	  // Reached only through the enclosing check: the same year, or the next year with a from-week
	  // above the to-week. E.g. 2023/40..2024/10 passes, but 2023/10..2024/10 falls through to the
	  // msgMaxInterval branch. The dates span from the first day of the from-week to the last day
	  // of the to-week.
	  Date minDate = ABSUtil.getDateFirstDayOfWeek(ABSUtil.getDateFromYearWeekDay(minyear, minweek, 1));
	  Date maxDate = ABSUtil.getDateLastDayOfWeek(ABSUtil.getDateFromYearWeekDay(maxyear, maxweek, 1));
	  // Week count over that span, sent to the report as PARAM_NROFWEEKS and stored in the
	  // ReportParam record.
	  int noOfWeeks = ABSUtil.getNoWeeksInBetween(minDate, maxDate);

	  long minCustomerNo;
	  long maxCustomerNo;
	  // Customer bounds are compared by customer number, so the range is numeric, e.g. 120..95 is
	  // rejected.
	  if(!cbAllCustomers.isSelected()) {
	    if (srfFromCustomer.getSelectedCustomer() == null) {
	      JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"),
	                                    res.getString("msgError"),
	                                    JOptionPane.ERROR_MESSAGE);
	      return false;
	    }
	    minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

	    if (srfToCustomer.getSelectedCustomer() == null) {
	      JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"),
	                                    res.getString("msgError"),
	                                    JOptionPane.ERROR_MESSAGE);
	      return false;
	    }
	    maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
	    if (minCustomerNo > maxCustomerNo) {
	      JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"),
	                                    res.getString("msgError"),
	                                    JOptionPane.ERROR_MESSAGE);
	      return false;
	    }
	  }else{
	    minCustomerNo = 0;
	    // Sentinel span meant to cover every customer number when All is ticked.
	    maxCustomerNo = 999999999999l;
	  }
	  String minProduct, maxProduct;
	  if (!cbAllProducts.isSelected()) {
	    if (srfFromProduct.getSelectedProduct() == null) {
	      JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"),
	                                    res.getString("msgError"),
	                                    JOptionPane.ERROR_MESSAGE);
	      return false;
	    }
	    minProduct = srfFromProduct.getSelectedProduct().getCode();

	    if (srfToProduct.getSelectedProduct() == null) {
	      JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"),
	                                    res.getString("msgError"),
	                                    JOptionPane.ERROR_MESSAGE);
	      return false;
	    }
	    maxProduct = srfToProduct.getSelectedProduct().getCode();
	    // Product codes compare as strings, so "B10" sorts before "B9" and the range B10..B9 is
	    // accepted while B9..B10 is rejected.
	    if(minProduct.compareTo(maxProduct) > 0){
	      JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"),
	                                    res.getString("msgError"),
	                                    JOptionPane.ERROR_MESSAGE);
	      return false;
	    }
	  } else {
	    // A single space sorts before letters and digits and the Z string after them, so these
	    // bounds cover the codes the report receives when All is ticked.
	    minProduct = " ";
	    maxProduct = "ZZZZZZZZZZZZ";
	  }
	  String minSize, maxSize;
	  if(!cbAllSizes.isSelected()){
	    if(cmbFromSize.getSelectedItem() == null){
	      JOptionPane.showMessageDialog(this,res.getString("msgMinSize"),
                                        res.getString("msgError"),
	                                    JOptionPane.ERROR_MESSAGE);
	      return false;
	    }
	    minSize = ( (SizeDefinition) cmbFromSize.getSelectedItem()).getCode();
	    if(cmbToSize.getSelectedItem() == null){
	      JOptionPane.showMessageDialog(this,res.getString("msgMaxSize"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
	      return false;
	    }
	    maxSize = ( (SizeDefinition) cmbToSize.getSelectedItem()).getCode();
	    // Size codes use the same string ordering as product codes, not the order shown in the
	    // combo list.
	    if(minSize.compareTo(maxSize) > 0){
	      JOptionPane.showMessageDialog(this,res.getString("msgMaxSize1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
	      return false;
	    }
	  }else{
	    minSize = " ";
	    maxSize = "ZZZZZZ";
	  }

	  String minFinishingMethod, maxFinishingMethod;
      if (!cbAllFinishingMethods.isSelected()) {
	    if (cmbFromFinishingMethod.getSelectedItem() == null) {
	      JOptionPane.showMessageDialog(this, res.getString("msgMinFinishingMethod"),
	                                    res.getString("msgError"),
	                                    JOptionPane.ERROR_MESSAGE);
	      return false;
	    }
	    minFinishingMethod = ( (FinishingMethod) cmbFromFinishingMethod.getSelectedItem()).getCode();
	    if (cmbToFinishingMethod.getSelectedItem() == null) {
	      JOptionPane.showMessageDialog(this, res.getString("msgMaxFinishingMethod"),
	                                    res.getString("msgError"),
	                                    JOptionPane.ERROR_MESSAGE);
	      return false;
	    }
	    maxFinishingMethod = ( (FinishingMethod) cmbToFinishingMethod.getSelectedItem()).getCode();
	    if (minFinishingMethod.compareTo(maxFinishingMethod) > 0) {
	      JOptionPane.showMessageDialog(this, res.getString("msgMaxFinishingMethod1"),
	                                    res.getString("msgError"),
	                                    JOptionPane.ERROR_MESSAGE);
	      return false;
	    }
	  } else {
	    minFinishingMethod = " ";
	    maxFinishingMethod = "ZZZZZZ";
	  }

      // Radio values are taken as they are, 1 to 3, with no further check.
      int userLevelsType = btnGroupUserLevelsType.getSelectedValue();
      int productLevelsType = btnGroupProductLevelsType.getSelectedValue();
      boolean selections = cbSelections.isSelected();
      boolean preview = cbPreview.isSelected();

      // Descriptions use the user's language only when it is marked for translation; otherwise the
      // plant language of the current business unit is used.
      Language language = null;
      if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
        language = ABSSettings.getCurrentLanguage();
      }else{
        language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
      }
      // Reloads the language from the server; if that fails the exception is ignored and the
      // object chosen above is used as it is.
      try{
        language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
      }catch(Exception e1){
      }
      String languageCode = language.getCode();

	  // All values are passed to the thread as copies of primitives and strings, so later edits in
	  // the dialog do not change a run that has started.
	  try{
	      (new MyThread(minyear,maxyear,minweek,maxweek,minDate,maxDate, noOfWeeks,
	                    minCustomerNo,maxCustomerNo,minProduct,maxProduct,minSize,maxSize,minFinishingMethod,maxFinishingMethod,
	                    userLevelsType, productLevelsType,selections,preview,
                        languageCode)).start();
	  }
	  catch(Exception e){
	     ExceptionHandler.handle(e);
	     return false;
	  }
	  return true;
	  } else {
            // Rejects spans of a year or more, e.g. 2023/10..2024/12 or 2022/50..2024/01.
            JOptionPane.showMessageDialog(this, res.getString("msgMaxInterval"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
          }
  }

  /**
   * Called by both customer search fields and by setCustomerSelectionEnabled; returns whether or
   * not both ends hold a customer and changes no state.
   */
  public void checkCustomerSelection(){
	  if(srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null){
		  return;
	  }
  }

 /**
  * Runs one report outside the caller's thread so the dialog can close while the report is being
  * produced; each instance holds one validated selection.
  */
 private class MyThread extends Thread{

	  int minyear, maxyear,
           minweek,maxweek;

      Date minDate, maxDate;
      int noOfWeeks;
      long minCustomerNo,maxCustomerNo;
	  String minProduct,maxProduct,minSize,maxSize,minFinishingMethod,maxFinishingMethod;
      int userLevelsType,productLevelsType;
      boolean selections;
      boolean preview;
      String languageCode;

	  MyThread(int minyear, int maxyear,
               int minweek,int maxweek,
               Date minDate,Date maxDate,int noOfWeeks,
               long minCustomerNo,long maxCustomerNo,
               String minProduct,String maxProduct,String minSize,String maxSize,
               String minFinishingMethod, String maxFinishingMethod,
               int userLevelsType,int productLevelsType,boolean selections,
               boolean preview,String languageCode) throws RemoteException{
		 // Daemon, so an unfinished report does not keep the application running after everything
		 // else has stopped.
		 setDaemon(true);

      this.minyear = minyear;
      this.maxyear = maxyear;
      this.minweek = minweek;
      this.maxweek = maxweek;
      this.minDate = minDate;
      this.maxDate = maxDate;
      this.noOfWeeks = noOfWeeks;
      this.minCustomerNo = minCustomerNo;
      this.maxCustomerNo = maxCustomerNo;
      this.minProduct = minProduct;
      this.maxProduct = maxProduct;
      this.minSize = minSize;
      this.maxSize = maxSize;
      this.minFinishingMethod = minFinishingMethod;
      this.maxFinishingMethod = maxFinishingMethod;
      this.userLevelsType = userLevelsType;
      this.productLevelsType = productLevelsType;
      this.selections = selections;
      this.preview = preview;
      this.languageCode = languageCode;
	  }

	  @Override
	  public void run(){

		  try{
            // Every report parameter is passed as a string; dates use the java.sql.Date text form
            // yyyy-mm-dd.
            ReportEngineNew ren = new ReportEngineNew(reportName);

            ren.setParameter("{?PARAM_FROMYEAR}", String.valueOf(this.minyear));
            ren.setParameter("{?PARAM_FROMWEEK}", String.valueOf(this.minweek));
        	ren.setParameter("{?PARAM_UNTILYEAR}", String.valueOf(this.maxyear));
            ren.setParameter("{?PARAM_UNTILWEEK}", String.valueOf(this.maxweek));
            ren.setParameter("{?PARAM_MIN_CUSTOMERNR}",String.valueOf(this.minCustomerNo));
            ren.setParameter("{?PARAM_MAX_CUSTOMERNR}",String.valueOf(this.maxCustomerNo));
            ren.setParameter("{?PARAM_MIN_PRODUCTCODE}",this.minProduct);
            ren.setParameter("{?PARAM_MAX_PRODUCTCODE}",this.maxProduct);
            ren.setParameter("{?PARAM_MIN_SIZECODE}",this.minSize);
            ren.setParameter("{?PARAM_MAX_SIZECODE}",this.maxSize);
            ren.setParameter("{?PARAM_MIN_FINMETHOD}",this.minFinishingMethod);
            ren.setParameter("{?PARAM_MAX_FINMETHOD}",this.maxFinishingMethod);
            ren.setParameter("{?PARAM_STARTDATE}",String.valueOf(this.minDate));
            ren.setParameter("{?PARAM_REFDATE}",String.valueOf(this.maxDate));
            ren.setParameter("{?PARAM_NROFWEEKS}",String.valueOf(this.noOfWeeks));
            ren.setParameter("{?PARAM_SHOWUSERLEVEL}",String.valueOf(this.userLevelsType));
            ren.setParameter("{?PARAM_SHOWPRODUCTLEVEL}",String.valueOf(this.productLevelsType));
            // The plant name is read from the current settings when the thread runs, not when OK
            // was pressed.
            ren.setParameter("{?PARAM_PLANT}",ABSSettings.getCurrentBusinessUnit().getPlant().getName());
            ren.setParameter("{?PARAM_PRINTSELECTIONS}",String.valueOf(this.selections));
            ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(this.languageCode));

            // The same selection is also packed into a ReportParam record, whose numbered slots
            // carry the dates, week count, years, weeks, customer bounds, language and code
            // ranges.
            ReportParam rp = new ReportParam();
            rp.setDateValue1(this.minDate);
            rp.setDateValue2(this.maxDate);
            rp.setNumberValue(this.noOfWeeks);
            rp.setNumber1Value(this.minyear);
            rp.setNumber2Value(this.minweek);
            rp.setNumber3Value(this.maxyear);
            rp.setNumber4Value(this.maxweek);
            rp.setNumber5Value(this.minCustomerNo);
            rp.setNumber6Value(this.maxCustomerNo);
            rp.setStringValue(this.languageCode);
            rp.setStringValue1(this.minProduct);
            rp.setStringValue2(this.maxProduct);
            rp.setStringValue3(this.minSize);
            rp.setStringValue4(this.maxSize);
            rp.setStringValue5(this.minFinishingMethod);
            rp.setStringValue6(this.maxFinishingMethod);
            ArrayList parameters = new ArrayList();
            parameters.add(rp);
            // The server stores the record and returns an id, which is passed to the report so it
            // can find this run's stored parameters.
            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().
            createReportParams(parameters);

            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
         	// The preview flag taken from the dialog picks between printing directly and showing a
         	// preview; any failure in the steps above is passed to the exception handler instead
         	// of being reported back to the dialog.
         	if (!this.preview) {
                  PrintingEngineManager.getInstance().print(ren);
              } else {
                  PrintingEngineManager.getInstance().printPreview(ren);
              }
          } catch(Exception e){
              ExceptionHandler.handle(e);
          }

      }
  }
}
