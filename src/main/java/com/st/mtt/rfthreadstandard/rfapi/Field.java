package com.st.mtt.rfthreadstandard.rfapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder puts any ErrorValue entries after the four FIELD_ elements when marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "fieldname",
    "fielddesc",
    "fieldsize",
    "fielddefaultvalue",
    "errorValue"
})
@XmlRootElement(name = "Field")
public class Field {

    // required is not enforced when unmarshalling, so any of these strings may be null.
    @XmlElement(name = "FIELD_NAME", required = true)
    protected String fieldname;
    @XmlElement(name = "FIELD_DESC", required = true)
    protected String fielddesc;
    // Sizes and default values are kept as raw text. Nothing here parses them, so a non-numeric
    // FIELD_SIZE is not rejected at this level.
    @XmlElement(name = "FIELD_SIZE", required = true)
    protected String fieldsize;
    @XmlElement(name = "FIELD_DEFAULT_VALUE", required = true)
    protected String fielddefaultvalue;
    // Optional and repeatable: zero or more ErrorValue children, kept in document order.
    @XmlElement(name = "ErrorValue")
    protected List<ErrorValue> errorValue;

    /**
     * Obtient la valeur de la propriété fieldname.
     *
     * @return possible object is {@link String }
     *
     */
    public String getFIELDNAME() {
        return fieldname;
    }

    /**
     * Définit la valeur de la propriété fieldname.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setFIELDNAME(String value) {
        this.fieldname = value;
    }

    /**
     * Obtient la valeur de la propriété fielddesc.
     *
     * @return possible object is {@link String }
     *
     */
    public String getFIELDDESC() {
        return fielddesc;
    }

    /**
     * Définit la valeur de la propriété fielddesc.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setFIELDDESC(String value) {
        this.fielddesc = value;
    }

    /**
     * Obtient la valeur de la propriété fieldsize.
     *
     * @return possible object is {@link String }
     *
     */
    public String getFIELDSIZE() {
        return fieldsize;
    }

    /**
     * Définit la valeur de la propriété fieldsize.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setFIELDSIZE(String value) {
        this.fieldsize = value;
    }

    /**
     * Obtient la valeur de la propriété fielddefaultvalue.
     *
     * @return possible object is {@link String }
     *
     */
    public String getFIELDDEFAULTVALUE() {
        return fielddefaultvalue;
    }

    /**
     * Définit la valeur de la propriété fielddefaultvalue.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setFIELDDEFAULTVALUE(String value) {
        this.fielddefaultvalue = value;
    }

    /**
     * Gets the value of the errorValue property.
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the errorValue property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getErrorValue().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ErrorValue }
     *
     */
    public List<ErrorValue> getErrorValue() {
        // Lazily created, so getErrorValue never returns null. An absent list and an empty one
        // both marshal as no ErrorValue elements.
        if (errorValue == null) {
            errorValue = new ArrayList<ErrorValue>();
        }
        return this.errorValue;
    }

}
