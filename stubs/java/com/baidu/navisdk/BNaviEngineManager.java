/*
 * Stand-in for the Baidu navigation SDK (com.baidu.navisdk): the navigation engine's start-up
 * listener.
 */
package com.baidu.navisdk;

public class BNaviEngineManager {

    public interface NaviEngineInitListener {
        void engineInitSuccess();

        void engineInitStart();

        void engineInitFail();
    }
}
