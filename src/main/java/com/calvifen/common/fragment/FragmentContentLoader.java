/*
 * Single callback handing a loaded model, typed Object, to a fragment.
 */
package com.calvifen.common.fragment;

public interface FragmentContentLoader{
    void loadContentView(Object model);
}
