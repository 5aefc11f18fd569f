package com.calvifen.marmiton.tablet.datas;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.common.RecipeCacheManager;
import com.calvifen.marmiton.tablet.hack.RecipeVariableNameFromRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represent a recipe
 */
public class Recipe implements Parcelable, Comparable<Recipe> {
    public static final int MAX_RATE = 5;
    /**
     * Identifier of the recipe
     */
    protected String recipeId = null;

    /**
     * Global Unique id to identify the recipe
     */
    protected String recipeGuid = null;

    /**
     * Recipe text (steps description)
     */
    protected String recipeTxt = null;

    /**
     * Recipe details
     */
    protected String recipeDetails = null;

    /**
     * Average mark
     */
    protected Integer rate = null;

    /**
     * Recipe level
     */
    protected Integer lvl = null;

    /**
     * Cost associated to the recipe
     */
    protected Integer recipeCost = null;


    /**
     * Amount of rate associated to the recipe
     */
    protected Integer amountOfRate = null;

    /**
     * Item title
     */
    protected String recipeTitle = null;

    /**
     * Item type
     */
    protected String recipeType = null;

    /**
     * List of ingredients for a recipe
     */
    protected String ingredientList = null;

    /**
     * A string that contains the URL path to the small sized picture
     */
    protected String smallPictureURL = null;

    /**
     * A string that contains the URL path to the big sized picture
     */
    protected String bigPictureURL = null;

    /**
     * A string that contains the URL path to the medium sized picture
     */
    protected String mediumPictureURL = null;


    /**
     * A string that contains the URL path to the picture part of a home banner
     */
    protected String homePictureURL = null;

    /**
     * A string that contains the URL path to the recipe url
     */
    protected String urlToRecipe = null;

    /**
     * List of advices for this recipe
     */
    protected ArrayList<Advice> advices = null;

    /**
     * List of similar recipe
     */
    protected ArrayList<Recipe> similarRecipes = null;

    /**
     * List of associated recipe
     */
    protected ArrayList<Recipe> associedRecipes = null;

    /**
     * List of associated video for this recipe
     */
    protected ArrayList<Video> associedVideos = null;

    /**
     * Category to which the recipe belongs
     */
    protected RecipeCategory category = null;

    /**
     * Cooking time for the recipe
     */
    protected String cookingTime = null;

    /**
    * Preparation time for the recipe
    */
    protected String preparationTime = null;

    /**
     * Flag to know if it is a brand recipe
     */
    private boolean brandRecipe = false;

    /**
     * Brand name if brandRecipe is true
     */
    private String brandName = null;

    /**
     * Brand URL if brandRecipe is true
     */
    private String brandUrl = null;

    /**
     * Brand logo URL if brandRecipe is true
     */
    private String brandLogo = null;

    /**
     * Recipe  author
     */
    private String author = null;


    /**
     * Number of servings
     */
    private String servings = null;

