/*
 * Holds one row of the user table, whose only column is userId.
 */
package com.mivinex.pingke.model.vo;

/**
 * 用户信息
 */
public class UserInfo {

    public String userId;
}
