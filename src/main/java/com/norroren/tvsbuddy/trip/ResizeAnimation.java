/*
 * Empty class with no fields or methods; it holds no state and does nothing.
 */
package com.norroren.tvsbuddy.trip;

public class ResizeAnimation{
}
