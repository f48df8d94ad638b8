/*
 * Builds and runs a selection dialog for a delivered-products report. The user picks a delivery
 * date range and from/to ranges for plant, route, customer, department, activity, product group,
 * product and finishing method, plus merchandise types, grouping levels and print options. Each
 * range has an 'All' box, and the set…Enabled methods clear or fill its combos and cascade down
 * two chains: plant to customer to department, and activity to product group. The check… methods
 * decide which 'All' boxes may be unticked once both ends of a range hold a value. Company codes
 * read from the application server change the layout and some rules. actionOk validates every
 * range, turns each ticked 'All' into wide bounds, and hands the values to a daemon thread that
 * fills the report parameters, stores a parameter row and prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Activity;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.forms.product.ActivityComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Uses the report "DeliveredProducts.rpt"
 *
 */
public class ReportDeliveredProductsForm extends ABSReportFormSelectionDialog {
  /**
   * Bundle for every label and message in the dialog. It is assigned only in initializeMainPanel,
   * and the constructor reads it right after super(f) returns, so it must already be loaded by
   * then.
   */
  ABSResourceBundle res;

  /**
   * Section headings. Each is added with addFilledComponent as its own row above its group of
   * controls, except the levels and miscellaneous headings, which share one row.
   */
  JABSFaddingLabel    lblDateSelection;
  JABSFaddingLabel    lblCustomerSelection;
  JABSFaddingLabel    lblProductSelections;
  JABSFaddingLabel    lblShowLevels;
  JABSFaddingLabel    lblMiscellaneousSelection;
  private JLabel      lblFromDeliveryDate;
  /**
   * Its weekday decides which routes the route combos list. Its action listener reloads them
   * whenever a route range is being chosen.
   */
  private JABSDateField    dfFromDeliveryDate;
  private JABSRedisplayDate rdFromDeliveryDate;
  private JLabel      lblToDeliveryDate;
  /**
   * Disabled while the radio group is on routes, yet actionOk still requires a value here and
   * sends it as the maximum delivery date.
   */
  private JABSDateField    dfToDeliveryDate;
  private JABSRedisplayDate rdToDeliveryDate;
  //RMI
  private JLabel      lblShowBasedOn;
  /**
   * Holds value 0 for customers or 1 for routes, from ShowBasedOnRBBtnGroup. It appears on screen
   * only for RMI, but actionOk reads it for every company, so elsewhere it keeps the value 0 that
   * fillDefaults sets.
   */
  private ABSRBBtnGroup btnGroupShowBasedOn;
  private JLabel             lblFromPlant;
  private JLabel             lblToPlant;
  private PlantComboBox      cmbFromPlant;
  private PlantComboBox      cmbToPlant;
  /**
   * When ticked, the plant bounds ' ' and 'ZZZZZZ' are sent. Unticking selects the first and last
   * plant and lets checkPlantSelection decide whether a customer range may be chosen.
   */
  private JABSCheckBox            cbAllPlants;
  //RMI
  private JLabel             lblFromRoute;
  /**
   * Lists the routes of the from date's weekday. Picking a route here copies it into cmbToRoute,
   * so each new pick starts as a one-route range.
   */
  private RouteComboBox cmbFromRoute;
  private JLabel             lblToRoute;
  private RouteComboBox cmbToRoute;
  /**
   * Enabled only when the radio group switches to routes. fillDefaults ticks and disables it, so
   * outside RMI the route bounds sent are 0 and 999999.
   */
  private JABSCheckBox            cbAllRoutes;
  private JLabel                 lblFromCustomer;
  private JABSCustomerSearchField      srfFromCustomer;
  private JLabel                 lblToCustomer;
  private JABSCustomerSearchField      srfToCustomer;
  /**
   * Can be unticked only when both plant combos hold the same plant, and for RMI only while the
   * radio group is on customers. Every other path through checkPlantSelection,
   * setPlantSelectionEnabled and the radio listener ticks it or disables it.
   */
  private JABSCheckBox                cbAllCustomers;
  private JLabel                 lblFromDepartment;
  private DepartmentComboBox cmbFromDepartment;
  private JLabel                 lblToDepartment;
  private DepartmentComboBox cmbToDepartment;
  /**
   * Enabled only by checkCustomerSelection when both customer fields hold the same customer,
   * because departments are loaded for the from customer.
   */
  private JABSCheckBox                cbAllDepartments;
  private JLabel                 lblFromActivity;
  private JLabel                 lblToActivity;
  private ActivityComboBox   cmbFromActivity;
  private ActivityComboBox   cmbToActivity;
  private JABSCheckBox                cbAllActivities;
  private JLabel                 lblFromProductGroup;
  private JLabel                 lblToProductGroup;
  private ProductGroupComboBox       cmbFromProductGroup;
  private ProductGroupComboBox       cmbToProductGroup;
  /**
   * Enabled only by checkActivitySelection when both activity combos hold the same activity,
   * because product groups are loaded for the from activity.
   */
  private JABSCheckBox                cbAllProductGroups;
  private JLabel                 lblFromProduct;
  private JLabel                 lblToProduct;
  private JABSProductSearchField       srfFromProduct;
  private JABSProductSearchField       srfToProduct;
  private JABSCheckBox                cbAllProducts;
  private JLabel                        lblFromFinishingMethod;
  private JLabel                        lblToFinishingMethod;
  private FinishingMethodComboBox       cmbFromFinishingMethod;
  private FinishingMethodComboBox       cmbToFinishingMethod;
  private JABSCheckBox                       cbAllFinishingMethods;
  private JLabel                 lblTypeOfMerchandise;
  private JABSCheckBox                cbGarments;
  private JABSCheckBox                cbNonGarments;
  private JABSCheckBox                cbEmblems;
  private JABSCheckBox                cbSales;
  private JABSCheckBox                cbResidentialItems;
  /**
   * When ticked, the five type boxes are ticked and locked. When unticked they start ticked, and
   * actionOk requires at least one to stay ticked.
   */
  private JABSCheckBox                cbAllMerchandiseTypes;
  /**
   * Grouping levels, sent to the report as PARAM_SHOW_* flags. The listeners on the customer,
   * department and consumption-point boxes keep a chain: ticking a lower level ticks those above
   * it, and unticking a higher one unticks those below.
   */
  private JABSCheckBox                cbPlantLevel;
  //RMI
  private JABSCheckBox                cbRouteLevel;
  private JABSCheckBox                cbCustomerLevel;
  private JABSCheckBox                cbDepartmentLevel;
  private JABSCheckBox                cbConsumptionPointLevel;
  private JABSCheckBox                cbProductGroupLevel;
  private JABSCheckBox                cbSize;
  private JABSCheckBox                cbSelections;
  private JABSCheckBox                cbPreview;
  private JABSCheckBox                cbPagePerCustomer;
  private JABSCheckBox                cbShowTheoreticalWeight;
  private JABSCheckBox                cbShowPackContents;
  /**
   * When ticked, the report filters on the language chosen in cmbLanguage. When unticked, a
   * language code is still sent, chosen from the current settings.
   */
  private JABSCheckBox                cbCustomerLanguage;
  private LanguageComboBox cmbLanguage;
  /**
   * For the HOW company code, it can be ticked only while both customer fields hold one and the
   * same customer. recheckPriceField unticks it on every customer or plant change. Nothing here
   * limits it for other companies.
   */
  private JABSCheckBox                cbShowPrices;
  /**
   * Set in the constructor only after super(f) returns. Until then it is false, so
   * recheckPriceField leaves the price box untouched.
   */
  private boolean            isHOW;
  /**
   * Set at the top of initializeMainPanel, before any layout step reads it. It adds the
   * show-based-on row, the route range row and the route level box, and it limits the customer
   * 'All' box to customers mode.
   */
  private boolean            isRMI;
  /**
   * When true, a customer range that spans several customers is not limited to 45 days of delivery
   * dates.
   */
  private boolean 			isPLS;
  /**
   * Used both to build the report engine and to look up the saved print configuration that sets
   * the preview default.
   */
  private static final String reportName = "DeliveredProducts.rpt";

