/*
 * Base contract shared by every plugin: initialization, checks for method support, and
 * availability.
 */
package com.norrerio.onesdk;

public interface IPlugin {


    void init(String params);


    boolean isSupportMethod(String methodName);

    boolean isAvailable();

}
