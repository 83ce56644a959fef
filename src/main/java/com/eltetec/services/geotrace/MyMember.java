/*
 * Plain holder that pairs a member's id with a display name.
 */
package com.eltetec.services.geotrace;

class MyMember {
    public String userId;//成员Id
    public String userName;//成员姓名
}
