/*
 * Holds a package-private list of InvitedUser in result, with no accessors.
 */
package model.pojo;

import java.util.ArrayList;

public class InvitedUsersList {

    ArrayList<InvitedUser> result;

}
