/*
 * Stand-in for the com.ab (AndBase) wheel adapter interface, written for this project.
 */
package com.ab.view.wheel;

/** Items of a wheel view. */
public interface AbWheelAdapter {

    int getItemsCount();

    /** The item at index, or null when index is out of range. */
    String getItem(int index);

    /** Length of the longest item, in characters. */
    int getMaximumLength();
}
