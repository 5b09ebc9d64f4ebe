/*
 * Registers with JAXB the global XML elements of the command and event description format, and
 * creates empty instances of its bound classes. A JAXB context built for this package or this
 * class reads the registry, so the @XmlElementDecl methods tell it which QName each string-valued
 * leaf element carries when it appears on its own. The no-argument create methods only call
 * constructors. The class holds no instance state, so they can be called in any order. Every QName
 * is in the empty namespace, matching the namespace-less names on the @XmlElement fields of Cmd,
 * Commands, Event, Field and ErrorValue.
 */
package com.st.mtt.rfthreadstandard.rfapi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Marks this class as the factory JAXB looks up when a context is created from the package; the
 * element declarations below are found through it.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * One constant per leaf element, built once at class load and shared by every call to the
     * matching create method. The empty first argument puts the name in no namespace, so the local
     * part must equal the XML element name exactly, including case and underscores.
     */
    private final static QName _FIELDDEFAULTVALUE_QNAME = new QName("", "FIELD_DEFAULT_VALUE");
    private final static QName _CMDDESC_QNAME = new QName("", "CMD_DESC");
    private final static QName _CMDNAME_QNAME = new QName("", "CMD_NAME");
    private final static QName _PARAMNAME_QNAME = new QName("", "PARAM_NAME");
    private final static QName _PARAMDESC_QNAME = new QName("", "PARAM_DESC");
    private final static QName _PARAMSIZE_QNAME = new QName("", "PARAM_SIZE");
    private final static QName _PARAMTYPE_QNAME = new QName("", "PARAM_TYPE");
    private final static QName _PARAMDEFAULTVALUE_QNAME = new QName("", "PARAM_DEFAULT_VALUE");
    private final static QName _PARAMMINVALUE_QNAME = new QName("", "PARAM_MIN_VALUE");
    private final static QName _PARAMMAXVALUE_QNAME = new QName("", "PARAM_MAX_VALUE");
    private final static QName _PARAMOPTIONAL_QNAME = new QName("", "PARAM_OPTIONAL");
    private final static QName _PARAMVALUE_QNAME = new QName("", "PARAM_VALUE");
    /**
     * Event maps EVENT_RAW to a list, so several of these elements may follow one another inside
     * one Event; each still carries a single string.
     */
    private final static QName _EVENTRAW_QNAME = new QName("", "EVENT_RAW");
    private final static QName _FIELDSIZE_QNAME = new QName("", "FIELD_SIZE");
    /**
     * VersionDesc, BaseVersion, DefaultVersion and APIDesc use mixed-case local names, unlike the
     * upper-case names around them; the QName copies the XML spelling as it is.
     */
    private final static QName _VersionDesc_QNAME = new QName("", "VersionDesc");
    private final static QName _BaseVersion_QNAME = new QName("", "BaseVersion");
    private final static QName _DefaultVersion_QNAME = new QName("", "DefaultVersion");
    private final static QName _APIDesc_QNAME = new QName("", "APIDesc");
    private final static QName _CMDGROUP_QNAME = new QName("", "CMD_GROUP");
    private final static QName _CMDID_QNAME = new QName("", "CMD_ID");
    private final static QName _CMDRAW_QNAME = new QName("", "CMD_RAW");
    private final static QName _CMDGETTER_QNAME = new QName("", "CMD_GETTER");
    private final static QName _EVENTGROUP_QNAME = new QName("", "EVENT_GROUP");
    private final static QName _EVENTID_QNAME = new QName("", "EVENT_ID");
    private final static QName _EVENTNAME_QNAME = new QName("", "EVENT_NAME");
    private final static QName _EVENTDESC_QNAME = new QName("", "EVENT_DESC");
    private final static QName _FIELDNAME_QNAME = new QName("", "FIELD_NAME");
    private final static QName _FIELDDESC_QNAME = new QName("", "FIELD_DESC");
    private final static QName _ERRORSTATUS_QNAME = new QName("", "ERROR_STATUS");
    private final static QName _ERRORMSG_QNAME = new QName("", "ERROR_MSG");

    /**
     * Public and without arguments so the registry can be instantiated reflectively; since all its
     * state is static and final, every instance behaves the same.
     */
    public ObjectFactory() {
    }

    /**
     * Factory methods for the complex types each return a fresh object with no property set. List
     * properties start null and are allocated on the first getter call; for example,
     * createCommands().getCmd() yields a new empty ArrayList the first time and that same list
     * afterwards.
     */
    public CmdParams createCmdParams() {
        return new CmdParams();
    }

    public Param createParam() {
        return new Param();
    }

    public Elements createElements() {
        return new Elements();
    }

    public Versions createVersions() {
        return new Versions();
    }

    public Version createVersion() {
        return new Version();
    }

    public Commands createCommands() {
        return new Commands();
    }

    /**
     * The returned Cmd has every field null, including the required versionNB attribute.
     * Marshalling it unchanged leaves those out of the output, because JAXB skips null fields that
     * are not nillable, so callers set them first.
     */
    public Cmd createCmd() {
        return new Cmd();
    }

    public Events createEvents() {
        return new Events();
    }

    /**
     * An Event's EVENT_RAW list is only allocated inside getEVENTRAW, so raw entries are added
     * through that getter.
     */
    public Event createEvent() {
        return new Event();
    }

    public EventFields createEventFields() {
        return new EventFields();
    }

    public Field createField() {
        return new Field();
    }

    /**
     * ErrorValue pairs a value attribute with ERROR_STATUS and ERROR_MSG; a Field collects any
     * number of them through getErrorValue.
     */
    public ErrorValue createErrorValue() {
        return new ErrorValue();
    }

    /**
     * Each element-declaration method wraps the given string in a JAXBElement with its fixed
     * QName, String.class as declared type and a null scope, which JAXBElement treats as global
     * scope. For example, createCMDID(s) yields an element named CMD_ID whose content is s, which
     * can also be marshalled by itself as a document root.
     */
    @XmlElementDecl(namespace = "", name = "FIELD_DEFAULT_VALUE")
    public JAXBElement<String> createFIELDDEFAULTVALUE(String value) {
        return new JAXBElement<String>(_FIELDDEFAULTVALUE_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "CMD_DESC")
    public JAXBElement<String> createCMDDESC(String value) {
        return new JAXBElement<String>(_CMDDESC_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "CMD_NAME")
    public JAXBElement<String> createCMDNAME(String value) {
        return new JAXBElement<String>(_CMDNAME_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "PARAM_NAME")
    public JAXBElement<String> createPARAMNAME(String value) {
        return new JAXBElement<String>(_PARAMNAME_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "PARAM_DESC")
    public JAXBElement<String> createPARAMDESC(String value) {
        return new JAXBElement<String>(_PARAMDESC_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "PARAM_SIZE")
    public JAXBElement<String> createPARAMSIZE(String value) {
        return new JAXBElement<String>(_PARAMSIZE_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "PARAM_TYPE")
    public JAXBElement<String> createPARAMTYPE(String value) {
        return new JAXBElement<String>(_PARAMTYPE_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "PARAM_DEFAULT_VALUE")
    public JAXBElement<String> createPARAMDEFAULTVALUE(String value) {
        return new JAXBElement<String>(_PARAMDEFAULTVALUE_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "PARAM_MIN_VALUE")
    public JAXBElement<String> createPARAMMINVALUE(String value) {
        return new JAXBElement<String>(_PARAMMINVALUE_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "PARAM_MAX_VALUE")
    public JAXBElement<String> createPARAMMAXVALUE(String value) {
        return new JAXBElement<String>(_PARAMMAXVALUE_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "PARAM_OPTIONAL")
    public JAXBElement<String> createPARAMOPTIONAL(String value) {
        return new JAXBElement<String>(_PARAMOPTIONAL_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "PARAM_VALUE")
    public JAXBElement<String> createPARAMVALUE(String value) {
        return new JAXBElement<String>(_PARAMVALUE_QNAME, String.class, null, value);
    }

    /**
     * Builds one EVENT_RAW item on its own. Inside an Event the string itself goes into
     * getEVENTRAW(), because that list holds plain strings rather than JAXBElement wrappers.
     */
    @XmlElementDecl(namespace = "", name = "EVENT_RAW")
    public JAXBElement<String> createEVENTRAW(String value) {
        return new JAXBElement<String>(_EVENTRAW_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "FIELD_SIZE")
    public JAXBElement<String> createFIELDSIZE(String value) {
        return new JAXBElement<String>(_FIELDSIZE_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "VersionDesc")
    public JAXBElement<String> createVersionDesc(String value) {
        return new JAXBElement<String>(_VersionDesc_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "BaseVersion")
    public JAXBElement<String> createBaseVersion(String value) {
        return new JAXBElement<String>(_BaseVersion_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "DefaultVersion")
    public JAXBElement<String> createDefaultVersion(String value) {
        return new JAXBElement<String>(_DefaultVersion_QNAME, String.class, null, value);
    }

    /**
     * APIDesc matches the element name on the apiDesc field of Commands, so a renamed element has
     * to change in both places to keep the mappings in step.
     */
    @XmlElementDecl(namespace = "", name = "APIDesc")
    public JAXBElement<String> createAPIDesc(String value) {
        return new JAXBElement<String>(_APIDesc_QNAME, String.class, null, value);
    }

    /**
     * CMD_GROUP through CMD_GETTER mirror the element names on Cmd's fields. A change to one
     * spelling must be repeated in the Cmd annotation, or the global declaration and the field
     * mapping name different elements.
     */
    @XmlElementDecl(namespace = "", name = "CMD_GROUP")
    public JAXBElement<String> createCMDGROUP(String value) {
        return new JAXBElement<String>(_CMDGROUP_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "CMD_ID")
    public JAXBElement<String> createCMDID(String value) {
        return new JAXBElement<String>(_CMDID_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "CMD_RAW")
    public JAXBElement<String> createCMDRAW(String value) {
        return new JAXBElement<String>(_CMDRAW_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "CMD_GETTER")
    public JAXBElement<String> createCMDGETTER(String value) {
        return new JAXBElement<String>(_CMDGETTER_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "EVENT_GROUP")
    public JAXBElement<String> createEVENTGROUP(String value) {
        return new JAXBElement<String>(_EVENTGROUP_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "EVENT_ID")
    public JAXBElement<String> createEVENTID(String value) {
        return new JAXBElement<String>(_EVENTID_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "EVENT_NAME")
    public JAXBElement<String> createEVENTNAME(String value) {
        return new JAXBElement<String>(_EVENTNAME_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "EVENT_DESC")
    public JAXBElement<String> createEVENTDESC(String value) {
        return new JAXBElement<String>(_EVENTDESC_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "FIELD_NAME")
    public JAXBElement<String> createFIELDNAME(String value) {
        return new JAXBElement<String>(_FIELDNAME_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "FIELD_DESC")
    public JAXBElement<String> createFIELDDESC(String value) {
        return new JAXBElement<String>(_FIELDDESC_QNAME, String.class, null, value);
    }

    /**
     * ERROR_STATUS and ERROR_MSG mirror ErrorValue's child elements. Its value attribute gets no
     * declaration here, because only elements, not attributes, are registered globally.
     */
    @XmlElementDecl(namespace = "", name = "ERROR_STATUS")
    public JAXBElement<String> createERRORSTATUS(String value) {
        return new JAXBElement<String>(_ERRORSTATUS_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "ERROR_MSG")
    public JAXBElement<String> createERRORMSG(String value) {
        return new JAXBElement<String>(_ERRORMSG_QNAME, String.class, null, value);
    }

}
