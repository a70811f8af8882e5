/*
 * Static accessors that read a section's id, English or Arabic name and logo URL from a parsed
 * JSON map through the inherited readers; name forwards to nameEN.
 */
package com.torvobex.data;

import java.util.HashMap;

/**
 * Handles parsing and formatting of a single section.
 */


public class SectionFormater extends BaseFormater {
    public static final String SEC_ID          = "id";
    public static final String SEC_ENG_NAME    = "name_en";
    public static final String SEC_ARA_NAME    = "name_ar";
    public static final String SEC_IMAGE_URL   = "logo";

    /**
     * Only id skips the null-map guard; the string accessors return null for a null map.
     */
    public static int id(HashMap<String, Object> sectionData) { return readInteger(sectionData, SEC_ID); }
    public static String name(HashMap<String, Object> sectionData) { return nameEN(sectionData); }
    public static String nameEN(HashMap<String, Object> sectionData) { return sectionData == null ? null : readString(sectionData, SEC_ENG_NAME); }
    public static String nameAR(HashMap<String, Object> sectionData) { return sectionData == null ? null : readString(sectionData, SEC_ARA_NAME); }
    public static String imageURL(HashMap<String, Object> sectionData) { return sectionData == null ? null : readString(sectionData, SEC_IMAGE_URL); }
}
