/*
 * Declares an empty class with no fields or methods.
 */
package com.elnotix.activity.ui;

public class RoboFragmentActivity{
	
}
