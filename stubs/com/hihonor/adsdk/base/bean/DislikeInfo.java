/* Stand-in for the ad SDK, which no registry here serves: the members that the library calls. */
package com.hihonor.adsdk.base.bean;

public class DislikeInfo {
}
