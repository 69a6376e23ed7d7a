package com.evveno.util;

/**
 * Defines an object which is comparable w/ another which 
 * exhibits a certain 'rank' that determine its order in
 * relation to another object of the same class. Usually
 * this 'rank' is being used to decided the traversal or
 * processing order of an otherwise unordered set of objects
 * of the same class.
 */
public interface Ranked 
{
    /// @return negative if a < b and positive if a > b
    abstract public int compareTo(Ranked another);
}