  /**
   * Builds the dialog through the base class, sets the title, then reads the company short name to
   * set isHOW.
   */
  public ReportDeliveredProductsForm(Frame f) throws Exception {
    super(f);

    // res is assigned only in initializeMainPanel, so this line needs that method to have run
    // during super(f).
    this.setTitle(res.getString("Delivered_Products"));

    try {
      // If the lookup fails, the error is only logged and isHOW stays false, so the dialog opens
      // without the price restriction.
      String dbName = ProxyAppServer.getInstance().getCompanyShortName();

      isHOW = CustomerCode.HOW.getCode().equalsIgnoreCase(dbName);
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "");
    }

    // isHOW is first set just above, so the price box is worked out here with the real flag.
    recheckPriceField();
  }

  /**
   * Acts only for the HOW code. It enables the price box when both customer fields hold the same
   * non-null customer and unticks the box in every case, so no price choice survives a change of
   * customers. Example: the same customer in both fields enables it; two different customers, or
   * an empty from field, disable it.
   */
  private void recheckPriceField() {
    if (isHOW) {
      Customer cust1 = srfFromCustomer.getSelectedCustomer();
      Customer cust2 = srfToCustomer.getSelectedCustomer();
      boolean  enable = ((cust1 != null) && cust1.equals(cust2));

      cbShowPrices.setEnabled(enable);
      cbShowPrices.setSelected(false);
    }
  }

  /**
   * Off empties both plant combos and forces customers to 'All' and disabled, which also clears
   * the customer fields and the department range. On selects the first and last plant, a full
   * range, and lets checkPlantSelection set the customer boxes. Both paths re-evaluate the price
   * box.
   */
  private void setPlantSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromPlant.clearField();
      cmbToPlant.clearField();
      cbAllCustomers.setSelected(true);
      cbAllCustomers.setEnabled(false);
      setCustomerSelectionEnabled(false);
    }

    cmbFromPlant.setEnabled(enabled);
    cmbToPlant.setEnabled(enabled);

    if (enabled) {
      cmbFromPlant.setSelectedIndex(0);
      cmbToPlant.setSelectedIndex(cmbToPlant.getModel().getSize() - 1);
      checkPlantSelection();
    }

    recheckPriceField();
  }

  /**
   * Off empties and disables both route combos. On reloads both lists and spans them from the
   * first to the last route. Both lists are loaded from the from date, so the to date plays no
   * part in which routes appear.
   */
  private void setRouteSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromRoute.clearField();
      cmbToRoute.clearField();
    }

    cmbFromRoute.setEnabled(enabled);
    cmbToRoute.setEnabled(enabled);

    if (enabled) {

      // fill the model with the routes of the delivery day

      // Routes depend on the weekday of the from delivery date. The list is reloaded each time,
      // so a later date change gives the routes of the new day.
      cmbFromRoute.refreshAllPlants(new Day(ABSUtil.getABSDayOfWeek(dfFromDeliveryDate.getDate())));
      cmbToRoute.refreshAllPlants(new Day(ABSUtil.getABSDayOfWeek(dfFromDeliveryDate.getDate())));

      // The to combo is set after the from combo because any selection event on the from combo
      // copies the from route into cmbToRoute.
      cmbFromRoute.setSelectedIndex(0);
      cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
    }
  }

  /**
   * Off empties both customer fields and forces departments to 'All' and disabled. On hands over
   * to checkCustomerSelection, which sets departments, product groups and product filters once
   * both fields hold a customer. cbAllCustomers itself is left to the callers.
   */
  private void setCustomerSelectionEnabled(boolean enabled) {
    if (!enabled) {
      srfFromCustomer.clearField();
      srfToCustomer.clearField();
      cbAllDepartments.setSelected(true);
      cbAllDepartments.setEnabled(false);
      setDepartmentSelectionEnabled(false);
    }

    srfFromCustomer.setEnabled(enabled);
    srfToCustomer.setEnabled(enabled);

    if (enabled) {
      checkCustomerSelection();
    }
  }

  /**
   * Off sets a null selection in both department combos. On loads both with the departments of the
   * from customer and selects the first and last entry. It reads the customer in srfFromCustomer,
   * so a customer must be selected there. The cbAllDepartments listener, the only caller that
   * enables, is reachable only after checkCustomerSelection found the same customer in both
   * fields.
   */
  private void setDepartmentSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromDepartment.setSelectedItem(null);
      cmbToDepartment.setSelectedItem(null);
    }

    cmbFromDepartment.setEnabled(enabled);
    cmbToDepartment.setEnabled(enabled);

    if (enabled) {
      cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
      cmbFromDepartment.setSelectedIndex(0);
      cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
      cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
    }
  }

  /**
   * On selects the whole activity list and runs checkActivitySelection. With two different
   * activities, that keeps product groups at 'All' and disabled. Off clears the activity combos
   * and forces product groups to 'All', clearing them as well.
   */
  private void setActivitySelectionEnabled(boolean enabled) {
    if (enabled) {
      cmbFromActivity.setEnabled(true);
      cmbToActivity.setEnabled(true);
      cmbFromActivity.setSelectedIndex(0);
      cmbToActivity.setSelectedIndex(cmbToActivity.getModel().getSize() - 1);
      checkActivitySelection();
    } else {
      cmbFromActivity.clearField();
      cmbToActivity.clearField();
      cmbFromActivity.setEnabled(false);
      cmbToActivity.setEnabled(false);
      cbAllProductGroups.setSelected(true);
      cbAllProductGroups.setEnabled(false);
      setProductGroupSelectionEnabled(false);
    }
  }

  /**
   * Off clears both combos and reloads them with -1L in place of an activity ID. On loads both
   * with the groups of the from activity, which must then hold a value, and selects the first and
   * last group.
   */
  private void setProductGroupSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromProductGroup.clearField();
      cmbToProductGroup.clearField();
      cmbFromProductGroup.refreshForActivity(-1L);
      cmbToProductGroup.refreshForActivity(-1L);
    }

    cmbFromProductGroup.setEnabled(enabled);
    cmbToProductGroup.setEnabled(enabled);

    if (enabled) {
      cmbFromProductGroup.refreshForActivity(((Activity) this.cmbFromActivity.getSelectedItem()).getID());
      cmbToProductGroup.refreshForActivity(((Activity) this.cmbFromActivity.getSelectedItem()).getID());
      cmbFromProductGroup.setSelectedIndex(0);
      cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
    }
  }

  /**
   * The search fields get no default range when enabled. The user must pick both ends, or actionOk
   * rejects the empty field.
   */
  private void setProductSelectionEnabled(boolean enabled) {
    if (enabled) {
      srfFromProduct.setEnabled(true);
      srfToProduct.setEnabled(true);
    } else {
      srfFromProduct.clearField();
      srfToProduct.clearField();
      srfFromProduct.setEnabled(false);
      srfToProduct.setEnabled(false);
    }
  }

  /**
   * On spans the lists that fillDefaults loaded with refresh(). Off clears both ends.
   */
  private void setFinishingMethodSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromFinishingMethod.clearField();
      cmbToFinishingMethod.clearField();
    }

    cmbFromFinishingMethod.setEnabled(enabled);
    cmbToFinishingMethod.setEnabled(enabled);

    if (enabled) {
      cmbFromFinishingMethod.setSelectedIndex(0);
      cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
    }
  }

  /**
   * Ticks all five types whether it enables or disables them. Unticking 'All' therefore starts
   * with every type included, and the user removes the unwanted ones.
   */
  private void setMerchandiseTypeSelectionEnabled(boolean enabled) {
    cbGarments.setSelected(true);
    cbNonGarments.setSelected(true);
    cbEmblems.setSelected(true);
    cbSales.setSelected(true);
    cbResidentialItems.setSelected(true);

    cbNonGarments.setEnabled(enabled);
    cbGarments.setEnabled(enabled);
    cbEmblems.setEnabled(enabled);
    cbSales.setEnabled(enabled);
    cbResidentialItems.setEnabled(enabled);
  }

  /**
   * Puts every control into its starting state: customers mode, each range on 'All' with its
   * combos cleared and disabled, all merchandise types, no grouping levels, and print selections
   * on. It runs at the end of initializeMainPanel, after every component it touches exists.
   */
  private void fillDefaults() {
    btnGroupShowBasedOn.setSelectedValue(0);

    cbAllPlants.setSelected(true);
    // This also ticks and disables cbAllCustomers and, through the customer setter,
    // cbAllDepartments.
    setPlantSelectionEnabled(false);
    cbAllRoutes.setSelected(true);
    cbAllRoutes.setEnabled(false);
    setRouteSelectionEnabled(false);
    cbAllDepartments.setSelected(true);
    cbAllDepartments.setEnabled(false);
    setDepartmentSelectionEnabled(false);
    cbAllActivities.setSelected(true);
    // This also ticks and disables cbAllProductGroups and clears the product group combos.
    setActivitySelectionEnabled(false);
    cbAllProducts.setSelected(true);
    setProductSelectionEnabled(false);
    // The finishing methods are loaded here, before the off call, so a later enable has entries to
    // span.
    cmbFromFinishingMethod.refresh();
    cmbToFinishingMethod.refresh();
    cbAllFinishingMethods.setSelected(true);
    setFinishingMethodSelectionEnabled(false);
    setPlantSelectionEnabled(!cbAllPlants.isSelected());
    cbAllMerchandiseTypes.setSelected(true);
    setMerchandiseTypeSelectionEnabled(false);
    cbRouteLevel.setEnabled(false);
    cbSelections.setSelected(true);

    // Looks up the print configuration saved for this form and report on this workstation. Without
    // one, preview defaults to on.
    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportDeliveredProducts",
                                   ReportDeliveredProductsForm.reportName,
                                   ABSSettings.getWorkstationSettings());

    cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    cbPagePerCustomer.setSelected(false);
    cbCustomerLanguage.setSelected(false);
    // The language combo starts empty, optional and disabled, matching the unticked
    // customer-language box.
    cmbLanguage.setNotNull(false);
    cmbLanguage.setSelectedItem(null);
    cmbLanguage.setEnabled(false);
    this.cbShowPrices.setSelected(false);
  }

  /**
   * Creates every control, wires its listeners, lays out the grid and finally applies
   * fillDefaults. The company flags are read first because the layout below depends on isRMI.
   */
  @Override
