package com.st.mtt.rfthreadstandard.rfapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of the document. propOrder writes Versions, Commands and Events in that order, whatever
 * order the setters were called in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "versions",
    "commands",
    "events"
})
@XmlRootElement(name = "Elements")
public class Elements {

    // Each child is marked required, but nothing here enforces it. After unmarshalling a document
    // without the element, the getter returns null.
    @XmlElement(name = "Versions", required = true)
    protected Versions versions;
    @XmlElement(name = "Commands", required = true)
    protected Commands commands;
    @XmlElement(name = "Events", required = true)
    protected Events events;

    /**
     * Obtient la valeur de la propriété versions.
     *
     * @return possible object is {@link Versions }
     *
     */
    public Versions getVersions() {
        return versions;
    }

    /**
     * Définit la valeur de la propriété versions.
     *
     * @param value allowed object is {@link Versions }
     *
     */
    public void setVersions(Versions value) {
        // Setters replace the whole subtree; the previous object is dropped, not merged.
        this.versions = value;
    }

    /**
     * Obtient la valeur de la propriété commands.
     *
     * @return possible object is {@link Commands }
     *
     */
    public Commands getCommands() {
        return commands;
    }

    /**
     * Définit la valeur de la propriété commands.
     *
     * @param value allowed object is {@link Commands }
     *
     */
    public void setCommands(Commands value) {
        this.commands = value;
    }

    /**
     * Obtient la valeur de la propriété events.
     *
     * @return possible object is {@link Events }
     *
     */
    public Events getEvents() {
        return events;
    }

    /**
     * Définit la valeur de la propriété events.
     *
     * @param value allowed object is {@link Events }
     *
     */
    public void setEvents(Events value) {
        this.events = value;
    }

}