    /**
     * Build a recipe from its JSON representation
     */
    public Recipe(String[] variableNames, JSONObject jItem) {
        try {
            //Identifier
            if (jItem.has("id")) {
                recipeId = jItem.getString("id");
            }
            //GUID
            if (jItem.has("guid")) {
                recipeGuid = jItem.getString("guid");
            }

            //Recipe cost
            if (jItem.has("cost")) {
                recipeCost = jItem.getInt("cost");
            }

            //Recipe title
            if (jItem.has("title")) {
                recipeTitle = jItem.getString("title");
            }

            //Recipe dish type
            if (jItem.has("dishType")) {
                JSONObject jDishType = jItem.getJSONObject("dishType");
                if (jDishType != null) {
                    recipeType = jDishType.getString("label");
                }
            }

            if (jItem.has("servings")) {
                servings = jItem.getString("servings");
            }

            //average rate
            rate = null;
            if (jItem.has("rating")) {
                rate = jItem.getInt("rating");
            }

            //Recipe level
            if (jItem.has("difficulty")) {
                lvl = jItem.getInt("difficulty");
            }

            //amount of rate
            if (jItem.has("ratingCount")) {
                amountOfRate = jItem.getInt("ratingCount");
            }

            //URL to the recipe
            if (jItem.has("pageURL")) {
                urlToRecipe = manageNullFields(jItem.getString("pageURL"));
            }
            //Recipe advices
            if (jItem.has("reviews")) {
                JSONArray jComments = jItem.getJSONArray("reviews");
                int nbElem = jComments.length();

                if (nbElem > 0) {
                    advices = new ArrayList<Advice>(nbElem);
                    for (int l = 0; l < nbElem; l++) {
                        advices.add(new Advice(jComments.getJSONObject(l)));
                    }
                }
            }

            //Ingredient list
            if (jItem.has("ingredientList")) {
                ingredientList = manageNullFields(jItem.getString("ingredientList"));
            }

            //Picture !
            if (jItem.has("pictures")) {
                JSONArray jPictures = jItem.getJSONArray("pictures");
                int nbElem = jPictures.length();

                if (nbElem > 0) {

                    // A picture name can match several sizes; when two entries match the same
                    // size, the last one wins.
                    for (int l = 0; l < nbElem; l++) {
                        String size = jPictures.getJSONObject(l).getString("name");
                        if (size.contains("picture110x82")) {
                            smallPictureURL = jPictures.getJSONObject(l).getString("url");
                        }

                        if (size.contains("picture320x480")) {
                            bigPictureURL = jPictures.getJSONObject(l).getString("url");
                        }

                        if (size.contains("picture220x170")) {
                            mediumPictureURL = jPictures.getJSONObject(l).getString("url");
                        }

                        if (size.contains("picture684x670")) {
                            homePictureURL = jPictures.getJSONObject(l).getString("url");
                        }
                    }
                }
            }

            //Recipe text
            if (jItem.has("preparationList")) {
                recipeTxt = manageNullFields(jItem.getString("preparationList"));
            }

            if (jItem.has("cookingTime")) {
                cookingTime = manageNullFields(jItem.getString("cookingTime"));
            }

            if(jItem.has("preparationTime")) {
               preparationTime = manageNullFields(jItem.getString("preparationTime"));
            }

            //Associated videos
            if (jItem.has("associatedVideos")) {
                JSONArray jAssVideos = jItem.getJSONArray("associatedVideos");
                int nbElement = jAssVideos.length();

                if (nbElement > 0) {
                    associedVideos = new ArrayList<Video>();
                    for (int m = 0; m < nbElement; m++) {
                        associedVideos.add(new Video(jAssVideos.getJSONObject(m)));
                    }
                }
            }

            // Nested associated and similar recipes are built with their own name set and recurse
            // through this constructor.
            String[] assVariableNames = RecipeVariableNameFromRequest.getVariablesNameForAssociedOrSimilarRecipe();
            //Associated recipes
            if (jItem.has("associatedRecipes")) {
                JSONArray jAssRecipes = jItem.getJSONArray("associatedRecipes");
                int nbElement = jAssRecipes.length();

                if (nbElement > 0) {
                    associedRecipes = new ArrayList<Recipe>();
                    for (int m = 0; m < nbElement; m++) {
                        associedRecipes.add(new Recipe(assVariableNames, jAssRecipes.getJSONObject(m)));
                    }
                }
            }

            //Author
            author = getJSONStringData(jItem, "author");

            //Brand recipe info
            brandRecipe = getJSONBooleanData(jItem, "isBrandRecipe", false);
            // A missing or malformed "brand" object only leaves the brand fields null and does not
            // abort the recipe.
            if (brandRecipe) {
                try {
                    JSONObject jsonBrand = jItem.getJSONObject("brand");
                    if (jsonBrand != null) {
                        brandName = getJSONStringData(jsonBrand, "name");
                        brandUrl = getJSONStringData(jsonBrand, "brandUrl");
                        brandLogo = getJSONStringData(jsonBrand, "logoUrl");
                    }

                } catch (JSONException jE) {
                    jE.printStackTrace();
                }
            }

            //Similar recipes
            if (jItem.has("similarRecipes")) {
                JSONArray jSimRecipes = jItem.getJSONArray("similarRecipes");
                int nbElement = jSimRecipes.length();

                if (nbElement > 0) {
                    similarRecipes = new ArrayList<Recipe>();
                    for (int n = 0; n < nbElement; n++) {
                        similarRecipes.add(new Recipe(assVariableNames, jSimRecipes.getJSONObject(n)));
                    }
                }
            }
        } catch (JSONException isException) {
            // Failed to build recipe item
            recipeId = null;
            recipeGuid = null;
            recipeType = null;
            recipeTitle = null;
            smallPictureURL = null;
            mediumPictureURL = null;
            bigPictureURL = null;
            homePictureURL = null;

            lvl = null;
            rate = null;
            amountOfRate = null;
            advices = null;
            recipeTxt = null;

            recipeCost = null;

            urlToRecipe = null;
            similarRecipes = null;
            associedRecipes = null;
            associedVideos = null;

            cookingTime = null;
            preparationTime = null;

            servings = null;
        }
    }

