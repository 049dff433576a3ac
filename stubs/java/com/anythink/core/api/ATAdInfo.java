/*
 * Stand-in for the ad SDK (com.anythink), its ATAdInfo: the shown ad; its callers read nothing
 * from it.
 */
package com.anythink.core.api;

public class ATAdInfo {
}
