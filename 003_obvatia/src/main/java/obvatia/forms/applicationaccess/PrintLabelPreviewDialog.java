/*
 * Shows a small non-modal dialog that previews a label print job (printer, layout, quantity,
 * free-of-charge flag) and turns it into print-queue records on the application server. Every
 * constructor stores its targets, either a list of objects or one PersistentObject, and calls
 * initialize. initialize resolves the printer from the layout when none is passed, reads the
 * layout-choice and residential-charge settings, builds and fills the form, and starts a
 * one-second timer when nothing needs choosing. Pressing OK and the timer firing both lead to
 * createPrintQueue and then dispose. Cancel sets cancelPressed first, so createPrintQueue then
 * does nothing.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.forms.garment.LabelLayoutComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

public class PrintLabelPreviewDialog extends JDialog implements ActionListener{

    ABSResourceBundle res = ABSResourceBundle.getBundle("PrintLabel_Res");
    private javax.swing.JLabel lblPrinter;
    private JABSRedisplayField txtPrinter;
    private javax.swing.JLabel lblLayout;
    private LabelLayoutComboBox cmbLayout;
    private javax.swing.JLabel lblQuantity;
    private JABSRedisplayField txtQuantity;
    private JABSButton btnCancel;
    private JABSOKButton btnOK;
    private JABSCheckBox cbFreeOfCharge;
    /**
     * Set by Cancel, Escape or a failed constructor; createPrintQueue returns at once while it is
     * true, so closing never queues a job.
     */
    private boolean cancelPressed = false;
    /**
     * Labels per object; with a list the quantity field shows this value multiplied by the list
     * size.
     */
    private int quantity = 1;
    private LabelPrinter labelPrinter;
    private LabelLayout definedLabelLayout;
    private PersistentObject po = null;
    /**
     * Label type passed by the caller; it fills the layout combo and is sent unchanged for list
     * jobs.
     */
    private int labelTypeCodeOrName;
    /**
     * Queue label type for single-object jobs, derived by separatePersistentObjects or fixed at 5
     * when no object is given; only values accepted by setPrintQueueLabelType are stored.
     */
    private int printedQueueLabelType;
    /**
     * Created in initialize, so closeDialog checks it for null when initialization failed early.
     */
    private Timer timer;
    private Window parentWindow;
    /**
     * True when the LABELLAYOUTCHOICE setting allows choosing and the given layout is not a pool
     * layout; it forces the dialog visible, shows OK and the free-of-charge box, and keeps the
     * timer from starting.
     */
    private boolean enableChooseLayout;
    /**
     * Objects for a multi-object job; when non-null it takes precedence over po in
     * createPrintQueue.
     */
    private ArrayList pos;
    private BusinessUnit invoiceBU;
    /**
     * Value of the CHARGERESIDENTIALLABELS setting, or 1 when it cannot be read.
     */
    private int chargeResidentailLabels;
    /**
     * Whether initialize makes the dialog visible; forced true when layout choice is enabled.
     */
    private boolean show = true;
    private boolean shouldDisplayCancelButton = true;
    
    /**
     * List variant with a dialog owner, shown and with a Cancel button; if initialization throws,
     * it reports the error, marks the dialog cancelled and closes it without queueing.
     */
    public PrintLabelPreviewDialog(JDialog parentDialog, ArrayList pos, int labelTypeCodeOrName, 
            LabelPrinter labelPrinter, LabelLayout definedLabelLayout, int quantity) {  
        super(parentDialog);
        parentWindow = parentDialog;
        this.pos = pos;
        try {
          initialize(labelTypeCodeOrName, labelPrinter, definedLabelLayout, quantity);
        }
        catch(Exception ex) {
          ExceptionHandler.handleWithDialog(ex, res.getString("msgLabel_cannot_be"));
          cancelPressed = true;
          closeDialog();
        }
    }
    public PrintLabelPreviewDialog(JFrame parentDialog, ArrayList pos, int labelTypeCodeOrName, 
            LabelPrinter labelPrinter, LabelLayout definedLabelLayout, int quantity) {  
        super(parentDialog);
        parentWindow = parentDialog;
        this.pos = pos;
        try {
          initialize(labelTypeCodeOrName, labelPrinter, definedLabelLayout, quantity);
        }
        catch(Exception ex) {
          ExceptionHandler.handleWithDialog(ex, res.getString("msgLabel_cannot_be"));
          cancelPressed = true;
          closeDialog();
        }
    }
    /**
     * Defaults to showing the dialog together with a Cancel button.
     */
    public PrintLabelPreviewDialog(Frame parentDialog, ArrayList pos, int labelTypeCodeOrName, 
            LabelPrinter labelPrinter, LabelLayout definedLabelLayout, int quantity) {  
       
        this(parentDialog, pos, labelTypeCodeOrName, labelPrinter, definedLabelLayout, quantity, true, true);
        
    }
    public PrintLabelPreviewDialog(Frame parentDialog, ArrayList pos, int labelTypeCodeOrName, 
            LabelPrinter labelPrinter, LabelLayout definedLabelLayout, int quantity, boolean show, 
            boolean shouldDisplayCancelButton) {  
        super(parentDialog);
        parentWindow = parentDialog;
        this.pos = pos;
        this.show = show;
        this.shouldDisplayCancelButton=shouldDisplayCancelButton;
        try {
          initialize(labelTypeCodeOrName, labelPrinter, definedLabelLayout, quantity);
        }
        catch(Exception ex) {
          ExceptionHandler.handleWithDialog(ex, res.getString("msgLabel_cannot_be"));
          cancelPressed = true;
          closeDialog();
        }
    }
    
    /**
     * Single-object variant: po is checked and its queue type derived only after initialize; a
     * null po selects type 5 and later a test record. An unsupported po type throws
     * IllegalArgumentException out of the constructor, because that call lies outside the try.
     */
    public PrintLabelPreviewDialog(JDialog parentDialog, PersistentObject po, int labelTypeCodeOrName, 
            LabelPrinter labelPrinter, LabelLayout definedLabelLayout, int quantity)  {
        super(parentDialog);
        parentWindow = parentDialog;
        try {
          this.po = po;
          initialize(labelTypeCodeOrName, labelPrinter, definedLabelLayout, quantity);
        }
        catch(Exception ex) {
          ExceptionHandler.handleWithDialog(ex, res.getString("msgLabel_cannot_be"));
          cancelPressed = true;
          closeDialog();
        }
       
        if(po!=null) {
          separatePersistentObjects(po);
        }else {
          this.setPrintQueueLabelType(5);
        }
     
    }
    
    /**
     * These overloads fill in defaults (no invoice business unit, shown, Cancel shown) and all end
     * in the nine-argument constructor.
     */
    public PrintLabelPreviewDialog(Frame parentDialog, PersistentObject po, int labelTypeCodeOrName, 
            LabelPrinter labelPrinter, LabelLayout definedLabelLayout, int quantity, boolean show)  {
        this(parentDialog, po, labelTypeCodeOrName, labelPrinter, definedLabelLayout, quantity, null, show);
    }
    public PrintLabelPreviewDialog(Frame parentDialog, PersistentObject po, int labelTypeCodeOrName, 
            LabelPrinter labelPrinter, LabelLayout definedLabelLayout, int quantity)  {
        this(parentDialog, po, labelTypeCodeOrName, labelPrinter, definedLabelLayout, quantity, null);
    }
    public PrintLabelPreviewDialog(Frame parentDialog, PersistentObject po, int labelTypeCodeOrName, 
            LabelPrinter labelPrinter, LabelLayout definedLabelLayout, int quantity, BusinessUnit invoiceBU)  {
        this(parentDialog, po, labelTypeCodeOrName, labelPrinter, definedLabelLayout, quantity, invoiceBU, true);
    }
    public PrintLabelPreviewDialog(Frame parentDialog, PersistentObject po, int labelTypeCodeOrName, 
            LabelPrinter labelPrinter, LabelLayout definedLabelLayout, int quantity, BusinessUnit invoiceBU, 
            boolean show)  {
        this(parentDialog, po, labelTypeCodeOrName, labelPrinter, definedLabelLayout, quantity, invoiceBU, show, true);
    }
    /**
     * Full single-object constructor; invoiceBU is used only for non-residential single-object
     * jobs.
     */
    public PrintLabelPreviewDialog(Frame parentDialog, PersistentObject po, int labelTypeCodeOrName, 
            LabelPrinter labelPrinter, LabelLayout definedLabelLayout, int quantity, BusinessUnit invoiceBU,
            boolean show, boolean shouldDisplayCancelButton)  {
        super(parentDialog);
        this.show = show;
        this.shouldDisplayCancelButton  = shouldDisplayCancelButton;
        parentWindow = parentDialog;
        try {
          this.po = po;
          this.invoiceBU = invoiceBU;           
          initialize(labelTypeCodeOrName, labelPrinter, definedLabelLayout, quantity);
        }
        catch(Exception ex) {
          ExceptionHandler.handleWithDialog(ex, res.getString("msgLabel_cannot_be"));
          cancelPressed = true;
          closeDialog();
        }
       
        if(po!=null) {
          separatePersistentObjects(po);
        }else {
          this.setPrintQueueLabelType(5);
        }
     
    }
    
    /**
     * Accepts five item types. Residential items keep the default queue type, because their queue
     * record is created without it. The other four get the type that PrintQueue derives from the
     * object and labelTypeCodeOrName. Null or any other type throws.
     */
    private void separatePersistentObjects(PersistentObject po) {
      if(po!=null&&((po instanceof UniqueItem ) ||
        (po instanceof NonUniqueItem) || (po instanceof UniqueResidentialItem) || (po instanceof WorkOrderLine) || (po instanceof WearerEmployment))){
        this.po = po;
        if(!(po instanceof UniqueResidentialItem))
          this.setPrintQueueLabelType(PrintQueue.getLabelTypePrintQueue(po, labelTypeCodeOrName));
      }else {
        throw new IllegalArgumentException("Permitted argument types just UniqueItem, NonUniqueItem or WorkOrderLine, not null!");    
      }
    }
    
    private void initialize(int labelTypeCodeOrName, LabelPrinter labelPrinter, 
      LabelLayout definedLabelLayout, int quantity) throws Exception{
  
        setTitle(res.getString("title"));
        this.labelTypeCodeOrName = labelTypeCodeOrName;
        this.quantity = quantity;
        this.definedLabelLayout = definedLabelLayout;      
        // Without an explicit printer, the printer configured for this layout on the current
        // workstation is used; a lookup failure leaves it null.
        if(labelPrinter==null && definedLabelLayout!=null) {
          try {
            labelPrinter = ProxyAppServer.getInstance().getScanMgr().getConfiguredLabelPrinter(definedLabelLayout.getID(),
              ABSSettings.getWorkstationSettings().getID());
          }
          catch(Exception ex) {
            ExceptionHandler.handle(ex);
          }
        }
        this.labelPrinter = labelPrinter;
        try {
          // Preset so that a failed setting read leaves layout choice off.
          enableChooseLayout = false;
          enableChooseLayout = ProxyAppServer.getInstance().getBooleanSettingValue("LABELLAYOUTCHOICE");
          // A pool layout is never offered for change, whatever the setting says.
          if(definedLabelLayout != null && definedLabelLayout.isUsedForPool()) {
            enableChooseLayout = false;
          }
          // The user must see the dialog to choose a layout, so a caller's request to keep it
          // hidden is overridden.
          if(enableChooseLayout){
            show = true;
          }
        }
        catch(Exception e) {
          ExceptionHandler.handle(e);
        }
     
        try {
          chargeResidentailLabels = ProxyAppServer.getInstance().getIntegerSettingValue("CHARGERESIDENTIALLABELS");          
        }catch(Exception e) {
          // With this fallback of 1, the free-of-charge box stays unticked for residential items.
          chargeResidentailLabels = 1;
          ExceptionHandler.handle(e);
        }       
        try {
          // jbInit must run before fillFields, which writes into the components it creates.
          jbInit();
          fillFields();
          pack();
          centerDialog();
          if(show)
            setVisible(true);
          setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
          setModal(false);
          setResizable(false);
          // Ticks every second with this dialog as listener; actionPerformed stops it on the first
          // tick.
          timer = new Timer(1000, this);
          // Auto-print only when nothing must be chosen: with a layout given, a printer resolved
          // and choice off, the preview shows for one second and the job is then queued.
          if(!enableChooseLayout && definedLabelLayout!= null && labelPrinter!= null)
            timer.start();
        }
        catch(Exception e) {
          ExceptionHandler.handle(e);
        } 
    }

    
    /**
     * Accepts only 1 to 7, 9 and 10; for example 8 or 0 throws IllegalArgumentException with the
     * value appended to the message.
     */
    void setPrintQueueLabelType(int printedQueueLabelType) {
      if((printedQueueLabelType==1)||(printedQueueLabelType==2)||
         (printedQueueLabelType==3) ||(printedQueueLabelType==4) ||
         (printedQueueLabelType==5) || (printedQueueLabelType==10) 
         || (printedQueueLabelType==9) || (printedQueueLabelType==7) ||
         (printedQueueLabelType==6)) 
        this.printedQueueLabelType = printedQueueLabelType;
      else
        throw new IllegalArgumentException(res.getString("msgIllegal_Print_Queue")+printedQueueLabelType);    
    }
    
    /**
     * Runs on each layout selection. If the lookup throws, the previous printer is kept and shown
     * again. A null result clears the printer field.
     */
    protected void determinePrinter() {
       try {
            labelPrinter = ProxyAppServer.getInstance().getScanMgr().getConfiguredLabelPrinter(definedLabelLayout.getID(),
              ABSSettings.getWorkstationSettings().getID());
          }
          catch(Exception ex) {
            ExceptionHandler.handle(ex);
          }
          
          if(labelPrinter == null)
            txtPrinter.setText("");
          else
            txtPrinter.setText(labelPrinter.getCode(), labelPrinter.getDescription());  
    }
    
    private void jbInit() {
     
        lblPrinter = new JLabel();
        lblPrinter.setText(res.getString("lblPrinter_Text"));
        txtPrinter = new JABSRedisplayField();
        txtPrinter.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPrinter.setLabelFor(txtPrinter);
        
        lblLayout = new JLabel();
        lblLayout.setText(res.getString("lblLayout_Text"));
        // The combo offers the layouts for the caller's label type.
        cmbLayout = LabelLayoutComboBox.createComboBox(labelTypeCodeOrName);
        // Every selection change, including the programmatic one in fillFields, re-resolves the
        // printer for the chosen layout; a null selection leaves the layout null and the printer
        // unchanged.
        cmbLayout.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            definedLabelLayout=(LabelLayout)cmbLayout.getSelectedItem();
            if ( definedLabelLayout==null ) return;
            determinePrinter();
          }
        });
        cmbLayout.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblLayout.setLabelFor(cmbLayout);
        
        lblQuantity = new JLabel();
        lblQuantity.setText(res.getString("lblQuantity_Text"));
        txtQuantity = new JABSRedisplayField();
        txtQuantity.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        lblQuantity.setLabelFor(txtQuantity);
        
        // Named "cancel" so the Escape entry in the input map resolves to this action in the
        // action map.
        AbstractAction cancelAction = new AbstractAction("cancel") {
            public void actionPerformed(ActionEvent e) {
                cancelPressed = true;
                closeDialog();
            }
        };
        
        cbFreeOfCharge = new JABSCheckBox();
        cbFreeOfCharge.setText(res.getString("cbFreeOfCharge_Text"));
        
        if(this.shouldDisplayCancelButton){
        btnCancel = new JABSCancelButton(false);
        btnCancel.setText(res.getString("btn_Cancel"));
        // Escape, on key release, triggers cancel anywhere in the window; the binding exists only
        // when the Cancel button does.
        btnCancel.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        
        btnCancel.getActionMap().put(cancelAction.getValue("Name"), cancelAction);
        btnCancel.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              cancelPressed = true;
              closeDialog();
          }
        });
        }
        
        btnOK = new JABSOKButton(false);
        btnOK.setText(res.getString("btn_OK"));
        // OK re-reads the layout from the combo and refuses to close while the layout or the
        // printer is missing, so this path never queues with either one null.
        btnOK.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {  
            definedLabelLayout = (LabelLayout)cmbLayout.getSelectedItem();
            if(definedLabelLayout==null) {
                JOptionPane.showMessageDialog(btnOK,  res.getString("msgLabelLayoutSh"), 
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);   
                return;
            }
            
            if(labelPrinter==null) {
               JOptionPane.showMessageDialog(btnOK,  res.getString("msgLabel_Printer_not"), 
               res.getString("msgError"), JOptionPane.ERROR_MESSAGE); 
              return;
            }
            closeDialog();
          }
      });
        
        btnOK.setEnabled(true);
        
        getContentPane().setLayout(new BorderLayout());
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(lblPrinter, 1, 1);
        panel.addFilledComponent(txtPrinter, 1, 2, 2);
        panel.addComponent(lblLayout, 2, 1);
        panel.addFilledComponent(cmbLayout, 2, 2, 2);
        panel.addComponent(lblQuantity, 3, 1);
        panel.addComponent(txtQuantity, 3, 2);
        if(this.enableChooseLayout)
        panel.addComponent(this.cbFreeOfCharge, 4, 2);
        JPanel smallPanel = new JPanel(new GridLayout(1,2,5,0));
        // OK is only shown when the user has something to choose or supply; otherwise the timer
        // queues the job.
        if(enableChooseLayout || definedLabelLayout==null||labelPrinter==null)
          smallPanel.add(btnOK);
        
        if(this.shouldDisplayCancelButton)
          smallPanel.add(btnCancel);
        
        panel.addComponent(smallPanel, 5, 1, 2, 1, 10, 0);
        
        getContentPane().add(panel, BorderLayout.CENTER);
       
    }
    
    /**
     * Stops the timer first so it cannot queue a second time, then queues the job (skipped when
     * cancelled) and disposes.
     */
    protected void closeDialog() {
        if (timer!=null) {
          timer.stop();
        }
        createPrintQueue();
        this.dispose();
    }
    
    private void fillFields() throws Exception {
        // For lists the field shows the total label count; for example, quantity 2 for 3 objects
        // shows 6.
        if(pos!=null){
          txtQuantity.setText(String.valueOf(quantity*pos.size()));
        }else {
          txtQuantity.setText(String.valueOf(quantity));
        }
    
        // Selecting the layout fires the combo listener, which may replace labelPrinter through
        // determinePrinter; the explicit printer is restored, so it wins over the configured one.
        LabelPrinter givenPrinter = labelPrinter;
        cmbLayout.setSelectedItem(definedLabelLayout);
        if(givenPrinter != null)
          labelPrinter = givenPrinter;
        
        // The layout can be changed only when the layout or printer is missing, or when choice is
        // enabled.
        cmbLayout.setEnabled(definedLabelLayout==null||labelPrinter==null|| (enableChooseLayout));
        // For residential items the box is read-only and is ticked when the charge setting is
        // outside 1 to 3, for example 0 or 4; it only counts when layout choice is on.
        if(po!=null && po instanceof UniqueResidentialItem){
          cbFreeOfCharge.setEnabled(false);
          cbFreeOfCharge.setSelected((chargeResidentailLabels<1 || chargeResidentailLabels>3));
        }
        if(labelPrinter != null)
          txtPrinter.setText(labelPrinter.getCode(), labelPrinter.getDescription());
        else
          txtPrinter.setText("");
                
    }

    /**
     * Reacts only to the timer: it stops the timer so it does not fire again, queues the job and
     * disposes, the same steps as closeDialog.
     */
    public final synchronized void actionPerformed(ActionEvent e) {
        if (e.getSource() == timer) {
          if (timer.isRunning()) {
            timer.stop();
          }
          createPrintQueue();
          dispose();
        }
    }
    
    private void createPrintQueue() {
    	
		// Cancelled dialogs, including those whose constructor failed, queue nothing.
		if (cancelPressed)
			return;
		try {
			// Free of charge counts only when the checkbox is on the form, which is when layout
			// choice is enabled.
			boolean freeCharge = false;
			// Check if free of charge was selected
			freeCharge = (enableChooseLayout
					&& cbFreeOfCharge.isSelected() ? true : false);
			// Create print queue for single or multiple objects
			if (pos != null) {
				// List jobs send the caller's label type and the per-object quantity for all
				// objects in one call.
				ProxyAppServer
						.getInstance()
						.getApplicationAccessHelperMgr()
						.createPrinterQueueRecord(pos, labelTypeCodeOrName,
								labelPrinter.getID(),
								definedLabelLayout.getID(), quantity,
								freeCharge);
			} // Create a test print queue record when no object is given
			else if (po == null) {
				// With neither a list nor an object, only a test record for the printer and layout
				// is created.
				ProxyAppServer.getInstance().getApplicationAccessHelperMgr()
						.createPrinterQueueTestRecord(labelPrinter.getID(),
								definedLabelLayout.getID());
			} // Create print queue for uniqueResidential items
			else if (po instanceof UniqueResidentialItem) {
				// Residential items pass quantity and free of charge but neither the derived queue
				// type nor invoiceBU.
				ProxyAppServer.getInstance().getApplicationAccessHelperMgr()
						.createResidentialPrinterQueueRecord(po,labelPrinter.getID(),definedLabelLayout.getID(),-1L,quantity,true,freeCharge);
			}
			else {
				// Other single objects use the queue type derived in separatePersistentObjects,
				// together with invoiceBU.
				ProxyAppServer.getInstance().getApplicationAccessHelperMgr()
						.createPrinterQueueRecord(po, printedQueueLabelType,
								labelPrinter.getID(),
								definedLabelLayout.getID(), quantity,
								invoiceBU, freeCharge);
			}
		} catch (Exception ex) {
			// A server failure is only reported in a dialog; the dialog is still disposed
			// afterwards.
			ExceptionHandler.handleWithDialog(ex, "Cannot print label(s)!");
		}

	}
  
    /**Centers the dialog over the parent window.*/
    protected void centerDialog() {
      // Uses the parent's bounds instead of the screen's; the dialog size is clamped to the parent
      // so the offset never goes negative. For example, a parent of 800x600 at (100,50) and a
      // dialog of 300x200 give (350,250).
      Dimension screenSize = parentWindow.getSize();
      Point p =  parentWindow.getLocation();
      Dimension frameSize = this.getSize();
      if (frameSize.height > screenSize.height) {
        frameSize.height = screenSize.height;
      }
      if (frameSize.width > screenSize.width) {
        frameSize.width = screenSize.width;
      }
      setLocation((int)p.getX() + (screenSize.width - frameSize.width) / 2, 
        (int)p.getY() + (screenSize.height - frameSize.height) / 2);
    }
 
}
