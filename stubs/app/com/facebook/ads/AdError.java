package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's error: the stand-in ads only ever fail with "no fill".
 */
public class AdError {
}
