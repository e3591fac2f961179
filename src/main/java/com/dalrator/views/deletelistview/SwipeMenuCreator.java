/*
 * Callback interface whose implementation fills the given SwipeMenu when create is called.
 */
package com.dalrator.views.deletelistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
