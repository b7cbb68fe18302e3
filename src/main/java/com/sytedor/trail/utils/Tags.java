/*
 * Serializable pairing of a tag string, empty by default, with a list of tagged contacts.
 */
package com.sytedor.trail.utils;

import com.sytedor.fridaybase.utils.Contacts;

import java.io.Serializable;
import java.util.ArrayList;

public class Tags implements Serializable {

    private static final long serialVersionUID = -333384369438863144L;

    public String mTags = "";

    public ArrayList<Contacts> mTaggedContacts = new ArrayList<Contacts>();

}
