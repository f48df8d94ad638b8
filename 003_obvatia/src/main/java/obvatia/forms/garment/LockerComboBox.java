/*
 * Editable Swing combo box that lists locker codes as strings, filled from the garment manager on
 * the application server through several refresh overloads. Each refresh empties the shared
 * LockerComboModel and refills it. The seven-argument overload skips the server call when its
 * arguments match the prev* fields from its last successful run. The other refreshes,
 * removeAllItems and a failed fetch overwrite prevLocker with a marker so that a later call with a
 * real locker value reloads. getSelectedItem, isFilled and getText fall back to the editor's text
 * field, so typed values count as input. An inner renderer draws each item as plain text, and an
 * optional key listener strips non-digits from the editor.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.Locker;
import obvatia.models.garment.LockerComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDataEntryField;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

public class LockerComboBox extends JComboBox implements ABSDataEntryField {
    
    /**
     * Same object passed to super as the data model, so adding or removing entries here changes
     * what the combo shows.
     */
    private LockerComboModel lockerTableModel;
    
    protected String fieldName;
    private boolean isNotNull = false;
    private Color notNullColor = null;
    private String notNullText = null;

    
    protected String helpText;
    protected LockerComboBox comboBox;
    protected LockerComboBoxRenderer comboBoxRenderer;
    /**
     * Combo background captured in the constructor; setEnabled gives it back to the editor field
     * when the combo is re-enabled.
     */
    Color bgColor;
    /**
     * The prev* fields hold the arguments of the last successful seven-argument refresh, which
     * returns early when all six match; prevBank must also be non-null to match.
     */
    long prevCustomerID; 
    String prevBank;
    long prevWearerID;
    boolean prevAlsoOccupied;
    long prevDeliveryPointID;
    /**
     * Marker value that the other refreshes, removeAllItems and a failed fetch write here, so the
     * cache check fails unless the next locker argument is this same string.
     */
    String prevLocker = "EMPTY";
  
  /**
   * Created once by setAllowOnlyDigits and removed from the editor by actionDestroy; it is null
   * while digit filtering is off.
   */
  private CbKeyListener cbKeyListener;


  /**
   * Reachable only through createComboBox. The renderer's popup check reads comboBox, which is set
   * here before the renderer is installed.
   */
  private LockerComboBox(LockerComboModel lockerTableModel) {
    super(lockerTableModel);
    comboBoxRenderer = new LockerComboBoxRenderer();
    this.lockerTableModel = lockerTableModel;   
    bgColor =  getBackground();
    comboBox = this;
    setRenderer(comboBoxRenderer);
  }

  /**
   * Returns <code>dataModel.getSelectedItem()</code>; if the combo box is editable
   * and that is null or empty, returns the text in the edit box instead.
   */
  public Object getSelectedItem() {
      // The cast needs the selected object to be a String, which holds for lockers added by the
      // refresh methods and addLocker.
      String obj = (String)dataModel.getSelectedItem();
      if (isEditable() && (obj==null || obj.equals(""))) {
          obj = ((JTextField)getEditor().getEditorComponent()).getText();
      }
      return obj;
  }


    /**
     * Builds the combo around a LockerComboModel created with null; entries arrive later through
     * the refresh methods, addLocker or refreshAndSelectExtraObj.
     */
    public static LockerComboBox createComboBox() {
        LockerComboBox combo;
        combo = new LockerComboBox(new LockerComboModel(null));
        return combo;
    }
    
    /**
     * Appends obj only when the model lacks it, then selects it, so a value missing from the last
     * fetch can still be displayed; calling it twice adds one entry.
     */
    public void refreshAndSelectExtraObj(Object obj) {
        if (lockerTableModel!=null &&  lockerTableModel.getIndexOf(obj)== -1) {
            lockerTableModel.addElement(obj);
        }
        setSelectedItem(obj);
    }

    /**
     * Loads all lockers of the customer and keeps distinct locker codes whose connected wearer
     * number lies in the inclusive range minWearerNo..maxWearerNo, further limited to one bank
     * when bank is non-empty. Example: with range 10..20 and bank "A", a locker of wearer 15 in
     * bank "A" is kept, while wearer 25 or bank "B" is dropped.
     */
    public void refresh(long customerID, long minWearerNo, long maxWearerNo, String bank) {
        prevLocker = "EMPTY";
        ArrayList dataArrayAux = new ArrayList();
        try
      {              
            SelectionCriteria conditions = new SelectionCriteria();
            conditions.addConditionWithDeletePrevious("customer_id", 1, customerID, 9);
            conditions.addConditionWithDeletePrevious("doNotLoadAllEmployments",1,Boolean.TRUE,9);
            dataArrayAux = ProxyAppServer.getInstance().getGarmentMgr().getAllLockers(conditions);
      }
      catch (Exception ex)
      {
            // After an error dataArrayAux stays the empty list, so the finally block still runs
            // and leaves the combo empty.
            ExceptionHandler.handle(ex);
        } finally {
            ArrayList dataArray = new ArrayList();
            for (int i=0; i<dataArrayAux.size(); i++) {
                Locker locker; 
                locker = (Locker) dataArrayAux.get(i);
                // Lockers without a connected wearer are skipped; the contains check keeps each
                // locker code once, even when several records share it.
                if (locker.getConnectedWearer()!=null && locker.getConnectedWearer().getWearerNumber()>=minWearerNo && 
                locker.getConnectedWearer().getWearerNumber()<=maxWearerNo && !dataArray.contains(locker.getLocker())) {
                    if (bank!=null && !bank.equals("")) {
                        if (locker.getBank().equals(bank)) {
                            dataArray.add(locker.getLocker());
                        }                        
                    }
                    else {
                        dataArray.add(locker.getLocker());
                    }
                }
            }

            // Old entries are removed before the new ones are added, so the list holds only this
            // call's result.
            lockerTableModel.removeAllElements();
            // The sort is lexicographic on strings, so "10" comes before "9".
            Collections.sort(dataArray);
            if (dataArray!=null && dataArray.size()!=0) {
                Iterator it = dataArray.iterator(); 
                String locker = null;   
                while (it.hasNext())
                {
                    locker = (String) it.next();
                    lockerTableModel.addElement(locker);
                }
            }
        }
        
    
    }
    
    /**
     * Unlike the other overloads this does not read the prev* cache, so it always reloads. It
     * resets the cache, since it refills the list.
     */
    public void refresh(long customerID, String bank, boolean alsoOccupied, long deliveryPointID) {
        prevLocker = "EMPTY";
        ArrayList dataArray=new ArrayList();      
      try
      {
            dataArray = ProxyAppServer.getInstance().getGarmentMgr().getAllLockersForBankAndCustomer(customerID,bank,alsoOccupied,deliveryPointID);                             
      }
      catch (Exception ex)
      {
            ExceptionHandler.handle(ex);
            // The return does not skip the finally block: the model is still emptied and, with
            // dataArray still empty, nothing is added.
            return;            
      } finally {
            lockerTableModel.removeAllElements();
            if (dataArray!=null && dataArray.size()!=0) {
                Iterator it = dataArray.iterator(); 
                String locker = null;   
                while (it.hasNext())
                {
                    locker = (String) it.next();
                    lockerTableModel.addElement(locker);
                }
            }
        }
    }
    
    /**
     * Same as the seven-argument form with subCustomer false, so it shares the prev* cache.
     */
    public void refresh(long customerID, String bank, long wearerID, boolean alsoOccupied, long deliveryPointID, String locker) {
        refresh(customerID, bank, wearerID, alsoOccupied, deliveryPointID, locker, false);
    }
    
    public void refresh(long customerID, String bank, long wearerID, boolean alsoOccupied, long deliveryPointID, String locker, boolean subCustomer) {
        ArrayList dataArray=new ArrayList();      
      // The early return leaves the current list and selection untouched when customer, bank,
      // wearer, occupancy flag, delivery point and locker equal those of the last successful call;
      // subCustomer is not part of this comparison, so changing only it also returns early.
      if (prevCustomerID==customerID && prevBank!=null && prevBank.equals(bank) && prevWearerID == wearerID && prevAlsoOccupied== alsoOccupied &&
          prevDeliveryPointID == deliveryPointID && prevLocker != null && prevLocker.equals(locker)) {
        return;          
      }
      try
      {
            // A null bank is sent as a single space.
            dataArray = ProxyAppServer.getInstance().getGarmentMgr().getAllLockersForBankAndCustomer(customerID,bank==null?" ":bank,wearerID,alsoOccupied,deliveryPointID,subCustomer);                             
      }
      catch (Exception ex)
      {
            ExceptionHandler.handle(ex);
            
            prevLocker = "EMPTY";
            // clearField runs here, before the finally block empties the model; the return still
            // lets finally run.
            clearField();
            return;
      } finally {
            lockerTableModel.removeAllElements();
            if (dataArray!=null && dataArray.size()!=0){
                Iterator it = dataArray.iterator(); 
                String lockers = null;   
                while (it.hasNext())
                {
                    lockers = (String) it.next();
                    lockerTableModel.addElement(lockers);
                }
            }
            
        }
      // The cache is updated only after a successful fetch. A failed fetch resets it, so a repeat
      // of the same call reloads.
      prevCustomerID=customerID;
      prevBank=bank;
      prevWearerID=wearerID;
      prevAlsoOccupied=alsoOccupied;
      prevDeliveryPointID=deliveryPointID;
      prevLocker=locker;
      // An empty result also clears the editor text, so no stale typed value is left over the
      // empty list.
      if (dataArray==null || dataArray.size()==0){
        clearField();          
      }
    
    }
    
    
    /**
     * Assumes the editor component is a JTextField, as do isFilled, getText and setEnabled.
     */
    public void clearField() {
        setSelectedItem(null);
        ((JTextField)getEditor().getEditorComponent()).setText("");
    }

    public void setABSToolTipText(String toolTip) {
        helpText = toolTip;
    }

    public String getABSToolTipText() {
        return helpText;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }


    public void setNotNull(boolean notNull) {
        this.isNotNull = notNull;
    }

    public void setNotNullColor(Color notNullColor) {
        this.notNullColor = notNullColor;
    }

    public Color getNotNullColor() {
        return notNullColor;
    }

    public void setNotNullText(String notNullText) {
        this.notNullText = notNullText;
    }

    public String getNotNullText() {
        return notNullText;
    }

    public boolean isNotNull() {
        return isNotNull;
    }
    
    public void setLabel(String lbl){
        this.getAccessibleContext().setAccessibleName(lbl);
    }

     /**
      * Returns false only when nothing is selected, the selected item is null or empty and the
      * editor is empty; for example, typed text "12" with no selection still counts as filled.
      */
     public boolean isFilled() {
        String text=((JTextField)getEditor().getEditorComponent()).getText();
        if ((getSelectedIndex()==-1) && (getSelectedItem()==null|| "".equals(getSelectedItem())) && (text==null|| "".equals(text)) )
            return false;
        return true;
    }

       /**
        * The editor field gets its background set separately, switching between the look-and-feel
        * disabled color and bgColor.
        */
       public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            ((JTextField)getEditor().getEditorComponent()).setBackground(UIManager.getColor("ComboBox.disabledBackground"));
        }
            else {
                ((JTextField)getEditor().getEditorComponent()).setBackground(bgColor);
            }
       }

       /**
        * Detaches the digit filter added by setAllowOnlyDigits; does nothing if it was never
        * added.
        */
       public void actionDestroy(){
       if (cbKeyListener !=null)
            getEditor().getEditorComponent().removeKeyListener(cbKeyListener);
       }

       /**
        * Renders each item as its toString text, or as empty text for null, using the list's font
        * and colors; the selection colors apply only while the popup is open.
        */
       class LockerComboBoxRenderer extends DefaultListCellRenderer {
            private Color  color = null;
            private Color oldColor = null;

            LockerComboBoxRenderer() {
                setOpaque(true);
                setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
            }

            /**
             * A non-null color becomes the background of unselected cells in place of the list
             * background; null restores the list background.
             */
            public void setColor(Color color) {
                if (color != null)
                    oldColor = getBackground();
                this.color = color;
            }


            public Component	getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {


                setHorizontalTextPosition( TRAILING );
                // With the popup closed, the cell in the combo's display area is drawn with normal
                // colors even for the selected item.
                if (isSelected && comboBox.isPopupVisible()) {
                    super.setBackground(list.getSelectionBackground());
                    super.setForeground(list.getSelectionForeground());
                }
                else {
                    if (color == null) super.setBackground(list.getBackground());
                    else super.setBackground(color);
                    super.setForeground(list.getForeground());                
                }

                setIcon( null );

                int selectedIndex = comboBox.getSelectedIndex();

                 if (value == null) {
                     setText( "" );
                 }
                 else {
                     String myText = "??"; 
                     
                     myText = value.toString();
                     setText( myText );
                 }


                setEnabled(list.isEnabled());
                setFont(list.getFont());
                setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder );
                return this;
            }

        public void setBackground(Color c) {
            // Ignored; colors are set through super in getListCellRendererComponent
        };

        public void setForeground(Color c) {
            // Ignored; colors are set through super in getListCellRendererComponent
        };

     }
       
    /**
     * Besides clearing the items it resets prevLocker, prevDeliveryPointID and prevBank; with
     * prevBank null the cache check cannot match, so the next seven-argument refresh reloads.
     */
    public void removeAllItems() {
        super.removeAllItems();
        prevLocker= "EMPTY";
        prevDeliveryPointID=-1;
        prevBank= null;
    }
    
    /**
     * Ignores null, empty and already present codes, so repeated calls add each locker once.
     */
    public void addLocker(String newLocker) {
        if (newLocker !=null && !newLocker.equals("") && lockerTableModel.getIndexOf(newLocker)== -1) {
            lockerTableModel.addElement(newLocker);            
        }
    }
    
    /**
     * Reads only the editor text and maps empty text to null, whatever the selected item is.
     */
    public String getText() {
        String text=((JTextField)getEditor().getEditorComponent()).getText();
        if (text!=null && !text.equals(""))
            return text;
        return null;
    }

    /**
     * Repeated calls attach the listener once, since it is created only while cbKeyListener is
     * null.
     */
    public void setAllowOnlyDigits() {
        if (cbKeyListener == null) {
            cbKeyListener = new CbKeyListener(this);
            getEditor().getEditorComponent().addKeyListener(cbKeyListener);
        }
    }

    private class CbKeyListener implements KeyListener {

        private JComboBox comboBox;
        
        public CbKeyListener(JComboBox box) {
            this.comboBox = box;
        }
        
        /**
         * On any non-digit key every non-digit character is removed from the editor text, both on
         * press and on release. Digits already entered are kept, so control keys such as arrows
         * or backspace change nothing here.
         */
        public void keyReleased(KeyEvent e) {
            // Only the main-row digit keys are let through untouched; other key codes, numpad
            // digits included, run the filter, which leaves all-digit text as it is.
            if (e.getKeyCode() >= KeyEvent.VK_0 && e.getKeyCode() <= KeyEvent.VK_9)
                return;
            JTextComponent text = (JTextComponent)comboBox.getEditor().getEditorComponent();
            String str = text.getText();
            // Example: "12a" becomes "12"; setText is called only when the text actually changes.
            if (!str.equals(str.replaceAll("[^0-9]", ""))) {
                str = str.replaceAll("[^0-9]", "");
                text.setText(str);
            }
        }
    
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() >= KeyEvent.VK_0 && e.getKeyCode() <= KeyEvent.VK_9)
                return;
            JTextComponent text = (JTextComponent)comboBox.getEditor().getEditorComponent();
            String str = text.getText();
            if (!str.equals(str.replaceAll("[^0-9]", ""))) {
                str = str.replaceAll("[^0-9]", "");
                text.setText(str);
            }
        }
        
        public void keyTyped(KeyEvent e) {
        }

        
    }       
       
}
