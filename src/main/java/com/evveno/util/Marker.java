/*
 * An empty final class with no fields, methods or behaviour.
 */
package com.evveno.util;

public final class Marker 
{
}
