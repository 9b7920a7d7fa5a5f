/*
 * Declares an empty public class with no fields or methods.
 */
package com.lordevo;

public class DataBindingTriggerClass {
}
