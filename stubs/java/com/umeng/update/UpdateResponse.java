/*
 * Stand-in for Umeng's update SDK (no registry serves it): the update description the app only passes on.
 */
package com.umeng.update;

public class UpdateResponse {
}
