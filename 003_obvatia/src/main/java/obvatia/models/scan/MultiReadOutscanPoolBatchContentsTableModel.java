/*
 * Lists outscan pool batch lines by product, size and finishing method with ordered, delivered,
 * balance, now scanned and scanned quantities, and totals each numeric column in the footer. An
 * optional PackingNote set by the caller switches columns 3 and 5: with no note or an unlinked one
 * they show ordered quantity and balance, and with a linked note they show actual delivery and the
 * balance based on it. getValueAt and getSumColumnQuantity apply the same rule, so cells and
 * footer totals agree. The header bundle res is inherited.
 */
package obvatia.models.scan;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.scan.MultiReadOutscanPoolBatchContents;

import java.util.Iterator;

public class MultiReadOutscanPoolBatchContentsTableModel extends MultiReadBatchContentsTableModel{
    /**
     * Null until setPackingNote is called, and null is treated like an unlinked note.
     */
    private PackingNote packingNote;
    
    public Object getValueAt(int row, int col) {
        MultiReadOutscanPoolBatchContents line = (MultiReadOutscanPoolBatchContents)getObjectAt(row);

        switch(col){
            case 0: return line.getProductDescription();
            case 1: return line.getSizeDescription();
            case 2: return line.getFinishingMethodDescription();
            // The note is read again on every cell request, so a newly set note changes what
            // columns 3 and 5 return from then on.
            case 3: return (getPackingNote() == null || !getPackingNote().isLinkedNote())?line.getQuantityOrdered():line.getActualDelivery();
            case 4: return line.getQuantityDelivered();
            case 5: return (getPackingNote() == null || !getPackingNote().isLinkedNote())?line.getBalance():line.getBalanceBasedOnActualDelivery();
            case 6: return line.getApprovedQuantity();
            case 7: return line.getQuantityScanned();
            default: return null;
        }
    }
    
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public int getColumnCount() {
        return 8;
    }

    public String getColumnName(int col) {

        switch (col) {
        case 0: return res.getString("colProductDescription");
        case 1: return res.getString("colSizeDescription");
        case 2: return res.getString("colFinMethDescription");
        case 3: return res.getString("colQuantityOrdered");
        case 4: return res.getString("colQuantityDelivered");
        case 5: return res.getString("colBalance");
        case 6: return res.getString("colNowScanned");
        case 7: return res.getString("colScanned");
        default: return "";

        }
    }

    public Class getColumnClass(int col) {
        switch(col){
            case 0: return String.class;
            case 1: return String.class;
            case 2: return String.class;
            case 3: return Long.class;
            case 4: return Long.class;
            case 5: return Long.class;
            case 6: return Long.class;
            case 7: return Long.class;
            default: return String.class;
        }
    }

    public String getColumnProperty(int col) {
        return null;
    }
    
    /**
     * Columns 0 to 2 hold text; every other index goes to getSumColumnQuantity, which gives 0 for
     * indexes it does not handle, such as 8.
     */
    public Object getColumnFooterValue(int columnIndex){
        if(columnIndex == 0) return res.getString("Totals");
        else if(columnIndex == 1 || columnIndex == 2) return "";
        else return getSumColumnQuantity(columnIndex);
    }
    
    /**
     * Gives the same total as the footer of column 6, and 0 when there are no lines.
     */
    public long getNoOfApprovedItems(){
        Iterator i = getDataArray().iterator();
        long sum = 0;
        
        while(i.hasNext()){
            MultiReadOutscanPoolBatchContents line = (MultiReadOutscanPoolBatchContents)i.next();
            sum += line.getApprovedQuantity();
        }
        
        return sum;
    }
    
    /**
     * Walks every line once and adds the field for the requested column, using the same packing
     * note rule as getValueAt; for example ordered quantities 10 and 4 with no note give 14 for
     * column 3.
     */
    public long getSumColumnQuantity(int columnToSum){
        Iterator i = getDataArray().iterator();
        long sum = 0;
        
        while(i.hasNext()){
            MultiReadOutscanPoolBatchContents line = (MultiReadOutscanPoolBatchContents)i.next();
            switch(columnToSum){
                case 3: sum += (getPackingNote() == null || !getPackingNote().isLinkedNote())?line.getQuantityOrdered():line.getActualDelivery(); break;
                case 4: sum += line.getQuantityDelivered(); break;
                case 5: sum += (getPackingNote() == null || !getPackingNote().isLinkedNote())?line.getBalance():line.getBalanceBasedOnActualDelivery(); break;
                case 6: sum += line.getApprovedQuantity(); break;
                case 7: sum += line.getQuantityScanned(); break;
            }
        }
        
        return sum;
    }

	public PackingNote getPackingNote() {
		return packingNote;
	}

	/**
	 * Only stores the note; no table change event is fired here.
	 */
	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}
}
