/*
 * Holds an email status as an integer code with a description, and converts codes 0 to 3 to and
 * from their localized texts in a shared MaintainInvoices_Res bundle.
 */
package obvatia.forms.customer;

import obvatia.util.ABSResourceBundle;

public class EmailStatus {

    private int code;
    private String description;
    private static final ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

    public EmailStatus() {
    }

    public EmailStatus(int code, String desc) {
        this.code = code;
        this.description = desc;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Two statuses are equal when their codes match; descriptions are ignored, which keeps equals
     * consistent with hashCode.
     */
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof EmailStatus)) {
            return false;
        }
        EmailStatus other = (EmailStatus) object;
        if (this.code != other.code) {
            return false;
        }
        return true;
    }

    /**
     * The code itself serves as the hash, so equal codes always give equal hashes.
     */
    public int hashCode() {
        return this.code;
    }

    /**
     * Compares against the exact localized text, so the bundle's text for Sent gives 2; null or
     * any other text gives -1.
     */
    public static int getEmailStatusCodeFromDescription(String description) {
        if (description != null) {
            if (description.equals(res.getString("Not_applicable"))) {
                return 0;
            } else if (description.equals(res.getString("Ready"))) {
                return 1;
            } else if (description.equals(res.getString("Sent"))) {
                return 2;
            } else if (description.equals(res.getString("msgNeeds_to_create_PDF"))) {
                return 3;
            }
        }
        return -1;
    }

    /**
     * The inverse of getEmailStatusCodeFromDescription: codes 0 to 3 give bundle texts, and any
     * other code gives null.
     */
    public static String getEmailStatusDescriptionFromCode(int index) {
        if (index == 0) {
            return res.getString("Not_applicable");
        } else if (index == 1) {
            return res.getString("Ready");
        } else if (index == 2) {
            return res.getString("Sent");
        } else if (index == 3) {
            return res.getString("msgNeeds_to_create_PDF");
        }
        return null;
    }
}
