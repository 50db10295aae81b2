// Stands in for the maker's page router settings com.weltetia.common.unification.router.config.JDRouterConfig
// (not served): it keeps the configuration and the route packages registered with it.
package com.weltetia.common.unification.router.config;

import java.util.ArrayList;
import java.util.List;

public class JDRouterConfig {

    private static ConfigBuilder config;
    private static final List<String> packages = new ArrayList<>();

    public static void config(ConfigBuilder builder) {
        config = builder;
    }

    public static void registerPackage(String packageName) {
        packages.add(packageName);
        if (config != null && config.routerLog != null) {
            config.routerLog.d(config.tag, "registerPackage " + packageName);
        }
    }

    public interface RouterLog {
        void d(String tag, String s);

        void i(String tag, String s);

        void e(String tag, String s);
    }

    public interface RouterClassLoader {
        Class<?> loadClass(String s);
    }

    public static class ConfigBuilder {
        final boolean debug;
        final String tag;
        boolean routerOpen;
        RouterLog routerLog;
        RouterClassLoader routerClassLoader;

        private ConfigBuilder(boolean debug, String tag) {
            this.debug = debug;
            this.tag = tag;
        }

        public static ConfigBuilder create(boolean debug, String tag) {
            return new ConfigBuilder(debug, tag);
        }

        public ConfigBuilder isRouterOpen(boolean open) {
            this.routerOpen = open;
            return this;
        }

        public ConfigBuilder routerLog(RouterLog log) {
            this.routerLog = log;
            return this;
        }

        public ConfigBuilder routerClassLoader(RouterClassLoader loader) {
            this.routerClassLoader = loader;
            return this;
        }
    }
}