    public Recipe(String[] variableNames, JSONObject jSonObj, RecipeCategory rCategory) {
        this(variableNames, jSonObj);
        // Keeps its own copy of the category instead of sharing the one passed in.
        category = new RecipeCategory(rCategory);
    }

    /**
     * Turns the literal string "null" (any case) sent by the server into a real null.
     */
    private static String manageNullFields(String sToTest) {
        return ((sToTest == null || sToTest.equalsIgnoreCase("null")) ? null : sToTest);
    }

    protected String getJSONStringData(JSONObject json, String key) {
        String data = null;
        try {
            if (json.has(key) && !json.isNull(key)) {
                data = json.getString(key);
            }
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return data;
    }

    protected boolean getJSONBooleanData(JSONObject json, String key, boolean defaultValue) {
        boolean data = defaultValue;
        try {
            if (json.has(key) && !json.isNull(key)) {
                data = json.getBoolean(key);
            }
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        return data;
    }


    /**
     * Build a copy of the recipe
     */
    public Recipe(Recipe r) {
        recipeId = r.getIdentifier();
        recipeGuid = r.getGUID();
        recipeType = r.getDishType();
        recipeTitle = r.getTitle();
        smallPictureURL = r.getSmallURLPath();
        mediumPictureURL = r.getMediumPictureURLPath();
        bigPictureURL = r.getFullSizePictureURLPath();
        homePictureURL = r.getHomePictureURLPath();
        lvl = r.getLevel();
        rate = r.getAverageMark();
        amountOfRate = r.getAmountOfRate();

        advices = r.getAdvices();
        recipeTxt = r.getRecipeTxt();
        recipeCost = r.getCost();
        urlToRecipe = r.getUrl();
        servings= r.getServings();
        ingredientList = r.getRecipeIngredientsList();
        cookingTime = r.getCookingTime();
        preparationTime = r.getPreparationTime();

        similarRecipes = r.getSimilarRecipes();
        associedRecipes = r.getRelatedRecipes();
        associedVideos = r.getAssociedVideos();
        category = r.getCategory();

        brandRecipe = r.isBrandRecipe();
        brandLogo = r.getBrandLogo();
        brandName = r.getBrandName();
        brandUrl= r.getBrandUrl();

        author = r.getAuthor();
    }

    /**
     * @return the guid of the recipe
     */
    public String getGUID() {
        return ((recipeGuid != null) ? new String(recipeGuid) : null);
    }

    /**
     * @return the title of the recipe
     */
    public String getTitle() {
        return recipeTitle;
    }

    /**
     * @return the identifier of the recipe
     */
    public String getIdentifier() {
        return recipeId;
    }

    public String getDishType() {
        return ((recipeType != null) ? new String(recipeType) : new String());
    }

    public Integer getAverageMark() { return ((rate == null) ? null : new Integer(rate.intValue())); }

    public Integer getAmountOfRate() { return ((amountOfRate == null) ? null : new Integer(amountOfRate.intValue())); }

    /**
     * @return the URL relative to the small sized recipe image on server
     */
    public String getSmallURLPath() {
        return ((smallPictureURL == null) ? new String() : new String(smallPictureURL));
    }

    /**
     * @return the URL relative to the big sized recipe image on server
     */
    public String getFullSizePictureURLPath() {
        return ((bigPictureURL == null) ? new String() : new String(bigPictureURL));
    }

    /**
     * @return the recipe's level
     */
    public Integer getLevel() {
        // A missing difficulty reads as 0.
        return ((lvl == null) ? new Integer(0) : new Integer(lvl.intValue()));
    }

    /**
     * @return the recipe steps text
     */
    public String getRecipeTxt() {
        return ((recipeTxt == null) ? new String() : new String(recipeTxt));
    }

    /**
     * @return the recipe's cost
     */
    public Integer getCost() {
        return ((recipeCost == null) ? null : new Integer(recipeCost.intValue()));
    }

    /**
     * @return the recipe details
     */
    public String getDetails() {
        return ((recipeDetails == null) ? new String() : new String(recipeDetails));
    }

    /**
     * @return list of advices relative to the recipe
     */
    public ArrayList<Advice> getAdvices() {
        return ((advices == null) ? new ArrayList<Advice>() : new ArrayList<Advice>(advices));
    }

    /**
     * @return the URL relative to the very small sized recipe image on server
     */
    public String getVerySmallImageURL() {
        return new String();
    }

    public String getAuthor() {
        return author;
    }

    /**
     * @return the list of similar recipes
     */
    public ArrayList<Recipe> getSimilarRecipes() {
        return ((similarRecipes == null) ? new ArrayList<Recipe>() : new ArrayList<Recipe>(similarRecipes));
    }

    /**
     * @return the list of associated recipes
     */
    public ArrayList<Recipe> getRelatedRecipes() {
        return ((associedRecipes == null) ? new ArrayList<Recipe>() : new ArrayList<Recipe>(associedRecipes));
    }

    /**
     * @return  the list of associated videos
     */
    public ArrayList<Video> getAssociedVideos() {
        return ((associedVideos == null) ? new ArrayList<Video>() : new ArrayList<Video>(associedVideos));
    }

    /**
     * @return the string which represents the URl to the recipe
     */
    public String getUrl() {
        return ((urlToRecipe == null) ? new String() : new String(urlToRecipe));
    }

    /**
     * compare the equality between this object and another recipe
     *
     * @param r Recipe
     * @return boolean
     */
    public boolean equals(Recipe r) {
        boolean bResult = false;

        if (r != null) {
            if (this == r) {
                bResult = true;
            } else {
                if ((recipeId != null && recipeId.equals(r.recipeId)) || (recipeGuid != null && recipeGuid.equals(r.recipeGuid)))
                    bResult = true;
            }
        }
        return bResult;
    }

    /**
     * Parse the cached JSON to create a list of recipe
     *
     * @param ctx
     * @return an array of recipe
     */
    public static ArrayList<Recipe> getHomeRecipeFromInternalJSON(Context ctx) {
        // Returns null when there is no cached JSON or the array is missing; a single bad entry is
        // skipped rather than failing the whole list.
        JSONObject jSon = RecipeCacheManager.getInstance(ctx).getHomeRecipeJSON(ctx);
        JSONArray jArray = null;
        JSONObject jObj = null;
        ArrayList<Recipe> homeRecipes = null;
        int count = 0;

        if (jSon != null) {
            try {
                //Get the array of recipe
                jArray = jSon.getJSONArray("items");
                count = (jArray == null) ? 0 : jArray.length();
                homeRecipes = new ArrayList<Recipe>();
                //Get the variable name used during the recipe request
                String[] variableNames = RecipeVariableNameFromRequest.getVariablesNameFrom("getHomeBeautifulPictures");
                for (int i = 0; i < count; i++) {
                    try {
                        jObj = jArray.getJSONObject(i);
                        homeRecipes.add(new Recipe(variableNames, jObj));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
                homeRecipes = null;
            }
        }

        return homeRecipes;
    }

    /**
     * Parse the JSON file to create a list of recipe
     *
     * @param ctx
     * @return an array of recipe
     */
    public static ArrayList<Recipe> getHomeRecipeFromInternal(Context ctx) {
        String jsonText = null;
        try {
            // Reads the bundled asset one char at a time as UTF-8; here, any bad entry drops the
            // whole list and returns null.
            InputStream in = ctx.getAssets().open(ctx.getString(R.string.home_inner_recipe_cache));
            BufferedReader rd = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            int cp;
            while ((cp = rd.read()) != -1) {
                sb.append((char) cp);
            }
            jsonText = sb.toString();
            ArrayList<Recipe> homeRecipes = null;
            JSONObject jSon = null;
            JSONArray jArray = null;
            JSONObject jObj = null;
            int count = 0;
            try {
                jSon = new JSONObject(jsonText);
                jArray = jSon.getJSONObject("data").getJSONArray("items");
                count = jArray.length();
                homeRecipes = new ArrayList<Recipe>();
                //Get the variable name used during the recipe request
                String[] variableNames = RecipeVariableNameFromRequest.getVariablesNameFrom("getHomeBeautifulPictures");
                for (int i = 0; i < count; i++) {
                    jObj = jArray.getJSONObject(i);
                    homeRecipes.add(new Recipe(variableNames, jObj));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                homeRecipes = null;
            }
            return homeRecipes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    public String getCookingTime() {
        return ((cookingTime != null) ? new String(cookingTime) : null);
    }

    public String getPreparationTime(){
        return ((preparationTime != null) ? new String(preparationTime) : null);
    }

    public RecipeCategory getCategory() {
        return ((category != null) ? new RecipeCategory(category) : null);
    }

    public String getRecipeIngredientsList() {
        return ((ingredientList != null) ? new String(ingredientList) : null);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order must match Recipe(Parcel). rate, lvl, recipeCost and amountOfRate are written as
     * values, so a recipe missing any of them keeps it missing. Lists and category are not
     * parcelled.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recipeId);
        dest.writeString(recipeGuid);
        dest.writeString(recipeTxt);
        dest.writeString(recipeDetails);
        dest.writeValue(rate);
        dest.writeValue(lvl);
        dest.writeValue(recipeCost);
        dest.writeValue(amountOfRate);
        dest.writeString(recipeTitle);
        dest.writeString(recipeType);
        dest.writeString(ingredientList);
        dest.writeString(smallPictureURL);
        dest.writeString(mediumPictureURL);
        dest.writeString(bigPictureURL);
        dest.writeString(homePictureURL);
        dest.writeString(urlToRecipe);
        dest.writeString(servings);

        dest.writeString(cookingTime);
        dest.writeString(preparationTime);

        dest.writeByte((byte) (brandRecipe ? 1 : 0));
        dest.writeString(brandName);
        dest.writeString(brandUrl);
        dest.writeString(brandLogo);
        dest.writeString(author);
    }

    public Recipe(Parcel parcel) {
        recipeId = parcel.readString();
        recipeGuid = parcel.readString();
        recipeTxt = parcel.readString();
        recipeDetails = parcel.readString();
        // A rate or count that was absent comes back null.
        rate = (Integer) parcel.readValue(Integer.class.getClassLoader());
        lvl = (Integer) parcel.readValue(Integer.class.getClassLoader());
        recipeCost = (Integer) parcel.readValue(Integer.class.getClassLoader());
        amountOfRate = (Integer) parcel.readValue(Integer.class.getClassLoader());
        recipeTitle = parcel.readString();
        recipeType = parcel.readString();
        ingredientList = parcel.readString();
        smallPictureURL = parcel.readString();
        mediumPictureURL = parcel.readString();
        bigPictureURL = parcel.readString();
        homePictureURL = parcel.readString();
        urlToRecipe = parcel.readString();
        servings = parcel.readString();

        // Advices, related recipes, videos and category are lost across a parcel round trip.
        advices = null;
        similarRecipes = null;
        associedRecipes = null;
        associedVideos = null;
        category = null;

        cookingTime = parcel.readString();
        preparationTime = parcel.readString();

        brandRecipe = parcel.readByte() != 0;
        brandName = parcel.readString();
        brandUrl = parcel.readString();
        brandLogo = parcel.readString();

        author = parcel.readString();
    }

    @Override
    public int compareTo(Recipe another) {
        int compareTitle = 0;

        if ((category != null) && (another.category != null)) {
            compareTitle = category.compareTo(another.category);
            if (compareTitle == 0) {
                compareTitle = recipeTitle.compareTo(another.recipeTitle);
            }
        } else {
            compareTitle = recipeTitle.compareTo(another.recipeTitle);
        }

        return compareTitle;
    }

    public String getMediumPictureURLPath() {
        return mediumPictureURL;
    }

    public String getBigPictureURLPath() {
        return bigPictureURL;
    }

    public String getHomePictureURLPath() {
        return homePictureURL;
    }

    public static final Parcelable.Creator<Recipe> CREATOR = new Parcelable.Creator<Recipe>() {
        @Override
        public Recipe createFromParcel(Parcel in) {
            return new Recipe(in);
        }

        @Override
        public Recipe[] newArray(int size) {
            return new Recipe[size];
        }
    };

    public String getServings() {
        return servings;
    }

    public void setServings(String servings) {
        this.servings = servings;
    }

    public boolean isBrandRecipe() {
        return brandRecipe;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandUrl() {
        return brandUrl;
    }

    public String getBrandLogo() {
        return brandLogo;
    }
}