public void initializeMainPanel() throws Exception {
    res = ABSResourceBundle.getBundle("ReportDeliveredProductsForm_Res");

    // If the lookup fails, it is only logged. isRMI and isPLS then stay false, so the general
    // layout and the 45-day rule apply.
    try {
      String dbName = ProxyAppServer.getInstance().getCompanyShortName();

      isRMI = CustomerCode.RMI.getCode().equalsIgnoreCase(dbName);
      isPLS = CustomerCode.PLS.getCode().equalsIgnoreCase(dbName);
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "");
    }

    lblDateSelection = new JABSFaddingLabel();
    lblDateSelection.setText(res.getString("Date_Selection"));
    lblFromDeliveryDate = new JLabel();
    lblFromDeliveryDate.setText(res.getString("From_Delivery_Date"));
    dfFromDeliveryDate = new JABSDateField();
    dfFromDeliveryDate.setNotNull(true);
    rdFromDeliveryDate = new JABSRedisplayDate();
    rdFromDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    rdFromDeliveryDate.setRedisplayFor(dfFromDeliveryDate);
    // Re-runs the route setter with the current 'All' state. With 'All' routes ticked it only
    // clears the combos again.
    dfFromDeliveryDate.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        setRouteSelectionEnabled(!cbAllRoutes.isSelected());
      }
    });
    lblToDeliveryDate = new JLabel();
    lblToDeliveryDate.setText(res.getString("to"));
    dfToDeliveryDate = new JABSDateField();
    dfToDeliveryDate.setNotNull(true);
    rdToDeliveryDate = new JABSRedisplayDate();
    rdToDeliveryDate.setRedisplayFor(dfToDeliveryDate);
    rdToDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    linkFromToField(dfFromDeliveryDate, dfToDeliveryDate);
    //RMI
    lblShowBasedOn = new JLabel();
    lblShowBasedOn.setText(res.getString("rbShowBasedOn"));
    btnGroupShowBasedOn = new ShowBasedOnRBBtnGroup().createABSRBBtnGroup();
    // Only MyRBChangeListener reacts to this group. It resets routes and customers whenever the
    // selection changes.
    btnGroupShowBasedOn.addPropertyChangeListener(new MyRBChangeListener());

    lblFromPlant = new JLabel();
    lblFromPlant.setText(res.getString("From_Plant"));
    cmbFromPlant = PlantComboBox.createComboBox(false);
    cmbFromPlant.refreshForSystemUser(null);
    cmbFromPlant.setNotNull(true);
    cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // A change at either plant end re-runs checkPlantSelection, which resets the customer range.
    cmbFromPlant.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        checkPlantSelection();
      }
    });
    lblToPlant = new JLabel();
    lblToPlant.setText(res.getString("to"));
    cmbToPlant = PlantComboBox.createComboBox(false);
    cmbToPlant.refreshForSystemUser(null);
    cmbToPlant.setNotNull(true);
    cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToPlant.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        checkPlantSelection();
      }
    });
    linkFromToField(cmbFromPlant, cmbToPlant);
    cbAllPlants = new JABSCheckBox();
    cbAllPlants.setText(res.getString("All"));
    // Drives the whole plant-to-customer-to-department cascade from one box.
    cbAllPlants.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        setPlantSelectionEnabled(!cbAllPlants.isSelected());
      }
    });

    lblFromRoute = new JLabel();
    lblFromRoute.setText(res.getString("From_Route"));
    cmbFromRoute = RouteComboBox.createComboBox();
    cmbFromRoute.setOptimiseCombo(false);
    cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Copies the from route into the to combo, so choosing a from route starts a one-route range
    // that the user can widen.
    cmbFromRoute.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {

        cmbToRoute.setSelectedItem(cmbFromRoute.getSelectedItem());
      }
    });
    lblToRoute = new JLabel();
    lblToRoute.setText(res.getString("to"));
    cmbToRoute = RouteComboBox.createComboBox();
    cmbToRoute.setOptimiseCombo(false);
    cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cbAllRoutes = new JABSCheckBox();
    cbAllRoutes.setText(res.getString("All"));
    cbAllRoutes.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        setRouteSelectionEnabled(!cbAllRoutes.isSelected());
      }
    });

    lblCustomerSelection = new JABSFaddingLabel();
    lblCustomerSelection.setText(res.getString("Customer_Selection"));
    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("From_Customer"));
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setNotNull(true);
    srfFromCustomer.setFilterForActive(false);
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // A change at either customer end re-runs checkCustomerSelection, which reloads product groups
    // and product filters.
    srfFromCustomer.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        checkCustomerSelection();
      }
    });
    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("to"));
    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setFilterForActive(false);
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToCustomer.setNotNull(true);
    srfToCustomer.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        checkCustomerSelection();
      }
    });
    linkFromToField(srfFromCustomer, srfToCustomer);
    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("All"));
    // Besides switching the customer fields, this drops any customer filter from the product
    // searches and re-evaluates the price box.
    cbAllCustomers.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
        srfFromProduct.setFilterForCustomer(-1L);
        srfToProduct.setFilterForCustomer(-1L);
        recheckPriceField();
      }
    });
    lblFromDepartment = new JLabel();
    lblFromDepartment.setText(res.getString("From_Department"));
    cmbFromDepartment = DepartmentComboBox.createComboBox();
    cmbFromDepartment.setNotNull(true);
    cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToDepartment = new JLabel();
    lblToDepartment.setText(res.getString("to"));
    cmbToDepartment = DepartmentComboBox.createComboBox();
    cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToDepartment.setNotNull(true);
    linkFromToField(cmbFromDepartment, cmbToDepartment);
    cbAllDepartments = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("All"));
    cbAllDepartments.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
      }
    });

    lblProductSelections = new JABSFaddingLabel();
    lblProductSelections.setText(res.getString("Product_Selection"));
    lblFromActivity = new JLabel();
    lblFromActivity.setText(res.getString("From_Activity"));
    cmbFromActivity = ActivityComboBox.createComboBox();
    cmbFromActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromActivity.setNotNull(true);
    // A change at either activity end re-runs checkActivitySelection, which resets the product
    // group range.
    cmbFromActivity.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        checkActivitySelection();
      }
    });
    lblToActivity = new JLabel();
    lblToActivity.setText(res.getString("to"));
    cmbToActivity = ActivityComboBox.createComboBox();
    cmbToActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToActivity.setNotNull(true);
    cmbToActivity.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        checkActivitySelection();
      }
    });
    cbAllActivities = new JABSCheckBox();
    cbAllActivities.setText(res.getString("All"));
    cbAllActivities.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        setActivitySelectionEnabled(!cbAllActivities.isSelected());
      }
    });
    lblFromProductGroup = new JLabel();
    lblFromProductGroup.setText(res.getString("From_Product_Group"));
    cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromProductGroup.setNotNull(true);
    lblToProductGroup = new JLabel();
    lblToProductGroup.setText(res.getString("to"));
    cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToProductGroup.setNotNull(true);
    linkFromToField(cmbFromProductGroup, cmbToProductGroup);
    cbAllProductGroups = new JABSCheckBox();
    cbAllProductGroups.setText(res.getString("All"));
    cbAllProductGroups.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
      }
    });
    lblFromProduct = new JLabel();
    lblFromProduct.setText(res.getString("From_Product"));
    // Both product search fields are set up identically, so the from and to searches offer the
    // same products.
    srfFromProduct = new JABSProductSearchField();
    srfFromProduct.setType('B');
    srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
    srfFromProduct.setSearchForNotExisting(true);
    srfFromProduct.setFilterForActive(false);
    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromProduct.setNotNull(true);
    lblToProduct = new JLabel();
    lblToProduct.setText(res.getString("to"));
    srfToProduct = new JABSProductSearchField();
    srfToProduct.setType('B');
    srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
    srfToProduct.setSearchForNotExisting(true);
    srfToProduct.setFilterForActive(false);
    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToProduct.setNotNull(true);
    linkFromToField(srfFromProduct, srfToProduct);
    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("All"));
    cbAllProducts.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        setProductSelectionEnabled(!cbAllProducts.isSelected());
      }
    });
    lblFromFinishingMethod = new JLabel();
    lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
    cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
    cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromFinishingMethod.setNotNull(true);
    lblToFinishingMethod = new JLabel();
    lblToFinishingMethod.setText(res.getString("to"));
    cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
    cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToFinishingMethod.setNotNull(true);
    linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
    cbAllFinishingMethods = new JABSCheckBox();
    cbAllFinishingMethods.setText(res.getString("All"));
    cbAllFinishingMethods.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
      }
    });
    lblTypeOfMerchandise = new JLabel();
    lblTypeOfMerchandise.setText(res.getString("Type_of_merchandise"));
    cbGarments = new JABSCheckBox();
    cbGarments.setText(res.getString("Garments"));
    cbNonGarments = new JABSCheckBox();
    cbNonGarments.setText(res.getString("Non_Garments"));
    cbEmblems = new JABSCheckBox();
    cbEmblems.setText(res.getString("Emblems"));
    cbSales = new JABSCheckBox();
    cbSales.setText(res.getString("Sales"));
    cbResidentialItems = new JABSCheckBox();
    cbResidentialItems.setText(res.getString("ResidentialItems"));
    cbAllMerchandiseTypes = new JABSCheckBox();
    cbAllMerchandiseTypes.setText(res.getString("All"));
    cbAllMerchandiseTypes.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        setMerchandiseTypeSelectionEnabled(!cbAllMerchandiseTypes.isSelected());
      }
    });
    lblShowLevels = new JABSFaddingLabel();
    lblShowLevels.setText(res.getString("Show_Levels"));
    cbPlantLevel = new JABSCheckBox();
    cbPlantLevel.setText(res.getString("cbShowPlant_Text"));
    //RMI
    cbRouteLevel = new JABSCheckBox();
    cbRouteLevel.setText(res.getString("Route"));

    cbCustomerLevel = new JABSCheckBox();
    cbCustomerLevel.setText(res.getString("Customer"));
    // Unticking the customer level also unticks department and consumption point, so neither lower
    // level stays ticked without it.
    cbCustomerLevel.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        if (!cbCustomerLevel.isSelected()) {
          cbDepartmentLevel.setSelected(false);
          cbConsumptionPointLevel.setSelected(false);
        }
      }
    });
    cbDepartmentLevel = new JABSCheckBox();
    cbDepartmentLevel.setText(res.getString("Department"));
    // Ticking department pulls customer in. Unticking it drops consumption point.
    cbDepartmentLevel.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        if (cbDepartmentLevel.isSelected()) {
          cbCustomerLevel.setSelected(true);
        } else {
          cbConsumptionPointLevel.setSelected(false);
        }
      }
    });
    cbConsumptionPointLevel = new JABSCheckBox();
    cbConsumptionPointLevel.setText(res.getString("Consumption_Point"));
    // Ticking consumption point pulls in both levels above it. Unticking it changes nothing else.
    cbConsumptionPointLevel.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        if (cbConsumptionPointLevel.isSelected()) {
          cbDepartmentLevel.setSelected(true);
          cbCustomerLevel.setSelected(true);
        }
      }
    });
    cbProductGroupLevel = new JABSCheckBox();
    cbProductGroupLevel.setText(res.getString("Product_Group"));
    cbSize = new JABSCheckBox();
    cbSize.setText(res.getString("Size"));

    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));
    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("Print_Selections"));
    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("Preview_Before_Print"));
    cbPagePerCustomer = new JABSCheckBox();
    cbPagePerCustomer.setText(res.getString("New_Page_Per_Customer"));
    cbShowTheoreticalWeight = new JABSCheckBox();
    cbShowTheoreticalWeight.setText(res.getString("Show_theoretical"));
    cbShowPackContents = new JABSCheckBox();
    cbShowPackContents.setText(res.getString("Show_PackContents"));
    cbShowPrices = new JABSCheckBox();
    cbShowPrices.setText(res.getString("cbShowPrices_Text"));
    cbCustomerLanguage = new JABSCheckBox();
    cbCustomerLanguage.setText(res.getString("Only_Print_Report_for"));
    // Ticking makes a language required, loads all languages, and preselects the user's language
    // when it translates descriptions, otherwise the language of the current business unit's
    // plant. actionOk applies the same rule to choose the code it sends when this box is unticked.
    cbCustomerLanguage.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        if (cbCustomerLanguage.isSelected()) {
          cmbLanguage.setEnabled(true);
          cmbLanguage.setNotNull(true);
          cmbLanguage.refresh(new SelectionCriteria());

          if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
          } else {
            cmbLanguage.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
          }
        } else {
          cmbLanguage.setNotNull(false);
          cmbLanguage.setSelectedItem(null);
          cmbLanguage.setEnabled(false);
        }
      }
    });
    cmbLanguage = LanguageComboBox.createComboBox();
    cmbLanguage.setNotNull(false);
    cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    // Rows are counted in line, which advances after the last component of each row. The optional
    // RMI rows push everything below them down.
    mainPanel = new ABSGridBagPanel();

    final int col1  = 1;
    final int col2  = 2;
    final int col3  = 3;
    final int col4  = 4;
    final int col5  = 5;
    final int col6  = 6;
    final int col7  = 7;
    final int col9  = 9;
    int       line = 1;

    mainPanel.addFilledComponent(lblDateSelection, line++, col1, col9, 1, 2);
    mainPanel.addComponent(lblFromDeliveryDate, line, col1);
    mainPanel.addComponent(dfFromDeliveryDate, line, col2, 1, 1);
    mainPanel.addComponent(rdFromDeliveryDate, line, col3, 2, 1);
    mainPanel.addComponent(lblToDeliveryDate, line, col5, 1, 1);
    mainPanel.addComponent(dfToDeliveryDate, line, col6, 1, 1);
    mainPanel.addComponent(rdToDeliveryDate, line++, col7, 2, 1);

    //RMI
    if (isRMI) {
      mainPanel.addComponent(lblShowBasedOn, line, col1);
      mainPanel.addComponent(btnGroupShowBasedOn.getRBButton(0), line, col2, 2, 1);
      mainPanel.addComponent(btnGroupShowBasedOn.getRBButton(1), line++, col4, 2, 1);
    }

    mainPanel.addFilledComponent(lblCustomerSelection, line++, col1, col9, 1, 2);
    mainPanel.addComponent(lblFromPlant, line, col1);
    mainPanel.addComponent(cmbFromPlant, line, col2, 3, 1);
    mainPanel.addComponent(lblToPlant, line, col5);
    mainPanel.addComponent(cmbToPlant, line, col6, 3, 1);
    mainPanel.addComponent(cbAllPlants, line++, col9, 1, 1);

    // The route range row exists only for RMI. Elsewhere the route combos are never shown.
    if (isRMI) {
      mainPanel.addComponent(lblFromRoute, line, col1, 1, 1);
      mainPanel.addComponent(cmbFromRoute, line, col2, 3, 1);
      mainPanel.addComponent(lblToRoute, line, col5, 1, 1);
      mainPanel.addComponent(cmbToRoute, line, col6, 3, 1);
      mainPanel.addComponent(cbAllRoutes, line++, col9, 1, 1);
    }

    mainPanel.addComponent(lblFromCustomer, line, col1);
    mainPanel.addComponent(srfFromCustomer, line, col2, 3, 1);
    mainPanel.addComponent(lblToCustomer, line, col5);
    mainPanel.addComponent(srfToCustomer, line, col6, 3, 1);
    mainPanel.addComponent(cbAllCustomers, line++, col9);
    mainPanel.addComponent(lblFromDepartment, line, col1);
    mainPanel.addComponent(cmbFromDepartment, line, col2, 3, 1);
    mainPanel.addComponent(lblToDepartment, line, col5);
    mainPanel.addComponent(cmbToDepartment, line, col6, 3, 1);
    mainPanel.addComponent(cbAllDepartments, line++, col9);

    mainPanel.addFilledComponent(lblProductSelections, line++, col1, col9, 1, 2);
    mainPanel.addComponent(lblFromActivity, line, col1);
    mainPanel.addComponent(cmbFromActivity, line, col2, 3, 1);
    mainPanel.addComponent(lblToActivity, line, col5);
    mainPanel.addComponent(cmbToActivity, line, col6, 3, 1);
    mainPanel.addComponent(cbAllActivities, line++, col9);
    mainPanel.addComponent(lblFromProductGroup, line, col1);
    mainPanel.addComponent(cmbFromProductGroup, line, col2, 3, 1);
    mainPanel.addComponent(lblToProductGroup, line, col5);
    mainPanel.addComponent(cmbToProductGroup, line, col6, 3, 1);
    mainPanel.addComponent(cbAllProductGroups, line++, col9);
    mainPanel.addComponent(lblFromProduct, line, col1);
    mainPanel.addComponent(srfFromProduct, line, col2, 3, 1);
    mainPanel.addComponent(lblToProduct, line, col5);
    mainPanel.addComponent(srfToProduct, line, col6, 3, 1);
    mainPanel.addComponent(cbAllProducts, line++, col9);
    mainPanel.addComponent(lblFromFinishingMethod, line, col1);
    mainPanel.addComponent(cmbFromFinishingMethod, line, col2, 3, 1);
    mainPanel.addComponent(lblToFinishingMethod, line, col5);
    mainPanel.addComponent(cmbToFinishingMethod, line, col6, 3, 1);
    mainPanel.addComponent(cbAllFinishingMethods, line++, col9, 1, 1);
    mainPanel.addComponent(lblTypeOfMerchandise, line, col1);
    mainPanel.addComponent(cbGarments, line, col2, 1, 1);
    mainPanel.addComponent(cbNonGarments, line, col3, 1, 1);
    // The type boxes are not placed in field order: Sales sits in column 4 and Emblems in column
    // 6.
    mainPanel.addComponent(cbEmblems, line, col6, 1, 1);
    mainPanel.addComponent(cbSales, line, col4, 1, 1);
    mainPanel.addComponent(cbResidentialItems, line, col7, 1, 1);
    mainPanel.addComponent(cbAllMerchandiseTypes, line++, col9);

    // Both section headings share one row: levels on the left, miscellaneous starting at column 6.
    mainPanel.addFilledComponent(lblShowLevels, line, col1, col5, 1, 2);
    mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, col6, col4, 1, 2);

      mainPanel.addComponent(cbPlantLevel, line, col1, 2, 1);
      mainPanel.addComponent(cbSelections, line++, col6, 3, 1);

      // RMI adds the route level box, which moves every later level box down one row and gives the
      // price box a row of its own. Otherwise the price box shares the last row with the language
      // combo.
      if (isRMI) {
        mainPanel.addComponent(cbRouteLevel, line, col1, 2, 1);
        mainPanel.addComponent(cbPreview, line++, col6, 3, 1);
        mainPanel.addComponent(cbCustomerLevel, line, col1, 2, 1);
        mainPanel.addComponent(cbPagePerCustomer, line++, col6, 3, 1);
        mainPanel.addComponent(cbDepartmentLevel, line, col1, 2, 1);
        mainPanel.addComponent(cbShowTheoreticalWeight, line++, col6, 3, 1);
        mainPanel.addComponent(cbConsumptionPointLevel, line, col1, 2, 1);
        mainPanel.addComponent(cbShowPackContents, line++, col6, 3, 1);
        mainPanel.addComponent(cbProductGroupLevel, line, col1, 2, 1);
        mainPanel.addComponent(cbCustomerLanguage, line++, col6, 3, 1);
        mainPanel.addComponent(cbSize, line, col1, 2, 1);
        mainPanel.addComponent(cmbLanguage, line++, col6, 3, 1);
        mainPanel.addComponent(cbShowPrices, line++, col1, 2, 1);
      } else {
        mainPanel.addComponent(cbCustomerLevel, line, col1, 2, 1);
        mainPanel.addComponent(cbPreview, line++, col6, 3, 1);
        mainPanel.addComponent(cbDepartmentLevel, line, col1, 2, 1);
        mainPanel.addComponent(cbPagePerCustomer, line++, col6, 3, 1);
        mainPanel.addComponent(cbConsumptionPointLevel, line, col1, 2, 1);
        mainPanel.addComponent(cbShowTheoreticalWeight, line++, col6, 3, 1);
        mainPanel.addComponent(cbProductGroupLevel, line, col1, 2, 1);
        mainPanel.addComponent(cbShowPackContents, line++, col6, 3, 1);
        mainPanel.addComponent(cbSize, line, col1, 2, 1);
        mainPanel.addComponent(cbCustomerLanguage, line++, col6, 3, 1);
        mainPanel.addComponent(cbShowPrices, line, col1, 2, 1);
        mainPanel.addComponent(cmbLanguage, line++, col6, 3, 1);
      }

    // Runs last, because the setters it calls touch nearly every component created above.
    fillDefaults();
  }

  /**
   * Checks the selection from top to bottom and stops at the first problem, showing an error
   * dialog and returning false. Each range with its 'All' box unticked needs both ends, with from
   * not after to. Each ticked range is replaced by wide bounds. On success it starts the report
   * thread and returns true.
   */
  @Override
