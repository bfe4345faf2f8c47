/*
 * Holds the personal-info response, with profile values such as sex, address, company size,
 * income, education, birth date and marital status under data.personalInfo.
 */
package com.talreza.bean;

//个人信息
public class CMPersonalInfo {
    public String state;
    public String errorInfo;
    public String versionCode;

    public Data data;
    public class Data{
        public PersonalInfo personalInfo;
        public class PersonalInfo{
            public String Uid;
            public String Sex;
            public String Positionid;
            public String Addres;    //常住地址
            public String Scaleunits;//单位规模
            public String Income;    //收入
            public String Education; //学历
            public String Birth;     //出生年月
            /**
             * All values are Strings, so a coded or numeric value such as income is passed on as
             * text.
             */
            public String Maritalstatus;//婚姻状态

        }
    }

}
