/*
 * Stand-in for the JDReact framework (com.weltetia.common.jdreactFramework), an RN engine that is
 * not rebuilt here: it keeps the app's settings and hosts no JS.
 */
package com.weltetia.common.jdreactFramework.download;

public class JDReactHttpSetting {
    /** Extra network settings the app gives the framework's bundle downloads. */
    public abstract static class AbstractJDReactHttpSetting {
    }
}
