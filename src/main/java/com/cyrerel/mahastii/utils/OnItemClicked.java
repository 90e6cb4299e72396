/*
 * Single-method callback through which an implementer receives the integer position of a clicked
 * item.
 */
package com.cyrerel.mahastii.utils;

public interface OnItemClicked {
    void itemClicked(int position);
}
