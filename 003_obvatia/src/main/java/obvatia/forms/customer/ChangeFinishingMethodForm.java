/*
 * Moves one customer product-list entry from its current finishing method to another, optionally
 * limited to a department range, a distribution point range, a wearer function range and a reason
 * code. initializeMainPanel creates res and the components, the constructor fills them from plpc
 * through fillDefaults, and the "All" check boxes switch each from/to combo pair off and on. On
 * OK, validateFields copies the chosen ranges into the min/max fields, the server is asked whether
 * the target entry already exists, and after any confirmation a ChangeFinishingMethodThread
 * carries a copy of those fields into the server call while a progress dialog follows it. When
 * that process finishes, the customer's table panel is repopulated.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.WearerFunctionComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ChangeFinishingMethodForm extends ABSSelectionDialog{
    
    /**
     * Loaded in initializeMainPanel; the title, every label and every message read from it, so it
     * is null until that method has run.
     */
    ABSResourceBundle res;     
    
    private JLabel lblCustomer;  
    private JABSRedisplayField txtCustomer;
    private JLabel lblProduct;
    private JABSRedisplayField txtProduct;
    private JLabel lblFinishingMethod;
    private JABSRedisplayField txtFinishingMethod;

    JABSFaddingLabel lblDestination;
    private JLabel lblToFinishingMethod;
    private FinishingMethodComboBox cmbToFinishingMethod;    
    
    JABSFaddingLabel lblFilters;    
    private JLabel lblFromDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;
    private JLabel lblFromDistributionPoint;  
    private DistributionPointComboBox cmbFromDistributionPoint;  
    private JLabel lblToDistributionPoint;  
    private DistributionPointComboBox cmbToDistributionPoint; 
    private JABSCheckBox cbAllDistributionPoints;
    private JLabel lblFromFunction;
    private WearerFunctionComboBox cmbFromFunction;
    private JLabel lblToFunction;
    private WearerFunctionComboBox cmbToFunction;
    private JABSCheckBox cbAllWearerFunctions;
    
    JABSFaddingLabel lblMiscellaneous;
    private JLabel lblReasonCode;
    private ReasonCodeComboBox cmbReasonCode;

    /**
     * The entry being changed; fillDefaults, the combo refreshes and actionOk all read its
     * customer, product, size definition and finishing method.
     */
    private ProductListPerCustomer plpc;
    private JABSTablePanel tablePanel;
    /**
     * Replaced by each ChangeFinishingMethodThread constructor; run reads the callback object back
     * from it.
     */
    private JGenerationProgress progressDlg;
    
    /**
     * Filter bounds filled by validateFields; each ID pair is -1 and each number range is 0 to
     * 999999 whenever the matching All box is ticked, and these values are copied into the worker
     * thread before it starts.
     */
    private long minDepID=-1, maxDepID=-1, minDepCode=0, maxDepCode=999999;
    private long minDipID=-1, maxDipID=-1, minDipCode=0, maxDipCode=999999;
    private long minFunctionID=-1, maxFunctionID=-1, reasonCodeID=-1;
    /**
     * Code bounds for the wearer function filter; with all functions ticked they span " " to
     * "ZZZZZZ".
     */
    private String minFunctionCode=" ", maxFunctionCode="ZZZZZZ";
    /**
     * reasonCodeID and reasonCode change only when a reason is selected, so with no selection they
     * keep -1 and "" or the values from an earlier attempt.
     */
    private String reasonCode="";
    private boolean allDepartments=false, allDistributionPoints=false, allFunctions=false;
    /**
     * False unless the server reports the PHASEINOUTPLPC module for the current plant; it gates
     * the phase-in/out warning in actionOk.
     */
    private boolean hasPHASEINOUTPLPC;
    
    /** Creates a new instance of ChangeFinishingMethodForm */
    public ChangeFinishingMethodForm() {
        // Passes null for the entry and the table panel, so fillDefaults is skipped and the fields
        // stay empty.
        this(MainFrame.getInstance(), null, null);
    }
            
    /**
     * res and all components are assigned only in initializeMainPanel, so setTitle and
     * fillDefaults rely on it having run before this point; plpc is stored first because
     * fillDefaults reads it throughout.
     */
    public ChangeFinishingMethodForm(Frame frame, ProductListPerCustomer plpc, JABSTablePanel tablePanel) {
        super(frame);
        setTitle(res.getString("titleChangeFinMeth"));
        this.plpc=plpc;
        this.tablePanel=tablePanel;
        if (this.plpc!=null) {
            fillDefaults();
        }
           // If the module lookup throws, the error is reported and hasPHASEINOUTPLPC stays false,
           // so the phase warnings are skipped.
           try {      
            hasPHASEINOUTPLPC= ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PHASEINOUTPLPC");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        } 
       
    }
    
    /**
     * Shows the current entry read-only, lists the other finishing methods as targets, starts
     * every filter at All and sets up the reason code combo.
     */
    private void fillDefaults(){
        // Wearer functions apply only when the product's type of merchandise is 2; otherwise the
        // row is hidden, but its All box is still ticked below, so validateFields takes the
        // all-functions branch.
        if (plpc.getProduct().getTypeOfMerchandise()!=2) {
            lblFromFunction.setVisible(false);
            cmbFromFunction.setVisible(false);
            lblToFunction.setVisible(false);
            cmbToFunction.setVisible(false);
            cbAllWearerFunctions.setVisible(false);
        }        
        
        // Customer
        txtCustomer.setText(String.valueOf(plpc.getCustomer().getNumber()),plpc.getCustomer().getName());
        
        // Product
        if (plpc.getProduct().getDescription(ABSSettings.getCurrentLanguage())!=null) {
            // The boolean argument is true for an inactive product; without a description in the
            // current language only the code is shown.
            txtProduct.setText(plpc.getProduct().getCode(),plpc.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription(),!plpc.getProduct().isActive());
        } else {
            txtProduct.setText(plpc.getProduct().getCode(), !plpc.getProduct().isActive());
        }
        
        // From Finishing method
        boolean existsProdFinMeth=false;
        // Only an active method is looked up; for an inactive one, or if the lookup fails and is
        // only logged, existsProdFinMeth stays false and the field is flagged the same way as an
        // inactive method.
        if (plpc.getFinishingMethod().isActive()) {
            try {
                existsProdFinMeth=ProxyAppServer.getInstance().getProductMgr().existsProductFinishingMethod(plpc.getProduct().getID(), plpc.getFinishingMethod().getID()); 
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, "");
            } 
        }
        if (plpc.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage())!=null) {
            txtFinishingMethod.setText(plpc.getFinishingMethod().getCode(), plpc.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()).getDescription(), (!plpc.getFinishingMethod().isActive() || !existsProdFinMeth));
        } else {
            txtFinishingMethod.setText(plpc.getFinishingMethod().getCode(),  (!plpc.getFinishingMethod().isActive() || !existsProdFinMeth));
        }
        
        // To finishing method
        cmbToFinishingMethod.refresh(plpc.getProduct().getID(), false, false);
        // ArrayList.remove(Object) drops the first element equal to the current method, so the
        // user cannot pick the method already in use; if no element is equal the list is
        // unchanged. The trimmed list is then set back into the model.
        ArrayList data=((POCodeMLDescriptionTableModel)cmbToFinishingMethod.getModel()).getDataArray();
        data.remove(plpc.getFinishingMethod());
        ((POCodeMLDescriptionTableModel)cmbToFinishingMethod.getModel()).setDataArray(data);
        
        // Filters
        cbAllDepartments.setSelected(true);
        // The distribution point box starts disabled because checkDistributionPointSelection is
        // the only place that enables it, and it does so only when one department is chosen as
        // both bounds.
        cbAllDistributionPoints.setSelected(true);
        cbAllDistributionPoints.setEnabled(false);
        cbAllWearerFunctions.setSelected(true);
        // Disabling clears each from/to pair and greys it out until its All box is unticked.
        setDepartmentSelectionEnabled(false);
        setDistributionPointSelectionEnabled(false);
        setFunctionSelectionEnabled(false); 
        
        // A size definition code of "*" leaves the reason code optional and disabled; any other
        // code makes it required, which validateFields enforces only while the combo is enabled.
        cmbReasonCode.setNotNull(!plpc.getSizeDefinition().getCode().equals("*"));
        cmbReasonCode.setEnabled(!plpc.getSizeDefinition().getCode().equals("*"));
        // Garment reasons for type 2 merchandise and linen reasons otherwise, matching the wearer
        // function rule above.
        if (plpc.getProduct().getTypeOfMerchandise()==2) {
            cmbReasonCode.refreshGarmentReason(); 
        } else {
            cmbReasonCode.refreshLinenReason();
        }
    }
    
    /**
     * Creates every component and lays them out in eleven rows: the read-only customer, product
     * and current method, the destination method, the three filter ranges with their All boxes,
     * and the reason code.
     */
    public void initializeMainPanel() throws Exception {
        // Loaded first because every label text below comes from this bundle.
        res=ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        
        lblCustomer = new JLabel();  
        lblCustomer.setText(res.getString("lblCustomer_Text2"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblCustomer.setLabelFor(txtCustomer);
        lblProduct = new JLabel();  
        lblProduct.setText(res.getString("lblProduct_Text2"));
        txtProduct = new JABSRedisplayField();
        txtProduct.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblProduct.setLabelFor(txtProduct);
        lblFinishingMethod = new JLabel();  
        lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));
        txtFinishingMethod = new JABSRedisplayField();
        txtFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblFinishingMethod.setLabelFor(txtFinishingMethod);
        
        lblDestination = new JABSFaddingLabel();
        lblDestination.setText(res.getString("titleDestination"));
        
        lblToFinishingMethod = new JLabel();  
        lblToFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));
        cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        cmbToFinishingMethod.setNotNull(true);        
        lblToFinishingMethod.setLabelFor(cmbToFinishingMethod);        
         
        lblFilters = new JABSFaddingLabel();
        lblFilters.setText(res.getString("titleFilters"));      
        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setNotNull(true);
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Any change to either department bound resets the distribution point filter through
        // checkDistributionPointSelection.
        cmbFromDepartment.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkDistributionPointSelection();
            }
        });
        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("lblTo_Text"));
        lblToDepartment.setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbToDepartment.setNotNull(true);
        cmbToDepartment.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkDistributionPointSelection();
            }
        });
        linkFromToField(cmbFromDepartment, cmbToDepartment);
        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("lblAll_Text"));
        // Ticking All disables and clears the pair; unticking reloads both combos and preselects
        // the widest range.
        cbAllDepartments.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
            }
        });        
        lblFromDistributionPoint = new JLabel();
        lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
        cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbFromDistributionPoint.setNotNull(true);
        cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblToDistributionPoint = new JLabel();
        lblToDistributionPoint.setText(res.getString("lblTo_Text"));
        lblToDistributionPoint.setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
        cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbToDistributionPoint.setNotNull(true);
        linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);      
        cbAllDistributionPoints = new JABSCheckBox();
        cbAllDistributionPoints.setText(res.getString("lblAll_Text"));
        cbAllDistributionPoints.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
            }
        });
        lblFromFunction = new JLabel();
        lblFromFunction.setText(res.getString("lblFromWearerFunction_Text"));
        cmbFromFunction = WearerFunctionComboBox.createComboBox();
        cmbFromFunction.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblToFunction = new JLabel();
        lblToFunction.setText(res.getString("lblTo_Text"));
        lblToFunction.setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
        cmbToFunction = WearerFunctionComboBox.createComboBox();
        cmbToFunction.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        linkFromToField(cmbFromFunction, cmbToFunction);
        cbAllWearerFunctions = new JABSCheckBox();
        cbAllWearerFunctions.setText(res.getString("lblAll_Text"));
        cbAllWearerFunctions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setFunctionSelectionEnabled(!cbAllWearerFunctions.isSelected());
            }
        });   
        
        lblMiscellaneous = new JABSFaddingLabel();
        lblMiscellaneous.setText(res.getString("titleMiscellaneous"));  
        lblReasonCode = new JLabel();  
        lblReasonCode.setText(res.getString("lblReasonCode_Text")); 
        cmbReasonCode = ReasonCodeComboBox.createComboBox(false,null);
        cmbReasonCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        
        mainPanel=new ABSGridBagPanel();
        mainPanel.addComponent(lblCustomer,1,1); 
        mainPanel.addComponent(txtCustomer,1,2,3,1); 
        mainPanel.addComponent(lblProduct,2,1);
        mainPanel.addComponent(txtProduct,2,2,3,1);
        mainPanel.addComponent(lblFinishingMethod,3,1);
        mainPanel.addComponent(txtFinishingMethod,3,2,3,1);
        // Section headings sit on their own rows between the groups of fields.
        mainPanel.addFilledComponent(lblDestination,4,1,5,1,2);   
        mainPanel.addComponent(lblToFinishingMethod,5,1);
        mainPanel.addComponent(cmbToFinishingMethod,5,2,3,1);
        mainPanel.addFilledComponent(lblFilters,6,1,5,1,2);         
        mainPanel.addComponent(lblFromDepartment,7,1);
        mainPanel.addComponent(cmbFromDepartment,7,2);
        mainPanel.addComponent(lblToDepartment,7,3);
        mainPanel.addComponent(cmbToDepartment,7,4);
        mainPanel.addComponent(cbAllDepartments,7,5);
        mainPanel.addComponent(lblFromDistributionPoint,8,1);
        mainPanel.addComponent(cmbFromDistributionPoint,8,2);
        mainPanel.addComponent(lblToDistributionPoint,8,3);
        mainPanel.addComponent(cmbToDistributionPoint,8,4);
        mainPanel.addComponent(cbAllDistributionPoints, 8, 5); 
        mainPanel.addComponent(lblFromFunction,9,1); 
        mainPanel.addComponent(cmbFromFunction,9,2); 
        mainPanel.addComponent(lblToFunction,9,3);
        mainPanel.addComponent(cmbToFunction,9,4);        
        mainPanel.addComponent(cbAllWearerFunctions,9,5);
        mainPanel.addFilledComponent(lblMiscellaneous,10,1,5,1,2);  
        mainPanel.addComponent(lblReasonCode,11,1); 
        mainPanel.addComponent(cmbReasonCode,11,2);    
    }
    
    /**
     * Checks the selections in screen order, shows the first error found and returns false; on
     * success it has copied each range into the min/max fields that actionOk passes to the worker
     * thread. Every branch rewrites its fields, so a range chosen in an earlier attempt is
     * discarded once its All box is ticked again.
     */
    private boolean validateFields(){ 
        
        if (cmbToFinishingMethod.getSelectedItem()==null) {
            JOptionPane.showMessageDialog(this, res.getString("msgChangeFinishingMethod_7"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        allDepartments=cbAllDepartments.isSelected();
        if (!cbAllDepartments.isSelected()) {
            if (cmbFromDepartment.getSelectedItem()==null) {
                JOptionPane.showMessageDialog(this, res.getString("msgChangeFinishingMethod_8"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }  else if (cmbToDepartment.getSelectedItem()==null) {
                JOptionPane.showMessageDialog(this, res.getString("msgChangeFinishingMethod_9"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (((Department)cmbFromDepartment.getSelectedItem()).getNumber() > ((Department)cmbToDepartment.getSelectedItem()).getNumber()) {
                JOptionPane.showMessageDialog(this, res.getString("msgChangeFinishingMethod_14"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // IDs and numbers are both kept because the server call takes both forms of each
            // bound.
            minDepID=((Department)cmbFromDepartment.getSelectedItem()).getID();
            maxDepID=((Department)cmbToDepartment.getSelectedItem()).getID();  
            minDepCode=((Department)cmbFromDepartment.getSelectedItem()).getNumber();
            maxDepCode=((Department)cmbToDepartment.getSelectedItem()).getNumber();  
        } else {
            minDepID=-1;
            maxDepID=-1;    
            minDepCode=0;
            maxDepCode=999999;    
        }
        
        allDistributionPoints=cbAllDistributionPoints.isSelected();
        if (!cbAllDistributionPoints.isSelected()) {
            if (cmbFromDistributionPoint.getSelectedItem()==null) {
                JOptionPane.showMessageDialog(this, res.getString("msgChangeFinishingMethod_10"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }  else if (cmbToDistributionPoint.getSelectedItem()==null) {
                JOptionPane.showMessageDialog(this, res.getString("msgChangeFinishingMethod_11"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber() > ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber()) {
                JOptionPane.showMessageDialog(this, res.getString("msgChangeFinishingMethod_15"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            minDipID=((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getID();
            maxDipID=((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getID();    
            minDipCode=((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
            maxDipCode=((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();      
        } else {
            minDipID=-1;
            maxDipID=-1;        
            minDipCode=0;
            maxDipCode=999999;     
        }
        
        allFunctions=cbAllWearerFunctions.isSelected(); 
        if (!cbAllWearerFunctions.isSelected()) {
            if (cmbFromFunction.getSelectedItem()==null) {
                JOptionPane.showMessageDialog(this, res.getString("msgChangeFinishingMethod_12"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }  else if (cmbToFunction.getSelectedItem()==null) {
                JOptionPane.showMessageDialog(this, res.getString("msgChangeFinishingMethod_13"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (((WearerFunction)cmbFromFunction.getSelectedItem()).getCode().compareTo(((WearerFunction)cmbToFunction.getSelectedItem()).getCode())>0) {
                JOptionPane.showMessageDialog(this, res.getString("msgChangeFinishingMethod_16"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minFunctionID = ((WearerFunction)cmbFromFunction.getSelectedItem()).getID();
            maxFunctionID = ((WearerFunction)cmbToFunction.getSelectedItem()).getID(); 
            minFunctionCode = ((WearerFunction)cmbFromFunction.getSelectedItem()).getCode();
            maxFunctionCode = ((WearerFunction)cmbToFunction.getSelectedItem()).getCode();
        } else {
            minFunctionID = -1;
            maxFunctionID = -1; 
            minFunctionCode = " ";
            maxFunctionCode = "ZZZZZZ";
        } 
        
        // While enabled the reason must be a real choice; a null, empty or "?" selection is
        // refused.
        if (cmbReasonCode.isEnabled() && (cmbReasonCode.getSelectedItem()==null || cmbReasonCode.getSelectedItem().equals("") || cmbReasonCode.getSelectedItem().equals("?"))) {
            JOptionPane.showMessageDialog(this, res.getString("msgReasonCodeMustBeSelected"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // The cast expects any selection to be a ReasonCode; when nothing is selected the previous
        // reasonCodeID and reasonCode are kept.
        if (cmbReasonCode.getSelectedItem()!=null) {
            reasonCodeID = ((ReasonCode)cmbReasonCode.getSelectedItem()).getID();
            reasonCode = ((ReasonCode)cmbReasonCode.getSelectedItem()).getCode();
        } 
        
        return true;
    }
    
    /**
     * Warns, without blocking the change, when the entry is linked to phase-in or phase-out
     * products. The server list is read as phase-in product at index 0 and phase-out product at
     * index 1, an ID above zero meaning one is set. If the lookup fails the error is reported, the
     * list stays null and no warning appears.
     */
    private void checkForPhaseInOutProduct(){
        ArrayList<Product> phaseProducts=null;
        try {
            phaseProducts=ProxyAppServer.getInstance().getProductMgr().getPhaseInOutProductsForPLPC(plpc.getID());
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);    
        }
        if (phaseProducts!=null) {
            Product phaseInProduct= phaseProducts.get(0);
            Product phaseOutProduct= phaseProducts.get(1);
            if (phaseInProduct.getID()>0) {
                JOptionPane.showMessageDialog(this, res.getString("msgChangedFMPhaseOut") + "\n"+  res.getString("msgProduct") + " " + phaseInProduct.getCode()+ " " +res.getString("msgPhaseInProduct") + " "  + res.getString("msgChangePhaseProductFM") , res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
            }
            if (phaseOutProduct.getID()>0) {
                JOptionPane.showMessageDialog(this, res.getString("msgChangedFMPhaseIn") + "\n" + res.getString("msgProduct") + " " + phaseOutProduct.getCode()+ " " + res.getString("msgPhaseOutProduct") + " " + res.getString("msgChangePhaseProductFM") , res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
            }
        }
    }
    
    /**
     * Closes the dialog and lets the table panel know, when there is one.
     */
    @Override
    public void actionCancel() {
        super.actionCancel();
        if (tablePanel!=null) {
            tablePanel.dialogClosed(); 
        }    
    }
    
    /**
     * Returns false to keep the dialog open, and true only once the worker thread has been
     * started, so the dialog closes while the change still runs on the server.
     */
    @Override
    public boolean actionOk() {
        if (!validateFields()) {
            return false;
        }
        // Only warns; the change goes ahead whatever the result.
        if (hasPHASEINOUTPLPC) {
            checkForPhaseInOutProduct();
        }
        FinishingMethod finMeth=(FinishingMethod)cmbToFinishingMethod.getSelectedItem();
        try {
            // A probe entry carrying only IDs: the same customer, product and size definition with
            // the new finishing method, used to ask the server whether that target entry already
            // exists.
            ProductListPerCustomer p=new ProductListPerCustomer();
            p.setCustomer(new Customer(plpc.getCustomer().getID()));
            p.setProduct(new Product(plpc.getProduct().getID()));
            p.setSizeDefinition(new SizeDefinition(plpc.getSizeDefinition().getID()));
            p.setFinishingMethod(new FinishingMethod(finMeth.getID()));
            ArrayList al=ProxyAppServer.getInstance().getContractMgr().existsProductListPerCustomer(p);
            
            // The server answers with a status code at index 0 and an entry at index 1; the entry
            // is passed on as plpcNew and, for status 3, supplies the date shown in the prompt.
            int val=((Integer)al.get(0)).intValue();
            ProductListPerCustomer plpcNew=(ProductListPerCustomer)al.get(1);
            
            // Statuses 1, 2 and 3 each need a confirmation; declining any of them keeps the dialog
            // open, and any other status goes straight to the thread.
            if (val==1) {
                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this,res.getString("msgChangeFinishingMethod_1"),res.getString("msgWarning"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)) {
                    return false;
                } 
            }
            if (val==2) {
                int option=JOptionPane.showConfirmDialog(this, res.getString("msgChangeFinishingMethod_31"), res.getString("Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (option != JOptionPane.YES_OPTION) {
                    // Declining here also clears the chosen target method, so the user must pick
                    // another before retrying.
                    cmbToFinishingMethod.setSelectedIndex(-1);
                    return false;
                }
            }
            if (val==3) {
                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this,res.getString("msgChangeFinishingMethod_2") + " " + ABSUtil.getDefaultDateFormat().format(plpcNew.getDateActive()) + ". " + res.getString("msgChangeFinishingMethod_3"),res.getString("msgWarning"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)) {
                    return false;
                }                
            }
            // The thread gets its own copies of the current filter values, so editing the dialog
            // afterwards cannot change the running job. Its constructor declares RemoteException,
            // which the catch below reports before keeping the dialog open.
            new ChangeFinishingMethodForm.ChangeFinishingMethodThread(plpc, plpcNew, val, minDepID, maxDepID, minDepCode, maxDepCode, minDipID, maxDipID, minDipCode, maxDipCode, minFunctionID, maxFunctionID, minFunctionCode, maxFunctionCode, reasonCodeID, reasonCode).start();

        } catch (Exception ex) {
            ExceptionHandler.handle(ex); 
            return false;
        }
        tablePanel.dialogClosed();
        return true;
    }
    
    /**
     * Disabling clears both department bounds; enabling reloads the customer's departments into
     * both combos and selects the first in From and the last in To, for example departments 1 to 8
     * in a list of eight.
     */
    private void setDepartmentSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromDepartment.setSelectedItem(null);
            cmbToDepartment.setSelectedItem(null);
        }
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);
        if (enabled) {
            cmbFromDepartment.refresh(plpc.getCustomer().getID(), true);
            cmbFromDepartment.setSelectedIndex(0);
            cmbToDepartment.refresh(plpc.getCustomer().getID(), true);
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
        } 
    }
    
    /**
     * Same pattern as departments, but both combos are loaded with the From department's
     * distribution points. This pairs with checkDistributionPointSelection, which enables the All
     * box only when From and To are the same department, so a department must be selected before
     * this is called with true.
     */
    private void setDistributionPointSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromDistributionPoint.setSelectedItem(null);
            cmbToDistributionPoint.setSelectedItem(null);
        }
        cmbFromDistributionPoint.setEnabled(enabled);
        cmbToDistributionPoint.setEnabled(enabled);
        if (enabled) {
            cmbFromDistributionPoint.refresh(((Department)cmbFromDepartment.getSelectedItem()).getID(), true);
            cmbFromDistributionPoint.setSelectedIndex(0);
            cmbToDistributionPoint.refresh(((Department)cmbFromDepartment.getSelectedItem()).getID(), true);
            cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);
        }
    }
    
    /**
     * Same pattern for wearer functions, loaded per customer; clearing goes through clearField
     * rather than a null selection.
     */
    private void setFunctionSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromFunction.clearField();
            cmbToFunction.clearField();
        }
        cmbFromFunction.setEnabled(enabled);
        cmbToFunction.setEnabled(enabled);
        if (enabled) {
            cmbFromFunction.refresh(plpc.getCustomer().getID());
            cmbFromFunction.setSelectedIndex(0);
            cmbToFunction.refresh(plpc.getCustomer().getID());
            cmbToFunction.setSelectedIndex(cmbToFunction.getModel().getSize()-1);
        }  
    }
    
    /**
     * Runs when either department bound changes. Once both are set, the distribution point filter
     * is reset to All and cleared, and its box is enabled only when both bounds are the same
     * department: departments 5 to 5 allow picking distribution points, 5 to 7 keeps all of them.
     * While either bound is empty nothing changes.
     */
    private void checkDistributionPointSelection() {
        if (cmbFromDepartment.getSelectedItem()!=null && cmbToDepartment.getSelectedItem()!=null) {
            cbAllDistributionPoints.setSelected(true);
            if (cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem())) {
                cbAllDistributionPoints.setEnabled(true);
            } else {
                cbAllDistributionPoints.setEnabled(false);
            } 
            setDistributionPointSelectionEnabled(false);
        }
    }
    
    /**
     * Runs the server-side change off the event thread and refreshes the table when the progress
     * dialog reports the end. It holds copies of the filter values it was built with and uses the
     * outer dialog's res, plpc, progressDlg and tablePanel.
     */
    private class ChangeFinishingMethodThread extends Thread implements ABSProcessListener {
        ProductListPerCustomer plpcOld;
        ProductListPerCustomer plpcNew;
        int val;
        long minDepID, maxDepID, minDepCode, maxDepCode;
        long minDipID, maxDipID, minDipCode, maxDipCode;
        long minFunctionID, maxFunctionID, reasonCodeID;
        String minFunctionCode, maxFunctionCode, reasonCode;
        
        ChangeFinishingMethodThread(ProductListPerCustomer plpcOld, ProductListPerCustomer plpcNew, int val, long minDepID, long maxDepID, long minDepCode, long maxDepCode, 
                                    long minDipID, long maxDipID, long minDipCode, long maxDipCode,
                                    long minFunctionID, long maxFunctionID, String minFunctionCode, String maxFunctionCode, 
                                    long reasonCodeID, String reasonCode) throws RemoteException {
            // Daemon, so a running change does not keep the JVM alive on exit.
            setDaemon(true);
            this.plpcOld=plpcOld; 
            this.plpcNew=plpcNew;
            this.val=val; 
            this.minDepID=minDepID; 
            this.maxDepID=maxDepID;
            this.minDipID=minDipID; 
            this.maxDipID=maxDipID;
            this.minFunctionID=minFunctionID; 
            this.maxFunctionID=maxFunctionID;    
            this.minDepCode=minDepCode; 
            this.maxDepCode=maxDepCode;
            this.minDipCode=minDipCode; 
            this.maxDipCode=maxDipCode;
            this.minFunctionCode=minFunctionCode; 
            this.maxFunctionCode=maxFunctionCode;   
            this.reasonCodeID=reasonCodeID;  
            this.reasonCode=reasonCode;  
            // The constructor runs on the caller's thread, so the progress dialog is created and
            // shown before start is called.
            progressDlg=new JGenerationProgress(res.getString("titleChangeFinMeth"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            // Registering this thread makes processFinished and processStarted the dialog's
            // callbacks for this job.
            progressDlg.addABSProcessListener(this);	
            // The callback object is named after this thread's hash code; the same object is set
            // on the progress dialog, handed with the dialog to a separate CallbackThread and
            // passed to the server in run.
            CallbackObject callbackObj=new CallbackObject(this.hashCode()+"");
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread=new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }		
        
        @Override
        public void run()  {
            try {
                // Sends the outer plpc, which is the same object held as plpcOld, with this
                // thread's copies of the filters.
                ProxyAppServer.getInstance().getContractMgr().changeFinishingMethod(progressDlg.getCallbackObject(), "ProductListPerCustomer", plpc, plpcNew, val, minDepID, maxDepID, minDepCode, maxDepCode, minDipID, maxDipID, minDipCode, maxDipCode, minFunctionID, maxFunctionID, minFunctionCode, maxFunctionCode, reasonCodeID, reasonCode);
            } catch (Exception ex) {
                // On failure the progress dialog is closed first and the error is shown with its
                // own message.
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgChangeFinishingMethod_4"));
            }
            
        }

        /**
         * Reloads the customer's currency when it has a positive ID, replacing the object on the
         * customer; a failed reload is only logged. The table, when present, is then repopulated
         * for that customer, which needs tablePanel to be a ProductListPerCustomersTable.
         */
        public void processFinished() {
            if (plpcOld.getCustomer().getCurrency() != null
                    && plpcOld.getCustomer().getCurrency().getID() > 0) {
                try {
                    plpcOld.getCustomer().setCurrency((Currency) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(plpcOld.getCustomer().getCurrency().getID(), Currency.class));
                } catch (Exception ex) {
                    ExceptionHandler.handleWithLogOnly(ex, res.getString(""));
                }
            }
            if (tablePanel!=null) {                
                ((ProductListPerCustomersTable)tablePanel).populate(plpcOld.getCustomer());
            }
        }
        
        /**
         * No setup is needed at start; the progress dialog is already visible from the
         * constructor.
         */
        public void processStarted() {
        }
    }
}
