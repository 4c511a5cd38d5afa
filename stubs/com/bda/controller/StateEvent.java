/* Stand-in for the Moga controller SDK's StateEvent: a Moga controller connected or disconnected. */
package com.bda.controller;

public final class StateEvent
{
}
