/*
 * User account plugin. Login, switch, logout and extra-data calls take a call index; exit does
 * not.
 */
package com.norrerio.onesdk;

public interface IUser extends IPlugin {
    void switchLogin(int callIndex,String params);
    void login(int callIndex,String params);
    void logout(int callIndex,String params);
    void exit(String params);
    void submitExtraData(int callIndex,String params);
}
