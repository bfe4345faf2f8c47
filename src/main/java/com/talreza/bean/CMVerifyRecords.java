/*
 * Holds one audit record as three private String properties with plain accessors; the same three
 * names appear as public fields in CMVerifyRecordsBean.Data.VerifyRecords.
 */
package com.talreza.bean;

/**
 * 审核记录信息
 * 
 */
public class CMVerifyRecords
{

    /** 审核项目*/
    private String verifyItem;

    /** 审核状态*/
    private String verifyState;

    /** 通过日期；*/
    private String passDate;

    public String getVerifyItem()
    {
        return verifyItem;
    }

    public void setVerifyItem(String verifyItem)
    {
        this.verifyItem = verifyItem;
    }

    public String getVerifyState()
    {
        return verifyState;
    }

    public void setVerifyState(String verifyState)
    {
        this.verifyState = verifyState;
    }

    public String getPassDate()
    {
        return passDate;
    }

    /**
     * Stores the text as given; no date parsing or format check happens here.
     */
    public void setPassDate(String passDate)
    {
        this.passDate = passDate;
    }

}
