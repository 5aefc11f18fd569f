/*
 * Holds one recipe's details, filled either from a JSON object or from an Android Parcel, and
 * written back out through writeToParcel or Java serialization. The JSON constructor copies scalar
 * fields through the inherited getJSON helpers, then builds nested lists of recipes, pictures,
 * reviews and videos and several RecipeCategory values, each only when its key is present.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order,
 * since a Parcel is read by position. equals treats two recipes as the same when either their ids
 * or their guids match, and getPictureUrl picks a picture URL by a substring of its name.
 */
package com.calvifen.cooking_common.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.common.object.AbstractObject;
import com.calvifen.common.object.Smart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable lets instances pass between Android components in a Bundle or Intent; Serializable
 * covers Java object streams, and writing a Recipe that way also writes every non-null field, so
 * each referenced object must itself be serializable at that time.
 */
public class Recipe extends AbstractObject implements Parcelable, Serializable {

    /**
     * Fixed stream version for Java serialization; changing it makes previously serialized recipes
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -6559909479575794785L;
    private int id;
    private int carbohydrates;
    private int calories;
    private int fat;
    private int authorID;
    private int protein;
    private int cost;
    private int difficulty;
    private int rating;
    private int ratingCount;
    private int likes;
    private boolean tested;
    private boolean withAlcohol;
    private boolean canComment;
    private boolean vegetarian;
    private String guid;
    private String privateComment;
    private String pageURL;
    private String ingredientList;
    private String preparationList;
    private String servings;
    private String text;
    private String author;
    private String cookingTime;
    private String preparationTime;
    private String title;
    private Calendar published;
    /**
     * Set to the current time when the JSON constructor runs and restored from the parcel
     * otherwise; it is never read from the JSON input.
     */
    private Calendar visited;
    private RecipeCategory dishType;
    private RecipeCategory dishSubType;
    private RecipeCategory cookingType;
    private RecipeCategory cookingHeat;
    private RecipeCategory area;
    /**
     * Not read from the JSON; only setCategory or the Parcel constructor fills it.
     */
    private RecipeCategory category;
    /**
     * Supplied only through the two-argument constructor, setSmart or a parcel; nested recipes
     * built from JSON get null here.
     */
    private Smart smart;
    /**
     * These five lists stay null unless the JSON holds the matching key or a setter or the parcel
     * supplies them; a present but empty JSON array yields an empty list instead, so callers must
     * check for null as well as emptiness.
     */
    private ArrayList<Recipe> similarRecipes;
    private ArrayList<Recipe> associatedRecipes;
    private ArrayList<Picture> pictures;
    private ArrayList<Review> reviews;
    private ArrayList<Video> associatedVideos;

    /**
     * Same as the two-argument constructor with no Smart; nested similar and associated recipes
     * are built this way.
     */
    public Recipe(JSONObject json) {
        this(json, null);
    }

