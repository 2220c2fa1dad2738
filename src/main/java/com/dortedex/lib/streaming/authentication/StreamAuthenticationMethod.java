/*
 * Only RTSP changes behaviour, through StreamAuthenticationHelper.
 */
package com.dortedex.lib.streaming.authentication;

/**
 * Where a stream tunnelled over HTTP(S) authenticates: on the HTTP tunnel or in RTSP only.
 */
public enum StreamAuthenticationMethod {
    HTTP,
    RTSP
}
