/*
 * Represents an ingredient category read from the nested "Categorie" object, starting with an
 * empty ingredient list that add fills. If the header or a key is missing, every field stays null,
 * and add then drops ingredients without error.
 */
package com.calvifen.marmiton.tablet.datas;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represents an ingredient category
 */
public class IngredientCategory {
    private String guid = null;
    private String name = null;
    private ArrayList<Ingredient> ingredients = null;

    public IngredientCategory(JSONObject jsonObject) {
        try {
            JSONObject categoryHeader = jsonObject.getJSONObject("Categorie");
            name = categoryHeader.getString("Categorie_Label");
            guid = categoryHeader.getString("Categorie_Guid");
            ingredients = new ArrayList<Ingredient>();

        } catch (JSONException isException) {
            // Failed to build category item
            isException.printStackTrace();
            name = null;
            guid = null;
            ingredients = null;
        }
    }

    public String getGUID() {
        return ((guid == null) ? null : new String(guid));
    }

    public String getName() {
        return ((name == null) ? null : new String(name));
    }

    public ArrayList<Ingredient> getIngredients() {
        // Returns the stored list itself, so changes made by callers alter this category; it is
        // null when construction failed.
        return ingredients;
    }

    /**
     * Add an ingredient
     */
    public void add(Ingredient ingredient) {
        if (ingredients != null) {
            ingredients.add(ingredient);
        }
    }
}
