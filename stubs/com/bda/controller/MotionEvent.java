/* Stand-in for the Moga controller SDK's MotionEvent: a Moga controller's sticks moved. */
package com.bda.controller;

public final class MotionEvent
{
}
