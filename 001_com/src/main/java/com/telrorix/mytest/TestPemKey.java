/*
 * Declares a public class that has no fields or methods of its own.
 */
package com.telrorix.mytest;

public class TestPemKey {

}
