/*
 * Represents an ingredient read from a JSON object's guid and label, plus a selection flag. The
 * flag starts false and changes only through setSelected. A null object, or a missing key, leaves
 * guid and label null.
 */
package com.calvifen.marmiton.tablet.datas;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represents an ingredient
 */
public class Ingredient {
    private String guid = null;

    private String label = null;

    private boolean selected = false;

    public Ingredient(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                // If either key is absent, getString throws, and the catch resets both fields to
                // null.
                guid = jsonObject.getString("Ingredient_Guid");
                label = jsonObject.getString("Ingredient_Label");
                selected = false;
            } else {
                guid = null;
                label = null;
                selected = false;
            }
        } catch (JSONException isException) {
            // Failed to build ingredient item
            isException.printStackTrace();
            guid = null;
            label = null;
            selected = false;
        }
    }

    public void setSelected(boolean b_value) {
        selected = b_value;
    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * Compare the equality between this object and another equivalent object.
     *
     * @param i Ingredient
     * @return boolean
     */
    public boolean equals(Ingredient i) {
        boolean bResult = false;

        if (this == i) {
            bResult = true;
        } else {
            // Equality is by guid only; label and selection are ignored. A null guid on this
            // object, or a null argument, throws here.
            if (this.guid.equals(i.guid) == true)
                bResult = true;
        }

        return bResult;
    }

}
