/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.dortedex.avhs;

public class DataBindingTriggerClass {
}
