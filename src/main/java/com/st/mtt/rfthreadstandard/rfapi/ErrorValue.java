package com.st.mtt.rfthreadstandard.rfapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "errorstatus",
    "errormsg"
})
@XmlRootElement(name = "ErrorValue")
public class ErrorValue {

    // Kept as text: nothing here ties ERROR_STATUS or ERROR_MSG to the value attribute.
    @XmlElement(name = "ERROR_STATUS", required = true)
    protected String errorstatus;
    @XmlElement(name = "ERROR_MSG", required = true)
    protected String errormsg;
    // Mapped as the value attribute of ErrorValue, so it is not in propOrder, which only orders
    // child elements.
    @XmlAttribute(name = "value", required = true)
    protected String value;

    /**
     * Obtient la valeur de la propriété errorstatus.
     *
     * @return possible object is {@link String }
     *
     */
    public String getERRORSTATUS() {
        return errorstatus;
    }

    /**
     * Définit la valeur de la propriété errorstatus.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setERRORSTATUS(String value) {
        this.errorstatus = value;
    }

    /**
     * Obtient la valeur de la propriété errormsg.
     *
     * @return possible object is {@link String }
     *
     */
    public String getERRORMSG() {
        return errormsg;
    }

    /**
     * Définit la valeur de la propriété errormsg.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setERRORMSG(String value) {
        this.errormsg = value;
    }

    /**
     * Obtient la valeur de la propriété value.
     *
     * @return possible object is {@link String }
     *
     */
    public String getValue() {
        return value;
    }

    /**
     * Définit la valeur de la propriété value.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setValue(String value) {
        // The parameter has the same name as the field. Without this., the assignment would write
        // the parameter to itself and leave the field unchanged.
        this.value = value;
    }

}
