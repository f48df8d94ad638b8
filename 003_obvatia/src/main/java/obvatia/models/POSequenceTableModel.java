package obvatia.models;

import obvatia.bl.IPOSequence;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.TableModelConstraintException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * TableModel for displaying and editing a list of IPOSequence PO objects.
 */
abstract public class POSequenceTableModel extends ABSPOChildTableModel {

    /**
     * Called before the sequenceNumber to objects are swapped.
     * @param poSeq1 IPOSequence
     * @param poSeq2 IPOSequence
     */
    public void actionBeforeSeqSwapped(IPOSequence poSeq1, IPOSequence poSeq2) {
    }

    /**
     * swap the sequence numbers for the objects corresponding to the two rows.
     * @param row1 int
     * @param row2 int
     */
    public void swapRows(int row1, int row2) {
        IPOSequence poSeq1 = (IPOSequence) getObjectAt(row1);
        IPOSequence poSeq2 = (IPOSequence) getObjectAt(row2);
        // The hook sees both objects before their sequence numbers change.
        actionBeforeSeqSwapped(poSeq1, poSeq2);
        short sequence = poSeq2.getSequenceNumber();
        poSeq2.setSequenceNumber(poSeq1.getSequenceNumber());
        poSeq1.setSequenceNumber(sequence);
        // Objects flagged 'I' keep that flag so they are still inserted; any other flag becomes
        // 'U' so the new order is saved.
        if (poSeq1.getDbFlag() != 'I') {
            poSeq1.setDbFlag('U');
        }
        if (poSeq2.getDbFlag() != 'I') {
            poSeq2.setDbFlag('U');
        }
        // The visible row positions are swapped as well, so each row keeps showing the object it
        // showed before, now under its new sequence number.
        Object obj = visibleIndexes.get(row1);
        visibleIndexes.set(row1, visibleIndexes.get(row2));
        visibleIndexes.set(row2, obj);
        fireTableRowsUpdated(row1, row2);
        isAnythingEdited = true;
    }

    /**
     * get the sequence number following the highest one in use by a not deleted object.
     * @return short
     */
    public short getNextUnusedSequenceNumber() {
        short maxSeqNo = 0;
        Iterator it = objectList.iterator();
        while (it.hasNext()) {
            IPOSequence pos = (IPOSequence) it.next();
            // Objects flagged 'D' are ignored, so their numbers can be reused. With live numbers
            // 1, 2 and 5 the result is 6; an empty list gives 1.
            if ( (pos.getSequenceNumber() > maxSeqNo) && (pos.getDbFlag() != 'D')) {
                maxSeqNo = pos.getSequenceNumber();
            }
        }
        return (short) (maxSeqNo + 1);
    }


    /**
     * @param obj Object
     * @throws TableModelConstraintException
     * @see obvatia.swing.table.ABSPOTableModel#addObject(Object)
     */
    public void addObject(Object obj) throws TableModelConstraintException {
        IPOSequence poSeq = (IPOSequence) obj;
        // Every added object is renumbered, whatever sequence number it had before.
        poSeq.setSequenceNumber(getNextUnusedSequenceNumber());
        super.addObject(obj);
    }

    /**
     * Fills the models data with data from the given list.
     * Creates a new Vector with the length as indicated by the given <code>ArrayList</code>
     * and populates the vector with objects from the <code>ArrayList</code>.
     * Each object always gets the dbFlag 'X'
     * @param list ArrayList
     * @throws TableModelConstraintException
     */
    public void populate(ArrayList list) throws TableModelConstraintException {
        // A null list gives an empty model rather than an error.
        if (list == null) {
            setDataArray(new ArrayList());
            return;
        }
        setDataArray(new ArrayList(list.size()));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            IPOSequence poSeq = (IPOSequence) it.next();
            // The object first gets a fresh sequence number through addObject and is then reset to
            // 'X', so loading does not mark it as changed.
            addObject(poSeq);
            poSeq.setDbFlag('X');
        }
    }

    /**
     * add a poObject to the list without taking care of the sequenceNumber
     * @param obj Object
     * @throws TableModelConstraintException
     */
    public void addObjectNoSeq(Object obj) throws TableModelConstraintException {
        super.addObject(obj);
    }
}
