package com.callalin.core.requestpostman.request;

/**
 * Base of the server URLs. Every URL uses the default environment, Live until a caller sets
 * another, unless the subclass has an environment of its own.
 */
public abstract class NXPServerURL {
    public enum Environment {
        Live, Pre, Alpha, QA
    }

    private static Environment defaultEnvironment = Environment.Live;

    public static Environment getDefaultEnvironment() {
        return defaultEnvironment;
    }

    public static void setDefaultEnvironment(Environment environment) {
        defaultEnvironment = environment;
    }

    public abstract String getUrl();

    public Environment getEnvironment() {
        return getDefaultEnvironment();
    }
}
