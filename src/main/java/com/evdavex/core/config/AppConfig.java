package com.evdavex.core.config;

/**
 * The app's configuration, kept by AppContext.
 */
public class AppConfig {
}
