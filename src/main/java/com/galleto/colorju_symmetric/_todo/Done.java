/*
 * Declares an empty public class with no fields or methods.
 */
package com.galleto.colorju_symmetric._todo;

public class Done {
}