public boolean actionOk() {
    java.sql.Date  minDeliveryDate = null;
    java.sql.Date  maxDeliveryDate = null;

    // Both date fields are checked for a value before either is converted, so the date comparison
    // below never sees null.
    if (dfFromDeliveryDate.getDate() == null) {
      JOptionPane.showMessageDialog(this, res.getString("Minimum_Delivery_date"), res.getString("Error"),
                                    JOptionPane.ERROR_MESSAGE);

      return false;
    }
    minDeliveryDate = dfFromDeliveryDate.getSQLDate();
    if (dfToDeliveryDate.getDate() == null) {
      JOptionPane.showMessageDialog(this, res.getString("Maximum_Delivery_date"), res.getString("Error"),
                                    JOptionPane.ERROR_MESSAGE);

      return false;
    }
    maxDeliveryDate = dfToDeliveryDate.getSQLDate();
    // Equal dates pass. Only a from date after the to date is refused.
    if (minDeliveryDate.compareTo(maxDeliveryDate) > 0) {
      JOptionPane.showMessageDialog(this, res.getString("Minimum_Delivery_Date"), res.getString("Error"),
                                    JOptionPane.ERROR_MESSAGE);

      return false;
    }

    // Read even when the radio group is not on screen. In that case it is the value 0 set by
    // fillDefaults.
    long   showLevel = btnGroupShowBasedOn.getSelectedValue();
    String minPlant;
    String maxPlant;

    if (!cbAllPlants.isSelected()) {
      if (cmbFromPlant.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Plant"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minPlant = ((Plant) cmbFromPlant.getSelectedItem()).getCode();
      if (cmbToPlant.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Plant"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxPlant = ((Plant) cmbToPlant.getSelectedItem()).getCode();
      // Plant codes compare as strings, character by character. Example: from 'B2' to 'B10' is
      // refused, because '2' sorts after '1' in the second position.
      if (minPlant.compareTo(maxPlant) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Plant1"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // Wide string bounds are used in place of a chosen range. A space sorts before every digit
      // and letter.
      minPlant = " ";
      maxPlant = "ZZZZZZ";
    }

    long minRouteNo;
    long maxRouteNo;
    if (!cbAllRoutes.isSelected()) {
      if (cmbFromRoute.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Route"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minRouteNo = ((Route) cmbFromRoute.getSelectedItem()).getRouteNumber();
      if (cmbToRoute.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxRouteNo = ((Route) cmbToRoute.getSelectedItem()).getRouteNumber();
      // Route numbers compare numerically, so an equal from and to route passes.
      if (maxRouteNo < minRouteNo) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route1"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // Outside RMI these are the only route bounds that can be sent, since the route box stays
      // ticked there.
      minRouteNo = 0;
      maxRouteNo = 999999;
    }

    long minCustomerNo;
    long maxCustomerNo;
    if (!cbAllCustomers.isSelected()) {
      if (srfFromCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Minimum_customer"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
      if (srfToCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Maximum_customer"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
      if (maxCustomerNo < minCustomerNo) {
        JOptionPane.showMessageDialog(this, res.getString("Maximum_customer1"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      minCustomerNo = 0;
      // A twelve-digit upper bound, so any customer number up to 999,999,999,999 falls inside.
      maxCustomerNo = 999999999999l;
    }

    // Any range that holds more than one customer, including 'All' with bounds 0 and 999999999999,
    // is refused when getDaysBetween of the to and from dates exceeds 45, unless the company is
    // PLS. Example: one customer in both fields may cover any span, while 'All' over more than 45
    // days is refused.
    if (minCustomerNo != maxCustomerNo) {
      if (ABSUtil.getDaysBetween(dfToDeliveryDate.getSQLDate(), dfFromDeliveryDate.getSQLDate()) > 45) {
      	if (!isPLS) {
	        JOptionPane.showMessageDialog(this, res.getString("msgCustomerRange"), res.getString("Error"),
	                                    JOptionPane.ERROR_MESSAGE);
	        return false;
      	}
      }
    }

    long minDepartmentCode;
    long maxDepartmentCode;
    if (!cbAllDepartments.isSelected()) {
      if (cmbFromDepartment.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Minimum_Department"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
      if (cmbToDepartment.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Maximum_Department"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
      if (maxDepartmentCode < minDepartmentCode) {
        JOptionPane.showMessageDialog(this, res.getString("Maximum_Department1"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // Department numbers use the same numeric bounds as routes when 'All' is ticked.
      minDepartmentCode = 0;
      maxDepartmentCode = 999999;
    }

    String minActivityCode;
    String maxActivityCode;
    if (!cbAllActivities.isSelected()) {
      if (cmbFromActivity.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Minimum_Activity"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minActivityCode = ((Activity) cmbFromActivity.getSelectedItem()).getCode();
      if (cmbToActivity.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Maximum_Activity"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxActivityCode = ((Activity) cmbToActivity.getSelectedItem()).getCode();
      // Activity codes compare as strings, like plants, so digit-length differences can reorder
      // them.
      if (minActivityCode.compareTo(maxActivityCode) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("Maximum_Activity1"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      minActivityCode = " ";
      maxActivityCode = "ZZZZZZ";
    }

    String minProductGroup;
    String maxProductGroup;
    if (!cbAllProductGroups.isSelected()) {
      if (cmbFromProductGroup.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Minimum_Product_Group"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
      if (cmbToProductGroup.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_Group"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
      if (minProductGroup.compareTo(maxProductGroup) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_Group1"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      minProductGroup = " ";
      maxProductGroup = "ZZZZZZ";
    }

    String minProduct;
    String maxProduct;
    if (!cbAllProducts.isSelected()) {
      if (srfFromProduct.getSelectedProduct() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Minimum_Product"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minProduct = srfFromProduct.getSelectedProduct().getCode();
      if (srfToProduct.getSelectedProduct() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Maximum_Product"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxProduct = srfToProduct.getSelectedProduct().getCode();
      if (minProduct.compareTo(maxProduct) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // Product bounds use twelve Z characters, where the other string ranges use six.
      minProduct = " ";
      maxProduct = "ZZZZZZZZZZZZ";
    }

    String minFinishingMethod;
    String maxFinishingMethod;
    if (!cbAllFinishingMethods.isSelected()) {
      if (cmbFromFinishingMethod.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_finishing_method"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minFinishingMethod = ((FinishingMethod) cmbFromFinishingMethod.getSelectedItem()).getCode();
      if (cmbToFinishingMethod.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_finishing_method"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxFinishingMethod = ((FinishingMethod) cmbToFinishingMethod.getSelectedItem()).getCode();
      if (minFinishingMethod.compareTo(maxFinishingMethod) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_finishing_method1"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      minFinishingMethod = " ";
      maxFinishingMethod = "ZZZZZZ";
    }

    boolean type_Garments;
    boolean type_NonGarments;
    boolean type_Emblems;
    boolean type_Sales;
    boolean type_ResidentialItems;

    if (!cbAllMerchandiseTypes.isSelected()) {
      type_Garments = cbGarments.isSelected();
      type_NonGarments = cbNonGarments.isSelected();
      type_Emblems = cbEmblems.isSelected();
      type_Sales = cbSales.isSelected();
      type_ResidentialItems = cbResidentialItems.isSelected();
      // The thread builds its type list from the ticked boxes and strips the leading comma, so at
      // least one box must be ticked.
      if ((!type_Garments) && (!type_NonGarments) && (!type_Emblems) && (!type_Sales) && (!type_ResidentialItems)) {
        JOptionPane.showMessageDialog(this, res.getString("At_least_one"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      type_Garments = true;
      type_NonGarments = true;
      type_Emblems = true;
      type_Sales = true;
      type_ResidentialItems = true;
    }

    // Level and option flags are read as they stand, including boxes that are disabled or not laid
    // out for this company.
    boolean plantlevel               = cbPlantLevel.isSelected();
//RMI
    boolean routelevel               = cbRouteLevel.isSelected();
    boolean customerlevel            = cbCustomerLevel.isSelected();
    boolean departmentLevel          = cbDepartmentLevel.isSelected();
    boolean consumptionPointLevel    = cbConsumptionPointLevel.isSelected();
    boolean productGroupLevel        = cbProductGroupLevel.isSelected();
    boolean size                     = cbSize.isSelected();
    boolean showPrices               = cbShowPrices.isSelected();
    boolean selections               = cbSelections.isSelected();
    boolean preview                  = cbPreview.isSelected();
    boolean pagePerCustomer          = cbPagePerCustomer.isSelected();
    boolean showTheoreticalWeight    = cbShowTheoreticalWeight.isSelected();
    boolean showPackContents = cbShowPackContents.isSelected();
    boolean useCustomerLanguage = cbCustomerLanguage.isSelected();

    String  languageCode;

    if (cbCustomerLanguage.isSelected()) {
      if (cmbLanguage.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("Language_must_be"), res.getString("Error"),
                                      JOptionPane.ERROR_MESSAGE);

        return false;
      } else {
        languageCode = ((Language) cmbLanguage.getSelectedItem()).getCode();
      }
    } else {
      // Without the language filter, the report still needs a language code. It comes from the
      // same rule the language listener uses.
      Language language = null;

      if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
        language = ABSSettings.getCurrentLanguage();
      } else {
        language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
      }

      // Reloads the language by ID so its code comes from the server. If the load fails, the error
      // is ignored and the code of the settings object is used.
      try {
        language = (Language) ProxyAppServer.getInstance().getCustomerMgr()
          .genericLoad(language.getID(), Language.class);
      } catch (Exception e) {}

      languageCode = language.getCode();
    }

    // The thread gets the checked values as arguments rather than reading the controls itself.
    try {
      (new MyThread(minDeliveryDate, maxDeliveryDate, showLevel, minPlant, maxPlant, minRouteNo, maxRouteNo,
                    minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode, minActivityCode, maxActivityCode,
                    minProductGroup, maxProductGroup, minProduct, maxProduct, type_Garments, type_NonGarments,
                    type_Emblems, type_Sales, type_ResidentialItems, plantlevel, routelevel, customerlevel,
                    departmentLevel, consumptionPointLevel, productGroupLevel, size, selections, preview,
                    pagePerCustomer, showTheoreticalWeight, showPackContents, useCustomerLanguage, languageCode,
                    minFinishingMethod, maxFinishingMethod, showPrices)).start();

      // Returns true as soon as the thread starts. Errors while building or printing the report
      // are handled inside the thread and do not reach this return value.
      return true;
    } catch (Exception e) {
      ExceptionHandler.handle(e);

      return false;
    }
  }

  /**
   * Does nothing until both activity combos hold a value. Both branches put product groups back to
   * 'All' and clear them. Only one activity in both combos leaves cbAllProductGroups enabled,
   * because product groups are loaded for a single activity.
   */
  public void checkActivitySelection() {
    if ((cmbFromActivity.getSelectedItem() != null) && (cmbToActivity.getSelectedItem() != null)) {
      if (cmbFromActivity.getSelectedItem().equals(cmbToActivity.getSelectedItem())) {
        cbAllProductGroups.setSelected(true);
        cbAllProductGroups.setEnabled(true);
        setProductGroupSelectionEnabled(false);
      } else {
        cbAllProductGroups.setSelected(true);
        cbAllProductGroups.setEnabled(false);
        setProductGroupSelectionEnabled(false);
      }
    }
  }

  /**
   * Waits until both plant combos hold a plant. Any change then resets customers to 'All' and
   * clears the customer range. One plant in both combos allows a customer range and limits both
   * customer searches to that plant's ID. Different plants lock customers to 'All'.
   */
  public void checkPlantSelection() {
    if ((cmbFromPlant.getSelectedItem() != null) && (cmbToPlant.getSelectedItem() != null)) {
      cbAllCustomers.setSelected(true);

      if (cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem())) {
        // Equal to !isRMI || value == 0. It is true for every other company, and for RMI only
        // while the radio group is on customers.
        cbAllCustomers.setEnabled(!isRMI || (isRMI &&
                                             (btnGroupShowBasedOn.getSelectedValue() == 0)));
        srfFromCustomer.setFilterForProcessedDefaultPlantIDFromBU(((Plant) cmbFromPlant.getSelectedItem()).getID());
        srfToCustomer.setFilterForProcessedDefaultPlantIDFromBU(((Plant) cmbFromPlant.getSelectedItem()).getID());
      } else {
        cbAllCustomers.setEnabled(false);
      }

      setCustomerSelectionEnabled(false);
      recheckPriceField();
    }
  }

  /**
   * Waits until both customer fields hold a customer. One customer in both allows a department
   * range and limits product groups and both product searches to that customer's ID. Different
   * customers lock departments to 'All' and return the product lists to their full form with
   * filter -1L. Both paths clear the department range and re-evaluate the price box.
   */
  public void checkCustomerSelection() {
    if ((srfFromCustomer.getSelectedCustomer() != null) && (srfToCustomer.getSelectedCustomer() != null)) {
      if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
        cbAllDepartments.setSelected(true);
        cbAllDepartments.setEnabled(true);
        setDepartmentSelectionEnabled(false);
        cmbFromProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
        cmbToProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
        srfFromProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
        srfToProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
      } else {
        cbAllDepartments.setSelected(true);
        cbAllDepartments.setEnabled(false);
        setDepartmentSelectionEnabled(false);
        cmbFromProductGroup.refresh();
        cmbToProductGroup.refresh();
        srfFromProduct.setFilterForCustomer(-1L);
        srfToProduct.setFilterForCustomer(-1L);
      }

      recheckPriceField();
    }
  }

  /**
   * Reacts to any property change whose source is the show-based-on group. It first resets routes
   * and customers to 'All', then sets the controls for the chosen mode. Any value other than 0 or
   * 1 gets only the reset.
   */
  private class MyRBChangeListener implements PropertyChangeListener {
    @Override
	public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getSource() == btnGroupShowBasedOn) {
        cbAllRoutes.setSelected(true);
        setRouteSelectionEnabled(false);
        cbAllCustomers.setSelected(true);
        setCustomerSelectionEnabled(false);

        switch (btnGroupShowBasedOn.getSelectedValue()) {
        case 0:
          dfToDeliveryDate.setEnabled(true);
          cbAllRoutes.setEnabled(false);
          // Customers can be chosen again only when one plant is in both combos, which is the same
          // condition checkPlantSelection applies.
          cbAllCustomers.setEnabled((cmbFromPlant.getSelectedItem() != null) &&
                                    cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
          cbRouteLevel.setEnabled(false);
          cbRouteLevel.setSelected(false);
          // Customers mode unticks every customer-side level, so the user starts the level chain
          // fresh.
          cbCustomerLevel.setEnabled(true);
          cbCustomerLevel.setSelected(false);
          cbDepartmentLevel.setEnabled(true);
          cbDepartmentLevel.setSelected(false);
          cbConsumptionPointLevel.setEnabled(true);
          cbConsumptionPointLevel.setSelected(false);

          break;
        // Routes mode locks the to date and customers, and enables the route range and route
        // level. The customer, department and consumption-point levels are unticked and locked.
        case 1:
          dfToDeliveryDate.setEnabled(false);
          cbAllRoutes.setEnabled(true);
          cbAllCustomers.setEnabled(false);
          cbRouteLevel.setEnabled(true);
          cbRouteLevel.setSelected(false);
          cbCustomerLevel.setEnabled(false);
          cbCustomerLevel.setSelected(false);
          cbDepartmentLevel.setEnabled(false);
          cbDepartmentLevel.setSelected(false);
          cbConsumptionPointLevel.setEnabled(false);
          cbConsumptionPointLevel.setSelected(false);

          break;
        }
      }
    }
  }

  /**
   * Model for the two radio buttons. Value 0 gets the 'Customers' text and value 1 the 'Routes'
   * text. These are the values MyRBChangeListener switches on and actionOk sends as
   * PARAM_SHOW_LEVEL.
   */
  private class ShowBasedOnRBBtnGroup extends ABSRBBtnGroupModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReportDeliveredProductsForm_Res");

    ShowBasedOnRBBtnGroup() {
      super();
      // Both arrays hold exactly two options, and index i holds value i.
      optionValues = new int[2];
      optionText = new String[2];
      optionValues[0] = 0;
      optionText[0] = res.getString("Customers");
      optionValues[1] = 1;
      optionText[1] = res.getString("Routes");
    }
  }

  //~--- inner classes ----------------------------------------------------------

  private class MyThread extends Thread {
    /**
     * Holds the checked selection. The fields are set once in the constructor and read only in
     * run.
     */
    Date minDeliveryDate;
    Date maxDeliveryDate;
    long showLevel;
    String minPlant;
    String maxPlant;
    long minRouteNo;
    long maxRouteNo;
    long minCustomerNo;
    long maxCustomerNo;
    long minDepartmentCode;
    long maxDepartmentCode;
    String minActivityCode;
    String maxActivityCode;
    String minProductGroup;
    String maxProductGroup;
    String minProduct;
    String maxProduct;
    boolean type_Garments;
    boolean type_NonGarments;
    boolean type_Emblems;
    boolean type_Sales;
    boolean type_ResidentialItems;
    boolean plantlevel;
    boolean routelevel;
    boolean customerlevel;
    boolean departmentLevel;
    boolean consumptionPointLevel;
    boolean productGroupLevel;
    boolean size;
    boolean selections;
    boolean preview;
    boolean pagePerCustomer;
    boolean showTheoreticalWeight;
    boolean showPackContents;
    boolean useCustomerLanguage;
    String languageCode;
    String minFinishingMethod;
    String maxFinishingMethod;
    boolean showPrices;

    /**
     * Copies every argument into its field. As a daemon, the thread does not keep the JVM running
     * if the application exits during a report.
     */
    MyThread(Date minDeliveryDate, Date maxDeliveryDate, long showLevel, String minPlant, String maxPlant,
             long minRouteNo, long maxRouteNo, long minCustomerNo, long maxCustomerNo, long minDepartmentCode,
             long maxDepartmentCode, String minActivityCode, String maxActivityCode, String minProductGroup,
             String maxProductGroup, String minProduct, String maxProduct, boolean type_Garments,
             boolean type_NonGarments, boolean type_Emblems, boolean type_Sales, boolean type_ResidentialItems,
             boolean plantlevel, boolean routelevel, boolean customerlevel, boolean departmentLevel,
             boolean consumptionPointLevel, boolean productGroupLevel, boolean size, boolean selections,
             boolean preview, boolean pagePerCustomer, boolean showTheoreticalWeight, boolean showPackContents,
             boolean useCustomerLanguage, String languageCode, String minFinishingMethod, String maxFinishingMethod,
             boolean showPrices) throws RemoteException {
      super();
      setDaemon(true);
      this.minDeliveryDate = minDeliveryDate;
      this.maxDeliveryDate = maxDeliveryDate;
      this.showLevel = showLevel;
      this.minPlant = minPlant;
      this.maxPlant = maxPlant;
      this.minRouteNo = minRouteNo;
      this.maxRouteNo = maxRouteNo;
      this.minCustomerNo = minCustomerNo;
      this.maxCustomerNo = maxCustomerNo;
      this.minDepartmentCode = minDepartmentCode;
      this.maxDepartmentCode = maxDepartmentCode;
      this.minActivityCode = minActivityCode;
      this.maxActivityCode = maxActivityCode;
      this.minProductGroup = minProductGroup;
      this.maxProductGroup = maxProductGroup;
      this.minProduct = minProduct;
      this.maxProduct = maxProduct;
      this.type_Garments = type_Garments;
      this.type_NonGarments = type_NonGarments;
      this.type_Emblems = type_Emblems;
      this.type_Sales = type_Sales;
      this.type_ResidentialItems = type_ResidentialItems;
      this.plantlevel = plantlevel;
      this.routelevel = routelevel;
      this.customerlevel = customerlevel;
      this.departmentLevel = departmentLevel;
      this.consumptionPointLevel = consumptionPointLevel;
      this.productGroupLevel = productGroupLevel;
      this.size = size;
      this.selections = selections;
      this.preview = preview;
      this.pagePerCustomer = pagePerCustomer;
      this.showTheoreticalWeight = showTheoreticalWeight;
      this.showPackContents = showPackContents;
      this.useCustomerLanguage = useCustomerLanguage;
      this.languageCode = languageCode;
      this.minFinishingMethod = minFinishingMethod;
      this.maxFinishingMethod = maxFinishingMethod;
      this.showPrices = showPrices;
    }

    /**
     * Fills the report engine's parameters, stores a ReportParam to get a run ID, passes that ID
     * to the report, then prints or previews. Any exception in this sequence is shown through
     * ExceptionHandler and ends the run.
     */
    @Override
	public void run() {
      try {
        // lets first read the weight unit settings
        String weightUnit = "Kg";

        try {
          // If this throws, the error is shown and 'Kg' is kept as the weight unit.
          weightUnit = ProxyAppServer.getInstance().getStringSettingValue("WEIGHTUNIT");
        } catch (Exception e) {
          ExceptionHandler.handle(e);
        }

        ReportEngineNew ren = new ReportEngineNew(ReportDeliveredProductsForm.reportName);

        // String.valueOf on java.sql.Date gives the yyyy-mm-dd form.
        ren.setParameter("{?PARAM_MIN_DELIVERYDATE}", String.valueOf(minDeliveryDate));
        ren.setParameter("{?PARAM_MAX_DELIVERYDATE}", String.valueOf(maxDeliveryDate));
        ren.setParameter("{?PARAM_SHOW_LEVEL}", String.valueOf(showLevel));
        ren.setParameter("{?PARAM_MIN_PLANT}", String.valueOf(minPlant));
        ren.setParameter("{?PARAM_MAX_PLANT}", String.valueOf(maxPlant));
        ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRouteNo));
        ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRouteNo));
        ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
        ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
        ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
        ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
        ren.setParameter("{?PARAM_MIN_ACTIVITY}", minActivityCode);
        ren.setParameter("{?PARAM_MAX_ACTIVITY}", maxActivityCode);
        ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
        ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
        ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
        ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
        ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", minFinishingMethod);
        ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", maxFinishingMethod);

        // The report gets every ticked type, comma separated in this order; at least one is
        // ticked.
        String types = "";
        if (type_Garments) {
          types += ",2";
        }

        if (type_NonGarments) {
          types += ",1";
        }

        if (type_Emblems) {
          types += ",4";
        }

        if (type_Sales) {
          types += ",3";
        }

        if (type_ResidentialItems) {
          types += ",5";
        }
        // Example: all five boxes ticked build ',2,1,4,3,5' and send '2,1,4,3,5'. Only
        // non-garments and sales give '1,3'.
        ren.setParameter("{?PARAM_TYPE_OF_MERCHANDISE}", types.substring(1));

        ren.setParameter("{?PARAM_SHOW_PLANT}", String.valueOf(plantlevel));
        ren.setParameter("{?PARAM_SHOW_ROUTES}", String.valueOf(routelevel));
        ren.setParameter("{?PARAM_SHOW_CUSTOMERS}", String.valueOf(customerlevel));
        ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(departmentLevel));
        ren.setParameter("{?PARAM_SHOW_DISTRIBUTIONPOINTS}", String.valueOf(consumptionPointLevel));
        ren.setParameter("{?PARAM_SHOW_PRODUCTGROUPS}", String.valueOf(productGroupLevel));
        ren.setParameter("{?PARAM_SHOW_SIZE}", String.valueOf(size));
        ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
        ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}", String.valueOf(pagePerCustomer));
        ren.setParameter("{?PARAM_SHOW_THEORETICAL_WEIGHT}", String.valueOf(showTheoreticalWeight));
        ren.setParameter("{?PARAM_SHOW_PACK_CONTENTS}", String.valueOf(showPackContents));
        ren.setParameter("{?PARAM_WEIGHT_UNIT}", String.valueOf(weightUnit));
        ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(useCustomerLanguage));
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
        // The plant name and business unit ID come from the current settings, not from the plant
        // range.
        ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
        ren.setParameter("{?PARAM_SHOW_PRICE}", String.valueOf(showPrices));
        ren.setParameter("{?PARAM_BUSINESSUNIT_ID}",
                         String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));

        // store the parameters, and add the reportrun ID to the report.
        ArrayList   params = new ArrayList<>();
        ReportParam rp     = null;

        // The parameter row is created with 1L when prices are shown and 0L otherwise.
        if (showPrices) {
          rp = new ReportParam(1L);
        } else {
          rp = new ReportParam(0L);
        }

        // dateValue1 holds the to date and dateValue2 the from date, the reverse of the report
        // parameter order.
        rp.setDateValue1(maxDeliveryDate);

        // When the plant's TAXDEFINITION setting is 'US', number1 gets -1L. Otherwise it gets the
        // ID of the taxable country from the customer manager.
        boolean isTaxDefinitionUS = ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(),
                "TAXDEFINITION").equals("US");

        if (isTaxDefinitionUS) {
          rp.setNumber1Value(-1L);
        } else {
          Country c = ProxyAppServer.getInstance().getCustomerMgr().getTaxableCountry();

          rp.setNumber1Value(c.getID());
        }

        rp.setDateValue2(minDeliveryDate);
        rp.setNumber2Value(minDepartmentCode); // used for min department
        rp.setNumber4Value(maxDepartmentCode); // used for max department
        // The finishing method bounds go into the row as well, including the wide ' ' and 'ZZZZZZ'
        // bounds when 'All' is ticked.
        rp.setStringValue1(minFinishingMethod);
        rp.setStringValue2(maxFinishingMethod);
        params.add(rp);

        // If storing the parameters fails, the error is shown and the report is not produced.
        long reportRunID = -1;

        try {
          // Returns the ID the report receives below as PARAM_REPORT_RUN_ID.
          reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(params);
        } catch (Exception e) {
          ExceptionHandler.handle(e);
          return;
        }

        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

        // The preview choice comes from the dialog, whose default fillDefaults took from the saved
        // print configuration.
        if (!preview) {
          PrintingEngineManager.getInstance().print(ren);
        } else {
          PrintingEngineManager.getInstance().printPreview(ren);
        }
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
    }
  }
}
