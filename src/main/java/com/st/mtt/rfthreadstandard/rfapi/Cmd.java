package com.st.mtt.rfthreadstandard.rfapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access binds the annotated fields directly, so the upper-case getter and setter names play
 * no part in the XML mapping. propOrder lists Java field names, not element names, and fixes the
 * order in which children are written. Every mapped element field has to appear in it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cmdgroup",
    "cmdid",
    "cmdname",
    "cmddesc",
    "cmdraw",
    "cmdgetter",
    "cmdParams"
})
@XmlRootElement(name = "Cmd")
public class Cmd {

    // required only shapes a generated schema. Unmarshalling without schema validation leaves the
    // field null when the element is absent, so readers of these getters must allow for null.
    @XmlElement(name = "CMD_GROUP", required = true)
    protected String cmdgroup;
    @XmlElement(name = "CMD_ID", required = true)
    protected String cmdid;
    @XmlElement(name = "CMD_NAME", required = true)
    protected String cmdname;
    @XmlElement(name = "CMD_DESC", required = true)
    protected String cmddesc;
    @XmlElement(name = "CMD_RAW", required = true)
    protected String cmdraw;
    // Optional element: null whenever a command has no CMD_GETTER.
    @XmlElement(name = "CMD_GETTER")
    protected String cmdgetter;
    // Null when the command has no CmdParams element; nothing creates one lazily.
    @XmlElement(name = "CmdParams")
    protected CmdParams cmdParams;
    // An attribute, not a child element, which is why it is left out of propOrder.
    @XmlAttribute(name = "versionNB", required = true)
    protected String versionNB;

    /**
     * Obtient la valeur de la propriété cmdgroup.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCMDGROUP() {
        return cmdgroup;
    }

    /**
     * Définit la valeur de la propriété cmdgroup.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCMDGROUP(String value) {
        this.cmdgroup = value;
    }

    /**
     * Obtient la valeur de la propriété cmdid.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCMDID() {
        return cmdid;
    }

    /**
     * Définit la valeur de la propriété cmdid.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCMDID(String value) {
        this.cmdid = value;
    }

    /**
     * Obtient la valeur de la propriété cmdname.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCMDNAME() {
        return cmdname;
    }

    /**
     * Définit la valeur de la propriété cmdname.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCMDNAME(String value) {
        this.cmdname = value;
    }

    /**
     * Obtient la valeur de la propriété cmddesc.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCMDDESC() {
        return cmddesc;
    }

    /**
     * Définit la valeur de la propriété cmddesc.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCMDDESC(String value) {
        this.cmddesc = value;
    }

    /**
     * Obtient la valeur de la propriété cmdraw.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCMDRAW() {
        return cmdraw;
    }

    /**
     * Définit la valeur de la propriété cmdraw.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCMDRAW(String value) {
        this.cmdraw = value;
    }

    /**
     * Obtient la valeur de la propriété cmdgetter.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCMDGETTER() {
        return cmdgetter;
    }

    /**
     * Définit la valeur de la propriété cmdgetter.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCMDGETTER(String value) {
        this.cmdgetter = value;
    }

    /**
     * Obtient la valeur de la propriété cmdParams.
     *
     * @return possible object is {@link CmdParams }
     *
     */
    public CmdParams getCmdParams() {
        return cmdParams;
    }

    /**
     * Définit la valeur de la propriété cmdParams.
     *
     * @param value allowed object is {@link CmdParams }
     *
     */
    public void setCmdParams(CmdParams value) {
        this.cmdParams = value;
    }

    /**
     * Obtient la valeur de la propriété versionNB.
     *
     * @return possible object is {@link String }
     *
     */
    public String getVersionNB() {
        return versionNB;
    }

    /**
     * Définit la valeur de la propriété versionNB.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setVersionNB(String value) {
        this.versionNB = value;
    }

}
