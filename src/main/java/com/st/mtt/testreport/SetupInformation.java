package com.st.mtt.testreport;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class containing test setup information
 *
 */
public class SetupInformation {

   private String title;

   private final Map<String, String> infoSetup;

   /**
    * Constructor
    */
   public SetupInformation() {
      // LinkedHashMap keeps insertion order, so the report lists entries in the order they were
      // added.
      this.infoSetup = new LinkedHashMap<>();
   }

   /**
    * Set title of the test
    *
    * @param title
    *           of the test
    */
   public void setTitle(final String title) {
      this.title = title;
   }

   /**
    * Add information to the test setup information
    *
    * @param key
    *           of the test setup information
    * @param value
    *           of the test set up information
    */
   public void addInfoSetup(final String key,
                            final String value) {
      // A duplicate key replaces the value but keeps its first position.
      this.infoSetup.put(key, value);
   }

   /**
    * Get the title of the test setup
    *
    * @return title of the test setup
    */
   public String getTitle() {
      return this.title;
   }

   /**
    * Get the set up information
    *
    * @return information of the test setup
    */
   public Map getInfoSetup() {
      // This returns the live map as a raw type, without copying it.
      return this.infoSetup;
   }
}
