/*
 * Resolves the arena page server base address for the current environment. getUrl asks the
 * overridden getEnvironment, which prefers the class-wide arenaServerEnv and otherwise the
 * inherited default, and then maps that value to one of the four address constants.
 */
package com.callalin.core.requestpostman.request;

public class NXPArenaPageServerURL extends NXPServerURL {
    public static final String LIVE_ARENA_URL = "https://arena.example";
    public static final String QA_ARENA_URL = "https://test-arena.example";
    public static final String PRE_ARENA_URL = "https://arena.example";
    public static final String ALPHA_ARENA_URL = "https://arena.example";

    private static Environment arenaServerEnv = null;

    @Override
    public String getUrl() {
        String url;
        Environment serverEnv = getEnvironment();
        switch (serverEnv) {
            case Live:
                url = LIVE_ARENA_URL;
                break;
            case Pre:
                url = PRE_ARENA_URL;
                break;
            case Alpha:
                url = ALPHA_ARENA_URL;
                break;
            case QA:
                url = QA_ARENA_URL;
                break;
            // Any environment outside the four listed cases resolves to the live address.
            default:
                url = LIVE_ARENA_URL;
                break;
        }

        return url;
    }

    @Override
    public Environment getEnvironment() {
        // While arenaServerEnv is null, the choice is left to the parent's default.
        return arenaServerEnv == null ? getDefaultEnvironment() : arenaServerEnv;
    }
}
