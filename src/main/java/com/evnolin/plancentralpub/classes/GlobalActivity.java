/*
 * One static activity name, shared by all code in the process.
 */
package com.evnolin.plancentralpub.classes;

public class GlobalActivity {
    public static String nameActivity;
}
