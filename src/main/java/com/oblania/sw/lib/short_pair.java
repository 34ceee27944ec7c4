/*
 * Pairs a short form with its full form; sqlhelper stores each pair as one row.
 */
package com.oblania.sw.lib;

class short_pair{
	String short_form;
	String full_form;
}
