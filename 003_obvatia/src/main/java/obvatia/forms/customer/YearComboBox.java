/*
 * Combo box that fills itself either with twelve numbers or with a run of years, and implements
 * the data-entry field contract by storing a field name, help text and not-null settings for the
 * surrounding form to read.
 */
package obvatia.forms.customer;

import obvatia.swing.ABSDataEntryField;
import obvatia.util.ABSUtil;

import java.awt.Color;
import java.util.Calendar;

import javax.swing.JComboBox;

public class YearComboBox extends JComboBox implements ABSDataEntryField {
	
	protected String fieldName;
	
	private boolean isNotNull = false;
	private Color notNullColor = null;
	private String notNullText = null;
	
    protected String helpText;
    
    
    public YearComboBox(){
        super();
        
        // Adds the Integers 0 to 11 as items.
        for(int i = 0; i < 12; i++){
            this.addItem(i);
        }
    }
    
    
    public YearComboBox(int fromYear){
        super();
        
        Calendar cal = Calendar.getInstance();
        
        int year = cal.get(Calendar.YEAR);
        
        // Adds each year from fromYear up to the current calendar year inclusive, as strings
        // left-padded to two characters with '0'; four-digit years are unchanged, and a fromYear
        // later than this year leaves the list empty.
        for(int i = fromYear; i <= year; i++){

            this.addItem(ABSUtil.LeftPad(String.valueOf(i), 2, '0'));
        }
        
    }

    
    public int getSelectedYear(){
        
        // Returns the selected position plus one, not the item's value: the first item gives 1,
        // and no selection gives 0.
        return this.getSelectedIndex() + 1;
    }


    public static YearComboBox createComboBox(int fromYear){
        return new YearComboBox(fromYear);
    }

    
    // For implementing ABSDataEntryField
    
    public void clearField() {
        this.setSelectedItem(null);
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

    public void actionDestroy() {
    }
    
    public void setNotNull( boolean notNull )
    {
        this.isNotNull = notNull;
    }

    public void setNotNullColor(Color color){
        this.notNullColor = color;
    }

    public Color getNotNullColor() {
        return notNullColor;
    }

    public void setNotNullText(String notNullText)
    {
        this.notNullText = notNullText;
    }
    
    public String getNotNullText()
    {
        return notNullText;
    }

    public boolean isNotNull()
    {
        return isNotNull;
    }

    /**
     * Filled means some item is selected, so after clearField selects null this returns false.
     */
    public boolean isFilled() {
        if ( this.getSelectedIndex() == -1 )
            return false;
        
        return true;
    }
    
}
