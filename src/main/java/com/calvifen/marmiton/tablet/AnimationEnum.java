package com.calvifen.marmiton.tablet;

/**
 * Enumeration qui possède les différents 
 * status d'animation.
 * 
 */
public enum AnimationEnum {
    /**
     * The animation is still running.
     */
    ANIMATING,
    /**
     * The animation has finished.
     */
    ENDED;
}
