package com.st.mtt.rfthreadstandard.rfapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}VersionDesc"/>
 *         &lt;element ref="{}BaseVersion"/>
 *         &lt;element ref="{}DefaultVersion"/>
 *       &lt;/sequence>
 *       &lt;attribute name="versionNB" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "versionDesc", "baseVersion",
                                  "defaultVersion" })
@XmlRootElement(name = "Version")
public class Version {

   // Only VersionDesc is a required element; BaseVersion and DefaultVersion stay null when absent.
   @XmlElement(name = "VersionDesc", required = true)
   protected String versionDesc;
   @XmlElement(name = "BaseVersion")
   protected String baseVersion;
   @XmlElement(name = "DefaultVersion")
   protected String defaultVersion;
   // This is an XML attribute, not an element, so it is left out of propOrder, which orders
   // elements only. JAXB does not enforce required unless the schema is validated.
   @XmlAttribute(name = "versionNB", required = true)
   protected String versionNB;

   /**
    * Gets the value of the versionDesc property.
    *
    * @return possible object is {@link String }
    *
    */
   public String getVersionDesc() {
      return this.versionDesc;
   }

   /**
    * Sets the value of the versionDesc property.
    *
    * @param value allowed object is {@link String }
    *
    */
   public void setVersionDesc(final String value) {
      this.versionDesc = value;
   }

   /**
    * Gets the value of the baseVersion property.
    *
    * @return possible object is {@link String }
    *
    */
   public String getBaseVersion() {
      return this.baseVersion;
   }

   /**
    * Sets the value of the baseVersion property.
    *
    * @param value allowed object is {@link String }
    *
    */
   public void setBaseVersion(final String value) {
      this.baseVersion = value;
   }

   /**
    * Gets the value of the defaultVersion property.
    *
    * @return possible object is {@link String }
    *
    */
   public String getDefaultVersion() {
      return this.defaultVersion;
   }

   /**
    * Sets the value of the defaultVersion property.
    *
    * @param value allowed object is {@link String }
    *
    */
   public void setDefaultVersion(final String value) {
      this.defaultVersion = value;
   }

   /**
    * Gets the value of the versionNB property.
    *
    * @return possible object is {@link String }
    *
    */
   public String getVersionNB() {
      // The version number is a string, so no numeric ordering is implied between versions.
      return this.versionNB;
   }

   /**
    * Sets the value of the versionNB property.
    *
    * @param value allowed object is {@link String }
    *
    */
   public void setVersionNB(final String value) {
      this.versionNB = value;
   }

}
