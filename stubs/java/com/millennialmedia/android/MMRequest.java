/*
 * Stand-in for the ad SDK's request, which no registry serves and which is not rebuilt here. It holds nothing.
 */
package com.millennialmedia.android;

public class MMRequest {
}
