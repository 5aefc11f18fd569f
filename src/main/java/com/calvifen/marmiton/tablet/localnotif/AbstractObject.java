package com.calvifen.marmiton.tablet.localnotif;

/**
 * The models of this package read their JSON as the common ones do.
 */
public abstract class AbstractObject extends com.calvifen.common.object.AbstractObject {
}
