/*
 * Declares a public class that has no fields or methods.
 */
package com.drabetia.dictionary.english;

public class wrapper {
}
