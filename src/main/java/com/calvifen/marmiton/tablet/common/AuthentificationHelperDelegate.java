/*
 * Callbacks through which AuthentificationHelper reports login success, failure, user cancellation
 * and logout to its owner.
 */
package com.calvifen.marmiton.tablet.common;

public interface AuthentificationHelperDelegate
{
	public void authentificationSucceeded(AuthentificationHelper helper);
	
	public void authentificationFailed(AuthentificationHelper helper, String message);
	
	public void authentificationCancel(AuthentificationHelper helper);
	
	public void disconnectionSucceeded(AuthentificationHelper helper);
}
