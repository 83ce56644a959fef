/*
 * Holds registration form input: phone, code and codeId, two password entries, company, name and
 * nickName. All are public String fields with no accessors or checks.
 */
package com.bradatro.oa.model;

import java.io.Serializable;

public class Register implements Serializable {
    public String phone;
    public String code;
    public String codeId;
    /**
     * pwd1 and pwd2 are two separate strings, and nothing in this class compares them.
     */
    public String pwd1;
    public String pwd2;
    public String company;
    public String name;
    public String nickName;

    @Override
    public String toString() {
        return "Register{" +
                "phone='" + phone + '\'' +
                ", code='" + code + '\'' +
                ", codeId='" + codeId + '\'' +
                ", pwd1='" + pwd1 + '\'' +
                ", pwd2='" + pwd2 + '\'' +
                ", company='" + company + '\'' +
                ", name='" + name + '\'' +
                ", nickName='" + nickName + '\'' +
                '}';
    }
}
