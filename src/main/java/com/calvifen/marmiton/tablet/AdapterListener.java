package com.calvifen.marmiton.tablet;

/**
 * Interface pour appeler le système de récupération du
 * chargement de données à partir de la classe GenericListContent
 *
 */
public interface AdapterListener {
    /**
     * Called when the list needs the next page of elements loaded.
     */
    public void loadNextItems();

    /**
     * Called when the list needs the previous page of elements loaded.
     */
    public void loadPrevItems();
}
