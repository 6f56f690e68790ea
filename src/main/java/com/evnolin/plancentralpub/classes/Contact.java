/*
 * A contact's phone numbers, company, email and name, with the ids that link it to a plan, an
 * activity or an address.
 */
package com.evnolin.plancentralpub.classes;

public class Contact {
    public String contactId;
    public String contactPhone;
    public String contactWorkPhone;
    public String contactCompany;
    public String contactMoreInfo;
    public String contactUserId;
    public String contactEmail;
    public String contactName;
    public String whoPlanId;
    public String whoActId;
    public String whoAddressId;
    public String whoId;
    public String userPick;


    /**
     * Returns only contactName, so anything that renders items through toString displays the name.
     */
    @Override
    public String toString() {
        return contactName;

    }
}
