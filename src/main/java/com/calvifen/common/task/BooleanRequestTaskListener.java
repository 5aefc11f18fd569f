package com.calvifen.common.task;

/**
 * Classes listening to a BooleanRequestTask should implement this interface
 */
public interface BooleanRequestTaskListener {

    /**
     * Called if the request did not succeed
     * @param requestTask the concerned RequestTask
     */
    public abstract void onError(RequestTask requestTask);

    /**
     * Called if the request succeeded
     * @param requestTask the concerned RequestTask
     */
    public abstract void onSuccess(RequestTask requestTask);
}
