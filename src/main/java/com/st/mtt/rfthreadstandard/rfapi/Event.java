package com.st.mtt.rfthreadstandard.rfapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access: JAXB reads and writes these fields directly, so the getter names need not match
 * the element names. Children are written in propOrder order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "eventgroup",
    "eventid",
    "eventname",
    "eventdesc",
    "eventraw",
    "eventFields"
})
@XmlRootElement(name = "Event")
public class Event {

    @XmlElement(name = "EVENT_GROUP", required = true)
    protected String eventgroup;
    @XmlElement(name = "EVENT_ID", required = true)
    protected String eventid;
    @XmlElement(name = "EVENT_NAME", required = true)
    protected String eventname;
    @XmlElement(name = "EVENT_DESC", required = true)
    protected String eventdesc;
    // Unlike CMD_RAW, which is one string, EVENT_RAW may repeat, and each occurrence adds one
    // entry in document order. It is declared required, yet an event without it leaves the field
    // null, which getEVENTRAW turns into an empty list.
    @XmlElement(name = "EVENT_RAW", required = true)
    protected List<String> eventraw;
    // Optional: null when the event has no EventFields element.
    @XmlElement(name = "EventFields")
    protected EventFields eventFields;
    // Attribute, so outside propOrder. It is declared required but left null if the attribute is
    // missing, since nothing validates it here.
    @XmlAttribute(name = "versionNB", required = true)
    protected String versionNB;

    /**
     * Obtient la valeur de la propriété eventgroup.
     *
     * @return possible object is {@link String }
     *
     */
    public String getEVENTGROUP() {
        return eventgroup;
    }

    /**
     * Définit la valeur de la propriété eventgroup.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setEVENTGROUP(String value) {
        this.eventgroup = value;
    }

    /**
     * Obtient la valeur de la propriété eventid.
     *
     * @return possible object is {@link String }
     *
     */
    public String getEVENTID() {
        return eventid;
    }

    /**
     * Définit la valeur de la propriété eventid.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setEVENTID(String value) {
        this.eventid = value;
    }

    /**
     * Obtient la valeur de la propriété eventname.
     *
     * @return possible object is {@link String }
     *
     */
    public String getEVENTNAME() {
        return eventname;
    }

    /**
     * Définit la valeur de la propriété eventname.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setEVENTNAME(String value) {
        this.eventname = value;
    }

    /**
     * Obtient la valeur de la propriété eventdesc.
     *
     * @return possible object is {@link String }
     *
     */
    public String getEVENTDESC() {
        return eventdesc;
    }

    /**
     * Définit la valeur de la propriété eventdesc.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setEVENTDESC(String value) {
        this.eventdesc = value;
    }

    /**
     * Gets the value of the eventraw property.
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the eventraw property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEVENTRAW().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getEVENTRAW() {
        // Lazily created so getEVENTRAW never returns null. Callers add entries through the
        // returned list because there is no setter.
        if (eventraw == null) {
            eventraw = new ArrayList<String>();
        }
        return this.eventraw;
    }

    /**
     * Obtient la valeur de la propriété eventFields.
     *
     * @return possible object is {@link EventFields }
     *
     */
    public EventFields getEventFields() {
        return eventFields;
    }

    /**
     * Définit la valeur de la propriété eventFields.
     *
     * @param value allowed object is {@link EventFields }
     *
     */
    public void setEventFields(EventFields value) {
        this.eventFields = value;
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
