/*
 * Serializable holder for a user's fields, with string constants that name the key of each field.
 * Users sort by stateId alone.
 */
package com.eltetec.functions.subwork;

import com.eltetec.entity.SexEnum;

import java.io.Serializable;

/**
 * OA用户字段
 */
public class SyreniaUser implements Serializable, Comparable<SyreniaUser> {

    public static final String ORGANIZATIONNAME = "organizationName";
    public static final String ORGANIZATION = "organization";
    public static final String ID = "id";
    public static final String GLOBALID = "globalId";
    public static final String JOBNAME = "jobName";
    public static final String JOB = "job";
    public static final String NAME = "name";
    public static final String STATENAME = "stateName";
    public static final String EMAIL = "email";
    public static final String SEXNAME = "sexName";
    public static final String SEX = "sex";
    public static final String MOBILE = "mobile";
    public static final String VALID = "valid";
    public static final String STATE = "state";

    public String id; //用户ID
    public String globalId;
    public String email;
    public String mobile;
    public String name;
    /**
     * compareTo uses this number, not the state enum, and nothing here keeps the two in step.
     */
    public int stateId;
    public String stateName;
    public String organizationName;
    public int organization;
    public int job;
    public String jobName;
    public boolean valid;
    public SexEnum sex;
    public String sexName;
    public SyreniaUserStateEnum state;


    @Override
    @SuppressWarnings("CompareToUsesNonFinalVariable")
    public int compareTo(SyreniaUser syreniaUser) {
        // Ascending by stateId; users with equal stateId compare as 0 whatever their other fields.
        return this.stateId - syreniaUser.stateId;
    }
}
