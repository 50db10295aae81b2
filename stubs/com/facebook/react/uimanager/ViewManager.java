/*
 * Stand-in for React Native (com.facebook.react), which is not rebuilt here: only the types the
 * app's RN host uses, no JS engine.
 */
package com.facebook.react.uimanager;

/**
 * Declares no type parameters or methods, unlike React Native's ViewManager, whose subclasses must
 * implement createViewInstance.
 */
public abstract class ViewManager {
}
