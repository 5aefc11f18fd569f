package com.calvifen.marmiton.tablet.model.database;

import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.model.Deal;
import com.calvifen.marmiton.tablet.model.Picture;
import com.calvifen.marmiton.tablet.model.Sharing;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database manager singleton giving access to the deals stored in the database.
 */
public class DatabaseManager {

    // Instance
    private static DatabaseManager INSTANCE = null;

    private Dao<Deal, Integer> dealDao = null;
    private Dao<Picture, Integer> pictureDao = null;
    private Dao<Sharing, Integer> sharingDao = null;

    private DatabaseHelper helper;

    private DatabaseManager() {
        // Uses the application context, so the helper outlives any activity and the singleton can
        // be kept for the whole process.
        helper = new DatabaseHelper(MarmitonTabApplication.getInstance());
    }

    /**
     * Use this method to create or get the INSTANCE.
     *
     * @return a DatabaseManager instance.
     */
    public static synchronized DatabaseManager getInstance() {
        // The synchronized method keeps two threads from each building a helper.
        if (INSTANCE == null) {
            INSTANCE = new DatabaseManager();
        }
        return INSTANCE;
    }

    /**
     * Create or update a particular deal with the given information.
     *
     * @param deal the deal to create or update to the database.
     */
    public void createOrUpdateDeal(Deal deal) {

        try {
            // The deal is written first so that it exists when the pictures reference it below.
            getDealDao().createOrUpdate(deal);

            // Each picture is linked back to this deal before it is saved; a failure here stops
            // the loop, leaving the deal and earlier pictures written.
            for (Picture picture : deal.getPictures()) {
                picture.setDeal(deal);
                getPictureDao().createOrUpdate(picture);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the deal within the database with the designated id.
     *
     * @param dealId the deal id
     * @return the deal with the designated id.
     */
    public Deal getDealWithId(int dealId) {

        Deal deal = null;
        try {
            // Returns null both when no row has this id and when the query fails.
            deal = getDealDao().queryForId(dealId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deal;
    }

    /**
     * @return all the dealsList within the database
     */
    public ArrayList<Deal> getAllDeals() {

        List<Deal> dealsList = null;

        try {
            dealsList = getDealDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null means the query failed; an empty list means there are no deals.
        return dealsList != null ? new ArrayList<>(dealsList) : null;
    }

    /**
     * Get at most 15 deals saved in database, newest start date first.
     *
     * @return at most 15 deals saved in the database
     */
    public ArrayList<Deal> getLastDeals() {

        List<Deal> dealsList = null;

        try {
            QueryBuilder<Deal, Integer> qb = getDealDao().queryBuilder();
            // Descending order puts the newest start dates first, so these are the 15 latest deals.
            qb.orderBy("start_date", false);
            // Caps the result at 15 rows.
            qb.limit(15l);
            dealsList = getDealDao().query(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dealsList != null ? new ArrayList<>(dealsList) : null;

    }

    /**
     * @return the favorite dealsList in database
     */
    public ArrayList<Deal> getDealFavorite() {

        List<Deal> dealsList = null;

        try {
            // Matches rows whose favorite column is true.
            dealsList = getDealDao().queryForEq("favorite", true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return dealsList != null ? new ArrayList<>(dealsList) : null;
    }

    /**
     * @return the dao corresponding to the {@link Deal} class
     */
    public Dao<Deal, Integer> getDealDao() {
        // DAOs are created lazily and cached; if creation fails, null is returned and the next
        // call tries again.
        if (dealDao == null) {
            try {
                dealDao = helper.getDao(Deal.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return dealDao;
    }

    public Dao<Sharing, Integer> getSharingDao() {
        if (sharingDao == null) {
            try {
                sharingDao = helper.getDao(Sharing.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return sharingDao;
    }

    /**
     * @return the dao corresponding to the {@link Picture} class
     */
    private Dao<Picture, Integer> getPictureDao() {
        if (pictureDao == null) {
            try {
                pictureDao = helper.getDao(Picture.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return pictureDao;
    }
}
