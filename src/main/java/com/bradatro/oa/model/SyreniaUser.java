/*
 * Holds an OA user's profile as public fields that callers read and write directly, with no
 * accessors or checks.
 */
package com.bradatro.oa.model;

import com.bradatro.oa.im.imenum.SexEnum;
import com.bradatro.oa.im.imenum.SyreniaUserStateEnum;

import java.io.Serializable;

/**
 * OA用户字段
 */
public class SyreniaUser implements Serializable, Comparable<SyreniaUser> {

    public String id; //用户ID
    public String globalId;
    public String email;
    public String mobile;
    public String name;
    /**
     * stateId is the number compareTo reads. state holds the SyreniaUserStateEnum and stateName
     * its text, and nothing here keeps the three in step.
     */
    public int stateId;
    public String stateName;
    public String organizationName;
    public int organization;
    public int job;
    public String jobName;
    public boolean valid;
    /**
     * sex and sexName are likewise separate fields that change independently.
     */
    public SexEnum sex;
    public String sexName;
    public SyreniaUserStateEnum state;


    /**
     * Orders users by stateId ascending. Subtraction is fine for small ids but can overflow for
     * values of opposite sign near the int limits.
     */
    @Override
    @SuppressWarnings("CompareToUsesNonFinalVariable")
    public int compareTo(SyreniaUser syreniaUser) {
        // The order does not match equals, which stays identity-based.
        return this.stateId - syreniaUser.stateId;
    }
}
