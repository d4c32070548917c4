package com.telvelio.android.quiz;

/**
 * Shared constants; SettingsActivity implements it and uses none yet.
 */
public interface Consts {
}
