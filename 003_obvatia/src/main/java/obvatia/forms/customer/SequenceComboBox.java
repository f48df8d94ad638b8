/*
 * Combo box whose list holds the Byte sequence numbers of one distribution point. refresh asks the
 * contract manager for that point's sequences and replaces the model's contents, getSelectedItem
 * returns the selection as a Byte, and the inner renderer draws each value as its text or as
 * blank. The ABSDataEntryField members only store field name, help text and not-null settings, and
 * isFilled reports whether a row is selected.
 */
package obvatia.forms.customer;

import obvatia.models.customer.SequenceComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDataEntryField;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.UIManager;

public class SequenceComboBox extends JComboBox implements
		ABSDataEntryField{
	private SequenceComboModel seqTableModel;
	protected String fieldName;
	private  boolean isNotNull = false;
	private Color notNullColor = null;
	private  String notNullText = null;
	protected String helpText;
	/**
	 * Points to the box itself so the inner renderer can reach it.
	 */
	protected SequenceComboBox comboBox;
	protected SequenceComboBoxRenderer comboBoxRenderer = new SequenceComboBoxRenderer();
	
	/**
	 * Private, so instances come from createComboBox, which starts with an empty model.
	 */
	private SequenceComboBox(SequenceComboModel seqTableModel)
	{
		super(seqTableModel);
		this.seqTableModel = seqTableModel;
		this.comboBox = this;
		setRenderer(comboBoxRenderer);
	}
	
	/**
	 * Casts to Byte, so the model must hold only Byte values or null; refresh adds only Bytes.
	 */
	public Object getSelectedItem()
	{
		return (Byte)this.dataModel.getSelectedItem();
	}
	
	public static SequenceComboBox createComboBox()
	{
		return  new SequenceComboBox(new SequenceComboModel(null));
	}
	
	/**
	 * Replaces the contents of the model with the sequences of the given distribution point.
	 */
	public void refresh(long distPointID)
	{
		// Starts as an empty list so that, when the server call throws before assigning, the
		// finally block still sees a non-null list and clears the model.
		ArrayList dataArray = new ArrayList();
		try
		{
			dataArray = ProxyAppServer.getInstance().getContractMgr().
					getAllSequencesStandardDelivery(distPointID);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		finally
		{
			// Both branches clear the model first, so a null or empty result leaves the box empty
			// instead of showing the previous point's sequences.
			if (dataArray == null || (dataArray.size() == 0))
				seqTableModel.removeAllElements();
			else
			{
				seqTableModel.removeAllElements();
				Iterator it = dataArray.iterator();
				while(it.hasNext())
					seqTableModel.addElement(((Byte)it.next()));
			}
		}
	}

public void clearField() {
	this.setSelectedItem(null);
	}

	public void setABSToolTipText(String toolTip) {
		this.helpText = toolTip;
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
	public Color getNotNullColor(){
		return notNullColor;
	}

	public void setNotNullText(String text) {
		this.notNullText = text;
	}

	public String getNotNullText(){
		return notNullText;
	}

	public boolean isNotNull() {
		return isNotNull;
	}

	public void setLabel(String lbl) {
		this.getAccessibleContext().setAccessibleName(lbl);
	}

	/**
	 * An index of -1 means nothing is selected, as after clearField sets the selection to null.
	 */
	@Override
	public boolean isFilled() {
		if(this.getSelectedIndex()==-1)
	      return false;
		else
		return true;
	}

	@Override
	public void actionDestroy() {
		
	}
	class SequenceComboBoxRenderer extends DefaultListCellRenderer{

		SequenceComboBoxRenderer()
		{
			// Gives 3 pixels of left padding; getListCellRendererComponent sets the border again
			// for each cell.
			setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
		}
		
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			setHorizontalTextPosition(TRAILING);
			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setIcon(null);
			int selIndex = comboBox.getSelectedIndex();
			// A null value, such as an empty selection, renders as empty text; other values use
			// toString, so Byte 4 shows as "4".
			if (value == null)
				setText("");
			else
			{
				String myText = "??";
				myText = value.toString();
				setText(myText);
			}
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			// The cell with focus gets the look-and-feel focus border, the others the renderer's
			// noFocusBorder.
			setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
			return this;
		}
	}

}
