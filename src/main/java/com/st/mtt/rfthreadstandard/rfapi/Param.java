package com.st.mtt.rfthreadstandard.rfapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element ref="{}PARAM_NAME"/>
 *         &lt;element ref="{}PARAM_DESC"/>
 *         &lt;element ref="{}PARAM_SIZE"/>
 *         &lt;element ref="{}PARAM_TYPE"/>
 *         &lt;element ref="{}PARAM_DEFAULT_VALUE"/>
 *         &lt;element ref="{}PARAM_MIN_VALUE"/>
 *         &lt;element ref="{}PARAM_MAX_VALUE"/>
 *         &lt;element ref="{}PARAM_OPTIONAL"/>
 *         &lt;element ref="{}PARAM_VALUE"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "paramname", "paramdesc", "paramsize",
                                  "paramtype", "paramdefaultvalue",
                                  "paramminvalue", "parammaxvalue",
                                  "paramoptional", "paramvalue" })
@XmlRootElement(name = "Param")
public class Param {

   // Under field access, JAXB reads and writes these fields directly, and propOrder lists them by
   // field name. Renaming a field means updating propOrder, which also fixes the order of the
   // elements on output.
   @XmlElement(name = "PARAM_NAME", required = true)
   protected String paramname;
   // JAXB does not check required on unmarshal unless schema validation is turned on, so a missing
   // PARAM_DESC just leaves this field null.
   @XmlElement(name = "PARAM_DESC", required = true)
   protected String paramdesc;
   // The remaining elements are optional and stay null when absent.
   @XmlElement(name = "PARAM_SIZE")
   protected String paramsize;
   @XmlElement(name = "PARAM_TYPE")
   protected String paramtype;
   @XmlElement(name = "PARAM_DEFAULT_VALUE")
   protected String paramdefaultvalue;
   // Minimum and maximum are kept as text, with no numeric conversion, so any comparison is left
   // to the caller.
   @XmlElement(name = "PARAM_MIN_VALUE")
   protected String paramminvalue;
   @XmlElement(name = "PARAM_MAX_VALUE")
   protected String parammaxvalue;
   @XmlElement(name = "PARAM_OPTIONAL")
   protected String paramoptional;
   @XmlElement(name = "PARAM_VALUE")
   protected String paramvalue;

   /**
    * Gets the value of the paramname property.
    *
    * @return possible object is {@link String }
    *
    */
   public String getPARAMNAME() {
      // JAXB does not use these accessors under field access; the upper-case names only matter to
      // callers.
      return this.paramname;
   }

   /**
    * Sets the value of the paramname property.
    *
    * @param value allowed object is {@link String }
    *
    */
   public void setPARAMNAME(final String value) {
      this.paramname = value;
   }

   /**
    * Gets the value of the paramdesc property.
    *
    * @return possible object is {@link String }
    *
    */
   public String getPARAMDESC() {
      return this.paramdesc;
   }

   /**
    * Sets the value of the paramdesc property.
    *
    * @param value allowed object is {@link String }
    *
    */
   public void setPARAMDESC(final String value) {
      this.paramdesc = value;
   }

   /**
    * Gets the value of the paramsize property.
    *
    * @return possible object is {@link String }
    *
    */
   public String getPARAMSIZE() {
      return this.paramsize;
   }

   /**
    * Sets the value of the paramsize property.
    *
    * @param value allowed object is {@link String }
    *
    */
   public void setPARAMSIZE(final String value) {
      this.paramsize = value;
   }

   /**
    * Gets the value of the paramtype property.
    *
    * @return possible object is {@link String }
    *
    */
   public String getPARAMTYPE() {
      return this.paramtype;
   }

   /**
    * Sets the value of the paramtype property.
    *
    * @param value allowed object is {@link String }
    *
    */
   public void setPARAMTYPE(final String value) {
      this.paramtype = value;
   }

   /**
    * Gets the value of the paramdefaultvalue property.
    *
    * @return possible object is {@link String }
    *
    */
   public String getPARAMDEFAULTVALUE() {
      return this.paramdefaultvalue;
   }

   /**
    * Sets the value of the paramdefaultvalue property.
    *
    * @param value allowed object is {@link String }
    *
    */
   public void setPARAMDEFAULTVALUE(final String value) {
      this.paramdefaultvalue = value;
   }

   /**
    * Gets the value of the paramminvalue property.
    *
    * @return possible object is {@link String }
    *
    */
   public String getPARAMMINVALUE() {
      return this.paramminvalue;
   }

   /**
    * Sets the value of the paramminvalue property.
    *
    * @param value allowed object is {@link String }
    *
    */
   public void setPARAMMINVALUE(final String value) {
      this.paramminvalue = value;
   }

   /**
    * Gets the value of the parammaxvalue property.
    *
    * @return possible object is {@link String }
    *
    */
   public String getPARAMMAXVALUE() {
      return this.parammaxvalue;
   }

   /**
    * Sets the value of the parammaxvalue property.
    *
    * @param value allowed object is {@link String }
    *
    */
   public void setPARAMMAXVALUE(final String value) {
      this.parammaxvalue = value;
   }

   /**
    * Gets the value of the paramoptional property.
    *
    * @return possible object is {@link String }
    *
    */
   public String getPARAMOPTIONAL() {
      return this.paramoptional;
   }

   /**
    * Sets the value of the paramoptional property.
    *
    * @param value allowed object is {@link String }
    *
    */
   public void setPARAMOPTIONAL(final String value) {
      this.paramoptional = value;
   }

   /**
    * Gets the value of the paramvalue property.
    *
    * @return possible object is {@link String }
    *
    */
   public String getPARAMVALUE() {
      return this.paramvalue;
   }

   /**
    * Sets the value of the paramvalue property.
    *
    * @param value allowed object is {@link String }
    *
    */
   public void setPARAMVALUE(final String value) {
      this.paramvalue = value;
   }

}
