/*
 * Answers system questions from one shared instance. The country comes from the default locale,
 * and the app locale from the first locale of the stored context's configuration, so that context
 * must already be set.
 */
package com.callalin.nexonanalyticssdk;

import java.util.Locale;

enum NxSystemInfo {
    INSTANCE;

    public static NxSystemInfo getInstance() {
        return NxSystemInfo.INSTANCE;
    }

    public String getCountryName() {
        return Locale.getDefault().getCountry();
    }

    public String getAppLocale() {
        return NxContextManager.getInstance().getContext().getResources().getConfiguration().getLocales().get(0).toString();
    }

    public String getEmulatorType() {
        return NxEmulatorInfo.getInstance().detectEmulator();
    }
}
