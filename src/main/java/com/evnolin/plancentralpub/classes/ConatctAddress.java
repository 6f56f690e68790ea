/*
 * A contact name and email pair, both plain strings.
 */
package com.evnolin.plancentralpub.classes;

public class ConatctAddress {

    public String contact_name;

    public String contact_email;
}
