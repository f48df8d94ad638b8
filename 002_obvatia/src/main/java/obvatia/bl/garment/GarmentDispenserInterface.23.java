package obvatia.bl.garment;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import java.io.IOException;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope ("prototype")
public class GarmentDispenserInterface implements MethodObject
{
    ABSResourceBundle res;

    // Stays null until the first addCustlines call.
    private ArrayList custImported = null; // list that contains the customers found in the interface to be imported 

    // Returns the personal number as a Long (-1 when missing or not numeric) or as the raw string,
    // depending on whether the dispenser customer uses wearer numbers.
    private Object readPersonalNumber(String importLineSubstring, CustomerGarmentDispenser customerGarmentDispenser) {
        if (importLineSubstring == null || importLineSubstring.isEmpty()) {
            return (customerGarmentDispenser.useWearerNumber()) ? -1L: "";
        }

        // A non-numeric value stays -1, so with wearer numbers it is later treated as an empty
        // personal number.
        long l = -1;
        try {
            l = Long.parseLong(importLineSubstring);
        } catch (NumberFormatException ignored) {}

        return (customerGarmentDispenser.useWearerNumber()) ? l: importLineSubstring;
    }

    private boolean isEmptyPersonalNumber(Object personalNumber, CustomerGarmentDispenser customerGarmentDispenser) {
        // The cast must match readPersonalNumber under the same useWearerNumber setting: a Long
        // when wearer numbers are used, otherwise a String.
        return (customerGarmentDispenser.useWearerNumber()) ? ((Long)personalNumber) == -1: ((String)personalNumber).isEmpty();
    }

		
    private String getStrUnimat(int prevIdx, int nextIdx, String importLine) {
        if (prevIdx < 0) return "";
        if (importLine == null || prevIdx + 2 > importLine.length()) return "";
        if (importLine == null || importLine.equals("")) return "";

        // Takes the text between the two indexes, skipping two characters after prevIdx and one
        // before nextIdx. For example, prevIdx 3 and nextIdx 10 give characters 5 to 8, trimmed.
        // Too short a gap gives "".
        return (nextIdx < 1 || prevIdx + 2 >= nextIdx - 1) ? "" :
            importLine.substring(prevIdx + 2, nextIdx - 1).trim();
    }

    // Accumulates the number of lines and errors per customer; the counters are kept in
    // the contract-weeks-left and interface-id fields of the customer object.
    private void addCustlines(long custID, long nrLines, long nrError)
    {
        Customer c = new Customer(custID);
        if (custImported == null) {
            custImported = new ArrayList();
            c.setContractWeeksLeft(nrLines);
            c.setCustInterfaceID(nrError);
            custImported.add(c);
        } else {
            // The old entry is removed and a new one is appended with the summed counts, so an
            // updated customer moves to the end of the list. For example, 5 lines and 1 error plus
            // 3 and 0 give 8 and 1.
            if (custImported.contains(c)) {
                int index = custImported.indexOf(c);
                Customer cobj = (Customer) custImported.get(index);
                c.setContractWeeksLeft(cobj.getContractWeeksLeft() + nrLines);
                c.setCustInterfaceID(cobj.getCustInterfaceID() + nrError);
                custImported.remove(cobj);
                custImported.add(c);
            } else {
                c.setContractWeeksLeft(nrLines);
                c.setCustInterfaceID(nrError);
                custImported.add(c);
            }
        }
    }

    private void writeCustomerImportError(ScheduledProcessLogFile log, Customer customer)
        throws IOException, ServerArchipelException {
        // The blank separator lines go only to the ASCII file.
        log.addMessageLineOnlyInASCIIfile("");
        log.addMessageLinePlusNewLine(">>>" + res.getString("Customer") + " " + customer.getNumber() + " " + customer.getName());
        log.addMessageLineOnlyInASCIIfile("");
    }
}
