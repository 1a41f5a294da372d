/*
 * Stand-in for the Baidu key check (com.baidu.lbsapi.auth): tells whether the app's key was
 * accepted. The stand-in accepts it at once (status 0).
 */
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {

    void onAuthResult(int status, String msg);
}
