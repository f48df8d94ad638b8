/*
 * A read-only grid that compares, attribute by attribute, the value on the customer's product list
 * with the contract's value for one product compliancy status. getCollection walks the DTO's
 * attributes and keeps those whose values differ, plus all others when the "show compliant lines"
 * box is ticked. Toggling the box repopulates the grid, and setDtoProductCompliancyStatus selects
 * which product is compared.
 */
package obvatia.forms.contract;

import obvatia.dto.contract.DTOProductAttributeCompliancyStatus;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.models.customer.ProductAttributeCompliancyStatusTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The attributes of the product line selected in the compliancy status grid: the value on the
 * customer's product list against the contract's value. Without "show compliant lines" only the
 * attributes whose values differ are shown.
 */
public class ProductAttributeCompliancyStatusTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private JCheckBox cbShowCompliantLines;
	private DTOProductCompliancyStatus dtoProductCompliancyStatus;

	public ProductAttributeCompliancyStatusTable(JABSPresentationObject parent) {
		// Only print and column selection are offered, so rows cannot be added or changed.
		super(false, CONFIG_PRINT | CONFIG_SHOW_COLUMNS);
		setParentPresentationObject(parent);
	}

	protected void createAddToolPanel() {
		addToolPanel = new JPanel();
		cbShowCompliantLines = new JCheckBox(ABSResourceBundle.getBundle("ContractComponents_Res").getString("cbShowCompliantLines"));
		// Each change of the box refills the grid from the current DTO.
		cbShowCompliantLines.addItemListener(e -> populate());
		addToolPanel.add(cbShowCompliantLines);
	}

	/**
	 * Selecting the box from code fires the item listener when the state changes, so the grid
	 * refills as it would for a click.
	 */
	public void selectShowCompliantLines(boolean select) {
		cbShowCompliantLines.setSelected(select);
	}

	public void setDtoProductCompliancyStatus(DTOProductCompliancyStatus dto) {
		this.dtoProductCompliancyStatus = dto;
	}

	protected IABSTableModel initTableModel() {
		return new ProductAttributeCompliancyStatusTableModel();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// No dialog is returned, so rows have no edit form.
		return null;
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		ArrayList rows = new ArrayList();
		// Without a DTO or without attributes, the grid is empty.
		if (dtoProductCompliancyStatus == null || dtoProductCompliancyStatus.getAttributes() == null) {
			return rows;
		}
		for (Iterator it = dtoProductCompliancyStatus.getAttributes().iterator(); it.hasNext();) {
			DTOProductAttributeCompliancyStatus attribute = (DTOProductAttributeCompliancyStatus) it.next();
			// Two null values count as compliant. For example, "M" against "M" is compliant, while
			// "M" against "L", or null against "L", is not.
			boolean compliant = attribute.getPlpcValue() == null ? attribute.getContractValue() == null
					: attribute.getPlpcValue().equals(attribute.getContractValue());
			// With the box unticked, only the differing attributes are kept; with it ticked, every
			// attribute is kept.
			if (!compliant || cbShowCompliantLines.isSelected()) {
				rows.add(attribute);
			}
		}
		return rows;
	}
}
