package com.github.chrisbanes.photoview;

/**
 * Stand-in for the PhotoView library's matrix listener, under the name this app calls it by:
 * a() is called when the view's zoom matrix changes.
 */
public interface d {
    void a();
}
