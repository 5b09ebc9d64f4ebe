package com.st.mtt.rfthreadstandard.rfapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "apiDesc",
    "cmd"
})
@XmlRootElement(name = "Commands")
public class Commands {

    @XmlElement(name = "APIDesc", required = true)
    protected String apiDesc;
    // Each Cmd child of Commands becomes one list entry, in document order, with no extra wrapper
    // element around them.
    @XmlElement(name = "Cmd", required = true)
    protected List<Cmd> cmd;

    /**
     * Obtient la valeur de la propriété apiDesc.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAPIDesc() {
        return apiDesc;
    }

    /**
     * Définit la valeur de la propriété apiDesc.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setAPIDesc(String value) {
        this.apiDesc = value;
    }

    /**
     * Gets the value of the cmd property.
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the cmd property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCmd().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Cmd }
     *
     */
    public List<Cmd> getCmd() {
        // Created on first access so callers never get null. An untouched list and an empty one
        // both marshal as no Cmd elements.
        if (cmd == null) {
            cmd = new ArrayList<Cmd>();
        }
        return this.cmd;
    }

}
