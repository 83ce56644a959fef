/*
 * Plain holder for one team member's id and display name.
 */
package com.bradatro.oa;

class MyMember {
    public String userId;
    public String userName;
}
