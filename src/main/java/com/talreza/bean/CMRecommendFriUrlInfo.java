/*
 * Holds the recommend-a-friend response, with the link text at data.recommendFriendURL.
 */
package com.talreza.bean;

/**
 * 获取推荐好友返回的url
 */
public class CMRecommendFriUrlInfo {
    public String state;
    public String errorInfo;
    public Data data;
    public class Data{
        public String recommendFriendURL;
    }
}
