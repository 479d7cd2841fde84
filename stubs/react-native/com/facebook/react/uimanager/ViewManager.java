/*
 * Stand-in for React Native's com.facebook.react.uimanager.ViewManager (React Native can't run
 * here): a native view type a package offers to JavaScript. The project offers none, so nothing
 * here makes views.
 */
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