    /**
     * With a null json nothing is assigned, so every field keeps its Java default (0, false or
     * null), including published and visited.
     */
    public Recipe(JSONObject json, Smart smart) {
        if (json != null) {

            this.smart = smart;
            id = getJSONIntData(json, "id");
            published = formatDate(getJSONStringData(json, "published"));
            title = getJSONStringData(json, "title");
            tested = getJSONBooleanData(json, "isTested", false);
            ratingCount = getJSONIntData(json, "ratingCount");
            rating = getJSONIntData(json, "rating");
            preparationTime = getJSONStringData(json, "preparationTime");
            vegetarian = getJSONBooleanData(json, "isVegetarian", false);
            guid = getJSONStringData(json, "guid");
            difficulty = getJSONIntData(json, "difficulty");
            cost = getJSONIntData(json, "cost");
            cookingTime = getJSONStringData(json, "cookingTime");
            author = getJSONStringData(json, "author");
            text = getJSONStringData(json, "text");
            servings = getJSONStringData(json, "servings");
            protein = getJSONIntData(json, "protein");
            preparationList = getJSONStringData(json, "preparationList");
            ingredientList = getJSONStringData(json, "ingredientList");
            pageURL = getJSONStringData(json, "pageURL");
            authorID = getJSONIntData(json, "authorID");
            carbohydrates = getJSONIntData(json, "carbohydrates");
            calories = getJSONIntData(json, "calories");
            canComment = getJSONBooleanData(json, "canComment", false);
            withAlcohol = getJSONBooleanData(json, "withAlcohol", false);
            fat = getJSONIntData(json, "fat");
            privateComment = getJSONStringData(json, "privateComment");

            // Each list block is independent. If the value is not an array, getJSONArray throws
            // before the list exists and the field stays null; otherwise the list is created
            // first, so a JSONException on, say, the third element leaves the first two in it. The
            // exception is only printed and later blocks still run.
            if (json.has("similarRecipes")) {
                try {
                    JSONArray jsonSimilarRecipes = json.getJSONArray("similarRecipes");

                    int lenght = jsonSimilarRecipes.length();
                    similarRecipes = new ArrayList<Recipe>();

                    for (int i = 0; i < lenght; i++) {
                        JSONObject jsonSimilar = jsonSimilarRecipes.getJSONObject(i);
                        // Nested recipes use the one-argument constructor, so they carry no Smart
                        // and can in turn parse nested lists of their own, as deep as the JSON
                        // goes.
                        similarRecipes.add(new Recipe(jsonSimilar));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            if (json.has("pictures")) {
                try {
                    JSONArray jsonPictures = json.getJSONArray("pictures");

                    int lenght = jsonPictures.length();
                    pictures = new ArrayList<Picture>();

                    for (int i = 0; i < lenght; i++) {
                        JSONObject jsonPicture = jsonPictures.getJSONObject(i);
                        pictures.add(new Picture(jsonPicture));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            if (json.has("reviews")) {
                try {
                    JSONArray jsonReviews = json.getJSONArray("reviews");

                    int lenght = jsonReviews.length();
                    reviews = new ArrayList<Review>();

                    for (int i = 0; i < lenght; i++) {
                        JSONObject jsonReview = jsonReviews.getJSONObject(i);
                        reviews.add(new Review(jsonReview));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            if (json.has("associatedRecipes")) {
                try {
                    JSONArray jsonAssociatedRecipes = json.getJSONArray("associatedRecipes");

                    int lenght = jsonAssociatedRecipes.length();
                    associatedRecipes = new ArrayList<Recipe>();

                    for (int i = 0; i < lenght; i++) {
                        JSONObject jsonAssociated = jsonAssociatedRecipes.getJSONObject(i);
                        associatedRecipes.add(new Recipe(jsonAssociated));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            if (json.has("associatedVideos")) {
                try {
                    JSONArray jsonAssociatedVideos = json.getJSONArray("associatedVideos");

                    int lenght = jsonAssociatedVideos.length();
                    associatedVideos = new ArrayList<Video>();

                    for (int i = 0; i < lenght; i++) {
                        JSONObject jsonAssociated = jsonAssociatedVideos.getJSONObject(i);
                        associatedVideos.add(new Video(jsonAssociated));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            // All five categories share one try block, checked in the order area, cookingHeat,
            // cookingType, dishSubType, dishType; if one key holds something other than an object,
            // getJSONObject throws, the categories after it stay null and the ones before it are
            // kept.
            try {
                if (json.has("area"))
                    area = new RecipeCategory(json.getJSONObject("area"));
                
                if (json.has("cookingHeat"))
                    cookingHeat = new RecipeCategory(json.getJSONObject("cookingHeat"));
                
                if (json.has("cookingType"))
                    cookingType = new RecipeCategory(json.getJSONObject("cookingType"));
                
                if (json.has("dishSubType"))
                    dishSubType = new RecipeCategory(json.getJSONObject("dishSubType"));
                
                if (json.has("dishType"))
                    dishType = new RecipeCategory(json.getJSONObject("dishType"));
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            // Neither value is read from the JSON: visited records the moment of parsing and likes
            // starts at 0.
            visited = Calendar.getInstance();
            likes = 0;

        }
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ints, then four flags, strings, two timestamps, the categories, Smart and the five
     * lists, in the exact order the private Parcel constructor reads them; adding, removing or
     * reordering a field here without the same change there shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(carbohydrates);
        out.writeInt(calories);
        out.writeInt(fat);
        out.writeInt(authorID);
        out.writeInt(protein);
        out.writeInt(cost);
        out.writeInt(difficulty);
        out.writeInt(rating);
        out.writeInt(ratingCount);
        out.writeInt(likes);
        // Booleans go out as one byte each, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        out.writeByte((byte) (tested ? 1 : 0));
        out.writeByte((byte) (withAlcohol ? 1 : 0));
        out.writeByte((byte) (canComment ? 1 : 0));
        out.writeByte((byte) (vegetarian ? 1 : 0));
        // writeString accepts null and readString returns it as null, so absent text fields
        // survive the round trip.
        out.writeString(guid);
        out.writeString(privateComment);
        out.writeString(pageURL);
        out.writeString(ingredientList);
        out.writeString(preparationList);
        out.writeString(servings);
        out.writeString(text);
        out.writeString(author);
        out.writeString(cookingTime);
        out.writeString(preparationTime);
        out.writeString(title);
        // Dates travel as epoch milliseconds, dropping the Calendar's zone and locale; published
        // and visited must be non-null here because getTime() is called on them.
        out.writeLong(published.getTime().getTime());
        out.writeLong(visited.getTime().getTime());
        // writeParcelable stores the class name with the object or a null marker, so null
        // categories and a null Smart come back as null.
        out.writeParcelable(dishType, flags);
        out.writeParcelable(dishSubType, flags);
        out.writeParcelable(cookingType, flags);
        out.writeParcelable(cookingHeat, flags);
        out.writeParcelable(area, flags);
        out.writeParcelable(category, flags);
        out.writeParcelable(smart, flags);
        // writeList writes each element through writeValue; a null list is written as length -1
        // and readArrayList returns null for it, so null and empty lists stay distinct.
        out.writeList(similarRecipes);
        out.writeList(associatedRecipes);
        out.writeList(pictures);
        out.writeList(reviews);
        out.writeList(associatedVideos);
    }

    /**
     * Android looks up this static field by name to rebuild Recipe objects and arrays;
     * readArrayList also relies on it to restore nested Recipe elements.
     */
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

    /**
     * Private so parcels are read only through CREATOR; it bypasses the JSON constructor, so
     * visited and likes come from the parcel instead of being reset.
     */
    private Recipe(Parcel in) {
        id = in.readInt();
        this.carbohydrates = in.readInt();
        this.calories = in.readInt();
        this.fat = in.readInt();
        this.authorID = in.readInt();
        this.protein = in.readInt();
        this.cost = in.readInt();
        this.difficulty = in.readInt();
        this.rating = in.readInt();
        this.ratingCount = in.readInt();
        this.likes = in.readInt();
        this.tested = in.readByte() != 0;
        this.withAlcohol = in.readByte() != 0;
        this.canComment = in.readByte() != 0;
        this.vegetarian = in.readByte() != 0;
        this.guid = in.readString();
        this.privateComment = in.readString();
        this.pageURL = in.readString();
        this.ingredientList = in.readString();
        this.preparationList = in.readString();
        this.servings = in.readString();
        this.text = in.readString();
        this.author = in.readString();
        this.cookingTime = in.readString();
        this.preparationTime = in.readString();
        this.title = in.readString();
        // A fresh Calendar in the device's default zone receives the stored milliseconds, so the
        // instant is kept even if the writer used another zone.
        this.published = Calendar.getInstance();
        this.published.setTimeInMillis(in.readLong());
        this.visited = Calendar.getInstance();
        this.visited.setTimeInMillis(in.readLong());
        this.dishType = in.readParcelable(RecipeCategory.class.getClassLoader());
        this.dishSubType = in.readParcelable(RecipeCategory.class.getClassLoader());
        this.cookingType = in.readParcelable(RecipeCategory.class.getClassLoader());
        this.cookingHeat = in.readParcelable(RecipeCategory.class.getClassLoader());
        this.area = in.readParcelable(RecipeCategory.class.getClassLoader());
        this.category = in.readParcelable(RecipeCategory.class.getClassLoader());
        this.smart = in.readParcelable(Smart.class.getClassLoader());
        // The returned list is raw, so its element types are whatever writeList stored; the class
        // loader only helps locate those classes.
        this.similarRecipes = in.readArrayList(Recipe.class.getClassLoader());
        this.associatedRecipes = in.readArrayList(Recipe.class.getClassLoader());
        this.pictures = in.readArrayList(Picture.class.getClassLoader());
        this.reviews = in.readArrayList(Review.class.getClassLoader());
        this.associatedVideos = in.readArrayList(Video.class.getClassLoader());
    }
    
    /**
     * Returns the URL of the first picture whose name contains querySize, or null when none
     * matches or the recipe has no pictures. It expects every picture name to be non-null.
     */
    public String getPictureUrl(String querySize) {
        String url = null;
        if (pictures == null) {
            return url;
        }
        
        // Pictures are checked in list order and the loop stops at the first hit, so earlier
        // pictures win.
        for (Picture picture : pictures) {
            // contains is a plain substring test: querySize "200" matches a name such as
            // "img_200x200" and also "img_1200".
            if (picture.getName().contains(querySize)) {
                url = picture.getUrl();
                break;
            }
        }
        
        return url;
    }
    
    /**
     * Ids are compared first and guids only when ids differ: ids 5 and 5 are equal whatever the
     * guids, while ids 5 and 7 are equal only if the guids match. The guid comparison needs this
     * recipe's guid to be non-null.
     */
    @Override
    public boolean equals(Object recipe) {
        return (recipe != null
                && recipe instanceof Recipe &&
                    (Integer.valueOf(id).equals(((Recipe)recipe).getId())
                            || guid.equals(((Recipe)recipe).getGuid())));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCarbohydrates() {
        return carbohydrates;
    }

    public void setCarbohydrates(int carbohydrates) {
        this.carbohydrates = carbohydrates;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getFat() {
        return fat;
    }

    public void setFat(int fat) {
        this.fat = fat;
    }

    public int getAuthorID() {
        return authorID;
    }

    public void setAuthorID(int authorID) {
        this.authorID = authorID;
    }

    public int getProtein() {
        return protein;
    }

    public void setProtein(int protein) {
        this.protein = protein;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getPrivateComment() {
        return privateComment;
    }

    public void setPrivateComment(String privateComment) {
        this.privateComment = privateComment;
    }

    public boolean isTested() {
        return tested;
    }

    public void setTested(boolean tested) {
        this.tested = tested;
    }

    public boolean isWithAlcohol() {
        return withAlcohol;
    }

    public void setWithAlcohol(boolean withAlcohol) {
        this.withAlcohol = withAlcohol;
    }

    public boolean isCanComment() {
        return canComment;
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    public boolean isVegetarian() {
        return vegetarian;
    }

    public void setVegetarian(boolean vegetarian) {
        this.vegetarian = vegetarian;
    }

    public String getPageURL() {
        return pageURL;
    }

    public void setPageURL(String pageURL) {
        this.pageURL = pageURL;
    }

    public String getIngredientList() {
        return ingredientList;
    }

    public void setIngredientList(String ingredientList) {
        this.ingredientList = ingredientList;
    }

    public String getPreparationList() {
        return preparationList;
    }

    public void setPreparationList(String preparationList) {
        this.preparationList = preparationList;
    }

    public String getServings() {
        return servings;
    }

    public void setServings(String servings) {
        this.servings = servings;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCookingTime() {
        return cookingTime;
    }

    public void setCookingTime(String cookingTime) {
        this.cookingTime = cookingTime;
    }

    public String getPreparationTime() {
        return preparationTime;
    }

    public void setPreparationTime(String preparationTime) {
        this.preparationTime = preparationTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Calendar getPublished() {
        return published;
    }

    /**
     * Keep non-null if the recipe will be parceled, since writeToParcel reads its time.
     */
    public void setPublished(Calendar published) {
        this.published = published;
    }

    public RecipeCategory getDishType() {
        return dishType;
    }

    public void setDishType(RecipeCategory dishType) {
        this.dishType = dishType;
    }

    public RecipeCategory getDishSubType() {
        return dishSubType;
    }

    public void setDishSubType(RecipeCategory dishSubType) {
        this.dishSubType = dishSubType;
    }

    public RecipeCategory getCookingType() {
        return cookingType;
    }

    public void setCookingType(RecipeCategory cookingType) {
        this.cookingType = cookingType;
    }

    public RecipeCategory getCookingHeat() {
        return cookingHeat;
    }

    public void setCookingHeat(RecipeCategory cookingHeat) {
        this.cookingHeat = cookingHeat;
    }

    public RecipeCategory getArea() {
        return area;
    }

    public void setArea(RecipeCategory area) {
        this.area = area;
    }

    /**
     * The list getters and setters hand over the list object itself rather than a copy, so changes
     * made through either side show up in this recipe.
     */
    public ArrayList<Recipe> getSimilarRecipes() {
        return similarRecipes;
    }
    
    public void setSimilarRecipes(ArrayList<Recipe> similarRecipes) {
        this.similarRecipes = similarRecipes;
    }

    public ArrayList<Recipe> getAssociatedRecipes() {
        return associatedRecipes;
    }

    public void setAssociatedRecipes(ArrayList<Recipe> associatedRecipes) {
        this.associatedRecipes = associatedRecipes;
    }

    public ArrayList<Picture> getPictures() {
        return pictures;
    }

    public void setPictures(ArrayList<Picture> pictures) {
        this.pictures = pictures;
    }

    public ArrayList<Review> getReviews() {
        return reviews;
    }

    public void setReviews(ArrayList<Review> reviews) {
        this.reviews = reviews;
    }

    public ArrayList<Video> getAssociatedVideos() {
        return associatedVideos;
    }

    public void setAssociatedVideos(ArrayList<Video> associatedVideos) {
        this.associatedVideos = associatedVideos;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public Smart getSmart() {
        return smart;
    }

    public void setSmart(Smart smart) {
        this.smart = smart;
    }

    public Calendar getVisited() {
        return visited;
    }

    /**
     * Same non-null need as published when the recipe is parceled.
     */
    public void setVisited(Calendar visited) {
        this.visited = visited;
    }

    public RecipeCategory getCategory() {
        return category;
    }

    public void setCategory(RecipeCategory category) {
        this.category = category;
    }
}
